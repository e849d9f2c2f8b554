/*
 * Static helpers that fail fast on null. requireSet throws IllegalStateException naming the
 * expected class, while the other three delegate to Objects.requireNonNull, differ only in
 * message, and return their argument so calls can be used inline.
 */
package app.checks;

import java.util.Objects;

public final class NullChecks {
    public static <T> void requireSet(T object, Class<T> clazz) {
        if (object == null) {
            // clazz is read only when object is null. For a local or anonymous class,
            // getCanonicalName returns null, so the message becomes "null must be set".
            throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
        }
    }

    public static <T> T requireNonNullValue(T object) {
        // With no message given, a null argument raises a NullPointerException whose message is
        // null.
        return Objects.requireNonNull(object);
    }

    public static <T> T requireNonNullComponent(T object) {
        return Objects.requireNonNull(object, "Cannot return null from a non-@Nullable component method");
    }

    public static <T> T requireNonNullProvides(T object) {
        return Objects.requireNonNull(object, "Cannot return null from a non-@Nullable @Provides method");
    }
}

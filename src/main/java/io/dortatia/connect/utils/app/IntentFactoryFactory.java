package io.dortatia.connect.utils.app;

import android.app.Application;
import javax.inject.Provider;

/**
 * Provider of IntentFactory in the form Dagger generates for its injectable constructor; used by
 * the hand-written AccountComponent. Builds a new IntentFactory on each get().
 */
public final class IntentFactoryFactory implements Provider<IntentFactory> {
    private final Provider<Application> contextProvider;

    public IntentFactoryFactory(Provider<Application> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static IntentFactoryFactory create(Provider<Application> contextProvider) {
        return new IntentFactoryFactory(contextProvider);
    }

    public static IntentFactory newInstance(Application context) {
        return new IntentFactory(context);
    }

    @Override
    public IntentFactory get() {
        return newInstance(contextProvider.get());
    }
}

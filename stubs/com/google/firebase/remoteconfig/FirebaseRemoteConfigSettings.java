// Stand-in for Firebase Remote Config (firebase-config, not served here): only the members this app calls.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

/** Fetch settings; the defaults are those of the real SDK (60 s timeout, 12 h minimum interval). */
public class FirebaseRemoteConfigSettings {

    /**
     * This timeout is only kept for its getter, since the fetch in this stub answers at once and
     * reads no timeout. The SDK gives up on a fetch's connection after this many seconds.
     */
    private final long fetchTimeoutInSeconds;
    private final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public long getFetchTimeoutInSeconds() {
        return fetchTimeoutInSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long fetchTimeoutInSeconds = 60L;
        private long minimumFetchIntervalInSeconds = 12L * 60 * 60;

        @NonNull
        public Builder setFetchTimeoutInSeconds(long duration) {
            if (duration < 0) {
                throw new IllegalArgumentException("Fetch timeout cannot be negative: " + duration);
            }
            fetchTimeoutInSeconds = duration;
            return this;
        }

        @NonNull
        public Builder setMinimumFetchIntervalInSeconds(long duration) {
            if (duration < 0) {
                throw new IllegalArgumentException("Minimum fetch interval cannot be negative: " + duration);
            }
            minimumFetchIntervalInSeconds = duration;
            return this;
        }

        @NonNull
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}

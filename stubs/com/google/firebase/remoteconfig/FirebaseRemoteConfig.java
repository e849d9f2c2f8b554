// Stand-in for Firebase Remote Config (firebase-config, not served here): only the members this app calls.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * No Remote Config backend is reachable here, so a fetch brings no values: it only records its
 * time (honouring the minimum fetch interval) and activates nothing new. The typed getters answer
 * with the SDK's static defaults, as the real SDK does for keys that have neither a fetched nor a
 * default value; defaults are those given to setDefaultsAsync (the app sets none; a test may, as a
 * device's fetched values would).
 */
public class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static final long NO_FETCH_YET = -1L;

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long fetchTimeMillis = NO_FETCH_YET;
    private final FirebaseRemoteConfigInfo info = () -> {
        synchronized (FirebaseRemoteConfig.this) {
            return fetchTimeMillis;
        }
    };

    private final java.util.Map<String, Object> defaults = new java.util.HashMap<>();

    private FirebaseRemoteConfig() {
    }

    @NonNull
    public synchronized Task<Void> setDefaultsAsync(@NonNull java.util.Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
        return Tasks.forResult(null);
    }

    @NonNull
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    @NonNull
    public synchronized Task<Void> setConfigSettingsAsync(@NonNull FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Resolves to whether new values were activated; nothing is ever fetched, so always false. */
    @NonNull
    public synchronized Task<Boolean> fetchAndActivate() {
        long now = System.currentTimeMillis();
        long interval = settings.getMinimumFetchIntervalInSeconds() * 1000L;
        if (fetchTimeMillis == NO_FETCH_YET || now - fetchTimeMillis >= interval) {
            fetchTimeMillis = now;
        }
        return Tasks.forResult(false);
    }

    @NonNull
    public String getString(@NonNull String key) {
        return DEFAULT_VALUE_FOR_STRING;
    }

    public synchronized boolean getBoolean(@NonNull String key) {
        Object value = defaults.get(key);
        return value instanceof Boolean ? (Boolean) value : DEFAULT_VALUE_FOR_BOOLEAN;
    }

    public long getLong(@NonNull String key) {
        return DEFAULT_VALUE_FOR_LONG;
    }

    @NonNull
    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }
}

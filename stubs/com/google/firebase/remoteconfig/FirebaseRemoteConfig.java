// Stand-in for Firebase Remote Config (firebase-config, not served here): only the members this app calls.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

/**
 * No Remote Config backend is reachable here: a fetch records its time (honouring the minimum
 * fetch interval) and activates the parameters published with publish() (the project's template,
 * empty unless a test publishes one). The typed getters answer with an activated value, else with
 * the SDK's static defaults, as the real SDK does for keys that have neither a fetched nor a
 * default value (the app sets no defaults).
 */
public class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static final long NO_FETCH_YET = -1L;

    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> published = new HashMap<>();

    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long fetchTimeMillis = NO_FETCH_YET;
    private final FirebaseRemoteConfigInfo info = () -> {
        synchronized (FirebaseRemoteConfig.this) {
            return fetchTimeMillis;
        }
    };

    private FirebaseRemoteConfig() {
    }

    /** Publishes a parameter of the project's template; the next fetch activates it. */
    public static synchronized void publish(@NonNull String key, @NonNull String value) {
        published.put(key, value);
    }

    /** An empty template and a device that never fetched, as after a fresh install. */
    public static synchronized void clear() {
        published.clear();
        if (instance != null) {
            synchronized (instance) {
                instance.active.clear();
                instance.fetchTimeMillis = NO_FETCH_YET;
            }
        }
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

    /** Resolves to whether new values were activated. */
    @NonNull
    public synchronized Task<Boolean> fetchAndActivate() {
        long now = System.currentTimeMillis();
        long interval = settings.getMinimumFetchIntervalInSeconds() * 1000L;
        boolean changed = false;
        if (fetchTimeMillis == NO_FETCH_YET || now - fetchTimeMillis >= interval) {
            fetchTimeMillis = now;
            synchronized (FirebaseRemoteConfig.class) {
                changed = !active.equals(published);
                active.clear();
                active.putAll(published);
            }
        }
        return Tasks.forResult(changed);
    }

    @NonNull
    public synchronized String getString(@NonNull String key) {
        String value = active.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    public synchronized boolean getBoolean(@NonNull String key) {
        String value = active.get(key);
        return value != null ? value.equalsIgnoreCase("true") : DEFAULT_VALUE_FOR_BOOLEAN;
    }

    public synchronized long getLong(@NonNull String key) {
        String value = active.get(key);
        return value != null ? Long.parseLong(value) : DEFAULT_VALUE_FOR_LONG;
    }

    @NonNull
    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }
}

// Stand-in for Firebase Remote Config (firebase-config, not served here): only the members this app calls.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * No Remote Config backend is reachable here: the project's server-side values are the map
 * {@link #SERVER_VALUES} (empty unless a test puts values in). A fetch copies them, honouring the
 * minimum fetch interval, and activation makes them what the getters read. Keys with neither an
 * activated nor a default value answer with the SDK's static defaults (the app sets no defaults).
 */
public class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static final long NO_FETCH_YET = -1L;

    /** The values held by the Remote Config server for this app's project, as entered in its console. */
    public static final Map<String, String> SERVER_VALUES = new ConcurrentHashMap<>();

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    /** Forgets what this device fetched and activated, as a fresh install of the app does. */
    public static synchronized void clearDeviceState() {
        instance = null;
    }

    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long fetchTimeMillis = NO_FETCH_YET;
    private final FirebaseRemoteConfigInfo info = () -> {
        synchronized (FirebaseRemoteConfig.this) {
            return fetchTimeMillis;
        }
    };

    private FirebaseRemoteConfig() {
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
        if (fetchTimeMillis == NO_FETCH_YET || now - fetchTimeMillis >= interval) {
            fetchTimeMillis = now;
            fetched = new HashMap<>(SERVER_VALUES);
        }
        boolean activated = fetched != null && !fetched.equals(active);
        if (activated) {
            active = fetched;
        }
        return Tasks.forResult(activated);
    }

    @NonNull
    public synchronized String getString(@NonNull String key) {
        String value = active.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    public synchronized boolean getBoolean(@NonNull String key) {
        String value = active.get(key);
        return value != null ? TRUE.matcher(value).matches() : DEFAULT_VALUE_FOR_BOOLEAN;
    }

    public synchronized long getLong(@NonNull String key) {
        try {
            return Long.parseLong(active.get(key));
        } catch (NumberFormatException e) {
            return DEFAULT_VALUE_FOR_LONG;
        }
    }

    @NonNull
    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }
}

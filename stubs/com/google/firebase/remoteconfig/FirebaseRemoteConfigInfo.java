// Stand-in for Firebase Remote Config (firebase-config, not served here): only the members this app calls.
package com.google.firebase.remoteconfig;

/** State of the Remote Config instance. */
public interface FirebaseRemoteConfigInfo {
    /** Time of the last successful fetch, or -1 when none has happened yet. */
    long getFetchTimeMillis();
}

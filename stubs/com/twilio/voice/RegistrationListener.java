// Stand-in for Twilio Voice Android 5.x (not served here): only the members this app calls.
package com.twilio.voice;

import androidx.annotation.NonNull;

/** Result of Voice.register. */
public interface RegistrationListener {
    void onRegistered(@NonNull String accessToken, @NonNull String fcmToken);

    void onError(@NonNull RegistrationException registrationException,
                 @NonNull String accessToken, @NonNull String fcmToken);
}

// Stand-in for Twilio Voice Android 5.x (not served here): only the members this app calls.
package com.twilio.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the SDK. Push payloads are recognised by Twilio's documented data keys
 * (twi_message_type = "twilio.voice.call" / "twilio.voice.cancel", twi_call_sid, twi_from, twi_to).
 * Registration has no Twilio server to talk to: it checks its arguments, keeps the binding of
 * access token to FCM token that Twilio's server would keep (see registrations) and reports the
 * outcome to the listener on the main thread.
 */
public abstract class Voice {

    public enum RegistrationChannel {
        FCM,
        GCM
    }

    static final String KEY_MESSAGE_TYPE = "twi_message_type";
    static final String KEY_CALL_SID = "twi_call_sid";
    static final String KEY_FROM = "twi_from";
    static final String KEY_TO = "twi_to";
    private static final String TYPE_CALL = "twilio.voice.call";
    private static final String TYPE_CANCEL = "twilio.voice.cancel";

    /** Twilio error 20101, "Invalid Access Token". */
    private static final int INVALID_ACCESS_TOKEN = 20101;
    /** Twilio error 31301, "Registration error". */
    private static final int REGISTRATION_ERROR = 31301;

    private static final Map<String, String> registrations = new HashMap<>();

    private Voice() {
    }

    /** Not in the SDK: the FCM token registered for each access token, as Twilio's server holds it. */
    public static synchronized Map<String, String> registrations() {
        return Collections.unmodifiableMap(new HashMap<>(registrations));
    }

    /**
     * Returns true and calls the listener if the data is a Twilio call or cancel message with a
     * call SID; returns false for any other payload.
     */
    public static boolean handleMessage(@NonNull Context context, @NonNull Map<String, String> data,
                                        @NonNull MessageListener listener) {
        String type = data.get(KEY_MESSAGE_TYPE);
        String callSid = data.get(KEY_CALL_SID);
        if (callSid == null || callSid.isEmpty()) return false;
        if (TYPE_CALL.equals(type)) {
            listener.onCallInvite(CallInvite.fromMessage(data));
            return true;
        }
        if (TYPE_CANCEL.equals(type)) {
            listener.onCancelledCallInvite(CancelledCallInvite.fromMessage(data), null);
            return true;
        }
        return false;
    }

    public static void register(@NonNull String accessToken, @NonNull RegistrationChannel registrationChannel,
                                @NonNull String registrationToken, @NonNull RegistrationListener listener) {
        RegistrationException error = validate(accessToken, registrationToken);
        if (error == null) {
            synchronized (Voice.class) {
                registrations.put(accessToken, registrationToken);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) listener.onError(error, accessToken, registrationToken);
            else listener.onRegistered(accessToken, registrationToken);
        });
    }

    public static void unregister(@NonNull String accessToken, @NonNull RegistrationChannel registrationChannel,
                                  @NonNull String registrationToken, @NonNull UnregistrationListener listener) {
        RegistrationException error = validate(accessToken, registrationToken);
        if (error == null) {
            synchronized (Voice.class) {
                registrations.remove(accessToken);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) listener.onError(error, accessToken, registrationToken);
            else listener.onUnregistered(accessToken, registrationToken);
        });
    }

    private static RegistrationException validate(String accessToken, String registrationToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            return new RegistrationException(INVALID_ACCESS_TOKEN, "Invalid Access Token", "The access token is empty");
        }
        if (registrationToken == null || registrationToken.isEmpty()) {
            return new RegistrationException(REGISTRATION_ERROR, "Registration error", "The FCM token is empty");
        }
        return null;
    }
}

// Stand-in for Twilio Voice Android 5.x (not served here): only the members this app calls.
package com.twilio.voice;

/** Error of Voice.register / Voice.unregister. */
public class RegistrationException extends VoiceException {
    RegistrationException(int errorCode, String message, String explanation) {
        super(errorCode, message, explanation);
    }
}

// Stand-in for Twilio Voice Android 5.x (not served here): only the members this app calls.
package com.twilio.voice;

/** Error of a call (connect failure, disconnect with error). */
public class CallException extends VoiceException {
    CallException(int errorCode, String message, String explanation) {
        super(errorCode, message, explanation);
    }
}

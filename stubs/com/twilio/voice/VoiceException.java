// Stand-in for Twilio Voice Android 5.x (not served here): only the members this app calls.
package com.twilio.voice;

/** Base of the SDK's errors: a Twilio error code, a message and an explanation. */
public class VoiceException extends Exception {
    private final int errorCode;
    private final String explanation;

    VoiceException(int errorCode, String message, String explanation) {
        super(message);
        this.errorCode = errorCode;
        this.explanation = explanation;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getExplanation() {
        return explanation;
    }
}

// Stand-in for Twilio Voice Android 5.x (not served here): only the members this app calls.
package com.twilio.voice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Receives what Voice.handleMessage finds in a push payload. */
public interface MessageListener {
    void onCallInvite(@NonNull CallInvite callInvite);

    void onCancelledCallInvite(@NonNull CancelledCallInvite cancelledCallInvite,
                               @Nullable CallException callException);
}

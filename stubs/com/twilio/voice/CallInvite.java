// Stand-in for Twilio Voice Android 5.x (not served here): only the members this app calls.
package com.twilio.voice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.Map;

/** An incoming call, built by Voice.handleMessage from a "twilio.voice.call" push payload. */
public class CallInvite implements Parcelable {

    private final String callSid;
    private final String from;
    private final String to;

    CallInvite(String callSid, String from, String to) {
        this.callSid = callSid;
        this.from = from;
        this.to = to;
    }

    static CallInvite fromMessage(Map<String, String> data) {
        return new CallInvite(data.get(Voice.KEY_CALL_SID), data.get(Voice.KEY_FROM), data.get(Voice.KEY_TO));
    }

    @NonNull
    public String getCallSid() {
        return callSid;
    }

    @Nullable
    public String getFrom() {
        return from;
    }

    @NonNull
    public String getTo() {
        return to;
    }

    /** Answers the invite; the returned call connects (see Call). */
    @NonNull
    public Call accept(@NonNull Context context, @NonNull Call.Listener listener) {
        return new Call(callSid, from, to, listener);
    }

    /** Declines the invite. The rejection would go to Twilio's server, which is not reachable here. */
    public void reject(@NonNull Context context) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callSid);
        dest.writeString(from);
        dest.writeString(to);
    }

    public static final Creator<CallInvite> CREATOR = new Creator<CallInvite>() {
        @Override
        public CallInvite createFromParcel(Parcel in) {
            return new CallInvite(in.readString(), in.readString(), in.readString());
        }

        @Override
        public CallInvite[] newArray(int size) {
            return new CallInvite[size];
        }
    };
}

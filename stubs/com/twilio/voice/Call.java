// Stand-in for Twilio Voice Android 5.x (not served here): only the members this app calls.
package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A call made by accepting a CallInvite. There is no Twilio media server behind this stand-in: the
 * call connects as soon as the main thread runs, carries no audio, and changes state as mute and
 * disconnect ask.
 */
public class Call {

    public enum State {
        CONNECTING,
        RINGING,
        CONNECTED,
        RECONNECTING,
        DISCONNECTED
    }

    public interface Listener {
        void onConnectFailure(@NonNull Call call, @NonNull CallException callException);

        void onRinging(@NonNull Call call);

        void onConnected(@NonNull Call call);

        void onReconnecting(@NonNull Call call, @NonNull CallException callException);

        void onReconnected(@NonNull Call call);

        void onDisconnected(@NonNull Call call, @Nullable CallException callException);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String sid;
    private final String from;
    private final String to;
    private final Listener listener;
    private State state = State.CONNECTING;
    private boolean muted;

    Call(String sid, String from, String to, Listener listener) {
        this.sid = sid;
        this.from = from;
        this.to = to;
        this.listener = listener;
        handler.post(() -> {
            synchronized (this) {
                if (state != State.CONNECTING) return;
                state = State.CONNECTED;
            }
            listener.onConnected(this);
        });
    }

    @Nullable
    public String getSid() {
        return sid;
    }

    @Nullable
    public String getFrom() {
        return from;
    }

    @Nullable
    public String getTo() {
        return to;
    }

    @NonNull
    public synchronized State getState() {
        return state;
    }

    public synchronized void mute(boolean mute) {
        muted = mute;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    /** Ends a call that is not yet disconnected; the listener hears onDisconnected once. */
    public void disconnect() {
        synchronized (this) {
            if (state == State.DISCONNECTED) return;
            state = State.DISCONNECTED;
        }
        handler.post(() -> listener.onDisconnected(this, null));
    }
}

// Stand-in for the Braintree Android SDK 3.x (the gateway is a billing service and is not rebuilt): only the members this app calls.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import java.util.ArrayList;
import java.util.List;
import stubs.gateway.Gateway;

/**
 * The client of one screen, authorized by a client token of the gateway. Results of its calls
 * reach the listeners on the main thread, after the call returns; a result that arrives while no
 * listener of its kind is registered waits for one, as the SDK queues callbacks.
 */
public class BraintreeFragment {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<BraintreeListener> listeners = new ArrayList<>();
    private final List<Runnable> pending = new ArrayList<>();

    private BraintreeFragment() {
    }

    public static BraintreeFragment newInstance(AppCompatActivity activity, String authorization) throws InvalidArgumentException {
        if (activity == null) {
            throw new InvalidArgumentException("Activity is null");
        }
        if (!Gateway.isClientToken(authorization)) {
            throw new InvalidArgumentException("Tokenization Key or client token was invalid.");
        }
        return new BraintreeFragment();
    }

    public <T extends BraintreeListener> void addListener(T listener) {
        if (listener != null) {
            listeners.add(listener);
            List<Runnable> waiting = new ArrayList<>(pending);
            pending.clear();
            for (Runnable callback : waiting) {
                callback.run();
            }
        }
    }

    public <T extends BraintreeListener> void removeListener(T listener) {
        listeners.remove(listener);
    }

    void postNonce(PaymentMethodNonce nonce) {
        post(() -> deliver(PaymentMethodNonceCreatedListener.class, l -> l.onPaymentMethodNonceCreated(nonce)));
    }

    void postError(Exception error) {
        post(() -> deliver(BraintreeErrorListener.class, l -> l.onError(error)));
    }

    void post(Runnable callback) {
        mainThread.post(callback);
    }

    private interface Call<T> {
        void on(T listener);
    }

    private <T> void deliver(Class<T> type, Call<T> call) {
        List<T> matching = new ArrayList<>();
        for (BraintreeListener listener : listeners) {
            if (type.isInstance(listener)) {
                matching.add(type.cast(listener));
            }
        }
        if (matching.isEmpty()) {
            pending.add(() -> deliver(type, call));
        }
        for (T listener : matching) {
            call.on(listener);
        }
    }
}

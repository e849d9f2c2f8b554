// Stand-in for the Braintree Android SDK 3.x (the gateway is a billing service and is not rebuilt): only the members this app calls.
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import stubs.gateway.Gateway;

public class DataCollector {
    /** Device data for fraud checks, as the JSON text the backend passes on to the gateway. */
    public static void collectDeviceData(BraintreeFragment fragment, BraintreeResponseListener<String> listener) {
        String deviceData = Gateway.deviceData();
        fragment.post(() -> listener.onResponse(deviceData));
    }
}

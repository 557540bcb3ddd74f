package com.garnorio.ccsdk;

/**
 * Stand-in for the ccplay SDK's payment listener.
 */
public interface SdkPayListener {
    void onPayResult(int code, String orderId, String privateData);
}

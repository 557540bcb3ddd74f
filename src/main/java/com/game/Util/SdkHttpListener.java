package com.game.Util;

/**
 * Receives the answer of an HttpTask request on the main thread.
 */
public interface SdkHttpListener {
    void onResponse(String response);

    void onError();
}

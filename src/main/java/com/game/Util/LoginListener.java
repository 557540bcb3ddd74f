package com.game.Util;

/**
 * Hands the login server's answer on to the caller's listener.
 */
public class LoginListener implements SdkHttpListener {
    protected final SdkHttpListener listener;

    public LoginListener(SdkHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    public void onError() {
        listener.onError();
    }
}

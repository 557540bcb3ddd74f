package com.garnorio.ccsdk;

/**
 * Stand-in for the ccplay SDK's sign-in listener.
 */
public interface SdkLoginListener {
    void onLoginSuccess(SdkUser sdkUser);

    void onLoginFail(String msg);

    void onLoginCancel();
}

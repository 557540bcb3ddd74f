package com.garnorio.ccsdk;

/**
 * Stand-in for the ccplay SDK's logout listener.
 */
public interface SdkLogoutListener {
    void onLoginOut();
}

package com.garnorio.ccsdk;

/**
 * Stand-in for the ccplay SDK's exit listener.
 */
public interface SdkExitAppListener {
    void onExitApp();
}

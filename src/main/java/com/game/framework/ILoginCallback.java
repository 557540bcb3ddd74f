package com.game.framework;

/**
 * Result of an SDK step (init, login) handed back to the plug-in class that started it.
 */
public interface ILoginCallback {
    void onSuccessed(int ret, String msg);

    void onFailed(int ret, String msg);
}

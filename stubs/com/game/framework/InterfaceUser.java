package com.game.framework;

/**
 * Stand-in for the game framework's user plug-in interface.
 */
public interface InterfaceUser {
    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    String getUserID();

    boolean isLogined();

    boolean isSupportFunction(String functionName);

    void login();

    void setDebugMode(boolean bDebug);
}

package com.game.framework;

import java.util.Hashtable;

/**
 * Stand-in for the game framework's payment plug-in interface.
 */
public interface InterfaceIAP {
    String getOrderId();

    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    void payForProduct(Hashtable<String, String> productInfo);

    void setDebugMode(boolean bDebug);
}

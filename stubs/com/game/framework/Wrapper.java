package com.game.framework;

import java.util.Hashtable;

/**
 * Stand-in for the game framework's Wrapper: the channel's settings, which the host fills before
 * it loads the plug-in.
 */
public class Wrapper {
    private static final Hashtable<String, String> sChannelInfo = new Hashtable<String, String>();
    private static final Hashtable<String, Hashtable<String, String>> sPluginInfo =
            new Hashtable<String, Hashtable<String, String>>();
    public static String channelId = "";

    public static Hashtable<String, String> getChannelInfo() {
        return sChannelInfo;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static Hashtable<String, Hashtable<String, String>> getPluginInfo() {
        return sPluginInfo;
    }
}

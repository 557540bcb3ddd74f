package com.game.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the game framework's PluginWrapper (the host that loads the plug-in): the host calls
 * init with its Activity before it constructs the plug-in, and drives the Activity lifecycle
 * through the callback the plug-in sets.
 */
public class PluginWrapper {
    private static Context sContext = null;
    private static AActivityCallback sActivityCallback = null;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void setActivityCallback(AActivityCallback callback) {
        sActivityCallback = callback;
    }

    public static AActivityCallback getActivityCallback() {
        return sActivityCallback;
    }
}

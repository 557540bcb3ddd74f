/*
 * Keeps the params in one static table that every caller shares, and debugMode is a plain public
 * flag. LogD and LogE only forward to logD and logE, and networkReachable is true only when an
 * active network exists and is connected.
 */
package com.game.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Hashtable;

/**
 * Stand-in for the game framework's PluginHelper: logging, the developer params that the host
 * fills before it loads the plug-in, and the network check.
 */
public class PluginHelper {
    private static final Hashtable<String, String> sParamsInfo = new Hashtable<String, String>();
    public static boolean debugMode = false;

    public static Hashtable<String, String> getParamsInfo() {
        return sParamsInfo;
    }

    public static boolean getDebugModeStatus() {
        return debugMode;
    }

    public static boolean networkReachable(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    public static void LogD(String tag, String msg) {
        logD(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        logE(tag, msg);
    }

    public static void LogE(String tag, String msg, Exception e) {
        logE(tag, msg, e);
    }
}

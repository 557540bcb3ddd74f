package com.game.framework;

import android.content.Context;
import android.util.Log;

import com.game.Util.SdkHttpListener;
import com.game.Util.SdkUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in for the game framework's UserWrapper: the login server settings that the host fills,
 * the token check through SdkUtil, and the results the user plug-in reports, kept in order as
 * "code message" for the host to read.
 */
public class UserWrapper {
    private static final Hashtable<String, String> sLoginInfo = new Hashtable<String, String>();
    public static String loginServerIP = "";
    public static String loginServerID = "";
    public static final List<String> results = new ArrayList<String>();

    public static String getNativeLoginServerIP() {
        return loginServerIP;
    }

    public static Hashtable<String, String> getNativeLoginInfo() {
        return sLoginInfo;
    }

    public static String getNativeLoginServerID() {
        return loginServerID;
    }

    public static void getAccessToken(Context ctx, Hashtable<String, String> params, SdkHttpListener listener) {
        SdkUtil.requestLogin(ctx, params, listener);
    }

    public static void onActionResult(InterfaceUser adapter, int code, String msg) {
        Log.d("UserWrapper", adapter.getClass().getSimpleName() + " result " + code + " " + msg);
        results.add(code + " " + msg);
    }
}

/*
 * The lazily made instance stays in sInstance until it is cleared from outside. Each method
 * records its name in calls, and any method given a listener calls it at once on the calling
 * thread. Login cancels while account is null, and logout notifies the last listener set. exitApp
 * always reports exit. pay4OLGame keeps the order id and money, then reports mPayCode, which is
 * 201 until setPayCode changes it.
 */
package com.garnorio.ccpay.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.garnorio.ccpay.bean.PlayUserInfo;
import com.garnorio.ccsdk.SdkExitAppListener;
import com.garnorio.ccsdk.SdkLoginListener;
import com.garnorio.ccsdk.SdkLogoutListener;
import com.garnorio.ccsdk.SdkPayListener;
import com.garnorio.ccsdk.SdkUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ccplay sign-in and billing SDK. It keeps the name of each call it receives, in
 * order. Sign-in answers with the account the host set, or cancels when none is set; a payment
 * answers 201 (unpaid) unless a test sets another code.
 */
public class CCPaySdk {
    private static CCPaySdk sInstance = null;

    public final List<String> calls = new ArrayList<String>();
    public SdkUser account = null;
    public PlayUserInfo extraData = null;
    public String payOrderId = null;
    public String payMoney = null;
    private SdkLogoutListener mLogoutListener = null;
    private int mPayCode = 201;

    public static CCPaySdk getInstance() {
        if (sInstance == null) {
            sInstance = new CCPaySdk();
        }
        return sInstance;
    }

    public void setPayCode(int code) {
        mPayCode = code;
    }

    public void init(Activity activity) {
        calls.add("init");
    }

    public void onCreate(Context context) {
        calls.add("onCreate");
    }

    public void attachBaseContext(Context application, Context base) {
        calls.add("attachBaseContext");
    }

    public void onConfigurationChanged(Context application, Configuration newConfig) {
        calls.add("onConfigurationChanged");
    }

    public void onTerminate() {
        calls.add("onTerminate");
    }

    public void setOnLoginOutListener(SdkLogoutListener listener) {
        calls.add("setOnLoginOutListener");
        mLogoutListener = listener;
    }

    public void login(Activity activity, boolean first, SdkLoginListener listener) {
        calls.add("login");
        if (account == null) {
            listener.onLoginCancel();
        } else {
            listener.onLoginSuccess(account);
        }
    }

    public void logout(Activity activity) {
        calls.add("logout");
        if (mLogoutListener != null) {
            mLogoutListener.onLoginOut();
        }
    }

    public void exitApp(Activity activity, boolean confirm, SdkExitAppListener listener) {
        calls.add("exitApp");
        listener.onExitApp();
    }

    public void submitExtraData(PlayUserInfo info) {
        calls.add("submitExtraData");
        extraData = info;
    }

    public void pay4OLGame(Activity activity, String orderId, String productId, String productName,
                           String money, String privateData, PlayUserInfo info, SdkPayListener listener) {
        calls.add("pay4OLGame");
        payOrderId = orderId;
        payMoney = money;
        listener.onPayResult(mPayCode, orderId, privateData);
    }

    public void showFloating(Activity activity) {
        calls.add("showFloating");
    }

    public void dismissFloating(Activity activity) {
        calls.add("dismissFloating");
    }

    public void killApp(Activity activity) {
        calls.add("killApp");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }

    public void handleIntent(Activity activity, Intent intent) {
        calls.add("handleIntent");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        calls.add("onRequestPermissionsResult");
    }

    public void onStart(Activity activity) {
        calls.add("onStart");
    }

    public void onRestart(Activity activity) {
        calls.add("onRestart");
    }

    public void onResume(Activity activity) {
        calls.add("onResume");
    }

    public void onPause(Activity activity) {
        calls.add("onPause");
    }

    public void onStop(Activity activity) {
        calls.add("onStop");
    }

    public void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }
}

/*
 * Bridges the framework's user and IAP adapters to the CCPaySdk login SDK through one shared
 * instance. initSDK records the adapter; on its first call it keeps the activity, forwards
 * activity lifecycle events to the SDK and initialises it on the main thread. Login and account
 * switch run the SDK login, keep its uid, token and name, then getAccessToken trades them with the
 * framework server through UserWrapper.getAccessToken. Only a reply with status "ok" sets
 * isLogined and replaces sUid with the server's uid. Results go to an ILoginCallback or, for
 * account switch and logout, to the user adapter's actionResult with numeric codes.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.game.Util.SdkHttpListener;
import com.garnorio.ccpay.bean.PlayUserInfo;
import com.garnorio.ccpay.sdk.CCPaySdk;
import com.garnorio.ccsdk.SdkLoginListener;
import com.garnorio.ccsdk.SdkLogoutListener;
import com.garnorio.ccsdk.SdkUser;

import java.util.Hashtable;

import org.json.JSONObject;

public class CcplayWrapper {
    private static final String PLUGIN_ID = "195";
    private static final String CHANNEL = "ccplay";
    private static final String SDK_VERSION = "1.6.6";
    /**
     * Evaluates to "2.1.4_1.6.6".
     */
    private static final String PLUGIN_VERSION = "2.1.4" + "_" + SDK_VERSION;

    private static final String LOG_TAG = "CcplayWrapper";
    /**
     * Created lazily without synchronisation, so getInstance should be called from one thread.
     */
    private static CcplayWrapper mInstance = null;

    /**
     * Set only when initSDK receives a user adapter; the logout listener and accountSwitch call
     * it, so they need that adapter registered first.
     */
    private UserCcplay mUserAdapter = null;
    private InterfaceIAP mIAPAdapter = null;

    private boolean mDebug = false;
    private Context mContext = null;
    private Activity mActivity = null;
    private boolean isLogined = false;
    private boolean isInited = false;
    /**
     * Holds the SDK's uid after login, then the server's uid once getAccessToken succeeds.
     */
    private String sUid = "";
    private String token = "";
    private String userName = "";
    private PlayUserInfo playUserInfo = null;

    public static CcplayWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new CcplayWrapper();
        }
        return mInstance;
    }

    /**
     * 初始化SDK
     */
    public boolean initSDK(Context context, Hashtable<String, String> sdkInfo, Object adapter,
                           final ILoginCallback listener) {
        // The adapter is recorded before the isInited check, so a later call with the other
        // adapter kind still registers it. An InterfaceUser that is not a UserCcplay throws
        // ClassCastException.
        if (adapter instanceof InterfaceUser) {
            mUserAdapter = (UserCcplay) adapter;
        } else if (adapter instanceof InterfaceIAP) {
            mIAPAdapter = (InterfaceIAP) adapter;
        }
        // Repeat calls return true without initialising again.
        if (isInited) {
            return isInited;
        }
        isInited = true;
        mContext = context;
        // The context must be an Activity; isInited is already true at this point, so a failed
        // cast leaves later calls returning true.
        mActivity = (Activity) context;
        mDebug = PluginHelper.getDebugModeStatus();
        setActivityCallback();
        // Init, onCreate and the logout listener run on the main thread through PluginWrapper.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CCPaySdk.getInstance().init(mActivity);
                CCPaySdk.getInstance().onCreate(mActivity);
                CCPaySdk.getInstance().setOnLoginOutListener(new SdkLogoutListener() {
                    @Override
                    public void onLoginOut() {
                        isLogined = false;
                        // Logout clears the login flag and reports code 7 to the user adapter.
                        mUserAdapter.actionResult(7, "OnLoginOutAction");
                    }
                });
            }
        });

        return isInited;
    }

    public void userLogin(Activity act, final ILoginCallback listener) {
        mActivity = act;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                CCPaySdk.getInstance().login(mActivity,true,new SdkLoginListener() {

                    @Override
                    public void onLoginSuccess(SdkUser sdkUser) {
                        LogD("登录成功\nuid:" + sdkUser.uid + "\nuserName:" + sdkUser.userName);
                        sUid = sdkUser.uid;
                        token = sdkUser.token;
                        userName = sdkUser.userName;
                        // The floating window is shown right after asking for the access token,
                        // without waiting for the server's answer.
                        getAccessToken(listener);
                        CCPaySdk.getInstance().showFloating(mActivity);
                    }

                    @Override
                    public void onLoginFail(String msg) {
                        LogD("initLogin--------------onLoginFail:"+msg);
                        isLogined = false;
                        // Failure reports code 5 and clears the login flag; cancel reports code 6
                        // and leaves the flag as it was.
                        listener.onFailed(5, "login fail");
                    }

                    @Override
                    public void onLoginCancel() {
                        LogD("initLogin--------------onLoginCancel");
                        listener.onFailed(6, "login cancel");
                    }

                });

            }
        });

    }

    public void getAccessToken(final ILoginCallback listener) {
        Hashtable<String, String> codeInfo = new Hashtable<String, String>();
        codeInfo.put("plugin_id", getPluginId());
        codeInfo.put("channel", CHANNEL);
        codeInfo.put("playId", sUid);
        codeInfo.put("playName", userName);
        // The token is added after logging, so it does not appear in the log.
        LogD("getAccessTokenParams:" + codeInfo.toString());
        codeInfo.put("token", token);
        UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {
            @Override
            public void onResponse(String msg) {
                LogD("getAccessToken response:" + msg);
                try {
                    JSONObject jsonObj = new JSONObject(msg);
                    String status = jsonObj.optString("status");
                    // On "ok" the callback gets code 2 with the reply's "ext" text.
                    if (status != null && status.equals("ok")) {
                        isLogined = true;
                        sUid = jsonObj.getJSONObject("common").optString("uid");
                        String extInfo = jsonObj.optString("ext");
                        if (extInfo == null) {
                            extInfo = "";
                        }
                        listener.onSuccessed(2, extInfo);
                    } else {
                        isLogined = false;
                        // A reply without a "data" object throws here and falls to the catch,
                        // which reports "getAccessToken error".
                        String errorNo = jsonObj.getJSONObject("data").optString("error_no");
                        String error = jsonObj.getJSONObject("data").optString("error");
                        // With error_no "101" and error "x" the message reads
                        // "error_no=101error=x".
                        listener.onFailed(5, "error_no=" + errorNo + "error=" + error);
                    }

                } catch (Exception e) {
                    LogE("getAccessToken response error", e);
                    isLogined = false;
                    listener.onFailed(5, "getAccessToken error");
                }
            }

            @Override
            public void onError() {
                isLogined = false;
                listener.onFailed(5, "getAccessToken onError");
            }
        });
    }

    public void accountSwitch() {
        // Unlike userLogin this call is not posted to the main thread, so it runs on the caller's
        // thread; success is reported as code 15, any failure or cancel as 16.
        CCPaySdk.getInstance().login(mActivity,false, new SdkLoginListener() {

            @Override
            public void onLoginSuccess(SdkUser sdkUser) {
                LogD("登录成功\nuid:" + sdkUser.uid + "\nuserName:" + sdkUser.userName);
                sUid = sdkUser.uid;
                token = sdkUser.token;
                userName = sdkUser.userName;
                getAccessToken(new ILoginCallback() {
                    @Override
                    public void onSuccessed(int type, String msg) {
                        isLogined = true;
                        mUserAdapter.actionResult(15, msg);
                    }
                    @Override
                    public void onFailed(int type, String msg) {
                        isLogined = false;
                        mUserAdapter.actionResult(16, msg);
                    }
                });
                // Shown before the access-token reply arrives, as in userLogin.
                CCPaySdk.getInstance().showFloating(mActivity);
            }

            @Override
            public void onLoginFail(String msg) {
                LogD("initLogin--------------onLoginFail");
                isLogined = false;
                mUserAdapter.actionResult(16, "onLoginFail");
            }

            @Override
            public void onLoginCancel() {
                LogD("initLogin--------------onLoginCancel");
                mUserAdapter.actionResult(16, "onLoginCancel");
            }

        });

    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getPluginId() {
        return PLUGIN_ID;
    }

    public String getUserID() {
        return sUid;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public void setLogined(boolean logined) {
        isLogined = logined;
    }

    public boolean isInited() {
        return isInited;
    }

    protected void setActivityCallback() {
        // Forwards the host activity's lifecycle, intents, results and permission results to the
        // SDK; back press, configuration change and instance-state events are ignored.
        PluginWrapper.setActivityCallback(new AActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                CCPaySdk.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onDestroy() {
                // On destroy the SDK also hides its floating window and is asked to kill the app.
                CCPaySdk.getInstance().onDestroy(mActivity);
                CCPaySdk.getInstance().dismissFloating(mActivity);
                CCPaySdk.getInstance().killApp(mActivity);
            }

            @Override
            public void onNewIntent(Intent intent) {
                CCPaySdk.getInstance().handleIntent(mActivity,intent);
            }

            @Override
            public void onPause() {
                CCPaySdk.getInstance().onPause(mActivity);
            }

            @Override
            public void onRestart() {
                CCPaySdk.getInstance().onRestart(mActivity);
            }

            @Override
            public void onResume() {
                CCPaySdk.getInstance().onResume(mActivity);
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {

            }

            @Override
            public void onStart() {
                CCPaySdk.getInstance().onStart(mActivity);
            }

            @Override
            public void onStop() {
                CCPaySdk.getInstance().onStop(mActivity);
            }

            @Override
            public void onRestoreInstanceState(Bundle savedInstanceState) {

            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                CCPaySdk.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
            }
        });
    }

    /**
     * 打印日志
     */
    protected void LogE(String str, Exception e) {
        // Without an exception the message goes to both the Android log and PluginHelper; with
        // one, only PluginHelper records it.
        if (null == e) {
            Log.e(LOG_TAG, str);
            PluginHelper.LogE(LOG_TAG, str);
        } else {
            PluginHelper.LogE(LOG_TAG, str, e);
        }
    }

    /**
     * Writes to both the Android log and PluginHelper; a failure in either is passed to LogE.
     */
    protected void LogD(String str) {
        try {
            Log.d(LOG_TAG, str);
            PluginHelper.LogD(LOG_TAG, str);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    public PlayUserInfo getPlayUserInfo() {
        return playUserInfo;
    }

    public void setPlayUserInfo(PlayUserInfo playUserInfo) {
        this.playUserInfo = playUserInfo;
    }
}

/*
 * Provides the user and account side of the plugin framework on top of the CCPay SDK and the
 * shared CcplayWrapper singleton. The constructor starts SDK initialization on the main thread and
 * reports it through actionResult as code 0 or 1. Login goes through CcplayWrapper.userLogin,
 * while logout, account switch and exit are posted to the main thread. submitLoginGameRole turns
 * game role events from JSON into a PlayUserInfo, stores it in CcplayWrapper, where
 * IAPOnlineCcplay reads it for payments, and submits it to the SDK. Results reach
 * UserWrapper.onActionResult with this instance as the adapter.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.garnorio.ccpay.bean.PlayUserInfo;
import com.garnorio.ccpay.sdk.CCPaySdk;
import com.garnorio.ccsdk.SdkExitAppListener;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

public class UserCcplay implements InterfaceUser {
    private static final String LOG_TAG = "UserCcplay";
    private Context mContext = null;
    private Activity mActivity = null;
    private InterfaceUser mAdapter = null;

    public UserCcplay(Context context) {
        mContext = context;
        // Throws ClassCastException unless the Context is an Activity.
        mActivity = (Activity)context;
        this.mAdapter = this;
        configDeveloperInfo(PluginHelper.getParamsInfo());
    }

    @Override
    public String getPluginId() {
        LogD("getPluginId() invoked!");
        return CcplayWrapper.getInstance().getPluginId();
    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return CcplayWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return CcplayWrapper.getInstance().getSDKVersion();
    }

    @Override
    public String getUserID() {
        LogD("getUserID() invoked!");
        return CcplayWrapper.getInstance().getUserID();
    }

    @Override
    public boolean isLogined() {
        LogD("isLogined() invoked!");
        return CcplayWrapper.getInstance().isLogined();
    }

    @Override
    public boolean isSupportFunction(String functionName) {
        LogD("isSupportFunction(" + functionName + ") invoked!");
        // getMethods lists every public method, inherited ones included, and only names are
        // compared. So "logout" is true, and so is an Object method such as "toString"; argument
        // types are ignored.
        Method[] methods = UserCcplay.class.getMethods();
        boolean result = false;
        for (int i=0;i<methods.length;i++){
            if (methods[i].getName().equals(functionName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void login() {
        LogD("login() invoked!");
        if (!CcplayWrapper.getInstance().isInited()){
            // Reports code 5 without touching the SDK when initialization has not succeeded.
            actionResult(5, "initSDK fail!");
        }else
        {
            CcplayWrapper.getInstance().userLogin(mActivity, new ILoginCallback() {
                @Override
                public void onFailed(int ret, String msg) {
                    // The SDK's own ret value is forwarded unchanged, for both failure and
                    // success.
                    actionResult(ret, msg);
                }

                @Override
                public void onSuccessed(int ret, String msg) {
                    actionResult(ret, msg);
                }
            });
        }
    }

    @Override
    public void setDebugMode(boolean bDebug) {
        LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
    }

    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
        final Hashtable<String, String> curCPInfo = cpInfo;

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ILoginCallback listener = new ILoginCallback() {
                    @Override
                    public void onFailed(int ret, String msg) {
                        // Failure reports 1 and success 0, matching the codes used for the direct
                        // initSDK return below.
                        actionResult(1, msg);
                    }

                    @Override
                    public void onSuccessed(int ret, String msg) {
                        actionResult(0, msg);
                    }
                };

                if (!CcplayWrapper.getInstance().initSDK(mContext,curCPInfo,mAdapter,listener)){
                    actionResult(1, "initSDK false");
                }else
                {
                    actionResult(0, "initSDK success");
                }
            }
        });
    }

    public void actionResult(int nRet, String msg){
        LogD("actionResult( " + nRet + ", " + msg + ") invoked!");
        UserWrapper.onActionResult(mAdapter, nRet, msg);
    }
    protected void LogE(String msg, Exception e){
        if (null == e) {
            Log.e(LOG_TAG, msg);
            PluginHelper.LogE(LOG_TAG, msg);
        }
        else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    protected void LogD(String msg) {
        try {
            Log.d(LOG_TAG, msg);
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    public void logout() {
        LogD("logout() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Calls the SDK directly rather than through CcplayWrapper; no action result is
                // sent from here.
                CCPaySdk.getInstance().logout(mActivity);
            }
        });
    }

    public void accountSwitch() {
        LogD("accountSwitch() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CcplayWrapper.getInstance().accountSwitch();
            }
        });
    }

    public void exit() {
        LogD("exit() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Code 12 is reported only when the SDK calls onExitApp.
                CCPaySdk.getInstance().exitApp(mActivity, true, new SdkExitAppListener() {
                    @Override
                    public void onExitApp() {
                        actionResult(12, "exit");
                    }
                });
            }
        });
    }

    public void submitLoginGameRole(final JSONObject jsonExData) {
        // A null jsonExData throws here on the calling thread, before anything is posted.
        LogD("submitLoginGameRole(" + jsonExData.toString() + ")invoked");
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                try {
                    LogD(jsonExData.toString());
                    // A missing or JSON-null dataType submits nothing.
                    if (!jsonExData.isNull("dataType")) {
                        // The value is read as a string and parsed, so a non-numeric dataType
                        // throws and is caught below.
                        int dataType = Integer.valueOf(jsonExData.getString("dataType"));
                        // maps the framework's data type to the SDK's PlayUserInfo type
                        int targetType = 0;
                        // For example, dataType 1 (enter game) becomes target type 3; values
                        // outside 1 to 5 return without storing or submitting.
                        if (dataType == 5) {
                            LogD("selectServer");
                            targetType = 1;
                        }
                        else if (dataType == 2) {
                            LogD("createRole");
                            targetType = 2;
                        }
                        else if (dataType == 1) {
                            LogD("enterGame");
                            targetType = 3;
                        }
                        else if (dataType == 3) {
                            LogD("levelUp");
                            targetType = 4;
                        }
                        else if (dataType == 4) {
                            LogD("exit");
                            targetType = 5;
                        }
                        else {
                            LogD("dataType=" + dataType + "不需要提交数据");
                            return;
                        }

                        PlayUserInfo playUserInfo = new PlayUserInfo();
                        playUserInfo.setDataType(targetType);
                        // optString yields "" for an absent key, and Integer.valueOf("") throws,
                        // so a missing zoneId aborts the whole submission through the catch below.
                        playUserInfo.setServerID(Integer.valueOf(jsonExData.optString("zoneId")));
                        playUserInfo.setServerName(jsonExData.optString("zoneName"));
                        // Select-server events (5) carry only server id and name. Every other
                        // event also needs numeric balance, roleCTime, roleLevel and
                        // roleLevelMTime, or the submission is abandoned; gender is always set to
                        // 1.
                        if (dataType != 5) {
                            playUserInfo.setMoneyNum(Integer.valueOf(jsonExData.optString("balance")));
                            playUserInfo.setRoleCreateTime(Long.valueOf(jsonExData.optString("roleCTime")));
                            playUserInfo.setRoleGender(1);
                            playUserInfo.setRoleID(jsonExData.optString("roleId"));
                            playUserInfo.setRoleLevel(Integer.valueOf(jsonExData.optString("roleLevel")));
                            playUserInfo.setRoleLevelUpTime(Long.valueOf(jsonExData.optString("roleLevelMTime")));
                            playUserInfo.setRoleName(jsonExData.optString("roleName"));
                            playUserInfo.setVip(jsonExData.optString("vipLevel"));
                        }

                        // Stored before submission, so later payments pass the latest role info to
                        // pay4OLGame.
                        CcplayWrapper.getInstance().setPlayUserInfo(playUserInfo);
                        CCPaySdk.getInstance().submitExtraData(playUserInfo);
                    }
                } catch (Exception e) {
                    // Any parse or SDK error is only logged; no action result is reported.
                    LogE("submitExtendData", e);
                }
            }
        });
    }

}

package com.game.Util;

import android.content.Context;

import com.game.framework.PluginHelper;

import org.json.JSONObject;

/**
 * Answer of the standby server: status "ok" turns the switch on and sends the last order again,
 * now to the standby server; anything else turns it off and reports the error.
 */
public class ServerInfoListener implements SdkHttpListener {
    private final SdkHttpListener listener;
    private final Context mContext;

    public ServerInfoListener(SdkHttpListener listener, Context ctx) {
        this.listener = listener;
        mContext = ctx;
    }

    @Override
    public void onResponse(String response) {
        try {
            if ("ok".equals(new JSONObject(response).optString("status"))) {
                SdkUtil.saveSwitchStatus("on");
                SdkUtil.submitOrder(mContext, SdkUtil.lastParams, listener);
                return;
            }
        } catch (Exception e) {
            PluginHelper.logE("ServerInfoListener", response, e);
        }
        onError();
    }

    @Override
    public void onError() {
        SdkUtil.saveSwitchStatus("off");
        listener.onError();
    }
}

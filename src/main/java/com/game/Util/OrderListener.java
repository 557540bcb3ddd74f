package com.game.Util;

import android.content.Context;

/**
 * Hands the order server's answer on. When the order server can't be reached and the standby
 * switch is not on yet, the standby server is asked instead (see ServerInfoListener).
 */
public class OrderListener extends LoginListener {
    private final Context mContext;

    public OrderListener(Context ctx, SdkHttpListener listener) {
        super(listener);
        mContext = ctx;
    }

    @Override
    public void onError() {
        if (SdkUtil.getSwitchStatus().equals("on")) {
            listener.onError();
        } else {
            SdkUtil.fetchStandbyServer(mContext, listener);
        }
    }
}

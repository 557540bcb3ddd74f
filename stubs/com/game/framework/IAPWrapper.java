package com.game.framework;

import android.content.Context;
import android.util.Log;

import com.game.Util.SdkHttpListener;
import com.game.Util.SdkUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in for the game framework's IAPWrapper: the order table, the order request through
 * SdkUtil, and the results the payment plug-in reports, kept in order as "code message" for the
 * host to read.
 */
public class IAPWrapper {
    public static final List<String> results = new ArrayList<String>();

    /**
     * A copy of the product with the user's id under "uid"; null without a Product_Id or a uid.
     */
    public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo, String uid) {
        if (productInfo.get("Product_Id") == null || uid == null || uid.isEmpty()) {
            return null;
        }
        Hashtable<String, String> orderInfo = new Hashtable<String, String>(productInfo);
        orderInfo.put("uid", uid);
        return orderInfo;
    }

    public static void getPayOrderId(Context ctx, Hashtable<String, String> orderInfo, SdkHttpListener listener) {
        SdkUtil.submitOrder(ctx, orderInfo, listener);
    }

    public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
        Log.d("IAPWrapper", adapter.getClass().getSimpleName() + " result " + code + " " + msg);
        results.add(code + " " + msg);
    }
}

/*
 * Runs an in-app purchase through the CCPay SDK for the plugin framework. The constructor starts
 * SDK initialization on the main thread. payForProduct checks init state, network and login, then
 * asks IAPWrapper.getPayOrderId for a server order; a good response stores mOrderId and
 * mChannelProductId and hands off to payInSDK, which computes the amount and calls pay4OLGame. The
 * SDK reports back through payListener, and every outcome, init results included, reaches
 * IAPWrapper.onPayResult through payResult as a numeric code.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.game.Util.SdkHttpListener;
import com.garnorio.ccpay.sdk.CCPaySdk;
import com.garnorio.ccsdk.SdkPayListener;

import java.math.BigDecimal;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineCcplay implements InterfaceIAP{
    private static final String LOG_TAG = "IAPOnlineCcplay";
    private Context mContext = null;
    private Activity mActivity = null;
    /**
     * Points at this instance, so IAPWrapper.onPayResult and CcplayWrapper.initSDK see this plugin
     * as the source of results.
     */
    private InterfaceIAP mAdapter = null;
    /**
     * Stays "" until a server order response with status "ok" arrives; getOrderId returns it and
     * payInSDK passes it to the SDK.
     */
    private String mOrderId = "";
    private String mChannelProductId = "";
    public IAPOnlineCcplay(Context context) {
        mContext = context;
        // The cast means the constructor throws ClassCastException unless the Context is an
        // Activity.
        mActivity = (Activity)context;
        mAdapter = this;
        // Initialization is started from the constructor; its outcome is reported through
        // payResult as code 5 (success) or 6 (failure), not as a purchase result.
        configDeveloperInfo(PluginHelper.getParamsInfo());
    }

    @Override
    public String getOrderId() {
        return mOrderId;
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
    public void payForProduct(final Hashtable<String, String> productInfo) {
        LogD("payForProduct(" + productInfo.toString() + ")invoked!");
        final Hashtable<String, String> curCPInfo = productInfo;

        // The checks run in a fixed order: not initialized gives code 1, no network gives code 3,
        // and only then is login checked.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!CcplayWrapper.getInstance().isInited()) {
                    payResult(1, "init fail");
                }
                else {
                    if (!PluginHelper.networkReachable(mActivity)) {
                        payResult(3,"Network not available!");
                    }
                    else {
                        if (CcplayWrapper.getInstance().isLogined()) {
                            // An already logged-in user goes straight to order creation without a
                            // login prompt.
                            getPayOrderId(curCPInfo);
                        }
                        else {
                            // A login failure ends the purchase with code 1 and the SDK message; a
                            // success resumes it with the same product info.
                            CcplayWrapper.getInstance().userLogin(mActivity, new ILoginCallback() {
                                @Override
                                public void onFailed(int ret, String msg) {
                                    payResult(1, "login fail,msg:" + msg);
                                }

                                @Override
                                public void onSuccessed(int ret, String msg) {
                                    getPayOrderId(curCPInfo);
                                }
                            });
                        }
                    }
                }
            }
        });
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
                // The listener reports 6 on failure and 5 on success, the same codes as the direct
                // return value below, so more than one init result can reach the wrapper.
                ILoginCallback listener = new ILoginCallback() {
                    @Override
                    public void onFailed(int ret, String msg) {
                        payResult(6, msg);
                    }

                    @Override
                    public void onSuccessed(int ret, String msg) {
                        payResult(5, msg);
                    }
                };
                if (!CcplayWrapper.getInstance().initSDK(mContext,curCPInfo,mAdapter,listener)) {
                    payResult(6, "initSDK false");
                }else
                {
                    payResult(5, "initSDK success");
                }
            }
        });
    }

    private void getPayOrderId(final Hashtable<String, String> productInfo) {
        // Order info is built from the product info and the current user ID; a null result means
        // required data was absent, reported as code 4 with no server request.
        Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(productInfo, CcplayWrapper.getInstance().getUserID());
        if (null == orderInfo) {
            payResult(4, "something is null");
            return;
        }
        orderInfo.put("plugin_id",getPluginId());
        LogD("orderInfo:" + orderInfo.toString());
        // Expects a JSON reply like
        // {"status":"ok","data":{"order_id":...,"channel_product_id":...}}; any other status gives
        // code 1, and malformed JSON or missing keys throw JSONException, which also gives code 1.
        IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                LogD("getPayOrderId onResponse:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (null != status && status.equals("ok")) {
                        JSONObject dataJsonObj = jsonObject.getJSONObject("data");
                        mOrderId = dataJsonObj.getString("order_id");
                        mChannelProductId = dataJsonObj.getString("channel_product_id");
                        // Both fields are set first because payInSDK sends mOrderId to the SDK.
                        payInSDK(productInfo);
                    }
                    else {
                        payResult(1, "status error");
                    }
                } catch (JSONException e) {
                    LogE("getPayOrderId response error", e);
                    payResult(1, "getPayOrderId onResponse error");
                }
            }

            @Override
            public void onError() {
                payResult(1, "getPayOrderId onError");
            }
        });
    }

    /**
     * Totals price times count: a count below 1 is treated as 1, and the total has a floor of
     * 0.01. For example "6" with count "0" gives 6.0, and "0.001" with count "2" gives 0.002,
     * raised to 0.01. A missing or non-numeric price or count throws, which is caught below as
     * code 1.
     */
    private void payInSDK(final Hashtable<String, String> productInfo) {
        try {
            final String productName = productInfo.get("Product_Name");
            String productPrice = productInfo.get("Product_Price");
            String productCount = productInfo.get("Product_Count");

            int count = 0;
            if (Integer.parseInt(productCount) < 1) {
                count = 1;
            }
            else {
                count = Integer.parseInt(productCount);
            }

            // The product is computed in BigDecimal and only then converted to float, so "0.1"
            // times 3 is exactly 0.3 before conversion.
            BigDecimal priceDecimal = new BigDecimal(productPrice);
            BigDecimal countDecimal = new BigDecimal(count);
            float price = priceDecimal.multiply(countDecimal).floatValue();
            if (price < 0.01f) {
                price = 0.01f;
            }

            LogD("payInSDK---pay params : " + productInfo.toString());
            final float money = price;

            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The amount goes as String.valueOf of the float, e.g. 6.0f becomes "6.0";
                    // mOrderId is passed in two argument positions.
                    CCPaySdk.getInstance().pay4OLGame(mActivity, mOrderId, "", productName,
                            String.valueOf(money), mOrderId, CcplayWrapper.getInstance().getPlayUserInfo(), payListener);
                }
            });
        } catch (Exception e) {
            LogE("payInSDK error", e);
            payResult(1, "payInSDK error");
        }
    }

    /**
     * Maps SDK codes to framework codes: 200 to 0, 201 to 1, 203 to 2, and any unlisted code to 1
     * with the code in the message. Code 202 is only logged and sends no payResult.
     */
    public SdkPayListener payListener = new SdkPayListener() {
        @Override
        public void onPayResult(int code, String orderId, String privateData) {
            String tip = "";
            switch (code) {
                case 200://支付成功
                    tip = "支付成功\n";
                    payResult(0, "pay success");
                    break;
                case 201: //支付失败
                    tip = "支付失败\n";
                    payResult(1, "pay fail");
                    break;
                case 203:  //取消支付
                    tip = "支付取消\n";
                    payResult(2, "pay cancel");
                    break;
                case 202: //支付结果未知
                    tip = "支付结果未知\n";
                    break;
                default:
                    payResult(1, "pay fail;status:" + code);
                    break;
            }
            // The log line labels privateData as money.
            LogD(tip + "status:" + code + "\ntn:" + orderId + "\nmoney:" + privateData);
        }
    };

    /**
     * With a null exception the message goes to both Log.e and PluginHelper; with an exception
     * only PluginHelper receives it.
     */
    protected void LogE(String msg, Exception e){
        if (null == e) {
            Log.e(LOG_TAG, msg);
            PluginHelper.LogE(LOG_TAG, msg);
        }
        else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    /**
     * If logging throws, the error is routed to LogE.
     */
    protected void LogD(String msg) {
        try {
            Log.d(LOG_TAG, msg);
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    /**
     * The single outlet to IAPWrapper for this class. Codes used: 0 success, 1 failure, 2 cancel,
     * 3 no network, 4 missing order data, and 5/6 for init success or failure.
     */
    public void payResult( int ret, String msg ){
        LogD("payResult( " + ret + ", " + msg + ") invoked!");
        IAPWrapper.onPayResult(mAdapter, ret, msg);
    }
}

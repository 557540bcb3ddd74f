/*
 * Exercises IAPOnlineCcplay.payForProduct against the FrameworkServer and reads the outcome from
 * IAPWrapper.results, the order the server stored, and the pay fields left on CCPaySdk. Entry 1 of
 * the results is the init result, so pay outcomes start at entry 2. Each result is a code followed
 * by text; the asserts expect 0 for paid, 1 for failed, 2 for cancelled, 3 for no network and 4
 * for missing product data. The SDK's pay outcome is chosen with setPayCode before paying.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.garnorio.ccpay.sdk.CCPaySdk;
import com.garnorio.ccsdk.SdkUser;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

public class IAPOnlineCcplayTest extends PluginTestCase {
    private static Hashtable<String, String> product(String price, String count) {
        Hashtable<String, String> product = new Hashtable<String, String>();
        product.put("Product_Id", "gem_60");
        product.put("Product_Name", "60 宝石");
        product.put("Product_Price", price);
        product.put("Product_Count", count);
        return product;
    }

    /**
     * Loads both plug-ins and logs in through the user plug-in.
     */
    private IAPOnlineCcplay loadLoggedIn() throws Exception {
        // Both plug-ins are built before the account is set. The helper waits for the IAP init
        // (entry 1) and then for the user plug-in's login result (entry 2).
        UserCcplay user = new UserCcplay(activity);
        IAPOnlineCcplay iap = new IAPOnlineCcplay(activity);
        CCPaySdk.getInstance().account = new SdkUser("10086", "token-1", "player");
        await(IAPWrapper.results, 1);
        user.login();
        await(UserWrapper.results, 2);
        return iap;
    }

    @Test
    public void payTakesTheServersOrderIdAndReportsUnpaid() throws Exception {
        IAPOnlineCcplay iap = loadLoggedIn();
        // A count of "0" still yields an order and a payMoney of 6.0, the same as one unit;
        // without setPayCode the outcome is "1 pay fail".
        iap.payForProduct(product("6", "0"));
        assertEquals("1 pay fail", await(IAPWrapper.results, 2));
        assertEquals(1, server.orders.size());
        String orderId = server.orders.get(0).getString("order_id");
        assertEquals("60 宝石", server.orders.get(0).getString("Product_Name"));
        assertEquals(orderId, iap.getOrderId());
        assertEquals(orderId, CCPaySdk.getInstance().payOrderId);
        assertEquals("6.0", CCPaySdk.getInstance().payMoney);
    }

    @Test
    public void payReportsPaidAndCancelledAndRaisesATinyTotal() throws Exception {
        IAPOnlineCcplay iap = loadLoggedIn();
        // Per the asserts, code 200 reports success and code 203 reports cancel.
        CCPaySdk.getInstance().setPayCode(200);
        iap.payForProduct(product("6", "2"));
        assertEquals("0 pay success", await(IAPWrapper.results, 2));
        assertEquals("12.0", CCPaySdk.getInstance().payMoney);

        CCPaySdk.getInstance().setPayCode(203);
        // 0.001 × 3 = 0.003, and the asserted amount is raised to 0.01.
        iap.payForProduct(product("0.001", "3"));
        assertEquals("2 pay cancel", await(IAPWrapper.results, 3));
        assertEquals("0.01", CCPaySdk.getInstance().payMoney);
    }

    @Test
    public void payLogsInFirstWhenNeeded() throws Exception {
        IAPOnlineCcplay iap = new IAPOnlineCcplay(activity);
        await(IAPWrapper.results, 1);
        // With no account set, paying first tries to log in; that login cancels, and the failure
        // is reported through IAPWrapper.
        iap.payForProduct(product("6", "1"));
        assertEquals("1 login fail,msg:login cancel", await(IAPWrapper.results, 2));

        CCPaySdk.getInstance().account = new SdkUser("10086", "token-1", "player");
        iap.payForProduct(product("6", "1"));
        assertEquals("1 pay fail", await(IAPWrapper.results, 3));
        // The retry logs in and only then orders, so the login request precedes the order request.
        assertEquals(Arrays.asList(FrameworkServer.LOGIN_PATH, FrameworkServer.ORDER_PATH),
                Arrays.asList(server.requests.get(0).path, server.requests.get(1).path));
    }

    @Test
    public void payStopsOnMissingOrderInfoARefusedOrderAndNoNetwork() throws Exception {
        IAPOnlineCcplay iap = loadLoggedIn();
        Hashtable<String, String> noId = product("6", "1");
        noId.remove("Product_Id");
        // A missing Product_Id stops the payment before any request is made.
        iap.payForProduct(noId);
        assertEquals("4 something is null", await(IAPWrapper.results, 2));

        Wrapper.getChannelInfo().put("private_key", "another-key");
        // The server checks the order against its own key, so a different private_key gets the
        // order refused.
        iap.payForProduct(product("6", "1"));
        assertEquals("1 status error", await(IAPWrapper.results, 3));

        // With no active network, payment stops before any request; server.orders stays empty
        // across all three failures.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        iap.payForProduct(product("6", "1"));
        assertEquals("3 Network not available!", await(IAPWrapper.results, 4));
        assertEquals(0, server.orders.size());
    }
}

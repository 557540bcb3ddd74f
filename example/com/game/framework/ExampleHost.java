/*
 * Runs the user and payment plug-ins end to end against a local FrameworkServer and prints each
 * outcome, one job after another. The static settings on Wrapper, UserWrapper and PluginHelper are
 * filled before PluginWrapper.init and the plug-in constructors run. Results arrive asynchronously
 * in UserWrapper.results and IAPWrapper.results, so each job is followed by print(), which drives
 * the main looper until the list reaches a given size. Those sizes are running totals per list, so
 * adding, removing or reordering a job shifts every later count.
 */
package com.game.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.garnorio.ccpay.sdk.CCPaySdk;
import com.garnorio.ccsdk.SdkUser;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game framework's part, played under Robolectric: it starts the server stand-in, fills the
 * framework's settings, loads the user and payment plug-ins with an Activity and calls each job in
 * turn, printing every result the framework receives. Run: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * The server and the channel's private_key entry both use this value; IAPOnlineCcplayTest
     * shows that a differing private_key gets the order refused with "status error".
     */
    private static final String PRIVATE_KEY = "example-private-key";

    @Test
    public void run() throws Exception {
        FrameworkServer server = new FrameworkServer(PRIVATE_KEY);
        // The try/finally stops the server even when a job throws, so its port is released.
        try {
            Wrapper.channelId = "100001";
            Hashtable<String, String> channel = Wrapper.getChannelInfo();
            channel.put("uApiKey", "example-uapi-key");
            channel.put("uApiSecret", "example-uapi-secret");
            channel.put("private_key", PRIVATE_KEY);
            // order_url is the full order endpoint, while standby_domain_name is only the server's
            // base url; SdkUtilTest's replaceDomain case shows that the host is swapped and the
            // path kept.
            channel.put("order_url", server.getUrl() + FrameworkServer.ORDER_PATH);
            channel.put("standby_domain_name", server.getUrl());
            channel.put("serverExtForClient", "{\"welcome\":\"gift-1\"}");
            Hashtable<String, String> plugin = new Hashtable<String, String>();
            plugin.put("idPlugin", "195");
            plugin.put("version", "2.1.4_1.6.6");
            // Plug-in info is keyed by the class name UserCcplay; UserCcplayTest reads back 195 as
            // the plug-in id and "1.6.6", the part after the underscore, as the SDK version.
            Wrapper.getPluginInfo().put("UserCcplay", plugin);
            UserWrapper.loginServerIP = server.getUrl() + FrameworkServer.LOGIN_PATH;
            UserWrapper.loginServerID = "7";
            UserWrapper.getNativeLoginInfo().put("server_id", "7");
            UserWrapper.getNativeLoginInfo().put("area", "east");
            PluginHelper.getParamsInfo().put("appId", "example-app");

            // setup() takes the Activity through create, start and resume, so the plug-ins receive
            // a running Activity.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            PluginWrapper.init(activity);
            UserCcplay user = new UserCcplay(activity);
            IAPOnlineCcplay iap = new IAPOnlineCcplay(activity);
            // The SDK account is set after the plug-ins are built and before login; UserCcplayTest
            // shows that a null account turns login into "6 login cancel".
            CCPaySdk.getInstance().account = new SdkUser("10086", "example-token", "player-one");
            // Count 1 in each list is the init result of that plug-in.
            print("init user", UserWrapper.results, 1);
            print("init iap", IAPWrapper.results, 1);

            user.login();
            print("login", UserWrapper.results, 2);
            System.out.println("user id " + user.getUserID() + ", logged in " + user.isLogined());

            user.submitLoginGameRole(new JSONObject("{\"dataType\":\"1\",\"zoneId\":\"7\",\"zoneName\":\"East\","
                    + "\"balance\":\"100\",\"roleCTime\":\"1700000000\",\"roleId\":\"r-1\",\"roleLevel\":\"12\","
                    + "\"roleLevelMTime\":\"1700000500\",\"roleName\":\"Hero\",\"vipLevel\":\"3\"}"));
            // No result entry follows a role submit, so idle(0) only runs the posted tasks, and
            // the effect is read from extraData.
            idle(0);
            System.out.println("role data " + CCPaySdk.getInstance().extraData);

            Hashtable<String, String> product = new Hashtable<String, String>();
            product.put("Product_Id", "gem_60");
            product.put("Product_Name", "60 宝石");
            product.put("Product_Price", "6");
            product.put("Product_Count", "1");
            iap.payForProduct(product);
            // Entry 2 of IAPWrapper.results is the pay outcome, because init took entry 1.
            print("pay", IAPWrapper.results, 2);
            System.out.println("order id " + iap.getOrderId() + ", amount " + CCPaySdk.getInstance().payMoney);

            user.accountSwitch();
            print("account switch", UserWrapper.results, 3);

            // Pause and resume add nothing to either results list, so no print follows them.
            PluginWrapper.getActivityCallback().onPause();
            PluginWrapper.getActivityCallback().onResume();

            user.logout();
            print("logout", UserWrapper.results, 4);
            System.out.println("logged in " + user.isLogined());

            user.exit();
            print("exit", UserWrapper.results, 5);

            System.out.println("SDK calls " + CCPaySdk.getInstance().calls);
            System.out.println("server orders " + server.orders);
        } finally {
            server.stop();
        }
    }

    /**
     * Idles the main looper until the framework holds count results (at most 5 s), then prints
     * the last one.
     */
    private static void print(String job, List<String> results, int count) throws InterruptedException {
        // 500 rounds of 10 ms bound the wait at about 5 s, plus the time spent running looper
        // tasks.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            idle(10);
        }
        // count - 1 picks this job's own entry even if later ones have arrived, unlike
        // PluginTestCase.await, which returns the last entry.
        System.out.println(job + ": " + (results.size() < count ? "no result" : results.get(count - 1)));
    }

    private static void idle(long millis) throws InterruptedException {
        // Robolectric's main looper runs posted tasks only when idled, and HttpTask posts its
        // answers there.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
    }
}

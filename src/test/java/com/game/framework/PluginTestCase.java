package com.game.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.game.Util.SdkHttpListener;
import com.garnorio.ccpay.sdk.CCPaySdk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part for each test: the server stand-in on 127.0.0.1 and the framework's settings
 * pointing at it. CcplayWrapper and the SDK stand-in are singletons that outlive a test, so both
 * are dropped after each one (before the next test's Application reaches the SDK).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestCase {
    protected static final String PRIVATE_KEY = "test-private-key";
    protected FrameworkServer server;
    protected Activity activity;

    @Before
    public void setUpHost() throws Exception {
        UserWrapper.results.clear();
        IAPWrapper.results.clear();
        UserWrapper.getNativeLoginInfo().clear();
        PluginHelper.getParamsInfo().clear();
        Wrapper.getPluginInfo().clear();
        Hashtable<String, String> channel = Wrapper.getChannelInfo();
        channel.clear();
        server = new FrameworkServer(PRIVATE_KEY);
        Wrapper.channelId = "100001";
        channel.put("uApiKey", "test-uapi-key");
        channel.put("uApiSecret", "test-uapi-secret");
        channel.put("private_key", PRIVATE_KEY);
        channel.put("order_url", server.getUrl() + FrameworkServer.ORDER_PATH);
        channel.put("standby_domain_name", server.getUrl());
        Hashtable<String, String> plugin = new Hashtable<String, String>();
        plugin.put("idPlugin", "195");
        plugin.put("version", "2.1.4_1.6.6");
        Wrapper.getPluginInfo().put("UserCcplay", plugin);
        UserWrapper.loginServerIP = server.getUrl() + FrameworkServer.LOGIN_PATH;
        UserWrapper.loginServerID = "7";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginWrapper.init(activity);
    }

    @After
    public void tearDownHost() throws Exception {
        server.stop();
        drop(CcplayWrapper.class, "mInstance");
        drop(CCPaySdk.class, "sInstance");
    }

    private static void drop(Class<?> singleton, String name) throws Exception {
        Field instance = singleton.getDeclaredField(name);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Idles the main looper until results holds count entries (at most 5 s); returns the last.
     */
    protected static String await(List<String> results, int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        return results.size() < count ? "no result" : results.get(results.size() - 1);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps what an SdkHttpListener receives: the answer, or "error".
     */
    public static class Answers implements SdkHttpListener {
        public final List<String> list = new ArrayList<String>();

        @Override
        public void onResponse(String response) {
            list.add(response);
        }

        @Override
        public void onError() {
            list.add("error");
        }
    }
}

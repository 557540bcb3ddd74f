/*
 * Tests SdkUtil's request helpers against the FrameworkServer set up by PluginTestCase: the
 * standby switch, order signing, failover, login fields, choice of enterprise address, posting to
 * a server_url, host replacement, plug-in choice and the private-key check. All answers in a test
 * go into one Answers list that keeps growing, so the count given to answer() or await() is the
 * running total. server.requests keeps each request in arrival order with its path and fields, and
 * the tests use it to see where a request went.
 */
package com.game.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.game.framework.FrameworkServer;
import com.game.framework.PluginTestCase;
import com.game.framework.UserWrapper;
import com.game.framework.Wrapper;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Test;

public class SdkUtilTest extends PluginTestCase {
    /**
     * A single list per test instance collects every answer, including "error" entries, in order.
     */
    private final Answers answers = new Answers();

    /**
     * The order holds only a product id and a uid, which is enough for the server to answer.
     */
    private static Hashtable<String, String> order() {
        Hashtable<String, String> order = new Hashtable<String, String>();
        order.put("Product_Id", "gem_60");
        order.put("uid", "ccplay_10086");
        return order;
    }

    /**
     * A url on 127.0.0.1 where nothing listens.
     */
    private static String deadUrl() throws Exception {
        // Port 0 asks the system for a free port; once the socket is closed nothing listens there,
        // so a connection is normally refused at once instead of waiting for the timeout.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /**
     * The last answer is parsed as JSON, so an "error" entry makes this throw instead of
     * returning.
     */
    private JSONObject answer(int count) throws Exception {
        return new JSONObject(await(answers.list, count));
    }

    @Test
    public void switchOnSendsOrdersToTheStandbyServerUntilItIsOff() throws Exception {
        // UrlConfig.orderUrl is static and outlives the test, so it is saved here and restored in
        // finally.
        String defaultOrderUrl = UrlConfig.orderUrl;
        UrlConfig.orderUrl = server.getUrl() + FrameworkServer.ORDER_PATH;
        // With order_url removed, the order address comes from UrlConfig.orderUrl, which now
        // points at the test server.
        Wrapper.getChannelInfo().remove("order_url");
        try {
            assertEquals("off", SdkUtil.getSwitchStatus());
            SdkUtil.saveSwitchStatus("on");
            SdkUtil.submitOrder(activity, order(), answers);
            assertEquals("gem_60", answer(1).getJSONObject("data").getString("channel_product_id"));
            // While the switch is on, the order goes to the standby path and carries hb_switch=on;
            // after the switch is turned off, the same call goes to the order path.
            assertEquals(FrameworkServer.STANDBY_PATH, server.requests.get(0).path);
            assertEquals("on", server.requests.get(0).fields.get("hb_switch"));

            SdkUtil.saveSwitchStatus("off");
            SdkUtil.submitOrder(activity, order(), answers);
            assertEquals("ok", answer(2).getString("status"));
            assertEquals(FrameworkServer.ORDER_PATH, server.requests.get(1).path);
        } finally {
            UrlConfig.orderUrl = defaultOrderUrl;
        }
    }

    @Test
    public void submitOrderSignsTheValuesInKeyOrderWithoutTheSecret() throws Exception {
        // The /echo path answers with the posted fields as JSON, so answer(1) is what SdkUtil
        // sent.
        Wrapper.getChannelInfo().put("order_url", server.getUrl() + "/echo");
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("B", "3");
        params.put("plugin_id", "195");
        params.put("uapi_secret", "test-uapi-secret");
        SdkUtil.submitOrder(activity, params, answers);
        JSONObject sent = answer(1);
        // json_data carries the order as Base64-encoded JSON; uapi_secret is left out, and
        // plugin_version is added from the plug-in info.
        JSONObject order = new JSONObject(new String(Base64.getDecoder().decode(sent.getString("json_data")),
                StandardCharsets.UTF_8));
        assertFalse(order.has("uapi_secret"));
        assertEquals("2.1.4_1.6.6", order.getString("plugin_version"));
        // B, a, b, framework_version, plugin_id, plugin_version, uapi_key, then the private key
        String signed = "312" + "3.0.0" + "195" + "2.1.4_1.6.6" + "test-uapi-key" + PRIVATE_KEY;
        // The token is the MD5 digest as lower-case hex; "%032x" pads the value to 32 digits, so a
        // digest with leading zero bytes still matches. The plugin_version and uapi_key values
        // come from the settings, not from params.
        byte[] digest = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, digest)), sent.getString("token"));
    }

    @Test
    public void anUnreachableOrderServerFailsOverToTheStandbyServer() throws Exception {
        // With both servers unreachable, the failover also fails, so the listener gets "error" and
        // the switch stays off.
        Wrapper.getChannelInfo().put("order_url", deadUrl() + FrameworkServer.ORDER_PATH);
        Wrapper.getChannelInfo().put("standby_domain_name", deadUrl());
        SdkUtil.submitOrder(activity, order(), answers);
        assertEquals("error", await(answers.list, 1));
        assertEquals("off", SdkUtil.getSwitchStatus());

        // Now only the standby server answers: request 0 asks it for its status, and request 1
        // resends the order there with hb_switch=on, which is why exactly one order is stored.
        Wrapper.getChannelInfo().put("standby_domain_name", server.getUrl());
        SdkUtil.submitOrder(activity, order(), answers);
        assertEquals("ok", answer(2).getString("status"));
        assertEquals("on", SdkUtil.getSwitchStatus());
        assertEquals(1, server.orders.size());
        assertEquals("on", server.requests.get(1).fields.get("hb_switch"));
    }

    @Test
    public void requestLoginSendsTheKeysAsFieldsWithoutTheServerUrl() throws Exception {
        UserWrapper.loginServerIP = server.getUrl() + "/echo";
        // server_url is set in both maps, but the asserts below expect neither to be sent; the
        // native login info other than server_id goes into server_ext_for_login as JSON.
        UserWrapper.getNativeLoginInfo().put("server_url", "http://127.0.0.1:1/login");
        UserWrapper.getNativeLoginInfo().put("server_id", "7");
        UserWrapper.getNativeLoginInfo().put("area", "east");
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("server_url", "http://127.0.0.1:1/game");
        params.put("token", "token-1");
        SdkUtil.requestLogin(activity, params, answers);
        JSONObject sent = answer(1);
        assertFalse(sent.has("server_url"));
        assertEquals("{\"area\":\"east\"}", sent.getString("server_ext_for_login"));
        assertEquals("7", sent.getString("server_id"));
        assertEquals("token-1", sent.getString("token"));
        assertEquals(PRIVATE_KEY, sent.getString("private_key"));
        assertEquals("test-uapi-secret", sent.getString("uapi_secret"));
        // The channel has no serverExtForClient in this test, so the field is sent empty.
        assertEquals("", sent.getString("server_ext_for_client"));
    }

    @Test
    public void enterpriseServerIsOnItsOwnDomainOrElseTheOrderUrls() throws Exception {
        // domainNameOfEE is preferred over order_url, whose host is unreachable here.
        Wrapper.getChannelInfo().put("domainNameOfEE", server.getUrl());
        Wrapper.getChannelInfo().put("order_url", deadUrl() + FrameworkServer.ORDER_PATH);
        SdkUtil.requestEnterpriseServer(activity, answers);
        assertEquals("ok", answer(1).getString("status"));

        Wrapper.getChannelInfo().remove("domainNameOfEE");
        // Without domainNameOfEE the host of order_url is used but its path is not, so the request
        // lands on ENTERPRISE_PATH and not on /cp/order.
        Wrapper.getChannelInfo().put("order_url", server.getUrl() + "/cp/order");
        SdkUtil.requestEnterpriseServer(activity, answers);
        assertEquals("ok", answer(2).getString("status"));
        assertEquals(FrameworkServer.ENTERPRISE_PATH, server.requests.get(1).path);
    }

    @Test
    public void postToServerUrlPostsTheOtherFieldsThereAndReportsAFailedStatus() throws Exception {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("server_url", server.getUrl() + "/game/enter");
        params.put("roleId", "r-1");
        // server_url is the destination and is not sent; the answer is the remaining fields echoed
        // as JSON.
        SdkUtil.postToServerUrl(activity, params, answers);
        assertEquals("{\"roleId\":\"r-1\"}", await(answers.list, 1));
        assertEquals("/game/enter", server.requests.get(0).path);

        params.put("server_url", server.getUrl() + FrameworkServer.ORDER_PATH);
        // The order path refuses this body, and the failed status reaches the listener as "error".
        SdkUtil.postToServerUrl(activity, params, answers);
        assertEquals("error", await(answers.list, 2));
    }

    @Test
    public void replaceDomainKeepsThePathOfTheUrl() {
        // The scheme becomes http and only the host part is swapped, so the path and query stay;
        // the domain may be given with or without a scheme and a trailing slash.
        assertEquals("http://127.0.0.1:9000/api/order?id=1",
                SdkUtil.replaceDomain("https://orders.invalid/api/order?id=1", "127.0.0.1:9000"));
        assertEquals("http://127.0.0.1:9000/api/order",
                SdkUtil.replaceDomain("http://orders.invalid/api/order", "http://127.0.0.1:9000/"));
    }

    @Test
    public void selectPluginKeyTakesTheLowestIdPlugin() {
        Hashtable<String, Hashtable<String, String>> infos = new Hashtable<String, Hashtable<String, String>>();
        for (String[] entry : new String[][] {{"user", "300"}, {"iap", "195"}, {"share", "200"}}) {
            Hashtable<String, String> info = new Hashtable<String, String>();
            info.put("idPlugin", entry[1]);
            infos.put(entry[0], info);
        }
        // "iap" has idPlugin 195, the lowest of 195, 200 and 300; an empty key list gives "".
        assertEquals("iap", SdkUtil.selectPluginKey(new Vector<String>(Arrays.asList("user", "iap", "share")), infos));
        assertEquals("", SdkUtil.selectPluginKey(new Vector<String>(), infos));
    }

    @Test
    public void verifyPrivateKeyReturnsOnAMatchAndForChannel999999() {
        // A mismatch ends the process, which fails the whole run.
        Wrapper.getChannelInfo().put("privateKey", "client-key");
        SdkUtil.verifyPrivateKey("client-key");
        Wrapper.channelId = "999999";
        // Channel 999999 returns even though the key differs.
        SdkUtil.verifyPrivateKey("another-key");
    }
}

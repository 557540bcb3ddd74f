/*
 * Builds and sends the HTTP requests the framework makes to its servers: order submission, login,
 * enterprise and standby server lookups, and plain posts to a url the caller supplies. Each
 * request reads channel settings from Wrapper.getChannelInfo and packs name/value pairs. It wraps
 * the caller's SdkHttpListener in a listener specific to that request and starts a fresh HttpTask,
 * held in the shared static httpTask. A "switch" status kept in SharedPreferences decides whether
 * orders go to the standby server, and replaceDomain swaps the host of a configured url for a
 * configured domain. Exceptions thrown while a request is built are logged and reported through
 * the listener's onError.
 */
package com.game.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.game.framework.NativeInvoker;
import com.game.framework.PluginHelper;
import com.game.framework.PluginWrapper;
import com.game.framework.UserWrapper;
import com.game.framework.Wrapper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class SdkUtil {
    /**
     * Holds the most recently started task; every request method overwrites it. Only
     * fetchStandbyServer and requestEnterpriseServer set it back to null when building the request
     * throws.
     */
    static HttpTask httpTask = null;
    /**
     * Set to the very table passed to submitOrder before that method adds and removes keys on it,
     * so it reflects those edits too.
     */
    static Hashtable<String, String> lastParams = null;

    /**
     * customize the SharedPreferences
     */
    public static void saveSwitchStatus(String status) {
        try {
            PluginHelper.logD("SharedPreferences", status);
            // Stored in the private preferences file "switch" under key "status", the same place
            // getSwitchStatus reads from.
            SharedPreferences sharedPreferences = PluginWrapper.getContext()
                    .getSharedPreferences("switch", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();// get editor
            editor.putString("status", status);
            // commit writes synchronously; its boolean result is ignored.
            editor.commit();
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
        }
    }

    /**
     * Yields "off" when nothing was saved, and "" if reading throws. submitOrder only reacts to
     * "on", so any other value keeps the normal order url.
     */
    public static String getSwitchStatus() {
        String value = "";
        try {
            SharedPreferences sharedPreferences = PluginWrapper.getContext()
                    .getSharedPreferences("switch", Context.MODE_PRIVATE);
            value = sharedPreferences.getString("status", "off");
            PluginHelper.logD("SharedPreferences", value);
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
        }
        return value;
    }

    /**
     * Replaces the scheme and host of the url with the given domain.
     */
    public static String replaceDomain(String authUrl, String domain) {
        // If domain is null, startsWith throws, the exception is caught and the url comes back
        // unchanged.
        String result = authUrl;
        try {
            String domainName;
            if (domain.startsWith("http")) {
                domainName = domain;
            } else {
                domainName = "http://" + domain;
            }
            if (domainName != null && domainName.endsWith("/")) {
                domainName = domainName.substring(0, domainName.length()-1);
            }
            Pattern pattern = Pattern.compile("([a-zA-Z]+://)([^//]+)([^#]*)");
            Matcher matcher = pattern.matcher(authUrl);
            // The last match wins; with no match the url is returned as given.
            while (matcher.find()) {
                if (domainName != null) {
                    result = domainName + matcher.group(3);
                }
            }
            PluginHelper.logD("replaceDomain", result);
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
        }
        return result;
    }

    /**
     * Chooses the key whose idPlugin sorts lowest; on equal ids the earlier key is kept.
     */
    public static String selectPluginKey(Vector<String> keys, Hashtable<String, Hashtable<String, String>> nSDKInfos) {
        String selectedKey = "";
        String selectedId = "";

        // Ids are compared as strings, so "10" sorts before "9". An empty vector returns "".
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // No exception is caught here: a key absent from nSDKInfos, or an info without
            // "idPlugin", throws a NullPointerException to the caller.
            Hashtable<String, String> sdkInfo = nSDKInfos.get(key);
            String item = sdkInfo.get("idPlugin");

            if (i == 0) {
                selectedId = item;
                selectedKey = key;
            } else if (item.compareTo(selectedId) < 0) {
                selectedId = item;
                selectedKey = key;
            }
        }
        PluginHelper.logD("idSDK:", selectedId);
        return selectedKey;
    }

    /**
     * get the standby server
     */
    public static void fetchStandbyServer(Context ctx, final SdkHttpListener listener) {
        try {
            Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("uapi_key", channelInfo.get("uApiKey")));

            // ServerInfoListener gets both the caller's listener and the context and handles the
            // reply.
            SdkHttpListener taskListener = new ServerInfoListener(listener, ctx);
            httpTask = new HttpTask(ctx);
            // The standby url keeps its own path but takes its host from the channel's
            // standby_domain_name.
            String serverUrl = replaceDomain(UrlConfig.standbyUrl, channelInfo.get("standby_domain_name"));
            httpTask.request(taskListener, nvps, serverUrl);
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
            // onError is called at once on the calling thread when building the request fails.
            listener.onError();
            httpTask = null;
        }
    }

    /**
     * verify the params(appKey、appSecret、privateKey)
     *
     * @param sdkPrivateKey
     */
    public static void verifyPrivateKey(String sdkPrivateKey) {
        Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
        String channelId = Wrapper.getChannelId();
        String privateKey4Client = "privateKey";
        // The check is skipped for channel id "999999" and when the channel has no "privateKey"
        // entry; a null sdkPrivateKey throws when the check does run.
        if (!channelId.equals("999999") && channelInfo.containsKey(privateKey4Client)) {
            String externalKey = channelInfo.get(privateKey4Client);
            if (!sdkPrivateKey.equals(externalKey)) {
                PluginHelper.logE("check", " the params(appKey、appSecret、privateKey) are wrong ");
                // A mismatch ends the whole process with exit status 0.
                System.exit(0);
            }
        }
    }


    /**
     * Requests the enterprise edition server, using the configured enterprise domain name
     * or else the domain of the order url.
     */
    public static void requestEnterpriseServer(Context ctx, final SdkHttpListener listener) {
        try {
            Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
            String domainName = "";
            String enterpriseDomainKey = "domainNameOfEE";
            // Domain priority: domainNameOfEE if set and non-empty, else the scheme and host of
            // order_url, else it stays empty.
            if (channelInfo.containsKey(enterpriseDomainKey) && !channelInfo.get(enterpriseDomainKey).isEmpty()) {
                domainName = channelInfo.get(enterpriseDomainKey);
            } else {
                PluginHelper.logD("Util", "please go to Client to set up the enterprise edition of the domain name");
                // use the domain of the order url
                String orderUrlKey = "order_url";
                if (channelInfo.containsKey(orderUrlKey) && !channelInfo.get(orderUrlKey).isEmpty()) {
                    domainName = extractDomain(channelInfo.get(orderUrlKey));
                }
            }

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("uapi_key", channelInfo.get("uApiKey")));
            nvps.add(new BasicNameValuePair("private_key", channelInfo.get("private_key")));

            SdkHttpListener taskListener = new EnterpriseListener(listener);
            httpTask = new HttpTask(ctx);
            String serverUrl = replaceDomain(UrlConfig.enterpriseUrl, domainName);
            httpTask.request(taskListener, nvps, serverUrl);
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
            listener.onError();
            httpTask = null;
        }
    }

    /**
     * submit order information to server
     */
    public static void submitOrder(Context ctx, Hashtable<String, String> params,
                                   SdkHttpListener listener) {
        // The caller's table itself is edited below, so the caller sees the added and removed
        // keys.
        lastParams = params;
        try {
            // submit order information to server
            params.put("framework_version", NativeInvoker.getFrameworkVersion());
            // plugin_version is "" when no plugin in the plugin info has that id; "2.2.3" is used
            // only when plugin_id is absent.
            if (params.containsKey("plugin_id")) {
                String pluginId = params.get("plugin_id");
                String pluginVersion = findPluginVersion(pluginId);
                params.put("plugin_version", pluginVersion);
            } else {
                params.put("plugin_version", "2.2.3");
            }

            Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();

            // uapi_secret is not sent with the order
            if (params.containsKey("uapi_secret")) {
                // Removed before the JSON and the token are built, so it is part of neither.
                params.remove("uapi_secret");
            }

            // Logged before uapi_key is added, so the log omits it.
            PluginHelper.logD("Util", "send:" + params.toString());

            // Hashtable rejects null values: if the channel lacks uApiKey this throws, and the
            // catch reports onError.
            params.put("uapi_key", channelInfo.get("uApiKey"));

            JSONObject jsonObj = new JSONObject(params);
            String jsonString = jsonObj.toString();
            // The JSON text is encoded with the platform's default charset, whereas md5Hex hashes
            // UTF-8; NO_WRAP keeps the Base64 on one line.
            byte[] encodeData = Base64.encode(jsonString.getBytes(), Base64.NO_WRAP);
            String encodeString = new String(encodeData);

            // The token is the MD5 of all values joined in ascending key order plus private_key:
            // for {a:"1", b:"2"} and key "k" it is md5Hex("12k").
            String[] array = new String[params.size()];
            Object[] objArray = params.keySet().toArray();
            for (int i = 0; i < objArray.length; ++i) {
                array[i] = objArray[i].toString();
            }
            // Natural String order is case-sensitive, so upper-case keys sort before lower-case
            // ones.
            Arrays.sort(array);// by the key value order
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(params.get(array[i]));
            }
            sb.append(channelInfo.get("private_key"));
            String token = md5Hex(sb.toString());

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("token", token));
            nvps.add(new BasicNameValuePair("json_data", encodeString));
            nvps.add(new BasicNameValuePair("flag", "custom"));

            SdkHttpListener taskListener = new OrderListener(ctx,listener);
            httpTask = new HttpTask(ctx);
            String orderUrlKey = "order_url";
            // The url is chosen anew for each order; UrlConfig.orderUrl keeps its default.
            String orderUrl = UrlConfig.orderUrl;
            if (channelInfo.containsKey(orderUrlKey) && !channelInfo.get(orderUrlKey).isEmpty()) {
                orderUrl = channelInfo.get(orderUrlKey);
            }
            // "on" means the standby server is used
            if (getSwitchStatus().equals("on")) {
                nvps.add(new BasicNameValuePair("hb_switch", "on"));
                orderUrl = replaceDomain(UrlConfig.standbyUrl, channelInfo.get("standby_domain_name"));
            }
            PluginHelper.logD("SERVER_URL_GET_ORDER", orderUrl);
            httpTask.request(taskListener, nvps, orderUrl);
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
            // Unlike the server lookups, httpTask is not cleared here.
            listener.onError();
        }
    }

    public static void requestLogin(Context ctx, Hashtable<String, String> params, final SdkHttpListener listener) {
        try {
            Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();

            // Login requests go to the native login server address rather than to a channel url.
            String loginUrl = UserWrapper.getNativeLoginServerIP();

            // server_url is dropped so it is not posted as a field.
            if (params.containsKey("server_url")) {
                params.remove("server_url");
            }

            params.put("framework_version", NativeInvoker.getFrameworkVersion());

            if (params.containsKey("plugin_id")) {
                String pluginVersion = findPluginVersion(params.get("plugin_id"));
                params.put("plugin_version", pluginVersion);
            } else {
                params.put("plugin_version", "2.2.3");
            }

            // login server info, without server_url and server_id
            Hashtable<String, String> loginServerExt = UserWrapper.getNativeLoginInfo();
            JSONObject newServerExt = new JSONObject();
            for (String key : loginServerExt.keySet()) {
                if (key.equals("server_url") || key.equals("server_id")) {
                    continue;
                } else {
                    newServerExt.put(key, loginServerExt.get(key));
                }
            }
            params.put("server_ext_for_login", newServerExt.toString());

            params.put("server_id", UserWrapper.getNativeLoginServerID());

            String externalExtendInfo = channelInfo.get("serverExtForClient");
            if (externalExtendInfo == null) {
                externalExtendInfo = "";
            }
            params.put("server_ext_for_client", externalExtendInfo);
            // Logged before the credentials below are added, so private_key, uapi_key and
            // uapi_secret stay out of the log.
            PluginHelper.logD("Util", "send:" + params.toString());

            // A missing private key, uApiKey or uApiSecret makes Hashtable.put throw, which ends
            // in onError.
            params.put("private_key", channelInfo.get("private_key"));
            params.put("uapi_key", channelInfo.get("uApiKey"));
            params.put("uapi_secret", channelInfo.get("uApiSecret"));

            // Every field is posted as a plain form pair, with no Base64 or signature token as in
            // submitOrder.
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            for (String key : params.keySet()) {
                String value = params.get(key);
                nvps.add(new BasicNameValuePair(key, value));
            }

            SdkHttpListener taskListener = new LoginListener(listener);
            httpTask = new HttpTask(ctx);
            httpTask.request(taskListener, nvps, loginUrl);
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
            listener.onError();
        }
    }

    /**
     * MD5 digest as lower-case hex; returns the input if hashing fails
     */
    private static String md5Hex(String inputStr) {
        // If hashing fails the input is returned unhashed.
        String outputStr = inputStr;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] inputData = inputStr.getBytes("UTF-8");
            byte[] outputData = digest.digest(inputData);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < outputData.length; ++i) {
                // Masking turns the signed byte into 0–255, and a leading zero keeps two hex
                // digits per byte: -1 gives "ff", 10 gives "0a", so output is 32 characters.
                int val = outputData[i] & 0xff;
                if (val < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(val));
            }
            outputStr = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            PluginHelper.logE("Util", "", e);
        } catch (UnsupportedEncodingException e) {
            PluginHelper.logE("Util", "", e);
        }
        return outputStr;
    }

    public static void postToServerUrl(Context ctx, Hashtable<String, String> params, final SdkHttpListener listener) {
        try {
            // The target url travels inside params and is removed so it is not posted; this edits
            // the caller's table.
            String serverUrl = params.get("server_url");
            params.remove("server_url");

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            for (String key : params.keySet()) {
                String value = params.get(key);
                nvps.add(new BasicNameValuePair(key, value));
            }

            SdkHttpListener taskListener = new ServerUrlListener(listener);
            httpTask = new HttpTask(ctx);
            PluginHelper.logD("Util", "send:" + nvps.toString());
            httpTask.request(taskListener, nvps, serverUrl);
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
            listener.onError();
        }
    }

    /**
     * find plugin version from PluginInfo
     */
    private static String findPluginVersion(String idPlugin) {
        String version = "";
        try {
            Hashtable<String, Hashtable<String, String>> pluginInfo = Wrapper.getPluginInfo();
            // Scans every plugin; if several share the id, the last one met in Hashtable order
            // wins, and "" is returned when none match.
            for (String key : pluginInfo.keySet()) {
                Hashtable<String, String> pluginValue = pluginInfo.get(key);
                // An entry without "idPlugin" throws here; the catch returns whatever version was
                // found so far.
                if (pluginValue.get("idPlugin").equals(idPlugin)) {
                    version = pluginValue.get("version");
                }
            }
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
        }
        return version;
    }

    private static String extractDomain(String url) {
        String domainName = "";
        try {
            // Same pattern as replaceDomain, but keeps scheme plus host and discards the path;
            // returns "" when nothing matches.
            Pattern pattern = Pattern.compile("([a-zA-Z]+://)([^//]+)([^#]*)");
            Matcher matcher = pattern.matcher(url);
            while (matcher.find()) {
                domainName = matcher.group(1) + matcher.group(2);
            }
            PluginHelper.logD("getDomain", domainName);
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
        }
        return domainName;
    }
}

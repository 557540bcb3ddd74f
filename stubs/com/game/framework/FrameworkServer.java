/*
 * Parses each request body as a URL-encoded form and records the request before answering it. Any
 * exception while building the answer becomes an HTTP 500 whose body is the exception text. Order
 * ids count up from ORDER1 separately for each server instance. For an order token, the values of
 * json_data are joined in sorted-key order, the private key is appended, and the MD5 digest is
 * compared as 32 lowercase hex digits. For example, {"b":"2","a":"1"} with key K must carry the
 * MD5 of "12K".
 */
package com.game.framework;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Stand-in for the game framework's login and order server, on 127.0.0.1 at a free port. It keeps
 * every request it gets and every order it creates.
 * - LOGIN_PATH: status ok with common.uid (channel_playId) and ext (server_ext_for_client) when
 *   the token is not empty, else status fail with data.error_no and data.error.
 * - ORDER_PATH: checks that token is the MD5 of json_data's values in sorted-key order plus the
 *   private key, then answers data.order_id (new for each order) and data.channel_product_id.
 * - STANDBY_PATH: an order when json_data is sent, else status ok.
 * - ENTERPRISE_PATH: status ok when private_key matches.
 * - any other path: the posted fields as JSON.
 */
public class FrameworkServer {
    public static final String LOGIN_PATH = "/api/login";
    public static final String ORDER_PATH = "/api/order";
    public static final String STANDBY_PATH = "/api/standby";
    public static final String ENTERPRISE_PATH = "/api/enterprise";

    public static class Request {
        public final String path;
        public final Map<String, String> fields;

        Request(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    public final List<JSONObject> orders = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final AtomicInteger mNextOrder = new AtomicInteger(1);
    private final String mPrivateKey;
    private final HttpServer mServer;

    public FrameworkServer(String privateKey) throws IOException {
        mPrivateKey = privateKey;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * "http://127.0.0.1:port", without a path.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = parseForm(readAll(exchange.getRequestBody()));
        requests.add(new Request(path, fields));
        byte[] body;
        int status = 200;
        try {
            body = answer(path, fields).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(String path, Map<String, String> fields) throws Exception {
        if (path.equals(LOGIN_PATH)) {
            String token = fields.get("token");
            if (token == null || token.isEmpty()) {
                return fail("1001", "token is empty");
            }
            JSONObject common = new JSONObject().put("uid", fields.get("channel") + "_" + fields.get("playId"));
            return ok().put("common", common).put("ext", fields.get("server_ext_for_client"));
        }
        if (path.equals(ORDER_PATH) || (path.equals(STANDBY_PATH) && fields.containsKey("json_data"))) {
            return order(fields);
        }
        if (path.equals(STANDBY_PATH)) {
            return ok();
        }
        if (path.equals(ENTERPRISE_PATH)) {
            return mPrivateKey.equals(fields.get("private_key")) ? ok() : fail("1003", "private_key is wrong");
        }
        return new JSONObject(fields);
    }

    private JSONObject order(Map<String, String> fields) throws Exception {
        String json = new String(Base64.getDecoder().decode(fields.get("json_data")), StandardCharsets.UTF_8);
        JSONObject order = new JSONObject(json);
        List<String> sorted = new ArrayList<String>();
        order.keys().forEachRemaining(sorted::add);
        Collections.sort(sorted);
        StringBuilder signed = new StringBuilder();
        for (String key : sorted) {
            signed.append(order.getString(key));
        }
        signed.append(mPrivateKey);
        if (!md5Hex(signed.toString()).equals(fields.get("token"))) {
            return fail("1002", "token is wrong");
        }
        order.put("order_id", "ORDER" + mNextOrder.getAndIncrement());
        orders.add(order);
        JSONObject data = new JSONObject().put("order_id", order.getString("order_id"))
                .put("channel_product_id", order.optString("Product_Id"));
        return ok().put("data", data);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", "ok");
    }

    private static JSONObject fail(String errorNo, String error) throws Exception {
        JSONObject data = new JSONObject().put("error_no", errorNo).put("error", error);
        return new JSONObject().put("status", "fail").put("data", data);
    }

    private static String md5Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }
}

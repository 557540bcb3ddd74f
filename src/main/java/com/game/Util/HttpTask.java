/*
 * Sends one form POST per request on a new thread and delivers the outcome through a Handler on
 * the context's main looper, so listeners run on the main thread. post() builds the body, sends
 * it, and returns the body only for status 200. Any other status or exception yields null, which
 * request() turns into onError(). Nothing here retries; OrderListener and ServerInfoListener
 * decide what to do after an error.
 */
package com.game.Util;

import android.content.Context;
import android.os.Handler;

import com.game.framework.PluginHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts form fields (UTF-8) to a url on a background thread. The listener gets the answer's body
 * on the main thread, or onError() there when the connection fails or the status is not 200.
 */
public class HttpTask {
    /**
     * The value is in milliseconds and applies to both connect and read, so a host that never
     * answers can hold the thread for up to 15 s in each phase.
     */
    private static final int TIMEOUT = 15000;
    private final Handler mHandler;

    public HttpTask(Context ctx) {
        // The main looper is bound when the task is built, so results reach the main thread
        // whichever thread calls request().
        mHandler = new Handler(ctx.getMainLooper());
    }

    public void request(final SdkHttpListener listener, final List<NameValuePair> nvps, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This call blocks the worker thread until the answer or the timeout arrives.
                final String response = post(nvps, url);
                // response is captured as a final value so the main-thread Runnable can read it
                // after the worker ends.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            listener.onError();
                        } else {
                            listener.onResponse(response);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the body of a 200 answer, or null.
     */
    private static String post(List<NameValuePair> nvps, String url) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined with '&', and each name and value is URL-encoded; a null value
            // sends the name alone, so [(a,"1"),(b,null)] becomes "a=1&b".
            for (NameValuePair nvp : nvps) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(nvp.getName(), "UTF-8"));
                if (nvp.getValue() != null) {
                    form.append('=').append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 is logged and reported the same way as a failed
            // connection.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                PluginHelper.logD("HttpTask", url + " answered " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The body is read in 4 KB chunks until read() returns -1.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the answer declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            // The exception is logged with the url, and the null result becomes onError() on the
            // main thread.
            PluginHelper.logE("HttpTask", url, e);
            return null;
        } finally {
            // disconnect() runs on success, on a non-200 status and on an exception alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

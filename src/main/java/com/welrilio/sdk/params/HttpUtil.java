/*
 * Sends GET and POST requests over HttpURLConnection and returns the body as a UTF-8 string, or
 * null. Both public send paths and getContentLength go through open, which applies resolve and the
 * 10 s connect and 15 s read timeouts. buildQuery produces the encoded form used for POST bodies
 * and GET query strings.
 */
package com.welrilio.sdk.params;

import android.text.TextUtils;

import com.welrilio.sdk.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP请求工具，系统属性 welrilio.server 设置时替换请求地址的协议和主机
 */
public class HttpUtil {

    public static String httpPost(String tag, String url, Map<String, String> params) {
        return httpPost(tag, url, buildQuery(params));
    }

    public static String httpPost(String tag, String url, String query) {
        return request(tag, "POST", url, query);
    }

    /**
     * The query is appended after a '?' even when it is empty. Passing a null body keeps request
     * from writing any output.
     */
    public static String httpGet(String tag, String url, Map<String, String> params) {
        return request(tag, "GET", url + "?" + buildQuery(params), null);
    }

    /**
     * Returns the Content-Length header, or -1 when it is unknown or the connection fails. The
     * connection is always disconnected.
     */
    public static int getContentLength(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            return conn.getContentLength();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Skips entries whose value is null or empty, URL-encodes values as UTF-8 but leaves keys as
     * they are, and joins entries in the map's iteration order. For example, {a=1, b=, c=x y}
     * gives a=1&c=x+y. A null map or an encoding error is rethrown as a RuntimeException.
     */
    public static String buildQuery(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!TextUtils.isEmpty(entry.getValue())) {
                    builder.append(builder.length() == 0 ? "" : "&").append(entry.getKey()).append("=")
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return builder.toString();
    }

    /**
     * Rewrites the url only when the property is set. For a url whose path begins at "/api/login"
     * and a property value P, the result is P + "/api/login", and with no '/' after the host it is
     * P alone. The path keeps its leading slash, so a P ending in '/' gives a doubled slash.
     */
    static String resolve(String url) {
        String server = System.getProperty("welrilio.server");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        return conn;
    }

    private static String request(String tag, String method, String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200, including other 2xx codes, is logged and returns null,
            // the same value callers get when an exception occurs.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.warn(tag + " http code " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

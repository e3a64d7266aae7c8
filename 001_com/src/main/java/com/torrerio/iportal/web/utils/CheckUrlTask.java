package com.torrerio.iportal.web.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查一个地址是否可以访问：GET 请求在超时之前得到 2xx 或 3xx 响应即为可访问
 */
public class CheckUrlTask {

    /**
     * Used for both connect and read, so one check can take about 10 seconds, 5000 + 5000 ms,
     * before it gives up.
     */
    private static final int TIMEOUT_MILLIS = 5000;

    /**
     * 检查地址是否可以访问
     *
     * @param url 地址
     * @return 可以访问返回 true
     */
    public boolean check(String url) {
        if (url == null || url.trim().length() == 0) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            // Any 3xx code also counts as reachable.
            return code >= 200 && code < 400;
        } catch (IOException | ClassCastException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 检查服务地址是否可以访问
     *
     * @param url 服务地址
     * @return 可以访问返回 true
     */
    public boolean checkUrl(String url) {
        return check(url);
    }
}

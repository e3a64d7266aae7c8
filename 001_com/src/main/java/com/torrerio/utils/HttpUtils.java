/*
 * Sends one JSON HTTP request with a JAX-RS client and returns the response body as a string.
 * Every call builds its own Client and closes it before returning, and every failure yields an
 * empty string.
 */
package com.torrerio.utils;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class HttpUtils {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    private HttpUtils() {
    }

    /**
     * methodName is matched ignoring case. Any other value sends nothing and returns "". The
     * Content-Type header is set for GET too, and requestBody is used only for POST.
     */
    public static String sendRequestWithResponse(String requestUrl, String methodName, String requestBody) {
        String result = "";
        Client client = null;
        try {
            client = ClientBuilder.newClient();
            // 不自动处理重定向
            client.property("jersey.config.client.followRedirects", Boolean.FALSE);
            Invocation.Builder builder = client.target(requestUrl).request();
            builder.header(HttpHeaders.CONTENT_TYPE, "application/json; charset=UTF-8");
            Response response = null;
            if (METHOD_GET.equalsIgnoreCase(methodName)) {
                response = builder.get();
            } else if (METHOD_POST.equalsIgnoreCase(methodName)) {
                response = builder.post(Entity.entity(requestBody, MediaType.APPLICATION_JSON));
            }

            String responseStr = "";
            if (response != null) {
                responseStr = response.readEntity(String.class);
            }

            result = responseStr;
            return result;
        } catch (Exception e) {
            result = "";
            return result;
        } finally {
            // Runs on both the success and the failure path, so no client is left open.
            if (client != null) {
                client.close();
            }
        }
    }
}

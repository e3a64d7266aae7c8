/*
 * Sends a proxy node's information to a remote reporter endpoint and withdraws it again, using one
 * Jersey client per instance. report PUTs the node info as JSON and lets failures propagate as
 * IllegalStateException. stop sends a DELETE carrying the node ID and swallows any failure. Both
 * build their URL through checkProxyNodeAddress, and destroy closes the client.
 */
package com.torrerio.server.impl.proxy;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.services.rest.util.JsonConverter;

import java.net.URI;
import java.net.URLEncoder;
import java.util.logging.Filter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.data.Reference;

/**
 * 代理节点的 上报、主动删除访问地址分别触发；是主动的rest请求；静默处理即可
 */
public final class ProxyNodeReporter {

    private InnerProxyNodeReporter innerReporter = new InnerProxyNodeReporter();

    /**
     * 释放资源
     */
    public void destroy(){
        if (innerReporter != null){
            innerReporter.destroy();
        }
    }

    /**
     * 本质是远程请求
     * @param nodeInfo
     */
    public void report(ProxyNodeInfo nodeInfo) {
        if (innerReporter != null){
            innerReporter.report(nodeInfo);
        }
    }

    public void stop(String reportAddress, String proxyNodeID){
        innerReporter.stop(reportAddress,proxyNodeID);
    }

    private static class InnerProxyNodeReporter {

        private Client client = Client.create();

        public InnerProxyNodeReporter() {
            // Connect and read timeouts are both 30000 ms.
            int timeout = 30000;
            client.setConnectTimeout(timeout);
            client.setReadTimeout(timeout);
            Logger logger = Context.getCurrentLogger();
            // The filter rejects every record, which silences the Restlet context's current
            // logger.
            Filter filter = new Filter() {
                @Override
                public boolean isLoggable(LogRecord record) { return false; }
            };
            logger.setFilter(filter);
        }

        public String checkProxyNodeAddress(String address) {
            String appendStr = "reporter";
            String temp = address;
            // Removes one trailing slash and appends "/reporter" unless the address already ends
            // with it. For example, ".../proxynode/" becomes ".../proxynode/reporter", and
            // ".../proxynode/reporter" is left as it is.
            if (temp != null && temp.endsWith("/")) {
                temp = temp.substring(0, address.length() - 1);
            }
            if (temp != null && !temp.endsWith(appendStr)) {
                temp += "/" + appendStr;
            }
            return temp;
        }

        /**
         * 上报代理节点信息
         *
         * @param nodeInfo
         */
        public void report(ProxyNodeInfo nodeInfo) {
            // A null info or a blank report address sends nothing.
            if (nodeInfo != null && StringUtils.isNotBlank(nodeInfo.reportAddress)) {
                sendNodeInfo(nodeInfo);
            }
        }

        /**
         * 结束上报
         * @param reportAddress
         * @param proxyNodeID
         */
        public void stop(String reportAddress, String proxyNodeID){
            try {
                String proxyNodeAddress = checkProxyNodeAddress(reportAddress);
                StringBuilder sb = new StringBuilder();
                sb.append(proxyNodeAddress);
                sb.append(".json");
                sb.append("?proxyNodeID=");
                // The node ID is URL-encoded as UTF-8, giving
                // "<address>/reporter.json?proxyNodeID=<encoded id>".
                sb.append(URLEncoder.encode(proxyNodeID, "utf-8"));
                String url = sb.toString();
                Reference reference = new Reference(url);
                URI uri = reference.toUri();
                // Any exception here is swallowed, so cancelling a task still completes when the
                // endpoint is unreachable.
                sendRequest("DELETE",uri,null);
            }catch (Exception e){
                //忽略，地址不可用
            }
        }

        /**
         * 本质是远程请求
         *
         * @param nodeInfo
         */
        private void sendNodeInfo(ProxyNodeInfo nodeInfo) {
            String address = checkProxyNodeAddress(nodeInfo.reportAddress);
            Reference reference = new Reference(address + ".json");
            URI uri = reference.toUri();
            // The body is the JSON form of the whole node info.
            String json = JsonConverter.toJson(nodeInfo);
            sendRequest("PUT", uri, json);
        }

        /**
         * 发送请求，状态码不为200时抛出异常
         * @param method
         * @param uri
         * @param json
         */
        private void sendRequest(String method, URI uri, String json) {
            ClientResponse response = null;
            try {
                //关闭重定向跟随，即 302后，不会对重定向后的地址进行请求。
                client.setFollowRedirects(false);
                WebResource webResource = client.resource(uri);
                WebResource.Builder builder = webResource.header("Content-Type", "application/json; charset=UTF-8");
                response = builder.method(method, ClientResponse.class, json);

                int status = response.getStatus();
                // Only 200 counts as success. A 404 whose body is "x" gives "x StatusCode : 404",
                // and a 204 gives "No Content StatusCode : 204".
                if (status != 200) {
                    String message = "";
                    if (status == 204) {
                        message = "No Content";
                    } else {
                        message = response.getEntity(String.class);
                    }
                    message += " " + "StatusCode : " + status;
                    throw new IllegalStateException(message);
                }
            } catch (Exception e) {
                // Every failure, including the one thrown just above, is rethrown as a new
                // IllegalStateException that keeps only the message and drops the cause.
                throw  new IllegalStateException(e.getMessage());
            } finally {
                if (response != null) {
                    // The response is closed on success and on failure alike.
                    response.close();
                }
            }
        }

        /**
         * 释放客户端资源
         */
        public void destroy() {
            client.destroy();
        }
    }

}

/*
 * Forwards an incoming servlet request to the remote service that a relay service name maps to,
 * and streams the remote answer back to the caller. handleRelayRequest first rejects paths that
 * climb out with "..", then buildProxyRequest turns the servlet request into a Restlet Request
 * that carries the target URL, method, body and a "headers" attribute. proxyRequest then replays
 * that Request over an HttpURLConnection, adds three relay cookies, and copies status, content
 * type, headers and body into the servlet response. The relay service list itself comes from a
 * RelayServicesGetter, which this class creates, refreshes and disposes.
 */
package com.torrerio.server.impl.relay;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.RelayServiceInfo;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.RemoteService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.restlet.data.Method;
import org.restlet.representation.InputRepresentation;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class DefaultRelayServiceManager implements RelayServiceManager {

    /**
     * Request attribute holding the path below the service name; it is checked by
     * isWithinServicePath and appended to the remote service URL in buildProxyRequest.
     */
    private static final String REQUEST_PATH_ATTRIBUTE = "com.torrerio.server.host.webapp.request.path";
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(RelayServicesGetter.class);

    /**
     * Created once in the constructor and reused; refreshRelayServiceInfos and dispose only pass
     * calls on to it.
     */
    private RelayServicesGetter servicesGetter;

    /**
     * Cookie names sent to the remote service so it can tell which host, context and servlet path
     * the request came through.
     */
    public static final String RELAY_HOST = "_relayhost";
    public static final String RELAY_CONTEXT = "_relaycontext";
    public static final String RELAY_SERVLET_PATH = "_relayservletpath";

    public DefaultRelayServiceManager(RelayServiceSetting setting) {
        servicesGetter = new RelayServicesGetter(setting);
    }

    @Override
    public void refreshRelayServiceInfos(RelayServiceSetting setting) {
        servicesGetter.refresh(setting);
    }

    @Override
    public boolean isRelayService(String serviceName) {
        // Uses the same matching rules as the lookup that buildProxyRequest relies on, so a name
        // accepted here will be found there.
        return findRelayService(serviceName) != null;
    }

    @Override
    public List<RelayServiceInfo> getRelayServices() {
        return servicesGetter.getRelayServices();
    }

    /*
     * 处理中继服务请求
     * @param serviceName
     * @param request
     * @param response
     * @param servletPath
     */
    @Override
    public void handleRelayRequest(String serviceName, HttpServletRequest request, HttpServletResponse response, String servletPath) {
        // The path check runs before any connection is made; a path that fails it gets 400 and the
        // remote service is never contacted.
        if (!isWithinServicePath((String) request.getAttribute(REQUEST_PATH_ATTRIBUTE))) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(RELAY_HOST, request.getScheme() + "://" + request.getHeader("Host"));
        params.put(RELAY_CONTEXT, request.getContextPath());
        params.put(RELAY_SERVLET_PATH, servletPath);

        Request proxyRequest = buildProxyRequest(serviceName, request);
        String url = proxyRequest.getResourceRef().toString();
        String method = proxyRequest.getMethod().toString();
        proxyRequest(proxyRequest, response, url, method, params);
    }

    @Override
    public void dispose() {
        servicesGetter.dispose();
    }

    // 依据给定的资源名查找中继服务的远程服务定义
    private RelayServiceInfo findRelayService(String serviceName) {
        // A blank name never matches, so isRelayService returns false for null, empty or
        // whitespace-only names.
        if (StringUtils.isBlank(serviceName)) {
            return null;
        }

        List<RelayServiceInfo> relayServices = servicesGetter.getRelayServices();
        for (RelayServiceInfo info : relayServices) {
            // A name ending in "/" is matched as a case-sensitive prefix, so "maps/" finds
            // "maps/world"; any other name needs a case-insensitive exact match. The first match
            // in list order wins.
            if (serviceName.endsWith("/")) {
                if (StringUtils.startsWith(info.serviceName, serviceName)) {
                    return info;
                }
            } else {
                if (StringUtils.equalsIgnoreCase(info.serviceName, serviceName)) {
                    return info;
                }
            }
        }
        return null;
    }

    // 请求路径不能通过 ".." 跳出远程服务地址
    private static boolean isWithinServicePath(String requestPath) {
        // No path attribute means nothing is appended below the service, so there is nothing to
        // escape from.
        if (requestPath == null) {
            return true;
        }
        String decoded = requestPath;
        try {
            // Both the raw and the decoded path are checked, so "%2e%2e/x" is caught after
            // decoding to "../x".
            decoded = URLDecoder.decode(requestPath, "utf-8");
        } catch (UnsupportedEncodingException e) {
            decoded = requestPath;
        } catch (IllegalArgumentException e) {
            // A malformed escape such as "%zz" makes decode throw, and the path is rejected rather
            // than passed on.
            return false;
        }
        return !hasParentSegment(requestPath) && !hasParentSegment(decoded);
    }

    private static boolean hasParentSegment(String path) {
        // Splits on both "/" and "\", and cuts any ";param" part, so "a/..;x/b" yields the segment
        // name ".." and is refused.
        for (String segment : path.split("[/\\\\]")) {
            int paramIndex = segment.indexOf(';');
            String name = paramIndex >= 0 ? segment.substring(0, paramIndex) : segment;
            if ("..".equals(name.trim())) {
                return true;
            }
        }
        return false;
    }

    private String encodeParam(Object value) {
        // The value is cast to String, so every params entry passed here must be a String; an
        // empty context path encodes to an empty value.
        String encode = (String) value;
        try {
            encode = URLEncoder.encode(encode, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // fall back to the unencoded value
        }
        return encode;
    }

    private void proxyRequest(Request request, HttpServletResponse response, String url, String method, Map<String, Object> params) {
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setRequestMethod(method);

            // Only POST and PUT enable output, so only those methods have a request body copied to
            // the remote service.
            if (method.equals("POST") || method.equals("PUT")) {
                conn.setDoOutput(true);
            }
            // Redirects are not followed, so a 3xx from the remote service reaches the client
            // unchanged.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // This default content type is set before the copied client headers, so a client
            // Content-Type header replaces it.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            // 添加headers到转发请求中
            Map<String, String> headers = (Map<String, String>) request.getAttributes().get("headers");
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // 添加_relayhost，_relaycontext，_relayservletpath信息
            conn.addRequestProperty("Cookie", RELAY_HOST + "=" + this.encodeParam(params.get(RELAY_HOST)));
            // Each call adds another Cookie value rather than replacing the previous one, so all
            // three relay cookies are sent.
            conn.addRequestProperty("Cookie", RELAY_CONTEXT + "=" + this.encodeParam(params.get(RELAY_CONTEXT)));
            conn.addRequestProperty("Cookie", RELAY_SERVLET_PATH + "=" + this.encodeParam(params.get(RELAY_SERVLET_PATH)));

            // 复制请求入参
            if (null != request.getEntity() && conn.getDoOutput()) {
                InputStream requestIS = request.getEntity().getStream();
                OutputStream requestOs = conn.getOutputStream();
                IOUtils.copy(requestIS, requestOs);
                requestOs.flush();
                requestOs.close();
                requestIS.close();
            }

            // 设置响应结果状态码
            int responseCode = conn.getResponseCode();
            response.setStatus(responseCode);

            // 设置响应结果contentType
            String contentType = conn.getContentType();
            if (contentType != null) {
                response.setContentType(contentType);
            }

            // 添加响应结果头
            Map<String, List<String>> responseHeaders = conn.getHeaderFields();
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
                    String headerName = entry.getKey();
                    List<String> headerValue = entry.getValue();
                    if (StringUtils.isNotBlank(headerName) && headerValue != null && headerValue.size() > 0) {
                        // Only the first value of each header is kept; the null key that
                        // HttpURLConnection uses for the status line is skipped by the blank
                        // check.
                        response.setHeader(headerName, headerValue.get(0));
                    }
                }
            }

            // 复制响应结果流
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                is = conn.getErrorStream();
            } else {
                is = conn.getInputStream();
            }
            if (is != null) {
                OutputStream os = null;
                try {
                    os = response.getOutputStream();
                    IOUtils.copy(is, os);
                    os.flush();
                } finally {
                    IOUtils.closeQuietly(os);
                }
            }
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
            // 502 is only set if nothing has been sent to the client yet; once the response is
            // committed the status can no longer change.
            if (!response.isCommitted()) {
                response.setStatus(HttpServletResponse.SC_BAD_GATEWAY);
            }
        } finally {
            // Runs on every path, closing the remote stream and releasing the connection even
            // after a failure.
            IOUtils.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private Request buildProxyRequest(String serviceName, HttpServletRequest request) {
        Request proxyRequest = new Request();
        // 设置请求方法
        proxyRequest.setMethod(new Method(request.getMethod()));
        // 设置请求入参
        ServletInputStream servletInputStream = null;
        try {
            // A failure to get the input stream is only logged; the proxy request is then built
            // without an entity.
            servletInputStream = request.getInputStream();
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
        }
        if (null != servletInputStream) {
            proxyRequest.setEntity(new InputRepresentation(servletInputStream));
        }
        //设置请求头
        Map<String, String> headers = new HashMap<String, String>();
        // Only one value per header name is kept, since getHeader returns the first value and
        // later names overwrite the map entry.
        Enumeration<String> headerNames = request.getHeaderNames();
        if (headerNames != null) {
            while (headerNames.hasMoreElements()) {
                String headerName = headerNames.nextElement();
                headers.put(headerName, request.getHeader(headerName));
            }
        }
        String requestPath = (String) request.getAttribute(REQUEST_PATH_ATTRIBUTE);
        RemoteService remoteService = findRelayService(serviceName).remoteService;
        String resourcePathTemplate = "%s%s?token=%s%s";
        String token = remoteService.token == null ? "" : remoteService.token;
        String queryString =
            request.getQueryString() == null ? "" : "&" + request.getQueryString();
        proxyRequest.setResourceRef(
            String.format(resourcePathTemplate, remoteService.serviceURL, requestPath, token, queryString));
        // proxyRequest reads this attribute back to set the outgoing headers.
        proxyRequest.getAttributes().put("headers", headers);
        return proxyRequest;
    }
}

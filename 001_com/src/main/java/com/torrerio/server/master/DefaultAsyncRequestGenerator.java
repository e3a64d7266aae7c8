/*
 * Turns an incoming servlet request into an Apache HttpClient request for forwarding. The target
 * URL comes from the ServiceUrlDispatcher, and the HTTP method is mapped to the matching
 * HttpClient class. Client headers are copied except four that are dropped. Exactly one Host
 * header is then added: the ProxyHost header if present, otherwise the client's Host header,
 * otherwise host and port taken from the request URL. No request body is attached here.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.AsyncRequestGenerator;
import com.torrerio.server.api.ServiceUrlDispatcher;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;

public class DefaultAsyncRequestGenerator implements AsyncRequestGenerator {

    private static final long serialVersionUID = 2609494315669379064L;
    private static final String HOST_PROPERTY_NAME = "Host";
    private static final String PROXY_HOST_PROPERTY_NAME = "ProxyHost";
    private ServiceUrlDispatcher urlDispatcher;

    public DefaultAsyncRequestGenerator() {
        // The dispatcher from the factory is the default; setServiceUrlDispatcher replaces it.
        urlDispatcher = ServiceUrlDispatcherFactory.create();
    }

    @Override
    public HttpUriRequest generate(HttpServletRequest hsr) {

        if (hsr == null) {
            return null;
        }
        HttpRequestBase asynRequest = createAsyncRequest(hsr);
        Enumeration<String> headers = hsr.getHeaderNames();
        if (headers != null) {
            while (headers.hasMoreElements()) {
                String heaserName = headers.nextElement();
                // Header names match case-insensitively. Host is dropped so that only the header
                // added below is sent. Content-Length and Transfer-Encoding are dropped because
                // HttpClient derives message framing from the request entity.
                if (HOST_PROPERTY_NAME.equalsIgnoreCase(heaserName)
                        || "Accept-Encoding".equalsIgnoreCase(heaserName) || "Content-Length".equalsIgnoreCase(heaserName)
                        || "Transfer-Encoding".equalsIgnoreCase(heaserName)) {
                    continue;
                }
                // getHeader returns only the first value of a repeated header, so any further
                // values are not forwarded.
                asynRequest.addHeader(heaserName, hsr.getHeader(heaserName));
            }
        }
        // keep all other headers, then append the Host header
        asynRequest.addHeader(HOST_PROPERTY_NAME, getHost(hsr));
        return asynRequest;
    }

    private HttpRequestBase createAsyncRequest(HttpServletRequest hsr) {
        String method = hsr.getMethod();
        // With no method, this returns null and the caller's addHeader throws. GET, POST, PUT,
        // DELETE, OPTIONS and PATCH map directly. Any other method becomes HEAD.
        if (StringUtils.isEmpty(method)) {
            return null;
        }
        if (StringUtils.equalsIgnoreCase(HttpGet.METHOD_NAME, method)) {
            return new HttpGet(urlDispatcher.dispatch(hsr));
        }
        if (StringUtils.equalsIgnoreCase(HttpPost.METHOD_NAME, method)) {
            return new HttpPost(urlDispatcher.dispatch(hsr));
        }

        if (StringUtils.equalsIgnoreCase(HttpPut.METHOD_NAME, method)) {
            return new HttpPut(urlDispatcher.dispatch(hsr));
        }
        if (StringUtils.equalsIgnoreCase(HttpDelete.METHOD_NAME, method)) {
            return new HttpDelete(urlDispatcher.dispatch(hsr));
        }
        if (StringUtils.equalsIgnoreCase(HttpOptions.METHOD_NAME, method)) {
            return new HttpOptions(urlDispatcher.dispatch(hsr));
        }
        if (StringUtils.equalsIgnoreCase(HttpPatch.METHOD_NAME, method)) {
            return new HttpPatch(urlDispatcher.dispatch(hsr));
        }
        return new HttpHead(urlDispatcher.dispatch(hsr));
    }

    private String getHost(HttpServletRequest hsr) {
        // ProxyHost takes priority over Host. For example, ProxyHost "a:80" with Host "b:90" sends
        // Host "a:80".
        String host = hsr.getHeader(PROXY_HOST_PROPERTY_NAME);
        if (!StringUtils.isEmpty(host)) {
            return host;
        }
        // get host property if exist.
        host = hsr.getHeader(HOST_PROPERTY_NAME);
        if (!StringUtils.isEmpty(host)) {
            return host;
        }

        return getRequestUrlAsHost(hsr);
    }

    private String getRequestUrlAsHost(HttpServletRequest hsr) {
        try {
            URL url = new URL(hsr.getRequestURL().toString());
            return url.getHost() + ":" + url.getPort();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // For a malformed URL the Host header is added with a null value.
        return null;
    }

    public void setServiceUrlDispatcher(ServiceUrlDispatcher urlDispatcher) {
        this.urlDispatcher = urlDispatcher;
    }
}

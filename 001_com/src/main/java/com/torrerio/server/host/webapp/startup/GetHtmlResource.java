/*
 * JAX-RS resource that renders the startup page. An HTML request gets an HtmlInfo naming the
 * startup/starting.html template, carrying the page base URL, the component's product description
 * and a locale taken from Accept-Language, which HtmlWriter then renders. Requests whose Accept
 * header does not select text/html are routed to error and get 503.
 */
package com.torrerio.server.host.webapp.startup;

import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * 用于处理 HTML 资源请求。
 */

public class GetHtmlResource {

    private StartingComponent component;

    public GetHtmlResource(StartingComponent component) {
        this.component = component;
    }

    protected StartingComponent getComponent() {
        return component;
    }

    public Response getHtml(HttpServletRequest request, String host, StartingComponent component) {
        HtmlInfo<Map<String, String>> htmlInfo = new HtmlInfo<Map<String, String>>();
        htmlInfo.content = Maps.newHashMap();
        StringBuilder base = new StringBuilder(request.getScheme()).append("://").append(host);
        String contextPath = request.getContextPath();
        if (!"/".equals(contextPath)) {
            base.append(contextPath).append('/');
        }
        htmlInfo.content.put("base", base.toString());
        htmlInfo.content.put("productDescription", component.getProductDescription());

        htmlInfo.locale = resolveLocale(request.getHeader("accept-language"));
        htmlInfo.template = "startup/starting.html";
        return Response.ok(htmlInfo, MediaType.TEXT_HTML_TYPE).build();
    }

    /**
     * Matches case-insensitively against a few tags: zh-CN, zh-Hans-CN or zh-Hans give simplified
     * Chinese, en-US gives Locale.US, and ja or ja-JP gives Japan. Null or any other tag, such as
     * en-GB, gives English.
     */
    private Locale resolveLocale(String languages) {
        //中文，英文，日文
        Locale locale = Locale.ENGLISH;

        if (languages == null) {
            return locale;
        }

        // Only the first language of the list is compared, so "zh-CN,zh;q=0.8" is matched as
        // "zh-CN"; anything not matched falls back to English.
        String language = languages.split(",", 2)[0].split(";", 2)[0].trim();

        //zh-CN,zh;q=0.8,en-US;q=0.6,en;q=0.4,ja;q=0.2
        //zh-Hans-CN
        if (language.equalsIgnoreCase("zh-cn") || language.equalsIgnoreCase("zh-Hans-CN") || language.equalsIgnoreCase("zh-Hans")) {
            return locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equalsIgnoreCase("en-us")) {
            return locale = Locale.US;
        } else if (language.equalsIgnoreCase("ja") || language.equalsIgnoreCase("ja-JP")) {
            return locale = Locale.JAPAN;
        }

        return locale;
    }

    @GET
    @Produces(MediaType.WILDCARD)
    public Response error() {
        // Fallback for GET requests that do not select HTML; it answers 503 Service Unavailable.
        throw new WebApplicationException(503);
    }

    @GET
    @Produces(MediaType.TEXT_HTML)
    public Response get(@Context HttpServletRequest request, @HeaderParam(HttpHeaders.HOST) String host) {
        return getHtml(request, host, component);
    }
}

package com.torrerio.services.rest.util;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.util.Tool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Cookie;
import org.restlet.data.CookieSetting;
import org.restlet.data.Header;
import org.restlet.data.Reference;
import org.restlet.engine.adapter.HttpRequest;
import org.restlet.ext.servlet.ServletUtils;
import org.restlet.util.Series;

/**
 * REST 请求处理用到的 HTTP 工具方法：URL 参数解析、当前用户、语言、临时对象保存时间、子资源排序等。
 */
public class HttpUtil {
    /** 在 HttpServletRequest 属性中保存当前用户名所用的名称 */
    public static final String CURRENT_USER_NAME = "currentUserName";

    /** URL 参数中临时结果保存时间（分钟）的参数名 */
    public static final String HOLD_TIME = "holdTime";

    /**
     * 管理登录（LoginResource）写入会话标识所用的 cookie 名，其值登记在 UserIdContainer 中（CacheAccessKeyResource
     * 以同名 cookie 读取）
     */
    public static final String ISERVER_JSESSION_ID = "jsessionID";

    private HttpUtil() {
    }

    /**
     * The interface context that the servlet of that name keeps in the servlet context, or null.
     */
    public static InterfaceContext getInterfaceContext(String servletName, ServletContext servletContext) {
        if (servletName == null || servletContext == null) {
            return null;
        }
        // The attribute name is the servlet name plus "InterfaceContext"; for example "rest" reads
        // "restInterfaceContext". A value of any other type gives null.
        Object context = servletContext.getAttribute(servletName + "InterfaceContext");
        return context instanceof InterfaceContext ? (InterfaceContext) context : null;
    }

    /** 解析查询字符串，参数值按 UTF-8 解码 */
    public static Map getURLParameters(String queryString) {
        return getURLParameters(queryString, true);
    }

    /**
     * 解析查询字符串，再解析以表单形式模拟 POST 的请求体（可为 null），请求体中的参数覆盖同名的查询参数。参数值按 UTF-8 解码。
     */
    public static Map getURLParameters(String queryString, String mockPostBody) {
        Map parameters = getURLParameters(queryString, true);
        if (mockPostBody != null && mockPostBody.length() > 0) {
            // Body parameters replace query parameters of the same name but keep the query's
            // order; new names are appended after them.
            parameters.putAll(getURLParameters(mockPostBody, true));
        }
        return parameters;
    }

    /**
     * 解析查询字符串为有序的参数名到参数值的映射；decode 为 false 时参数值保持原样，为 true 时按 UTF-8 解码。
     * 例如 "a=1&b=%E4%B8%AD" 得到 {a=1, b=中}。
     */
    public static Map getURLParameters(String queryString, boolean decode) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        if (queryString == null || queryString.length() == 0) {
            return parameters;
        }
        for (String pair : queryString.split("&")) {
            // Empty pieces from "&&" or a trailing "&" are skipped.
            if (pair.length() == 0) {
                continue;
            }
            // Splits at the first '=' only, so "a=b=c" gives a = "b=c"; "flag" with no '=' gets
            // the value "".
            int index = pair.indexOf('=');
            String name = index == -1 ? pair : pair.substring(0, index);
            String value = index == -1 ? "" : pair.substring(index + 1);
            if (decode) {
                name = decode(name);
                value = decode(value);
            }
            // A repeated name keeps its first position but takes the last value: "a=1&a=2" gives
            // a=2.
            parameters.put(name, value);
        }
        return parameters;
    }

    private static String decode(String text) {
        try {
            // URLDecoder also turns '+' into a space.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        } catch (IllegalArgumentException e) {
            // A malformed escape such as "%zz" returns the text undecoded instead of failing the
            // request.
            return text;
        }
    }

    /** 请求的 URL 参数中 debug 为 true 时为调试请求 */
    public static boolean isCurrentRequestDebug(Request request) {
        if (request == null || request.getResourceRef() == null) {
            return false;
        }
        Object debug = getURLParameters(request.getResourceRef().getQuery()).get("debug");
        return "true".equalsIgnoreCase((String) debug);
    }

    /**
     * 临时对象的保存时间：URL 参数 holdTime 是正数时用它，否则用默认值。
     */
    public static double getTempObjHoldTime(double defaultHoldTime, Map urlParameters) {
        if (urlParameters == null) {
            return defaultHoldTime;
        }
        Object value = urlParameters.get(HOLD_TIME);
        if (value == null) {
            return defaultHoldTime;
        }
        try {
            double holdTime = Double.parseDouble(value.toString().trim());
            // Zero, negative, NaN and unparsable values fall back to the default; for example "5"
            // gives 5.0.
            return holdTime > 0 ? holdTime : defaultHoldTime;
        } catch (NumberFormatException e) {
            return defaultHoldTime;
        }
    }

    /** 记下当前请求的用户名 */
    public static void putCurrentUserName(String userName, HttpServletRequest request) {
        if (request != null) {
            request.setAttribute(CURRENT_USER_NAME, userName);
        }
    }

    public static String getCurrentUserName(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        Object userName = request.getAttribute(CURRENT_USER_NAME);
        return userName == null ? null : userName.toString();
    }

    public static String getCurrentUserName(Request request) {
        return getCurrentUserName(getServletRequest(request));
    }

    private static HttpServletRequest getServletRequest(Request request) {
        if (request == null) {
            return null;
        }
        try {
            return ServletUtils.getRequest(request);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 客户端期望的语言：名为 language 的 cookie 优先，其次是 Accept-Language 头的第一项，如 "zh-CN"；都没有时为本机默认语言。
     */
    public static String getExpectedLanguage(Request request) {
        if (request == null) {
            return null;
        }
        String language = null;
        for (Cookie cookie : request.getCookies()) {
            if ("language".equalsIgnoreCase(cookie.getName())) {
                language = cookie.getValue();
                break;
            }
        }
        if (language == null) {
            Series<Header> headers = getHeaders(request);
            language = headers == null ? null : headers.getFirstValue("Accept-Language", true);
        }
        if (language == null) {
            return java.util.Locale.getDefault().toLanguageTag();
        }
        // Keeps the first tag only: "zh-CN,zh;q=0.9" gives "zh-CN".
        return language.split(";")[0].split(",")[0].trim();
    }

    /**
     * 客户端期望的语言，规则同上：名为 language 的 cookie 优先，其次是 Accept-Language 头的第一项；都没有时为本机默认语言。
     */
    public static String getExpectedLanguage(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        String language = null;
        // The servlet API returns null instead of an empty array when there are no cookies.
        if (request.getCookies() != null) {
            for (javax.servlet.http.Cookie cookie : request.getCookies()) {
                if ("language".equalsIgnoreCase(cookie.getName())) {
                    language = cookie.getValue();
                    break;
                }
            }
        }
        if (language == null) {
            language = request.getHeader("Accept-Language");
        }
        if (language == null) {
            return java.util.Locale.getDefault().toLanguageTag();
        }
        return language.split(";")[0].split(",")[0].trim();
    }

    /** 请求的 HTTP 头 */
    @SuppressWarnings("unchecked")
    public static Series<Header> getHeaders(Request request) {
        if (request == null) {
            return null;
        }
        if (request instanceof HttpRequest) {
            return ((HttpRequest) request).getHeaders();
        }
        // Other requests read the headers from this attribute, which may be absent and give null.
        return (Series<Header>) request.getAttributes().get("org.restlet.http.headers");
    }

    /** 是否 Flex 客户端的请求（URL 参数 _isFlex 为 true） */
    public static boolean isFlexClient(Request request) {
        if (request == null || request.getResourceRef() == null) {
            return false;
        }
        Object flex = getURLParameters(request.getResourceRef().getQuery()).get("_isFlex");
        return "true".equalsIgnoreCase((String) flex);
    }

    /** 会话标识 JSESSIONID，没有时返回 null */
    public static String getJessionID(Request request) {
        if (request == null) {
            return null;
        }
        // The cookie name is matched ignoring case.
        Cookie cookie = request.getCookies().getFirst("JSESSIONID", true);
        if (cookie != null) {
            return cookie.getValue();
        }
        HttpServletRequest servletRequest = getServletRequest(request);
        // getSession(false) never creates a session, so a request without one gives null.
        return servletRequest == null || servletRequest.getSession(false) == null ? null
                : servletRequest.getSession(false).getId();
    }

    /** 在响应中设置 cookie */
    public static void addResponseCookie(String name, String value, Response response) {
        if (response == null || name == null) {
            return;
        }
        CookieSetting setting = new CookieSetting(name, value);
        // Path "/" makes the client send the cookie with every path on the host.
        setting.setPath("/");
        response.getCookieSettings().add(setting);
    }

    /** 请求所用的端口 */
    public static String getRequestPort(Request request) {
        // request and its resource reference must not be null.
        Reference ref = request.getResourceRef();
        int port = ref.getHostPort();
        // -1 means the URL names no port; the scheme's default is used instead, such as 443 for
        // https, or 80 when there is no scheme.
        if (port == -1) {
            port = ref.getSchemeProtocol() == null ? 80 : ref.getSchemeProtocol().getDefaultPort();
        }
        return String.valueOf(port);
    }

    /** 把 URL 中的 {port} 占位符换成请求的端口 */
    public static String replacePortPart(String url, Request request) {
        if (url == null || request == null) {
            return url;
        }
        // Every "{port}" in the URL is replaced.
        return url.replace("{port}", getRequestPort(request));
    }

    /** 把 URL 中的 {ip} 和 {port} 占位符换成请求所用的主机和端口 */
    public static String replaceHostPart(String url, HttpServletRequest request) {
        if (url == null || request == null) {
            return url;
        }
        String result = Tool.replaceIPPart(url, request.getServerName());
        // Uses the port the servlet container saw, which may differ from the one the client
        // addressed.
        return result.replace("{port}", String.valueOf(request.getServerPort()));
    }

    /** 使 URL 的协议与请求的协议一致，如请求为 https 时把 http:// 换成 https:// */
    public static String correctScheme(String url, Request request) {
        if (url == null || request == null || request.getResourceRef() == null) {
            return url;
        }
        String scheme = request.getResourceRef().getScheme();
        int index = url.indexOf("://");
        if (scheme == null || index == -1) {
            return url;
        }
        return scheme + url.substring(index);
    }

    /** 子资源按名称排序 */
    public static List<ChildResourceInfo> sortChildResourceInfos(List<ChildResourceInfo> infos) {
        if (infos == null) {
            return null;
        }
        // Sorts a copy, so the caller's list keeps its order. Names are compared case-sensitively,
        // and a null name sorts as "", first.
        List<ChildResourceInfo> sorted = new ArrayList<ChildResourceInfo>(infos);
        Collections.sort(sorted, new Comparator<ChildResourceInfo>() {
            @Override
            public int compare(ChildResourceInfo o1, ChildResourceInfo o2) {
                String n1 = o1.name == null ? "" : o1.name;
                String n2 = o2.name == null ? "" : o2.name;
                return n1.compareTo(n2);
            }
        });
        return sorted;
    }

    /**
     * 当前资源的各级父资源：从根路径起到当前资源的上一级，依次给出名称与地址。例如根路径 "/rest"、地址
     * "http://h/rest/maps/World" 得到 rest(http://h/rest) 与 maps(http://h/rest/maps)。
     */
    public static List<ChildResourceInfo> getParentResourceInfos(Class<?> resourceClass, String remainingURL,
            String rootPath, ResourceConfigList allResourceConfig) {
        List<ChildResourceInfo> parents = new ArrayList<ChildResourceInfo>();
        if (remainingURL == null || rootPath == null) {
            return parents;
        }
        String url = remainingURL;
        int query = url.indexOf('?');
        if (query != -1) {
            // The query string is dropped before splitting the path.
            url = url.substring(0, query);
        }
        // Uses the first occurrence of rootPath anywhere in the URL.
        int rootIndex = url.indexOf(rootPath);
        if (rootIndex == -1) {
            return parents;
        }
        String base = url.substring(0, rootIndex + rootPath.length());
        String rest = url.substring(rootIndex + rootPath.length());
        String[] segments = rest.split("/");
        String path = base;
        ChildResourceInfo root = new ChildResourceInfo();
        // The root's name is the last segment of rootPath; for example "/rest" gives "rest".
        root.name = rootPath.substring(rootPath.lastIndexOf('/') + 1);
        root.path = base;
        parents.add(root);
        // The last segment is the current resource and is left out. Empty segments from leading or
        // doubled slashes are skipped; a trailing slash adds none.
        for (int i = 0; i < segments.length - 1; i++) {
            if (segments[i].length() == 0) {
                continue;
            }
            path = path + "/" + segments[i];
            ChildResourceInfo info = new ChildResourceInfo();
            // Names are decoded, while paths keep their encoded form.
            info.name = Reference.decode(segments[i]);
            info.path = path;
            parents.add(info);
        }
        // At the root itself, with nothing but slashes after rootPath, no parents are returned,
        // not even the root.
        if (rest.replace("/", "").length() == 0) {
            parents.clear();
        }
        return parents;
    }

    /**
     * Sends a request through the JAX-RS client: the entity, if any, as JSON, and each header of
     * the map.
     */
    public static javax.ws.rs.core.Response getClientResponse(javax.ws.rs.client.Client client, String method,
            java.net.URI uri, String entity, Map headers) {
        javax.ws.rs.client.Invocation.Builder builder = client.target(uri).request();
        if (headers != null) {
            for (Object key : headers.keySet()) {
                // Keys are turned into strings, and values are passed as given.
                builder.header(String.valueOf(key), headers.get(key));
            }
        }
        if (entity == null) {
            // A null entity sends no body; otherwise the body goes as application/json.
            return builder.method(method);
        }
        return builder.method(method, javax.ws.rs.client.Entity.entity(entity, javax.ws.rs.core.MediaType.APPLICATION_JSON_TYPE));
    }
}

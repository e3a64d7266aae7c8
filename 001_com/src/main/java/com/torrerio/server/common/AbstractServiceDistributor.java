/*
 * Routes a request under the services prefix to a sub-service looked up by name. service() splits
 * the URI into a two-segment service name and the remaining path info, and drops any dot suffix
 * from the name. It then asks the subclass for the target and forwards a wrapped request that
 * reports that service's own servlet path, path info, scheme and URL.
 */
package com.torrerio.server.common;

import com.torrerio.server.api.HttpService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractServiceDistributor implements HttpService {

    /**
     * Its length plus one is cut from the URI after the context path, so the URI must start with
     * the context path, this prefix and one more character, or substring throws.
     */
    protected String servicesPath = "/services";

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // With context path /iserver, the URI /iserver/services/realspace-123/rest/data leaves
        // realspace-123/rest/data.
        String serviceAndPathInfo = request.getRequestURI().substring(
                (request.getContextPath() + servicesPath).length() + 1);
        // 首先找到第一个/的位置，例如：iserver/services/realspace-123/
        int firstSeperatorPosition = serviceAndPathInfo.indexOf('/');

        // A single segment names no service here, so the call returns without writing any
        // response.
        if (firstSeperatorPosition == -1) {
            return;
        }

        // 找到第二个/的位置，例如： iserver/services/realspace-123.html/xxx/yyy/the/remain/path/info....
        int secondSeperatorPosition = serviceAndPathInfo.indexOf('/', firstSeperatorPosition + 1);

        // secondSeperatorPosition = -1必然是指 /servicesPrefix/xxxx 或者servicesPrefix/xxx/search这种样子了
        // 这种情况下我们认为他们只是一级服务
        final String pathInfo = secondSeperatorPosition == -1 ? "/" : serviceAndPathInfo.substring(secondSeperatorPosition);
        // For realspace-123/rest/data the second slash is at index 18, giving service name
        // realspace-123/rest and path info /data.
        final String serviceName = secondSeperatorPosition == -1 ? serviceAndPathInfo : serviceAndPathInfo.substring(0, secondSeperatorPosition);

        // The search starts after the first slash, so realspace-123/rest.json becomes
        // realspace-123/rest, while dots in the first segment are kept.
        int dotIndex = serviceName.indexOf('.', serviceAndPathInfo.indexOf('/') + 1);

        final String realServiceName = dotIndex == -1 ? serviceName : serviceName.substring(0, dotIndex);
        HttpService http = getHttpService(realServiceName);
        if (http == null) {
            return;
        }
        HttpServletRequestWrapper rp = new HttpServletRequestWrapper(request) {
            @Override
            public String getServletPath() {
                return servicesPath + "/" + realServiceName;
            }

            @Override
            public String getPathInfo() {
                return pathInfo;
            }

            // 优先使用请求头 ActualScheme 指定的协议
            private String resolveScheme() {
                String actualScheme = getHeader("ActualScheme");
                // A blank or missing header falls back to the wrapped request's own scheme.
                if (StringUtils.isBlank(actualScheme)) {
                    return super.getScheme();
                } else {
                    return actualScheme;
                }
            }

            @Override
            public StringBuffer getRequestURL() {
                StringBuffer url = new StringBuffer(48);
                String scheme = getScheme();
                int port = getServerPort();
                url.append(scheme);
                url.append("://");
                url.append(getServerName());
                if (port > 0
                        && ((scheme.equalsIgnoreCase("http") && port != 80) || (
                        scheme.equalsIgnoreCase("https") && port != 443))) {
                    url.append(':');
                    url.append(port);
                }
                url.append(getRequestURI());
                return url;
            }

            @Override
            public String getScheme() {
                return resolveScheme();
            }
        };
        http.service(rp, response);
    }


    /**
     * Returns the target for a name such as realspace-123/rest, or null when none matches.
     */
    protected abstract HttpService getHttpService(String realServiceName);
}

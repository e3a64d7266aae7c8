/*
 * Proxies servlet requests to a worker at localhost:workerPort. forward picks a method processor
 * for the request's HTTP method, routes it to that host and port, and executes it through a proxy
 * from proxyFactory over the connection manager. When the request's expected language differs from
 * the stored one, it first asks the worker to reset its resources.
 */
package com.torrerio.server.host.webapp.handlers.geoprocessing;

import com.torrerio.server.host.webapp.handlers.httpproxy.ConnectionManager;
import com.torrerio.server.host.webapp.handlers.httpproxy.DefaultHttpProxy;
import com.torrerio.server.host.webapp.handlers.httpproxy.DefaultUriRoute;
import com.torrerio.server.host.webapp.handlers.httpproxy.MethodProcessor;
import com.torrerio.server.host.webapp.handlers.httpproxy.MethodProcessorBuilder;
import com.torrerio.services.rest.commontypes.ForceHttpRequest;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.utils.HttpUtils;
import com.torrerio.utils.StrUtil;

import java.lang.management.ManagementFactory;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 请求转发到 Geoprocessing Service 的实现类。
 * 将当前HttpServletRequest的请求和应答处理转发到Worker服务。
 */
public class RequestForwarding {

    private static final ResourceManager resourceManager = ResourceManager.getCommontypesResource();
    private static final LocLogger logger = LogUtil.getLocLogger(RequestForwarding.class, resourceManager);
    private int workerPort;
    private String host;
    /**
     * Static, so it is shared by all instances and replaced each time an instance is constructed.
     */
    private static ConnectionManager connectionManager = null;
    private String language = "zh-cn";

    /**
     * Creates a new DefaultHttpProxy for each forwarded request unless setProxyFactory supplies
     * another factory.
     */
    private DefaultHttpProxyFactory proxyFactory = DefaultHttpProxy::new;

    void setProxyFactory(DefaultHttpProxyFactory proxyFactory) {
        this.proxyFactory = proxyFactory;
    }


    interface DefaultHttpProxyFactory {
        DefaultHttpProxy newDefaultHttpProxy();
    }

    public RequestForwarding(int workerPort, int maxConnectionTotal, int connectionRequestTimeout) {
        this.workerPort = workerPort;
        this.host = "localhost";
        connectionManager = new ConnectionManager(0, true, maxConnectionTotal, maxConnectionTotal, connectionRequestTimeout);
    }


    /**
     * Always returns true.
     */
    public boolean forward(HttpServletRequest request, HttpServletResponse response) {
        MethodProcessor methodProcessor = new MethodProcessorBuilder().build(request.getMethod());
        methodProcessor.setUriRoute(new DefaultUriRoute(host, workerPort));
        DefaultHttpProxy proxy = proxyFactory.newDefaultHttpProxy();
        proxy.setMethodProcessor(methodProcessor);

        String curLanguage = HttpUtil.getExpectedLanguage(request);
        // Example: stored "zh-cn", request expects "en-US", so the worker first gets a GET to
        // .../resetresources/en-us and then the request is proxied. The language is stored before
        // the reset is sent, so the reset's outcome does not affect it.
        if (!StrUtil.equals(curLanguage, this.language, true)) {
            String resetLanguageUrl = "http://{0}:{1}/iserver/services/geoprocessing/restjsr/gpmodeler/resetresources/{2}";
            this.language = curLanguage;
            resetLanguageUrl = MessageFormat.format(resetLanguageUrl, host, String.valueOf(workerPort), language.toLowerCase());
            HttpUtils.sendRequestWithResponse(resetLanguageUrl, "GET", null);
        }
        proxy.execute(new ForceHttpRequest(request), response, connectionManager);
        return true;
    }


    /**
     * The same jdwp-and-transport argument scan as the launcher uses.
     */
    private static boolean isJdwpEnabled() {
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (StringUtils.containsIgnoreCase(arg, "jdwp") && StringUtils.containsIgnoreCase(arg, "transport")) {
                return true;
            }
        }
        return false;
    }
}

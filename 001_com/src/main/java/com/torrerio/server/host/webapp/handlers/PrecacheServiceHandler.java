/*
 * Routes requests whose path starts with /precache to an embedded PreCacheServlet, which init
 * builds unless the enablePrecache init parameter is "false". init creates the servlet,
 * initialises it with a servlet config derived from the filter config, and hands it an interface
 * context holding a new PreCache and the server configuration attribute. handle forwards matching
 * requests to that servlet through a WebAppRequestDispatcher and marks them finished. destroy
 * tears the servlet down. init has to run before handle or destroy, because both read the enabled
 * flag and the servlet that init sets up.
 */
package com.torrerio.server.host.webapp.handlers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.services.components.PreCache;
import com.torrerio.services.precache.PreCacheServlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class PrecacheServiceHandler extends AbstractHandler {

    private PreCacheServlet preCacheServlet = null;

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(PrecacheServiceHandler.class);

    private static final String ENABLE_PRECACHE_PARAM = "enablePrecache";

    /**
     * 为 false 时不处理 /precache 请求
     */
    private boolean enabled = true;

    public void init(FilterConfig filterConfig) {
        // 读取配置，是否启用 PreCache，默认启用
        if ("false".equalsIgnoreCase(filterConfig.getInitParameter(PrecacheServiceHandler.ENABLE_PRECACHE_PARAM))) {
            this.enabled = false;
        }
        if (this.enabled) {
            preCacheServlet = new PreCacheServlet();
            try {
                // A ServletException from here is only logged: enabled stays true, so handle still
                // forwards requests to this servlet and destroy still calls it.
                preCacheServlet.init(this.getServletConfig(filterConfig));
                // 创建 InterfaceContext 并设置到 Servlet 中
                PreCache cache = new PreCache();
                List<Object> list = new ArrayList<Object>();
                list.add(cache);
                list.add(filterConfig.getServletContext().getAttribute("com.torrerio.server.ServerConfiguration"));
                // The context list holds the PreCache first and the server configuration second;
                // getAttribute yields null when that attribute was never set.
                DefaultInterfaceContext context = new DefaultInterfaceContext(null, list);
                this.preCacheServlet.setInterfaceContext(context);

            } catch (ServletException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void destroy() {
        if (this.enabled) {
            // destroy is guarded by the same flag as init, so a disabled handler never calls into
            // a servlet that was never created.
            this.preCacheServlet.destroy();
        }
        super.destroy();
    }

    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String urlPath = this.getPathInfo(request);
        String baseuri = (String) request.getAttribute("com.torrerio.server.host.webapp.baseuri");

        // A prefix test, so "/precacheX" also matches; when disabled, a matching request is
        // neither forwarded nor marked finished, so later processing still sees it.
        if (urlPath.startsWith("/precache")) {
            if (this.enabled) {
                // 转发一下请求，由 PreCacheServlet 响应请求
                // 请求的URL类似：{baseuri}/precache
                WebAppRequestDispatcher dispatcher = new WebAppRequestDispatcher(baseuri + "/precache/*",
                        this.preCacheServlet);
                dispatcher.forward(request, response);
                // 任务已经处理完毕，server将不再处理该任务
                setHandleFinished(request);
            }
        }
    }

}

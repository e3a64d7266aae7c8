/*
 * Serves CDN client requests by forwarding any path under /cdnclient to a ClientServlet, whose
 * interface context holds a freshly initialized tile receiver as its only component. init builds
 * and wires the servlet once. handle sets the servlet path and forwards the request, and destroy
 * tears the servlet down.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.services.geocdn.ClientServlet;
import com.torrerio.services.geocdn.tiledelivery.TileReceiver;
import com.torrerio.services.geocdn.tiledelivery.impl.DefaultTileReceiver;
import com.torrerio.services.geocdn.tiledelivery.resources.TileDeliveryResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;

public class CDNClientServiceHandler extends AbstractHandler {
    private final ResourceManager resourceManager = new ResourceManager(TileDeliveryResource.class);
    private final LocLogger logger = LogUtil.getLocLogger(CDNClientServiceHandler.class, resourceManager);
    private static final String clientPath = "/cdnclient";
    private HttpServlet clientServlet = null;
    private TileReceiver tileReceiver = null;

    @Override
    public void init(FilterConfig filterConfig) {
        ClientServlet cs = new ClientServlet();
        // If the servlet fails to initialize, the error is logged and init returns early, leaving
        // clientServlet and tileReceiver null.
        try {
            cs.init(getServletConfig(filterConfig));
        } catch (ServletException e) {
            logger.error(e.getMessage());
            return;
        }
        initTileReceiver();
        List<Object> list = new ArrayList<Object>();
        list.add(this.tileReceiver);
        cs.setInterfaceContext(new DefaultInterfaceContext(null, list));
        clientServlet = cs;
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String path = getPathInfo(request);
        String bathPath = (String) request.getAttribute("com.torrerio.server.host.webapp.baseuri");
        if (path.startsWith(clientPath)) {
            path = bathPath + clientPath + "/*";
            WebAppRequestDispatcher dispatcher = new WebAppRequestDispatcher(path, clientServlet);
            dispatcher.forward(request, response);
            // Requests are marked finished only on the forwarded path; all other requests are left
            // untouched.
            setHandleFinished(request);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        clientServlet.destroy();
    }

    /**
     * The receiver is initialized before it is placed in the servlet's interface context.
     */
    private void initTileReceiver() {
        tileReceiver = new DefaultTileReceiver();
        tileReceiver.init();
    }


}

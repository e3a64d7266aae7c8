/*
 * Handler that delegates every lifecycle call to one of two named beans. During init it picks the
 * iPortal bean or the iServer bean according to ProductTypeUtil.iPortal, and the choice is then
 * fixed. setBeanFactory must run before init, because init reads the factory.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.api.Server;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HomeHandler extends AbstractHandler {

    private static final String IPORTAL_HANDLER_NAME = "iPortalHomeHandler";
    private static final String ISERVER_HANDLER_NAME = "iServerHomeHandler";

    private AbstractHandler handler;

    private BeanFactory beanFactory;

    @Override
    public void init(FilterConfig filterConfig) {
        super.init(filterConfig);
        // The delegate is chosen only here; a later change of product type has no effect until
        // init runs again.
        handler = ProductTypeUtil.iPortal ? beanFactory.getBean(IPORTAL_HANDLER_NAME, AbstractHandler.class) :
                beanFactory.getBean(ISERVER_HANDLER_NAME, AbstractHandler.class);
        if (handler != null) {
            // The delegate gets this handler's server before its own init runs.
            setDelegateServer();
            handler.init(filterConfig);
        }
    }

    @Override
    protected void setServer(Server server) {
        // The delegate is updated before the parent, so both end up with the same server.
        if (handler != null) {
            handler.setServer(server);
        }
        super.setServer(server);
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        handler.handle(request, response);
    }

    @Override
    protected void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
        super.setBeanFactory(beanFactory);
    }

    private void setDelegateServer() {
        handler.setServer(this.getServer());
    }

    @Override
    public void destroy() {
        handler.destroy();
    }

    @Override
    public void after(HttpServletRequest request, HttpServletResponse response) {
        handler.after(request, response);
    }
}

/*
 * Shared request handling for third-party map protocol servlets. A subclass supplies an id prefix
 * and a resource XML path, and this class builds a Restlet ServletAdapter over a RestApplication
 * for the single map component. setInterfaceContext stores the interface context and the first
 * component under instance-prefixed servlet-context keys. The first request reads them to build
 * the adapter and stores it for reuse. Unlike the AGS servlet, the RestContext gets a fixed
 * application-context path and the plain RestConfig is read.
 */
package com.torrerio.services.rest;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.rest.util.DefaultResourceFinder;
import com.torrerio.services.rest.util.ResourceFinder;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.Context;
import org.restlet.ext.servlet.ServletAdapter;

/**
 * <p>
 * 第三方地图协议 REST Servlet 的基类，接收请求，转发请求并把结果返回给用户。
 * </p>
 */
public abstract class ThirdPartyRestServletBase extends HttpServlet implements InterfaceContextAware {
    private static final long serialVersionUID = 1L;
    private static final String ADPTER_KEY = "ServletAdpater";
    private static final String DEFAULT_APPCONTEXT_PATH = "config/rest/ThirdPartyAppContext.xml";
    /**
     * Set once in the constructor as getID() followed directly by Tool.getRandom(), with no
     * separator, for example "OSM" plus the random value. Every servlet-context key this instance
     * uses starts with it.
     */
    private final String id;

    /**
     * getID() is called while the subclass is still being constructed, before its fields and
     * constructor body run. Implementations must therefore return a value without relying on
     * subclass state.
     */
    protected ThirdPartyRestServletBase() {
        this.id = getID() + Tool.getRandom();
    }

    @Override
    public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        ServletAdapter adapter = getServletAdapter();
        if (adapter == null) {
            // 根路径为 contextPath + servletPath，首次请求时创建适配器
            String contextPath = getServletContext().getContextPath();
            String servletPath = req.getServletPath();
            String rootPath = contextPath + servletPath;
            adapter = createServletAdapter(rootPath);
            setServletAdapter(adapter);
        }
        adapter.service(req, resp);
    }

    @Override
    public void setInterfaceContext(InterfaceContext interfaceContext) {
        getServletContext().setAttribute(id + "InterfaceContext", interfaceContext);
        setAttribute("mapComponent", interfaceContext.getComponents(Object.class).get(0));
    }

    /**
     * Prefix for the instance id; it is only called from the constructor.
     */
    protected abstract String getID();

    /**
     * Path of the resource XML that is given to the only DefaultResourceFinder in the
     * ResourceManager.
     */
    protected abstract String getResourceXML();

    private ServletAdapter createServletAdapter(String rootPath) {
        List<Object> componentList = new ArrayList<Object>();
        componentList.add(getAttribute("mapComponent"));

        // Each subclass gets exactly one resource finder, the one for its own getResourceXML()
        // file.
        RestContext restContext = new RestContext(DEFAULT_APPCONTEXT_PATH, componentList);
        List<ResourceFinder> strategyList = new ArrayList<ResourceFinder>();
        strategyList.add(new DefaultResourceFinder(getResourceXML(), false));
        restContext.setResourceManager(new ResourceManager(strategyList));
        if (rootPath != null) {
            restContext.getRestConfig().setRootPath(rootPath);
        } 
        // Copies only a non-null allow-origin value and a hold time above zero onto the context's
        // config; other settings keep the values RestContext starts with. If no RestConfig is
        // found, nothing changes. getInterfaceContext() reads what setInterfaceContext stored, so
        // that call must come first.
        RestConfig restConfig = getInterfaceContext().getConfig(RestConfig.class);
        if (restConfig != null) {
            if (restConfig.getAccessControlAllowOrigin() != null) {
                restContext.getRestConfig().setAccessControlAllowOrigin(restConfig.getAccessControlAllowOrigin());
            }
            if (restConfig.getDefaultHoldTime() > 0) {
                restContext.getRestConfig().setDefaultHoldTime(restConfig.getDefaultHoldTime());
            }

        }
        restContext.setInterfaceContext(getInterfaceContext());
        RestApplication restApplication = new RestApplication(restContext);
        // 启用安全控制时添加 HTTP Basic 认证过滤器
        if (restContext.getRestConfig().isSecurityControlEnable()) {
            SecurityControl security = new SecurityControl(new Context());
            security.addVerifier(new HttpBasicAuthorizer());
            restApplication.addFilter(security);
        }
        restApplication.setStatusService(new StatusHandler(restContext));
        
        // The adapter forwards each servlet request to restApplication, which is set as its next
        // Restlet.
        ServletAdapter servletAdapter = new ServletAdapter(getServletContext());
        servletAdapter.setNext(restApplication);
        return servletAdapter;
    }

    /**
     * Null until the first request stores the adapter under id plus ADPTER_KEY.
     */
    private ServletAdapter getServletAdapter() {
        return (ServletAdapter) getServletContext().getAttribute(id + ADPTER_KEY);
    }

    private void setServletAdapter(ServletAdapter servletAdapter) {
        getServletContext().setAttribute(id + ADPTER_KEY, servletAdapter);
    }

    private void setAttribute(String key, Object value) {
        // The underscore after the id keeps these keys apart from the adapter and
        // interface-context keys, so "mapComponent" is stored as id + "_mapComponent".
        getServletContext().setAttribute(id + "_" + key, value);
    }

    private Object getAttribute(String key) {
        return getServletContext().getAttribute(id + "_" + key);
    }

    private InterfaceContext getInterfaceContext() {
        return (InterfaceContext) getServletContext().getAttribute(id + "InterfaceContext");
    }
}

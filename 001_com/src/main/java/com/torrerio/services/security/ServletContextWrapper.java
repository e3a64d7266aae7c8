package com.torrerio.services.security;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;

/**
 * 包装一个 ServletContext，所有方法都交给被包装者；子类（如 ShiroEnvironmentLoaderListener.CustomContextWrapper）覆盖其中一部分。
 */
public class ServletContextWrapper implements ServletContext {

    /**
     * Protected so subclasses can call the wrapped context directly and bypass their own
     * overrides. Every method here dereferences it, so a null context fails on the first call made
     * through the wrapper.
     */
    protected ServletContext servletContext;

    /**
     * Keeps the given instance itself. Attributes, init parameters, listeners and registrations
     * set through the wrapper therefore change the wrapped context.
     */
    public ServletContextWrapper(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    @Override
    public String getContextPath() {
        return servletContext.getContextPath();
    }

    @Override
    public ServletContext getContext(String arg0) {
        // Returns the container's context for that path, not a wrapper. Calls on the result skip
        // any overrides a subclass makes here.
        return servletContext.getContext(arg0);
    }

    @Override
    public int getMajorVersion() {
        return servletContext.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        return servletContext.getMinorVersion();
    }

    @Override
    public int getEffectiveMajorVersion() {
        return servletContext.getEffectiveMajorVersion();
    }

    @Override
    public int getEffectiveMinorVersion() {
        return servletContext.getEffectiveMinorVersion();
    }

    @Override
    public String getMimeType(String arg0) {
        return servletContext.getMimeType(arg0);
    }

    @Override
    public Set<String> getResourcePaths(String arg0) {
        return servletContext.getResourcePaths(arg0);
    }

    @Override
    public URL getResource(String arg0) throws MalformedURLException {
        return servletContext.getResource(arg0);
    }

    @Override
    public InputStream getResourceAsStream(String arg0) {
        return servletContext.getResourceAsStream(arg0);
    }

    @Override
    public RequestDispatcher getRequestDispatcher(String arg0) {
        return servletContext.getRequestDispatcher(arg0);
    }

    @Override
    public RequestDispatcher getNamedDispatcher(String arg0) {
        return servletContext.getNamedDispatcher(arg0);
    }

    @Override
    public Servlet getServlet(String arg0) throws ServletException {
        return servletContext.getServlet(arg0);
    }

    @Override
    public Enumeration<Servlet> getServlets() {
        return servletContext.getServlets();
    }

    @Override
    public Enumeration<String> getServletNames() {
        return servletContext.getServletNames();
    }

    @Override
    public void log(String arg0) {
        servletContext.log(arg0);
    }

    @Override
    public void log(Exception arg0, String arg1) {
        servletContext.log(arg0, arg1);
    }

    @Override
    public void log(String arg0, Throwable arg1) {
        servletContext.log(arg0, arg1);
    }

    @Override
    public String getRealPath(String arg0) {
        return servletContext.getRealPath(arg0);
    }

    @Override
    public String getServerInfo() {
        return servletContext.getServerInfo();
    }

    @Override
    public String getInitParameter(String arg0) {
        return servletContext.getInitParameter(arg0);
    }

    @Override
    public Enumeration<String> getInitParameterNames() {
        return servletContext.getInitParameterNames();
    }

    @Override
    public boolean setInitParameter(String arg0, String arg1) {
        // Under the Servlet API the result is false when the name already has a value. The wrapper
        // passes that answer through unchanged.
        return servletContext.setInitParameter(arg0, arg1);
    }

    @Override
    public Object getAttribute(String arg0) {
        return servletContext.getAttribute(arg0);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        return servletContext.getAttributeNames();
    }

    @Override
    public void setAttribute(String arg0, Object arg1) {
        servletContext.setAttribute(arg0, arg1);
    }

    @Override
    public void removeAttribute(String arg0) {
        servletContext.removeAttribute(arg0);
    }

    @Override
    public String getServletContextName() {
        return servletContext.getServletContextName();
    }

    /**
     * Each overload forwards on its own. A subclass that changes one addServlet, addFilter or
     * addListener form must override the others as well, or those forms skip its change.
     */
    @Override
    public ServletRegistration.Dynamic addServlet(String arg0, String arg1) {
        return servletContext.addServlet(arg0, arg1);
    }

    @Override
    public ServletRegistration.Dynamic addServlet(String arg0, Servlet arg1) {
        return servletContext.addServlet(arg0, arg1);
    }

    @Override
    public ServletRegistration.Dynamic addServlet(String arg0, Class<? extends Servlet> arg1) {
        return servletContext.addServlet(arg0, arg1);
    }

    @Override
    public <T extends Servlet> T createServlet(Class<T> arg0) throws ServletException {
        // The servlet is created by the wrapped context, not by this class. The same holds for
        // createFilter and createListener.
        return servletContext.createServlet(arg0);
    }

    @Override
    public ServletRegistration getServletRegistration(String arg0) {
        return servletContext.getServletRegistration(arg0);
    }

    @Override
    public Map<String, ? extends ServletRegistration> getServletRegistrations() {
        return servletContext.getServletRegistrations();
    }

    @Override
    public FilterRegistration.Dynamic addFilter(String arg0, String arg1) {
        return servletContext.addFilter(arg0, arg1);
    }

    @Override
    public FilterRegistration.Dynamic addFilter(String arg0, Filter arg1) {
        return servletContext.addFilter(arg0, arg1);
    }

    @Override
    public FilterRegistration.Dynamic addFilter(String arg0, Class<? extends Filter> arg1) {
        return servletContext.addFilter(arg0, arg1);
    }

    @Override
    public <T extends Filter> T createFilter(Class<T> arg0) throws ServletException {
        return servletContext.createFilter(arg0);
    }

    @Override
    public FilterRegistration getFilterRegistration(String arg0) {
        return servletContext.getFilterRegistration(arg0);
    }

    @Override
    public Map<String, ? extends FilterRegistration> getFilterRegistrations() {
        return servletContext.getFilterRegistrations();
    }

    @Override
    public SessionCookieConfig getSessionCookieConfig() {
        return servletContext.getSessionCookieConfig();
    }

    @Override
    public void setSessionTrackingModes(Set<SessionTrackingMode> arg0) {
        servletContext.setSessionTrackingModes(arg0);
    }

    @Override
    public Set<SessionTrackingMode> getDefaultSessionTrackingModes() {
        return servletContext.getDefaultSessionTrackingModes();
    }

    @Override
    public Set<SessionTrackingMode> getEffectiveSessionTrackingModes() {
        return servletContext.getEffectiveSessionTrackingModes();
    }

    @Override
    public void addListener(String arg0) {
        // Registration goes to the wrapped context. Under the Servlet API it is accepted only
        // while the context is being initialized; later calls throw IllegalStateException.
        servletContext.addListener(arg0);
    }

    @Override
    public <T extends EventListener> void addListener(T arg0) {
        servletContext.addListener(arg0);
    }

    @Override
    public void addListener(Class<? extends EventListener> arg0) {
        servletContext.addListener(arg0);
    }

    @Override
    public <T extends EventListener> T createListener(Class<T> arg0) throws ServletException {
        return servletContext.createListener(arg0);
    }

    @Override
    public JspConfigDescriptor getJspConfigDescriptor() {
        return servletContext.getJspConfigDescriptor();
    }

    @Override
    public ClassLoader getClassLoader() {
        // This is the wrapped context's class loader, so classes and resources resolve as they do
        // in the unwrapped application.
        return servletContext.getClassLoader();
    }

    @Override
    public void declareRoles(String... arg0) {
        servletContext.declareRoles(arg0);
    }

    @Override
    public String getVirtualServerName() {
        return servletContext.getVirtualServerName();
    }
}

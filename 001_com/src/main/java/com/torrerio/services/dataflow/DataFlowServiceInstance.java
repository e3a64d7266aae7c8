/*
 * Adapts one data-flow servlet to the ServiceInstance contract under a service name and interface
 * name. Nearly every query returns a fixed answer: type and protocol "DataFlow", fixed interface
 * and component type strings, state OK, valid, and successful init. Every setter except
 * setEnabled, along with dispose and setStatusTOFailed, does nothing. Requests pass straight to
 * the wrapped servlet.
 */
package com.torrerio.services.dataflow;

import com.google.common.collect.Lists;
import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServiceInterface;

import java.io.IOException;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class DataFlowServiceInstance implements ServiceInstance {

    private String interfaceName;
    private String serviceName;

    /**
     * Reported by both getInterfaceType and interfaceType, whatever servlet was supplied.
     */
    public static final String defaultInterfaceType = "com.torrerio.services.dataflow.DataFlowServiceImpl";
    public static final String defaultComponentType = "com.torrerio.services.dataflow.DataFlowServiceInstance";

    private Servlet servlet;
    /**
     * Starts true; setEnabled is the only member that changes state after construction.
     */
    private boolean enabled = true;


    public DataFlowServiceInstance(String serviceName, String interfaceName, Servlet servlet) {
        this.serviceName = serviceName;
        this.interfaceName = interfaceName;
        this.servlet = servlet;
    }


    public void setCommonComponents(List<Object> value) {

    }

    public void setComponents(List<Object> value) {

    }

    /**
     * Lists exactly one content name, the service name, while getComponentContentDigests returns
     * an empty array for any names, so no digest pairs with it.
     */
    public List<String> getComponentContentNames() {
        return Lists.newArrayList(this.serviceName);
    }

    public String[] getComponentContentDigests(List<String> names) {
        return new String[0];
    }

    /**
     * No null check; the servlet given to the constructor receives every request.
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        this.servlet.service(request, response);
    }

    @Override
    public String getName() {
        // For example, "roads" and "stream" give "roads/stream"; StringUtils.join treats a null
        // element as empty, so a null interface name gives "roads/".
        return StringUtils.join(this.serviceName, "/", this.interfaceName);
    }

    public Servlet getServlet() {
        return this.servlet;
    }


    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    public void setServiceInterface(ServiceInterface value) {

    }

    public void dispose() {

    }

    @Override
    public String getInterfaceType() {
        return defaultInterfaceType;
    }

    public void setInterfaceType(String interfaceType) {

    }

    public String getComponentType() {
        return defaultComponentType;
    }

    public void setComponentType(String componentType) {

    }

    public String getType() {
        return "DataFlow";
    }

    public void setType(String type) {

    }

    public String[] getProtocol() {
        return new String[]{"DataFlow"};
    }

    public void setProtocol(String[] protocol) {

    }

    /**
     * Returns the class name as a String, not a component object; isComponent reports false.
     */
    public Object getComponent() {
        return "com.torrerio.services.dataflow.DataFlowServiceInstance";
    }

    public boolean isComponent() {
        return false;
    }

    public String firstPartOfName() {
        return this.serviceName;
    }

    public String interfaceName() {
        return this.interfaceName;
    }

    public String interfaceType() {
        return defaultInterfaceType;
    }

    public String componentType() {
        return defaultComponentType;
    }

    public boolean isValied() {
        return true;
    }

    public ServiceInstance.State status() {
        return ServiceInstance.State.OK;
    }

    public void setStatusTOFailed() {

    }

    /**
     * Returns true without passing the config to the wrapped servlet.
     */
    public boolean init(ServletConfig servletConfig) {
        return true;
    }
}

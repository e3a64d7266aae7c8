package com.torrerio.server.commontypes;

import javax.servlet.http.HttpServletRequest;

/**
 * A data flow WebSocket request as DataFlowServlet reads it from the path
 * "/services/{serviceName}/{interfaceName}/{resourceName}": the resource is "broadcast" or
 * "subscribe", the request keeps the query parameters a subscription filters by.
 */
public class DataFlowServiceInfo {

    public String serviceName;

    public String interfaceName;

    public String resourceName;

    public HttpServletRequest request;

    /**
     * Taken from the WebSocket request as given.
     */
    public String subProtocol;

    /**
     * The values are stored as given; nothing is checked or parsed here.
     */
    public DataFlowServiceInfo(String serviceName, String interfaceName, String resourceName,
            HttpServletRequest request, String subProtocol) {
        this.serviceName = serviceName;
        this.interfaceName = interfaceName;
        this.resourceName = resourceName;
        this.request = request;
        this.subProtocol = subProtocol;
    }
}

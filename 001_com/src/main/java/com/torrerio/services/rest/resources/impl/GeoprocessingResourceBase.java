/*
 * Base class for the geoprocessing resources: it keeps the current request, sends requests on to a
 * RequestForwarding component and builds URL variables for the templates. The component is the
 * first RequestForwarding found in the interface context. Each forwarded request is wrapped by
 * AddContextToHeaderRequest and tagged JSON or XML. getForwardingResponse captures the forwarded
 * output in a ByteArrayResponseWrapper and returns it as a string, whereas the two void methods
 * write straight to the real response.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Maps;
import com.torrerio.server.host.webapp.handlers.geoprocessing.RequestForwarding;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.commontypes.AddContextToHeaderRequest;
import com.torrerio.services.rest.commontypes.ByteArrayResponseWrapper;
import com.torrerio.services.rest.commontypes.RequestContextType;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Context;

/**
 * 地理处理服务资源类的基类。<br>
 */
public class GeoprocessingResourceBase extends JaxrsResourceBase {

  /**
   * Protected and reassignable; getResourceURL and getCustomVariables read whichever request a
   * subclass last stored here.
   */
  protected HttpServletRequest request;

  /**
   * Appended to the root URL so templates link under gp/v2.
   */
  private static final String gpBasePath = "gp" + "/" + "v2";

  public GeoprocessingResourceBase(@Context HttpServletRequest request,
      @Context ServletConfig config) {
    this.request = request;
    this.setServletConfig(config);
  }

  protected void ForwardingJSONRequest(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    // With no forwarding component, nothing is written to the response.
    RequestForwarding forwarding = getForwarding();
    if (forwarding != null) {
      forwarding.forward(new AddContextToHeaderRequest(request, RequestContextType.JSON),
          response);
    }
  }

  protected String getForwardingResponse(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    RequestForwarding forwarding = getForwarding();
    ByteArrayResponseWrapper wrapper = new ByteArrayResponseWrapper(response);
    if (forwarding != null) {
      // With no forwarding component, nothing is forwarded into the wrapper, and its result is
      // still returned.
      forwarding.forward(new AddContextToHeaderRequest(request, RequestContextType.JSON), wrapper);
    }
    return wrapper.getResult();
  }

  protected void ForwardingXMLRequest(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    RequestForwarding forwarding = getForwarding();
    if (forwarding != null) {
      forwarding.forward(new AddContextToHeaderRequest(request, RequestContextType.XML), response);
    }
  }

  protected RequestForwarding getForwarding() {
    InterfaceContext interfacecContext = getInterfaceContext();
    if (interfacecContext == null) {
      return null;
    }
    @SuppressWarnings("unchecked") List<RequestForwarding> list = interfacecContext
        .getComponents(RequestForwarding.class);
    // A null or empty component list gives null; otherwise only the first component is used.
    return list != null && list.size() > 0 ? list.get(0) : null;
  }

  protected String getResourceURL() {
    String url = request.getRequestURL().toString();
    if (!url.endsWith("/")) {
      url += "/";
    }
    return url;
  }

  @Override
  public Map<String, Object> getCustomVariables() {
    Map<String, Object> customVariables = Maps.newConcurrentMap();
    String requestURL = request.getRequestURL().toString();
    String rootUrl = request.getServletContext().getContextPath() + request.getServletPath();
    String result = requestURL.substring(0, requestURL.indexOf(rootUrl) + rootUrl.length());
    // remainUrl is the request URL with a single trailing slash removed.
    String remainURL = requestURL.endsWith("/") ? requestURL.substring(0, requestURL.length() - 1)
        : requestURL;
    customVariables.put("remainUrl", remainURL);
    customVariables.put("rootUrl", result + "/" + gpBasePath);
    return customVariables;
  }
}

/*
 * Static helpers that build child-resource link lists and template variables from a request.
 * getResourceInfo turns a list of names into one link per name under a base URI. getRootResource
 * gives a single "datacatalog" link under the request URL, and getCustomvariable puts the service
 * root URL and HTTP method into a map.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Maps;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class GetDataSourceInfoUtil {
  /**
   * One entry per item: the name and config id are the item itself, and the path is uriBaseString
   * plus the item, so the base should end with "/". An empty list gives an empty result.
   */
  public static List<ChildResourceInfo> getResourceInfo(String uriBaseString, List<String> dataType) {
    List<ChildResourceInfo> resourceItemInfos = new ArrayList<>();
    ChildResourceInfo resourceItemInfo;
    for (String item : dataType) {
      resourceItemInfo = new ChildResourceInfo();
      resourceItemInfo.name = item;
      resourceItemInfo.path = uriBaseString + item;
      resourceItemInfo.resourceConfigID = item;
      resourceItemInfos.add(resourceItemInfo);
    }
    return resourceItemInfos;
  }

  public static Map<String, Object> getCustomvariable(HttpServletRequest request) {
    Map<String, Object> customVariables = Maps.newConcurrentMap();
    String requestURL = request.getRequestURL().toString();
    String rootUrl = request.getServletContext().getContextPath() + request.getServletPath();
    // Keeps the URL up to the end of the context and servlet path, searched for after the host.
    // If rootUrl is not found there, the host part plus rootUrl is used.
    int hostEnd = requestURL.length() - request.getRequestURI().length();
    int index = requestURL.indexOf(rootUrl, hostEnd);
    String result = index < 0 ? requestURL.substring(0, hostEnd) + rootUrl : requestURL.substring(0, index + rootUrl.length());
    customVariables.put("rootUrl", result);
    // The HTTP method name, e.g. "GET", lets templates tell request kinds apart.
    customVariables.put("method", request.getMethod().toString());
    return customVariables;
  }

  public static Object getRootResource(HttpServletRequest request, String dataCatalog) {
    String uriBaseString = request.getRequestURL().toString();
    if (!uriBaseString.endsWith("/")) {
      uriBaseString += "/";
    }
    String path = uriBaseString + dataCatalog;
    List<ChildResourceInfo> resourceItemInfos = new ArrayList<>();
    ChildResourceInfo resourceItemInfo = new ChildResourceInfo();
    resourceItemInfo.name = "datacatalog";
    resourceItemInfo.path = path;
    resourceItemInfo.resourceConfigID = dataCatalog;
    resourceItemInfos.add(resourceItemInfo);
    return resourceItemInfos;
  }
}

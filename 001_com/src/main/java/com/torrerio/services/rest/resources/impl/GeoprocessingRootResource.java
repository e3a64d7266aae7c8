/*
 * Root JAX-RS resource of the geoprocessing service, mapped at "/". A GET on the root lists two
 * child links, gp/v2/list and gp/v2/jobs, built from the current request URL. Requests under gp/v2
 * are handed to a new GeoprocessingV2Resource. GET, POST and DELETE requests under gpmodeler, and
 * POSTs to paths without gp/v2, are forwarded and their captured output is returned as a string.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

@Path("/")
public class GeoprocessingRootResource extends GeoprocessingResourceBase {

  private static final String gpV2Path = "gp/v2";

  private static final String gpModelerPath = "gpmodeler";

  // 根目录下的资源: gp/v2/jobs
  final static String jobsPath = gpV2Path + "/" + "jobs";

  /**
   * Together with jobsPath, these are the only two child links that getContent lists.
   */
  final static String listPath = gpV2Path + "/" + "list";

  public GeoprocessingRootResource(@Context HttpServletRequest request,
      @Context ServletConfig config) {
    super(request, config);
  }

  @GET
  @Template(name = "gproot.ftl")
  public Object getContent(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    // Stores the injected request so getResourceURL builds links from this call's URL.
    this.request = request;
    List<Object> child = new ArrayList<>();
    String baseURL = getResourceURL();
    String[] rootName = new String[] {listPath, jobsPath};
    for (int i = 0; i < rootName.length; ++i) {
      ChildResourceInfo resource = new ChildResourceInfo();
      resource.name = rootName[i];
      resource.path = baseURL + rootName[i];
      child.add(resource);
    }
    return child;
  }

  @Path(gpV2Path)
  public GeoprocessingV2Resource toV2(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    // Sub-resource locator: the returned object handles the rest of the path, and a new instance
    // per call keeps its lastResult state to one request.
    return new GeoprocessingV2Resource(request, getServletConfig());
  }

  /**
   * 模型服务的GET 方法。
   */
  @GET
  @Path(gpModelerPath + "/{any:.*}")
  public String gpmodelerGET(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    // The {any:.*} pattern lets any depth below gpmodeler reach this one forwarding call.
    return getForwardingResponse(request, response);
  }

  /**
   * 模型服务的POST 方法。
   */
  @POST
  @Path(gpModelerPath + "/{any:.*}")
  public String gpmodelerPOST(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    return getForwardingResponse(request, response);
  }

  /**
   * 模型服务的DELETE 方法。
   */
  @DELETE
  @Path(gpModelerPath + "/{any:.*}")
  public String gpModelerDelete(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    return getForwardingResponse(request, response);
  }

  /**
   * 非v2 版本的rest 请求转发
   */
  @POST
  @Path("{any:((?!gp/v2).)*}")
  public String forward(@Context HttpServletRequest request, @Context HttpServletResponse response) {
    // The path pattern matches only paths in which no position starts with "gp/v2". For example
    // "analyst/buffer" is forwarded here, while "gp/v2/jobs" goes to the v2 locator.
    return getForwardingResponse(request, response);
  }

}

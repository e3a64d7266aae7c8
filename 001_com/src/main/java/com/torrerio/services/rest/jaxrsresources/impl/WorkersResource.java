/*
 * Serves the list held by WorkersInfoContainer in two forms. The plain GET returns the list as the
 * response entity. The text/html GET serializes the list to JSON for the multiworkersInfo.ftl
 * page. Template variables come from customVariables, which reads the request given through
 * setRequest, so that setter must be called before rendering.
 */
package com.torrerio.services.rest.jaxrsresources.impl;

import com.google.common.collect.Maps;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.annotations.CustomVariables;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Worker信息资源
 */
@Produces({"*/*"})
@Consumes("*/*")
public class WorkersResource {

    private WorkersInfoContainer workersInfoContainer;
    private HttpServletRequest request;
    private MetaInfoContainer metaInfoContainer;

    public WorkersResource(WorkersInfoContainer workersInfoContainer, MetaInfoContainer metaInfoContainer) {
        this.workersInfoContainer = workersInfoContainer;
        this.metaInfoContainer = metaInfoContainer;
    }

    @GET
    public Response getWorkers() {
        return Response.ok(workersInfoContainer.getWorkers()).build();
    }

    /**
     * @return Worker信息页面所用的数据
     */
    @GET
    @Produces("text/html")
    @Template(name = "multiworkersInfo.ftl")
    @CustomVariables("customVariables")
    public Object getHtml() {
        Map<String, String> map = Maps.newHashMap();
        String json = JsonConverter.toJson(workersInfoContainer.getWorkers());
        if (StringUtils.isNotEmpty(json)) {
            // The pattern matches a pair of backslashes, which is how JSON escapes one backslash,
            // so a path written as C:\\data in the JSON text becomes C:/data.
            json = json.replaceAll("\\\\\\\\", "/");
            map.put("json", json);
        } else {
            map.put("json", json);
        }
        return map;
    }

    @Context
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public Map<String, Object> customVariables() {
        Map<String, Object> result = Maps.newHashMap();
        // Built from the Host header, so the root URL follows the host name the client sent. The
        // contextName here keeps its leading slash.
        result.put("rootUrl", request.getScheme() + "://" + request.getHeader("Host") + request.getContextPath() + request.getServletPath());
        result.put("contextName", request.getContextPath());
        result.put("metaInfo", metaInfoContainer.getTypes());
        result.put("metaCapabilities", metaInfoContainer.getMetaCapabilities());
        return result;
    }

}

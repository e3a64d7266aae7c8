/*
 * Runs the route measure calculation of the spatial analysis components. A POST body is wrapped in
 * a map under a fixed key and handed, with the algorithm name, to the inherited Post. createChild,
 * reached through doCreateChild, expects that same map and asks each SpatialAnalyst in turn. GET
 * on an id reads a stored result back by algorithm name and id, while a plain GET renders an input
 * form template.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.RouteCalculateMeasureResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.CalculateMeasurePostParameter;
import com.torrerio.services.rest.resource.GeometrySpatialAnalystInterface;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

public class CalculateMeasureResultsResource extends JaxrsResourceBase
        implements GeometrySpatialAnalystInterface<CalculateMeasurePostParameter> {
    /**
     * Map key shared by getParamObj and createChild; both must use it for the parameter to be
     * found.
     */
    private final static String postParameterKey = "calculateMeasurePostParameter";
    /**
     * Passed to Post, and used together with the id to read results back in getResult.
     */
    private final static String algorithmName = "SpatialAnalystCalculateMeasure";
    private static ResourceManager resourceManager = new ResourceManager(
            "resource.SpatialAnalystRestResource");
    /**
     * Resolved from the resource bundle once per instance, and used as the message when the
     * parameter is missing.
     */
    private String argumentNullMessage = resourceManager.getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL);
    private InterfaceContext interfaceContext;

    protected CalculateMeasureResultsResource(InterfaceContext context) {
        this.interfaceContext = context;
    }

    @GET
    @Template(name = "routeCalculateMeasureResults.ftl")
    public Object getPostForm() {
        // The empty map only feeds the form template.
        return new HashMap();
    }

    @Override
    public Object doCreateChild(Map<String, Object> params) {
        return createChild(params);
    }

    public Object createChild(Map<String, Object> params) {
        CalculateMeasurePostParameter parameter = (CalculateMeasurePostParameter) params.get(postParameterKey);
        if (parameter == null) {
            throw new IllegalArgumentException(argumentNullMessage);
        }
        List<SpatialAnalyst> components = interfaceContext.getComponents(SpatialAnalyst.class);
        // Components are tried in list order, skipping null entries, and the loop stops at the
        // first non-null result. With three components where the second answers, the third is
        // never called.
        int i = -1;
        RouteCalculateMeasureResult result = null;
        while (++i < components.size() && result == null) {
            SpatialAnalyst component = components.get(i);
            if (component != null) {
                result = component.calculateMeasureAtPoint(parameter.sourceRoute, parameter.point, parameter.tolerance, parameter.isIgnoreGap);
            }
        }
        // Null from every component, or an empty component list, becomes 400 Bad Request.
        if (result == null) {
            throw new HttpException(400, resourceManager
                    .getMessage(SpatialAnalystRestResource.ROUTELOCATOR_RETURN_NULL));
        }
        // A result that reports failure becomes an IllegalArgumentException carrying the
        // component's message.
        if (!result.succeed) {
            throw new IllegalArgumentException(result.message);
        }
        return result;
    }

    @POST
    public Response calculateMeasure(@Context HttpServletRequest request, CalculateMeasurePostParameter calculateMeasurePostParameter) {
        Map<String, Object> entity = getParamObj(calculateMeasurePostParameter);
        return super.Post(request, entity, algorithmName);
    }

    @GET
    @Template(name = "routeCalculateMeasureResult.ftl")
    @Path("{id}")
    public Object getResult(@PathParam("id") String resourceID) {
        Object getResult = getRepository().getArithResult(algorithmName, resourceID);
        // An unknown id yields 404, with a message that names the id.
        if (getResult == null) {
            throw new HttpException(404, resourceManager
                    .getMessage(SpatialAnalystRestResource.JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST, resourceID));
        }
        return getResult;
    }

    @Override
    public Map<String, Object> getParamObj(Object calculateMeasurePostParameter) {
        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put(postParameterKey, calculateMeasurePostParameter);
        return entity;
    }

    @Override
    public String getAlgorithmName() {
        return algorithmName;
    }

    @Override
    public Class<CalculateMeasurePostParameter> getParamType() {
        return CalculateMeasurePostParameter.class;
    }

}

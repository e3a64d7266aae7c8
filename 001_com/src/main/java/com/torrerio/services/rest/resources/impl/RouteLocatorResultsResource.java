/*
 * Locates points or line segments along routes by measure, working either on a route geometry sent
 * in the request or on routes stored in one dataset; the constructor used sets the mode. A POST
 * wraps the RouteLocatorPostParameter in a map through getParamObj and passes it to the base class
 * Post. doCreateChild reads the parameter from such a map under the same key, chooses point or
 * line location from param.type, and calls the matching SpatialAnalyst overload. GET returns an
 * empty model for the form template, and GET on an id returns a stored result.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.LocateType;
import com.torrerio.services.rest.commontypes.RouteLocatorPostParameter;
import com.torrerio.services.rest.resource.GeometrySpatialAnalystInterface;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Route locator results resource
 */
public class RouteLocatorResultsResource extends GeometrySpatialAnalystResultResourceBase
        implements GeometrySpatialAnalystInterface<RouteLocatorPostParameter> {
    private static final String ALGORITHM_NAME = "SpatialAnalystRouteLocator";
    /**
     * Map key that getParamObj writes and doCreateChild reads.
     */
    private static final String ROUTE_LOCATOR_POST_PARAM = "routeLocatorPostParam";
    private static ResourceManager resourceManager =
            new ResourceManager("resource.SpatialAnalystRestResource");
    private InterfaceContext interfaceContext;
    private SpatialAnalyst spatialAnalyst;
    private DatasetInfo datasetInfo;
    private ResourceType resourceType = ResourceType.GEOMETRY;

    /**
     * Geometry mode: the analyst is looked up from interfaceContext at call time, and
     * spatialAnalyst and datasetInfo stay null.
     */
    protected RouteLocatorResultsResource(InterfaceContext interfaceContext) {
        super(ALGORITHM_NAME);
        this.interfaceContext = interfaceContext;
        this.resourceType = ResourceType.GEOMETRY;
    }

    /**
     * Dataset mode: routes are read from the given dataset through the given analyst.
     */
    public RouteLocatorResultsResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo) {
        super(ALGORITHM_NAME);
        this.spatialAnalyst = spatialAnalyst;
        this.datasetInfo = datasetInfo;
        this.resourceType = ResourceType.DATASET;
    }

    @GET
    @Template(name = "routeLocatorResults.ftl")
    public Object getPostForm() {
        return new HashMap<String, Object>();
    }

    @Override
    public Object doCreateChild(Map<String, Object> parameters) {
        RouteLocatorPostParameter param = (RouteLocatorPostParameter) parameters.get(ROUTE_LOCATOR_POST_PARAM);
        if (param == null) {
            // Message text comes from the base class.
            throw new IllegalArgumentException(postParameterNull);
        }
        SpatialAnalyst tSpatialAnalyst = getSpatialAnalyst();
        if (tSpatialAnalyst == null) {
            throw new HttpException(HttpURLConnection.HTTP_BAD_REQUEST, resourceManager.getMessage(
                    SpatialAnalystRestResource.ROUTELOCATOR_RETURN_NULL));
        }
        GeometrySpatialAnalystResult result = null;
        // A null type, or any type other than POINT, LINE or LINEM, leaves result null and ends in
        // the 400 below.
        if (LocateType.POINT.equals(param.type)) {
            if (this.resourceType.equals(ResourceType.GEOMETRY)) {
                result = tSpatialAnalyst.locatePoint(param.sourceRoute, param.measure, param.offset, param.isIgnoreGap);
            } else
                if (this.resourceType.equals(ResourceType.DATASET)) {
                // The dataset is addressed as "name@dataSourceName", e.g. "Routes@World", and the
                // route is picked by routeIDField and routeID.
                result = tSpatialAnalyst.locatePoint(this.datasetInfo.name + "@" + this.datasetInfo.dataSourceName,
                        param.routeIDField, param.routeID, param.measure, param.offset, param.isIgnoreGap);
            }
        } else if (LocateType.LINE.equals(param.type) || LocateType.LINEM.equals(param.type)) {
            // LINE and LINEM both locate the segment between startMeasure and endMeasure; the type
            // value itself is not passed on.
            if (this.resourceType.equals(ResourceType.GEOMETRY)) {
                result = tSpatialAnalyst.locateLine(param.sourceRoute, param.startMeasure, param.endMeasure);
            } else
                if (this.resourceType.equals(ResourceType.DATASET)) {
                result = tSpatialAnalyst.locateLine(this.datasetInfo.name + "@" + this.datasetInfo.dataSourceName,
                        param.routeIDField, param.routeID, param.startMeasure, param.endMeasure);
            }
        }
        // A null from the analyst gets the same 400 message as a missing analyst.
        if (result == null) {
            throw new HttpException(HttpURLConnection.HTTP_BAD_REQUEST, resourceManager.getMessage(
                    SpatialAnalystRestResource.ROUTELOCATOR_RETURN_NULL));
        }
        return result;
    }

    /**
     * Dataset mode returns the analyst from the constructor. Geometry mode returns the first
     * SpatialAnalyst component in the interface context, or null when there is none.
     */
    private SpatialAnalyst getSpatialAnalyst() {
        if (this.resourceType.equals(ResourceType.DATASET)) {
            return this.spatialAnalyst;
        } else if (this.resourceType.equals(ResourceType.GEOMETRY)) {
            for (SpatialAnalyst tSpatialAnalyst : this.interfaceContext.getComponents(SpatialAnalyst.class)) {
                return tSpatialAnalyst;
            }
        }
        return null;
    }

    @POST
    public Response locate(@Context HttpServletRequest request, RouteLocatorPostParameter routeLocatorPostParameter) {
        Map<String, Object> obj = getParamObj(routeLocatorPostParameter);
        return super.Post(request, obj, ALGORITHM_NAME);
    }

    @GET
    @Template(name = "routeLocatorResult.ftl")
    @Path("{id}")
    @Override
    public GeometrySpatialAnalystResult getResult(@PathParam("id") String id) {
        return super.getResult(id);
    }

    @Override
    public Map<String, Object> getCustomVariables() {
        Map<String, Object> customVariables = new HashMap<>();
        // Exposes the mode to templates under "type".
        customVariables.put("type", resourceType);
        return customVariables;
    }

    private enum ResourceType {
        GEOMETRY,
        DATASET;
    }

	@Override
	public Class<RouteLocatorPostParameter> getParamType() {
		return RouteLocatorPostParameter.class;
	}

	@Override
	public Map<String, Object> getParamObj(Object routeLocatorPostParameter) {
		HashMap<String, Object> obj = new HashMap<>();
        obj.put(ROUTE_LOCATOR_POST_PARAM, routeLocatorPostParameter);
        return obj;
	}

	@Override
	public String getAlgorithmName() {
		return ALGORITHM_NAME;
	}
}

/*
 * Serves as the entry point for terrain calculations on one grid dataset, and rejects any other
 * dataset type when it is constructed. Methods with a @Path but no HTTP method are JAX-RS
 * sub-resource locators: each builds a per-operation resource from the same analyst and dataset.
 * Surface area and surface distance are answered directly by GET, from a JSON geometry passed as a
 * query parameter. The GET on the root lists only curvature and cutfill as child resources.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class TerrainCalculationResource extends JaxrsResourceBase {
    /**
     * Both are set once in the constructor and shared with every sub-resource that is built.
     */
    private SpatialAnalyst spatialAnalyst;
    private DatasetInfo datasetInfo;

    /**
     * Path segments for the sub-resources and endpoints below.
     */
    private static final String ASPECT = "aspect";
    private static final String SLOPE = "slope";
    private static final String CURVATURE = "curvature";

    private static final String AREA = "area";
    private static final String DISTANCE = "distance";
    private static final String CUTFILL = "cutfill";
    private static final String RECUTFILL = "recutfill";
    private static final String PROFILE = "profile";
    private static final String PLUMB_PROFILE = "plumbprofile";
    private static final String FLOOD = "flood";

    private static ResourceManager resourceManager = new ResourceManager(
            "resource.SpatialAnalystRestResource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
            resourceManager);
    static LocLogger logger = loggerFactory
            .getLocLogger(TerrainCalculationResource.class);
    private static JsonConverter jsonConverter = new JsonConverter();

    public TerrainCalculationResource(SpatialAnalyst spatialAnalyst,
            DatasetInfo datasetInfo) {
        // Only GRID datasets are accepted; any other type gets an IllegalArgumentException whose
        // localized message names that type.
        if (!DatasetType.GRID.equals(datasetInfo.type)) {
            throw new IllegalArgumentException(
                    resourceManager
                            .getMessage(
                                    SpatialAnalystRestResource.SPATIALANALYSTRESOURCE_NOTSUPPORTDATASETTYLE,
                                    datasetInfo.type.toString()));
        }
        this.spatialAnalyst = spatialAnalyst;
        this.datasetInfo = datasetInfo;
    }

    @GET
    @Template(name = "terrainCalculation.ftl")
    public List<ChildResourceInfo> getChildResources(
            @Context HttpServletRequest request) {
        List<ChildResourceInfo> childResources = new ArrayList<ChildResourceInfo>();
        // Each child path is the resource URL with the lower-cased name appended directly, for
        // example a resource URL ending in "/" plus "cutfill".
        String currentpath = getResourceURL(request);
        // Only these two names are listed; aspect, slope, area, distance and the other paths are
        // reachable but do not appear here.
        List<String> subResources = Arrays.asList(CURVATURE, CUTFILL);
        for (String subResource : subResources) {
            ChildResourceInfo info = new ChildResourceInfo();
            info.name = subResource;
            info.path = currentpath + subResource.toLowerCase();
            childResources.add(info);
        }
        return childResources;
    }

    @Path(value = ASPECT)
    public TerrainAspectResource aspect() {
        // A new sub-resource is built on every request; it posts to the aspect results repository.
        return new TerrainAspectResource(spatialAnalyst, datasetInfo);
    }

    @Path(value = CURVATURE)
    public TerrainCurvatureResource curvature() {
        return new TerrainCurvatureResource(spatialAnalyst, datasetInfo);
    }

    @Path(value = SLOPE)
    public TerrainSlopeResource slope() {
        return new TerrainSlopeResource(spatialAnalyst, datasetInfo);
    }

    @Path(value = AREA)
    @GET
    public double computeSurfaceArea(@Context HttpServletRequest request) {
        // The "region" query parameter must hold a JSON geometry; a missing or blank value fails
        // before parsing is tried.
        String geometryParam = request.getParameter("region");
        Geometry arg = null;
        if (geometryParam == null || geometryParam.trim().length() == 0) {
            throw new IllegalArgumentException(
                    resourceManager
                            .getMessage(
                                    SpatialAnalystRestResource.ARGUMENT_ILLEGAL_NULL_OR_ZERO_LENGTH,
                                    "region"));
        }
        try {
            // Malformed JSON becomes an IllegalArgumentException that names "region" and wraps the
            // JSONException.
            arg = jsonConverter.to(geometryParam, Geometry.class);
        } catch (JSONException jse) {
            throw new IllegalArgumentException(
                    resourceManager
                            .getMessage(
                                    SpatialAnalystRestResource.SPATIALANALYSTRESTRESOURCE_PARAM_NOTVALID_JSONSTRING,
                                    "region"), jse);
        }
        // The dataset is passed as "name@dataSourceName", the same form the sub-resources use.
        return this.spatialAnalyst.computeSurfaceArea(datasetInfo.name + "@"
                + datasetInfo.dataSourceName, arg);
    }

    @Path(value = DISTANCE)
    @GET
    public double computeSurfaceDistance(@Context HttpServletRequest request) {
        // Same checks as the area endpoint, but the geometry comes from the "line" query
        // parameter.
        String geometryParam = request.getParameter("line");
        Geometry arg = null;
        if (geometryParam == null || geometryParam.trim().length() == 0) {
            throw new IllegalArgumentException(
                    resourceManager
                            .getMessage(
                                    SpatialAnalystRestResource.ARGUMENT_ILLEGAL_NULL_OR_ZERO_LENGTH,
                                    "line"));
        }
        try {
            arg = jsonConverter.to(geometryParam, Geometry.class);
        } catch (JSONException jse) {
            throw new IllegalArgumentException(
                    resourceManager
                            .getMessage(
                                    SpatialAnalystRestResource.SPATIALANALYSTRESTRESOURCE_PARAM_NOTVALID_JSONSTRING,
                                    "line"), jse);
        }
        // The distance is measured over the same grid dataset, named as "name@dataSourceName".
        return this.spatialAnalyst.computeSurfaceDistance(datasetInfo.name
                + "@" + datasetInfo.dataSourceName, arg);
    }

    @Path(value = CUTFILL)
    public TerrainCutFillResource cutFill(@Context HttpServletRequest request) {
        // The request is not passed on; the cut-fill resource receives only the analyst and the
        // dataset.
        return new TerrainCutFillResource(spatialAnalyst, datasetInfo);
    }

    /**
     * Locator for the recutfill path, built from the same analyst and dataset.
     */
    @Path(value = RECUTFILL)
    public TerrainRecutFillResouce recutFill(@Context HttpServletRequest request) {
        return new TerrainRecutFillResouce(spatialAnalyst, datasetInfo);
    }

    @Path(value = PROFILE)
    public TerrainProfileResource calculateProfile(@Context HttpServletRequest request) {
        // Profile and plumb-profile resources are built in the same way, each per request.
        return new TerrainProfileResource(spatialAnalyst, datasetInfo);
    }

    @Path(value = PLUMB_PROFILE)
    public TerrainPlumbProfileResource calculatePlumbProfile(@Context HttpServletRequest request) {
        return new TerrainPlumbProfileResource(spatialAnalyst, datasetInfo);
    }

    @Path(value = FLOOD)
    public TerrainFloodResource flood(@Context HttpServletRequest request) {
        // Flood analysis is served by its own resource on the same dataset.
        return new TerrainFloodResource(spatialAnalyst, datasetInfo);
    }
}

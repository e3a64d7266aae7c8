/*
 * Serves slope calculation on a terrain grid. GET renders an empty model into a template. POST
 * puts the posted parameter into a map under a fixed key and passes it to the base Post with the
 * repository name. doCreateChild reads that key back, runs the analyst's slope calculation and
 * returns the dataset result. getResult exposes stored results by id through the superclass, which
 * was given the same repository name in the constructor.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.TerrainSlopePostParameter;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class TerrainSlopeResource extends SpatialAnalystJaxrsResultsResource {

    protected static final String REPOSITORY_NAME = "TerrainAnalyst_SlopeResults";

    protected final static ResourceManager message = new ResourceManager("resource.SpatialAnalystRestResource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(message);
    protected final static LocLogger locLogger = loggerFactory.getLocLogger(TerrainSlopeResource.class);

    protected TerrainSlopeResource(SpatialAnalyst analyst, DatasetInfo datasetGrid) {
        super(REPOSITORY_NAME, analyst, datasetGrid);
    }

    @GET
    @Template(name = "terrainSlope.ftl")
    public Object getResourceContent() {
        return new HashMap<String, Object>();
    }

    @POST
    public Response calculateSlope(@Context HttpServletRequest request, TerrainSlopePostParameter postParameter) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("terrainSlopePostParameter", postParameter);
        return super.Post(request, map, REPOSITORY_NAME);
    }

    @Override
    protected Object doCreateChild(Map<String, Object> parameters) {
        // The key must match the one written in calculateSlope; a null body or a different key
        // both end in the exception below.
        TerrainSlopePostParameter postParam = (TerrainSlopePostParameter) parameters.get("terrainSlopePostParameter");

        if (postParam == null) {
            throw new IllegalArgumentException(postParameterNull);
        }

        // Results are returned only as a dataset, named by the caller and optionally replacing an
        // existing dataset of that name.
        DataReturnOption option = new DataReturnOption();
        option.dataReturnMode = DataReturnMode.DATASET_ONLY;
        option.deleteExistResultDataset = postParam.deleteExistResultDataset;
        option.dataset = postParam.resultDatasetName;
        // The source grid is addressed as name@dataSource, e.g. a dataset "DEM" in source
        // "Terrain" becomes "DEM@Terrain".
        DatasetSpatialAnalystResult result = analyst.calculateSlope(info.name + "@" + info.dataSourceName,
                postParam.terrainAnalystSetting, postParam.slopeType, postParam.zFactor, option);
        // A null result is reported to the client as HTTP 400 with a localized message rather than
        // being returned as a result.
        if (result == null) {
            throw new HttpException(400,message.getMessage(SpatialAnalystRestResource.TERRAINANALYST_CALCULATESLOPE_RETURN_NULL));
        }
        return result;
    }

    @Override
    @Path("{id}")
    @GET
    @Template(name = "terrainSlopeResult.ftl")
    public DatasetSpatialAnalystResult getResult(@PathParam("id") String id) {
        return super.getResult(id);
    }

}

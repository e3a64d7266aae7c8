/*
 * Computes terrain aspect for one grid dataset and keeps the results in the
 * "TerrainAnalyst_AspectResults" repository. A POST wraps its parameter in a map under
 * "terrainAspectPostParameter" and passes it with the repository name to the inherited Post.
 * doCreateChild reads the parameter back by that same key and calls the analyst, so the key must
 * match in both places. A GET on an id returns a stored result through the parent's getResult.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.TerrainAspectPostParameter;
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

public class TerrainAspectResource extends
        SpatialAnalystJaxrsResultsResource {

    /**
     * This name is passed both to the parent constructor and to Post, so both refer to the same
     * repository.
     */
    protected static final String REPOSITORY_NAME = "TerrainAnalyst_AspectResults";

    protected static final ResourceManager message = new ResourceManager(
            "resource.SpatialAnalystRestResource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
            message);
    protected static final LocLogger locLogger = loggerFactory
            .getLocLogger(TerrainAspectResource.class);

    /**
     * Instances are created by TerrainCalculationResource.aspect with that resource's analyst and
     * dataset.
     */
    protected TerrainAspectResource(SpatialAnalyst spatialAnalyst,
            DatasetInfo datasetInfo) {
        super(REPOSITORY_NAME, spatialAnalyst, datasetInfo);
    }

    @GET
    @Template(name = "terrainAspect.ftl")
    public Object getResourceContent() {
        // The form template needs no data, so an empty map is returned.
        return new HashMap<String, Object>();
    }

    @POST
    public Response calculateSlope(
            @Context HttpServletRequest request, TerrainAspectPostParameter terrainAspectPostParameter) {
        Map<String, Object> postParameters = new HashMap<String, Object>();
        postParameters.put("terrainAspectPostParameter", terrainAspectPostParameter);
        return super.Post(request, postParameters, REPOSITORY_NAME);
    }

    @Override
    protected Object doCreateChild(Map<String, Object> postParameters) {
        TerrainAspectPostParameter terrainAspectPostParameter = (TerrainAspectPostParameter) postParameters.get("terrainAspectPostParameter");
        // postParameterNull is an inherited message; a missing parameter is rejected before any
        // analysis runs.
        if (terrainAspectPostParameter == null) {
            throw new IllegalArgumentException(
                    postParameterNull);
        } else {
            DataReturnOption dataReturnOption = new DataReturnOption();
            // The result is written only as a dataset; its name and whether an existing dataset is
            // deleted first come from the client.
            dataReturnOption.dataReturnMode = DataReturnMode.DATASET_ONLY;
            dataReturnOption.deleteExistResultDataset = terrainAspectPostParameter.deleteExistResultDataset;
            dataReturnOption.dataset = terrainAspectPostParameter.resultDatasetName;
            // The source dataset is addressed as "name@dataSourceName", for example "DEM@World",
            // using the inherited info and analyst.
            DatasetSpatialAnalystResult result = this.analyst.calculateAspect(
                    info.name + "@" + info.dataSourceName, terrainAspectPostParameter.terrainAnalystSetting,
                    dataReturnOption);
            if (result == null) {
                // A null result from the analyst becomes a 400 with a localized message.
                throw new HttpException(400,
                        message.getMessage(
                                SpatialAnalystRestResource.TERRAINANALYST_CALCULATEASPECT_RETURN_NULL));
            }
            return result;
        }
    }

    @Override
    @Path("{id}")
    @GET
    @Template(name = "terrainAspectResult.ftl")
    public DatasetSpatialAnalystResult getResult(
            @PathParam("id") String resultId) {
        // The override only adds the path, the GET mapping and the template; lookup stays in the
        // parent.
        return super.getResult(resultId);
    }
}

/*
 * Exposes sunlight analysis over REST for a 3D point, line, region or model dataset. POST stores
 * the dataset's name@datasource key and the posted DatasetSpatialAnalyst3DPostParameter under
 * fixed keys and hands them to the inherited Post with the operation name. doCreateChild reads
 * them back and gets a sunlight runner from the model-builder runner factory. It runs the runner
 * and copies the posted returnStream flag onto the result. GET on the root renders the form, and
 * GET on an id returns a stored SpatialAnalyst3DResult.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetSpatialAnalyst3DPostParameter;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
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

public class DatasetSunlightResultsResource extends JaxrsResultsResource<SpatialAnalyst3DResult> {
    private static ResourceManager resourceManager22 = new ResourceManager("resource.SpatialAnalystRestResource");
    private static final String datasetKey = "dataset";
    private static final String operationName = "SpatialAnalystDatasetSunlight";
    /**
     * There are four accepted types, and the form list in getPostForm repeats the same four, so
     * both must change together.
     */
    private static final List<DatasetType> supportedTypes = Arrays.asList(DatasetType.POINT3D, DatasetType.LINE3D, DatasetType.REGION3D, DatasetType.MODEL);
    private SpatialAnalyst spatialAnalyst;
    private DatasetInfo datasetInfo;

    public DatasetSunlightResultsResource(SpatialAnalyst spatialAnalyst, DatasetInfo dInfo) {
        super(operationName);
        // Any other type, such as a 2D POINT dataset, is rejected here with a localized message
        // naming the type. A null dInfo or null type raises a NullPointerException instead.
        if (!supportedTypes.contains(dInfo.type)) {
            throw new IllegalArgumentException(resourceManager22.getMessage(
                    SpatialAnalystRestResource.DATASETSpatialQuery3DRESULTSRESOURCE_CONSTRUCTOR_DATASET_NOT_SUPPORT_SpatialQuery,
                    dInfo.type.toString()));
        }
        this.spatialAnalyst = spatialAnalyst;
        this.datasetInfo = dInfo;
    }

    @SuppressWarnings("PMD.UseVarargs")
    @POST
    public Response sunlightAnalysis(@Context HttpServletRequest request,
                                 DatasetSpatialAnalyst3DPostParameter postSunlightParam) {
        // A missing body fails before any map is built or Post is reached.
        if (postSunlightParam == null) {
            throw new IllegalArgumentException(resourceManager22.getMessage(
                    SpatialAnalystRestResource.DATASETPlaneProjectionRESULTSRESOURCE_PlaneProjection_ARGUMENT_PARAM_NULL));
        }

        Map<String, Object> params = new HashMap<String, Object>();
        // The key has the form name@datasource, so Terrain in source City gives Terrain@City, and
        // doCreateChild passes it on as the dataset name.
        params.put(datasetKey, datasetInfo.name + "@" + datasetInfo.dataSourceName);
        params.put("postSunlightParam", postSunlightParam);

        return super.Post(request, params, operationName);
    }

    @GET
    @Template(name = "datasetSunlightResults.ftl")
    public Object getPostForm() {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("datasets",
                SpatialAnalystDatasetUtil.getSpecificTypeDatasets(spatialAnalyst,
                        Arrays.asList(DatasetType.POINT3D, DatasetType.LINE3D, DatasetType.REGION3D, DatasetType.MODEL)));
        info.put("currentDataset", datasetInfo.name + "@" + datasetInfo.dataSourceName);
        info.put("currentdatasetType", datasetInfo.type);
        return info;
    }

    @GET
    @Path("{id}")
    @Template(name = "datasetSunlightResult.ftl")
    @Override
    public SpatialAnalyst3DResult getResult(@PathParam("id") String resourceID) {
        // Delegates the id lookup to the base class; this override only binds the id path and the
        // result template.
        return super.getResult(resourceID);
    }

    @Override
    public Object doCreateChild(Map<String, Object> params) {
        String datasetName = (String) params.get(datasetKey);
        DatasetSpatialAnalyst3DPostParameter postSunlightParam = (DatasetSpatialAnalyst3DPostParameter) params.get("postSunlightParam");

        SpatialAnalystRestSpatiaModelBuilder3DRunner runner;
        try {
            // An UnknownOperationException from the factory becomes an IllegalArgumentException
            // with a localized message, keeping the cause.
            runner = SpatialAnalystRestSpatiaModelBuilder3DRunner.createSunlightInstance(spatialAnalyst, datasetName, postSunlightParam);
        } catch (SpatialAnalystRestSpatiaModelBuilder3DRunner.UnknownOperationException e) {
            throw new IllegalArgumentException(resourceManager22.getMessage(
                    SpatialAnalystRestResource.DATASETPlaneProjectionRESULTSRESOURCE_CREATECHILD_UNKNOWN_PlaneProjection_OPERATION),
                    e);
        }
        SpatialAnalyst3DResult result = new SpatialAnalyst3DResult();
        result.succeed=false;
        result = runner.run();
        // returnStream comes from the posted parameter, not from the runner, and is written onto
        // run's result, so run must not return null.
        result.returnStream = postSunlightParam.returnStream;
        return result;
    }
}

/*
 * Exposes shadow volume analysis on one model dataset over REST. A POST packs the dataset's
 * name@datasource key and the posted parameter into a map under fixed keys. It hands that map to
 * the inherited Post along with the operation name. doCreateChild reads the same two keys back,
 * builds a model-builder runner and runs it. GET on the root renders a form listing model
 * datasets, and GET on an id returns a stored SpatialAnalyst3DResult through the base class.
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

public class DatasetShadowVolumeResultsResource extends JaxrsResultsResource<SpatialAnalyst3DResult> {
    private static ResourceManager resourceManager20 = new ResourceManager("resource.SpatialAnalystRestResource");
    private static final String datasetKey = "dataset";
    private static final String operationName = "SpatialAnalystDatasetShadowVolume";
    /**
     * Only MODEL datasets are accepted, and the constructor rejects any other type, so every
     * instance works on a model dataset.
     */
    private static final List<DatasetType> supportedTypes = Arrays.asList(DatasetType.MODEL);
    private SpatialAnalyst spatialAnalyst;
    private DatasetInfo datasetInfo;

    public DatasetShadowVolumeResultsResource(SpatialAnalyst spatialAnalyst, DatasetInfo dInfo) {
        super(operationName);
        // A null dInfo, or a null dInfo.type, ends in a NullPointerException rather than the
        // localized message: contains reports null as absent, and then toString dereferences it.
        if (!supportedTypes.contains(dInfo.type)) {
            throw new IllegalArgumentException(resourceManager20.getMessage(
                    SpatialAnalystRestResource.DATASETSpatialQuery3DRESULTSRESOURCE_CONSTRUCTOR_DATASET_NOT_SUPPORT_SpatialQuery,
                    dInfo.type.toString()));
        }
        this.spatialAnalyst = spatialAnalyst;
        this.datasetInfo = dInfo;
    }

    @SuppressWarnings("PMD.UseVarargs")
    @POST
    public Response shadowVolume(@Context HttpServletRequest request,
                                 DatasetSpatialAnalyst3DPostParameter postShadowVolumeParam) {
        if (postShadowVolumeParam == null) {
            throw new IllegalArgumentException(resourceManager20.getMessage(
                    SpatialAnalystRestResource.DATASETPlaneProjectionRESULTSRESOURCE_PlaneProjection_ARGUMENT_PARAM_NULL));
        }

        Map<String, Object> params = new HashMap<String, Object>();
        // The dataset key has the form name@datasource, so a dataset Buildings in source World
        // gives Buildings@World. doCreateChild passes this string unchanged to the runner factory
        // as the dataset name.
        params.put(datasetKey, datasetInfo.name + "@" + datasetInfo.dataSourceName);
        params.put("postShadowVolumeParam", postShadowVolumeParam);

        return super.Post(request, params, operationName);
    }

    @GET
    @Template(name = "datasetShadowVolumeResults.ftl")
    public Object getPostForm() {
        Map<String, Object> info = new HashMap<String, Object>();
        // The form list uses the same single type as supportedTypes, so it offers only datasets
        // this resource would accept.
        info.put("datasets",
                SpatialAnalystDatasetUtil.getSpecificTypeDatasets(spatialAnalyst,
                        Arrays.asList(DatasetType.MODEL)));
        info.put("currentDataset", datasetInfo.name + "@" + datasetInfo.dataSourceName);
        info.put("currentdatasetType", datasetInfo.type);
        return info;
    }

    @GET
    @Path("{id}")
    @Template(name = "datasetShadowVolumeResult.ftl")
    @Override
    public SpatialAnalyst3DResult getResult(@PathParam("id") String resourceID) {
        return super.getResult(resourceID);
    }

    @Override
    public Object doCreateChild(Map<String, Object> params) {
        String datasetName = (String) params.get(datasetKey);
        DatasetSpatialAnalyst3DPostParameter postShadowVolumeParam = (DatasetSpatialAnalyst3DPostParameter) params.get("postShadowVolumeParam");

        SpatialAnalystRestSpatiaModelBuilder3DRunner runner;
        try {
            // The factory's UnknownOperationException is rethrown as IllegalArgumentException with
            // a localized message, keeping the original as its cause.
            runner = SpatialAnalystRestSpatiaModelBuilder3DRunner.createShadowVolumeInstance(spatialAnalyst, datasetName, postShadowVolumeParam);
        } catch (SpatialAnalystRestSpatiaModelBuilder3DRunner.UnknownOperationException e) {
            throw new IllegalArgumentException(resourceManager20.getMessage(
                    SpatialAnalystRestResource.DATASETPlaneProjectionRESULTSRESOURCE_CREATECHILD_UNKNOWN_PlaneProjection_OPERATION),
                    e);
        }
        SpatialAnalyst3DResult result = new SpatialAnalyst3DResult();
        result.succeed=false;
        result = runner.run();
        // The posted returnStream flag is copied onto whatever run returns, so run must give a
        // non-null result.
        result.returnStream = postShadowVolumeParam.returnStream;
        return result;
    }
}

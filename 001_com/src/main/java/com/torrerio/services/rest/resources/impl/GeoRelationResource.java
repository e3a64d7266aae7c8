/*
 * Exposes spatial relation analysis for one line, region or point dataset over REST. A GET without
 * an id returns a form model listing datasets of the supported types. A POST stamps the source
 * filter with this dataset's qualified name, puts the parameter in a map and hands the map and a
 * result key to the base class Post. createChild reads the parameter back from that map and runs
 * the analyst. A GET with an id looks up the stored result under the same key and answers 404 when
 * nothing is found.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.GeoRelationParameter;
import com.torrerio.services.components.commontypes.GeoRelationResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.ResourceManager;

import java.net.HttpURLConnection;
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

public class GeoRelationResource extends JaxrsResourceBase {
    /**
     * Map key shared by two methods: geoRelation stores the request parameter under it and
     * createChild reads it back.
     */
    private static final String geoRelationParamKey = "geoRelationPostParameter";

    /**
     * Passed to Post and used again in getResult for the repository lookup, so both sides must use
     * this same value.
     */
    private static final String resultKey = "DATASET_GEORELATION_RESULT";
    private SpatialAnalyst analyst;
    private DatasetInfo datasetInfo;
    private static ResourceManager resourceManager = new ResourceManager("resource.SpatialAnalystRestResource");
    /**
     * Fixed-size list checked by the constructor and passed to the form's dataset listing.
     */
    private static final List<DatasetType> supportedTypes = Arrays.asList(new DatasetType[]{
            DatasetType.LINE, DatasetType.REGION, DatasetType.POINT});

    public GeoRelationResource(SpatialAnalyst analyst, DatasetInfo datasetInfo) {
        super();
        // Any other dataset type makes construction fail with a localized message naming the
        // rejected type.
        if (!supportedTypes.contains(datasetInfo.type)) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    SpatialAnalystRestResource.SPATIALANALYSTRESOURCE_NOTSUPPORTDATASETTYLE,
                    datasetInfo.type.toString()));
        }
        this.analyst = analyst;
        this.datasetInfo = datasetInfo;
    }

    @GET
    @Template(name = "datasetGeorelationResults.ftl")
    public Object getPostForm() {
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("datasets", SpatialAnalystDatasetUtil.getSpecificTypeDatasets(analyst, supportedTypes));
        return model;
    }

    public Object createChild(Map<String, Object> postObj) {
        GeoRelationParameter parameter = (GeoRelationParameter) postObj.get(geoRelationParamKey);
        // A map without the entry is rejected with IllegalArgumentException before the analyst is
        // called.
        if (null == parameter) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(SpatialAnalystRestResource.DATASETOVERLAYRESULTSRESOURCE_OVERLAY_ARGUMENT_PARAM_NULL));
        }
        return analyst.geoRelation(parameter);
    }

    @POST
    public Response geoRelation(@Context HttpServletRequest request, GeoRelationParameter parameter) {
        Map<String, Object> postParam = new HashMap<String, Object>();

        // The filter is created when the client sent none, so the next line always has an object
        // to set the name on.
        if (parameter.sourceFilter == null) {
            parameter.sourceFilter = new QueryParameter();
        }
        // Overwrites any name the client sent; a dataset "Roads" in datasource "World" gives
        // "Roads@World".
        parameter.sourceFilter.name = datasetInfo.name + "@" + datasetInfo.dataSourceName;
        postParam.put(geoRelationParamKey, parameter);
        return super.Post(request, postParam, resultKey);
    }

    @GET
    @Path("{id}")
    @Template(name = "datasetGeoRelationResult.ftl")
    public GeoRelationResult[] getResult(@PathParam("id") String resourceID) {
        Object result = this.getRepository().getArithResult(resultKey, resourceID);
        // An unknown id gives HTTP 404 with a message naming the id; otherwise the stored object
        // is cast to a GeoRelationResult array.
        if (result == null) {
            throw new HttpException(HttpURLConnection.HTTP_NOT_FOUND,
                    resourceManager.getMessage(SpatialAnalystRestResource.JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST,
                            resourceID));
        }
        return (GeoRelationResult[]) result;
    }
}

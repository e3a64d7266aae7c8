/*
 * Adds features to one layer: the layer ID from the URL selects the dataset, the features parsed
 * from the request are passed to doAdd, and the per-feature results are returned as the addResults
 * of an EditResultSet.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.EditResultSet;
import com.torrerio.services.agsrest.commontypes.Feature;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;

import java.util.Map;

import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * AGS REST API添加要素资源。
 */
public class ArcGISAddFeaturesResource extends ArcGISEditFeaturesResource {
   
    public ArcGISAddFeaturesResource(Context context,
            Request request, Response response) throws DataException {
        super(context, request, response);
    }

    @Override
    protected Object runArithMetic(Map<String, Object> arithParams) {
        // layerID is the position of the dataset in datasetInfos, so layer 2 means the third
        // dataset.
        int layerID = Integer.parseInt(this.layerID);
        DatasetInfo datasetInfo = datasetInfos.get(layerID);
        Feature[] toAddFeatures = (Feature[]) arithParams
                .get(FEATURES_STR);
        EditResultSet result = new EditResultSet();
        String datasetName = datasetInfo.name;
        try {
            result.addResults = doAdd(toAddFeatures, datasetName);
        } catch (JSONException e) {
            // Malformed feature JSON is reported to the client as 400, naming the AddFeatures
            // operation.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource
                    .getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
                            "AddFeatures", e.getMessage()), e);
        }
        return result;
    }
}

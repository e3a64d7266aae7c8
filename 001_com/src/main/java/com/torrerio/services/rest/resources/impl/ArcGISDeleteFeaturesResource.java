/*
 * Deletes features from one layer by query: the layer ID selects the dataset, the request
 * parameters are run as a feature query, and the matching features' IDs are deleted one by one.
 * Their per-ID results are returned as the deleteResults of an EditResultSet.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.EditResultSet;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.rest.util.ArcGISResourceUtil;
import com.torrerio.services.rest.util.FeatureQueryParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * AGS REST API删除要素资源。
 */
public class ArcGISDeleteFeaturesResource extends ArcGISLayerApplyEditsResource {


    public ArcGISDeleteFeaturesResource(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        return new ArcGISResourceUtil().createArithParamClassMappings();
    }

    /**
     * JSON errors in the query become 400 and data errors become 500; both messages name
     * ApplyEdits.
     */
    @Override
    protected Object runArithMetic(Map<String, Object> arithParams) {
        // layerID is a zero-based position in datasetInfos.
        int layerID = Integer.parseInt(this.layerID);
        DatasetInfo datasetInfo = datasetInfos.get(layerID);
        try {
            List<Integer> deleteIds = queryFeatureIds(datasetInfo.name, arithParams);
            EditResultSet result = new EditResultSet();
            result.deleteResults = doDelete(deleteIds, datasetInfo.name);
            return result;
        } catch (JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(
                    AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "ApplyEdits", e.getMessage()), e);
        } catch (DataException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, resource.getMessage(
                    AGSResource.AGSRESOURCE_OPERATE_FAILED, "ApplyEdits", e.getMessage()), e);
        }
    }

    /**
     * Runs the request parameters as a query, matched case-insensitively, against the dataset and
     * collects each matching feature's ID. A query matching nothing gives an empty list, so
     * nothing is deleted.
     */
    private List<Integer> queryFeatureIds(String datasetName, Map<String, Object> arithParams) throws JSONException,
            DataException {
        FeatureQueryParser featureQueryParser = new FeatureQueryParser(dataComponent, datasourceInfo, datasetName,
                new CaseInsensitiveMap(arithParams));
        List<com.torrerio.services.components.commontypes.Feature> deleteFeatures = featureQueryParser.query();
        List<Integer> deleteIds = new ArrayList<Integer>();
        for (com.torrerio.services.components.commontypes.Feature deleteFeature : deleteFeatures) {
            deleteIds.add(deleteFeature.getID());
        }
        return deleteIds;
    }
}

/*
 * Applies feature updates to one layer. The layer ID picks the dataset, and the features parameter
 * is passed with that dataset's name to doUpdate. The results are returned in the updateResults
 * field of an EditResultSet.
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

public class ArcGISUpdateFeaturesResource extends ArcGISEditFeaturesResource {

	public ArcGISUpdateFeaturesResource(Context context, Request request, Response response) throws DataException {
		super(context, request, response);
	}

	@Override
	protected Object runArithMetic(Map<String, Object> paramsMap) {
		// layerID must parse as an int, and the dataset info is looked up by that number. A JSON
		// failure inside doUpdate becomes a 500 with the operate-failed message.
		int id = Integer.parseInt(layerID);
		DatasetInfo datasetInfo = datasetInfos.get(id);
		Feature[] features = (Feature[])paramsMap.get("features");
		EditResultSet editResultSet = new EditResultSet();
		String datasetName = datasetInfo.name;
		try {
			editResultSet.updateResults = doUpdate(features, datasetName);
		} catch (JSONException e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL,resource.getMessage(AGSResource.AGSRESOURCE_OPERATE_FAILED, "UpdateFeatures", e.getMessage()), e);
		}
		return editResultSet;
	}
}

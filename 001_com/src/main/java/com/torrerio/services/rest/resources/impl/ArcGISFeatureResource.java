/*
 * Serves one feature of one layer in ArcGIS REST form. Field initializers resolve the datasource,
 * its data component and its dataset list from the request. The constructor then reads the layer
 * and feature ids from the request attributes. isResourceExist checks both ids. getResourceContent
 * fetches the feature, converts each field value by its declared type, and returns a 404-style
 * error body when nothing matches.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.rest.util.ArcGISResourceUtil;
import com.torrerio.services.rest.util.DataUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ArcGISFeatureResource extends ArcGISServiceResourceBase {

	private DataUtil dataUtil = new DataUtil(this);
	/**
	 * Field initializers run right after super(...) returns, so getRequest() here is only called
	 * once the base constructor has run, and before the constructor body reads layerId and
	 * featureId.
	 */
	private String datasourceName = dataUtil.getDatasourceName(getRequest());
	private Data data = dataUtil.getDataComponent(datasourceName);
	private DatasourceInfo datasourceInfo = data.getDatasourceInfo(datasourceName);

	private String layerId;
	private String featureId;

	private List<DatasetInfo> datasetInfos = this.data.getDatasetInfos(datasourceName);

	public ArcGISFeatureResource(Context context, Request request, Response response) throws DataException {
		super(context, request, response);

		layerId = (String) getRequest().getAttributes().get("layerID");
		featureId = (String) getRequest().getAttributes().get("featureID");
	}

	@Override
	public boolean isResourceExist() {
		ArcGISResourceUtil arcGISResourceUtil = new ArcGISResourceUtil();
		if (!arcGISResourceUtil.isLayerResourceExist(this.datasourceInfo, layerId, datasetInfos)) {
			return false;
		}
		// A missing or non-numeric id becomes -1, so "abc" and "0" both fail and only ids of 1 or
		// more count as existing.
		int intFeatureId = NumberUtils.toInt(featureId, -1);

		return intFeatureId > 0;
	}

	@Override
	public Object getResourceContent() {
		int intLayerId = Integer.parseInt(layerId);
		// The layer id is the dataset's position in the datasource's dataset list, so layer "2" is
		// the third dataset.
		DatasetInfo datasetInfo = datasetInfos.get(intLayerId);

		int intFeatureId = Integer.parseInt(featureId);
		try {
			List<Feature> features = this.data.getFeature(this.datasourceName, datasetInfo.name, new int[] { intFeatureId },
					null);
			if (features == null || features.size() == 0) {
				// A lookup that finds nothing is answered with an error body as content, not with
				// an exception.
				return buildNotFoundResponse();
			}
			final List<FieldInfo> fieldInfos = this.data.getFieldInfos(this.datasourceName, datasetInfo.name);

			return ArcGISCommontypesConversion.toFeature(features.get(0), new ArcGISCommontypesConversion.FieldValueTranslator() {

				@Override
				public Object get(String fieldValue, String fieldName) {
					// Each value is converted using the type of the field with the same name, and
					// names missing from the list fall back to TEXT.
					FieldType fieldType = findFieldType(fieldInfos, fieldName);
					return ArcGISCommontypesConversion.toFieldValue(fieldValue, fieldType);
				}
			});
		} catch (DataException e) {
			// Data access failures become an HTTP 500 whose message names the Feature operation
			// and carries the cause's message.
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, resource.getMessage(
					AGSResource.AGSRESOURCE_OPERATE_FAILED, new Object[] { "Feature", e.getMessage() }), e);
		}
	}

	private FieldType findFieldType(List<FieldInfo> fieldInfos, String fieldName) {
		for (FieldInfo fieldInfo : fieldInfos) {
			if (fieldInfo.name.equals(fieldName)) {
				return fieldInfo.type;
			}
		}
		return FieldType.TEXT;
	}

	private Map<String, Map<String, Object>> buildNotFoundResponse() {
		Map<String, Object> error = new HashMap<String, Object>();
		// The result is {"error": {"code": "404", ...}}, with the code as a string and details as
		// a one-element array.
		error.put("code", "404");
		error.put("message", "Unable to complete operation.");
		error.put("details", new String[] { "Feature not found." });
		Map<String, Map<String, Object>> response = new HashMap<String, Map<String, Object>>();
		response.put("error", error);
		return response;
	}

}

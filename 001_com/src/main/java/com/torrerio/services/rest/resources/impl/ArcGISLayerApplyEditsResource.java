/*
 * Applies add, update and delete edits to one layer of a data source. The constructor resolves the
 * data source from the request, loads its info and dataset list, and reads the layerID path
 * attribute; isResourceExist checks that id against them. runArithMetic uses layerID as an index
 * into the dataset list, then runs the inherited doAdd, doUpdate and doDelete in that order on
 * that dataset's name and gathers the three results. A JSONException from any step becomes a 400.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.EditResultSet;
import com.torrerio.services.agsrest.commontypes.Feature;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.rest.util.ArcGISResourceUtil;
import com.torrerio.services.rest.util.DataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ArcGISLayerApplyEditsResource extends ArcGISApplyEditsResource {

	private static final String ADDS_KEY = "adds";
	private static final String UPDATES_KEY = "updates";
	private static final String DELETES_KEY = "deletes";

	protected DataUtil dataUtil;
	protected String datasourceName;
	protected Data dataComponent;
	protected DatasourceInfo datasourceInfo;
	protected List<DatasetInfo> datasetInfos;
	protected String layerID; // 请求路径中的图层ID

	public ArcGISLayerApplyEditsResource(Context context, Request request, Response response) throws DataException {
		super(context, request, response);
		// Only HEAD and POST are accepted.
		this.setSupportedOperations(Arrays.asList(new String[] { "HEAD", "POST" }));

		this.dataUtil = new DataUtil(this);

		// The lookups run in the constructor, so a DataException from the data component fails
		// construction of the resource.
		this.datasourceName = dataUtil.getDatasourceName(this.getRequest());

		this.dataComponent = dataUtil.getDataComponent(this.datasourceName);
		this.datasourceInfo = dataComponent.getDatasourceInfo(this.datasourceName);
		this.datasetInfos = dataComponent.getDatasetInfos(datasourceName);
		this.layerID = (String) this.getRequest().getAttributes().get("layerID");
	}

	@Override
	public boolean isResourceExist() {
		return new ArcGISResourceUtil().isLayerResourceExist(datasourceInfo, layerID, datasetInfos);
	}

	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> mapper = new HashMap<String, Class>();
		mapper.put(ADDS_KEY, Feature[].class);
		mapper.put(UPDATES_KEY, Feature[].class);
		mapper.put(DELETES_KEY, String.class);
		return mapper;
	}

	/**
	 * Nothing is validated here, so each edit parameter is optional.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected void checkUrlParamValid(Map params) {
	}

	@Override
	protected Object runArithMetic(Map<String, Object> arithParamMapper) {
		// layerID is a list index, e.g. "2" selects the third dataset; a non-numeric id throws
		// NumberFormatException here.
		int id = Integer.parseInt(layerID);
		DatasetInfo datasetInfo = this.datasetInfos.get(id);
		Feature[] adds = (Feature[]) arithParamMapper.get(ADDS_KEY);
		Feature[] updates = (Feature[]) arithParamMapper.get(UPDATES_KEY);
		// StringUtils.split drops empty tokens and returns null for null input, e.g. "3,,7" gives
		// ["3", "7"].
		String[] deletes = StringUtils.split((String) arithParamMapper.get(DELETES_KEY), ",");
		EditResultSet resultSet = new EditResultSet();
		String datasetName = datasetInfo.name;
		try {
			// Adds run first, then updates, then deletes; a JSONException in a later step discards
			// the earlier results from the response.
			resultSet.addResults = doAdd(adds, datasetName);
			resultSet.updateResults = doUpdate(updates, datasetName);
			resultSet.deleteResults = doDelete(parseDeleteIds(deletes), datasetName);
			return resultSet;
		} catch (JSONException e) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "ApplyEdits", e.getMessage()), e);
		}
	}

	private List<Integer> parseDeleteIds(String[] deletes) {
		List<Integer> list = new ArrayList<Integer>();
		// Null or empty input yields an empty list, never null.
		if (ArrayUtils.isEmpty(deletes)) {
			return list;
		}
		for (String object : deletes) {
			// Tokens that are not integers or are negative are skipped, e.g. "4,x,-1,9" yields [4,
			// 9].
			int id = NumberUtils.toInt(object, -1);
			if (id >= 0) {
				list.add(id);
			}
		}
		return list;
	}

}

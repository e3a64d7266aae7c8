/*
 * Read-only resource that returns the change history of one feature in a dataset, optionally
 * limited by startTime and endTime. The constructor resolves the datasource, the dataset and the
 * DataHistoryImpl component in one of two ways: by position from a "featureHistoryIndex"
 * attribute, or by name from the request. getResourceContent then takes the feature id either from
 * the "featureId" attribute or, for indexed requests, from the last field of the feature at that
 * position. Data and argument errors become 400 responses, and unsupported operations become 404.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.impl.DataHistoryImpl;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

public class FeatureHistoryResource extends ResourceBase {
	private String datasourceName;
	private String datasetName;
	/**
	 * -1 marks a request by name; an indexed request stores its third index plus one.
	 */
	private int featureIndex = -1;
	private DataHistoryImpl dataHistory;
	private DataUtil dataUtil = new DataUtil(this);
	private Feature feature;
	private ResourceBase parentResource;
	private static ResourceManager resourceManager = new ResourceManager("resource.DataRestResourceResource");

	public FeatureHistoryResource(Context context, Request request, Response response) throws DataException {
		super(context, request, response);
		List list = new ArrayList();
		list.add(Method.GET.getName());
		list.add(Method.POST.getName());
		list.add(Method.HEAD.getName());
		addSupportedOperations(list);
		// An indexed request ("datasourceIndex-datasetIndex-featureIndex") finds datasource, dataset
		// and component by position; otherwise they come by name from the URL.
		if (getRequest().getAttributes().containsKey("featureHistoryIndex")) {
			String index = (String) getRequest().getAttributes().get("featureHistoryIndex");
			// Drops the extension after the last dot. For example, "0-2-4.json" becomes "0-2-4":
			// datasource 0, dataset 2, and featureIndex 4 + 1 = 5.
			if (index.indexOf('.') != -1) {
				index = index.substring(0, index.lastIndexOf('.'));
			}
			// An index with fewer than three dash-separated parts, or a non-numeric part, throws
			// from the constructor.
			featureIndex = (Integer.parseInt(((index.split("-"))[2])) + 1);
			datasourceName = dataUtil.getAllDatasourceInfos().get(Integer.parseInt((index.split("-"))[0])).name;
			// The data component must be a DataHistoryImpl, or this cast fails.
			this.dataHistory = (DataHistoryImpl) dataUtil.getDataComponent(datasourceName);
			datasetName = dataHistory.getDatasetNames(datasourceName).get(Integer.parseInt((index.split("-"))[1]));
		} else {
			datasourceName = dataUtil.getDatasourceName(request);
			this.dataHistory = (DataHistoryImpl) dataUtil.getDataComponent(datasourceName);
			datasetName = dataUtil.getDatasetName(dataHistory, request);
		}
	}

	@Override
	public boolean isResourceExist() {
		try {
			// A DataException is printed and the resource is reported as absent.
			return dataHistory.containsDataset(datasourceName, datasetName);
		} catch (DataException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public Object getRequestEntityObject() throws HttpException {
		return null;
	}

	@Override
	public Object getResourceContent() {
		Object object = null;
		try {
			Map params = getDecodedUrlParams();
			String id = "0";
			String startTime = null;
			String endTime = null;
			try {
				// This replaces the "0" default; it is null when the URL has no featureId
				// attribute.
				id = (String) getRequest().getAttributes().get("featureId");
				endTime = (String) params.get("endTime");
				startTime = (String) params.get("startTime");
			} catch (Exception e) {
				e.printStackTrace();
			}

			QueryParameter queryParameter = new QueryParameter();
			queryParameter.name = datasetName;
			// The always-true filter "1>0" selects every row of the dataset.
			queryParameter.attributeFilter = "1>0";
			if (featureIndex == -1) {
				object = dataHistory.getFeatureHistoryInfos(datasourceName, datasetName, id, startTime, endTime);
			} else {
				// The list is read at featureIndex - 1, which is the original zero-based position.
				// For example, index part 4 gives featureIndex 5, so ls.get(4) is used.
				List<Feature> ls = dataHistory.getFeature(datasourceName, queryParameter, featureIndex);

				// the last field value of the indexed feature is used as its id
				int i = ls.get(featureIndex - 1).fieldValues.length;
				String featureId = ls.get(featureIndex - 1).fieldValues[i - 1];
				object = dataHistory.getFeatureHistoryInfos(datasourceName, datasetName, featureId, startTime, endTime);
			}

		} catch (IllegalArgumentException | DataException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		} catch (NotSupportedException e) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, e.getMessage(), e);
		}

		return object;
	}

	private Map<String, Object> getDecodedUrlParams() {
		Map decodedUrlParams = new HashMap();
		Map urlParams = getURLParameter();
		// With no URL parameters, startTime and endTime stay null and the history is unbounded.
		if ((urlParams == null) || (urlParams.size() <= 0)) {
			return decodedUrlParams;
		}
		// The decoder is chosen from the media type of the request entity variant; an unsupported
		// type gives 406.
		Decoder decoder = getAdaptedDecoder(getRequestEntityVariant().getMediaType());
		if (decoder == null) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_ACCEPTABLE, resourceManager
					.getMessage(DataRestResource.FEATURESRESOURCE_GETURLPARAMOBJECT_MEDIATYPE_NOTSUPPORTED,
							new Object[0]));
		}
		Set entries = getUrlParamClasses().entrySet();
		if ((entries == null) || (!entries.iterator().hasNext())) {
			return decodedUrlParams;
		}
		Iterator entryIter = entries.iterator();
		while (entryIter.hasNext()) {
			Map.Entry entry = (Map.Entry) entryIter.next();
			String key = (String) entry.getKey();
			Class cls = (Class) entry.getValue();
			String stringValue = (String) urlParams.get(key);
			// A declared parameter missing from the URL is still put in the map with a null value.
			if (stringValue == null) {
				decodedUrlParams.put(key, null);
			} else {
				Object obj = null;
				try {
					obj = decoder.toObject(stringValue, cls);
				} catch (Exception e) {
					e.printStackTrace();
				}
				decodedUrlParams.put(key, obj);
			}
		}
		return decodedUrlParams;
	}

	private Map<String, Class> getUrlParamClasses() {
		// Declares the URL parameters to decode and the Java type each is converted to.
		Map map = new HashMap();
		map.put("startTime", String.class);
		map.put("endTime", String.class);
		map.put("geometryId", int.class);
		return map;
	}

	/**
	 * The write-side hooks perform no update, creation or deletion and report that no content is
	 * added.
	 */
	public boolean isUpdate() {
		return false;
	}

	public void update(Object presentation) throws HttpException {

	}

	public void doDelete() {

	}

	public void create(Object presentation) throws HttpException {

	}

	public PostResult createChild(Object params) throws HttpException {
		return null;
	}

	public void addResourceContent(Object filterParams) {

	}

	public Object getChildResourceStatus(String id) {
		return null;
	}

	public boolean isAddContent() {
		return false;
	}

	public RequestEntityParamInfo getRequestEntityParamInfo(Method httpMethod) {
		return null;
	}
}

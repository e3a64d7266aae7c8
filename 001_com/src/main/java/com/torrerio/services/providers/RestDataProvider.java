/*
 * Adapts a remote REST data service to the DataProvider interface. Each operation builds a URL
 * under serviceRootUrl from datasource and dataset names, sends a Request through the execute
 * helpers inherited from RestProviderBase, and maps the reply into features, infos, edit results
 * or statistics. Configuration arrives through applySetting, which is called by the setting
 * constructor or by setProviderContext; it must run before any request because it sets
 * serviceRootUrl and providerSetting. Every feature query POSTs a JSON body whose getFeatureMode
 * key selects ID, bounds, buffer, spatial or SQL search. Writes drop the dataset-info cache entry
 * for their datasource under cacheLock, and most writes also clear the base class cache.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.CodeDomainInfo;
import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.DatasetImageInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DeleteMode;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.RangeDomainInfo;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.GetFeatureSupportDynamicProj;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.RestProviderSetting;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.providers.http.JsonRepresentation;
import com.torrerio.services.providers.http.Request;
import com.torrerio.services.providers.resource.RDPResource;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.commontypes.DatasourceContent;
import com.torrerio.services.rest.commontypes.GetFeatureMode;
import com.torrerio.services.rest.commontypes.StatisticResult;
import com.torrerio.services.rest.util.FastJsonUtils;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * Serves both the plain DataProvider getFeature overloads and the parameter-object form from
 * GetFeatureSupportDynamicProj. Both end in queryByBounds, queryByGeometry or querySqlFeatures,
 * and only the parameter-object and explicit-projection paths pass a non-null targetPrj on to the
 * server.
 */
public class RestDataProvider extends RestProviderBase implements DataProvider,
		GetFeatureSupportDynamicProj,ProviderContextAware {
	private static final String DATASET_NAME_KEY = "datasetName";

	private static final String QUERY_SEPARATOR = "?";

	private static final String JSON_SUFFIX = ".json";

	private static final String DATASOURCE_PATH = "/data/datasources/name/";

	private static final String DATASETS_PATH = "/datasets/name/";

	private static final String POST_METHOD = "POST";

	private static final String ERROR_KEY = "error";

	private static final String ERROR_MSG_KEY = "errorMsg";

	private static final String FEATURES_PATH = "/features";

	private static final String FEATURES_KEY = "features";

	/**
	 * Appended directly after a parameter name, so "returnAll" followed by this constant gives
	 * "returnAll=true" in the query string.
	 */
	private static final String TRUE_PARAM = "=true";

	private static final String GET_FEATURE_MODE_KEY = "getFeatureMode";

	private static final String DATASOURCE_NAME_KEY = "datasourceName";

	private static final String TARGET_PRJ_KEY = "targetPrj";

	private static final String STATUS_KEY = "status";

	private static final String ENTITY_KEY = "entity";

	private static final String RETURN_ALL_KEY = "returnAll";
	
    private static final String RETURN_FEATURES_ONLY_KEY = "returnFeaturesOnly";
	/**
	 * Static and shared by every instance; it supplies the localized text for argument errors and
	 * the resource bundle for the logger below.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.RDPResource");

	private static LocLogger logger = LogUtil.getLocLogger(
			RestDataProvider.class, resourceManager);

	/**
	 * Holds the trimmed root with all trailing slashes removed, so paths such as DATASOURCE_PATH
	 * can be appended with their own leading slash. It stays null until applySetting accepts a
	 * URL.
	 */
	private String serviceRootUrl;

	/**
	 * Returned to the base class through getRestProviderSetting. It is assigned only when the
	 * configured root URL is not blank.
	 */
	private RestDataProviderSetting providerSetting;

	/**
	 * Holds the list from the most recent successful getDatasourceInfos call. updateDatasourceInfo
	 * resets it to null, and it is not guarded by cacheLock.
	 */
	private List<DatasourceInfo> datasourceInfosCache = null;

	/**
	 * Maps a datasource name to its dataset list. It is created lazily under cacheLock, and writes
	 * remove the entry for the datasource they touched.
	 */
	private Map<String, List<DatasetInfo>> datasetInfosCache = null;

	/**
	 * Serializes creation of the dataset map and puts and removals on it; it does not cover
	 * datasourceInfosCache.
	 */
	private ReentrantLock cacheLock = new ReentrantLock();

	/**
	 * Configures the provider at once, so requests can be sent right after construction when the
	 * setting holds a usable root URL.
	 */
	public RestDataProvider(RestDataProviderSetting setting) {
		super();
		applySetting(setting);
	}

	/**
	 * Leaves serviceRootUrl and providerSetting unset, so setProviderContext must be called before
	 * any request.
	 */
	public RestDataProvider() {
		super();
	}

	@Override
	public void setProviderContext(ProviderContext context) {
		// Takes the RestDataProviderSetting from the context's configuration and applies it
		// exactly as the setting constructor does.
		applySetting(context.getConfig(RestDataProviderSetting.class));
	}
	
	/**
	 * Sends the dataset type and name as a POST to the datasource's datasets collection. The
	 * result is true whenever the method returns, and the server's reply is only written to the
	 * debug log.
	 */
	@Override
	public boolean createDataset(String datasourceName, DatasetInfo datasetInfo) {
		if (datasourceName == null || "".equals(datasourceName)) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(
							RDPResource.PARAM_NULL,
							"datasourceName"));
		}
		if (datasetInfo == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "datasetInfo"));
		}
		// For datasource "ds" the URL is {root}/data/datasources/name/ds/datasets.json.
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append(DATASOURCE_PATH);
		urlumer.append(datasourceName);
		urlumer.append("/datasets").append(JSON_SUFFIX);
		boolean result = true;
		String response = sendCreateDatasetRequest(urlumer.toString(),
				datasetInfo);
		logger.debug(response);
		// Both the cached dataset list of this datasource and the base class cache are dropped, so
		// the next read goes back to the server and sees the new dataset.
		removeDatasetCache(datasourceName);
		clearAllCaches();
		return result;
	}

	/**
	 * Sends a DELETE for the dataset resource. Any exception raised by the request or by the cache
	 * clearing is caught and logged, and the method reports false instead of throwing.
	 */
	@Override
	public boolean deleteDataset(String datasourceName, String datasetName) {
		validateNames(datasourceName, datasetName);
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append(DATASOURCE_PATH);
		urlumer.append(datasourceName).append(DATASETS_PATH);
		urlumer.append(datasetName).append(JSON_SUFFIX);
		boolean result = true;
		try {
			sendDeleteDatasetRequest(urlumer.toString());
			removeDatasetCache(datasourceName);
			clearAllCaches();
		} catch (Exception e) {
			result = false;
			logger.debug("deleteDataset failed!", e);
		}
		return result;
	}

	/**
	 * Goes through getDatasetInfo, which fetches the full dataset list again, so each call costs
	 * one GET of that list.
	 */
	@Override
	public boolean containsDataset(String datasourceName, String datasetName) {
		validateNames(datasourceName, datasetName);
		DatasetInfo datasetInfo = getDatasetInfo(datasourceName, datasetName);
		return datasetInfo != null;
	}

	/**
	 * Renaming is not offered by this provider; every call throws NotSupportedException.
	 */
	@Override
	public boolean renameDataset(String datasourceName, String oldName,
			String newName) {
		throw new NotSupportedException(resourceManager.getMessage(
				RDPResource.RENAMEDATASETNOTSUPPORTED));
	}

	/**
	 * The copy is a POST to the destination datasource's datasets collection, with the source
	 * datasource, the source dataset and the target name in the JSON body.
	 */
	@Override
	public boolean copyDataset(String srcDatasourceName, String srcDatasetName,
			String destDatasourceName, String destDatasetName) {
		if (srcDatasourceName == null || "".equals(srcDatasourceName)) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "srcDatasourceName"));
		}
		if (srcDatasetName == null || "".equals(srcDatasetName)) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "srcDatasetName"));
		}
		if (destDatasourceName == null || "".equals(destDatasourceName)) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "destDatasourceName"));
		}
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append(DATASOURCE_PATH);
		urlumer.append(destDatasourceName).append("/datasets")
				.append(JSON_SUFFIX);
		boolean result = true;
		sendCopyDatasetRequest(urlumer.toString(), srcDatasourceName,
				srcDatasetName, destDatasetName);
		// The dataset lists of both the source and the destination datasource are evicted, since
		// either listing may be read next.
		removeDatasetCache(srcDatasourceName);
		removeDatasetCache(destDatasourceName);
		return result;
	}

	/**
	 * Posts the features as a JSON array and builds an EditResult from the reply. Ids are parsed
	 * from the reply, and bounds come from the submitted geometries rather than from the server.
	 */
	@Override
	public EditResult addFeatures(String datasourceName, String datasetName,
			List<Feature> targetFeatures) {
		validateNames(datasourceName, datasetName);
		if (targetFeatures == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "targetFeatures"));
		}
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append(DATASOURCE_PATH);
		urlumer.append(datasourceName).append(DATASETS_PATH);
		urlumer.append(datasetName).append(FEATURES_PATH);
		// returnContent=true asks the server to return content in the reply; the branch below
		// reads that reply as the list of new ids.
		urlumer.append(JSON_SUFFIX).append(QUERY_SEPARATOR);
		urlumer.append("returnContent").append(TRUE_PARAM);
		EditResult result = new EditResult();
		String responseText = sendAddFeaturesRequest(urlumer.toString(),
				targetFeatures);
		result.succeed = true;
		// The first feature decides the case for the whole batch. If Geometry.isGeometryCAD
		// reports a CAD geometry, no ids are read and bounds stay null. An empty list falls
		// through to the else branch.
		if (targetFeatures.size()>0&&Geometry.isGeometryCAD(targetFeatures.get(0).geometry)) {
            result.bounds = null;
        } else {
            if (responseText != null) {
                // Drops the first and last characters, the brackets, and splits the rest on
                // commas, so "[5,6,7]" yields ids {5, 6, 7}. Each piece goes to Integer.valueOf,
                // so the pieces must be bare integers with no spaces.
                String[] idStr = responseText.substring(1, responseText.length() - 1).split(",");
                result.ids = new int[idStr.length];
                for (int i = 0; i < idStr.length; i++) {
                    result.ids[i] = Integer.valueOf(idStr[i]);
                }
            }
            // The bounds are the union of the submitted features' geometry bounds, worked out
            // locally by computeBounds.
            result.bounds = computeBounds(targetFeatures);
            
		}
        removeDatasetCache(datasourceName);
        clearAllCaches();
        return result;
	}

	/**
	 * Serializes the ids to JSON array text, for example "[3,4]", and sends it as the body with
	 * DeleteMode.IDS. deleteFeaturesWithBody copies these ids back into the result.
	 */
	@Override
	public EditResult deleteFeatures(String datasourceName, String datasetName,
			int[] ids) {
		validateNames(datasourceName, datasetName);
		if (ids == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "ids"));
		}
		JSONArray jsonArray = (JSONArray) jsonConverter.toFormatedObject(ids);
		return deleteFeaturesWithBody(datasourceName, datasetName,
				jsonArray.toString(), ids, DeleteMode.IDS);
	}

	/**
	 * Same bounds query with no target projection; the overload it calls checks that bounds is
	 * non-null and valid.
	 */
	public List<Feature> getFeature(String datasourceName, String datasetName,
			Rectangle2D bounds, String attributeFilter, String[] fields) {
		return getFeature(datasourceName, datasetName, bounds, attributeFilter,
				fields, null);
	}

	/**
	 * Sends the features with POST and a "_method=PUT" query parameter, so the HTTP verb stays
	 * POST while the server is asked to treat the call as an update.
	 */
	@Override
	public EditResult updateFeatures(String datasourceName,
			String datasetName, List<Feature> targetFeatures) {
		validateNames(datasourceName, datasetName);
		if (targetFeatures == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "targetFeatures"));
		}
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append(DATASOURCE_PATH);
		urlumer.append(datasourceName).append(DATASETS_PATH);
		urlumer.append(datasetName).append(FEATURES_PATH);
		urlumer.append(JSON_SUFFIX).append(QUERY_SEPARATOR);
		urlumer.append("_method").append("=").append("PUT");
		EditResult result = new EditResult();

		// The reply body is discarded. succeed is set as soon as the send returns, and bounds are
		// again worked out from the submitted geometries.
		sendUpdateFeaturesRequest(urlumer.toString(), targetFeatures);
		result.succeed = true;
		result.bounds = computeBounds(targetFeatures);
		removeDatasetCache(datasourceName);
		clearAllCaches();
		return result;
	}

	@Override
	public boolean clearFeatures(String datasourceName, String datasetName) {
		validateNames(datasourceName, datasetName);
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append(DATASOURCE_PATH);
		urlumer.append(datasourceName).append(DATASETS_PATH);
		urlumer.append(datasetName).append(FEATURES_PATH);
		urlumer.append(JSON_SUFFIX);
		String url = urlumer.toString();
		boolean result = true;
		// With clearAll=true the server is asked to remove every feature of the dataset.
		url += QUERY_SEPARATOR + "clearAll=true";
		// With null ids appendIdsParam returns the URL unchanged, so only clearAll goes on the
		// query string.
		url = appendIdsParam(url, (int[]) null);
		sendDeleteFeaturesRequest(url);
		removeDatasetCache(datasourceName);
		clearAllCaches();

		return result;
	}

	/**
	 * Runs an ID-mode query with no projection. Passing -1 leaves out maxFeatures, and 0, 0 leaves
	 * out paging because appendIndexRange needs toIndex above zero.
	 */
	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName,
			int[] ids, String[] fields) {
		validateNames(datasourceName, datasetName);
		if (ids == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "ids"));
		}

		List<Feature> result = queryByBounds(datasourceName, datasetName, null,
				null, ids, fields, null, -1, 0, 0);
		return result;
	}

	/**
	 * A null query mode makes queryByGeometry choose buffer mode and send this distance as
	 * bufferDistance.
	 */
	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName,
			Geometry geometry, double distance, String attributeFilter,
			String[] fields) {
		return queryByGeometry(datasourceName, datasetName, geometry, null,
				distance, attributeFilter, fields, null, -1, 0, 0);
	}

	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName,
			Geometry geometry, SpatialQueryMode spatialQueryMode,
			String attributeFilter, String[] fields) {
		return getFeature(datasourceName, datasetName, geometry,
				spatialQueryMode, attributeFilter, fields, null);
	}

	/**
	 * -1 means no limit, because maxFeatures is only put into the request body when it is
	 * positive.
	 */
	@Override
	public List<Feature> getFeature(String datasourceName,
			QueryParameter queryParam) {
		return getFeature(datasourceName, queryParam, -1);
	}

	@Override
	public List<Feature> getFeature(String datasourceName,
			QueryParameter queryParam, int maxFeatures) {
		return querySqlFeatures(datasourceName, queryParam, null,
				maxFeatures, 0, 0);
	}

	/**
	 * Runs a SQL query. queryParam.name names the dataset, and it is combined with the datasource
	 * through getDataRestDatasetName into a one-element datasetNames array.
	 */
	private List<Feature> querySqlFeatures(String datasourceName,
			QueryParameter queryParam, PrjCoordSys targetPrj,
			int maxFeatures, int fromIndex, int toIndex) {
		if (datasourceName == null || "".equals(datasourceName)) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "datasourceName"));
		}
		if (queryParam == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "queryParam"));
		}
		if (queryParam.name == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.QUERYPARAMETERNAMENULL));
		}
		List<Feature> result = null;
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append("/data/featureResults")
				.append(".java");
		// returnContent=true together with returnFeaturesOnly=true asks the server to put the
		// features themselves in the reply, which executeFeatureQuery reads as a Feature list.
		urlumer.append(QUERY_SEPARATOR).append("returnContent")
				.append(TRUE_PARAM).append("&");
		urlumer.append("returnFeaturesOnly").append(TRUE_PARAM);
		// Adds fromIndex and toIndex only when a range was requested; see appendIndexRange for the
		// inclusive conversion.
		String url = appendIndexRange(urlumer.toString(), fromIndex, toIndex);
		Request request = new Request(Method.POST, url);
		String[] datasetNames = new String[1];
		String dataRestDatasetName = getDataRestDatasetName(datasourceName,
				queryParam.name);
		datasetNames[0] = dataRestDatasetName;
		JSONObject queryJson = (JSONObject) jsonConverter
				.toFormatedObject(queryParam);

		JSONObject json = new JSONObject();
		try {
			json.put(GET_FEATURE_MODE_KEY, GetFeatureMode.SQL);
			json.put("queryParameter", queryJson);
			JSONArray jsonArray = (JSONArray) jsonConverter
					.toFormatedObject(datasetNames);
			json.put("datasetNames", jsonArray);
            // A maxFeatures of zero or below leaves the key out, so the server applies no limit
            // from this side.
            if (maxFeatures > 0) {
                json.put("maxFeatures", maxFeatures);
            }
			if (targetPrj != null) {
				JSONObject prjJson = (JSONObject) jsonConverter
						.toFormatedObject(targetPrj);
				json.put(TARGET_PRJ_KEY, prjJson);
			}
		} catch (JSONException e) {
			logger.warn(e.getMessage());
			return null;
		}

		JsonRepresentation jsonRepresentation = new JsonRepresentation(json);
		request.setEntity(jsonRepresentation);
		result = executeFeatureQuery(request);
		return result;
	}

	/**
	 * Dispatches on the declared type and requires the object to be the matching subclass; any
	 * other combination returns null. The ID branch goes through the paged id overload, which
	 * ignores targetPrj and maxFeatures. If a SPATIAL request has a null spatialQueryMode,
	 * queryByGeometry falls into buffer mode with a distance of -1.
	 */
	@Override
	public GetFeatureResult getFeature(GetFeatureParameters getFeatureParameters) {
		if (GetFeatureParameters.Type.ID.equals(getFeatureParameters.type) && getFeatureParameters instanceof GetFeatureParameters.IDParameters) {
            GetFeatureParameters.IDParameters idParameters = (GetFeatureParameters.IDParameters) getFeatureParameters;
            List<Feature> features = this.getFeature(idParameters.datasourceName, idParameters.datasetName, idParameters.ids, idParameters.fields, idParameters.fromIndex, idParameters.toIndex);
            return new GetFeatureResult(features);
        }
        if (GetFeatureParameters.Type.SQL.equals(getFeatureParameters.type) && getFeatureParameters instanceof GetFeatureParameters.SQLParameters) {
            GetFeatureParameters.SQLParameters sqlParameters = (GetFeatureParameters.SQLParameters) getFeatureParameters;
            List<Feature> features = this.querySqlFeatures(sqlParameters.datasourceName, sqlParameters.queryParam, getFeatureParameters.targetPrj, getFeatureParameters.maxFeatures, getFeatureParameters.fromIndex, getFeatureParameters.toIndex);
            return new GetFeatureResult(features);
        }
        if (GetFeatureParameters.Type.BOUNDS.equals(getFeatureParameters.type) && getFeatureParameters instanceof GetFeatureParameters.BoundsParameters) {
            GetFeatureParameters.BoundsParameters boundsParameters = (GetFeatureParameters.BoundsParameters) getFeatureParameters;
            List<Feature> features = this.queryByBounds(boundsParameters.datasourceName, boundsParameters.datasetName, boundsParameters.bounds, boundsParameters.attributeFilter, null, boundsParameters.fields, getFeatureParameters.targetPrj, boundsParameters.maxFeatures, getFeatureParameters.fromIndex, getFeatureParameters.toIndex);
            return new GetFeatureResult(features);
        }
        if (GetFeatureParameters.Type.BUFFER.equals(getFeatureParameters.type) && getFeatureParameters instanceof GetFeatureParameters.BufferParameters) {
            GetFeatureParameters.BufferParameters bufferParameters = (GetFeatureParameters.BufferParameters) getFeatureParameters;
            List<Feature> features = this.queryByGeometry(bufferParameters.datasourceName, bufferParameters.datasetName, bufferParameters.geometry, null, bufferParameters.bufferDistance, bufferParameters.attributeFilter, bufferParameters.fields, bufferParameters.targetPrj, bufferParameters.maxFeatures, bufferParameters.fromIndex, bufferParameters.toIndex);
            return new GetFeatureResult(features);
        }
        if (GetFeatureParameters.Type.SPATIAL.equals(getFeatureParameters.type) && getFeatureParameters instanceof GetFeatureParameters.SpatialParameters) {
            GetFeatureParameters.SpatialParameters spatialParameters = (GetFeatureParameters.SpatialParameters) getFeatureParameters;
            List<Feature> features = this.queryByGeometry(spatialParameters.datasourceName, spatialParameters.datasetName, spatialParameters.geometry, spatialParameters.spatialQueryMode, -1, spatialParameters.attributeFilter, spatialParameters.fields, spatialParameters.targetPrj, spatialParameters.maxFeatures, spatialParameters.fromIndex, spatialParameters.toIndex);
            return new GetFeatureResult(features);
        }
        return null;
	}

	/**
	 * Always fetches a fresh list with returnAll=true and stores it in datasourceInfosCache. If
	 * the request raises RestRequestException and handleExeption returns, the field keeps its
	 * previous value, and that value is returned.
	 */
	@Override
	public List<DatasourceInfo> getDatasourceInfos() {

		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append("/data/datasources")
				.append(JSON_SUFFIX);
		urlumer.append(QUERY_SEPARATOR).append(RETURN_ALL_KEY)
				.append(TRUE_PARAM);
		String url = urlumer.toString();
		Request request = new Request(Method.GET, url);
		try {
			datasourceInfosCache = executeRequestForList(request,
					DatasourceInfo.class, CacheModel.WHENDISCONNECTED);
		} catch (RestRequestException e) {
			handleExeption(e);
		}
		return datasourceInfosCache;
	}

	/**
	 * Scans the freshly fetched list for an exact, case-sensitive name match. It returns null when
	 * the list is null or no entry matches.
	 */
	public DatasourceInfo getDatasourceInfo(String datasourceName) {
		if (datasourceName == null || "".equals(datasourceName)) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "datasourceName"));
		}
		List<DatasourceInfo> datasourceInfos = getDatasourceInfos();
		if (datasourceInfos == null) {
			return null;
		}
		DatasourceInfo result = null;
		for (DatasourceInfo datasourceInfo : datasourceInfos) {
			if (datasourceInfo.name.equals(datasourceName)) {
				result = datasourceInfo;
				break;
			}
		}
		return result;
	}

	/**
	 * Only coordUnit, description and distanceUnit of the new info are sent, in a PUT to
	 * {root}/data/datasources/name/{name}.json.
	 */
	public void updateDatasourceInfo(String datasourceName,
			DatasourceInfo newDatasourceInfo) {
		if (datasourceName == null || StringUtils.isEmpty(datasourceName)) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "datasourceName"));
		}
		if (newDatasourceInfo == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "newDatasourceInfo"));
		}
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append(DATASOURCE_PATH)
				.append(datasourceName);
		urlumer.append(JSON_SUFFIX);
		String url = urlumer.toString();
		sendupdateDatasourceInfoRequest(url, newDatasourceInfo);
		// Resetting the cached list means the stale entry is not handed out before the next
		// getDatasourceInfos fetch.
		datasourceInfosCache = null;
	}

	/**
	 * Always fetches the list from the server. The map is filled here but never read here, so each
	 * call costs one GET.
	 */
	@Override
	public List<DatasetInfo> getDatasetInfos(String datasourceName) {
		if (datasourceName == null || "".equals(datasourceName)) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "datasourceName"));
		}
		// Removes any existing entry first, so the put below stores this fresh list instead of
		// being skipped as already present.
		if (datasetInfosCache != null
				&& datasetInfosCache.containsKey(datasourceName)) {
			removeDatasetCache(datasourceName);
		}
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append(DATASOURCE_PATH)
				.append(datasourceName);
		urlumer.append("/datasets");
		urlumer.append(JSON_SUFFIX);
		urlumer.append(QUERY_SEPARATOR).append(RETURN_ALL_KEY)
				.append(TRUE_PARAM);
		String url = urlumer.toString();
		Request request = new Request(Method.GET, url);
		List<DatasetInfo> result = null;
		try {
			result = executeRequestForList(request, DatasetInfo.class,
					CacheModel.WHENDISCONNECTED);
		} catch (RestRequestException e) {
			handleExeption(e);
		}
		// A failed or empty reply leaves the cache untouched and returns null to callers such as
		// getDatasetInfo and getDatasetNames.
		if (result == null) {
			return null;
		}
		try {
			cacheLock.lock();
			if (datasetInfosCache == null) {
				datasetInfosCache = new HashMap<String, List<DatasetInfo>>();
			}
			// Storing only when no entry exists keeps a list that another thread put between the
			// removal above and this point.
			if (!datasetInfosCache.containsKey(datasourceName)) {
				datasetInfosCache.put(datasourceName, result);
			}
		} finally {
			cacheLock.unlock();
		}
		return result;
	}

	/**
	 * Matches the dataset name exactly and case-sensitively within a freshly fetched list; it
	 * returns null when nothing matches or the listing failed.
	 */
	@Override
	public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
		validateNames(datasourceName, datasetName);
		List<DatasetInfo> datasetInfos = getDatasetInfos(datasourceName);
		if (datasetInfos == null) {
			return null;
		}
		DatasetInfo result = null;
		for (DatasetInfo datasetInfo : datasetInfos) {
			if (datasetInfo.name.equals(datasetName)) {
				result = datasetInfo;
				break;
			}
		}
		return result;
	}

	/**
	 * Sends a GET of the dataset resource before the PUT with the new description.
	 */
	@Override
	public void updateDatasetInfo(String datasourceName, String datasetName,
			DatasetInfo newDatasetInfo) {
		validateNames(datasourceName, datasetName);
		if (newDatasetInfo == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "newDatasetInfo"));
		}
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append(DATASOURCE_PATH);
		urlumer.append(datasourceName).append(DATASETS_PATH);
		urlumer.append(datasetName).append(JSON_SUFFIX);

		String url = urlumer.toString();

		// A failed GET here becomes a ServiceRuntimeException, so the PUT below is never sent when
		// the dataset cannot be read.
		sendGetupdateDatasetInfoRequest(url);

		// 发送PUT修改数据集描述
		sendupdateDatasetInfoRequest(url, newDatasetInfo);

		// Only this datasource's dataset list is evicted; the base class cache is not cleared on
		// this path.
		removeDatasetCache(datasourceName);

	}

	/**
	 * Names are checked inside getDomainUrl, so Validate's NullPointerException or
	 * IllegalArgumentException escapes uncaught. Request and JSON parse failures go to
	 * handleExeption, and if that returns, an empty list comes back.
	 */
	@Override
	public List<DomainInfo> getDomainInfos(String datasourceName,
			String datasetName) {

		String domainUrl = null;
		try {
			domainUrl = getDomainUrl(datasourceName, datasetName);
			Request request = new Request(Method.GET, domainUrl);
			String text = executeRequestForText(request, true);

			return parseDomainInfos(text);
		} catch (RestRequestException e) {
			handleExeption(e);
		} catch (JSONException e) {
			handleExeption(new RestRequestException(e));
		}

		return new ArrayList<DomainInfo>();
	}

	/**
	 * Reads the field list of the dataset with a GET of its fields resource and returnAll=true. On
	 * a RestRequestException that handleExeption does not rethrow, it returns null.
	 */
	@Override
	public List<FieldInfo> getFieldInfos(String datasourceName,
			String datasetName) {
		String fieldsUrl;
		validateNames(datasourceName, datasetName);
		fieldsUrl = getFieldsUrl(datasourceName, datasetName);

		StringBuilder urlumer = new StringBuilder();
		urlumer.append(fieldsUrl).append(QUERY_SEPARATOR)
				.append(RETURN_ALL_KEY).append(TRUE_PARAM);
		String url = urlumer.toString();

		fieldsUrl = getFieldsUrl(datasourceName, datasetName);
		Request request = new Request(Method.GET, url);
		List<FieldInfo> result = null;
		try {
			result = executeRequestForList(request, FieldInfo.class);
		} catch (RestRequestException e) {
			handleExeption(e);
		}
		return result;
	}

	/**
	 * Works out one change by comparing the fields the caller wants with the server's current
	 * fields. Fewer fields means a DELETE of the first missing one, the same count means a PUT of
	 * the first changed one, and more fields means a POST of the first added one. Only one field
	 * change is sent per call.
	 */
	@Override
	public void updateFieldInfos(String datasourceName, String datasetName,
			List<FieldInfo> newFieldInfos) {
		validateNames(datasourceName, datasetName);
		if (newFieldInfos == null || newFieldInfos.size() == 0) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "newFieldInfos"));
		}
		FieldInfo targetInfo = null;
		Request request = null;
		String url = "";

		List<FieldInfo> newInfos = new ArrayList<FieldInfo>();
		for (FieldInfo fieldInfo : newFieldInfos) {
			// Names starting with "SM" in any case are left out of both lists before they are
			// compared. Single-character names are kept before substring(0, 2) runs, which would
			// go out of range on them; an empty name would still throw here.
			if (fieldInfo.name.length() == 1
					|| !fieldInfo.name.substring(0, 2).equalsIgnoreCase("SM")) {
				newInfos.add(fieldInfo);
			}
		}
		List<FieldInfo> oldInfos = new ArrayList<FieldInfo>();
		List<FieldInfo> fieldInfos = getFieldInfos(datasourceName, datasetName);
		for (FieldInfo fieldInfo : fieldInfos) {
			if (fieldInfo.name.length() == 1
					|| !fieldInfo.name.substring(0, 2).equalsIgnoreCase("SM")) {
				oldInfos.add(fieldInfo);
			}
		}
		// For example, old fields {A, B, C} and new fields {A, C} give sizes 3 > 2, so
		// findMissingField picks B and a DELETE is prepared for B's field URL.
		if (oldInfos.size() > newInfos.size()) {
			targetInfo = findMissingField(oldInfos, newInfos);
			url = getFieldUrl(datasourceName, datasetName, targetInfo.name);
			request = new Request(Method.DELETE, url);
		} else if (oldInfos.size() >= newInfos.size()) {
			for (FieldInfo oldFieldInfo : oldInfos) {
				for (FieldInfo newFieldInfo : newInfos) {
					if (newFieldInfo.name.equalsIgnoreCase(oldFieldInfo.name)) {
						// Fields are paired by case-insensitive name and compared with equals; the
						// PUT goes to the old field's name, so the new info can carry a changed
						// name.
						if (!newFieldInfo.equals(oldFieldInfo)) {
							targetInfo = newFieldInfo;
							url = getFieldUrl(datasourceName, datasetName,
									oldFieldInfo.name);
							request = new Request(Method.PUT, url);
						}
						break;
					}
				}
				// A non-empty url means a changed field was found, so the outer loop stops and no
				// second change is prepared.
				if (StringUtils.isNotEmpty(url)) {
					break;
				}
			}
		} else {
			targetInfo = findMissingField(newInfos, oldInfos);
			url = getFieldsUrl(datasourceName, datasetName);
			request = new Request(Method.POST, url);
		}
		// When no field differs, targetInfo stays null and no request is sent, though the caches
		// below are still cleared.
		if (targetInfo != null) {
			JSONObject json = (JSONObject) jsonConverter
					.toFormatedObject(targetInfo);
			JsonRepresentation jsonRepresentation = new JsonRepresentation(json);
			request.setEntity(jsonRepresentation);
			MethodResult result = null;
			try {
				result = executeRequest(request, MethodResult.class);
			} catch (RestRequestException e) {
				handleExeption(e);
			}
			// A reply whose succeed flag is false becomes a ServiceRuntimeException carrying the
			// server's error message, or null when the reply has no error object.
			if (result != null && !result.isSucceed()) {
				String errorMsg = null;
				if (result.getError() != null) {
					errorMsg = result.getError().getErrorMsg();
				}
				throw new ServiceRuntimeException(resourceManager.getMessage(
						RDPResource.UPDATEFIELDINFOSFAIL, errorMsg));
			}
		}
		removeDatasetCache(datasourceName);

		clearAllCaches();
	}

	/**
	 * Asks the server for one statistic of a field chosen by its zero-based index. With index 2
	 * the path ends in /fields/2/{mode}.json?byIndex=true, where {mode} is the string form of
	 * statisticMode.
	 */
	@Override
	public double statistic(String datasourceName, String datasetName,
			int fieldIndex, StatisticMode statisticMode) {
		double result = 0;
		validateNames(datasourceName, datasetName);
		if (statisticMode == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "statisticMode"));
		}
		// Negative indexes are rejected before any request; the server decides whether a
		// non-negative index exists.
		if (fieldIndex < 0) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.FIELDLESSTHANZERO));
		}
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append(DATASOURCE_PATH);
		urlumer.append(datasourceName).append(DATASETS_PATH);
		urlumer.append(datasetName).append("/").append("fields");
		urlumer.append("/").append(fieldIndex).append("/");
		urlumer.append(statisticMode).append(JSON_SUFFIX);
		urlumer.append(QUERY_SEPARATOR).append("byIndex").append(TRUE_PARAM);
		String url = urlumer.toString();
		result = requestStatistic(url);
		return result;
	}

	/**
	 * Same request keyed by field name. The name is inserted as a path segment as given, without
	 * URL encoding, and no byIndex flag is sent.
	 */
	@Override
	public double statistic(String datasourceName, String datasetName,
			String fieldName, StatisticMode statisticMode) {
		validateNames(datasourceName, datasetName);
		double result = 0;
		if (fieldName == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "fieldName"));
		}
		if (statisticMode == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "statisticMode"));
		}
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append(DATASOURCE_PATH);
		urlumer.append(datasourceName).append(DATASETS_PATH);
		urlumer.append(datasetName).append("/").append("fields");
		urlumer.append("/").append(fieldName).append("/")
				.append(statisticMode).append(JSON_SUFFIX);
		String url = urlumer.toString();
		result = requestStatistic(url);
		return result;
	}

	/**
	 * Holds no connections or handles of its own, so there is nothing to release.
	 */
	@Override
	public void dispose() {
		// no current method to release
	}

	/**
	 * Gives the base class the setting that applySetting stored, or null if none was accepted.
	 */
	@Override
	protected RestProviderSetting getRestProviderSetting() {
		return providerSetting;
	}

	/**
	 * Returns the server's reply text. If building the JSON fails, the exception message is
	 * returned in place of a reply, and createDataset only logs it.
	 */
	protected String sendCreateDatasetRequest(String createDatasetUrl,
			DatasetInfo datasetInfo) {

		JSONObject json = new JSONObject();
		try {
			json.put("datasetType", datasetInfo.type);
			json.put(DATASET_NAME_KEY, datasetInfo.name);

		} catch (JSONException e) {
			logger.warn(e.getMessage());
			return e.getMessage();
		}
		JsonRepresentation jsonRepresentation = new JsonRepresentation(json);
		Request request = new Request(Method.POST, createDatasetUrl);
		request.setEntity(jsonRepresentation);
		String result = "";
		try {
			result = executeRequestForText(request, CacheModel.NOT);
		} catch (RestRequestException e) {
			handleExeption(e);
		}
		return result;
	}

	/**
	 * The reply is read as text and discarded; failures go to handleExeption.
	 */
	protected void sendDeleteDatasetRequest(String deleteDatasetUrl) {

		Request request = new Request(Method.DELETE, deleteDatasetUrl);
		try {
			executeRequestForText(request, CacheModel.NOT);
		} catch (RestRequestException e) {
			handleExeption(e);
		}

	}

	/**
	 * A JSON building failure is logged and the copy request is silently not sent.
	 */
	protected void sendCopyDatasetRequest(String copyDatasetUrl,
			String srcDatasourceName, String srcDatasetName,
			String destDatasetName) {

		JSONObject json = new JSONObject();
		try {
			json.put("srcDatasourceName", srcDatasourceName);
			json.put("srcDatasetName", srcDatasetName);
			json.put("destDatasetName", destDatasetName);
		} catch (JSONException e) {
			logger.warn(e.getMessage());
			return;
		}
		JsonRepresentation jsonRepresentation = new JsonRepresentation(json);
		Request request = new Request(Method.POST, copyDatasetUrl);
		request.setEntity(jsonRepresentation);

		try {
			executeRequestForText(request, CacheModel.NOT);
		} catch (RestRequestException e) {
			handleExeption(e);
		}

	}

	/**
	 * Returns the reply text, which addFeatures parses as the id list. It stays "" if the request
	 * fails and handleExeption returns.
	 */
	protected String sendAddFeaturesRequest(String addFeaturesUrl,
			List<Feature> targetFeatures) {

		JSONArray jsonArray = (JSONArray) jsonConverter
				.toFormatedObject(targetFeatures);
		JsonRepresentation jsonRepresentation = new JsonRepresentation(jsonArray);
		Request request = new Request(Method.POST, addFeaturesUrl);
		request.setEntity(jsonRepresentation);
		String result = "";
		try {
			result = executeRequestForText(request, CacheModel.NOT);
		} catch (RestRequestException e) {
			handleExeption(e);
		}
		return result;
	}

	/**
	 * A DELETE whose reply is read as bytes and discarded. clearFeatures uses this overload with
	 * the target encoded in the URL.
	 */
	protected void sendDeleteFeaturesRequest(String deleteFeaturesUrl) {
		Request request = new Request(Method.DELETE, deleteFeaturesUrl);

		try {
			executeRequestForByteArray(request, CacheModel.NOT);
		} catch (RestRequestException e) {
			handleExeption(e);
		}
	}

	/**
	 * Despite the name, this sends a POST with the JSON text as its body; deleteFeaturesWithBody
	 * puts _method=DELETE and the delete mode in the URL.
	 */
	protected String sendDeleteFeaturesRequest(String deleteFeaturesUrl,
			String params) {

		JsonRepresentation jsonRepresentation = new JsonRepresentation(params);
		Request request = new Request(Method.POST, deleteFeaturesUrl);
		request.setEntity(jsonRepresentation);
		String result = "";
		try {
			result = executeRequestForText(request, CacheModel.NOT);
		} catch (RestRequestException e) {
			handleExeption(e);
		}
		return result;
	}

	/**
	 * The reply bytes are discarded; failures go to handleExeption.
	 */
	protected void sendUpdateFeaturesRequest(String updateFeaturesUrl,
			List<Feature> targetFeatures) {

		JSONArray jsonArray = (JSONArray) jsonConverter
				.toFormatedObject(targetFeatures);
		Request request = new Request(Method.POST, updateFeaturesUrl);
		request.setEntity(new JsonRepresentation(jsonArray));
		try {
			executeRequestForByteArray(request, CacheModel.NOT);
		} catch (RestRequestException e) {
			handleExeption(e);
		}
	}

	protected void sendupdateDatasourceInfoRequest(String url,
			DatasourceInfo newDatasourceInfo) {
		JSONObject json = new JSONObject();
		try {
			json.put("coordUnit", newDatasourceInfo.coordUnit);
			json.put("description",
					newDatasourceInfo.description);
			json.put("distanceUnit", newDatasourceInfo.distanceUnit);
		} catch (JSONException e) {

			logger.warn(e.getMessage());
			return;
		}
		// The cache is reset only after the body has been built, so a JSON error leaves it as it
		// was; updateDatasourceInfo resets it again after this returns.
		datasourceInfosCache = null;
		Request request = new Request(Method.PUT, url);
		request.setEntity(new JsonRepresentation(json));
		try {
			executeRequestForText(request, CacheModel.NOT);
		} catch (RestRequestException e) {
			handleExeption(e);
		}
	}

	/**
	 * A GET used as an existence check before updating. Its reply bytes are ignored, and any
	 * RestRequestException is turned into ServiceRuntimeException.
	 */
	protected void sendGetupdateDatasetInfoRequest(String url) {
		Request request = new Request(Method.GET, url);

		try {
			executeRequestForByteArray(request, CacheModel.NOT);
		} catch (RestRequestException e) {
			throw new ServiceRuntimeException(
					resourceManager.getMessage(RDPResource.REQUEST_NOT_SUCCESS));
		}
	}

	/**
	 * Sends description and projection for every dataset kind, plus charset and isFileCache for
	 * vector, palette for image, or noValue for grid, chosen by the instanceof chain.
	 */
	protected void sendupdateDatasetInfoRequest(String url,
			DatasetInfo newDatasetInfo) {
		JSONObject json = new JSONObject();
		try {
			JSONObject prjJson = (JSONObject) jsonConverter
					.toFormatedObject(newDatasetInfo.prjCoordSys);

			json.put("description", newDatasetInfo.description);
			json.put("prjCoordSys", prjJson);
			if (newDatasetInfo instanceof DatasetVectorInfo) {
				json.put("charset", ((DatasetVectorInfo) newDatasetInfo).charset);
				json.put("isFileCache",
						((DatasetVectorInfo) newDatasetInfo).isFileCache);
			}else if (newDatasetInfo instanceof DatasetImageInfo) {
				json.put("palette", ((DatasetImageInfo) newDatasetInfo).palette);
			}
			else if (newDatasetInfo instanceof DatasetGridInfo) {
				json.put("noValue", ((DatasetGridInfo) newDatasetInfo).noValue);
			}
		} catch (JSONException e) {

			logger.warn(e.getMessage());
			return;
		}
		Request request = new Request(Method.PUT, url);
		request.setEntity(new JsonRepresentation(json));
		try {
			executeRequestForByteArray(request, CacheModel.NOT);
		} catch (RestRequestException e) {
			handleExeption(e);
		}
	}

	/**
	 * Two checks can reject the setting. A blank URL is logged and returns before anything is
	 * stored. A URL made only of slashes, such as "///", passes the first check, so
	 * providerSetting and super.init are already applied, but it trims to empty and serviceRootUrl
	 * is left unset.
	 */
	private void applySetting(RestDataProviderSetting setting) {
		if (setting.restServiceRootURL == null
				|| setting.restServiceRootURL.trim().length() == 0) {
			logger.error(RDPResource.INVALID_SERVICE_URL,
					setting.restServiceRootURL);

			return;
		}
		providerSetting = setting;
		super.init(setting);

		String rootUrl = setting.restServiceRootURL.trim();
		// Removes every trailing slash, so " /svc// " becomes "/svc" and later path constants add
		// their own leading slash.
		while (rootUrl.endsWith("/")) {
			rootUrl = rootUrl.substring(0, rootUrl.length() - 1);
		}
		if (rootUrl.length() == 0) {
			logger.error(RDPResource.INVALID_SERVICE_URL,
					setting.restServiceRootURL);

			return;
		}
		serviceRootUrl = rootUrl;
		// Tells jsonConverter that DatasourceContent.childUriList is a List of String, so those
		// elements are typed when replies are converted.
		JsonConverter.FieldInfo fieldInfo = new JsonConverter.FieldInfo();
		fieldInfo.type = List.class;
		fieldInfo.elementTypes = new Class[] { String.class };
		jsonConverter.addTypeRestrict(DatasourceContent.class, "childUriList",
				fieldInfo);
	}

	/**
	 * Serializes the ids to JSON and URL-encodes them as UTF-8, so {1, 2} becomes
	 * "ids=%5B1%2C2%5D". It joins with "?", so it expects a URL that has no query yet. With null
	 * ids the URL comes back unchanged.
	 */
	private String appendIdsParam(String url, int[] ids) {
		String result = url;
		String ret = null;
		if (ids != null) {
			JSONArray jsonArray = (JSONArray) jsonConverter
					.toFormatedObject(ids);
			String body = jsonArray.toString();
			try {
				ret = URLEncoder.encode(body, "utf-8");
			} catch (UnsupportedEncodingException e) {
				throw new ServiceRuntimeException(e);
			}
			result += QUERY_SEPARATOR + "ids=" + ret;
		}
		return result;
	}

	/**
	 * Builds one slot per feature and leaves a slot null when the feature or its geometry is null;
	 * the whole array is passed to Rectangle2D.union.
	 */
	private Rectangle2D computeBounds(List<Feature> features) {
		Rectangle2D[] rects = new Rectangle2D[features.size()];
		for (int i = 0; i < features.size(); i++) {
			if (features.get(i)!=null&&features.get(i).geometry!=null) {
			    rects[i] = features.get(i).geometry.getBounds();	
			}
			
		}
		return Rectangle2D.union(rects);
	}

	/**
	 * A non-null mode gives a spatial query and a null mode gives a buffer query. A non-empty
	 * attributeFilter switches either one to its _ATTRIBUTEFILTER variant.
	 */
	private List<Feature> queryByGeometry(String datasourceName,
			String datasetName, Geometry geometry, SpatialQueryMode mode,
			double bufferDistance, String attributeFilter, String[] fields,
			PrjCoordSys targetPrj, int maxFeatures, int fromIndex, int toIndex) {
		List<Feature> result = null;
		validateNames(datasourceName, datasetName);

		if (geometry == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					RDPResource.PARAM_NULL, "geometry"));
		}
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append("/data/featureResults")
				.append(".java");
		urlumer.append(QUERY_SEPARATOR).append("returnContent")
				.append(TRUE_PARAM).append("&");
		urlumer.append("returnFeaturesOnly").append(TRUE_PARAM);
		String url = appendIndexRange(urlumer.toString(), fromIndex, toIndex);
		Request request = new Request(Method.POST, url);
		String[] datasetNames = new String[1];
		String dataRestDatasetName = getDataRestDatasetName(datasourceName,
				datasetName);
		datasetNames[0] = dataRestDatasetName;
		JSONObject json = new JSONObject();
		try {
			if (mode != null) {
				if (attributeFilter != null && !"".equals(attributeFilter)) {
					json.put(GET_FEATURE_MODE_KEY,
							GetFeatureMode.SPATIAL_ATTRIBUTEFILTER);
				} else {
					json.put(GET_FEATURE_MODE_KEY, GetFeatureMode.SPATIAL);
				}
				// Only the value that belongs to the chosen mode is sent, spatialQueryMode or
				// bufferDistance, never both.
				json.put("spatialQueryMode", mode);
			} else {
				if (attributeFilter != null && !"".equals(attributeFilter)) {
					json.put(GET_FEATURE_MODE_KEY,
							GetFeatureMode.BUFFER_ATTRIBUTEFILTER);
				} else {
					json.put(GET_FEATURE_MODE_KEY, GetFeatureMode.BUFFER);
				}
				json.put("bufferDistance", bufferDistance);
			}
            if (maxFeatures > 0) {
                json.put("maxFeatures", maxFeatures);
            }
			if (targetPrj != null) {
				JSONObject targetPrjObj = (JSONObject) jsonConverter
						.toFormatedObject(targetPrj);
				json.put(TARGET_PRJ_KEY, targetPrjObj);
			}
			JSONArray datasetNamesObj = (JSONArray) jsonConverter
					.toFormatedObject(datasetNames);
			json.put("datasetNames", datasetNamesObj);
			JSONObject geometryObj = (JSONObject) jsonConverter
					.toFormatedObject(geometry);
			json.put("geometry", geometryObj);
			// With org.json, putting a null value removes the key, so a null filter is simply left
			// out of the body.
			json.put("attributeFilter", attributeFilter);
			// Requested fields travel inside a QueryParameter built for this request and holding
			// only a copy of the field names.
			if (fields != null) {
				QueryParameter queryParameter = new QueryParameter();
				queryParameter.fields = Arrays.copyOf(fields, fields.length);
				JSONObject queryParameterJSON = (JSONObject) jsonConverter
						.toFormatedObject(queryParameter);
				json.put("queryParameter", queryParameterJSON);
			}

		} catch (JSONException e) {
			logger.warn(e.getMessage());
			return null;
		}
		JsonRepresentation jsonRepresentation = new JsonRepresentation(json);
		request.setEntity(jsonRepresentation);
		result = executeFeatureQuery(request);
		return result;
	}

	/**
	 * Non-null bounds give a bounds query, and null bounds give an ID query using ids. Names are
	 * checked by getDataRestDatasetName before any JSON is built.
	 */
	private List<Feature> queryByBounds(String datasourceName,
			String datasetName, Rectangle2D bounds, String attributeFilter,
			int[] ids, String[] fields, PrjCoordSys targetPrj, int maxFeatures,
			int fromIndex, int toIndex) {
		List<Feature> result = null;
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append("/data/featureResults")
				.append(".java");
		urlumer.append(QUERY_SEPARATOR).append("returnContent")
				.append(TRUE_PARAM).append("&");
		urlumer.append("returnFeaturesOnly").append(TRUE_PARAM);
		String url = appendIndexRange(urlumer.toString(), fromIndex, toIndex);
		Request request = new Request(Method.POST, url);
		String[] datasetNames = new String[1];
		String dataRestDatasetName = getDataRestDatasetName(datasourceName,
				datasetName);
		datasetNames[0] = dataRestDatasetName;
		JSONObject json = new JSONObject();
		try {
			if (bounds != null) {
				// The attribute filter is sent only together with bounds; in ID mode it is not
				// part of the body.
				if (attributeFilter != null && !"".equals(attributeFilter)) {
					json.put(GET_FEATURE_MODE_KEY,
							GetFeatureMode.BOUNDS_ATTRIBUTEFILTER);
					json.put("attributeFilter", attributeFilter);
				} else {
					json.put(GET_FEATURE_MODE_KEY, GetFeatureMode.BOUNDS);
				}
				JSONObject boundsJson = (JSONObject) jsonConverter
						.toFormatedObject(bounds);
				json.put("bounds", boundsJson);
			} else {
				json.put(GET_FEATURE_MODE_KEY, GetFeatureMode.ID);
				JSONArray idsJson = (JSONArray) jsonConverter.toFormatedObject(ids);
				json.put("ids", idsJson);
			}
			if (fields != null) {
				QueryParameter queryParameter = new QueryParameter();
				queryParameter.fields = Arrays.copyOf(fields, fields.length);
				JSONObject queryParameterJSON = (JSONObject) jsonConverter
						.toFormatedObject(queryParameter);
				json.put("queryParameter", queryParameterJSON);
			}
            if (maxFeatures > 0) {
                json.put("maxFeatures", maxFeatures);
            }
			JSONArray datasetNamesObj = (JSONArray) jsonConverter
					.toFormatedObject(datasetNames);
			json.put("datasetNames", datasetNamesObj);
			if (targetPrj != null) {
				JSONObject targetPrjObj = (JSONObject) jsonConverter
						.toFormatedObject(targetPrj);
				json.put(TARGET_PRJ_KEY, targetPrjObj);
			}
		} catch (JSONException e) {
			logger.warn(e.getMessage());
			return null;
		}

		JsonRepresentation jsonRepresentation = new JsonRepresentation(json);
		request.setEntity(jsonRepresentation);
		result = executeFeatureQuery(request);
		return result;
	}

	/**
	 * Builds the dataset reference that the featureResults service expects: "ds" and "roads" give
	 * "ds:roads". If the datasource name already contains ":", such as "a:b", the result is
	 * "a:b:datasetNameIs:roads", so the split point stays clear.
	 */
	protected String getDataRestDatasetName(String datasourceName,
			String datasetName) {
		validateNames(datasourceName, datasetName);
		if (StringUtils.contains(datasourceName, ":")) {
			StringBuilder dataRestDataset = new StringBuilder();
			dataRestDataset.append(datasourceName).append(":datasetNameIs:")
					.append(datasetName);
			return dataRestDataset.toString();
		}
		return datasourceName + ":" + datasetName;
	}

	/**
	 * Builds {root}/data/datasources/name/{ds}/datasets/name/{dataset}/domain.json after checking
	 * both names.
	 */
	private String getDomainUrl(String datasourceName, String datasetName) {
		validateNames(datasourceName, datasetName);
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append(DATASOURCE_PATH);
		urlumer.append(datasourceName).append(DATASETS_PATH);
		urlumer.append(datasetName).append("/domain").append(JSON_SUFFIX);
		return urlumer.toString();
	}

	/**
	 * The collection URL used for reading fields and for POSTing a new field in updateFieldInfos.
	 */
	private String getFieldsUrl(String datasourceName, String datasetName) {
		validateNames(datasourceName, datasetName);
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append(DATASOURCE_PATH);
		urlumer.append(datasourceName).append(DATASETS_PATH);
		urlumer.append(datasetName).append("/").append("fields")
				.append(".java");
		return urlumer.toString();
	}

	/**
	 * Builds the URL of one named field, the target of the DELETE and PUT requests in
	 * updateFieldInfos.
	 */
	private String getFieldUrl(String datasourceName, String datasetName,
			String fieldName) {
		validateNames(datasourceName, datasetName);
		StringBuilder urlumer = new StringBuilder();
		urlumer.append(serviceRootUrl).append(DATASOURCE_PATH);
		urlumer.append(datasourceName).append(DATASETS_PATH);
		urlumer.append(datasetName).append("/").append("fields").append("/")
				.append(fieldName).append(".java");
		return urlumer.toString();
	}

	/**
	 * Returns the first entry of the first list that the second list does not contain, using
	 * FieldInfo.equals, or null if every entry is present.
	 */
	private FieldInfo findMissingField(List<FieldInfo> fieldInfos,
			List<FieldInfo> newFieldInfos) {
		FieldInfo targetInfo = null;
		for (FieldInfo fieldInfo : fieldInfos) {
			if (!(newFieldInfos.contains(fieldInfo))) {
				targetInfo = fieldInfo;
				break;
			}
		}
		return targetInfo;
	}

	/**
	 * Validate.notEmpty throws NullPointerException for a null name and IllegalArgumentException
	 * for an empty one, each with the localized message. Both messages are built on every call,
	 * even when the names are valid.
	 */
	private void validateNames(String datasourceName, String datasetName) {
		String dmsg = resourceManager.getMessage(
				RDPResource.PARAM_NULL, "datasourceName");
		String ddmsg = resourceManager.getMessage(
				RDPResource.PARAM_NULL, "datasetName");
		Validate.notEmpty(datasourceName, dmsg);
		Validate.notEmpty(datasetName, ddmsg);
	}

	private boolean isOkStatus(Map<String, Object> result) {

		boolean ok = false;
		Status status = (Status) result.get(STATUS_KEY);
		if (status != null && status.equals(Status.SUCCESS_OK)) {
			ok = true;
		}
		return ok;
	}

	/**
	 * Removing under cacheLock keeps this from racing with the lazy map creation and the put in
	 * getDatasetInfos.
	 */
	private void removeDatasetCache(String datasourceName) {
		try {
			cacheLock.lock();
			if (datasetInfosCache != null
					&& datasetInfosCache.containsKey(datasourceName)) {
				datasetInfosCache.remove(datasourceName);
			}
		} finally {
			cacheLock.unlock();
		}
	}

	/**
	 * Clears the cache that RestProviderBase keeps for request results; the dataset-info map here
	 * is handled separately by removeDatasetCache.
	 */
	private void clearAllCaches() {
		super.clearCache();
	}

	private boolean isCreatedStatus(Map<String, Object> result) {
        if (result == null) {
            return false;
        }
		return ((Status) result.get(STATUS_KEY)).equals(Status.SUCCESS_CREATED);
	}
	/**
	 * The shared last step of every feature query. It reads the reply as a list of Feature and
	 * returns null when a RestRequestException is passed to handleExeption and that returns.
	 */
	private List<Feature> executeFeatureQuery(Request request){
        List<Feature> result = null;
        try {
            result = executeRequestForList(request, Feature.class, true);
        } catch (RestRequestException e) {
            handleExeption(e);
        }
        return result;
	}

	/**
	 * Returns 0 when the request fails without a rethrow or the reply cannot be read, so a real
	 * result of 0 and a failure look the same to callers.
	 */
	private double requestStatistic(String url) {
		double result = 0;
		Request request = new Request(Method.GET, url);
		StatisticResult statisticResult = null;
		try {
			statisticResult = executeRequest(request, StatisticResult.class, true);
		} catch (RestRequestException e) {
			handleExeption(e);
		}
		if(statisticResult !=null){
			result = statisticResult.result;
		}
		return result;
	}

	/**
	 * Empty text gives an empty list. Otherwise each array element is re-read as an object and
	 * bound by its "type": "RANGE" gives RangeDomainInfo and any other value gives CodeDomainInfo.
	 * With org.json, a missing "type" key makes get throw JSONException.
	 */
	private List<DomainInfo> parseDomainInfos(String domainIfnosTxt)
			throws JSONException {
		if (StringUtils.isEmpty(domainIfnosTxt)) {
			return new ArrayList<DomainInfo>();
		}
		List<DomainInfo> infos = new ArrayList<DomainInfo>();

		final JSONArray array = new JSONArray(domainIfnosTxt);
		FastJsonUtils fastJsonUtils = new FastJsonUtils();
		for (int i = 0; i < array.length(); i++) {
			String infoText = array.optString(i);

			JSONObject jsonObject = new JSONObject(infoText);
			String type = (String) jsonObject.get("type");
			if (StringUtils.equals(type, "RANGE")) {
				infos.add(fastJsonUtils.fromJson(infoText,
						RangeDomainInfo.class));
			} else {
				infos.add(fastJsonUtils.fromJson(infoText, CodeDomainInfo.class));
			}

		}

		return infos;
	}

    /**
     * Deletes by SQL. queryParameters.name names the dataset, and the whole parameter object is
     * sent as JSON with DeleteMode.SQL; no ids are known, so the result carries none.
     */
    @Override
    public EditResult deleteFeatures(String datasourceName, QueryParameter queryParameters) {
        this.validateNames(datasourceName, queryParameters.name);
        JSONObject json = (JSONObject) jsonConverter.toFormatedObject(queryParameters);
        return this.deleteFeaturesWithBody(datasourceName, queryParameters.name, json.toString(), null, DeleteMode.SQL);
    }
    /**
     * Shared by both delete forms; it builds a URL such as
     * {root}/data/datasources/name/ds/datasets/name/roads/features.json?_method=DELETE&deleteMode=IDS.
     * succeed is set once the send returns, and the reply text is not inspected.
     */
    private EditResult deleteFeaturesWithBody(String datasourceName, String datasetName, String params,
        int[] targetIds, DeleteMode deleteMode) {
        StringBuilder urlumer = new StringBuilder();
        urlumer.append(this.serviceRootUrl).append("/data/datasources/name/").append(datasourceName);
        urlumer.append("/datasets/name/").append(datasetName).append("/features").append(".json");
        urlumer.append("?").append("_method=DELETE").append("&").append("deleteMode=").append(deleteMode.name());
        String url = urlumer.toString();
        EditResult result = new EditResult();
        this.sendDeleteFeaturesRequest(url, params);
        result.succeed = true;
        // Ids are echoed only in IDS mode, as a copy, so later changes to the caller's array do
        // not reach the result.
        if (targetIds != null) {
            result.ids = Arrays.copyOf(targetIds, targetIds.length);
        }
        this.removeDatasetCache(datasourceName);
        this.clearAllCaches();
        return result;
    }

    /**
     * Returns the names in server order, an empty list when the datasource has no datasets, and
     * null when the listing failed.
     */
    public List<String> getDatasetNames(String datasourceName) {
        List<DatasetInfo> datasetInfos = this.getDatasetInfos(datasourceName);
        List<String> names = new ArrayList<String>();
        if (datasetInfos != null) {
            if (datasetInfos.size() == 0) {
                return names;
            }
            for (int i = 0; i<datasetInfos.size(); ++i) {
                names.add(datasetInfos.get(i).name);
            }
            return names;
        }
        return null;
    }

    /**
     * Paged ID query: fromIndex and toIndex are passed to appendIndexRange, and maxFeatures stays
     * -1, so it is not sent.
     */
    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields, int fromIndex, int toIndex) {
        this.validateNames(datasourceName, datasetName);
        if (ids == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(RDPResource.PARAM_NULL, "ids"));
        }
        return this.queryByBounds(datasourceName, datasetName, null, null, ids, fields, null, -1, fromIndex, toIndex);
    }
    
    /**
     * toIndex is treated as exclusive and sent as inclusive: fromIndex 0 and toIndex 10 append
     * "&fromIndex=0&toIndex=9". A negative fromIndex or a toIndex of 0 or below leaves the URL
     * unchanged. It joins with "&", so the URL must already have a query, as the featureResults
     * URLs do.
     */
    private String appendIndexRange(String url, int fromIndex, int toIndex) {
        String result = url;
        if (fromIndex >= 0 && toIndex > 0) {
            result += "&fromIndex=" + fromIndex + "&toIndex=" + (toIndex - 1);
        }
        return result;
    }

    /**
     * Checks bounds for null and validity before the query. Names are checked later, in
     * getDataRestDatasetName, and the query runs with no limit and no paging.
     */
    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String attributeFilter, String[] fields, PrjCoordSys targetPrj) {
        if (bounds == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(RDPResource.PARAM_NULL, "bounds"));
        }
        if (!bounds.isValid()) {
            throw new IllegalArgumentException(resourceManager.getMessage(RDPResource.BOUNDS_INVALID));
        }
        return this.queryByBounds(datasourceName, datasetName, bounds, attributeFilter, null, fields, targetPrj, -1, 0, 0);
    }

    /**
     * SQL query with an optional limit and target projection but no paging.
     */
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParameters, int maxFeatures, PrjCoordSys targetPrj) {
        return this.querySqlFeatures(datasourceName, queryParameters, targetPrj, maxFeatures, 0, 0);
    }

    /**
     * Spatial query with an optional target projection. A null spatialQueryMode makes
     * queryByGeometry send a buffer query with distance -1.
     */
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields, PrjCoordSys targetPrj) {
        return this.queryByGeometry(datasourceName, datasetName, geometry, spatialQueryMode, -1, attributeFilter, fields, targetPrj, -1, 0, 0);
    }
}

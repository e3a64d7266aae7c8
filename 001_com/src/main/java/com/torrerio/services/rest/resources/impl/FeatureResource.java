/*
 * Serves one feature of a dataset over REST, answering GET, PUT, HEAD and DELETE. The constructor
 * reads the datasource, dataset and feature from the request path, either by a feature index or by
 * ID, and loads the feature once. It also records the output format taken from the preferred media
 * type. getResourceContent then wraps that cached feature as KML, GeoRSS or a binary stream, or
 * returns it as is. update and doDelete send edits to the same Data component and write each
 * outcome to the operation log. Component exceptions are mapped to HTTP statuses: bad arguments to
 * 400, unsupported edits to 405, data errors to 500 and license errors to 503.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.AttachmentAndMetadata;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.NotSupportedEditException;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeoModel3D;
import com.torrerio.services.protocols.georss.GeoRSSObject;
import com.torrerio.services.protocols.georss.GeoRSSSerializerRegistry;
import com.torrerio.services.protocols.kml.KMLObject;
import com.torrerio.services.protocols.kml.XMLSerializerRegistry;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.encoders.FeatureGeoRSSSimpleSerializer;
import com.torrerio.services.rest.encoders.FeatureSerializer;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class FeatureResource extends FeatureResourceBase {
	private static ResourceManager resourceManager = new ResourceManager(
			"resource.DataRestResourceResource");

	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
			resourceManager);

	private static LocLogger logger = loggerFactory
			.getLocLogger(FeatureResource.class);

	/**
	 * 操作日志资源对象
	 */
	private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
			"resource.DataRestResourceResource");

	private static final LocLogger operationLogger = LogUtil
			.getOperationLocLogger(DatasetResource.class,
					operationResourceManager);

	/** 是否查询KML格式要素 */
	private boolean kmlFormat = false;

	/**
	 * Set in the constructor when the preferred media type is application/georss;
	 * getResourceContent then returns a GeoRSSObject.
	 */
	private boolean geoRssFormat = false;

	/**
	 * Set when the preferred media type is application/stream; it decides whether a 3D model's
	 * bytes are kept and written out as binary.
	 */
	private boolean streamFormat = false;

	/** resource的URL */
	private String resourceUrl = null;

	/** datasource name */
	private String datasourceName;

	/** dataset name */
	private String datasetName;

	/** feature id */
	private int featureId;

	/** feature 的String id */
	private String featureStringId = null;

	/** feature */
	private Feature feature;

	/** 数据工具类 */
	private DataUtil dataUtil;

	/** Data Component */
	private Data dataComponent;

	/**
	 * 操作日志基本信息
	 */
	private OperationLogBasicInfo operationLogInfo;

	// GeoRssSerializerRegistry作为Data输出使用
	static {
		// Runs once at class load, so the KML and GeoRSS registries hold serializers for Feature
		// before any instance of this resource is built.
		XMLSerializerRegistry.getInstance().registry(Feature.class,
				new FeatureSerializer());

		GeoRSSSerializerRegistry.getInstance().registry(Feature.class,
				new FeatureGeoRSSSimpleSerializer());
	}

	public FeatureResource(Context context, Request request, Response response)
			throws DataException {
		super(context, request, response);

		// Any HttpException thrown inside, including the 400 or 500 from queryFeature, passes
		// through unchanged; every other exception becomes a 400 carrying its message.
		try {
			// 添加支持的操作方法
			List<String> supportedOperations = new ArrayList<String>();
			supportedOperations.add("GET"); // 获取要素信息
			supportedOperations.add("PUT"); // 更新要素信息
			supportedOperations.add("HEAD");
			supportedOperations.add("DELETE"); // 删除要素
			super.addSupportedOperations(supportedOperations);

			this.dataUtil = new DataUtil(this);
			// 构建操作日志信息
			operationLogInfo = DataUtil.getOpLogInfo(request);

			// There are two ways to find the feature. The featureIndex path gets the names,
			// component and feature from one DataUtil call. The other path resolves each part from
			// the request and then queries by ID.
			if (getRequest().getAttributes().containsKey("featureIndex")) {
				// 按索引值查询
				DataUtil.FeatureIndexRelatedInfo info = dataUtil
						.getFeatureIndexRelatedInfo();

				this.datasourceName = info.datasourceName;
				this.datasetName = info.datasetName;
				this.dataComponent = info.dataComponent;
				this.feature = info.feature;

				// A lookup by index that finds nothing leaves the feature null and the ID 0, so
				// isResourceExist reports false.
				if (this.feature != null) {
					this.featureId = this.feature.getID(); // 记录已经查询过的结果
					this.featureStringId = feature.stringID;
				} else {
					this.featureId = 0;
				}
			} else {
				this.datasourceName = dataUtil.getDatasourceName(getRequest());

				this.dataComponent = dataUtil
						.getDataComponent(this.datasourceName);

				this.datasetName = dataUtil.getDatasetName(
						this.dataComponent, getRequest());

				// 获取feature ID，如果解析出来的ID不是整型，则按照字符型ID处理
				try {
					// A non-numeric ID makes this call throw NumberFormatException; the ID is then
					// read as a string, and queryFeature and doDelete use that string ID first.
					this.featureId = dataUtil.getFeatureIdFromRequest();
				} catch (java.lang.NumberFormatException e) {
					this.featureStringId = dataUtil
							.getFeatureIdFromRequestForStringIDFeature();
				}

				this.feature = this.queryFeature();
			}

			// Kept as the KML uri and the GeoRSS link in getResourceContent.
			this.resourceUrl = request.getResourceRef().toUrl().toString();

			MediaType mediaType = this.getPreferredVariant().getMediaType();
			// These checks are independent, but a media type can have only one name, so at most
			// one format flag is set.
			if ("application/kml".equals(mediaType.getName())) {
				this.kmlFormat = true;
			}
			if ("application/georss".equals(mediaType.getName())) {
				this.geoRssFormat = true;
			}

			// Only stream output keeps a 3D model's bytes; every other format drops them here,
			// before any output is built.
			if ("application/stream".equals(mediaType.getName())) {
				this.streamFormat = true;
			} else if (this.feature != null
					&& this.feature.geometry instanceof GeoModel3D) {
				// 如果查询的是三维对象，去掉模型文件数据
				((GeoModel3D) this.feature.geometry).model = null;
			}
			// Hands the names and component to the base class, which uses them to filter the
			// supported media types.
			setDataConfig(datasetName, datasourceName, dataComponent);
		} catch (Exception e) {
			if (e instanceof HttpException) {
				throw (HttpException) e;
			}
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					e.getMessage(), e);
		}
	}

	@Override
	public final boolean isResourceExist() {
		// The dataset must exist and the feature must have been found; a DataException while
		// checking counts as absent.
		try {
			return this.dataComponent.containsDataset(this.datasourceName,
					this.datasetName) && this.feature != null;
		} catch (DataException e) {
			return false;
		}
	}

	@Override
	protected final Object getRealtimeResourceStatus() {
		return null;
	}

	/**
	 * 当 Resource 需要输出某个子资源时(即 xxx/resource1+xxx/resource1/child)，
	 * getAllChildResourceStatus 返回所有子资源的名称，这些子资源在向前台输出Resource信息时，
	 * 将会根据此名称获取对应的子资源实例(然后使用实例的 getResourceContent 方法获子资源的内容)。
	 * 不需要提供子资源时直接返回null或空集合即可。 此方法无需考虑是否合法， 传入的"URL_key" 一定满足以下条件：
	 * getRestContext().getVersion()+"/"+getServiceTypeURL
	 * ()+"/"+getServiceId()+"/"+getTag
	 * ()+"/"+getResourceId()+"/"+"URL_key"是子资源所列举的路径功能，或者是子资源所列举的路径功能的父路径功能。
	 * 
	 * @param url
	 * @return
	 */
	@Override
	public final Object getChildResourceStatus(String url) {
		return null;
	}

	/**
	 * Builds the response from the feature loaded in the constructor. Nothing is queried again
	 * here.
	 */
	@Override
	public final Object getResourceContent() {

		String extractGeometry = getQueryParameter(this.getRequest(),
				"hasGeometry");
		// With hasGeometry=false in any letter case, the geometry is dropped from the output. Its
		// id is read first and then set as the feature's ID.
		if (extractGeometry != null
				&& extractGeometry.equalsIgnoreCase(String.valueOf(false))) {
			if (this.feature.geometry != null) {
				int id = this.feature.geometry.id;
				this.feature.geometry = null;
				this.feature.setID(id);
			}
		}
		if (this.kmlFormat) {
			KMLObject kmlObject = new KMLObject();
			kmlObject.value = this.feature;
			kmlObject.uri = resourceUrl;
			kmlObject.id = datasourceName + "-" + datasetName;
			return kmlObject;
		}

		if (this.geoRssFormat) {
			GeoRSSObject geoRssObject = new GeoRSSObject();
			geoRssObject.value = this.feature;
			geoRssObject.linkUrl = resourceUrl;

			return geoRssObject;
		}

		// Binary layout, all integers as 4-byte little-endian: metadata length, UTF-8 JSON
		// metadata, model count, then each model's length, then all model bytes joined. For
		// example, 10 bytes of JSON and one 300-byte model give 4+10+4+4+300 = 322 bytes. A
		// feature whose geometry is not a GeoModel3D gets a count of 0 and no model part.
		if (this.streamFormat) {

			List<byte[]> modelDatas = new ArrayList<byte[]>();

			// A 3D geometry with no model still adds an empty entry, so it is written as a count
			// of 1 and a length of 0.
			if (this.feature.geometry instanceof GeoModel3D) {
				GeoModel3D gm = (GeoModel3D) this.feature.geometry;

				if (gm.model != null) {
					// The model is copied out and then cleared, so its bytes go only in the binary
					// part and not into the JSON metadata built below.
					modelDatas.add(gm.model.clone());
					gm.model = null;
				} else {
					modelDatas.add(new byte[0]);
				}
			}

			JsonConverter jsonConverter = new JsonConverter();
			String featureJsonString = toFormatedObject(feature,
					jsonConverter).toString();
			byte[] metaBytes = new byte[] {};
			try {
				metaBytes = featureJsonString.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}

			byte[] metaBytesCount = toLittleEndianBytes(metaBytes.length);
			byte[] streamBytes = ArrayUtils.EMPTY_BYTE_ARRAY;
			byte[] total = ArrayUtils.addAll(metaBytesCount, metaBytes);
			byte[] modelCount = toLittleEndianBytes(modelDatas.size());
			total = ArrayUtils.addAll(total, modelCount);

			// Lengths are appended straight after the count, while the model bytes gather in a
			// separate array that is added after all the lengths.
			for (int index = 0; index < modelDatas.size(); index++) {
				byte[] modelLength = toLittleEndianBytes(modelDatas.get(index).length);
				total = ArrayUtils.addAll(total, modelLength);
				streamBytes = ArrayUtils.addAll(streamBytes,
						modelDatas.get(index));
			}

			total = ArrayUtils.addAll(total, streamBytes);

			return total;
		}
		return this.feature;
	}

	@Override
	public final boolean isUpdate() {
		// PUT counts as an update only while the feature exists; createChild and create do
		// nothing.
		return isResourceExist();
	}

	/**
	 * 将 Request 请求实体的表述转为对象。使用 decoder 转换。
	 * 当该实体表述不能转换为对象时会抛出异常。子类可基于该方法实现逻辑内容的分离。
	 */
	@Override
	public final Object getRequestEntityObject() {
		// The decoder is chosen by the request's content type, and the entity text is parsed into
		// a Feature. Any failure is logged at debug level and answered with 400.
		MediaType mediaType = this.getRequestEntityVariant().getMediaType();

		Decoder decoder = getAdaptedDecoder(mediaType);
		Object obj = null;

		try {
			obj = decoder.toObject(this.getRequest().getEntityAsText(),
					Feature.class);
		} catch (Exception e) {
			String msg = Tool.getExceptionMsg("error", e);
			logger.debug(msg);
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager
							.getMessage(DataRestResource.FEATURERESOURCE_GETREQUESTENTITY_ENTITYTOOBJECT_FAIL
									.name()), e);
		}

		return obj;
	}

	@Override
	public final void checkRequestEntityObjectValid(Object obj) {
		// A null result or one that is not a Feature is rejected with 400 before update is called.
		if (obj == null) {
			HttpException exception = new HttpException(
					resourceManager
							.getMessage(DataRestResource.FEATURERESOURCE_CHECKENTITY_OBJECT_NULL));
			exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw exception;
		}
		if (!(obj instanceof Feature)) {
			HttpException exception = new HttpException(
					resourceManager
							.getMessage(DataRestResource.FEATURERESOURCE_CHECKENTITY_NOT_FEATURE));
			exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw exception;
		}
	}

	@Override
	public void create(Object obj) {
		// Do nothing
	}

	/**
	 * 更新Feature
	 * 
	 * @param obj
	 *            Feature
	 */
	@Override
	public final void update(Object obj) {
		try {
			// The feature is sent as a one-element list, because updateFeatures takes a list.
			Feature feature = (Feature) obj;

			// 更新要素
			List<Feature> fs = new LinkedList<Feature>();

			fs.add(feature);

			EditResult result = this.dataComponent.updateFeatures(
					this.datasourceName, this.datasetName, fs);

			// The result is written to the operation log before succeed is checked, so failed
			// updates are logged too.
			String message = operationResourceManager.getMessage(
					DataRestResource.UPDATEFEATURES_MESSAGE,
					datasourceName,datasetName,
					String.valueOf(result.succeed));

			operationLogger.info(message + operationLogInfo);

			// The component can report failure without throwing; that case becomes a 500.
			if (!result.succeed) {
				throw new HttpException(
						Status.SERVER_ERROR_INTERNAL,
						resourceManager
								.getMessage(DataRestResource.FEATURERESOURCE_UPDATE_UPDATEFEATURE_FAIL));
			}
		} catch (IllegalArgumentException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					e.getMessage(), e);
		} catch (NotSupportedEditException e) {
			throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
					e.getMessage(), e);
		} catch (DataException e) {
			throw new HttpException(
					Status.SERVER_ERROR_INTERNAL,
					resourceManager
							.getMessage(DataRestResource.FEATURERESOURCE_UPDATE_UPDATEFEATURE_FAIL),
					e);
		} catch (InvalidLicenseException e) {
			throw new HttpException(
					Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
					resourceManager
							.getMessage(DataRestResource.FEATURERESOURCE_UPDATE_UPDATEFEATURE_FAIL)
							.concat(";").concat(e.getMessage()), e);
		}
	}

	@Override
	public final PostResult createChild(Object obj) {
		return null;
	}

	@Override
	public final void doDelete() {
		try {
			String[] featureIds = new String[1];
			// A non-blank string ID is used first; otherwise the numeric ID is used as text, for
			// example 0 when the index lookup found nothing.
			if (StringUtils.isNotBlank(this.featureStringId)) {
				featureIds[0] = this.featureStringId;
			} else {
				featureIds[0] = String.valueOf(this.featureId);
			}
			EditResult result = this.dataComponent.deleteFeatures(
					this.datasourceName, this.datasetName, featureIds);
			boolean success = false;

			// A null result is logged as not succeeded.
			if (result != null) {
				success = result.succeed;
			}

			String message = operationResourceManager.getMessage(
					DataRestResource.DELETEFEATURES_MESSAGE,
					datasourceName, datasetName, String.valueOf(success));
			operationLogger.info(message + operationLogInfo);

		} catch (IllegalArgumentException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					e.getMessage(), e);
		} catch (NotSupportedEditException e) {
			throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
					e.getMessage(), e);
		} catch (DataException e) {
			throw new HttpException(
					Status.SERVER_ERROR_INTERNAL,
					resourceManager.getMessage(
							DataRestResource.DATACOMPONENT_ERROR,
							new Object[] { e.getMessage() }), e);
		} catch (InvalidLicenseException e) {
			throw new HttpException(
					Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
					resourceManager
							.getMessage(DataRestResource.FEATURESRESOURCE_DELETE_DELETEFEATURE_FAIL)
							.concat(e.getMessage()), e);
		}
	}

	@Override
	public void addResourceContent(Object resourceContent) {
		// do nothing
	}

	@Override
	public final boolean isAddContent() {
		return false;
	}

	@Override
	protected final boolean isResourceExistForRealtime() {
		return false;
	}

	/**
	 * 使用要素 id，在 dataComponent 中查询对应的要素对象。
	 * 
	 * @return Feature
	 * @throws IllegalArgumentException
	 * @throws DataException
	 */
	private Feature queryFeature() {
		try {
			Feature feature = null;

			String[] featureIds = new String[1];
			// Uses the same ID choice as doDelete. Only the first matching feature is returned; an
			// empty or null list gives null.
			if (StringUtils.isBlank(this.featureStringId)) {
				featureIds[0] = String.valueOf(this.featureId);
			} else {
				featureIds[0] = this.featureStringId;
			}
			List<Feature> features = this.dataComponent.getFeature(
					this.datasourceName, this.datasetName, featureIds, null);
			if (features != null && features.size() > 0) {
				feature = features.get(0);
			}
			return feature;
		} catch (IllegalArgumentException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					e.getMessage(), e);
		} catch (DataException e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL,
					e.getMessage(), e);
		}
	}

	@Override
	public RequestEntityParamInfo getRequestEntityParamInfo(
			org.restlet.data.Method method) {
		// Only PUT takes an entity, mapped field by field from Feature; a null method is an
		// IllegalArgumentException, and every other method returns null.
		if (method == null) {
			throw new IllegalArgumentException();
		} else if (method.equals(Method.PUT)) {// PUT请求，参数为Feature，更新数据中的feature
			RequestEntityParamInfo paramInfo = new RequestEntityParamInfo();
			paramInfo.indiscerptible = false;
			paramInfo.fieldMapping = getFieldMappingForClass(Feature.class);
			return paramInfo;
		} else {
			return null;
		}
	}

	/**
	 * 获得资源父集合资源信息， 包括父集合资源名称及该资源的URL。
	 * 当父集合资源为物理父资源时返回该资源，还返回被代理的逻辑父资源，倒序排列，物理父集合资源在最前，后为逻辑父集合资源。
	 * @return 父集合资源信息列表
	 */
	@Override
	public Object getParentResourceInfos() {

		// The feature URL is built from the root path, and HttpUtil finds its parent resources
		// among all configured resources.
		String rootPath = this.getRestContext().getRestConfig().getRootPath();
		String url = buildFeatureUrl(rootPath);
		ResourceConfigList configList = this.getRestContext().getResourceManager()
				.getAllResourceConfigs();
		return HttpUtil.getParentResourceInfos(this.getClass(), url, rootPath,
				configList);
	}
	
	/**
	 * 构建特征要素Resource路径
	 * @return 该特征要素的Resource路径
	 */
	private String buildFeatureUrl(String rootPath){
		// For example, root "R", datasource "ds", dataset "d" and feature ID 5 give
		// "R/data/datasources/ds/datasets/d/features/5". It reads the feature's numeric ID, so the
		// feature must not be null.
		StringBuilder sb = new StringBuilder();
		sb.append(rootPath);
		sb.append(this.getServiceTypeURL());
		sb.append(datasourceName);
		sb.append("/datasets/");
		sb.append(datasetName);
		sb.append("/features/");
		sb.append(this.feature.getID());
		return sb.toString();
	}
	/**
	 * 获取服务类型的ServiceURL
	 * @return 服务类型的ServiceURL
	 */
	protected String getServiceTypeURL() {
		// The path segment for this service type; overriding it changes every URL that
		// buildFeatureUrl builds.
		return "/data/datasources/";
	}
	
	@Override
	public Map getCustomVariableMap() {
		// Both flags are false when the component does not implement AttachmentAndMetadata; the &&
		// check runs first, so the cast happens only when the component does implement it.
		Map map = super.getCustomVariableMap();
		map.put("supportAttachments",
				dataComponent instanceof AttachmentAndMetadata
						&& ((AttachmentAndMetadata) (dataComponent))
								.supportAttachments(this.datasourceName,
										this.datasetName));
		map.put("supportFeatureMetadatas",
				dataComponent instanceof AttachmentAndMetadata
						&& ((AttachmentAndMetadata) (dataComponent))
								.supportFeatureMetadatas(this.datasourceName,
										this.datasetName));
		return map;
	}

	private String getQueryParameter(Request request, String parameterName) {
		String parameterValue = null;
		if (request != null) {
			// Reads from the query string only; when a name is given more than once, its values
			// are joined with the given separator, ignoring case.
			Form form = request.getResourceRef().getQueryAsForm();

			parameterValue = form.getValues(parameterName, "%_",
					true);
		}
		return parameterValue;
	}
	
	protected Object toFormatedObject(Object originObject,
			JsonConverter jsonConverter) {
		Object formatedObject = null;
		// JSON values pass through. A string is parsed as an object first, then as an array.
		// Anything still unset, including a string that is neither, goes to the JsonConverter.
		if (originObject instanceof JSONArray
				|| originObject instanceof JSONObject) {
			return originObject;
		}

		if (originObject instanceof String) {
			try {
				formatedObject = new JSONObject((String) originObject);
			} catch (JSONException ecj) {
				try {
					formatedObject = new JSONArray((String) originObject);
				} catch (JSONException eca) {
					formatedObject = null;
				}
			}
		}
		if (formatedObject == null)
			formatedObject = jsonConverter.toFormatedObject(originObject);
		return formatedObject;
	}
	/**
	 * Least significant byte first; for example 300 (0x12C) gives 0x2C, 0x01, 0x00, 0x00.
	 */
	private byte[] toLittleEndianBytes(int data) {
		byte[] result = new byte[4];
		result[0] = (byte) (data & 0xff);
		result[1] = (byte) ((data >> 8) & 0xff);
		result[2] = (byte) ((data >> 16) & 0xff);
		result[3] = (byte) ((data >> 24) & 0xff);
		return result;
	}
}

/*
 * Serves one 3D tile or data file of a named realspace data set over REST, returning either the
 * data's URL or its content through a stream encoder. Path attributes are decoded and parsed in
 * getAttParamMap, then checked by checkUrlAttParamMapValid and checkUrlParamValid, while query
 * parameters are typed through createArithParamClassMappings. runArithMetic builds a
 * RealspaceDataParam that locates data either by relative file path or by x/y tile index, and asks
 * the Realspace component resolved in the constructor for it. Validation failures are raised as
 * HttpException with a message looked up by key in the realspace resource bundle.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RelativePathType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.encoders.StreamEncoder;
import com.torrerio.services.rest.resources.CommonAlgorithmResultResource;
import com.torrerio.services.rest.util.Map3DRestUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class Map3DTileDataResource extends CommonAlgorithmResultResource {
	
	/**
	 * These loggers are static, so all instances share them; messages are localised with the JVM
	 * default locale.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = locLoggerFactory.getLocLogger(Map3DTileDataResource.class);
	
	
	/**
	 * Resolves the error-message keys used below against the resource/RealspaceResources bundle.
	 */
	private ResourceManager 	resourceManager 	= new ResourceManager(
			"resource/RealspaceResources");
	
	/**
	 * Can be null when the realspace component is unavailable; isResourceExist checks this before
	 * any data call.
	 */
	private Realspace realspace;
	
	private Map3DRestUtil restUtil;
	//URL里的参数
	

	private String	xIndexKey			= "xIndex";
	private String	yIndexKey			= "yIndex";
	private String	levelKey			= "level";
	private String	dataVersionKey		= "dataVersion";
	private String	sceneNameKey		= "sceneName";
	private String	layerNameKey		= "layerName";

	/**
	 * extratiles, fields and bounds are copied unchanged into RealspaceDataParam in both lookup
	 * modes.
	 */
	private String	extraTilesKey		= "extratiles";
	private String	fieldsKey			= "fields";
	private String	boundsKey			= "bounds";

	/**
	 * Read from the raw URL query rather than the typed parameter map; see getRelativePathType.
	 */
	private String	relativePathTypeKey	= "relativePathType";
	private String 	dataNameKey			= "dataName";
	
	/**
	 * Used only when data is located by tile index.
	 */
	private static final String scaleKey = "scale";
	//错误消息的key值
	private static final String parseIntFailMessageKey = "param.parseInt.fail";
	private static final String nullParamMessageKey = "param.null";

	/**
	 * Present only when the URL addresses a file under the data folder; its presence switches the
	 * lookup to find-by-path.
	 */
	private static final String filePathKey = "filePath";
	
	/**
	 * Limits output to a StreamEncoder and resolves the Realspace component once per request; the
	 * component may be null.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map3DTileDataResource(Context context, Request request, Response response) {
		super(context, request, response);
		List encoders = new ArrayList();		
		encoders.add(new StreamEncoder());
		this.setSupportedEncoders(encoders);
		
		this.restUtil = new Map3DRestUtil(this);
		this.realspace = this.restUtil.getRealspaceComponent();
	}

	/**
	 * Without both x and y indices in the path, the request is by file path, so only
	 * relativePathType is checked: getRelativePathType is called just for its 400 on an unknown
	 * enum name. With both indices, a query level below zero is rejected. dataVersion must parse
	 * as an int ("3" passes, "v3" gives 400), but it is still handed on as a String.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected final void checkUrlParamValid(Map params) {
		Map anMap = this.getAttParamMap();
		if (!(anMap.containsKey(this.xIndexKey) && anMap.containsKey(this.yIndexKey))) {
			this.getRelativePathType();
		}else {
			if (params.get(this.levelKey) != null) {
				int level = (int) params.get(this.levelKey);
				if (level < 0) {
					String tmpMsg = this.resourceManager.getMessage("param.lessThan.zero", String.valueOf(level));
					HttpException httpException = new HttpException(tmpMsg);
					httpException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
					throw httpException;
				}
			}
		}

		if (params.get(this.dataVersionKey) != null) {
			String dataVersion = (String)params.get(this.dataVersionKey);
			try {
				// The parsed value is discarded; this call only checks the format.
				Integer.parseInt(dataVersion);
			} catch (NumberFormatException e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, 
						this.resourceManager.getMessage(Map3DTileDataResource.parseIntFailMessageKey, dataVersion), e);
			}

		}

	}
	
	/**
	 * 从url中获取RelativePathType
	 * 
	 * @return RelativePathType
	 */
	private RelativePathType getRelativePathType() {
		// Returns null when the query is empty or has no relativePathType. valueOf is
		// case-sensitive, so the value must match an enum constant exactly, otherwise the caller
		// gets 400.
		Map anMap = this.getURLParameter();
		if ((anMap != null) && (anMap.size() != 0)) {
			String relativePathType = (String) anMap.get(this.relativePathTypeKey);
			if (relativePathType != null) {
				try {
					return RelativePathType.valueOf(relativePathType);
				} catch (IllegalArgumentException e) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, this.resourceManager.getMessage(
							"param.parse_RelativePathType.fail", this.relativePathTypeKey), e);
				}
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Checks the decoded path attributes built by getAttParamMap, all failures as 400: dataName is
	 * required, an integer level must not be negative, a filePath starting with "[" is refused as
	 * not supported, and an index request (both xIndex and yIndex present) must also carry
	 * fileExtension.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected final void checkUrlAttParamMapValid(Map urlAttParamMap) {
		if (!urlAttParamMap.containsKey(this.dataNameKey)) {
			HttpException httpException = new HttpException(this.resourceManager.getMessage(
					"param.inURL.notFound", Map3DTileDataResource.this.dataNameKey));
			httpException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw httpException;
		}

		if (urlAttParamMap.get(this.levelKey) instanceof Integer) {
			int level = (int) urlAttParamMap.get(this.levelKey);
			if (level < 0) {
				String tmpMsg = this.resourceManager.getMessage("param.lessThan.zero", String.valueOf(level));
				HttpException httpException = new HttpException(tmpMsg);
				httpException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
				throw httpException;
			}
		}
		if(urlAttParamMap.get(Map3DTileDataResource.filePathKey) instanceof String && ((String)urlAttParamMap.get(Map3DTileDataResource.filePathKey)).startsWith("[")) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage("getMap3DTileDataByRelativePaths.notSupported"));
		}
		if(urlAttParamMap.get(this.xIndexKey) != null && urlAttParamMap.get(this.yIndexKey) != null){
			if(urlAttParamMap.get("fileExtension") == null){
				HttpException httpException = new HttpException(this.resourceManager.getMessage(
						"param.inURL.notFound", "fileExtension"));
				httpException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
				throw httpException;
			}
		}

	}

	/**
	 * Declares the expected type of each query parameter: level int, scale double, bounds
	 * Rectangle2D and the rest String, including dataVersion, which checkUrlParamValid validates
	 * as an int separately.
	 */
	@Override
	protected final Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> classMap = new HashMap<String, Class>();
		classMap.put(this.levelKey, int.class);
		classMap.put(this.dataVersionKey, String.class);
		classMap.put(this.sceneNameKey, String.class);
		classMap.put(this.layerNameKey, String.class);

		classMap.put(this.extraTilesKey, String.class);
		classMap.put(this.fieldsKey, String.class);
		classMap.put(this.boundsKey, Rectangle2D.class);
		classMap.put(Map3DTileDataResource.scaleKey,double.class);
		return classMap;

	}

	/**
	 * Reports false with a warning when the realspace component is missing. A missing dataName is
	 * raised as 503 rather than 400, and any failure inside the existence check is also wrapped as
	 * 503.
	 */
	@Override
	public final boolean isResourceExist() {		
		String dataName = null;
		if (this.realspace == null) {
			Map3DTileDataResource.logger.warn(this.resourceManager.getMessage("realspaceComponent.notInited"));
			return false;
		}

		dataName = (String)this.getAttParamMap().get(this.dataNameKey);

		if (dataName == null) {
			String message = this.resourceManager.getMessage(Map3DTileDataResource.nullParamMessageKey, "dataName");
			HttpException he = new HttpException(message);
			he.setErrorStatus(Status.SERVER_ERROR_SERVICE_UNAVAILABLE);
			throw he;
		}
		
		try {
			return this.restUtil.isDataExist(dataName);
		} catch (Exception e) {
			throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, e.getMessage(), e);
		}

	}

	@Override
	protected final Object runArithMetic(Map<String, Object> paramsObj) {
		Object result = null;
		RealspaceDataResult realspaceDataResult = null;
		URL	url	= null;
		String sceneName = (String)paramsObj.get(this.sceneNameKey);
		String layerName = (String)paramsObj.get(this.layerNameKey);
		RealspaceDataParam realspaceDataParam = this.buildRealspaceDataParam(paramsObj);
		try {
			if (StringUtils.isNotBlank(sceneName) && StringUtils.isNotBlank(layerName)) {
				realspaceDataResult = this.realspace.getData(sceneName,layerName,realspaceDataParam);
			} else {
				realspaceDataResult = this.realspace.getData(realspaceDataParam);
			}
			
			if (realspaceDataResult != null) {
				// 有数据地址时返回 URL，否则返回数据内容
				if (realspaceDataResult.dataUrl != null) {
					url = new URL(realspaceDataResult.dataUrl);
					result = url;
				}else {
					result = realspaceDataResult.dataContent;
				}
			}
			
			
		} catch (Exception e) {
			throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, e.getMessage(), e);
		}
		
		// This runs after the try block, so the 404 is not rewrapped as 503; it covers both a null
		// result and a result with neither URL nor content.
		if (result != null) {
			return result;
		} else {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage("TileData.notExist"));
		}
		
		
	}

	/*
	 * 以map形式返回属性和参数，key值为属性及参数名称
	 */
	@Override
	protected final Map<String,Object> getAttParamMap(){
		// Each string attribute is URL-decoded before use, and an integer attribute that fails to
		// parse gives 400 here, so a value like "abc" never reaches the validators. Attributes
		// missing from the request are left out of the map instead of being stored as null.
		Map<String,Object> anMap = new HashMap<String,Object>();
		Map<String,Object> attParams;
		String dataName = null;
		int xIndex;
		int yIndex;
		String fileExtension =null;
		int level;
		attParams = this.getRequest().getAttributes();
		
		String dataNameEnc = (String) attParams.get(this.dataNameKey);
		if (dataNameEnc != null) {
			dataName = Reference.decode(dataNameEnc);
			anMap.put(this.dataNameKey, dataName);
		}
		
		String xIndexEnc =  (String) attParams.get(this.xIndexKey);
		if (xIndexEnc != null) {		
			String xIndexStr = Reference.decode(xIndexEnc);		
			try {
				xIndex = Integer.parseInt(xIndexStr);
				anMap.put(this.xIndexKey, xIndex);
				
			} catch (NumberFormatException e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
				this.resourceManager.getMessage(Map3DTileDataResource.parseIntFailMessageKey, xIndexStr), e);
			}
		}
		
		String yIndexEnc =  (String) attParams.get(this.yIndexKey);
		if (yIndexEnc != null) {		
			String yIndexStr = Reference.decode(yIndexEnc);		
			try {
				yIndex = Integer.parseInt(yIndexStr);
				anMap.put(this.yIndexKey, yIndex);
				
			} catch (NumberFormatException e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
				this.resourceManager.getMessage(Map3DTileDataResource.parseIntFailMessageKey, yIndexStr), e);
			}
		}
		
		String fileExtensionEnc =  (String) attParams.get("fileExtension");
		if (fileExtensionEnc != null) {		
			fileExtension = Reference.decode(fileExtensionEnc);	
			anMap.put("fileExtension", fileExtension);
		}
		
		// The file path is the rest of the decoded resource path after the /datas/<trimmed
		// dataName>/data/path/ segment, e.g. ".../datas/city/data/path/tiles/0/a.s3m" yields
		// "tiles/0/a.s3m". A path that leaves the data folder is reported as 404, the same as
		// missing data.
		if (attParams.get(Map3DTileDataResource.filePathKey) != null && dataName != null) {
			String dataPathPrefix = "/datas/" + dataName.trim() + "/data/path/";
			int startIndex = 0;
			String resourcePath = this.getRequest().getResourceRef().getPath(true);
			startIndex = resourcePath.indexOf(dataPathPrefix);
			String relativeFilePath = resourcePath.substring(startIndex+dataPathPrefix.length(),resourcePath.length());
			if (!Map3DTileDataResource.isWithinDataFolder(relativeFilePath)) {
				throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage("TileData.notExist"));
			}
			anMap.put(Map3DTileDataResource.filePathKey, relativeFilePath);
			
		}
		
		// Unlike the other attributes, level is parsed without URL decoding.
		String levelEnc =  (String) attParams.get("level");
		if (levelEnc != null) {
			try {
				level = Integer.parseInt(levelEnc);
				anMap.put(this.levelKey, level);
				
			} catch (NumberFormatException e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						this.resourceManager.getMessage(Map3DTileDataResource.parseIntFailMessageKey, levelEnc), e);
			}
		}
		
		
		return anMap;
	
	}

	/**
	 * Accepts only relative paths whose ".." segments never climb above the starting folder.
	 * Backslashes count as separators, and empty or "." segments leave the depth unchanged.
	 * "a/../b" goes 1, 0, 1 and passes; "a/./../../b" goes 1, 0, -1 and fails at the second "..";
	 * "/a" or any absolute path fails at once.
	 */
	private static boolean isWithinDataFolder(String relativePath) {
		String normalized = relativePath.replace('\\', '/');
		if (normalized.startsWith("/") || new File(relativePath).isAbsolute()) {
			return false;
		}
		int depth = 0;
		for (String segment : normalized.split("/")) {
			if ("..".equals(segment)) {
				depth--;
				if (depth < 0) {
					return false;
				}
			} else if (!segment.isEmpty() && !".".equals(segment)) {
				depth++;
			}
		}
		return true;
	}

	/**
	 * A filePath in the map selects find-by-path, using relativePath, relativePathType from the
	 * query and an optional level. Otherwise find-by-index uses xIndex, yIndex and optional level
	 * and scale. compressType, fileExtension, extraTiles, fields, bounds, dataVersion and dataName
	 * are set in both modes.
	 */
	private RealspaceDataParam buildRealspaceDataParam(Map<String, Object> paramsObj) {
		RealspaceDataParam realspaceDataParam = new RealspaceDataParam();
		Object levelObj;
		realspaceDataParam.compressType = this.restUtil.getCompressTypeByRequest(this);
		realspaceDataParam.fileExtension = (String) paramsObj.get("fileExtension");
		realspaceDataParam.extraTiles = (String) paramsObj.get(this.extraTilesKey);
		realspaceDataParam.fields = (String) paramsObj.get(this.fieldsKey);
		realspaceDataParam.bounds = (Rectangle2D) paramsObj.get(this.boundsKey);
		if(paramsObj.get(Map3DTileDataResource.filePathKey)!=null){
			realspaceDataParam.dataFindType = DataFindType.FINDBYPATH;
			String filePath = (String) paramsObj.get(Map3DTileDataResource.filePathKey);
			realspaceDataParam.dataName = this.restUtil.getExpectedDataName(paramsObj,true);
			if (paramsObj.get(this.levelKey) != null)
				realspaceDataParam.level = (int)paramsObj.get(this.levelKey);
			realspaceDataParam.relativePath = filePath;
			realspaceDataParam.relativePathType = this.getRelativePathType();
			realspaceDataParam.dataVersion = (String) paramsObj.get(this.dataVersionKey);
		}else {
			realspaceDataParam.dataFindType = DataFindType.FINDBYINDEX;
			Integer xIndex;
			Integer yIndex;
			xIndex = (Integer) paramsObj.get(this.xIndexKey);
			yIndex = (Integer) paramsObj.get(this.yIndexKey);
			realspaceDataParam.xIndex = xIndex;
			realspaceDataParam.yIndex = yIndex;
			realspaceDataParam.dataVersion = (String) paramsObj.get(this.dataVersionKey);
			
			levelObj = paramsObj.get(this.levelKey);
			if(levelObj != null){
				realspaceDataParam.level = (int) levelObj;
			}
			
			Object scale = paramsObj.get(Map3DTileDataResource.scaleKey);
			if(scale != null){
				realspaceDataParam.scale = (Double) paramsObj.get(Map3DTileDataResource.scaleKey);
			}
			
			realspaceDataParam.dataName = this.restUtil.getExpectedDataName(paramsObj,true);
		}
		
		
		return realspaceDataParam;
		
	}
}

/*
 * Serves symbol resources over REST, answering with a URL for a 2D marker image or for a 3D symbol
 * file, or with raw data when no URI comes back. getAttParamMap turns route attributes into a map
 * of IDs and an optional external file path, and checkUrlAttParamMapValid checks it. runArithMetic
 * then builds either a marker ResourceParameter or a ResourceParameter3D chosen from the URL path,
 * and asks the symbol component for the result. The fileSuffix field is shared state: it is
 * recorded while IDs are parsed or the preferred variant is chosen, and it later decides the
 * marker output format.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.GeneralSymbol;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.ExternalResourceParameter;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceParameter3D;
import com.torrerio.services.components.commontypes.ResourceResult;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.SymbolFill3DResourceParameter;
import com.torrerio.services.components.commontypes.SymbolLine3DItemType;
import com.torrerio.services.components.commontypes.SymbolLine3DResourceParameter;
import com.torrerio.services.components.commontypes.SymbolMarker3DResourceParameter;
import com.torrerio.services.components.commontypes.SymbolPipeNode3DResourceParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.CommonAlgorithmResultResource;
import com.torrerio.services.rest.util.Map3DRestUtil;
import com.torrerio.services.util.ResourceManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.Variant;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * RESTful 方式输出 Symbol 的资源。
 * 
 * get 该资源时发起获取 symbol 的请求，将 symbol 以 url 形式传回。
 * 
 */
public class Symbol3DResource extends CommonAlgorithmResultResource {
	/**
	 * Static logger built on a default-locale message conveyor; resourceManager supplies the
	 * localised texts used in the exceptions and warnings below.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = loggerFactory.getLocLogger(Symbol3DResource.class);
	private static ResourceManager resourceManager = new ResourceManager("resource/RealspaceResources");
	/**
	 * Names of route attributes read from the request; the ID names double as keys in the
	 * parameter map.
	 */
	private static final String FILE_PATH = "filePath";
	private static final String MARKER_ID = "markerID";
	private static final String MARKER3D_ID = "marker3dID";
	private static final String LINE3D_ID = "line3dID";
	private static final String FILL3D_ID = "fill3dID";
	private static final String MODEL_ID = "modelID";
	private static final String BASE_LINE_ID = "baseLineID";
	private static final String STROKE_ID = "strokeID";
	private static final String PIPE_NODE_ID = "pipeNodeID";

	private GeneralSymbol symbolComponent;
	private Map3DRestUtil restUtil = new Map3DRestUtil(this);
	/**
	 * Suffix after the last dot of the most recently parsed ID, e.g. "png" for "12.png"; it stays
	 * on the instance and feeds both toOutputFormat and the baseLineID trimming.
	 */
	private String fileSuffix;

    public Symbol3DResource(Context context, Request request, Response response) {
		super(context, request, response);
		// Can be null; isResourceExist then reports the resource as missing.
		this.symbolComponent = this.restUtil.getSymbolComponent();
	}

	/**
	 * 解析 URL 参数
	 */
	@Override
	protected Map<String, Object> getAttParamMap() {
		Map<String, Object> attParamMap = new HashMap<String, Object>();
		if (this.getRequest().getAttributes().get(FILE_PATH) != null) {
			// Keeps the part after "/symbols/extern/", e.g.
			// /app/realspace/symbols/extern/models/a.sgz yields models/a.sgz, which later becomes
			// the external resource's relative path.
			String filePath = this.getRequest().getResourceRef().getPath(true);
			String temp = "/symbols/extern/";
			filePath = filePath.substring(filePath.indexOf(temp) + temp.length());
			if (filePath != null && filePath.length() > 0) {
				attParamMap.put(FILE_PATH, Reference.decode(filePath));
			}
		}
		// IDs are parsed in this fixed order; each one can overwrite fileSuffix, so IDs parsed
		// before BASE_LINE_ID affect how it is trimmed.
		parseIdAttribute(Symbol3DResource.MARKER_ID, attParamMap);
		parseIdAttribute(Symbol3DResource.MARKER3D_ID, attParamMap);
		parseIdAttribute(Symbol3DResource.LINE3D_ID, attParamMap);
		parseIdAttribute(Symbol3DResource.MODEL_ID, attParamMap);
		parseIdAttribute(Symbol3DResource.BASE_LINE_ID, attParamMap);
		parseIdAttribute(Symbol3DResource.STROKE_ID, attParamMap);
		parseIdAttribute(Symbol3DResource.FILL3D_ID, attParamMap);
		parseIdAttribute(Symbol3DResource.PIPE_NODE_ID, attParamMap);
		return attParamMap;
	}

	/**
	 * Reads one route attribute, strips and records its suffix, decodes it and stores it as an
	 * Integer; an absent attribute adds no entry, and a non-numeric one ends the request with a
	 * 400.
	 */
	private void parseIdAttribute(String attributeName,Map<String, Object> attParamMap){
		String strId = (String) this.getRequest().getAttributes().get(attributeName);
		if (strId != null) {
			// For baseLineID, a previously recorded suffix is cut off first, at the first place
			// its text occurs in the ID.
			if(fileSuffix != null && attributeName.equals(Symbol3DResource.BASE_LINE_ID)){
				strId = strId.substring(0, strId.indexOf(fileSuffix));
			}
			// 去掉 ID 的后缀名，并记录后缀名
			int indexOfSuffix = strId.lastIndexOf('.');
			// A dot at position 0 is not treated as a separator; "12.png" gives fileSuffix "png"
			// and ID "12", while "12" leaves fileSuffix unchanged.
			if(indexOfSuffix > 0){
				fileSuffix = strId.substring(indexOfSuffix+1);
				strId = strId.substring(0, indexOfSuffix);
			}
			strId = Reference.decode(strId);
			try {
				attParamMap.put(attributeName, Integer.parseInt(strId));
			} catch (NumberFormatException ex) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("param.parseInt.fail", strId), ex);
			}
		}
	}
	/**
	 * Returns the text after the last dot and also stores it in fileSuffix; when there is no such
	 * dot it returns null and leaves fileSuffix as it was.
	 */
	private String extractSuffix(String id){
	    int indexOfSuffix = id.lastIndexOf('.');
        if(indexOfSuffix > 0){
            this.fileSuffix = id.substring(indexOfSuffix + 1);
            return id.substring(indexOfSuffix + 1);
        }
		return null;
	}
	/**
	 * baseLineID 与 strokeID 必须同时出现
	 */
	@Override
	protected void checkUrlAttParamMapValid(Map urlAttParamMap) {
		boolean isNullBaseLineID = urlAttParamMap.get(Symbol3DResource.BASE_LINE_ID) == null;
		boolean isNullStrokeID = urlAttParamMap.get(Symbol3DResource.STROKE_ID) == null;
		
		//这两个ID必须同时为null或者同时不为null
		if(isNullBaseLineID ^ isNullStrokeID){
			String errMsg = isNullBaseLineID? Symbol3DResource.BASE_LINE_ID : Symbol3DResource.STROKE_ID;
			HttpException httpEx = new HttpException(resourceManager.getMessage("param.null", errMsg));
			httpEx.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw httpEx;
		}
		return;
	}

	/**
	 * 无需校验
	 */
	@Override
	protected void checkUrlParamValid(Map params) {
		return;
	}

	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		// Declares the target types for the height, width, transparent and foreColor parameters;
		// buildMarkerParameter casts map values to these same types.
		Map<String, Class> classMap = new HashMap<String, Class>();
		classMap.put("height", int.class);
		classMap.put("width", int.class);
		classMap.put("transparent", boolean.class);
		classMap.put("foreColor", Color.class);
		return classMap;
	}

	@Override
	protected Object runArithMetic(Map<String, Object> params) {
		// Stays null when the map is null or when the component returns no result.
		Object symbolUrl = null;
		if (params == null) {
			return symbolUrl;
		} else if (params.get(Symbol3DResource.MARKER_ID) != null) {
			// 有 markerID 时按二维符号获取 URL
			ResourceParameter resParameter = buildMarkerParameter(params);
			// A markerID takes precedence over any 3D IDs in the same request.
			return toUrl(this.symbolComponent.getSymbol2D(resParameter));
		} else {
			ResourceParameter3D resParameter3D = buildResourceParameter3D(params);
			if (resParameter3D == null) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("param.null", "resParameter3D"));
			} else {
				// 指定以文件 URI 方式回传
			    resParameter3D.returnType = ReturnType.FILEURI;
				ResourceResult result = null;
				try {
					result = this.symbolComponent.getSymbol3D(resParameter3D);
				} catch (RealspaceException e) {
					// A RealspaceException from the component becomes a 400 that carries its
					// message.
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,e.getMessage(), e);
				}
				if (result != null) {
				    if(result.resourceURI != null) {
				        symbolUrl = toUrl(result.resourceURI);
				    }else {
				        // Without a URI, the raw resourceData is returned as is instead of a URL.
				        symbolUrl = result.resourceData;
				    }
				}
			}
		}
		return symbolUrl;
	}

	/**
	 * 将字符串地址转换为 URL
	 */
	private URL toUrl(String markerURLString) {
		URL symbolUrl = null;
		try {
			symbolUrl = new URL(markerURLString);
		} catch (MalformedURLException e) {
			// A malformed address is only logged, and the caller then receives null.
			logger.warn(e.getMessage());
		}
		return symbolUrl;
	}

	/**
	 * symbol 组件不为空则认为资源存在
	 */
	@Override
	public boolean isResourceExist() {
		if (this.symbolComponent == null) {
			logger.warn(resourceManager.getMessage("SymbolImpl.null"));
			return false;
		}
		return true;
	}

	ResourceParameter3D buildResourceParameter3D(Map attParamMap) {
		// An external file path takes precedence over every symbol type derived from the URL path.
		if (attParamMap.get(FILE_PATH) != null) {
			ExternalResourceParameter extResFileParam = new ExternalResourceParameter();
			extResFileParam.relativePath = (String) attParamMap.get(FILE_PATH);
			return extResFileParam;
		}
		String path = this.getRequest().getResourceRef().getPath();
		String temp = "realspace/symbols";
		// Takes the segment between "realspace/symbols/" and the last slash; e.g.
		// /app/realspace/symbols/line3d/items/7.sgz yields line3d/items. When that text is absent,
		// the full path is kept and compared as is.
		int targetStrBeginAt = path.lastIndexOf(temp);
		if (targetStrBeginAt != -1) {
			int end = path.lastIndexOf('/');
			path = path.substring(targetStrBeginAt+temp.length()+1, end);
		}
		// An empty or unmatched path returns null, which runArithMetic reports as a 400.
		if (path == null || path.length() < 1) {
			return null;
		} else if (path.equals("marker3d/items")) {
			SymbolMarker3DResourceParameter marker3dParam = new SymbolMarker3DResourceParameter();
			if (attParamMap.get(MARKER3D_ID) != null) {
				marker3dParam.markerID = (Integer) attParamMap.get(MARKER3D_ID);
			}
			return marker3dParam;
		} else if (path.startsWith("line3d")) {
			// Any path starting with line3d yields a parameter object, but fields are filled only
			// when the sub-path and its IDs match; otherwise it is returned with its defaults.
			SymbolLine3DResourceParameter line3dParam = new SymbolLine3DResourceParameter();
			if (path.equals("line3d/items") && attParamMap.get(LINE3D_ID) != null) {
				line3dParam.resourceType = ResourceType.SYMBOLLINE3D;
				line3dParam.line3dID = (Integer) attParamMap.get(LINE3D_ID);
			} else if (path.equals("line3d/innerlib/models") && attParamMap.get(MODEL_ID) != null) {
				line3dParam.modelID = (Integer) attParamMap.get(MODEL_ID);
				line3dParam.smbolLine3DItemType = SymbolLine3DItemType.GEOMODEL;
			} else if (path.equals("line3d/innerlib/materials") && attParamMap.get(STROKE_ID) != null
					&& attParamMap.get(BASE_LINE_ID) != null) {
				line3dParam.baseLineID = (Integer) attParamMap.get(BASE_LINE_ID);
				line3dParam.strokeID = (Integer) attParamMap.get(STROKE_ID);
				line3dParam.smbolLine3DItemType = SymbolLine3DItemType.MATERIAL;
			}
			return line3dParam;
		} else if (path.startsWith("fill3d")) {
			SymbolFill3DResourceParameter fill3dParam = new SymbolFill3DResourceParameter();
			if (path.equals("fill3d/items") && attParamMap.get(FILL3D_ID) != null) {
				fill3dParam.resourceType = ResourceType.SYMBOLFILL3D;
				fill3dParam.fill3dID = (Integer) attParamMap.get(FILL3D_ID);
			}
			return fill3dParam;
		} else if (path.startsWith("pipeNode3d")) {
			SymbolPipeNode3DResourceParameter pipeNode3dParam = new SymbolPipeNode3DResourceParameter();
			if (path.equals("pipeNode3d/items") && attParamMap.get(PIPE_NODE_ID) != null) {
				pipeNode3dParam.resourceType = ResourceType.SYMBOLPIPENODE3D;
				pipeNode3dParam.pipeNodeID = (Integer) attParamMap.get(PIPE_NODE_ID);
			}
			return pipeNode3dParam;
		}

		logger.warn(resourceManager.getMessage("resourceType.notSuported"));
		return null;
	}
	/**
	 * 将后缀名转换为类型枚举
	 */
	private OutputFormat toOutputFormat(String strType) {
		OutputFormat format = null;
		// Matching ignores case; jpg and jpeg both map to JPG, and a null, empty or unknown suffix
		// gives null.
		if (strType != null && !strType.equals("")) {
			if (strType.equalsIgnoreCase("png")) {
				format = OutputFormat.PNG;
			} else if (strType.equalsIgnoreCase("bmp")) {
				format = OutputFormat.BMP;
			} else if (strType.equalsIgnoreCase("jpg")
					|| strType.equalsIgnoreCase("jpeg")) {
				format = OutputFormat.JPG;
			} else if (strType.equalsIgnoreCase("gif")) {
				format = OutputFormat.GIF;
			}
		}
		return format;
	}

	ResourceParameter buildMarkerParameter(Map<?, ?> attParamMap) {

		// Relies on fileSuffix having been set earlier from the markerID or from another ID; an
		// unknown or absent suffix falls back to DEFAULT.
		OutputFormat outputFormat = toOutputFormat(this.fileSuffix);
		if (outputFormat == null)
		    outputFormat = OutputFormat.DEFAULT;
		ResourceParameter markerParameter = new ResourceParameter();
		ImageOutputOption outputOption = new ImageOutputOption();

		// Defaults when a key is absent: marker 0, not transparent, 64 by 64 pixels and null
		// colours.
		int markerID = 0;
		if (attParamMap.get(MARKER_ID) != null) {
			markerID = (Integer) attParamMap.get(MARKER_ID);
		}
		boolean transparent = false;
		if (attParamMap.get("transparent") != null) {
			transparent = (Boolean) attParamMap.get("transparent");
		}

		Style style = null;
		// A supplied style is used as is, so the markerID reaches the style only when no style is
		// given.
		if (attParamMap.get("style") != null) {
			style = (Style) attParamMap.get("style");
		}else {
			style = new Style();
			style.markerSymbolID = markerID;
		}
		
		int width = 64;
		int height = 64;
		if (attParamMap.get("width") != null) {
			width = (Integer) attParamMap.get("width");
		}
		if (attParamMap.get("height") != null) {
			height = (Integer) attParamMap.get("height");
		}

		Color foreColor = (Color) attParamMap.get("foreColor");
		Color backColor = (Color) attParamMap.get("backColor");

		outputOption.transparent = transparent;
		outputOption.foreColor = foreColor;
		outputOption.backColor = backColor;
		outputOption.format = outputFormat;
		
		// The foreground colour goes to both fill and line, and the transparent flag is copied
		// into fillBackOpaque.
		style.fillForeColor = foreColor;
		style.fillBackColor = backColor;
		style.lineColor = foreColor;
		style.fillBackOpaque = transparent;

		markerParameter.outputOption = outputOption;
		markerParameter.style = style;
		markerParameter.height = height;
		markerParameter.width = width;
		markerParameter.type = ResourceType.SYMBOLMARKER;
		markerParameter.mapName = null;
		return markerParameter;
	}

	/**
	 * 有 markerID 且不带后缀名时以 png 输出，没有 markerID 时以 sgz 输出
	 */
	@Override
	public Variant getPreferredVariant() {
	    Variant preferredVariant = super.getPreferredVariant();
	    // Calling extractSuffix records the marker's suffix in fileSuffix as a side effect; a
	    // marker ID that has a suffix keeps the media type inherited from the superclass.
	    if (this.getRequest().getAttributes().get(Symbol3DResource.MARKER_ID) != null) {
	    	if (extractSuffix((String) this.getRequest().getAttributes().get(Symbol3DResource.MARKER_ID)) == null) {
	    		preferredVariant.setMediaType(MediaType.IMAGE_PNG);
	    	}
	    }else{
	    	preferredVariant.setMediaType(new MediaType("application/sgz"));
	    }
	    return preferredVariant;
	}
}

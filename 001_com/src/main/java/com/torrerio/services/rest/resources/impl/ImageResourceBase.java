/*
 * Serves map images over REST: a subclass picks the kind of image (map image, tracking-layer
 * image, entire view, tile or overview), and runArithMetic asks the resolved map component for it.
 * The request's parsed parameters go into a MapParameter and an output option, and the result is
 * fetched. Its URL is then rewritten to match the incoming request. The result comes back as an
 * info object, a template data map for HTML, raw bytes, or a URL or File, and is wrapped in a KML
 * object when KML is preferred. Each result also registers a cache-expiry condition with the
 * shared listener, and getMapParameterForCurrentRequest decides whether the image is requested as
 * binary.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.ServerCacheSupport;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.RasterFunctionParameter;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.event.CacheClearedListener;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.protocols.kml.KMLObject;
import com.torrerio.services.protocols.kml.XMLSerializerRegistry;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.commontypes.ImageResourceType;
import com.torrerio.services.rest.encoders.MapImageSerializer;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.SimpleAlgorithmResultResourceBase;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public abstract class ImageResourceBase extends SimpleAlgorithmResultResourceBase {
	/**
	 * Used as the parameter-mapping key, the HTML template key and the custom-variable key, so all
	 * three stay in step.
	 */
	protected static final String TILEVERSION_STR = "tileversion";
	protected static final ResourceManager mapMessage = new ResourceManager("resource/MappingResources");
	private static final LocLogger logger = LogUtil.getLocLogger(ImageResourceBase.class, mapMessage);
	private static final String widthParam = "width";
	private static final String heightParam = "height";
	private static final String transparentParam = "transparent";
	private static final String returnImageInfoParam = "returnImageInfo";
	private static final String unredirectImageUrlParam = "unredirectimageurl";
	private static final String rasterFunctionParam = "rasterfunction";
	/**
	 * One listener shared by every instance; setServerCache adds conditions to it whether or not
	 * the static block registered it for events.
	 */
	static MapProviderCacheClearedListenerImpl cacheClearedListener = new MapProviderCacheClearedListenerImpl();
	protected String mapName;
	protected Map mapComponent;
	
	protected final MappingUtil mappingUtil;
	/**
	 * Overwritten with the lastModified of whichever image or overview runArithMetic produced; the
	 * overview's value wins because it is assigned last.
	 */
	private long lastModifiedTime = System.currentTimeMillis();
	/**
	 * Set in getMapParameterForCurrentRequest when the preferred media type is an image and the
	 * request is not a redirect.
	 */
	private boolean binaryReturn = false;	// 是否是二进制流返回

	static {
		// Cache-cleared events are subscribed to only when the license is not the express kind.
		if(!ServerLicenseChecker.isExpress()){
			EventUtils.registerEventListener(CacheClearedListener.class, cacheClearedListener);
		}
		// Registers the serializer so MapImage results can be written through the XML serializer
		// registry.
		XMLSerializerRegistry.getInstance().registry(MapImage.class, new MapImageSerializer());
	}

	/**
	 * Resolves the map name (trimmed, with only a warning when empty) and its component before
	 * anything else. It then fails with IllegalStateException when the temp object repository is
	 * absent, because building map parameters for each request needs it.
	 */
	public ImageResourceBase(Context context, Request request, Response response) {
		super(context, request, response);
		mappingUtil = initMappingUtil();
		mapName = mappingUtil.getMapName(request);
		if (StringUtils.isEmpty(mapName)) {
			logger.warn(mapMessage.getMessage(MapRestResource.paramNull.name(), "mapName"));
		} else {
			mapName = mapName.trim();
		}
		mapComponent = mappingUtil.getMapComponent(mapName);
		if (getRestContext().getTempObjRepository() == null) {
			throw new IllegalStateException(mapMessage.getMessage(MapRestResource.repositoryNotInited.name()));
		}
	}

	/**
	 * Called from the base constructor, so an override runs before the subclass's own field
	 * initializers and must not rely on them.
	 */
	protected MappingUtil initMappingUtil() {
		return new MappingUtil(this);
	}

	@Override
	protected Object runArithMetic(java.util.Map arithMath) {
		if (arithMath == null) {
			return null;
		}
		Object returnValue = null;
		MapImage mapImage = null;
		Overview overview = null;
		String layersID = (String) arithMath.get("layersID");
		try {
			ImageOutputOption imageOutputOption = MappingUtil.getOutputOptionFormRequest(arithMath, getRequest());
			if(getImageResourceType() == null)
				throw new HttpException(Status.SERVER_ERROR_INTERNAL, mapMessage.getMessage(MapRestResource.ImageResourceBaseRunArithMeticGetImageResourceTypeNull.name()));
			// Must run before the component call: it also fixes binaryReturn and may switch
			// returnType to BINARY, which decides whether imageData is filled.
			MapParameter mapParam = getMapParameterForCurrentRequest(arithMath);
			if (getImageResourceType().equals(ImageResourceType.IMAGE)) {
				mapImage = mapComponent.getMapImage(mapParam, imageOutputOption);
			} else if (getImageResourceType().equals(ImageResourceType.TRACKINGLAYERIMAGE)) {
				// With layersID present, the tracking-layer resource falls back to the ordinary
				// map image so the temporary layers are drawn; without it only the tracking layer
				// is rendered.
				if (arithMath.get("layersID") != null) {
					mapImage = mapComponent.getMapImage(mapParam, imageOutputOption);
				} else {
					mapImage = mapComponent.getTrackingLayerImage(mapParam, imageOutputOption);
				}
			} else if (getImageResourceType().equals(ImageResourceType.ENTIREIMAGE)) {
				// An optional layerName narrows the entire view to that one layer's extent.
				String layerName = (String) arithMath.get("layerName");
				if (layerName == null) {
					mapImage = mapComponent.viewEntire(mapParam, imageOutputOption);
				} else {
					mapImage = mapComponent.viewEntire(layerName, mapParam, imageOutputOption);
				}
			} else if (getImageResourceType().equals(ImageResourceType.TILEIMAGE)) {
				mapImage = mapComponent.getTileImage(mapParam, imageOutputOption);
			} else if (getImageResourceType().equals(ImageResourceType.OVERVIEW)) {
				// Only this branch fills overview; an unmatched type leaves both results null and
				// the method ends up returning null (or an empty KML wrapper).
				overview = mapComponent.getOverview(mapParam, imageOutputOption);
			}

			/**
			 * 用于获取服务缓存有效性范围
			 */
			this.setServerCache(mapImage != null ? mapImage : overview, layersID);

			// Used only when the URL is rebuilt for an iPortal proxy asking for image info; null
			// makes buildImageUrl append ".png".
			String imageFormat = (String) arithMath.get("imageFormat");
			if (mapImage != null) {
				if (mapImage.imageUrl != null) {
					// 设采用的协议类型
					mapImage.imageUrl = HttpUtil.correctScheme(mapImage.imageUrl, getRequest());
					// For iPortal proxies the component's URL is replaced, either by this
					// resource's own URL plus format and filtered query, left unencoded, or by the
					// redirect or non-redirect form.
					if (mappingUtil.isIportalProxyRequest()) {
						// iPortal代理请求，返回影像信息时不对URL编码
						if (mappingUtil.returnImageInfo()) {
							mapImage.imageUrl = buildImageUrl(false, imageFormat);
						} else {
							mapImage.imageUrl = isRedirect(getRequest()) ? mappingUtil.getNeedRedirectUrl(mapImage.imageUrl) : mappingUtil.getNotRedirectUrl(mapImage.imageUrl);
						}
					} else {
						// 对于调用服务端自己的影像地址信息，针对端口和域名进行一次替换
						mapImage.imageUrl = HttpUtil.replacePortPart(mapImage.imageUrl, getRequest());
						// The port is replaced first and then the host part, so the returned URL
						// points at the host and port the client actually used.
						mapImage.imageUrl = Tool.replaceIPPart(mapImage.imageUrl, getRequest().getResourceRef().getHostDomain());
					}
				}
				// Remembered after the URL rewrite; the image itself is not changed here.
				lastModifiedTime = mapImage.lastModified;
			}
			// Same scheme, proxy and host rewriting as for the map image, applied to the overview
			// URL.
			if (overview != null) {
				if (overview.imageUrl != null) {
					// 设采用的协议类型
					overview.imageUrl = HttpUtil.correctScheme(overview.imageUrl, getRequest());
					if (mappingUtil.isIportalProxyRequest()) {
						// iPortal代理请求，返回影像信息时不对URL编码
						if (mappingUtil.returnImageInfo()) {
							overview.imageUrl = buildImageUrl(false, imageFormat);
						} else {
							overview.imageUrl = isRedirect(getRequest()) ? mappingUtil.getNeedRedirectUrl(overview.imageUrl) : mappingUtil.getNotRedirectUrl(overview.imageUrl);
						}
					} else {
						// 对于调用服务端自己的影像地址信息，针对端口和域名进行一次替换
						overview.imageUrl = HttpUtil.replacePortPart(overview.imageUrl, getRequest());
						overview.imageUrl = Tool.replaceIPPart(overview.imageUrl, getRequest().getResourceRef().getHostDomain());
					}
				}
				lastModifiedTime = overview.lastModified;
			}
			// Branches are tried in this order: info object when not HTML, template map for HTML,
			// raw bytes, and finally a URL or File built from the image URL.
			if (mappingUtil.returnImageInfo() && !mappingUtil.isHtmlMediaTypeReturn()) {
				// noLayers="true" (any case) strips the layer list from the returned map image; it
				// has no effect on an overview.
				boolean isNoLayers = isNoLayers(arithMath);
				if (overview != null) {
					returnValue = overview;
				} else if (mapImage != null) {
					if (isNoLayers)
						mapImage.mapParam.layers = null;
					returnValue = mapImage;
				}
			} else if (mappingUtil.isHtmlMediaTypeReturn()) {
				// Template data for the HTML view; the keys are the names the template reads.
				java.util.Map<String, Object> templateDatas = new HashMap<String, Object>();
				templateDatas.put("mapImage", mapImage);
				templateDatas.put("outputOption", imageOutputOption);
				templateDatas.put("supportedEpsgCodes", mappingUtil.getSupportedEpsgCodes(mapName));
				if (getImageResourceType().equals(ImageResourceType.TILEIMAGE)) {
					// Tile pages default to a 256x256 tile at x=0, y=0 when the request omits
					// these values, e.g. only x=3 given gives x=3, y=0, width=256, height=256.
					int defaultWidth = 256;
					int defaultHeight = 256;
					int defaultX = 0;
					int defaultY = 0;
					if (arithMath.get("x") == null) {
						templateDatas.put("x", defaultX);
					} else {
						templateDatas.put("x", arithMath.get("x"));
					}
					if (arithMath.get("y") == null) {
						templateDatas.put("y", defaultY);
					} else {
						templateDatas.put("y", arithMath.get("y"));
					}
					if (arithMath.get(widthParam) == null) {
						templateDatas.put(widthParam, defaultWidth);
					} else {
						templateDatas.put(widthParam, arithMath.get(widthParam));
					}
					if (arithMath.get(heightParam) == null) {
						templateDatas.put(heightParam, defaultHeight);
					} else {
						templateDatas.put(heightParam, arithMath.get(heightParam));
					}
					// A missing tileversion becomes an empty string so the template always finds
					// the key.
					String tileversion = TILEVERSION_STR;
					if (arithMath.get(tileversion) == null) {
						templateDatas.put(tileversion, "");
					} else {
						templateDatas.put(tileversion, arithMath.get(tileversion));
					}
				} else if (getImageResourceType().equals(ImageResourceType.OVERVIEW)) {
					// Overview pages get "overview" and "mapParam" instead of "mapImage".
					templateDatas.remove("mapImage");
					templateDatas.put("overview", overview);
					templateDatas.put("mapParam", mapParam);
				}
				returnValue = templateDatas;
			} else if (mapImage != null && mapImage.imageData != null) {
				returnValue = mapImage.imageData;
			} else {
				// The overview URL takes precedence; with no URL at all returnValue stays null.
				String imageUrl = null;
				if (overview != null) {
					imageUrl = overview.imageUrl;
				} else if (mapImage != null) {
					imageUrl = mapImage.imageUrl;
				}
				if (imageUrl != null) {
					// 设采用的协议类型
					imageUrl = HttpUtil.correctScheme(imageUrl, getRequest());
					if (imageUrl.startsWith("http:") || imageUrl.startsWith("https")) {
						returnValue = new URL(imageUrl);
					} else {
						returnValue = new File(imageUrl);
					}
				}
			}
		} catch (Exception e) {
			// Every failure, an HttpException raised inside the try included, is rethrown as a 500
			// carrying the original message.
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}
        // Wrapping happens after the try, so it applies to whatever value was chosen, null
        // included, tagged with the request's full URL.
        if ("application/kml".equals(getPreferredVariant().getMediaType().getName())) {
            logger.debug("KML Request");
            KMLObject kmlObject = new KMLObject();
            kmlObject.value = returnValue;
            kmlObject.uri = getRequest().getResourceRef().toUrl().toString();
            returnValue = kmlObject;
        }
		return returnValue;
	}

	/**
	 * Builds an expiry condition: ExpiredByTmpLayerImpl when layersID is given, otherwise
	 * ExpiredByClearCacheImpl. It gets the result's bounds and map name, is added to the shared
	 * listener and is set on ServerCacheSupport.cacheSupport. A null or other result does nothing.
	 */
	protected void setServerCache(Object result, String layersID) {
		if (result instanceof MapImage) {
			MapImage mapImage = (MapImage) result;
			MapProviderCacheClearedListenerImpl.ExpiredByClearCacheImpl condition = null;
			if (layersID == null) {
				condition = new MapProviderCacheClearedListenerImpl.ExpiredByClearCacheImpl();
			} else {
				condition = new MapProviderCacheClearedListenerImpl.ExpiredByTmpLayerImpl(layersID);
			}
			// A map image takes bounds and name from its mapParam; an overview takes them from its
			// own fields.
			condition.bounds = mapImage.mapParam.viewBounds;
			condition.mapName = mapImage.mapParam.name;
			cacheClearedListener.addItem(condition);
			ServerCacheSupport.cacheSupport.set(condition);
		} else if (result instanceof Overview) {
			Overview overview = (Overview) result;
			MapProviderCacheClearedListenerImpl.ExpiredByClearCacheImpl condition = null;
			if (layersID == null) {
				condition = new MapProviderCacheClearedListenerImpl.ExpiredByClearCacheImpl();
			} else {
				condition = new MapProviderCacheClearedListenerImpl.ExpiredByTmpLayerImpl(layersID);
			}
			condition.bounds = overview.viewBounds;
			condition.mapName = overview.mapName;
			cacheClearedListener.addItem(condition);
			ServerCacheSupport.cacheSupport.set(condition);
		}
	}

	/**
	 * Only the exact text "true", in any case, counts; absent or other values mean false.
	 */
	private boolean isNoLayers(java.util.Map<String, Object> arithMath) {
		String noLayers = (String) arithMath.get("noLayers");
		return noLayers != null && noLayers.equalsIgnoreCase("true");
	}

	/**
	 * The map must exist and its component must report MapImage capability for that map name.
	 */
	@Override
	public boolean isResourceExist() {
		if (!mappingUtil.isMapExist(mapName)) {
			return false;
		}
		return mappingUtil.getMapComponent(mapName).support(mapName, MapCapability.MapImage);
	}

	/**
	 * Tells the framework which type to convert each request parameter into; width, height and
	 * transparent become primitives, and mappingUtil may add further image parameters.
	 */
	protected java.util.Map<String, Class> createArithParamClassMappings() {
		java.util.Map<String, Class> paramMappings = new HashMap<String, Class>();
		paramMappings.put("viewer", Rectangle.class);
		paramMappings.put(widthParam, Integer.TYPE);
		paramMappings.put(heightParam, Integer.TYPE);
		paramMappings.put(transparentParam, Boolean.TYPE);
		paramMappings.put("foreColor", Color.class);
		paramMappings.put("backColor", Color.class);
		paramMappings.put("layersID", String.class);
		paramMappings.put("imageFormat", String.class);
		paramMappings.put("noLayers", String.class);
		paramMappings.put("client", String.class);
		paramMappings.put(rasterFunctionParam, RasterFunctionParameter.class);
		paramMappings.put(TILEVERSION_STR, String.class);
		mappingUtil.addImageParamMapping(paramMappings);
		return paramMappings;
	}

	/**
	 * Starts from the map's current status, overlays request values (resolving temp objects
	 * through the repository), then applies mappingUtil's extra parameters.
	 */
	protected MapParameter getMapParameterForCurrentRequest(java.util.Map arithMath) {
		MapParameter currentParam = mappingUtil.getCurrentMapStatus(mapName);
		TempObjRepository tempObjRepository = getRestContext().getTempObjRepository();
		MapParameter outputParam = mappingUtil.getOutputParamFormRequest(currentParam, arithMath, tempObjRepository);
		outputParam = mappingUtil.addMapParameter(arithMath, outputParam);

		// 请求图片类型且不重定向时，以二进制流返回
		String mainType = getPreferredVariant().getMediaType().getMainType();
		// binaryReturn is only ever set inside this check, so non-image media types leave it at
		// its current value.
		if ("image".equalsIgnoreCase(mainType)) {
			binaryReturn = !isRedirect(getRequest());
		}
		// 概览图不以二进制流返回
		if (binaryReturn && !getImageResourceType().equals(ImageResourceType.OVERVIEW)) {
			outputParam.returnType = ReturnType.BINARY;
		}
		return outputParam;
	}

	protected abstract ImageResourceType getImageResourceType();

	/**
	 * Any failure to read the map's default parameters surfaces as a 500 with a localized message.
	 */
	protected MapParameter getDefaultMapParameter() {
		MapParameter defaultParam = null;
		try {
			defaultParam = mapComponent.getDefaultMapParameter(mapName);
		} catch (Exception e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, mapMessage.getMessage(MapRestResource.ImageResourceBaseGetDefaultMapParameterByMapNameFail.name()), e);
		}
		return defaultParam;
	}

	/**
	 * Always reports no modification time, whatever lastModifiedTime holds.
	 */
	@Override
	public long getLastModified() {
		return -1;
	}
	
	/**
	 * Supplies template variables: transparent, the default map's projection, an encoded
	 * unredirected image URL and the encoded tileversion.
	 */
	@Override
	public java.util.Map<Object, Object> getCustomVariableMap() {
		java.util.Map<Object, Object> map = new HashMap<Object, Object>();
		
		java.util.Map queryValues = getURLParameter();
		String transparent = null;
		// Matches by substring and case-sensitively: "true" gives "true", while absent, "false" or
		// "TRUE" give "false".
		if (queryValues != null && queryValues.get(transparentParam) != null && ((String) queryValues.get(transparentParam)).contains("true")) {
			transparent = "true";
		} else {
			transparent = "false";
		}
		map.put("transparent", transparent);

		MapParameter defaultMapParam = getDefaultMapParameter();
		map.put("defaultMapPrjCoordSys", defaultMapParam.prjCoordSys);

		map.put(unredirectImageUrlParam, buildImageUrl(true, null));
		// 当请求的参数中不带tileversion值时，就是默认值。
		String tileversion = queryValues != null ? (String) queryValues.get(TILEVERSION_STR) : "";
		if (StringUtils.isEmpty(tileversion)) {
			tileversion = "";
		}
		map.put(TILEVERSION_STR, urlEncode(tileversion));
		return map;
	}

	/**
	 * Builds this resource's URL: remaining URL, then imageFormat trimmed and appended with no
	 * separator (or ".png"), then the query without returnImageInfo and proxyIdentify. With encode
	 * true the whole query string is encoded, e.g. "a=1&b=2" becomes "?a%3D1%26b%3D2".
	 */
	private String buildImageUrl(boolean encode, String imageFormat) {
		String url = getRemainingURL();
		if (StringUtils.isNotEmpty(imageFormat)) {
			url += imageFormat.trim();
		}else{
			url += ".png";
		}
		Form queryValues = getQuery();
		if (queryValues != null) {
			if (!queryValues.isEmpty()) {
				// 去除 returnImageInfo 参数
				queryValues.removeAll(returnImageInfoParam);
				// 因为内部需要proxyIdentify来判断次请求是否是iportal代理请求的只要去除输出对用户是隐藏
				queryValues.removeAll("proxyIdentify");
				String queryString = queryValues.getQueryString();
				if (StringUtils.isNotEmpty(queryString)) {
					if (encode) {
						queryString = "?" + urlEncode(queryString);
					} else {
						queryString = "?" + queryString;
					}
					url += queryString;
				}
			}
		}
		return url;
	}

	/**
	 * UTF-8 form encoding with '+' turned into %20, e.g. "a b" becomes "a%20b"; if the charset is
	 * unsupported the input is returned unchanged.
	 */
	private String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "utf-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			logger.debug(e.getMessage(), e);
			return value;
		}
	}
}

/*
 * Shared base for the WMTS REST resources. Its constructor reads the WMTS configuration from the
 * REST context, fills in a service title when none is set, builds the base URI, and declares GET
 * and HEAD as the supported operations. Subclasses find the Map or Image component with
 * getMapComponent and getImageComponent. They then call getWMTSCapabilities to get the tile matrix
 * sets and the published layer names, and pass the request's parameters to checkGetTileParams.
 * That method checks layer, tile matrix set, tile matrix, row, column and style in that order. The
 * first failure throws a WMTSServiceException that carries an OGC exception code and the name of
 * the rejected parameter.
 */
package com.torrerio.services.wmts.rest;

import com.torrerio.services.components.Image;
import com.torrerio.services.components.Map;
import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.ogc.VerifyMode;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;
import com.torrerio.services.wmts.TileMatrix;
import com.torrerio.services.wmts.TileMatrixSet;
import com.torrerio.services.wmts.WMTSConfig;
import com.torrerio.services.wmts.WMTSConfigTool;
import com.torrerio.services.wmts.WMTSExceptionCodeValue;
import com.torrerio.services.wmts.WMTSGetCapabilities;
import com.torrerio.services.wmts.WMTSGetTileParameter;
import com.torrerio.services.wmts.WMTSServiceException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * WMTS服务资源接口抽象类</p>
 */
public abstract class AbstractWMTSResource extends ResourceBaseAdapter {

	// 资源文件管理器
    protected static final TypedResourceManager<WMTSResource> RESOURCE
            = new TypedResourceManager<WMTSResource>(WMTSResource.class);

    /**
     * Localized logger built from the same resource manager that supplies the exception messages.
     */
    protected static final LocLogger LOGGER
	= LogUtil.getLocLogger(AbstractWMTSResource.class, RESOURCE);

    /**
     * Taken from the REST context under "wmts_config". The constructor fills in identification and
     * its title on this object when they are missing.
     */
    private WMTSConfig config = null;

    /**
     * The request's "rootURL" attribute followed by the REST root path. It stays null when the
     * context has no REST configuration.
     */
    private String baseUri = null;

    /**
     * 构造出一个不绑定到资源的AbstractWMTSResource,通常其作为基类,由子类初始化正确的Context Request Response.
     * @param context
     * @param request
     * @param response
     */
    public AbstractWMTSResource(Context context, Request request, Response response) {
    	super(context, request, response);
		// Runs inside the base constructor, before any subclass field initializers, so subclasses
		// can read config and baseUri only after super(...) returns. Because this method is
		// private, a subclass's own private initConfig does not replace it: both run, this one
		// first.
		initConfig();

		List<String> operations = new ArrayList<String>();
		operations.add("GET");
		operations.add("HEAD");
		this.setSupportedOperations(operations);
	}

    /**
     * 获取 WMTS 服务配置 相关
     * @return
     */
    protected final WMTSConfig getConfig() {
        return this.config;
    }

    /**
     * 获取 WMTS 服务路径 相关
     * @return
     */
    protected final String getBaseUri() {
        return this.baseUri;
    }

    /**
     * <p>
     * 进行WMTS服务基本的初始化，例如获取配置信息等。
     * </p>
     *
     */
    private void initConfig() {
        RestContext restContext = this.getRestContext();

        // 获取WMTS配置信息
        this.config = (WMTSConfig) restContext.get("wmts_config");
        // Makes sure identification is non-null before its title is read below.
        if (this.config.identification == null) {
            this.config.identification = new ServiceIdentification();
        }
        // A blank title becomes "<component>_<interfaceName>". The component name starts as the
        // context's componentName. It is replaced by the only map name when the Map component has
        // exactly one map, or else by the only collection name of an Image component with exactly
        // one collection. For example, a single map "World" with interfaceName "wmts" gives
        // "World_wmts". Map is checked before Image.
        if (StringUtils.isBlank(this.config.identification.title)) {
            Map mapComponent = this.getMapComponent();
            Image imageComponent = this.getImageComponent();
            String componentName = (String) restContext.get("componentName");
            if (mapComponent != null && mapComponent.getMapNames().size() == 1) {
                componentName = mapComponent.getMapNames().get(0);
            } else if (imageComponent != null && imageComponent.getCollectionNames().size() == 1) {
                componentName = imageComponent.getCollectionNames().get(0);
            }
            this.config.identification.title = componentName
                    + "_"
                    + restContext.get("interfaceName");
        }

        // 基路径
        if (restContext.getRestConfig() != null) {
            // Both parts are joined as plain strings, so the root path must carry its own leading
            // separator.
            this.baseUri = this.getRequest().getAttributes().get("rootURL")
                    + restContext.getRestConfig().getRootPath();
        }
    }

    /**
     * Retrieve the Map Component, now support: Map
     * @return
     */
    protected final Map getMapComponent() {
    	Map mapComponent = null;
    	RestContext restContext = getRestContext();
    	Object object = restContext.get("restMapComponent");
    	// A Map stored under "restMapComponent" is used directly. Otherwise the "components" list
    	// is scanned, and the last Map in it wins because the loop does not stop at the first
    	// match. The result is null when neither source has a Map.
    	if (!(object instanceof Map)) {
    		@SuppressWarnings("unchecked")
			List<Object> components = (List<Object>)restContext.get("components");
    		if (components != null) {
    			for (Object component : components) {
	    	        if (component instanceof Map ) {
	    	        	mapComponent = (Map)component;
	    	        }
    			}
    		}
    	} else {
    		mapComponent = (Map)object;
    	}
    	return mapComponent;
    }

    /**
     * Retrieve the Image Component, now support: Image
     * @return
     */
    protected final Image getImageComponent() {
    	Image imageComponent = null;
    	RestContext restContext = getRestContext();
    	Object object = restContext.get("restMapComponent");
    	// Same lookup as getMapComponent, for Image: the "restMapComponent" entry is used first,
    	// then the last Image in "components", otherwise null.
    	if (!(object instanceof Image)) {
    		@SuppressWarnings("unchecked")
			List<Object> components = (List<Object>)restContext.get("components");
    		if (components != null) {
    			for (Object component : components) {
	    	        if (component instanceof Image ) {
	    	        	imageComponent = (Image)component;
	    	        }
    			}
    		}
    	} else {
    		imageComponent = (Image)object;
    	}
    	return imageComponent;
    }

    /**
     * 检查参数
     * @param tileParameter 资源请求参数
     * @param publishedMapNames 发布的地图名称
     * @param tileMatrixSets 瓦片集
     * @param verifyMode 校验模式
     */
    public void checkGetTileParams(WMTSGetTileParameter tileParameter,
            List<String> publishedMapNames, List<TileMatrixSet> tileMatrixSets,
            VerifyMode verifyMode) {
        String layer = tileParameter.layer;
        String tileMatrixSet = tileParameter.tileMatrixSet;
        String tileMatrix = tileParameter.tileMatrix;
        int tileRow = tileParameter.tileRow;
        int tileCol = tileParameter.tileCol;

        // The layer must equal a published name exactly, with case counted.
        if (!containsMapName(publishedMapNames, layer)) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.TILERESOURCE_LAYER_INVALID, layer),
                    WMTSExceptionCodeValue.InvalidParameterValue,
                    "Layer");
        }
        // Checked against the config's own tileMatrixSets array, not the tileMatrixSets list
        // passed in. The layer is needed because set identifiers can be derived from it.
        if (!hasTileMatrixSet(tileMatrixSet, layer)) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.TILERESOURCE_TILEMATRIXSET_INVALID,
            		tileMatrixSet, tileMatrixSet),
                    WMTSExceptionCodeValue.InvalidParameterValue,
                    "TileMatrixSet");
        }
        if (!hasTileMatrix(tileMatrixSets, tileMatrixSet, tileMatrix)) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.TILERESOURCE_TILEMATRIX_INVALID,
            		tileMatrixSet, tileMatrix),
                    WMTSExceptionCodeValue.InvalidParameterValue,
                    "TileMatrix");
        }
        // The row and column checks look up the matrix again and read its size. They rely on the
        // check above having found the matrix. Both failures use the same message with row and
        // column filled in, and the last argument names which one failed.
        if (!isRowInRange(tileMatrixSets, tileMatrixSet, tileMatrix, tileRow)) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.TILERESOURCE_COLORROW_INVALID,
            		tileMatrixSet,tileMatrix,String.valueOf(tileRow),String.valueOf(tileCol)),
                    WMTSExceptionCodeValue.TileOutOfRange,
                    "tileRow");
        }
        if (!isColumnInRange(tileMatrixSets, tileMatrixSet, tileMatrix, tileCol)) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.TILERESOURCE_COLORROW_INVALID,
            		tileMatrixSet,tileMatrix,String.valueOf(tileRow),String.valueOf(tileCol)),
                    WMTSExceptionCodeValue.TileOutOfRange,
                    "tileCol");
        }
        // A non-blank style other than "default" (in any case) is rejected. A blank style is an
        // error only in STANDARD mode. In other modes it is written back into the parameter object
        // as "default", so later steps see a style. verifyMode must be non-null here.
        if (!StringUtils.isBlank(tileParameter.style)) {
            if (!StringUtils.equalsIgnoreCase(tileParameter.style, "default")) {
                throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.TILERESOURCE_STYLE_INVALID),
                        WMTSExceptionCodeValue.InvalidParameterValue, "Style");
            }
        } else {
        	if (verifyMode.equals(VerifyMode.STANDARD)) {
        		throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.WMTSRESOURCE_REQUESTPARAM_NULL, "style"),
        				WMTSExceptionCodeValue.MissingParameterValue, "style");
        	} else {
        		tileParameter.style = "default";
        	}
        }
    }

    /**
     * 服务可以发布的地图中是否包含指定的的 layer
     * @param publishedMapNames 发布的地图名
     * @param name 指定图层名称
     * @return
     */
    private static boolean containsMapName(List<String> publishedMapNames, String name) {
        boolean hasName = false;
        // Linear scan with case-sensitive matching. An empty list yields false.
        for (String str : publishedMapNames) {
            if (name.equals(str)) {
                hasName = true;
                break;
            }
        }
        return hasName;
    }

    /**
     * 指定地图中是否包含指定瓦片集
     * @param tileMatrixSetName 瓦片集名
     * @param mapName 地图名
     * @return
     */
    private boolean hasTileMatrixSet(String tileMatrixSetName, String mapName) {
        boolean result = false;
        TileMatrixSet[] tileMatrixSets = this.config.tileMatrixSets;
        for (TileMatrixSet tileMatrixSet : tileMatrixSets) {
            // When a set has no identifier, its id is wellKnownScaleSet + "_" + layer. For
            // example, scale set "S" and layer "World" give "S_World". Names are compared ignoring
            // case.
            String id = StringUtils.isBlank(tileMatrixSet.identifier)
            		? tileMatrixSet.wellKnownScaleSet + "_" + mapName
            		: tileMatrixSet.identifier;
            if (tileMatrixSetName.equalsIgnoreCase(id)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 瓦片集合中是否包含瓦片矩阵
     * @param tileMatrixSets 瓦片集
     * @param tileMatrixSetName 瓦片集名称
     * @param tileMatrixName 瓦片名称
     * @return
     */
    private static boolean hasTileMatrix(List<TileMatrixSet> tileMatrixSets,
            String tileMatrixSetName, String tileMatrixName) {
        boolean result = false;
        // True only when WMTSConfigTool finds the set by name and then a matrix with that name
        // inside it.
        TileMatrixSet tileMatrixSet =
                WMTSConfigTool.getTileMatrixSet(tileMatrixSets, tileMatrixSetName);
        TileMatrix tileMatrix = WMTSConfigTool.getTileMatrix(tileMatrixSet, tileMatrixName);
        if (tileMatrix != null) {
            result = true;
        }
        return result;
    }

    /**
     * 判断行号是否有效
     * @param tileMatrixSets 瓦片集
     * @param tileMatrixSetName 瓦片集名称
     * @param tileMatrixName 瓦片名称
     * @param tileRow 瓦片行号
     * @return 行号有效返回true，否则false
     */
    private static boolean isRowInRange(List<TileMatrixSet> tileMatrixSets,
            String tileMatrixSetName, String tileMatrixName, int tileRow) {
        boolean inRange = false;
        TileMatrixSet tileMatrixSet =
                WMTSConfigTool.getTileMatrixSet(tileMatrixSets, tileMatrixSetName);
        TileMatrix tileMatrix = WMTSConfigTool.getTileMatrix(tileMatrixSet, tileMatrixName);
        // Valid rows are 0 to matrixHeight - 1. For example, a height of 4 accepts 0 to 3.
        if (tileRow >= 0 && tileRow < tileMatrix.matrixHeight) {
            inRange = true;
        }
        return inRange;
    }

    /**
     * 判断列号是否有效
     * @param tileMatrixSets 瓦片集
     * @param tileMatrixSetName 瓦片集名称
     * @param tileMatrixName 瓦片名称
     * @param tileCol 瓦片列号
     * @return 列号有效返回true，否则false
     */
    private static boolean isColumnInRange(List<TileMatrixSet> tileMatrixSets,
            String tileMatrixSetName, String tileMatrixName, int tileCol) {
        boolean inRange = false;
        TileMatrixSet tileMatrixSet =
                WMTSConfigTool.getTileMatrixSet(tileMatrixSets, tileMatrixSetName);
        TileMatrix tileMatrix = WMTSConfigTool.getTileMatrix(tileMatrixSet, tileMatrixName);
        // Valid columns are 0 to matrixWidth - 1, checked the same way as rows.
        if (tileCol >= 0 && tileCol < tileMatrix.matrixWidth) {
            inRange = true;
        }
        return inRange;
    }

	public void create(Object data) {
		// Creation is refused with HTTP 405.
		throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, "Method not allowed");
	}

	public boolean isAddContent() {
	  return false;
	}

	public boolean isUpdate() {
	  return false;
	}

	@Override
	public boolean isResourceExist() {
	  return true;
	}

	/**
     * 获取WMTS Capability
     * @param imageComponent Image component
     * @param mapComponent Map component
     * @param config WMTS Config
     * @param publishMapNames 发布地图名称
     * @param baseUri url
     * @return {@link WMTSGetCapabilities}
     */
	public WMTSGetCapabilities getWMTSCapabilities(Image imageComponent, Map mapComponent,
			WMTSConfig config, List<String> publishMapNames, String baseUri) {
       // Appends each comma-separated name in config.maps to the caller's list and skips empty
       // pieces. Names are not trimmed: "a,,b" adds "a" and "b", and "a, b" adds "a" and " b".
       // Because it appends, calling it twice with the same list adds each name twice.
       if (config.maps != null && config.maps.length() > 0) {
           String[] split = config.maps.split(",");
           for (int i = 0; i < split.length; i++) {
               if (split[i].length() > 0) {
                   publishMapNames.add(split[i]);
               }
           }
       }
       // The Map component is preferred; the Image component is used only when there is no Map.
       if (mapComponent != null) {
           return new WMTSGetCapabilities(mapComponent, config, baseUri);
       }
       return new WMTSGetCapabilities(imageComponent, config, baseUri);
	}

}

/*
 * Builds a WMTS 1.0.0 GetCapabilities document for either a Map service or an Image service. Each
 * constructor checks its arguments and settles the scale-set configuration. It then parses an
 * optional custom extent and the list of map names to publish. Finally it calls
 * fillTileMatrixSetList, which fetches each map's default parameter and builds one TileMatrixSet
 * per usable configured scale set; maps it cannot tile are recorded in nonEarthLayers. getDoc
 * later writes the XML as a string (identification, provider, operations, then Contents with
 * layers and matrix sets) and parses it into a DOM Document. The dpi field is shared:
 * buildTileMatrixSet overwrites it, and later scale conversions and output read the last value
 * written.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.Node;
import com.torrerio.services.OGCException;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.ogc.ServiceProvider;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;
import com.torrerio.services.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Reference;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;

/**
 * 该类实现了根据地图服务信息（地图名称等），构建约定的符合 WMTS 规范的微缩图分辨率序列，并生成 WMTS 地图服务的
 * GetCapabilities 文档。
 */
public class WMTSGetCapabilities {

  // ================================== 字段 ==================================
  /**
   * ows:Identifier 元素名称。
   */
  private static final String OWS_IDENTIFIER_TAG = "ows:Identifier";

  /**
   * 四个空格的缩进。
   */
  private static final String INDENT = "    ";
  /**
   * 自定义的scaleSet名称。
   */
  private static final String CUSTOM_SCALE_SET_NAME = "Custom";
  /**
   * 中国公共地图服务的ScaleSet名称。
   */
  private static final String CHINA_PUBLIC_SERVICES_SET_NAME = "ChinaPublicServices";

  /**
   * Closes an element whose last attribute value is still open, such as the ResourceURL template
   * attribute. It ends the element as self-closing and adds a newline.
   */
  private static final String ATTRIBUTE_CLOSE_SUFFIX = "\"/>"+"\n";
  
  /**
   * 父地址。
   */
  private String baseUrl = null;

  /**
   * 底层地图服务的 Map 实例。
   */
  private Map map = null;

  /**
   * 底层地图服务的 Image 实例。
   */
  private Image image = null;

  /**
   * 服务注册信息。
   */
  private ServiceIdentification identification = null;

  /**
   * 服务提供者信息。
   */
  private ServiceProvider provider = null;

  /**
   * TileMatrixSet 的列表。
   */
  private List<TileMatrixSet> tileMatrixSetList = new ArrayList<TileMatrixSet>();

  /**
   * 当前构建的 TileMatrix 列表。
   */
  private List<TileMatrix> tileMatrices = null;

  /**
   * 默认的dpi值。
   */
  private double dpi = 90.71428571428572;

  /**
   * 预设地图服务的scaleSet
   */
  private TileMatrixSet[] tileMatrixSets = null;

  /**
   * tile 图片的高度。
   */
  private int defaultTileHeight = 256;

  /**
   * tile 图片的宽度。
   */
  private int defaultTileWidth = 256;

  /**
   * 自定义scaleSet中Extent。
   */
  private Rectangle2D customEntireBounds;

  /**
   * 待发布的地图服务名称列表，如果为空则发布全部地图。
   */
  private List<String> configuredMapNames = new ArrayList<String>();
  
  /**
   * 资源管理类。
   */
  private static final TypedResourceManager<WMTSResource> resourceManager = new TypedResourceManager<WMTSResource>(WMTSResource.class);

  /**
   * 日志记录器。
   */
  private static final LocLogger logger = LogUtil.getLocLogger(WMTSGetCapabilities.class, resourceManager);

  /**
   * scaleInfo缓存
   */
  private java.util.Map<String, WellknownScaleSets.WellknownScaleInfo> scaleInfoCache
      = new HashMap<String, WellknownScaleSets.WellknownScaleInfo>();

  /**
   * 配置地图中包含的非地理坐标系地图
   */
  private List<String> nonEarthLayers = new ArrayList<String>();
  
  /**
   * Raw configuration value handed to WMTSConfigTool.isNeedToBeReversed. That call decides whether
   * a coordinate system's corners are written northing/latitude first in TileMatrix and
   * BoundingBox output.
   */
  private String epsgsBoundingBoxReversed;
  
  // ============================ 构造函数 ============================

  /**
   * 构造函数。只构建文档必需的信息。
   *
   * @param map Map 地图服务实例。
   * @param config WMTS 地图服务配置信息。
   * @param baseUrl 页面的父 URL，请求 WMTS 获取地图资源。
   */
  public WMTSGetCapabilities(Map map, WMTSConfig config, String baseUrl) {
    // All three null checks throw WMTSServiceException before any field is set, so a rejected call
    // leaves no partial state.
    if (map == null) {
      throw new WMTSServiceException(resourceManager.getMessage(
          WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT, "map"));
    }
    if (baseUrl == null) {
      throw new WMTSServiceException(resourceManager.getMessage(
          WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT, "baseUrl"));
    }
    if (config == null) {
      throw new WMTSServiceException(resourceManager.getMessage(
          WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT, "config"));
    }
    // wellKnownScaleSet值预处理
    applyWellKnownScaleSet(config);

    // By this point applyWellKnownScaleSet may have written config.tileMatrixSets and
    // config.wellKnownScaleSet back into the caller's config object.
    this.map = map;
    this.baseUrl = baseUrl;
    // A missing identification or provider only logs a warning; appendServiceIdentification falls
    // back to a default title when identification is null.
    if (config.identification == null) {
      logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_IDENTIFICATION_NULL));
    }
    this.identification = config.identification;
    if (config.provider == null) {
      logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_SERVICEPROVIDER_NULL));
    }
    this.provider = config.provider;
    // Both constructors copy this setting, so axis reversal applies to Map and Image sources.
    this.epsgsBoundingBoxReversed = config.epsgsBoundingBoxReversed;
    // parseCustomEntireBounds returns null for a malformed or inverted extent, and
    // customEntireBounds then stays null so each map's own bounds are used. A non-numeric part
    // instead throws NumberFormatException out of the constructor.
    Rectangle2D customerRectangle = null;
    if (config.customEntireBounds != null) {
      customerRectangle = parseCustomEntireBounds(config.customEntireBounds);
      if (customerRectangle != null) {
        customEntireBounds = customerRectangle;
      }
    }

    // With no sets configured, only a warning is logged and tileMatrixSets stays null.
    if (config.tileMatrixSets != null && config.tileMatrixSets.length > 0) {
      this.tileMatrixSets = config.tileMatrixSets;
    } else {
      logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_SCALESETS_NULL));
    }

    // Names are comma-separated, and empty segments are dropped: "a,,b" yields [a, b]. Segments
    // are not trimmed, so "a, b" keeps " b" with its space, and it will not equal a service name
    // "b".
    if (config.maps != null && config.maps.length() > 0) {
      String[] mapNames = config.maps.split(",");
      for (int i = 0; i < mapNames.length; i++) {
        if (mapNames[i].length() > 0) {
          configuredMapNames.add(mapNames[i]);
        }
      }
    }
    // 构造scale对应关系。
    fillTileMatrixSetList();
  }

  /**
   * 构造函数。只构建文档必需的信息。
   *
   * @param image Image 影像地图服务实例。
   * @param config WMTS 地图服务配置信息。
   * @param baseUrl 用于请求 WMTS 获取地图资源。
   */
  public WMTSGetCapabilities(Image image, WMTSConfig config, String baseUrl) {
    // Same argument checks as the Map constructor, performed before any field is set.
    if (image == null) {
      throw new WMTSServiceException(resourceManager.getMessage(
              WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT, "map"));
    }
    if (baseUrl == null) {
      throw new WMTSServiceException(resourceManager.getMessage(
              WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT, "baseUrl"));
    }
    if (config == null) {
      throw new WMTSServiceException(resourceManager.getMessage(
              WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT, "config"));
    }

    // wellKnownScaleSet值预处理
    applyWellKnownScaleSet(config);

    this.image = image;
    this.baseUrl = baseUrl;

    if (config.identification == null) {
      logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_IDENTIFICATION_NULL));
    }
    this.identification = config.identification;
    if (config.provider == null) {
      logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_SERVICEPROVIDER_NULL));
    }
    this.provider = config.provider;
    this.epsgsBoundingBoxReversed = config.epsgsBoundingBoxReversed;
    Rectangle2D customerRectangle = null;
    if (config.customEntireBounds != null) {
      customerRectangle = parseCustomEntireBounds(config.customEntireBounds);
      if (customerRectangle != null) {
        customEntireBounds = customerRectangle;
      }
    }
    // Image services keep at most one set, which must be Custom or ChinaPublicServices. Each match
    // replaces the array, so the last match wins. Example: [GoogleMapsCompatible, Custom,
    // ChinaPublicServices] becomes [ChinaPublicServices]. With no match, tileMatrixSets stays
    // null.
    if (config.tileMatrixSets != null && config.tileMatrixSets.length > 0) {
      for (TileMatrixSet tileMatrixSet : config.tileMatrixSets) {
        if (tileMatrixSet.wellKnownScaleSet.equalsIgnoreCase(CUSTOM_SCALE_SET_NAME) || tileMatrixSet.wellKnownScaleSet.equalsIgnoreCase(CHINA_PUBLIC_SERVICES_SET_NAME)) {
          this.tileMatrixSets = new TileMatrixSet[]{tileMatrixSet};
        }
      }
    } else {
      logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_SCALESETS_NULL));
    }

    // Same comma splitting as the Map constructor; empty segments are skipped and segments are not
    // trimmed.
    if (config.maps != null && config.maps.length() > 0) {
      String[] mapNames = config.maps.split(",");
      for (int i = 0; i < mapNames.length; i++) {
        if (mapNames[i].length() > 0) {
          configuredMapNames.add(mapNames[i]);
        }
      }
    }
    // 构造scale对应关系。
    fillTileMatrixSetList();
  }

  /**
   * 未配置 tileMatrixSets 而配置了 wellKnownScaleSet 值时，
   * 按该值及配置中的 dpi、瓦片尺寸和比例尺生成一个 TileMatrixSet。
   */
  private void applyWellKnownScaleSet(WMTSConfig config) {
    // Explicit tileMatrixSets take priority, so wellKnownScaleSet is ignored whenever at least one
    // set is configured.
    if (config.tileMatrixSets != null && config.tileMatrixSets.length > 0) {
      return;
    }
    if (config.wellKnownScaleSet == null) {
      return;
    }
    // Names other than Custom (compared ignoring case) must match a WellknownScale constant
    // exactly, since Enum.valueOf is case-sensitive. An unknown name is logged and replaced by
    // Custom in the caller's config.
    if (!config.wellKnownScaleSet.equalsIgnoreCase(CUSTOM_SCALE_SET_NAME)) {
      try {
        Enum.valueOf(WellknownScale.class, config.wellKnownScaleSet);
      } catch (Exception e) {
        logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WELLKNOWNSCALESET_NOTEXIST, config.wellKnownScaleSet));
        config.wellKnownScaleSet = CUSTOM_SCALE_SET_NAME;
      }
    }
    WellknownScaleSets.getWellknownScale(config.wellKnownScaleSet);
    // Synthesizes a single set from the top-level config values, so the loop below runs exactly
    // once. A Custom set built here carries dpi, tile size and scales, which buildTileMatrixSet
    // reads only for Custom sets.
    config.tileMatrixSets = new TileMatrixSet[1];
    config.tileMatrixSets[0] = new TileMatrixSet();
    for (TileMatrixSet tileMatrixSet : config.tileMatrixSets) {
      tileMatrixSet.wellKnownScaleSet = config.wellKnownScaleSet;
      tileMatrixSet.dpi = config.dpi;
      tileMatrixSet.tileWidth = config.tileWidth;
      tileMatrixSet.tileHeight = config.tileHeight;
      tileMatrixSet.scales = config.scales;
    }
  }


  /**
   * 根据配置的地图服务信息，填充 TileMatrixSet 列表。
   */
  protected void fillTileMatrixSetList() {
    // Both constructors set map or image before calling this, so the check fires only for a
    // subclass that calls it otherwise.
    if (map == null && image == null) {
      throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_GETMAP_NULL));
    }

    // 如果 WMTSConfig 配置文件中没有指定地图名称，则发布 Map 或 Image 下的所有资源，否则仅发布指定的地图资源。
    List<String> mapNames = (map != null) ? map.getMapNames() : image.getCollectionNames();
    // Filtering happens on the raw service name, before decoding, so configured names must match
    // the names exactly as the service returns them.
    for (String mapName : mapNames) {
      if (configuredMapNames.size() != 0 && !configuredMapNames.contains(mapName)) {
        continue;
      }
      // trueName keeps the raw name because appendContents compares nonEarthLayers against raw
      // names. The decoded form is used only to look up the parameter.
      String trueName = mapName;
      mapName = Reference.decode(mapName);
      WMTSParameter mapParam = (map != null) ? getMapWMTSParameter(map, mapName) : getImageWMTSParameter(image, mapName);
      if(mapParam!=null) {
        logger.debug("mapParam: scale:{}, bounds:{}", mapParam.scale, mapParam.bounds);
      }
      // A null parameter comes from a missing default or a logged lookup failure. The map is
      // recorded in nonEarthLayers so appendContents writes no Layer for it.
      if (mapParam == null){
        nonEarthLayers.add(trueName);
        continue;
      }
      logger.debug("mapParam: prj:{}", mapParam.prjCoordSys.type.toString());
      for (TileMatrixSet tileMatrixSet : tileMatrixSets) {
        TileMatrixSet matrixSet = null;
        try {
          // A planar (non-earth) map can be tiled only by a Custom set. If one exists, non-Custom
          // sets are skipped and the loop stops after the first Custom set is built. Otherwise the
          // map is recorded and a warning is logged. Earth maps get one matrix set per configured
          // set.
          if (mapParam.prjCoordSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
            if (hasScaleSet("Custom")) {
              if (tileMatrixSet.wellKnownScaleSet.equalsIgnoreCase("Custom")) {
                matrixSet = buildTileMatrixSet(mapParam, tileMatrixSet);
                getTileMatrixSetList().add(matrixSet);
                break;
              }else{
                continue;
              }
            }else{
              if(!nonEarthLayers.contains(trueName)){
                nonEarthLayers.add(trueName);
              }
              logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURSE_PLANARCRS_SCALESET_UNVALID,
                      mapName));
              break;
            }
          } else {
            matrixSet = buildTileMatrixSet(mapParam, tileMatrixSet);
            getTileMatrixSetList().add(matrixSet);
          }
        } catch (IllegalArgumentException exception) {
          matrixSet = buildTileMatrixSet(mapParam, tileMatrixSet);
          getTileMatrixSetList().add(matrixSet);
          logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT),
              "mapName", exception.getCause());
        }
      }
      
      // Reached only for maps whose parameter was found. Recorded names are counted against every
      // service name, including ones filtered out by configuredMapNames. Example: two planar maps
      // and no Custom set; after the second map the count is 2 of 2, so this throws.
      if(nonEarthLayers.size()==mapNames.size()){
        throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURSE_PLANARCRS_SCALESET_UNVALID,
                mapParam.name));
      }

    }
  }

  /**
   * 构建TileMatrixSet对象。
   * <p>
   * 不同的 Scale 配置支持三种方式：
   * </p>
   * <p>
   * 1. 用户配置 scaleSetName 为预支持的全球等值线网格。
   * </p>
   * <p>
   * 2. 用户配置 scaleSetName <b>不为空</b>，且matrixList <b>不为空</b>。
   * </p>
   * <p>
   * 3. 自定义的 scaleSet，按配置的比例尺或地图参数计算比例尺序列。
   * </p>
   * @param parameter
   *          底层地图服务对应的参数实例。
   * @param tileMatrixSet
   *          TileMatrixSet 实例。
   * @return TileMatrixSet 实例。
   */
  private TileMatrixSet buildTileMatrixSet(WMTSParameter parameter, TileMatrixSet tileMatrixSet) {
    // Mutates the caller's parameter: returnImage is forced on, and the custom extent replaces its
    // bounds by sharing the same Rectangle2D instance.
    parameter.returnImage = true;
    if(customEntireBounds != null){
      parameter.bounds = customEntireBounds;
    }

    int tileHeight = defaultTileHeight;
    int tileWidth = defaultTileWidth ;
    // Only Custom sets read dpi and tile size from config, and only positive values count.
    // Example: dpi 0 or null keeps the current field value. The field write persists, so a later
    // non-Custom, non-China set reuses the dpi of the previous Custom set. Both China sets force
    // 96.
    if(tileMatrixSet.wellKnownScaleSet.equalsIgnoreCase(CUSTOM_SCALE_SET_NAME)){
      dpi = tileMatrixSet.dpi == null ? dpi : tileMatrixSet.dpi > 0 ? tileMatrixSet.dpi : dpi;
      tileHeight = (tileMatrixSet.tileHeight == null || tileMatrixSet.tileHeight <= 0) ? defaultTileHeight : tileMatrixSet.tileHeight;
      tileWidth = (tileMatrixSet.tileWidth == null || tileMatrixSet.tileWidth <= 0) ? defaultTileWidth : tileMatrixSet.tileWidth;
    }else if(tileMatrixSet.wellKnownScaleSet.equalsIgnoreCase(CHINA_PUBLIC_SERVICES_SET_NAME)
        ||tileMatrixSet.wellKnownScaleSet.equalsIgnoreCase(WellknownScale.ChinaPublicServicesCGCS2000.name())){
      dpi = 96.0;
    } 
    TileMatrixSet matrixSet = new TileMatrixSet();
        // 根据配置的 matrixList 参数列表来构成 TileMatrix。
    if (tileMatrixSet.matrixList != null) {

      matrixSet.supportedCRS = toCrsUrn(parameter);
      tileMatrices = tileMatrixSet.matrixList;
    } else {
      // Without a coordinate system, a default PrjCoordSys is used. Without a coordinate unit,
      // DEGREE is used for the scale-to-resolution conversions.
      List<ScaleMember> scaleMemberList = new ArrayList<ScaleMember>();
      Rectangle2D bounds = parameter.bounds;
      // 如果对应的坐标系为 null，则默认是经纬度平面坐标。
      PrjCoordSys prj = new PrjCoordSys();
      if (parameter.prjCoordSys != null) {
        prj = parameter.prjCoordSys;
      }
      Unit unit = Unit.DEGREE;
      if (parameter.prjCoordSys != null && parameter.prjCoordSys.coordUnit != null) {
        unit = parameter.prjCoordSys.coordUnit;
      }
      if (tileMatrixSet.wellKnownScaleSet.equalsIgnoreCase(CUSTOM_SCALE_SET_NAME)) {
        // Scales are comma-separated denominators turned into fractions before conversion:
        // "1000000,500000" gives 1e-6 and 2e-6. A non-numeric entry throws NumberFormatException.
        // A zero gives an infinite fraction.
        if(tileMatrixSet.scales != null && !tileMatrixSet.scales.isEmpty()){
          String[] strScaleArray = tileMatrixSet.scales.split(",");
          double[] scaleArray = new double[strScaleArray.length];
          for(int i = 0; i < strScaleArray.length; i++ ){
            double scaleDenominator = Double.parseDouble(strScaleArray[i]);
            scaleArray[i] = 1/scaleDenominator;
          }
          addScaleMembers(scaleArray, scaleMemberList, unit, parameter.dpi);
        }else {
          // No configured scales: the levels are derived from the map's visible scales or its full
          // extent.
          scaleMemberList = buildScaleMembers(parameter, unit);
        }
        // scaleSetName 不为空，说明为自定义的等级资源配置。
        matrixSet.supportedCRS = toCrsUrn(parameter);
      } 
      else {
        // scaleSet 不为空，则说明为预定义的常用的等比例网格。
        WellknownScaleSets.WellknownScaleInfo wellknownScaleInfo = scaleInfoCache.get(tileMatrixSet.wellKnownScaleSet);
        if(wellknownScaleInfo == null){
          WellknownScale wellknownScale = WellknownScaleSets.getWellknownScale(tileMatrixSet.wellKnownScaleSet);
          wellknownScaleInfo = WellknownScaleSets.getWellknownScaleInfo(wellknownScale);
          if(wellknownScaleInfo.prjCoordSys == null || wellknownScaleInfo.bounds == null){
            String message =
                resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_SCALESETNAME_NOT_MATCH_WELLKNOWNSCALE,
                    tileMatrixSet.wellKnownScaleSet);
            throw new WMTSServiceException(message);
          }
          scaleInfoCache.put(tileMatrixSet.wellKnownScaleSet, wellknownScaleInfo);
        }
        prj = wellknownScaleInfo.prjCoordSys;
        bounds = wellknownScaleInfo.bounds;
        matrixSet.supportedCRS = String.format("urn:ogc:def:crs:EPSG::%d", wellknownScaleInfo.prjCoordSys.epsgCode);
        scaleMemberList = new WellknownScaleSets().getScaleMemberList(WellknownScaleSets.getWellknownScale(tileMatrixSet.wellKnownScaleSet));
      }
      // The map's maxScale trims the list; the tile size is 256 unless a Custom set configured
      // another.
      tileMatrices = buildTileMatrices(scaleMemberList,bounds,prj,parameter.maxScale,tileHeight,tileWidth);
    }
    // A blank identifier defaults to "<scaleSet>_<mapName>", for example "Custom_World".
    // appendContents builds TileMatrixSetLink names with the same pattern, so the two must change
    // together.
    matrixSet.identifier = StringUtils.isBlank(tileMatrixSet.identifier) ? tileMatrixSet.wellKnownScaleSet + "_" + parameter.name : tileMatrixSet.identifier;
    matrixSet.wellKnownScaleSet = tileMatrixSet.wellKnownScaleSet;
    // Copying into a new list keeps this set's list apart from later reassignments of the shared
    // tileMatrices field; the TileMatrix objects themselves are shared.
    matrixSet.tileMatrixs = new ArrayList<>();
    matrixSet.tileMatrixs.addAll(tileMatrices);
    // Records the dpi in effect for this set. appendTileMatrixSet's XML comment reads the shared
    // field instead.
    matrixSet.dpi = dpi;
    matrixSet.tileWidth = tileWidth;
    matrixSet.matrixList = tileMatrixSet.matrixList;
    return matrixSet;
  }

  /**
   * With visible scales enabled, the map's configured scales are converted. Otherwise 17 levels
   * are generated from the full-extent resolution. TileTool values are used as fractions here, so
   * inverting one gives a denominator.
   */
  private List<ScaleMember> buildScaleMembers(WMTSParameter parameter, Unit unit) {
    List<ScaleMember> scaleMemberList = new ArrayList<ScaleMember>();
    if (parameter.visibleScalesEnabled) {
      addScaleMembers(parameter.visibleScales, scaleMemberList, unit, parameter.dpi);
    } else {
      // The first level fits the map's width into the viewer's pixel width. Example: a 360-degree
      // width and a 256-pixel viewer give a pixel size of 1.40625. Each further level halves both
      // pixel size and denominator, ending at 1.40625/65536.
      double viewWidth = parameter.bounds.width();
      double pixelSize = viewWidth / parameter.viewer.getWidth();
      double scaleDenominator = 1 / TileTool.resolutionToScale(pixelSize, dpi, unit);
      // 从全图分辨率开始，逐级减半，共 17 级
      int levels = 17;
      for (int i = 0; i < levels; i++) {
        ScaleMember scaleMember = new ScaleMember(scaleDenominator, pixelSize);
        scaleMemberList.add(scaleMember);
        scaleDenominator /= 2;
        pixelSize /= 2;
      }
    }
    return scaleMemberList;
  }

  /**
   * The dpi parameter is the map's own dpi and shadows the field; this.dpi is the output dpi. Each
   * scale is turned into a ground resolution at the map dpi, then its denominator is restated at
   * the output dpi. When both dpi values are equal, the denominator comes back as configured.
   */
  private void addScaleMembers(double[] scales, List<ScaleMember> scaleMemberList, Unit unit, double dpi) {
    double pixelSize[] = new double[scales.length];
    for (int i =0; i< scales.length;i++) {
      // 按地图的 dpi 计算分辨率，再按当前 dpi 换算比例尺
      pixelSize[i] = TileTool.scaleToResolution(scales[i],dpi,unit);
      double scaleDenominator = TileTool.resolutionToScale(pixelSize[i],this.dpi,unit);
      ScaleMember scaleMember = new ScaleMember(1 / scaleDenominator,pixelSize[i]);
      scaleMemberList.add(scaleMember);
    }
  }

  /**
   * Identifiers count from 0 over the kept members only. The loop stops at the first denominator
   * above maxScale, and 0 means no limit. Example: maxScale 5000 with denominators 2000, 4000,
   * 8000, 1000 keeps levels 0 and 1; the trailing 1000 is never reached.
   */
  private List<TileMatrix> buildTileMatrices(List<ScaleMember> scaleMemberList, Rectangle2D bounds, PrjCoordSys prject, double maxScale, int tileHeight, int tileWidth) {
    int i = 0;
    List<TileMatrix> tileMatrices = new ArrayList<TileMatrix>();
    for (ScaleMember sm : scaleMemberList) {
      //最大比例尺控制
      if (sm.getScaleDenominator() <= maxScale || maxScale == 0) {
        tileMatrices.add(buildTileMatrix(sm, i, bounds, prject,tileHeight,tileWidth));
        i++;
      } else {
        break;
      }
    }
    return tileMatrices;
  }
  
  /**
   * Matrix counts come from the extent divided by the tile span (tile pixels × pixel size) on each
   * axis.
   */
  private TileMatrix buildTileMatrix(ScaleMember scaleMember,int scaleIndex,Rectangle2D bounds,PrjCoordSys prject,int tileHeight,int tileWidth) {
    double pixelSize = scaleMember.getPixelSize();
    TileMatrix tileMatrix = new TileMatrix();
    tileMatrix.matrixHeight = calculateMatrixCount(bounds.height(),pixelSize,tileHeight);
    tileMatrix.matrixWidth = calculateMatrixCount(bounds.width(),pixelSize,tileWidth);
    tileMatrix.tileHeight = tileHeight;
    tileMatrix.tileWidth = tileWidth;
    tileMatrix.identifier = Integer.toString(scaleIndex);
    tileMatrix.scaleDenominator = scaleMember.getScaleDenominator();
    tileMatrix.resolution = scaleMember.getPixelSize();
    // Geographic systems and reversed EPSG codes put top before left, i.e. northing or latitude
    // first. All others write left then top.
    if (PrjCoordSysConversionTool.isGCS(prject)||WMTSConfigTool.isNeedToBeReversed(prject, epsgsBoundingBoxReversed)) {
      tileMatrix.topLeftCorner = bounds.getTop() + " " + bounds.getLeft();
    } else {
      tileMatrix.topLeftCorner = bounds.getLeft() + " " + bounds.getTop();
    }
    return tileMatrix;
  }

  /**
   * Adding 0.5 before rounding gives a ceiling, and subtracting 1e-9 keeps exact multiples from
   * gaining a tile. With tile 256 and pixel 1: length 512 gives 2, 513 gives 3, and 1000 gives 4.
   * A zero length rounds to 0 and is raised to at least 1.
   */
  private int calculateMatrixCount(double entireLength,double pixelSize,int tileSize){
    int count =(int) Math.round(entireLength/(tileSize*pixelSize)+0.5-1.0E-9);
    if(count == 0){count = 1;}
    return count;
  }
  
  /**
   * Planar maps and maps without a positive EPSG code both get EPSG code 0. prjCoordSys must not
   * be null here.
   */
  private String toCrsUrn(WMTSParameter parameter){
    if(parameter.prjCoordSys.type == PrjCoordSysType.PCS_NON_EARTH){
      return "urn:ogc:def:crs:EPSG::0";
    }
    if(parameter.prjCoordSys.epsgCode > 0){
      return String.format("urn:ogc:def:crs:EPSG::%d",parameter.prjCoordSys.epsgCode);
    }else{
      return "urn:ogc:def:crs:EPSG::0";
    }
  }

  /**
   * 根据构造函数传入的参，生成相应的 WMTS GetCapabilities 文档。
   *
   * @return 生成的 Capabilities 文档。
   * @exception OGCException 生成文档失败时抛出的异常。
   */
  public final Document getDoc() throws OGCException {
    // The capabilities are assembled as text and parsed into a DOM; a parse failure surfaces as
    // OGCException.
    return Utils.string2Document(buildCapabilitiesXml());
  }

  /**
   * Returns the field itself, so callers see and change the same list appendContents consults.
   */
  protected List<String> getNonEarthLayers() {
    return nonEarthLayers;
  }

  /**
   * Replacing the list changes which layers appendContents skips on the next getDoc.
   */
  protected void setNonEarthLayers(List<String> nonEarthLayers) {
    this.nonEarthLayers = nonEarthLayers;
  }

  /**
   * 构建 GetCapabilities 文档。
   *
   * @return XML表达的GetCapabilities
   */
  private String buildCapabilitiesXml(){
    // Sections are written in the order the WMTS Capabilities schema expects: identification,
    // provider, operations, contents, then ServiceMetadataURL.
    StringBuilder sb = new StringBuilder();

    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    sb.append("<Capabilities xmlns=\"http://www.opengis.net/wmts/1.0\"\n");
    sb.append("xmlns:ows=\"http://www.opengis.net/ows/1.1\"\n");
    sb.append("xmlns:xlink=\"http://www.w3.org/1999/xlink\"\n");
    sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n");
    sb.append("xmlns:gml=\"http://www.opengis.net/gml\" ");
    sb.append("xsi:schemaLocation=\"http://www.opengis.net/wmts/1.0 " + baseUrl + "/wmts,1.0,wmtsGetCapabilities_response.xsd\"\n");
    sb.append("version=\"1.0.0\">\n");

    appendServiceIdentification(sb);
    Utils.setServiceProviderXML(sb, provider);
    appendOperationsMetadata(sb);
    appendContents(sb);
    sb.append("<ServiceMetadataURL xlink:href=\"" + baseUrl + "/1.0.0/WMTSCapabilities.xml\"/>\n");
    sb.append("</Capabilities>");
    return sb.toString();

  }

  /**
   * 将逗号分隔的 "left,bottom,right,top" 字符串解析为矩形范围，格式不合法时返回 null。
   */
  private Rectangle2D parseCustomEntireBounds(String customEntireBounds) {
    // Expects "left,bottom,right,top". Example: "-180,-90,180,90" yields a rectangle. "10,0,5,5"
    // logs left>right and returns null. Three values log an invalid bbox and return null. Only the
    // whole string is trimmed before splitting.
    Rectangle2D rectangle = null;
    customEntireBounds = customEntireBounds.trim();
    String[] bounds = customEntireBounds.split(",");
    if (bounds.length == 4) {
      double left = Double.parseDouble(bounds[0]);
      double bottom = Double.parseDouble(bounds[1]);
      double right = Double.parseDouble(bounds[2]);
      double top = Double.parseDouble(bounds[3]);

      if (left > right) {
        logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_CUSTOMENTIREBOUNDS_LEFTMORETHANRIGHT));
      } else if (bottom > top) {
        logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_CUSTOMENTIREBOUNDS_BOTTOMMORETHANTOP));
      } else {
        rectangle = new Rectangle2D(left, bottom, right, top);
      }
    } else {
      logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_CUSTOMENTIREBOUNDS_BBOXUNVALID));
    }
    return rectangle;
  }

  /**
   * 输出服务注册信息，构造 XML 文档并写在 StringBuilder 中。
   *
   * @param sb
   *          XML 文本所在的 SringBuilder。
   */
  private void appendServiceIdentification(StringBuilder sb) {
    // The block is built as a separate XMLWriter node and appended as text via its toString.
    Node serviceIdentification = XMLWriter.writeChildNode(XMLWriter.createDocument("1.0", "utf-8"), "ows:ServiceIdentification");

    if (identification != null) {

      // A missing title, or a missing identification, falls back to the same fixed default title.
      XMLWriter.writeChildNode(serviceIdentification, "ows:Title",
          identification.title != null ? identification.title : "Web Map Tile Service - SuperMap");

      if (identification.description != null) {

        XMLWriter.writeChildNode(serviceIdentification, "ows:Abstract", identification.description);
      }

      // keywords
      Utils.getKeywordsNode(identification, serviceIdentification);

    } else {
      XMLWriter.writeChildNode(serviceIdentification, "ows:Title", "Web Map Tile Service - SuperMap");
    }

    // serviceType
    XMLWriter.writeChildNode(serviceIdentification, "ows:ServiceType", "OGC WMTS");

    // service type version
    XMLWriter.writeChildNode(serviceIdentification, "ows:ServiceTypeVersion", "1.0.0");

    // Fees and AccessConstraints are written after ServiceType and ServiceTypeVersion, keeping the
    // OWS element order. That is why identification is tested a second time here instead of in the
    // first block.
    if (identification != null) {
      // fees
      if (identification.fees != null) {
        XMLWriter.writeChildNode(serviceIdentification, "ows:Fees", identification.fees);
      }

      // access constraints
      if (identification.accessConstraints != null) {
        XMLWriter.writeChildNode(serviceIdentification, "ows:AccessConstraints", identification.accessConstraints);
      }
    }

    sb.append(serviceIdentification.toString());
  }

  /**
   * 输出数据信息。
   *
   * @param sb
   *          XML 文本所在的 SringBuilder。
   */
  private void appendContents(StringBuilder sb) {
    // 加入<Content>标签
    sb.append("<Contents>\n");

    // Layers are written before any TileMatrixSet, matching the order of the Contents element.
    if (map == null && image == null) {
      logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_GETMAPPARAMETER_NULL));
    } else {
      // Applies the same configured-name filter as fillTileMatrixSetList. It also skips maps
      // recorded there as unusable, using the same raw names.
      List<String> mapNames = (null != this.map) ? this.map.getMapNames() : this.image.getCollectionNames();
      for (String mapName : mapNames) {
        if (configuredMapNames.size() != 0 && !configuredMapNames.contains(mapName)) {
          continue;
        }
        if(nonEarthLayers.contains(mapName)){
          continue;
        }
        List<LayerMatrixSetMap> layerMatrixSetMaps = new ArrayList<LayerMatrixSetMap>();
        // Each layer links to every configured set. The link name is the set's identifier, or
        // "<scaleSet>_<mapName>" when blank, which matches the identifiers buildTileMatrixSet
        // produced.
        for (int i = 0; i < tileMatrixSets.length; i++) {
          // 生成<TileMatrixSet>的标记名称
          String tileMatrixSetLink = StringUtils.isBlank(tileMatrixSets[i].identifier) ?
              tileMatrixSets[i].wellKnownScaleSet + "_" + mapName : tileMatrixSets[i].identifier;
          layerMatrixSetMaps.add(new LayerMatrixSetMap(mapName, tileMatrixSetLink));
        }
        appendLayer(sb, layerMatrixSetMaps);
      }



      // The list is null only if setTileMatrixSetList was given null; the layers written above
      // stay in the output.
      if (getTileMatrixSetList() == null) {
        return;
      }

      for (TileMatrixSet tileMatrixSet : getTileMatrixSetList()) {
        appendTileMatrixSet(sb, tileMatrixSet);
      }
    }

    // 加入</Contents>标签
    sb.append("</Contents>\n");
  }

  /**
   * 输出 TileMatrixSet 信息。
   *
   * @param sb
   *          XML 文本所在的 SringBuilder。
   * @param tileMatrixSet
   *          输出的 tileMatrixSet。
   */
  private void appendTileMatrixSet(StringBuilder sb, TileMatrixSet tileMatrixSet){
    // 加入<TileMatrixSet>标签
    sb.append("  <TileMatrixSet>\n");

    // appendElement escapes the values, and a null supportedCRS is left out entirely.
    appendElement(sb, "  ", OWS_IDENTIFIER_TAG, tileMatrixSet.identifier, null);
    if (tileMatrixSet.supportedCRS != null) {
      appendElement(sb, "  ", "ows:SupportedCRS", tileMatrixSet.supportedCRS, null);
    }
    appendElement(sb, "  ", "WellKnownScaleSet", tileMatrixSet.wellKnownScaleSet, null);
    // The dpi printed is the shared field, i.e. the value left by the last buildTileMatrixSet
    // call, not tileMatrixSet.dpi.
    if (tileMatrixSet.wellKnownScaleSet.equalsIgnoreCase(CUSTOM_SCALE_SET_NAME)) {
      sb.append("<!--The dpi of current tile matrix set is "+ dpi + ",the following scales has calculated based on it.-->");
    } else {
      sb.append("<!--The dpi of current tile matrix set assumes 0.28mm as the physical distance of a pixel,which defined by OGC specification" + ".-->");
    }
    try {
      // A NoSuchElementException during iteration only logs a warning; the closing tag is still
      // written, so the XML stays well-formed.
      for (TileMatrix tileMatrix : (List<TileMatrix>) (List) tileMatrixSet.tileMatrixs) {
        appendTileMatrix(sb, tileMatrix, false);
      }
    } catch (NoSuchElementException e) {
      logger.warn(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_GETMAPPARAMETER_NULL));
    }

    // 加入</TileMatrixSet>标签
    sb.append("  </TileMatrixSet>\n");

  }

  /**
   *
   * 输出 TileMatrix 信息。
   *
   * @param sb
   *          XML 文本所在的 SringBuilder。
   * @param tileMatrix
   *          输出的 TileMatrix。
   * 
   */
  private void appendTileMatrix(StringBuilder sb, TileMatrix tileMatrix,boolean isGCS) {
    // Its only caller passes false, so the abstract is never written.
    String identation = "      ";
    sb.append(INDENT + "<TileMatrix>\n");
    if (isGCS) {
      sb.append(identation + "<ows:Abstract>The grid was not well-defined, the scale therefore assumes 1m per map unit.</ows:Abstract>");
    }
    // 2^32 − 1 exceeds the int range, and the narrowing cast yields Integer.MAX_VALUE
    // (2147483647). It is written whenever a matrix count is zero or negative.
    int defaultMatrixCount = (int) (Math.pow(2,32) - 1);
    appendElement(sb, "  ", "ows:Identifier", tileMatrix.identifier, null);
    appendElement(sb, "  ", "ScaleDenominator", String.valueOf(tileMatrix.scaleDenominator), null);
    // Resolution is placed inside an XML comment, so it is readable but not part of the element
    // content.
    sb.append("<!--<Resolution>" + tileMatrix.resolution + "</Resolution>-->");
    appendElement(sb, "  ", "TopLeftCorner", tileMatrix.topLeftCorner, null);
    appendElement(sb, "  ", "TileWidth", String.valueOf(tileMatrix.tileWidth), null);
    appendElement(sb, "  ", "TileHeight", String.valueOf(tileMatrix.tileHeight), null);
    appendElement(sb, "  ", "MatrixWidth", String.valueOf(tileMatrix.matrixWidth>0?tileMatrix.matrixWidth:defaultMatrixCount), null);
    appendElement(sb, "  ", "MatrixHeight", String.valueOf(tileMatrix.matrixHeight>0?tileMatrix.matrixHeight:defaultMatrixCount), null);

    // 加入</TileMatrix>标签
    sb.append(INDENT + "</TileMatrix>\n");
  }

  /**
   * 输出 Layer 信息。
   *
   * @param sb
   *          XML 文本所在的 SringBuilder。
   * @param layerMatrixSetMaps
   *          图层与 TileMatrixSet 的对应关系列表。
   */
  private void appendLayer(StringBuilder sb, List<LayerMatrixSetMap> layerMatrixSetMaps) {
    // An empty mapping list still produces a Layer element, containing a single space.
    if (layerMatrixSetMaps == null || layerMatrixSetMaps.size() <= 0){
      appendElement(sb, "  ", "Layer", " ", null);
    } else {
      // 获取圖層信息
      WMTSParameter parameter = (map != null) ? getMapWMTSParameter(map, layerMatrixSetMaps.get(0).layerName) : getImageWMTSParameter(image, layerMatrixSetMaps.get(0).layerName);
      // The custom extent is copied into a new rectangle here, but appendBoundingBoxes assigns the
      // shared customEntireBounds instance again.
      if(customEntireBounds != null){
        parameter.bounds = new Rectangle2D(customEntireBounds);
      }
      sb.append("  <Layer>\n");

      // The title is the parameter's name, while the identifier is the raw service name, which
      // clients use in requests.
      appendElement(sb, INDENT, "ows:Title", parameter.name, null);

      // owsIdentifier
      String owsIdentifier = layerMatrixSetMaps.get(0).layerName;
      appendElement(sb, INDENT, OWS_IDENTIFIER_TAG, owsIdentifier, null);
      appendBoundingBoxes(sb, parameter);
      sb.append(INDENT + "<Style isDefault=\"true\">\n");
      appendElement(sb, INDENT, OWS_IDENTIFIER_TAG, "default", null);
      sb.append(INDENT + "</Style>\n");

      appendElement(sb, INDENT, "Format", "image/png", null);
      appendElement(sb, INDENT, "InfoFormat", "application/xml", null);
      // Planar maps always link to "Custom_<name>", whatever identifier the Custom set was given,
      // and get no limits.
      if(parameter.prjCoordSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)){
        sb.append(INDENT+"<TileMatrixSetLink>\n");
        appendElement(sb, INDENT, "TileMatrixSet", CUSTOM_SCALE_SET_NAME+"_"+parameter.name, null);
        sb.append(INDENT+"</TileMatrixSetLink>\n");
        sb.append(INDENT+"<ResourceURL format=\"image/png\" resourceType=\"tile\" template=\"" + baseUrl  + "/" + urlEncode(parameter.name) + "/default/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.png" + ATTRIBUTE_CLOSE_SUFFIX);
        sb.append(INDENT+"<ResourceURL format=\"application/xml\" resourceType=\"FeatureInfo\" template=\"" + baseUrl  + "/" + urlEncode(parameter.name) + "/default/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}/{J}/{I}.xml" + ATTRIBUTE_CLOSE_SUFFIX);
      }else{
        for(LayerMatrixSetMap layerMatrixSetMap:layerMatrixSetMaps) {
          sb.append(INDENT + "<TileMatrixSetLink>\n");
          // 构造 <TileMatrixSetLink> 标签内容
          appendElement(sb, INDENT, "TileMatrixSet", layerMatrixSetMap.tileMatrixSetLink, null);
          // The scale-set name is found by matching the link name against built identifiers,
          // ignoring case; without a match it stays empty.
          String wellknownScale = "";
          for(TileMatrixSet tileMatrixSet:getTileMatrixSetList()){
            if(tileMatrixSet.identifier.equalsIgnoreCase(layerMatrixSetMap.tileMatrixSetLink)){
              wellknownScale = tileMatrixSet.wellKnownScaleSet;
              break;
            }
          }
          // For well-known sets, the map's bounds are converted into the set's CRS. Limits are
          // written only when some edge differs from the set's bounds by more than the tolerance
          // in boundsMatch.
          if (!wellknownScale.equalsIgnoreCase(CUSTOM_SCALE_SET_NAME)){
            Rectangle2D scaleBounds = WellknownScaleSets.getWellknownScaleInfo(WellknownScaleSets.getWellknownScale(wellknownScale)).bounds;
            Rectangle2D convertedBounds = CoordinateConversionTool.convert(parameter.bounds, parameter.prjCoordSys, WellknownScaleSets.getWellknownScaleInfo(WellknownScaleSets.getWellknownScale(wellknownScale)).prjCoordSys);
            if (!boundsMatch(scaleBounds,convertedBounds,wellknownScale)) {
              sb.append("      <TileMatrixSetLimits>\n");
              // The set's bounds are passed first, in the layerBounds position, so rows and
              // columns are counted from the set's top-left corner.
              appendTileMatrixLimits(sb, scaleBounds, convertedBounds, wellknownScale);
              sb.append("      </TileMatrixSetLimits>\n");
            }
          }
          sb.append(INDENT + "</TileMatrixSetLink>\n");
        }
        // <ResourceURL>元素
        sb.append(INDENT + "<ResourceURL format=\"image/png\" resourceType=\"tile\" template=\"" + baseUrl  + "/" + urlEncode(parameter.name) + "/default/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.png" + ATTRIBUTE_CLOSE_SUFFIX);
        sb.append(INDENT + "<ResourceURL format=\"application/xml\" resourceType=\"FeatureInfo\" template=\"" + baseUrl  + "/" + urlEncode(parameter.name) + "/default/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}/{J}/{I}.xml" + ATTRIBUTE_CLOSE_SUFFIX);
      }

      // 加入</Layer>标签
      sb.append("  </Layer>\n");
    }
  }

  /**
   * The tolerance is 256 pixels at the set's last scale member. Example: a final pixel size of 0.5
   * gives 128 units, so any edge off by 130 units returns false.
   */
  private boolean boundsMatch(Rectangle2D bounds1,Rectangle2D bounds2,String wellknownScale){
    WellknownScaleSets wellknownScaleSets = new WellknownScaleSets();
    WellknownScale scaleType = WellknownScaleSets.getWellknownScale(wellknownScale);
    int scaleMemberSize = wellknownScaleSets.getScaleMemberSize(scaleType);
    ScaleMember scaleMember = wellknownScaleSets.getScaleMember(scaleType, scaleMemberSize - 1);
    double deltaX = Math.abs(bounds1.getLeft() - bounds2.getLeft());
    double pixelSize = scaleMember.getPixelSize();
    if (deltaX > (256 * pixelSize))
      return false;

    double deltaRight = Math.abs(bounds1.getRight() - bounds2.getRight());
    if (deltaRight > (256 * pixelSize))
      return false;

    double deltaY = Math.abs(bounds1.getTop() - bounds2.getTop());
    if (deltaY > (256 * pixelSize))
      return false;

    double deltaBottom = Math.abs(bounds1.getBottom() - bounds2.getBottom());
    if (deltaBottom > (256 * pixelSize))
      return false;
    return true;
  }

  /**
   * Intersects the two rectangles with the larger left and bottom and the smaller right and top. A
   * disjoint pair is not detected and yields an inverted rectangle.
   */
  private void appendTileMatrixLimits(StringBuilder sb,Rectangle2D layerBounds,Rectangle2D matrixsetBounds,String wellKnownScaleSet){
    double interLeft = layerBounds.getLeft() < matrixsetBounds.getLeft() ? matrixsetBounds.getLeft() : layerBounds
        .getLeft();
    double interRight = layerBounds.getRight() < matrixsetBounds.getRight() ? layerBounds.getRight() : matrixsetBounds
        .getRight();
    double interTop = layerBounds.getTop() <matrixsetBounds.getTop() ? layerBounds.getTop() : matrixsetBounds.getTop();
    double interBottom = layerBounds.getBottom() <matrixsetBounds.getBottom() ? matrixsetBounds
        .getBottom() : layerBounds.getBottom();
    Rectangle2D intersection = new Rectangle2D(interLeft,interBottom,interRight,interTop);
    WellknownScaleSets wellknownScaleSets = new WellknownScaleSets();
    WellknownScale scaleType = WellknownScaleSets.getWellknownScale(wellKnownScaleSet);
    int scaleMemberSize = wellknownScaleSets.getScaleMemberSize(scaleType);
    // For every level, index ranges are distances from the first rectangle's left and top edges,
    // measured in 256-pixel tiles and made zero-based. Example: pixel 1 and left 0; an
    // intersection from 300 to 600 gives MinTileCol 1 and MaxTileCol 2.
    for(int i = 0;i<scaleMemberSize;i++){
      WellknownScaleSets wellknownScaleSets2 = new WellknownScaleSets();
      WellknownScale scaleType2 = WellknownScaleSets.getWellknownScale(wellKnownScaleSet);
      ScaleMember scaleMember = wellknownScaleSets2.getScaleMember(scaleType2, i);
      double pixelSize = scaleMember.getPixelSize();
      int minCol = calculateMatrixCount(Math.abs(layerBounds.getLeft() - intersection.getLeft()),pixelSize,256);
      int maxCol = calculateMatrixCount(Math.abs(layerBounds.getLeft() - intersection.getRight()),pixelSize,256);
      int minRow = calculateMatrixCount(Math.abs(layerBounds.getTop() - intersection.getTop()),pixelSize,256);
      int maxRow = calculateMatrixCount(Math.abs(layerBounds.getTop() - intersection.getBottom()),pixelSize,256);
      sb.append(INDENT + "<TileMatrixLimits>\n");
      appendElement(sb, INDENT, "TileMatrix", wellKnownScaleSet + ":" + i, null);
      appendElement(sb, INDENT, "MinTileRow", String.valueOf(minRow-1), null);
      appendElement(sb, INDENT, "MaxTileRow", String.valueOf(maxRow-1), null);
      appendElement(sb, INDENT, "MinTileCol", String.valueOf(minCol-1), null);
      appendElement(sb, INDENT, "MaxTileCol", String.valueOf(maxCol-1), null);
      sb.append(INDENT + "</TileMatrixLimits>\n");
    }
  }

  /**
   * URLEncoder encodes spaces as '+', so "World Map" becomes "World+Map". UTF-8 is a standard
   * charset every Java platform provides; the raw name is the fallback.
   */
  private String urlEncode(String layerName) {
    String encodeString = layerName;
    try {
      encodeString = URLEncoder.encode(layerName, "utf-8");
    } catch (UnsupportedEncodingException e) {
      // 编码失败时返回原始名称
    }
    return encodeString;
  }

  /**
   * 输出 Map 地理范围信息。
   *
   * @param sb
   *          XML 文本所在的 SringBuilder。
   * @param parameter
   *          地图参数。
   */
  private void appendBoundingBoxes(StringBuilder sb, WMTSParameter parameter){
    // Forces the shared custom extent onto the parameter, even when appendLayer already set a
    // copy.
    if(customEntireBounds != null){
      parameter.bounds = customEntireBounds;
    }
    List<Integer> boundCrss = new ArrayList<Integer>();

    // Collects distinct EPSG codes in configuration order. Each code comes from the set's
    // coordinate system, or from the map's own when the set has none.
    for (TileMatrixSet matrixSet:tileMatrixSets) {
      // 判定当前支持的坐标系，并放入结果集中
      WellknownScaleSets.WellknownScaleInfo wellknownScaleInfo = WellknownScaleSets.getWellknownScaleInfo(WellknownScaleSets.getWellknownScale(matrixSet.wellKnownScaleSet));
      if(wellknownScaleInfo.prjCoordSys == null){
        if (!boundCrss.contains(parameter.prjCoordSys.epsgCode)){
          boundCrss.add(parameter.prjCoordSys.epsgCode);
        }
      }else{
        if (!boundCrss.contains(wellknownScaleInfo.prjCoordSys.epsgCode)) {
          boundCrss.add(wellknownScaleInfo.prjCoordSys.epsgCode);
        }
      }
    }

    if (boundCrss.size() > 0) {
      // Planar maps get a single box in their own system, with EPSG code 0.
      if(parameter.prjCoordSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)){
        appendBoundingBox(sb, parameter);
      }else{
        for (int i = 0; i < boundCrss.size(); i++) {
          // Code 4326 produces a WGS84BoundingBox and 3857 a Web Mercator box. Any other code
          // writes the map's bounds in the map's own system, not in that code's system.
          if (boundCrss.get(i)==4326) {
            appendWgs84BoundingBox(sb, parameter);
          } else if (boundCrss.get(i)==3857) {
            appendEpsg3857BoundingBox(sb, parameter);
          } else {
            appendBoundingBox(sb, parameter);
          }
        }
      }
    }
  }

  /**
   * 输出 WGS84BoundingBox 地理范围信息。
   *
   * @param sb
   *          XML 文本所在的 SringBuilder。
   * @param parameter 地图参数。
   */
  private void appendWgs84BoundingBox(StringBuilder sb,WMTSParameter parameter){
    // Bounds already in 4326 are written unchanged; any other system is converted to WGS 1984
    // first.
    Rectangle2D bounds = parameter.bounds;
    if (parameter.prjCoordSys.epsgCode!=4326) {
      double matrix2Left = bounds.getRight();
      bounds = CoordinateConversionTool.convert(bounds,parameter.prjCoordSys,
          PrjCoordSysConversionTool.getWGS1984());
      // Detects a right edge that flipped sign across the antimeridian during conversion. Example:
      // a source right edge of +20037508.34 converting to −180 has differing signs and a gap over
      // 180, so the right edge is set to 180.
      boolean isMore1 = matrix2Left < 0 ;
      boolean isMore2 = bounds.getRight() < 0;
      if (isMore1 != isMore2 && Math.abs(bounds.getRight()-matrix2Left)>180) {
        bounds.setRight(180);
      }
    }

    if (bounds == null) {
      throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_BOUNDS_NULL));
    }
    // This box is always written longitude first, with no axis reversal.
    sb.append("    <ows:WGS84BoundingBox crs=\"urn:ogc:def:crs:OGC:2:84\">\n");
    sb.append("      <ows:LowerCorner>" + bounds.getLeft() + " " + bounds.getBottom() + "</ows:LowerCorner>\n");
    sb.append("      <ows:UpperCorner>" + bounds.getRight() + " " + bounds.getTop() + "</ows:UpperCorner>\n");
    sb.append("    </ows:WGS84BoundingBox>\n");
  }

  /**
   * 输出 EPSG 3857 边界范围信息。
   *
   * @param sb
   *          XML 文本所在的 SringBuilder。
   * @param parameter 地图参数。
   */
  private void appendEpsg3857BoundingBox(StringBuilder sb,WMTSParameter parameter){
    // Converted to Web Mercator unless already in 3857, and written in x-then-y order.
    Rectangle2D bounds = parameter.bounds;
    if (parameter.prjCoordSys.epsgCode!=3857) {
      bounds = CoordinateConversionTool.convert(bounds,parameter.prjCoordSys, PrjCoordSysConversionTool.getWebMercator());
    }

    if (bounds == null) {
      throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_BOUNDS_NULL));
    }
    sb.append("    <ows:BoundingBox crs=\"urn:ogc:def:crs:EPSG::3857\">\n");
    sb.append("      <ows:LowerCorner>" + bounds.getLeft() + " " + bounds.getBottom() + "</ows:LowerCorner>\n");
    sb.append("      <ows:UpperCorner>" + bounds.getRight() + " " + bounds.getTop() + "</ows:UpperCorner>\n");
    sb.append("    </ows:BoundingBox>\n");
  }

  /**
   * 输出地图在自身坐标系下的边界范围信息。
   *
   * @param sb
   *          XML 文本所在的 SringBuilder。
   * @param parameter
   *          地图参数。
   */
  private void appendBoundingBox(StringBuilder sb,WMTSParameter parameter){
    // The CRS URN comes from toCrsUrn, so planar or uncoded maps show EPSG code 0.
    Rectangle2D bounds = parameter.bounds;
    sb.append(String.format("    <ows:BoundingBox crs=\"%s\">\n",toCrsUrn(parameter)));
    // Reversed codes write bottom before left and top before right, i.e. northing first.
    if (WMTSConfigTool.isNeedToBeReversed(parameter.prjCoordSys,this.epsgsBoundingBoxReversed)) {
      sb.append("      <ows:LowerCorner>" + bounds.getBottom() + " " + bounds.getLeft() + "</ows:LowerCorner>\n");
      sb.append("      <ows:UpperCorner>" + bounds.getTop() + " " + bounds.getRight() + "</ows:UpperCorner>\n");
    } else {
      sb.append("      <ows:LowerCorner>" + bounds.getLeft() + " " + bounds.getBottom() + "</ows:LowerCorner>\n");
      sb.append("      <ows:UpperCorner>" + bounds.getRight() + " " + bounds.getTop() + "</ows:UpperCorner>\n");
    }
    sb.append("    </ows:BoundingBox>\n");
  }

  /**
   * 根据 OperationsMetadata 配置地址来输出相应信息。
   *
   * @param sb
   *          XML 文本所在的 SringBuilder。
   */
  private void appendOperationsMetadata(StringBuilder sb){
    // All three operations advertise the same baseUrl; only GetCapabilities carries a parameter
    // block.
    sb.append("<ows:OperationsMetadata>\n");
    appendOperation(sb, "GetCapabilities", baseUrl, buildParameterXml("AcceptFormats", "application/xml"));
    appendOperation(sb, "GetTile", baseUrl);
    appendOperation(sb, "GetFeatureInfo", baseUrl);
    sb.append("</ows:OperationsMetadata>\n");
  }

  /**
   * The name and value are inserted without escaping; both callers' values are fixed strings.
   */
  private String buildParameterXml(String name, String allowedValue) {
    StringBuilder sBuilder = new StringBuilder();

    sBuilder.append("    <ows:Parameter name=\"" + name + "\">\n");
    sBuilder.append("      <ows:AllowedValues>\n");
    sBuilder.append("        <ows:Value>" + allowedValue + "</ows:Value>\n");
    sBuilder.append("      </ows:AllowedValues>\n");
    sBuilder.append("    </ows:Parameter>\n");

    return sBuilder.toString();
  }

  /**
   * Writes one ows:Get per request type other than SOAP, each with a GetEncoding constraint. The
   * extra parameter blocks follow the DCP element, as the OWS Operation element expects.
   */
  private void appendOperation(StringBuilder sb, String operationName, String url, String... parameters) {
    sb.append("  <ows:Operation name=\"" + operationName + "\">\n");
    sb.append("    <ows:DCP>\n");
    sb.append("      <ows:HTTP>\n");

    WMTSRequestType requestTypes[] = WMTSRequestType.values();

    for (WMTSRequestType requestType : requestTypes) {
      if (requestType.equals(WMTSRequestType.SOAP)) {
        continue;
      }
      sb.append("        <ows:Get xlink:href=\"" + url + "?\">\n");
      sb.append("          <ows:Constraint name=\"GetEncoding\">\n");
      sb.append("            <ows:AllowedValues>\n");
      sb.append("              <ows:Value>" + requestType.name() + "</ows:Value>\n");
      sb.append("            </ows:AllowedValues>\n");
      sb.append("          </ows:Constraint>\n");
      sb.append("        </ows:Get>\n");
    }

    sb.append("      </ows:HTTP>\n");
    sb.append("    </ows:DCP>\n");

    for (String parameter : parameters) {
      sb.append(parameter);
    }

    sb.append("  </ows:Operation>\n");
  }

  /**
   * 输出元素。
   *
   * @param sb
   *          XML 文本所在的 SringBuilder。
   * @param identation
   *          元素的缩进字符。
   * @param elementName
   *          元素字符。
   * @param elementValue
   *          元素内容。
   * @param defaultValue
   *          默认的值。当元素值为 null 时，则输出默认值到 elementValue。
   */
  private void appendElement(StringBuilder sb, String identation, String elementName, String elementValue,
      String defaultValue) {

    // Nothing is written when both values are null. The element value is escaped, but the default
    // is written as given.
    if (defaultValue == null && elementValue == null) {
      return;
    }
    String originValue = elementValue;
    if (elementValue == null)
      originValue = defaultValue;
    else
      originValue = escapeXml(elementValue);

    sb.append(identation + "<" + elementName + ">" + originValue + "</" + elementName + ">\n");
  }

  /**
   * 将输入字符进行 XML 转换，输出转换后字符。
   *
   * @param input
   *          输入的字符串。
   * @return 返回转换后的字符串。
   */
  private String escapeXml(String input) {
    // Ampersands are replaced first, so the entities added next are not escaped again: "<" becomes
    // "&lt;", not "&amp;lt;". Quotes are left unchanged, because values go only into element text
    // here.
    if (input == null)
      return null;

    input = input.replaceAll("&", "&amp;");
    input = input.replaceAll("%", "&#37;");
    input = input.replaceAll("<", "&lt;");
    input = input.replaceAll(">", "&gt;");

    return input;
  }

  /**
   * @param tileMatrixSetList the tileMatrixSetList to set
   */
  public final void setTileMatrixSetList(List<TileMatrixSet> tileMatrixSetList) {
    // The constructor has already filled the old list, so setting a new one after construction
    // replaces those results in the output.
    this.tileMatrixSetList = tileMatrixSetList;
  }

  /**
   * @return the tileMatrixSetList
   */
  public List<TileMatrixSet> getTileMatrixSetList() {
    // Returns the live list. fillTileMatrixSetList adds through this getter, so an override
    // changes where built sets are stored.
    return tileMatrixSetList;
  }


  /**
   * Returns null for a missing default or an ImageException (logged), and callers then treat the
   * collection as untileable.
   */
  protected WMTSParameter getImageWMTSParameter(Image image, String mapName) {
    WMTSParameter parameter = null;
    ImageServiceParameter imageParam = null;
    try {
      imageParam = image.getDefaultImageServiceParameter(mapName);
      if (imageParam == null){
        return null;
      }
      // A new instance is built from the default and converted, so later changes such as
      // returnImage and bounds do not go to the service's default object.
      imageParam = new ImageServiceParameter(imageParam);
      parameter = WMTSParameter.getImageWMTSParameter(imageParam);
    } catch (ImageException exce) {
      String msg = Tool.getExceptionMsg("GetDefaultMapParameter " + mapName + " failed", exce);
      logger.error(msg);
      return null;
    }
    if (parameter != null) {
      // A missing or non-positive EPSG code is derived from the coordinate system definition. This
      // is needed because toCrsUrn and appendBoundingBoxes rely on the code.
      if (parameter.prjCoordSys.epsgCode <= 0) {
        parameter.prjCoordSys.epsgCode = PrjCoordSysConversionTool.getEpsgCode(parameter.prjCoordSys);
      }
    }
    return parameter;
  }

  /**
   * 获取 mapName 的默认 MapParameter。
   *
   * @param map
   *          获取 MapParameter 的 Map 服务实例。
   * @param mapName
   *          需要获取的 Map 名称。
   * @return 返回 Map 服务中参数称为 mapName 的 MapParameter 实例。
   */
  protected WMTSParameter getMapWMTSParameter(Map map, String mapName) {
    // Mirrors getImageWMTSParameter for Map services: a null default or a MapException (logged)
    // returns null.
    WMTSParameter parameter = null;
    MapParameter mapParam = null;
    try {
      mapParam = map.getDefaultMapParameter(mapName);
      if (mapParam == null)
        return null;
      // Converts a new instance built from the default, so later changes to the parameter stay off
      // the service's default object.
      mapParam = new MapParameter(mapParam);
      parameter = WMTSParameter.getMapWMTSParameter(mapParam);
    } catch (MapException exce) {
      String msg = Tool.getExceptionMsg("GetDefaultMapParameter " + mapName + " failed", exce);
      logger.error(msg);
      return null;
    }

    if (parameter != null) {
      if (parameter.prjCoordSys.epsgCode <= 0) {
        parameter.prjCoordSys.epsgCode = PrjCoordSysConversionTool.getEpsgCode(parameter.prjCoordSys);
      }
    }

    return parameter;
  }

  /**
   * Matches ignoring case; tileMatrixSets must be non-null.
   */
  private boolean hasScaleSet(String wellKnownScaleSetName){
    for (TileMatrixSet tileMatrixSet :this.tileMatrixSets){
      if (tileMatrixSet.wellKnownScaleSet.equalsIgnoreCase(wellKnownScaleSetName)){
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the configuration string unchanged.
   */
  public String getEpsgsBoundingBoxReversed() {
    return epsgsBoundingBoxReversed;
  }

}

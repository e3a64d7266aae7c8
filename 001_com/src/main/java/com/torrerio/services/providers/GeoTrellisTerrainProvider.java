/*
 * Serves terrain tiles and a scene configuration document (an .sct XML file) from GeoTrellis
 * layers stored on HDFS. setProviderContext calls init, which validates the setting, opens a
 * reader set for the configured layer IDs, and fills the scene and data info tables that the read
 * methods use. A tile request resolves to a .bil file under outputDir. If that file is missing,
 * fetchTileData reads a 3×3 block of spatial keys around the tile, builds the file with
 * GeoTrellisGridTerrainCacheBuilder, and then returns its bytes, so later requests read it from
 * disk. Each public read method wraps its work in refreshLock requestArrive/requestFinished and
 * turns any exception into a null result.
 */
package com.torrerio.services.providers;

import com.google.common.base.Predicates;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Toolkit;
import com.torrerio.data.processing.GeoTrellisGridTerrainCacheBuilder;
import com.torrerio.data.processing.GridDataType;
import com.torrerio.data.processing.StorageType;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.OfflineDataInfo;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.components.commontypes.TerrainLayer;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.RealspaceProvider;
import com.torrerio.services.providers.resource.GeoTrellisTerrainProviderResource;
import com.torrerio.services.providers.util.GeotrellisHadoopReaderSet;
import com.torrerio.services.providers.util.GeotrellisReaderSet;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import geotrellis.layer.SpatialKey;
import geotrellis.raster.DoubleUserDefinedNoDataCellType;
import geotrellis.raster.MultibandTile;
import geotrellis.raster.Tile;
import geotrellis.vector.Extent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import scala.Option;
import scala.Tuple2;
import scala.collection.JavaConversions;

/**
 * All state is filled once by setProviderContext. dispose does nothing, so the reader set and the
 * cached tiles stay in place for the life of the object.
 */
public class GeoTrellisTerrainProvider implements Disposable, ProviderContextAware, RealspaceProvider {

  /**
   * The localized message bundle used for exception text and for the logger.
   */
  private static final ResourceManager resourceManager = new ResourceManager(GeoTrellisTerrainProviderResource.class);
  private static final LocLogger logger = LogUtil.getLocLogger(GeoTrellisTerrainProvider.class, resourceManager);

  // --------------------
  // fields
  // --------------------

  private WorkspaceRefreshable.WorkspaceRefreshLock refreshLock = new WorkspaceRefreshable.WorkspaceRefreshLock();
  /**
   * The root of the tile cache and the base for .sct URLs. After init it always ends with
   * File.separator, because callers join it to relative paths by plain string concatenation.
   */
  private String outputDir;
  /**
   * Created in init. It supplies level resolutions for buildSceneXml and multiband tile reads for
   * fetchTileData.
   */
  private GeotrellisReaderSet readerSet;
  private GeoTrellisTerrainStatusMaker statusMaker;
  private TerrainReaderSetFactory readerSetFactory = new TerrainReaderSetFactory();
  /**
   * Keyed by SceneInfo.name. init stores only non-null infos with non-blank names, and a later
   * info with the same name replaces an earlier one. Because this is a HashMap, the "first" scene
   * used by getData and buildSceneXml follows its iteration order when several scenes exist.
   */
  private Map<String, SceneInfo> sceneInfos = Maps.newHashMap();
  /**
   * getDataInfos returns this list itself rather than a copy.
   */
  private List<RealspaceDataInfo> dataInfos = Lists.newArrayList();
  /**
   * Selects the sml:Type text, the height range in the scene XML and the builder's grid type for
   * new tiles.
   */
  private GridDataType dataType;
  /**
   * Shared by all instances. Each buildSceneXml call creates a new document builder and
   * transformer from these factories.
   */
  private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
  private static TransformerFactory transformerFactory = TransformerFactory.newInstance();

  // --------------------
  // methods
  // --------------------

  @Override
  public List<String> getSceneNames() {
    // Returns a new list of the keys, so changing it does not touch sceneInfos.
    return Lists.newArrayList(this.sceneInfos.keySet());
  }

  @Override
  public SceneInfo getSceneInfo(String sceneName) {
    SceneInfo info = this.sceneInfos.get(sceneName);
    // Returns null for an unknown name. The name check also rejects an entry whose info name
    // differs from its key, a case init never stores because it keys by info.name.
    return info == null || !info.name.equals(sceneName) ? null : info;
  }

  @Override
  public String getDataVersion(String dataName, String relativePath) {
    return null;
  }

  @Override
  public String getDataVersion(String dataName, int xIndex, int yIndex, int level, String fileExtension) {
    return null;
  }

  @Override
  public byte[] getDataConfig(String dataName) {
    return this.getDataConfig(dataName, CompressType.NONE);
  }

  // 获得 sct
  @Override
  public byte[] getDataConfig(String dataName, CompressType compressType) {
    // The license check runs before the lock is taken, so a failed check throws
    // InvalidLicenseException without touching refreshLock.
    if (!LicenseChecker.isAllowed(LicenseType.SPACE)) {
      throw new InvalidLicenseException(resourceManager.getMessage("GeoTrellisTerrainProvider.create.LicenseChecker.fail"));
    }
    // requestArrive is paired with requestFinished in the finally block, so the lock is released
    // even when building the XML throws.
    this.refreshLock.requestArrive();
    try {
      // buildSceneXml already returns null on its own failures, so the caller gets null either
      // way.
      return this.buildSceneXml();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      this.refreshLock.requestFinished();
    }
  }

  @Override
  public RealspaceDataResult getData(RealspaceDataParam dataParam) {
    this.refreshLock.requestArrive();
    try {
      // A request for a path ending in .sct gets the scene XML instead of a tile. The XML is
      // rebuilt in memory on every such request.
      if (dataParam.relativePath != null && dataParam.relativePath.endsWith(".sct")) {
        // This file under outputDir only supplies dataUrl; nothing is written to it here.
        File file = new File(this.outputDir + dataParam.relativePath);
        RealspaceDataResult result = new RealspaceDataResult();
        result.dataParam = dataParam;
        byte[] bytes = this.buildSceneXml();
        URL url = null;
        try {
          // If the URL cannot be formed, the XML is still returned, with an empty dataUrl.
          url = file.toURI().toURL();
        } catch (MalformedURLException ignore) {
          result.dataUrl = "";
          result.dataContent = bytes;
          return result;
        }
        result.dataUrl = url.toString();
        result.dataContent = bytes;
        return result;
      }
      // Without an .sct path, the tile comes from the first layer of the first scene name. With no
      // scenes, get(0) throws IndexOutOfBoundsException, which the catch turns into null.
      String sceneName = this.getSceneNames().get(0);
      SceneInfo sceneInfo = this.getSceneInfo(sceneName);
      TerrainLayer layer = (TerrainLayer) sceneInfo.layers.get(0);
      return this.fetchTileData(layer, dataParam);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      this.refreshLock.requestFinished();
    }
  }

  @Override
  public RealspaceDataResult getData(String sceneName, String layerName, RealspaceDataParam dataParam) {
    this.refreshLock.requestArrive();
    try {
      // only the first layer of the scene is served, layerName is not used
      SceneInfo sceneInfo = this.getSceneInfo(sceneName);
      // An unknown sceneName leaves sceneInfo null, and the resulting NullPointerException is
      // caught and returned as null.
      TerrainLayer layer = (TerrainLayer) sceneInfo.layers.get(0);
      return this.fetchTileData(layer, dataParam);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      this.refreshLock.requestFinished();
    }
  }

  /**
   * From here to getLayerExtendXML, every method except getDataInfos returns a fixed null or
   * false.
   */
  @Override
  public RealspaceDataResult[] outputDataToMemory(String sceneName, String layerName, Output3DDataToMemoryParam outputParam) {
    return null;
  }

  @Override
  public byte[] getModelIndex(String dataName) {
    return null;
  }

  @Override
  public byte[] getVectorIndex(String dataName) {
    return null;
  }

  @Override
  public List<RealspaceDataInfo> getDataInfos() {
    return this.dataInfos;
  }

  @Override
  public boolean isDataAvailable(String dataName) {
    return false;
  }

  @Override
  public boolean isSceneAvailable(String sceneName) {
    return false;
  }

  @Override
  public boolean isSecurityEnabled() {
    return false;
  }

  @Override
  public String getCacheAccessKey() {
    return null;
  }

  @Override
  public boolean cleanCacheData(String dataName) {
    return false;
  }

  @Override
  public List<OfflineDataInfo> getOfflineDataPaths(String sceneName, String layerName) {
    return null;
  }

  @Override
  public RealspaceTilesRevisionInfo getTilesRevisionInfo(String dataName, long revisionNumber) {
    return null;
  }

  @Override
  public PrjCoordSys getLayerPrj(String sceneName, String layerName) {
    return null;
  }

  @Override
  public String getLayerExtendXML(String sceneName, String layerName) {
    return null;
  }

  @Override
  public void setProviderContext(ProviderContext context) {
    // Only IOException is caught here. IllegalArgumentException from validateSetting and
    // IllegalStateException from the reader factory reach the caller.
    GeoTrellisTerrainProviderSetting config = context.getConfig(GeoTrellisTerrainProviderSetting.class);
    try {
      this.init(config);
    } catch (IOException e) {
      // Full details are logged at debug level and a short notice at warn. Fields assigned before
      // the failure keep their values.
      logger.debug("some ieException is throw when initializing the geotrellis terrainProvider ", e);
      logger.warn("failed to init the geotrellis terrainProvider ");
    }
  }

  @Override
  public void dispose() {

  }

  /**
   * The reader set is created before the status maker because the status maker is built from it.
   * outputDir is set last, so a failure earlier leaves it null.
   */
  private void init(GeoTrellisTerrainProviderSetting setting) throws IOException {
    this.validateSetting(setting);
    // The setting's ATTRIBUTE value has no mapping of its own and becomes DEM.
    this.dataType = toGridDataType(setting.getDataType());
    GeoTrellisTerrainSetting[] settings = setting.getSettings();
    // Layer IDs from all setting entries are merged into one set before being passed to the reader
    // set factory.
    this.readerSet = this.readerSetFactory.newReaderSet(setting.getConnInfo(), collectLayerIds(settings));
    this.readerSet.cacheLayerIDWithResolution();
    this.statusMaker = new GeoTrellisTerrainStatusMaker(this.readerSet);
    this.statusMaker.makeSceneInfos(settings)
        .stream()
        .filter(Predicates.notNull())
        .filter(info -> StringUtils.isNotBlank(info.name))
        .forEach(info -> this.sceneInfos.put(info.name, info));
    this.statusMaker.makeDataInfos(settings)
        .stream()
        .filter(Predicates.notNull())
        .filter(info -> StringUtils.isNotBlank(info.dataName))
        .forEach(info -> this.dataInfos.add(info));
    // Appends a trailing separator so that outputDir + relativePath forms a valid path. For
    // example, "/data/cache" becomes "/data/cache/".
    this.outputDir = Tool.getOutputPath(setting.getOutputPath());
    if (!this.outputDir.endsWith(File.separator)) {
      this.outputDir = this.outputDir + File.separator;
    }
  }

  /**
   * Throws IllegalArgumentException with a localized message at the first failed check: null
   * setting, null connection info, null engine type, blank server, or an HBase engine without a
   * database name.
   */
  private void validateSetting(GeoTrellisTerrainProviderSetting setting) {
    if (setting == null) {
      throw new IllegalArgumentException(resourceManager.getMessage(GeoTrellisTerrainProviderResource.GEOTRELLISTERRAINPROVIDER_PROVIDERSETTING_IS_NULL));
    }

    DatasourceConnectionInfo connInfo = setting.getConnInfo();
    if (connInfo == null) {
      throw new IllegalArgumentException(resourceManager.getMessage(GeoTrellisTerrainProviderResource.GEOTRELLISTERRAINPROVIDER_DATASOURCECONNECTIONINFO_IS_NULL));
    }
    if (connInfo.engineType == null) {
      throw new IllegalArgumentException(resourceManager.getMessage(GeoTrellisTerrainProviderResource.GEOTRELLISTERRAINPROVIDER_DATASOURCECONNECTIONINFO_ENGINETYPE_NULL));
    }
    if (StringUtils.isBlank(connInfo.server)) {
      throw new IllegalArgumentException(resourceManager.getMessage(GeoTrellisTerrainProviderResource.GEOTRELLISTERRAINPROVIDER_DATASOURCECONNECTIONINFO_SERVER_NULL));
    }
    if (EngineType.HBASE == connInfo.engineType && StringUtils.isBlank(connInfo.dataBase)) {
      throw new IllegalArgumentException(resourceManager.getMessage(GeoTrellisTerrainProviderResource.GEOTRELLISTERRAINPROVIDER_DATASOURCECONNECTIONINFO_DATABASE_NULL));
    }
  }

  /**
   * Returns the union of getLayerIds over the non-null entries, with duplicates collapsed by the
   * set. A null array gives an empty set.
   */
  private Set<String> collectLayerIds(GeoTrellisTerrainSetting[] settings) {
    Set<String> layerIds = Sets.newHashSet();
    if (settings == null) {
      return layerIds;
    }
    Arrays.asList(settings)
        .stream()
        .filter(Predicates.notNull())
        .filter(s -> layerIds != null)
        .forEach(s -> layerIds.addAll(s.getLayerIds()));
    return layerIds;
  }

  /**
   * Builds the scene XML for the first layer of the first scene and returns it as bytes. Any
   * exception, including an empty scene map, yields null.
   */
  private byte[] buildSceneXml() {
    try {
      String sceneName = this.getSceneNames().get(0);
      SceneInfo sceneInfo = this.getSceneInfo(sceneName);
      TerrainLayer layer = (TerrainLayer) sceneInfo.layers.get(0);
      // Document
      Document document = documentBuilderFactory.newDocumentBuilder().newDocument();
      // <SuperMapCache>
      Element root = document.createElement("SuperMapCache");
      root.setAttribute("xmlns:sml", "http://www.torrerio.com/SuperMapCache/sct");
      document.appendChild(root);
      // <sml:Version>
      Element version = document.createElement("sml:Version");
      version.setTextContent("1.000000");
      root.appendChild(version);
      // <sml:NetCachePath>
      Element netCachePath = document.createElement("sml:NetCachePath");
      root.appendChild(netCachePath);
      // <sml:LocalCachePath>
      Element localCachePath = document.createElement("sml:LocalCachePath");
      root.appendChild(localCachePath);
      // <sml:CacheName>
      Element cacheName = document.createElement("sml:CacheName");
      // CacheName carries the scene name.
      cacheName.setTextContent(sceneInfo.name);
      root.appendChild(cacheName);
      // <sml:StoreType>
      Element storeType = document.createElement("sml:StoreType");
      storeType.setTextContent("PureFiles");
      root.appendChild(storeType);
      // <sml:CompressType>
      Element compressType = document.createElement("sml:CompressType");
      compressType.setTextContent("ZIP");
      root.appendChild(compressType);
      // <sml:DataFormat>
      Element dataFormat = document.createElement("sml:DataFormat");
      dataFormat.setTextContent("FLOAT");
      root.appendChild(dataFormat);
      // <sml:FileExtentName>
      Element fileExtentName = document.createElement("sml:FileExtentName");
      // The fixed bil extension matches the .bil file names produced by buildTilePath.
      fileExtentName.setTextContent("bil");
      root.appendChild(fileExtentName);
      // <sml:Type>
      Element type = document.createElement("sml:Type");
      // toGridDataType yields only DEM, SLOPE or ASPECT, so after init one of these branches
      // always sets the text.
      if (this.dataType == GridDataType.DEM) {
        type.setTextContent("DEM");
      } else if (this.dataType == GridDataType.SLOPE) {
        type.setTextContent("Slope");
      } else if (this.dataType == GridDataType.ASPECT) {
        type.setTextContent("Aspect");
      }
      root.appendChild(type);
      // <sml:UpdateDataVersion>
      Element updateDataVersion = document.createElement("sml:UpdateDataVersion");
      updateDataVersion.setTextContent("false");
      root.appendChild(updateDataVersion);
      // <sml:Width>
      Element width = document.createElement("sml:Width");
      // Width and Height are always written as 0.
      width.setTextContent("0");
      root.appendChild(width);
      // <sml:Height>
      Element height = document.createElement("sml:Height");
      height.setTextContent("0");
      root.appendChild(height);
      // <sml:CellWidth>
      int tileSize = layer.tileSize + 1;
      // CellWidth and CellHeight are one more than the layer tile size; for example, a tileSize of
      // 256 gives 257. The builder below still uses layer.tileSize as its sample size.
      Element cellWidth = document.createElement("sml:CellWidth");
      cellWidth.setTextContent(String.valueOf(tileSize));
      root.appendChild(cellWidth);
      // <sml:CellHeight>
      Element cellHeight = document.createElement("sml:CellHeight");
      cellHeight.setTextContent(String.valueOf(tileSize));
      root.appendChild(cellHeight);
      // <sml:HeightRange>
      Element heightRange = document.createElement("sml:HeightRange");
      root.appendChild(heightRange);
      // -- <sml:MaxHeight> and <sml:MinHeight> only for non-DEM data
      if (this.dataType != GridDataType.DEM) {
        // Slope gets the range 0 to 90 and aspect 0 to 360, written as MaxHeight and MinHeight.
        // For DEM the HeightRange element stays empty.
        Element maxHeight = document.createElement("sml:MaxHeight");
        if (this.dataType == GridDataType.SLOPE) {
          maxHeight.setTextContent("90.000000");
        } else if (this.dataType == GridDataType.ASPECT) {
          maxHeight.setTextContent("360.000000");
        }
        heightRange.appendChild(maxHeight);
        Element minHeight = document.createElement("sml:MinHeight");
        minHeight.setTextContent("0.000000");
        heightRange.appendChild(minHeight);
      }
      // <sml:Bounds>
      Element bounds = document.createElement("sml:Bounds");
      root.appendChild(bounds);
      // -- <sml:Left>
      Element left = document.createElement("sml:Left");
      // Bounds are copied from layer.bounds in left, top, right, bottom order. Rectangle2D below
      // takes them as left, bottom, right, top.
      left.setTextContent(String.valueOf(layer.bounds.getLeft()));
      bounds.appendChild(left);
      // -- <sml:Top>
      Element top = document.createElement("sml:Top");
      top.setTextContent(String.valueOf(layer.bounds.getTop()));
      bounds.appendChild(top);
      // -- <sml:Right>
      Element right = document.createElement("sml:Right");
      right.setTextContent(String.valueOf(layer.bounds.getRight()));
      bounds.appendChild(right);
      // -- <sml:Bottom>
      Element bottom = document.createElement("sml:Bottom");
      bottom.setTextContent(String.valueOf(layer.bounds.getBottom()));
      bounds.appendChild(bottom);
      // <sml:Level0>
      Element level0 = document.createElement("sml:Level0");
      root.appendChild(level0);
      // -- <sml:Level0Width>
      Element level0Width = document.createElement("sml:Level0Width");
      level0Width.setTextContent("180.000000");
      level0.appendChild(level0Width);
      // -- <sml:Level0Height>
      Element level0Height = document.createElement("sml:Level0Height");
      level0Height.setTextContent("180.000000");
      level0.appendChild(level0Height);
      // <sml:Levels>
      Element levels = document.createElement("sml:Levels");
      root.appendChild(levels);
      // The deepest listed level comes from builder.getDefaultLevel, given the reader's resolution
      // at layer.level - 1 and the layer bounds.
      double resolution = this.readerSet.getResolution(layer.name, layer.level - 1);
      GeoTrellisGridTerrainCacheBuilder builder = new GeoTrellisGridTerrainCacheBuilder();
      builder.setSampleSize(layer.tileSize);
      builder.setBounds(new Rectangle2D(layer.bounds.getLeft(), layer.bounds.getBottom(), layer.bounds.getRight(), layer.bounds.getTop()));
      int[] defaultLevel = builder.getDefaultLevel(resolution);
      int level = 0;
      // If the array has two entries, its second entry is the deepest level. Level elements 0
      // through that value are written, so 12 gives 13 elements. Any other length leaves level at
      // 0, and only Level 0 is listed.
      if (defaultLevel.length == 2) {
        level = defaultLevel[1];
      }
      for (int l = 0; l <= level; l++) {
        Element childLevel = document.createElement("sml:Level");
        childLevel.setTextContent(String.valueOf(l));
        levels.appendChild(childLevel);
      }
      // The builder is used here only for the level computation and is disposed before
      // serialization.
      builder.dispose();
      // <sml:HasSpatialIndex>
      Element hasSpatialIndex = document.createElement("sml:HasSpatialIndex");
      hasSpatialIndex.setTextContent("TRUE");
      root.appendChild(hasSpatialIndex);
      // -- 保持以上顺序，sct为xml 编码为gb18030
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      StreamResult result = new StreamResult(baos);
      transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      Transformer transformer = transformerFactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "GB18030");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.transform(new DOMSource(document), result);
      return baos.toByteArray();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  // ----------------
  // fetch data tiles
  // ----------------

  private RealspaceDataResult fetchTileData(TerrainLayer layer, RealspaceDataParam dataParam) {
    // Returns the .bil tile for the requested level, row and column under outputDir, building it
    // first when it is absent. The file's existence is the only cache check, so an existing file
    // is served as it is.
    String outputDir = this.outputDir;
    int level = dataParam.level;
    int xIndex = dataParam.xIndex;
    int yIndex = dataParam.yIndex;
    // 切片文件路径
    String relativePath = this.buildTilePath(level, yIndex, xIndex, dataParam.dataName);
    File file = new File(outputDir + relativePath);
    // Rejects any path that canonicalizes outside outputDir, for example a dataName containing
    // ".." segments. The IllegalArgumentException becomes a null result in the getData callers.
    if (!this.isInsideOutputDir(file)) {
      throw new IllegalArgumentException("invalid tile path: " + relativePath);
    }
    RealspaceDataResult tileData = new RealspaceDataResult();
    tileData.dataParam = dataParam;
    if (!file.exists()) {
      // 切片数据读取 --> 3 * 3切片
      scala.collection.Set<SpatialKey> keys = this.buildSpatialKeys(yIndex, xIndex, this.dataType);
      // The reader is asked for level + 1, one more than the requested level. The extent it
      // returns becomes the image bounds passed to the builder.
      Tuple2<Extent, Option<MultibandTile>> tuple = this.readerSet.readMultiBandTiles(layer.name, level + 1, keys);
      Extent extent = tuple._1;
      Rectangle2D extent2D = new Rectangle2D(extent.xmin(), extent.ymin(), extent.xmax(), extent.ymax());
      // Option.get throws NoSuchElementException when no tile was read, which the getData callers
      // turn into null.
      MultibandTile multiBandTile = tuple._2.get();
      // Only band 0 is used. Its cells are converted to doubles with -9999 as the NoData value
      // before being flattened.
      Tile tile = multiBandTile.band(0).convert(new DoubleUserDefinedNoDataCellType(-9999));
      double[] tileArray = tile.toArrayDouble();
      // 切割生成一个切片文件
      GeoTrellisGridTerrainCacheBuilder builder = new GeoTrellisGridTerrainCacheBuilder();
      builder.setOutputFolder(outputDir);
      builder.setCacheName(layer.name);
      builder.setStorageType(StorageType.Original);
      builder.setSampleSize(layer.tileSize);
      builder.setPixelFormat(PixelFormat.SINGLE);
      builder.setPrjCoordSys(new com.torrerio.data.PrjCoordSys(4326));
      builder.setGridDataType(this.dataType);
      builder.setDatasetImage((Integer) tile.cols(), (Integer) tile.rows(), extent2D, tileArray);
      // The whole 3×3 read is handed over as the dataset image, and the builder writes only the
      // tile at this level, row and column.
      builder.buildTile(level, yIndex, xIndex);
      builder.dispose();
    }
    // The response bytes come from Toolkit.extractCacheFile2 on the file path with an empty second
    // argument, whether the file was already cached or was just built.
    byte[] bytes = Toolkit.extractCacheFile2(file.getAbsolutePath(), "");
    URL url = null;
    try {
      // If the URL cannot be formed, the content is still returned, with an empty dataUrl.
      url = file.toURI().toURL();
    } catch (MalformedURLException e) {
      tileData.dataUrl = "";
      tileData.dataContent = bytes;
      return tileData;
    }
    tileData.dataUrl = url.toString();
    tileData.dataContent = bytes;
    return tileData;
  }

  /**
   * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
   * separator suffix stops a sibling such as "/cache2" from matching the base "/cache". Any
   * IOException counts as outside.
   */
  private boolean isInsideOutputDir(File file) {
    try {
      String base = new File(this.outputDir).getCanonicalPath();
      String target = file.getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return target.equals(base) || target.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * 根据切片的层级和行列号构建切片文件的相对路径
   */
  private String buildTilePath(int level, int yIndex, int xIndex, String dataName) {
    // levelMin = floor((2·level+1)/3), and diff = 2^(level−levelMin). Rows are grouped diff to a
    // folder and columns 2·diff to a folder. Example: level 3 gives levelMin 2, diff 2 and diff2
    // 4, so yIndex 5 and xIndex 9 give "name/3/0002/0002/0005_0009_0000.bil". Level 0 gives diff
    // 1.
    int levelMin = (int) Math.floor((level * 2 + 1) / 3d);
    int diff = (1 << level) / (1 << levelMin);
    int diff2 = diff * 2; // 经度上比纬度上多一级目录
    String yDir = String.format("%04d", yIndex / diff);  // 纬度方向
    String xDir = String.format("%04d", xIndex / diff2); // 经度方向
    // Indices are zero-padded to at least four digits; larger values print in full.
    String file = String.format("%04d_%04d_0000.bil", yIndex, xIndex);
    return dataName + '/' + level + '/' + yDir + '/' + xDir + '/' + file;
  }

  /**
   * Builds the nine keys from x−1 to x+1 and y−1 to y+1 around the requested tile, so an index of
   * 0 includes keys at −1. They are returned as a Scala set view for the reader.
   */
  private scala.collection.Set<SpatialKey> buildSpatialKeys(int yIndex, int xIndex, GridDataType dataType) {
    Set<SpatialKey> spatialKeys = new HashSet<>();
    // 以目标切片为中心，二维发散，获取切片
    int yMin = yIndex - 1; // 纬度最小值
    int yMax = yIndex + 1; // 纬度最大值
    int xMin = xIndex - 1; // 经度最小值
    int xMax = xIndex + 1; // 经度最大值
    for (int x = xMin; x <= xMax; x++) {
      for (int y = yMin; y <= yMax; y++) {
        spatialKeys.add(new SpatialKey(x, y));
      }
    }
    return JavaConversions.asScalaSet(spatialKeys);
  }

  /**
   * ATTRIBUTE and any other unmatched value fall back to DEM. A null type throws
   * NullPointerException from the switch.
   */
  private GridDataType toGridDataType(GeoTrellisTerrainProviderSetting.GridDataType type) {
    GridDataType gridDataType = GridDataType.DEM;
    switch (type) {
      case DEM:
        gridDataType = GridDataType.DEM;
        break;
      case SLOPE:
        gridDataType = GridDataType.SLOPE;
        break;
      case ASPECT:
        gridDataType = GridDataType.ASPECT;
        break;
    }
    return gridDataType;
  }

  /**
   * 用于根据配置创建 GeotrellisReaderSet
   */
  static class TerrainReaderSetFactory {

    /**
     * A reader set is built only for GEOTRELLISHDFS, rooted at connInfo.server as a Hadoop Path
     * with a default Configuration. For other engine types the method returns null. Any exception
     * is wrapped in IllegalStateException with a localized message.
     */
    public GeotrellisReaderSet newReaderSet(DatasourceConnectionInfo connInfo, Set<String> publishedLayerIds) {
      try {
        GeotrellisHadoopReaderSet readerSet = null;
        // Null IDs give an empty mutable set; otherwise the reader gets a Scala view of the given
        // Java set.
        scala.collection.mutable.Set<String> layerIds = new scala.collection.mutable.HashSet<>();
        if (publishedLayerIds != null) {
          layerIds = JavaConversions.asScalaSet(publishedLayerIds);
        }
        switch (connInfo.engineType) {
          case GEOTRELLISHDFS:
            Path path = new Path(connInfo.server);
            Configuration configuration = new Configuration();
            readerSet = new GeotrellisHadoopReaderSet(path, layerIds, configuration);
            break;
        }
        return readerSet;
      } catch (Exception e) {
        throw new IllegalStateException(resourceManager.getMessage(GeoTrellisTerrainProviderResource.GEOTRELLISTERRAINPROVIDER_PROVIDER_INIT_FAILED), e);
      }
    }

  }

}

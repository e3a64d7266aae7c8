/*
 * Renders map images from GeoTrellis multiband raster layers and returns them as bytes, a decoded
 * image or a URL to a file in the image cache. setProviderContext runs initialize, which checks
 * the settings, opens a ReaderSet over the union of configured layer IDs, and has
 * GeotrellisMapStatusMaker build one MapParameter per map and fill the per-map tile versions.
 * Requests go getMapImage to buildMapImage, which either reads a cached file or calls renderLayers
 * and renderLayer to filter layers by scale, resolve a tile version to a layer name, read tiles
 * and pass them to the TileRender. New images are written to disk in the background under a shared
 * lock, and the query, measure and resource methods return null.
 */
package com.torrerio.services.providers;

import com.google.common.base.Predicates;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.GeoTrellisImageLayer;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.RasterFunctionParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.ProjectionExtent;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.TilesetInfoAttainable;
import com.torrerio.services.providers.resource.GeotrellisProviderResource;
import com.torrerio.services.providers.util.ReaderSet;
import com.torrerio.services.providers.util.Render;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.TileVersionList;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.util.InvokeStatisticsUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.cache.ImageCacheHelper;
import com.torrerio.services.util.cache.ImageCacheHelperImpl;

import geotrellis.raster.MultibandTile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

import scala.Option;
import scala.Tuple2;

/**
 * 此类提供以下功能：
 * 1. 图片出图
 * 2. 整图
 * 3. 判断地图服务能力
 * 4. 缓存图片
 * 5. 读取缓存图片
 */
public class GeoTrellisMapProvider implements Disposable, MapProvider, ProjectionExtent, ProviderContextAware, TilesetInfoAttainable {

    private static final ResourceManager resources = new ResourceManager(GeotrellisProviderResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(GeoTrellisMapProvider.class, resources);
    /**
     * Held only inside saveImageAsync, so this provider's background image writes run one at a
     * time.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Both set in initialize; outputPath ends with the platform separator and outputSite with "/",
     * so cache helpers can append file names directly.
     */
    private String outputPath;
    private String outputSite;
    /**
     * Provider-wide switch taken from the setting's cacheDisabled flag; a request may use the
     * cache only if its own flag is also set.
     */
    private boolean cacheEnabled = true;
    /**
     * Builds cache file names and turns file paths into URLs; stays null if initialize fails
     * before creating it.
     */
    private ImageCacheHelper cachedFileHelper;
    /**
     * Created in initialize from the connection info and layer IDs; renderLayer reads tiles
     * through it.
     */
    private ReaderSet readerSet;
    /**
     * Built with the same paths as cachedFileHelper but wrapped for call statistics; it is used
     * only for temporary file names when cachedFileHelper gives a blank name.
     */
    private ImageCacheHelper imageCacheHelper;
    /**
     * Supplies the histogram for each layer name at render time.
     */
    private GeotrellisMapStatusMaker statusMaker;
    /**
     * Used only by initialize, so a replacement must be set before setProviderContext runs.
     */
    private ReaderSetFactory readerSetFactory = new ReaderSetFactoryImpl();
    /**
     * Map parameters keyed by map name; lookups also require the stored parameter's own name to
     * match the key.
     */
    private Map<String, MapParameter> mapParameters = Maps.newHashMap();
    /**
     * Default renderer delegates to Render.image; tests or callers in the package can replace it
     * through setTileRender.
     */
    private TileRender tileRender = (tile, histogram, layer, outputOptions, viewBounds, rasterFunctionParameter) -> {
        return Render.image(tile, histogram, layer, outputOptions, viewBounds, rasterFunctionParameter);
    };
    /**
     * Filled by makeMapStatus during initialize; when a map has an entry, renderLayer renders the
     * layer named by the chosen tile version instead of the layer's own name.
     */
    public Map<String, TileVersion[]> defaultMapVersionsInfos = Maps.newHashMap();

    @Override public Rectangle2D getProjectionExtent(String map) {
        return null;
    }

    /**
     * Returns a new list, so changes to it do not touch the stored map names.
     */
    @Override public List<String> getNames() {
        return Lists.newArrayList(this.mapParameters.keySet()) ;
    }

    @Override public MapParameter getMapParameter(String map) {
        MapParameter mapParameter = this.mapParameters.get(map);
        // A parameter stored under a different key through putMapParameter is not returned here,
        // because its name must equal the key.
        return mapParameter != null && mapParameter.name.equals(map) ? mapParameter : null;
    }

    /**
     * A null output option becomes a default ImageOutputOption before rendering.
     */
    @Override public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption imageOutputOption) {
        if (imageOutputOption == null) {
            imageOutputOption = new ImageOutputOption();
        }
        // Works on a copy so that rectifying it against the stored defaults leaves the caller's
        // parameter unchanged.
        MapParameter clonedMapParameter = new MapParameter(mapParameter);
        TileTool.rectifyMapParameter(clonedMapParameter, this.getDefaultMapParameter(clonedMapParameter.name));
        return buildMapImage(clonedMapParameter, imageOutputOption);
    }


    /**
     * 返回图片
     *
     * @param mapParameter
     * @param imageOptions
     * @return
     */
    private MapImage buildMapImage(MapParameter mapParameter, ImageOutputOption imageOptions) {
        // The parameter copy is attached even when no image is requested.
        MapImage image = new MapImage();
        image.mapParam = new MapParameter(mapParameter);
        if (!mapParameter.returnImage) {
            return image;
        } else {
            // Rendering and saving use this copy, where BINARY or DEFAULT become PNG; the cache
            // path below is still built from the unmodified options.
            ImageOutputOption imageOptions2 = new ImageOutputOption(imageOptions);
            if (imageOptions.format.equals(OutputFormat.BINARY) || imageOptions.format.equals(OutputFormat.DEFAULT)) {
                imageOptions2.format = OutputFormat.PNG;
            }
            boolean isCacheUsable = this.isCacheUsable(mapParameter);
            String imageFilePath = getImageFilePath(mapParameter, imageOptions);
            File imgFile = new File(imageFilePath);
            // Only these return types need the image bytes; for URL and FILEURI a cache hit reads
            // nothing and imageBytes stays null.
            ReturnType[] returnTypes = new ReturnType[]{ReturnType.BINARY, ReturnType.BUFFEREDIMAGE};
            byte[] imageBytes = null;
            // Cache hit: the caching flags allow it and the file already exists; a failed read is
            // only logged, leaving imageBytes null.
            if (isCacheUsable && imgFile.exists()) {
                if (imgFile.exists() && ArrayUtils.contains(returnTypes, mapParameter.returnType)) {
                    try {
                        imageBytes = FileUtils.readFileToByteArray(imgFile);
                    } catch (IOException e) {
                        logger.error(e.getMessage());
                    }
                }
            } else {
                // Cache miss: an empty render becomes a blank image, which is never saved; a real
                // render is written in the background when shouldCacheFile allows it.
                imageBytes = this.renderLayers(mapParameter, imageOptions2);
                if (ArrayUtils.isEmpty(imageBytes)) {
                    imageBytes = this.getBlankImage(mapParameter, imageOptions2);
                } else if (this.shouldCacheFile(isCacheUsable, mapParameter.returnType)) {
                    this.saveImageAsync(imageFilePath, imageBytes, imageOptions2);
                }
            }

            // BINARY stamps the current time as lastModified, URL is UTF-8 encoded, BUFFEREDIMAGE
            // decodes the bytes, and FILEURI and any other type get the plain versioned URL.
            switch (mapParameter.returnType) {
                case BINARY:
                    image.imageData = imageBytes;
                    image.lastModified = System.currentTimeMillis();
                    image.imageUrl = null;
                    break;
                case URL:
                    image.imageUrl = Tool.encodeURLWithUTF8(this.toVersionedUrl(imageFilePath));
                    break;
                case BUFFEREDIMAGE:
                    image.image = TileTool.getBufferedImageFromBytes(imageBytes);
                    break;
                case FILEURI:
                    image.imageUrl = this.toVersionedUrl(imageFilePath);
                    break;
                default:
                    image.imageUrl = this.toVersionedUrl(imageFilePath);
            }

            return image;
        }
    }

    /**
     * Appends the file's modification time so that the URL changes each time the file is
     * rewritten; while a background save has not yet created the file, File.lastModified returns 0
     * and the URL ends in "?_t=0".
     */
    private String toVersionedUrl(String imageFile) {
        File imgFile = new File(imageFile);
        String imgUrl = this.cachedFileHelper.pathToUrl(imageFile);
        return imgUrl + "?_t=" + imgFile.lastModified();
    }


    /**
     * 是否缓存文件
     *
     * @param cacheUsable
     * @param returnType
     * @return
     */
    private boolean shouldCacheFile(boolean cacheUsable, ReturnType returnType) {
        // When caching is off, the file is still written for URL and FILEURI, because those
        // responses point to the file instead of carrying its bytes.
        if (cacheUsable) {
            return true;
        }
        return ReturnType.URL.equals(returnType) || ReturnType.FILEURI.equals(returnType);
    }

    /**
     * 返回空图片的字节流
     *
     * @param mapParameter
     * @param imageOptions
     * @return
     */
    private byte[] getBlankImage(MapParameter mapParameter, ImageOutputOption imageOptions) {
        // Blank image with the viewer's width and height, transparent only when the output option
        // asks for it.
        return TileTool.getBlankImageByte(null, mapParameter.viewer.getWidth(), mapParameter.viewer.getHeight(), imageOptions.transparent);
    }

    private void saveImageAsync(String imageFilePath, byte[] imageBytes, ImageOutputOption imageOptions2) {
        // Runs on the default CompletableFuture executor, and the returned future is not kept; an
        // IOException becomes an IllegalArgumentException that only completes that future
        // exceptionally, so the request has already returned.
        CompletableFuture.runAsync(() -> {
            this.lock.lock();

            try {
                BufferedImage image = TileTool.getBufferedImageFromBytes(imageBytes);
                TileTool.outputImageToFile(imageFilePath, image, imageOptions2);
            } catch (IOException e) {
                throw new IllegalArgumentException(e.getMessage());
            } finally {
                this.lock.unlock();
            }

        });
    }

    private boolean isCacheUsable(MapParameter mapParameter) {
        // Both the per-request flag and the provider flag must be true.
        return mapParameter.cacheEnabled && this.cacheEnabled;
    }

    /**
     * 生成瓦片
     *
     * @param mapParameter
     * @param imageOutputOptions
     * @return
     */
    byte[] renderLayers(MapParameter mapParameter, ImageOutputOption imageOutputOptions) {
        // Example: view bounds 1000 map units wide in a 500-pixel viewer give a resolution of 2
        // units per pixel; resolutionToScale then turns that into a scale at 96 DPI in the map's
        // coordinate unit.
        int viewerWidth = mapParameter.viewer.getWidth();
        double width = mapParameter.viewBounds.width();
        //当前地图范围内， 每个像素点的分辨率
        double resolution = width / viewerWidth;
        //当前地图范围内， 每个像素点的比例尺
        double scale = TileTool.resolutionToScale(resolution, 96.0, mapParameter.prjCoordSys.coordUnit);
        // A null or empty layer list gives empty bytes, which buildMapImage replaces with a blank
        // image.
        if (mapParameter.layers != null && !mapParameter.layers.isEmpty()) {
            List<GeoTrellisImageLayer> layersList = Lists.newArrayList();
            for (Layer layer : mapParameter.layers) {
                // Only visible GeoTrellisImageLayer instances are kept; other layer types are
                // ignored.
                if (layer.visible && layer instanceof GeoTrellisImageLayer) {
                    GeoTrellisImageLayer imageLayer = (GeoTrellisImageLayer) layer;
                    // A scale beyond maxScale is still accepted when it counts as equal: nearest
                    // is three below the smaller of the two floored base-10 exponents, so scale
                    // 0.002 and maxScale 0.001 both floor to -3 and give -6, and the layer is
                    // skipped only if isResolutionEqualsOrNot reports them unequal at that
                    // setting.
                    if (imageLayer.maxScale > 0.0 && scale > imageLayer.maxScale) {
                        int nearest = (int) Math.min(Math.floor(Math.log10(scale)), Math.floor(Math.log10(imageLayer.maxScale))) - 3;
                        boolean mapZoomEqual = MBTilesUtil.isResolutionEqualsOrNot(scale, imageLayer.maxScale, nearest);
                        if (!mapZoomEqual) {
                            continue;
                        }
                    }

                    // Same near-equality check against minScale, for scales below it.
                    if (imageLayer.minScale > 0.0 && scale < imageLayer.minScale) {
                        int nearest = (int) Math.min(Math.floor(Math.log10(scale)), Math.floor(Math.log10(imageLayer.minScale))) - 3;
                        boolean mapZoomEqual = MBTilesUtil.isResolutionEqualsOrNot(scale, imageLayer.minScale, nearest);
                        if (!mapZoomEqual) {
                            continue;
                        }
                    }

                    layersList.add(imageLayer);
                }
            }

            if (layersList.isEmpty()) {
                return new byte[0];
            } else {
                // All layers that pass are handed on, but renderLayer draws only the first one.
                return renderLayer(mapParameter.viewBounds, layersList, resolution, mapParameter.tileversion, imageOutputOptions, mapParameter.rasterfunction, mapParameter.name);
            }
        } else {
            return new byte[0];
        }
    }


    /**
     * Returns empty bytes when no version name is found or no tile covers the view;
     * findTileVersionName's IllegalArgumentException for a missing or unknown version passes
     * straight to the caller.
     */
    byte[] renderLayer(Rectangle2D viewBounds, List<GeoTrellisImageLayer> imageLayers, double resolution, String tileVersion
            , ImageOutputOption imageOutputOptions, RasterFunctionParameter rasterParameter, String mapName) {
        GeoTrellisImageLayer imageLayer = imageLayers.get(0);
        String layerName = imageLayer.name;
        // For a versioned map the first layer's name is replaced by the resolved version name, and
        // the same name is then used for the tile read and the histogram lookup.
        if (defaultMapVersionsInfos.containsKey(mapName)) {
            Optional<String> versionOptional = findTileVersionName(defaultMapVersionsInfos.get(mapName), tileVersion);
            if (!versionOptional.isPresent()) {
                logger.debug("no layer found for the tileversion" + tileVersion);
                return new byte[0];
            } else {
                layerName = versionOptional.get();
            }
        }

        // Reads the tiles at the request's resolution over the view bounds; an empty Option means
        // nothing is stored there.
        Option<MultibandTile> tileOption = this.readerSet.readMultiBandTiles(layerName, resolution, viewBounds, true);
        if (tileOption.isEmpty()) {
            logger.debug("no tile found for current request ,currentResolution is: " + resolution + ",viewBounds is :" + viewBounds);
            return new byte[0];
        } else {
            return this.tileRender.renderIt(tileOption.get(), statusMaker.getHistogram(layerName), imageLayer,
                    imageOutputOptions, viewBounds, rasterParameter);
        }
    }

    /**
     * 根据版本名称versionName寻找TileVersion对象
     *
     * @param versions
     * @param versionName
     * @return
     */
    private Optional<String> findTileVersionName(TileVersion[] versions, String versionName) {
        // A blank versionName picks the last version; a non-blank name must exist in the list or
        // the method throws; a known name whose lookup returns null also falls back to the last
        // version, and a chosen version with a blank name gives an empty result.
        if (ArrayUtils.isEmpty(versions)) {
            throw new IllegalArgumentException("the tile version " + versions + " does not exists");
        } else {
            TileVersionList tileVersionList = new TileVersionList(versions);
            TileVersion version = null;
            if (StringUtils.isNotBlank(versionName)) {
                if (!tileVersionList.contain(versionName)) {
                    throw new IllegalArgumentException("the tile version " + versions + " does not exists");
                }

                version = (new TileVersionList(versions)).get(versionName);
                if (version == null) {
                    version = tileVersionList.getLastVersion();
                }
            } else {
                version = tileVersionList.getLastVersion();
            }

            return version != null && !StringUtils.isBlank(version.name) ? Optional.of(version.name) : Optional.empty();
        }
    }


    private String getImageFilePath(MapParameter mapParameter, ImageOutputOption imageOptions) {
        // Works on a copy so the renamed map does not leak into the response; for example, map
        // "world" with tileversion "3" is cached as "world_v3", so each version gets its own
        // files.
        MapParameter mapParameter2 = new MapParameter(mapParameter);
        if (!StringUtils.isEmpty(mapParameter2.tileversion)) {
            mapParameter2.name = mapParameter2.name + "_v" + mapParameter2.tileversion;
        }

        String imageFilePath = this.cachedFileHelper.getImageFileName(mapParameter2, imageOptions);
        // A blank name from the cache helper means no cache file applies, and a temporary file
        // name is used instead.
        if (StringUtils.isNotBlank(imageFilePath)) {
            return imageFilePath;
        } else {
            String tempFilePath = this.imageCacheHelper.getTempImageFileName(mapParameter2, imageOptions);
            return tempFilePath;
        }
    }

    /**
     * 添加默认配图参数
     *
     * @param defaultMapParameter
     * @return
     */
    public MapParameter setDefaultMapParameter(MapParameter defaultMapParameter) {
        // Replaces any entry with the same name and returns the stored instance, which is the
        // argument itself.
        this.mapParameters.put(defaultMapParameter.name, defaultMapParameter);
        return mapParameters.get(defaultMapParameter.name);
    }


    @Override public MapParameter getDefaultMapParameter(String map) {
        MapParameter mapParameter = mapParameters.get(map);
        return mapParameter != null && mapParameter.name.equals(map) ? mapParameter : null;
    }


    /**
     * Normalises a copy with standardize against the stored default for mapName, which is null for
     * an unknown map, instead of rectifyMapParameter; a null output option becomes the default.
     */
    public MapImage viewEntire(String mapName, MapParameter mapParameter, ImageOutputOption imageOptions) {
        MapParameter defaultMapParameter = new MapParameter(mapParameter);
        MapParameter mapParameterDef = mapParameters.get(mapName);
        defaultMapParameter.standardize(mapParameterDef);

        if (imageOptions == null) {
            imageOptions = new ImageOutputOption();
        }
        return buildMapImage(defaultMapParameter, imageOptions);
    }

    /**
     * Goes through getMapImage, so the same caching rules apply; image bytes are not copied, so a
     * BINARY request leaves the overview's imageUrl null.
     */
    public Overview getOverview(MapParameter mapParameter, ImageOutputOption imageOptions) {
        Overview overview = new Overview();
        MapImage mapImage = this.getMapImage(mapParameter, imageOptions);
        overview.imageUrl = mapImage.imageUrl;
        overview.mapName = mapImage.mapParam.name;
        overview.viewBounds = mapImage.mapParam.viewBounds;
        overview.viewer = mapImage.mapParam.viewer;
        overview.lastModified = mapImage.lastModified;
        return overview;
    }

    /**
     * Same answer for every map name: only these four capabilities are supported.
     */
    @Override public boolean support(String mapName, MapCapability mapCapability) {
        if (ArrayUtils.contains(new MapCapability[]{
                MapCapability.MapImage, MapCapability.Cache, MapCapability.VectorTile, MapCapability.TempLayer}, mapCapability)) {
            return true;
        }
        return false;
    }

    /**
     * initialize catches every exception itself, so a bad setting is logged at warn and the
     * provider keeps whatever fields were assigned before the failing step.
     */
    @Override public void setProviderContext(ProviderContext providerContext) {
        GeoTrellisMapProviderSetting mapProviderSetting = providerContext.getConfig(GeoTrellisMapProviderSetting.class);
        try {
            this.initialize(mapProviderSetting);
        } catch (IOException e) {
            logger.debug("some ieException is throw when initializing the geotrellis mapProvider ", e);
            logger.warn("failed to init the geotrellis mapProvider ");
        }
    }


    /**
     *  获取所有图层ID
     * @param settings  GeotrellisMapSetting[]
     * @return Set<String>
     */
    private Set<String> getLayerIds( GeotrellisMapSetting[] settings) {
        // A null array gives an empty set, null entries are skipped, and IDs shared by several
        // maps appear once.
        Set<String> layerIds = Sets.newHashSet();
        if (settings == null) {
            return layerIds;
        }
        Arrays.asList(settings).stream().filter(Predicates.notNull())
                .filter(set -> layerIds != null).forEach( geoSet -> layerIds.addAll(geoSet.getLayerIds()));
        return layerIds;
    }

    /**
     *  初始化Provider
     * @param geoTrellisMapProviderSetting GeoTrellisMapProviderSetting
     * @throws IOException
     */
    private void initialize(GeoTrellisMapProviderSetting geoTrellisMapProviderSetting) throws IOException {
        //检查初始化参数是否有误
        try {
            // Validation runs first, so an invalid setting throws before the reader set, map
            // parameters or cache paths are touched.
            this.checkSetting(geoTrellisMapProviderSetting);
            GeotrellisMapSetting[] mapSettings = geoTrellisMapProviderSetting.getMapSettings();
            //读取geoTrellis数据
            Set<String> layerIds = this.getLayerIds(mapSettings);
            this.readerSet = this.readerSetFactory.newReaderSet(geoTrellisMapProviderSetting.getConnInfo(), layerIds);
            //预缓存数据
            this.readerSet.cacheLayerIDWithResolution();
            //根据配置生成地图元数据
            this.statusMaker = new GeotrellisMapStatusMaker(this.readerSet);
            // makeMapStatus also fills defaultMapVersionsInfos; parameters with blank names are
            // dropped and a later one with the same name overwrites an earlier one.
            List<MapParameter> mapParams =
                    statusMaker.makeMapStatus(geoTrellisMapProviderSetting.getStylePath(), mapSettings, this.defaultMapVersionsInfos);
            mapParams.stream().filter(Predicates.notNull()).filter(dv ->
                    StringUtils.isNotBlank(dv.name)).forEach(mapParam -> this.mapParameters.put(mapParam.name, mapParam));

            //提取输出路径和服务路径
            this.outputPath = Tool.getOutputPath(geoTrellisMapProviderSetting.getOutputPath());
            this.outputSite = geoTrellisMapProviderSetting.getOutputSite();

            // Cache is enabled unless the setting disables it.
            this.cacheEnabled = !geoTrellisMapProviderSetting.isCacheDisabled();
            if (!this.outputSite.endsWith("/")) {
                this.outputSite = this.outputSite + "/";
            }

            if (!outputPath.endsWith(File.separator)) {
                outputPath = outputPath + File.separator;
            }
            // Both helpers get the same paths; only the second is wrapped for statistics.
            this.cachedFileHelper = new ImageCacheHelperImpl(outputPath, this.outputSite);
            ImageCacheHelper helper = new ImageCacheHelperImpl(outputPath, this.outputSite);
            this.imageCacheHelper = InvokeStatisticsUtil.wrapForStatistics(ImageCacheHelper.class, helper);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
    }


    /**
     * Throws IllegalArgumentException with a localized message when the setting, its connection
     * info, engine type or server is missing; a database name is required only for the HBASE
     * engine.
     */
    private void checkSetting(GeoTrellisMapProviderSetting mapProviderSetting) {
        if (mapProviderSetting == null) {
            throw new IllegalArgumentException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISMAPPROVIDER_PROVIDERSETTING_IS_NULL));
        }
        DatasourceConnectionInfo info = mapProviderSetting.getConnInfo();
        if (info == null) {
            throw new IllegalArgumentException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISMAPPROVIDER_DATASOURCECONNECTIONINFO_IS_NULL));
        }

        if (info.engineType == null) {
            throw new IllegalArgumentException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISMAPPROVIDER_DATASOURCECONNECTIONINFO_ENGINETYPE_NULL));
        }

        if (StringUtils.isBlank(info.server)) {
            throw new IllegalArgumentException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISMAPPROVIDER_DATASOURCECONNECTIONINFO_SERVER_NULL));
        }

        if (EngineType.HBASE == info.engineType && StringUtils.isBlank(info.dataBase)) {
            throw new IllegalArgumentException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISMAPPROVIDER_DATASOURCECONNECTIONINFO_DATABASE_NULL));
        }
    }

    /**
     * Nothing is released: the reader set and the pending background writes are left as they are.
     */
    @Override public void dispose() {

    }

    /**
     * Does nothing; cached files are not removed.
     */
    public void clearCache(String map, Rectangle2D mapBounds) {
    }

    @Override public String getResource(String map, ResourceParameter resourceParameter) {
        return null;
    }

    @Override public byte[] getResource(String map, ResourceParameter resourceParameter, Point2D[] position) {
        return null;
    }

    @Override public MeasureResult measureDistance(String map, Point2D[] points, MeasureParameter parameter) {
        return null;
    }

    @Override public MeasureResult measureArea(String map, Point2D[] points, MeasureParameter parameter) {
        return null;
    }

    @Override public QueryResult queryByDistance(String map, Geometry center, double distance, QueryParameterSet parameterSet) {
        return null;
    }

    @Override public QueryResult queryByGeometry(String map, Geometry geometry, SpatialQueryMode mode, QueryParameterSet parameterSet) {
        return null;
    }

    @Override public QueryResult queryByBounds(String map, Rectangle2D bounds, QueryParameterSet parameterSet) {
        return null;
    }

    @Override public QueryResult queryBySQL(String map, QueryParameterSet parameterSet) {
        return null;
    }

    @Override public QueryResult findNearest(String map, Geometry geoPoint, double distance, QueryParameterSet parameterSet) {
        return null;
    }

    @Override public VectorStyle getVectorStyle(String map, String[] layerNames, VectorStyleType vectorStyleType) {
        return null;
    }

    @Override public VectorStyle getVectorStyle(VectorStyleParameter param) {
        return null;
    }

    /**
     * Always returns false and changes nothing.
     */
    public boolean updateMap(MapParameter mapParameter) {
        return false;
    }

    public void setReaderSetFactory(ReaderSetFactory readerSetFactory) {
        this.readerSetFactory = readerSetFactory;
    }

    //region 缓存

    public TilesetInfo[] getTilesetInfos(String map) {

        // A map with at least one layer gets exactly one tileset, named "tileset_" plus the map
        // name; an unknown map or one without layers gets an empty array.
        MapParameter mapParameterDef = this.getDefaultMapParameter(map);
        if (mapParameterDef != null && mapParameterDef.layers != null && mapParameterDef.layers.size() != 0) {
            TilesetInfo tilesetInfo = new TilesetInfo();
            tilesetInfo.name = "tileset_" + map;
            TileVersion[] versions = defaultMapVersionsInfos.get(map);
            // The version array is cloned so callers cannot reorder the provider's array, though
            // the TileVersion objects are shared.
            tilesetInfo.tileVersions = versions == null ? null : versions.clone();
            tilesetInfo.metaData = createMetaData(map, mapParameterDef);
            return new TilesetInfo[]{tilesetInfo};
        } else {
            return new TilesetInfo[0];
        }
    }

    /**
     * Example: a visible scale of 0.0001 gives a scale denominator of 1 / 0.0001 = 10000, and
     * scaleToResolution converts the same scale to map units per pixel at 96 DPI in the map's
     * coordinate unit.
     */
    ImageMetaData createMetaData(String mapName, MapParameter mapParameterDef) {
        ImageMetaData imageMetaData = new ImageMetaData();
        double[] visibleScales = mapParameterDef.visibleScales;
        double[] resolutions = new double[visibleScales.length];
        double[] scaleDenominator = new double[visibleScales.length];

        for (int i = 0; i < visibleScales.length; ++i) {
            final double visibleScale = visibleScales[i];
            scaleDenominator[i] = 1 / visibleScale;
            double resolution = TileTool.scaleToResolution(visibleScale, 96.0, mapParameterDef.coordUnit);
            resolutions[i] = resolution;
        }


        // The tile origin is the top-left corner of the map bounds.
        Point2D origin = new Point2D(mapParameterDef.bounds.getLeft(), mapParameterDef.bounds.getTop());

        // Tiles are described as opaque 256 by 256 PNG images, with one resolution and one scale
        // denominator for each visible scale.
        imageMetaData.mapName(mapName).
                transparent(false).bounds(mapParameterDef.bounds).tileFormat(OutputFormat.PNG).tileWidth(256).
                tileHeight(256).resolutions(resolutions).scaleDenominators(scaleDenominator);
        imageMetaData.prjCoordSys = mapParameterDef.prjCoordSys;
        imageMetaData.originalPoint = origin;
        return imageMetaData;
    }

    /**
     * Package-level hook to swap the renderer used by renderLayer.
     */
    void setTileRender(TileRender tileRender) {
        this.tileRender = tileRender;
    }

    /**
     * Turns one multiband tile, its layer's histogram and the output options into encoded image
     * bytes; empty bytes make buildMapImage use a blank image.
     */
    interface TileRender {
        byte[] renderIt(MultibandTile multibandTile, Option<Tuple2<Object, Object>> histogram,
                        GeoTrellisImageLayer imageLayer, ImageOutputOption buildOptions, Rectangle2D viewBounds,
                        RasterFunctionParameter rasterFunctionParameter);
    }

    /**
     * Stores under any key; getMapParameter and getDefaultMapParameter return it only if its name
     * equals that key.
     */
    void putMapParameter(String mapName, MapParameter mapParameter) {
        this.mapParameters.put(mapName, mapParameter);
    }

    /**
     * Replaces the histogram source that initialize would otherwise build.
     */
    void setStatusMaker(GeotrellisMapStatusMaker statusMaker) {
        this.statusMaker = statusMaker;
    }

}

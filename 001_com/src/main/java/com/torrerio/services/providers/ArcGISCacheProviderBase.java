/*
 * Serves tiles from a local ArcGIS cache whose metadata is loaded lazily. initSupportedMapNames
 * runs loadMetadata until it succeeds. That step asks the subclass for the root path, the cache
 * reader and the map name. initDefaultMapParameter then turns metaData into one MapParameter:
 * bounds snapped to the tile grid, visible scales from the LOD resolutions, and a projection taken
 * from the spatial reference. initDefaultMapParameter throws while metaData is null, so
 * initSupportedMapNames must run first. The fields metaData, tileOrigin and
 * tilePixWidth/tilePixHeight set here are read by the level-lookup and tile methods.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.AGSCacheReader;
import com.torrerio.services.components.commontypes.AGSMetaData;
import com.torrerio.services.components.commontypes.ArcGISLayer;
import com.torrerio.services.components.commontypes.CoordSys;
import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.SpatialReference;
import com.torrerio.services.components.commontypes.Spheroid;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.ResolutionSelector;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.providers.resource.ArcGISCacheProviderResource;
import com.torrerio.services.util.ImageUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

public abstract class ArcGISCacheProviderBase extends LocalTileProviderBase {
    /**
     * One message source shared by every instance, used for the warnings and errors below.
     */
    protected static final ResourceManager resourceManager = new ResourceManager(ArcGISCacheProviderResource.class);

    protected List<String> mapNames;
    protected Point2D tileOrigin;

    /**
     * Set only after a successful read. A failed attempt leaves it false, so the next
     * initSupportedMapNames call tries again.
     */
    protected boolean loadedMetadata = false;
    protected String mapName;
    protected AGSCacheReader cacheReader;

    protected Path rootPath;

    protected AGSMetaData metaData;
    /**
     * The false default stays only for the no-arg constructor. The other constructor replaces it
     * from the setting, and initSupportedMapNames rebuilds it again.
     */
    private TiledMapProviderBase.TileDataConverter tileDataConverter = new DefaultTileDataConverter(false);

    public ArcGISCacheProviderBase(MapProviderSetting mapProviderSetting) {
        super(mapProviderSetting);
        tileDataConverter = newDefaultTileDataConverter(mapProviderSetting);
    }

    /**
     * Only an ArcGISCacheMapProviderSetting carries the replaceTRNS flag. Any other setting type
     * gets false.
     */
    protected TiledMapProviderBase.TileDataConverter newDefaultTileDataConverter(MapProviderSetting mapProviderSetting) {
        if (mapProviderSetting instanceof ArcGISCacheMapProviderSetting) {
            ArcGISCacheMapProviderSetting setting = (ArcGISCacheMapProviderSetting) mapProviderSetting;
            return new DefaultTileDataConverter(setting.isReplaceTRNS());
        } else {
            return new DefaultTileDataConverter(false);
        }
    }

    public ArcGISCacheProviderBase() {
    }

    private boolean loadMetadata() {
        try {
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("encoding", "utf-8");
            // 初始化cacheReader
            rootPath = getRootPath();
            // A null root, for example from a blank config file, ends the load without setting
            // loadedMetadata.
            if (rootPath == null) {
                return false;
            }
            // The subclass builds the reader. The V1 subclass also keeps it in cacheV1Reader for
            // reading tiles.
            cacheReader = getCacheReader(rootPath, getDefaultCachePath());
            // 读取metadata
            metaData = cacheReader.readArcGISCacheMetadata();
        } catch (IOException e) {
            // Each I/O or XML failure is logged and reported as false, which leaves metaData
            // unusable and loadedMetadata false.
            LogUtil.logException(logger, e);
            return false;
        } catch (SAXException e) {
            LogUtil.logException(logger, e);
            return false;
        } catch (ParserConfigurationException e) {
            LogUtil.logException(logger, e);
            return false;
        }
        loadedMetadata = true;
        // Runs after rootPath is set, so subclasses can fall back to the folder name.
        mapName = getMapName();// 初始化mapName
        mapNames = new ArrayList<String>();
        mapNames.add(mapName);
        return true;
    }

    public abstract AGSCacheReader getCacheReader(Path rootPath, String[] defaultCachePath);

    public abstract Path getRootPath();

    public abstract String getMapName();

    /**
     * 获取cache路径的相对路径,没有可不写或返回空数组
     */
    protected String[] getDefaultCachePath() {
        // By default the relative cache path is the root folder's own name. Subclasses may return
        // an empty array instead.
        return new String[]{rootPath.toFile().getName()};
    }

    /**
     * 通过切片数据转换器将切片数据转为图片
     */
    protected BufferedImage getBufferedImage(byte[] tileData) {
        return tileDataConverter.convert(tileData);
    }

    @Override
    protected TiledMapProviderBase.TileDataConverter getTileDataConverter() {
        return tileDataConverter;
    }

    /**
     * mapName is ignored. The resolutions come back in LOD array order, which getLevel(double[],
     * double) relies on. Missing metadata gives an empty array, but present tile info with null
     * lodInfos throws.
     */
    public double[] getSupportResolutions(String mapName) {
        if (metaData == null || metaData.tileCacheInfo == null) {
            return new double[0];
        }
        if (metaData.tileCacheInfo.lodInfos == null) {
            throw new ServiceRuntimeException("ArcGIS not initialized");
        }
        double[] resolutions = new double[metaData.tileCacheInfo.lodInfos.length];
        for (int i = 0; i < metaData.tileCacheInfo.lodInfos.length; i++) {
            resolutions[i] = metaData.tileCacheInfo.lodInfos[i].resolution;
        }
        return resolutions;
    }

    protected List<String> initSupportedMapNames() {
        if (!loadedMetadata) {
            loadMetadata();
            // Rebuilt so that the converter reflects whatever setting the provider holds now,
            // which matters after the no-arg constructor.
            tileDataConverter = this.newDefaultTileDataConverter(getMapProviderSetting());
        }
        return mapNames;
    }

    /**
     * Requires metadata loaded by initSupportedMapNames. The result holds one entry, keyed by
     * mapName.
     */
    protected Map<String, MapParameter> initDefaultMapParameter() {
        if (metaData == null) {
            throw new IllegalStateException(resourceManager.getMessage(ArcGISCacheProviderResource.INITDEFAULTMAPPARAMETER_METADATA_NULL));
        }
        Map<String, MapParameter> mapParameterMap = new HashMap<String, MapParameter>();
        if (metaData.tileCacheInfo != null) {
            // Changes the metadata's LOD scales in place, for example 0.5 becomes 2.
            invertLodScales(metaData.tileCacheInfo.lodInfos);
            // tileCols gives the pixel width of a tile and tileRows its height.
            this.tilePixWidth = metaData.tileCacheInfo.tileCols;
            this.tilePixHeight = metaData.tileCacheInfo.tileRows;
            this.tileOrigin = metaData.tileCacheInfo.tileOrigin;
        } else if (metaData.fullExtent != null) {
            // With no tile info, the top-left corner of the full extent serves as the origin.
            this.tileOrigin = new Point2D(metaData.fullExtent.xmin, metaData.fullExtent.ymax);
        }

        MapParameter mapParameter = new MapParameter();

        Style backgroundStyle = new Style();
        backgroundStyle.fillGradientMode = FillGradientMode.NONE;
        mapParameter.backgroundStyle = backgroundStyle;
        mapParameter.name = mapName;
        mapParameter.distanceUnit = Unit.METER;
        if (metaData.tileCacheInfo.spatialReference == null) {
            logger.warn(resourceManager.getMessage(ArcGISCacheProviderResource.INITDEFAULTMAPPARAMETER_LOADSPATIALREFERENCE_FAIL));
        } else {
            mapParameter.prjCoordSys = toPrjCoordSys(metaData.tileCacheInfo.spatialReference);
        }
        if (mapParameter.prjCoordSys != null) {
            mapParameter.coordUnit = mapParameter.prjCoordSys.coordUnit;
        }

        // The loop picks the first resolution whose tile width in map units is narrower than the
        // full extent. With resolutions [100, 50, 25], tiles 256 px wide and an extent 20000 wide:
        // 25600 is not narrower, so scaleIndex becomes 1; 12800 is narrower, so the loop stops
        // with jscaleWidth 12800 and scaleIndex 1. If no width is narrower, both end at the last
        // resolution.
        int scaleIndex = 0;
        double baseScaleWidth = this.getSupportResolutions(mapName)[0];
        double jscaleWidth = baseScaleWidth * this.tilePixWidth;
        double[] resolutions = this.getSupportResolutions(mapName);
        if (metaData.fullExtent != null) {
            for (double resolution : resolutions) {
                double interWidth = resolution * this.tilePixWidth;
                jscaleWidth = interWidth;
                if (interWidth < (metaData.fullExtent.xmax - metaData.fullExtent.xmin)) {
                    break;
                }
                // Keeps scaleIndex inside the array when no resolution breaks the loop.
                if (resolutions.length > scaleIndex + 1) {
                    scaleIndex++;
                }
            }
            double fminX = metaData.fullExtent.xmin;
            double fminY = metaData.fullExtent.ymin;
            double fmaxX = metaData.fullExtent.xmax;
            double fmaxY = metaData.fullExtent.ymax;
            // Tile indexes of the extent's edges at this tile size. x counts rightward from the
            // origin and y counts downward from it. The last argument is false for the lower edge
            // and true for the upper edge.
            int cx = TileTool.getTileIndex(fminX, this.tileOrigin.x, jscaleWidth, this.tilePixWidth, false);
            int cx1 = TileTool.getTileIndex(fmaxX, this.tileOrigin.x, jscaleWidth, this.tilePixWidth, true);
            int cy = TileTool.getTileIndex(this.tileOrigin.y, fmaxY, jscaleWidth, this.tilePixHeight, false);
            int cy1 = TileTool.getTileIndex(this.tileOrigin.y, fminY, jscaleWidth, this.tilePixHeight, true);
            // Turns the indexes back into coordinates so the bounds fall on tile edges. For
            // example, with origin x -20000, jscaleWidth 12800 and cx 1, fminX is -7200.
            fminX = this.tileOrigin.x + cx * jscaleWidth;
            fmaxX = this.tileOrigin.x + cx1 * jscaleWidth;
            fmaxY = this.tileOrigin.y - cy * jscaleWidth;
            fminY = this.tileOrigin.y - cy1 * jscaleWidth;
            mapParameter.bounds = new Rectangle2D(fminX, fminY, fmaxX, fmaxY);
        }
        Rectangle viewer;
        // Missing or non-positive tile sizes give a 256 by 256 viewer.
        if (metaData.tileCacheInfo == null || metaData.tileCacheInfo.tileRows <= 0 || metaData.tileCacheInfo.tileCols <= 0) {
            viewer = new Rectangle(0, 0, 256, 256);
        } else {
            viewer = new Rectangle(0, 0, metaData.tileCacheInfo.tileRows, metaData.tileCacheInfo.tileCols);
        }
        mapParameter.viewer = viewer;
        mapParameter.center = mapParameter.bounds.center();

        Point2D center = mapParameter.center;
        // There is one scale per LOD resolution, so scaleIndex from the loop above picks the scale
        // that matches jscaleWidth.
        double[] visibleScales = getVisibleScales(mapName, metaData.tileCacheInfo.dpi, mapParameter.coordUnit, getSpheroidAxis(mapParameter.prjCoordSys));
        mapParameter.dpi = metaData.tileCacheInfo.dpi;
        mapParameter.visibleScales = visibleScales;
        mapParameter.visibleScalesEnabled = true;
        mapParameter.scale = visibleScales[scaleIndex];
        // A square jscaleWidth on a side, centred on the bounds. For example, centre (0,0) and
        // 12800 give (-6400,-6400,6400,6400).
        mapParameter.viewBounds = new Rectangle2D(center.x - jscaleWidth / 2.0, center.y - jscaleWidth / 2.0, center.x + jscaleWidth / 2.0, center.y + jscaleWidth / 2.0);
        mapParameter.customEntireBoundsEnabled = false;
        mapParameter.description = metaData.description;
        mapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        // 地图服务层信息初始化，默认是地图一层信息
        mapParameter.layers = new ArrayList<>();
        ArcGISLayer layer = new ArcGISLayer();
        layer.name = mapName;
        layer.bounds = mapParameter.bounds;
        mapParameter.layers.add(layer);
        mapParameterMap.put(mapParameter.name, mapParameter);
        return mapParameterMap;
    }

    /**
     * 获取椭球体长半轴
     */
    protected Optional<Double> getSpheroidAxis(PrjCoordSys prjCoordSys) {
        // Returns the spheroid's semi-major axis only when every link from prjCoordSys to spheroid
        // is present and the axis is positive. An empty result makes getVisibleScales use the
        // conversion without an axis.
        if (prjCoordSys == null || prjCoordSys.coordSystem == null || prjCoordSys.coordSystem.datum == null || prjCoordSys.coordSystem.datum.spheroid == null) {
            return Optional.empty();
        }
        CoordSys coordSys = prjCoordSys.coordSystem;
        if (coordSys.datum == null) {
            return Optional.empty();
        } else if (coordSys.datum.spheroid == null) {
            return Optional.empty();
        }
        Spheroid spheroid = coordSys.datum.spheroid;
        if (spheroid == null) {
            return Optional.empty();
        }
        return spheroid.axis > 0 ? Optional.of(spheroid.axis) : Optional.empty();
    }

    /**
     * 将LOD信息中大于0的scale取倒数，作为地图比例尺
     */
    private void invertLodScales(LODInfo[] lodInfos) {
        if (lodInfos == null) {
            return;
        }
        for (LODInfo lodInfo : lodInfos) {
            if (lodInfo == null) {
                continue;
            }
            // Scales of zero or below stay as they are. For example, 4 becomes 0.25.
            if (lodInfo.scale > 0) {
                lodInfo.scale = 1 / lodInfo.scale;
            }
        }
    }

    /**
     * Tries wkid first, then latestWKID, then the WKT text. Each code lookup counts only if it
     * yields a coordinate system. With none of these, it logs an error and falls back to WGS 1984.
     */
    private PrjCoordSys toPrjCoordSys(SpatialReference spatialReference) {
        PrjCoordSys prjCoordSys = null;
        if (spatialReference.wkid > 0) {
            prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(spatialReference.wkid);
            if (prjCoordSys != null && prjCoordSys.coordSystem != null) {
                return prjCoordSys;
            }
        }
        if (spatialReference.latestWKID > 0) {
            prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(spatialReference.latestWKID);
            if (prjCoordSys != null && prjCoordSys.coordSystem != null) {
                return prjCoordSys;
            }
        }
        if (StringUtils.isNotBlank(spatialReference.wkt)) {
            return PrjCoordSysConversionTool.parseWKT(spatialReference.wkt);
        }
        logger.error("Can't get prjcoordsys from ArcGIS rest service.");
        return PrjCoordSysConversionTool.getWGS1984();
    }

    /**
     * 根据指定分辨率，联合计算系计算出对应可视比例尺。
     *
     * @param mapName          指定地图名字
     * @param dpi              地图分辨率
     * @param unit             地图联合单位
     * @param spheroidRadiusOp 椭球体长半轴
     * @return double数组 各可视比例尺
     */
    private double[] getVisibleScales(String mapName, double dpi, Unit unit, Optional<Double> spheroidRadiusOp) {
        // Each resolution is converted at the cache's dpi, in the same order as the LOD array.
        double[] resolutions = getSupportResolutions(mapName);
        double[] scales = new double[resolutions.length];
        for (int i = 0; i < resolutions.length; i++) {
            if (spheroidRadiusOp.isPresent()) {
                scales[i] = TileTool.resolutionToScale(resolutions[i], dpi, unit, spheroidRadiusOp.get());
            } else {
                scales[i] = TileTool.resolutionToScale(resolutions[i], dpi, unit);
            }
        }
        return scales;
    }

    /**
     * 获取远程服务的lod缩放比列，即lod中的scale，非shape服务的比例尺
     *
     * @return 切片服务的各LOD缩放比例
     */
    private double[] getLodScales() {
        // Reads the LOD scale values, which invertLodScales has already inverted once
        // initDefaultMapParameter has run. Like getSupportResolutions, it returns an empty array
        // without tile info and throws when lodInfos is null.
        if (metaData == null || metaData.tileCacheInfo == null) {
            return new double[0];
        }
        if (metaData.tileCacheInfo.lodInfos == null) {
            throw new ServiceRuntimeException("ArcGIS not initialized");
        }
        double[] scales = new double[metaData.tileCacheInfo.lodInfos.length];
        for (int i = 0; i < metaData.tileCacheInfo.lodInfos.length; i++) {
            scales[i] = metaData.tileCacheInfo.lodInfos[i].scale;
        }
        return scales;
    }

    public OutputFormat[] getSupportImageFormat(String mapName) {
        return new OutputFormat[]{};
    }


    /**
     * tileOrigin is set by initDefaultMapParameter, so this returns null until that method has
     * run.
     */
    protected Point2D getOrigin(String mapName) {
        return this.tileOrigin;
    }

    protected boolean cacheEnabled() {
        return false;
    }

    @Override
    protected boolean isResolutionEquals(double resolution, double custom) {
        // The tolerance is the smaller of 1E-6 and half of either value. For example, 0.5 and
        // 0.5000004 differ by 4E-7, below min(1E-6, 0.25), so they count as equal. For resolutions
        // near 1E-7 the tolerance shrinks to about 5E-8.
        return Math.abs(resolution - custom) < Math.min(1E-06, Math.min(resolution / 2, custom / 2));
    }

    /**
     * True when any LOD resolution matches within the tolerance of isResolutionEquals. It is false
     * whenever tile info or the LODs are missing.
     */
    protected boolean isRemoteServiceCached(double resolution) {
        boolean cached = false;
        if (metaData == null || metaData.tileCacheInfo == null) {
            return false;
        }
        if (metaData.tileCacheInfo.lodInfos == null) {
            return false;
        }
        LODInfo[] lodInfos = metaData.tileCacheInfo.lodInfos;
        for (LODInfo lodInfo : lodInfos) {
            if (isResolutionEquals(lodInfo.resolution, resolution)) {
                cached = true;
                break;
            }
        }
        return cached;
    }

    /**
     * Returns the level of the first matching LOD, or -1 if none matches. It reads metaData with
     * no null checks, so the metadata must be loaded first.
     */
    protected int getLevel(double resolution) {
        LODInfo[] lodInfos = metaData.tileCacheInfo.lodInfos;
        for (LODInfo lodInfo : lodInfos) {
            if (isResolutionEquals(lodInfo.resolution, resolution)) {
                return lodInfo.level;
            }
        }
        return -1;
    }

    private ResolutionSelector resolutionSelector = new ResolutionSelector(1E-6);

    /**
     * 在一组分辨率里选择一个与指定分辨率最接近的位置序号，并返回该位置序号对应的级别
     *
     * @param resolutions 记录了分辨率的数组
     * @param res         指定的分辨率
     * @return 相当于指定分辨率的级别
     */
    protected int getLevel(double[] resolutions, double res) {
        // The selected index also indexes lodInfos, because getSupportResolutions builds the array
        // in LOD order. A result of -1 is passed back unchanged.
        int rst = resolutionSelector.select(resolutions, res);
        if (rst > -1) {
            return metaData.tileCacheInfo.lodInfos[rst].level;
        }
        return rst;
    }

    /**
     * Turns tile bytes into images. replaceTRNS is used only on the convert(byte[]) path.
     */
    protected static class DefaultTileDataConverter implements TiledMapProviderBase.TileDataConverter {

        private boolean replaceTRNS;

        public DefaultTileDataConverter(boolean replaceTRNS) {
            this.replaceTRNS = replaceTRNS;
        }

        @Override
        public BufferedImage convert(byte[] data) {
            try {
                return ImageUtil.getBufferedImageFromInputStream(data, replaceTRNS);
            } catch (IOException e) {
                // A decode failure is logged at debug level and gives null instead of an
                // exception.
                logger.debug(e.getMessage(), e);
                return null;
            }
        }

        /**
         * 不透明时直接从字节读取图片，否则按默认方式转换
         */
        public BufferedImage convert(byte[] data, boolean transparent) {
            // Opaque tiles skip ImageUtil and the replaceTRNS handling.
            if (false == transparent) {
                return TileTool.getBufferedImageFromBytes(data);
            } else {
                return convert(data);
            }
        }
    }
}

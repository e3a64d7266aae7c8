/*
 * Serves one vector tile package as a map: it exposes tiles, a Mapbox GL style, sprites and SDF
 * fonts read from the package, which is opened as a zip file system. initSupportedMapNames must
 * run first. It opens the package, reads its tiling metadata through CompactCacheV2Reader, derives
 * the map name, and loads and rewrites the style. initDefaultMapParameter then needs that metadata
 * (it throws IllegalStateException without it) and fills in the shared origin, dpi and tile size
 * from it. getMVTTile resolves a request given as z/x/y, as scale plus x/y, or as view bounds into
 * a level, row and column, and reads that tile's bytes. getVectorStyle hands out a per-request
 * copy of the stored style with its tile URLs templated and index bounds added.
 */
package com.torrerio.services.providers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.components.commontypes.AGSVectorMetaData;
import com.torrerio.services.components.commontypes.ArcGISLayer;
import com.torrerio.services.components.commontypes.CompactCacheV2Reader;
import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MVTStyle;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.SpatialReference;
import com.torrerio.services.components.commontypes.StorageFormat;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.TileOutputType;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.components.spi.TiledVectorProvider;
import com.torrerio.services.providers.resource.ArcGISCacheProviderResource;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 提供arcgis的矢量切片地图
 */

public class VTPKMapProvider extends LocalTileProviderBase implements TiledVectorProvider {
    /**
     * Message bundle that supplies the texts for the exception and the warning raised in
     * initDefaultMapParameter.
     */
    private static final ResourceManager resources = new ResourceManager(
            ArcGISCacheProviderResource.class);
    private static final String JSON_SUFFIX = ".json";
    /**
     * Fallback style, resolved against the configuration directory, used only when the package has
     * no root style of its own.
     */
    private static final String DEFAULT_STYLE_PATH = "./config/mapboxstyles/defaultstyle.json";
    /**
     * Location of the style inside the package, relative to rootPath.
     */
    private static final String ROOT_STYLE_PATH = "resources/styles/root.json";
    private static final String SOURCES_KEY = "sources";
    /**
     * Sprite and font folders inside the package; each also serves as the prefix that isWithinDir
     * requires of every requested resource path.
     */
    private static final String SPRITES_DIR = "resources/sprites";
    private static final String FONTS_DIR = "resources/fonts";

    /**
     * Tile size written into the tile URL of every rewritten style source.
     */
    private static final int DEFAULT_WIDTH = 512;
    private static final int DEFAULT_HEIGHT = 512;

    /**
     * Reads the metadata, the tiles and the plain files of the package. Every call passes rootPath
     * and the "p12" extension list.
     */
    private CompactCacheV2Reader cacheReader = new CompactCacheV2Reader();

    /**
     * Root directory of the zip file system opened over the package; null until loadMetadata
     * resolves it.
     */
    protected Path rootPath;

    private AGSVectorMetaData metadata;

    /**
     * Becomes true only after the metadata has been read, so a failed load is retried the next
     * time initSupportedMapNames runs.
     */
    private boolean initialized = false;

    private List<String> mapNames;

    /**
     * Used as the single supported map name, as the key in defaultMapParameters and as the style
     * source name. If it is already non-blank, loading keeps it; otherwise it comes from the
     * package file name.
     */
    protected String mapName;

    /**
     * Tile origin that getTileByViewBounds uses for column and row arithmetic; null until
     * initDefaultMapParameter sets it.
     */
    private Point2D origin;

    /**
     * Absolute package path with slashes only. resolveRootPath sets it and resolveMapName reads
     * it.
     */
    private String packagePath;

    /**
     * Rewritten style that keeps its URL placeholders; getVectorStyle works on a copy, so this one
     * never changes per request.
     */
    private JSONObject mbStyle;

    /**
     * Taken from tileInfo in initDefaultMapParameter and used in every conversion between scale
     * and resolution; it stays 0 until then.
     */
    private double dpi;

    public VTPKMapProvider(VTPKMapProviderSetting mapProviderSetting) {
        super(mapProviderSetting);
    }

    public VTPKMapProvider() {
        super();
    }

    @Override
    public boolean support(String mapName, MapCapability capability) {
        // Only the MVT and MBStyle capabilities are reported; every other capability, raster
        // output included, gives false.
        if (!MapCapability.MVTCapabilities.equals(capability) && !MapCapability.MBStyle.equals(capability)) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double[] getSupportResolutions(String mapName) {
        // With no metadata yet, the list is empty. A tileInfo that lacks LODs is an error instead.
        // Array positions follow the LOD array order, not the LOD level numbers.
        if (metadata == null || metadata.tileInfo == null) {
            return new double[0];
        }
        if (metadata.tileInfo.lodInfos == null) {
            throw new ServiceRuntimeException("ArcGIS not initialized"); //$NON-NLS-1$
        }
        double[] resolutions = new double[metadata.tileInfo.lodInfos.length];
        for (int i = 0; i < metadata.tileInfo.lodInfos.length; i++) {
            resolutions[i] = metadata.tileInfo.lodInfos[i].resolution;
        }
        return resolutions;
    }

    @Override
    protected List<String> initSupportedMapNames() {
        // Loads the metadata once, then loads the style. The style load needs the mapName that
        // loadMetadata sets.
        if (!initialized) {
            loadMetadata();
        }
        // The package's own style is preferred. Opening the fallback file and parsing either style
        // share the IOException handler, and on failure mbStyle keeps its previous value.
        InputStream inputStream = openRootStyleStream();
        try {
            if (inputStream != null) {
                mbStyle = initMBStyle(inputStream);
            } else {
                mbStyle = initMBStyle(new FileInputStream(new File(Tool.getConfigPath(), DEFAULT_STYLE_PATH)));
            }
        } catch (IOException e) {
            LogUtil.logException(logger, e);
        }
        return mapNames;
    }

    /**
     * 读取样式json信息
     * 
     * @throws IOException
     */
    protected JSONObject initMBStyle(InputStream stream) throws IOException {
        // Decodes the stream as UTF-8 and rewrites the result with the current mapName and the
        // default 512×512 tile size.
        JSONObject mbObject = JSON.parseObject(IOUtils.toString(stream, Charsets.toCharset("utf-8")));
        rewriteStyle(mbObject, mapName, DEFAULT_WIDTH, DEFAULT_HEIGHT);
        return mbObject;
    }

    /**
     * 重写矢量样式的 sources 的 tiles 字段的地址为 切片的url 地址。去除sources 中的 url字段。icon-rotate 样式改为直接的 角度
     * 
     * @param mbObject 样式信息
     * @param mapName 重写 sources 的key 名称为mapName
     * @param width 切片宽度
     * @param height 切片高度
     */
    private void rewriteStyle(JSONObject mbObject, String mapName, int width, int height) {
        // Rewrites the parsed style in place: every source points at this provider's tile URL,
        // layers point at the source named after the map, and an icon-rotate object becomes its
        // default number.
        mbObject.put("name", mapName);
        // StringUtils.join concatenates with no separator. For mapName "roads" each source gets
        // the single tile URL
        // "{rootPath}/maps/roads/tileFeature.mvt?returnAttributes=true&width=512&height=512&viewBounds={bbox-epsg-3857}",
        // and both braces stay as literal placeholders.
        JSONObject sources = mbObject.getJSONObject(SOURCES_KEY);
        for (String key : sources.keySet()) {
            Object value = sources.get(key);
            if (value == null) {
                continue;
            }
            JSONObject source = (JSONObject) value;
            JSONArray newTiles = new JSONArray();
            newTiles.add(StringUtils.join("{rootPath}/maps/", mapName, "/tileFeature.mvt?returnAttributes=true&width=",
                    width, "&height=", height, "&viewBounds={bbox-epsg-3857}"));
            source.put("tiles", newTiles);
            source.remove("url");
        }

        JSONArray layers = mbObject.getJSONArray("layers");
        // Holds the source named by the last layer that has one. Every layer's source is set to
        // mapName, but only this one entry is moved under the mapName key after the loop.
        String oldSourceKey = null;
        for (int i = 0; i < layers.size(); i++) {
            JSONObject layer = layers.getJSONObject(i);
            if (layer.containsKey("source")) {
                oldSourceKey = layer.getString("source");
                layer.put("source", mapName);
            }
            if (layer.containsKey("layout")) {
                JSONObject layout = (JSONObject) layer.get("layout");
                if (layout.containsKey("icon-rotate")) {
                    Object iconRotate = layout.get("icon-rotate");

                    // 修改 rotate style
                    if (iconRotate instanceof JSONObject) {
                        JSONObject rotateObject = (JSONObject) iconRotate;
                        if (rotateObject.containsKey("default")) {
                            // A rotation object such as {"default": 45, ...} becomes the plain
                            // number 45. An object without "default" is dropped and logged.
                            layout.put("icon-rotate", rotateObject.getInteger("default"));
                        } else {
                            layout.remove("icon-rotate");
                            logger.warn("the icon-rotate formate ("
                                    + rotateObject.toJSONString() + ") is not correct");
                        }
                    }
                }
            }
        }
        // Moves the remembered source entry under the mapName key, so the layers' new source
        // references point at an existing entry.
        Object value = sources.get(oldSourceKey);
        sources.remove(oldSourceKey);
        sources.put(mapName, value);
    }

    private InputStream openRootStyleStream() {
        // A null stream sends initSupportedMapNames to the fallback style in the configuration
        // directory.
        return cacheReader.getFileStream(rootPath, getPackageExtensions(), ROOT_STYLE_PATH);
    }

    private Path resolveRootPath() {
        // Once resolved, the root is reused. A blank package setting yields null, which makes
        // loadMetadata report failure.
        if (rootPath != null) {
            return rootPath;
        }
        VTPKMapProviderSetting mapProviderSetting = (VTPKMapProviderSetting) getMapProviderSetting();
        if (StringUtils.isBlank(mapProviderSetting.getVectorTilePackagePath())) {
            return null;
        }

        // Backslashes are turned into slashes so that resolveMapName can split a Windows path on
        // '/'.
        packagePath = Tool
                .getApplicationPath(mapProviderSetting.getVectorTilePackagePath())
                .replaceAll("\\\\", "/");

        try {
            // A "jar:" URI wrapping the file URI opens the package as a zip file system, and its
            // first root directory becomes rootPath. Errors are logged and give null.
            FileSystem fs = openFileSystem(new URI("jar:" + new File(packagePath).toURI()));
            return fs.getRootDirectories().iterator().next();
        } catch (URISyntaxException e) {
            LogUtil.logException(logger, e);
        } catch (IOException e1) {
            LogUtil.logException(logger, e1);
        }

        return null;
    }

    /**
     * Reuses a zip file system that is already open for this URI, because creating a second one
     * for the same URI would fail. getFileSystem throws FileSystemNotFoundException when none
     * exists yet, and a new one is then created with UTF-8 entry names.
     */
    private FileSystem openFileSystem(URI uri) throws IOException {
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("encoding", "utf-8");
        FileSystem fs = null;
        try {
            fs = FileSystems.getFileSystem(uri);
        } catch (FileSystemNotFoundException e) {
            LogUtil.logException(logger, e);
            fs = FileSystems.newFileSystem(uri, hashMap);
        }
        return fs;
    }

    private String[] getPackageExtensions() {
        // Extension list passed with every reader call; a new array is built on each call.
        return new String[] { "p12" };
    }

    private boolean loadMetadata() {
        try {
            Map<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("encoding", "utf-8");
            // A null root or a read failure returns false with initialized still false, so mapName
            // and mapNames stay unset.
            rootPath = resolveRootPath();
            if (rootPath == null) {
                return false;
            }
            if (cacheReader == null) {
                cacheReader = new CompactCacheV2Reader();
            }
            metadata = cacheReader.readArcGISCacheMetadata(rootPath, getPackageExtensions());
        } catch (IOException e) {
            LogUtil.logException(logger, e);
            return false;
        }

        initialized = true;
        // The name is fixed only after the metadata read succeeds, and mapNames then holds exactly
        // that one name.
        mapName = resolveMapName();
        mapNames = new ArrayList<String>();
        mapNames.add(mapName);
        return true;
    }

    private String resolveMapName() {
        if (StringUtils.isNoneBlank(mapName)) {
            return mapName;
        }
        // Takes the text between the last '/' and the last '.', so "/data/tiles/city.vtpk" gives
        // "city".
        String mapName = packagePath.substring(packagePath.lastIndexOf('/') + 1,
                packagePath.lastIndexOf('.'));
        return mapName;
    }

    /**
     * Replaces each positive scale with its reciprocal, for example 4000 with 0.00025. Null
     * entries and non-positive scales are left alone. A second call restores the original values.
     */
    private void invertLodScales(LODInfo[] lods) {
        if (lods == null) {
            return;
        }

        for (LODInfo lod : lods) {
            if (lod != null && lod.scale > 0) {
                lod.scale = 1 / lod.scale;
            }
        }
    }

    /**
     * Tries wkid first, then latestWKID, then the WKT text. A lookup counts only when it yields a
     * coordinate system. If all three fail, an error is logged and WGS 1984 is returned.
     */
    private PrjCoordSys toPrjCoordSys(SpatialReference spatialRef) {
        if (spatialRef.wkid > 0) {
            PrjCoordSys prjCoord = PrjCoordSysConversionTool.getPrjCoordSys(spatialRef.wkid);
            if (prjCoord != null && prjCoord.coordSystem != null) {
                return prjCoord;
            }
        }

        if (spatialRef.latestWKID > 0) {
            PrjCoordSys prjCoord = PrjCoordSysConversionTool.getPrjCoordSys(spatialRef.latestWKID);
            if (prjCoord != null && prjCoord.coordSystem != null) {
                return prjCoord;
            }
        }

        if (StringUtils.isNotBlank(spatialRef.wkt)) {
            return PrjCoordSysConversionTool.parseWKT(spatialRef.wkt);
        }

        logger.error("Can't get prjcoordsys from ArcGIS rest service.");
        return PrjCoordSysConversionTool.getWGS1984();
    }

    private double[] computeVisibleScales(MapParameter mapParameter) {
        if (metadata == null || metadata.tileInfo == null) {
            return new double[0];
        }
        if (metadata.tileInfo.lodInfos == null) {
            throw new ServiceRuntimeException("ArcGIS not initialized"); //$NON-NLS-1$
        }

        // Clamps the zoom window to the LODs that exist. For 20 LODs (indices 0 to 19), minZoom 2
        // and maxZoom 22, the upper bound becomes 19 and the array holds the 18 resolutions of
        // lodInfos[2..19].
        int minZoom = metadata.minZoom;
        int maxZoom = Math.min(metadata.tileInfo.lodInfos.length - 1, metadata.maxZoom);
        double[] resolutions = new double[maxZoom - minZoom + 1];
        for (int i = minZoom, j = 0; i <= maxZoom; i++, j++) {
            resolutions[j] = metadata.tileInfo.lodInfos[i].resolution;
        }

        return resolutionsToScales(resolutions, mapParameter);
    }

    /**
     * Converts each resolution with the shared dpi and the projection's coordinate unit. Without a
     * projection every scale is 0.
     */
    private double[] resolutionsToScales(double[] resolutions, MapParameter mapParameter) {
        double[] scales = new double[resolutions.length];
        for (int i = 0; i < resolutions.length; i++) {
            double scale = 0;
            if (mapParameter.prjCoordSys != null) {
                scale = TileTool.resolutionToScale(resolutions[i], dpi, mapParameter.prjCoordSys.coordUnit);
            }
            scales[i] = scale;
        }

        return scales;
    }

    @Override
    protected Map<String, MapParameter> initDefaultMapParameter() {
        if (metadata == null) {
            throw new IllegalStateException(
                    resources.getMessage(ArcGISCacheProviderResource.INITDEFAULTMAPPARAMETER_METADATA_NULL));
        }
        Map<String, MapParameter> mapParamMap = new HashMap<String, MapParameter>();

        // 设置客户端切片大小
        if (metadata.tileInfo != null) {
            // Turns the stored LOD scales into reciprocals on the shared metadata. In tileInfo,
            // tileCols and tileRows carry the tile's pixel width and height.
            invertLodScales(metadata.tileInfo.lodInfos);
            tilePixWidth = metadata.tileInfo.tileCols;
            tilePixHeight = metadata.tileInfo.tileRows;
            origin = metadata.tileInfo.tileOrigin;
            this.dpi = metadata.tileInfo.dpi;
        } else if (metadata.fullExtent != null) {
            // Without tileInfo, the upper-left corner of the full extent serves as the tile
            // origin.
            this.origin = new Point2D(metadata.fullExtent.xmin, metadata.fullExtent.ymax);
        }

        MapParameter mapParameter = new MapParameter();
        Style background = new Style();
        background.fillGradientMode = FillGradientMode.NONE;
        mapParameter.backgroundStyle = background;

        mapParameter.name = mapName;

        mapParameter.distanceUnit = Unit.METER;

        // When the spatial reference is missing, only a warning is logged and prjCoordSys stays
        // null. coordUnit and the visible scales then have no unit to work from.
        if (metadata.tileInfo.spatialReference != null) {
            mapParameter.prjCoordSys = toPrjCoordSys(metadata.tileInfo.spatialReference);
        } else {
            logger.warn(resources.getMessage(ArcGISCacheProviderResource.INITDEFAULTMAPPARAMETER_LOADSPATIALREFERENCE_FAIL));
        }

        if (mapParameter.prjCoordSys != null) {
            mapParameter.coordUnit = mapParameter.prjCoordSys.coordUnit;
        }

        // 地图范围范围
        if (metadata.fullExtent != null) {
            mapParameter.bounds = new Rectangle2D(metadata.fullExtent.xmin, metadata.fullExtent.ymin,
                    metadata.fullExtent.xmax, metadata.fullExtent.ymax);
        }

        // 视图大小
        Rectangle viewer = null;
        // The tile dimensions become the viewer size, with 256×256 when they are not both
        // positive.
        if (metadata.tileInfo != null && metadata.tileInfo.tileRows > 0 && metadata.tileInfo.tileCols > 0) {
            viewer = new Rectangle(0, 0, metadata.tileInfo.tileRows, metadata.tileInfo.tileCols);
        } else {
            viewer = new Rectangle(0, 0, 256, 256);
        }
        mapParameter.viewer = viewer;

        // The center comes from bounds, so a full extent is needed here. A configured center then
        // overrides both coordinates.
        mapParameter.center = mapParameter.bounds.center();//设置中心点
        VTPKMapProviderSetting setting = (VTPKMapProviderSetting) getMapProviderSetting();
        if (setting.getCenter() != null) {
            mapParameter.center.x = setting.getCenter().x;
            mapParameter.center.y = setting.getCenter().y;
        }
        Point2D center = mapParameter.center;

        // The view box is one tile wide at minZoom: the resolution at that LOD index times the
        // tile pixel width. With a resolution of 156543.03 and 512-pixel tiles that is about
        // 80150031 map units, centred on the center both ways.
        double widthBox = getSupportResolutions(mapName)[metadata.minZoom] * tilePixWidth;// 默认级别
        // 可见比例尺
        double[] visibleScales = computeVisibleScales(mapParameter);
        mapParameter.visibleScales = visibleScales;
        mapParameter.visibleScalesEnabled = true;
        // The starting scale is the one at minZoom, the first entry of the visible scale list.
        mapParameter.scale = visibleScales[0];

        // 可视范围
        mapParameter.viewBounds = new Rectangle2D(center.x - widthBox / 2, center.y - widthBox / 2,
                center.x + widthBox / 2, center.y + widthBox / 2);

        // With a configured center, the map bounds shrink to that one-tile view box, and the layer
        // below takes the same bounds.
        if (setting.getCenter() != null) {
            mapParameter.bounds = mapParameter.viewBounds;
        }

        // 关了自定义bounds范围,即设置mapParameter.bounds为地图范围
        mapParameter.customEntireBoundsEnabled = false;
        // A single ArcGIS layer named after the map carries the map bounds.
        mapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        mapParameter.layers = new ArrayList<Layer>();
        ArcGISLayer layer = new ArcGISLayer();
        layer.name = mapName;
        layer.bounds = mapParameter.bounds;
        mapParameter.layers.add(layer);

        // 保存到map参数集合中
        mapParamMap.put(mapParameter.name, mapParameter);
        return mapParamMap;
    }

    @Override
    public OutputFormat[] getSupportImageFormat(String mapName) {
        // ArcGIS矢量提供MBStyles，参数在浏览器端设置。
        return new OutputFormat[0];
    }

    @Override
    protected Point2D getOrigin(String mapName) {
        return origin;
    }

    @Override
    protected boolean cacheEnabled() {
        // VTPK只需要支持二进制流输出
        return false;
    }

    private byte[] getCachedTileBytes(int level, int row, int col) {
        // Only the compact V2 storage format is read. Any other format, and any read error, gives
        // null.
        if (StorageFormat.esriMapCacheStorageModeCompactV2
                .equals(metadata.resourceInfo.cacheInfo.storageInfo.storageFormat)) {
            try {
                return cacheReader.getTileBytes(rootPath, getPackageExtensions(), level, row, col);
            } catch (IOException e) {
                LogUtil.logException(logger, e);
                return null;
            }
        }

        return null;
    }

    /**
     * 获取矢量切片
     * 
     * @return byte[]
     */
    private byte[] getTileData(int level, int row, int col) {
        byte[] bytes = null;
        bytes = getCachedTileBytes(level, row, col);
        return bytes;
    }

    private int findLodLevel(double resolution) {
        // Returns the level field of the first LOD whose resolution matches according to
        // isResolutionEquals, or -1 when none does.
        for (LODInfo lodInfo : metadata.tileInfo.lodInfos) {
            if (isResolutionEquals(lodInfo.resolution, resolution)) {
                return lodInfo.level;
            }
        }
        return -1;
    }

    @Override
    public byte[] getMVTTile(VectorTileParameter vectorTileParameter) {
        byte[] tileBytes = null;

        // The request form decides how level, row and column are found; the three forms are told
        // apart by resolveTileOutputType.
        TileOutputType outputType = resolveTileOutputType(vectorTileParameter);
        switch (outputType) {
            case ZXY:
                // z, y and x are taken as level, row and column. Integer.valueOf throws
                // NumberFormatException for text that is not numeric.
                int level = Integer.valueOf(vectorTileParameter.z);
                int row = Integer.valueOf(vectorTileParameter.y);
                int column = Integer.valueOf(vectorTileParameter.x);
                tileBytes = getTileData(level, row, column);
                break;
            case ScaleXY:
                // 获取当前比例尺直接影射的level级别，现在没有加入插值。
                double resolution = TileTool.scaleToResolution(vectorTileParameter.scale, dpi,
                        getDefaultMapParameter(vectorTileParameter.name).prjCoordSys.coordUnit);

                int lod = findLodLevel(getProximalResolution(
                        getSupportResolutions(vectorTileParameter.name), resolution));

                row = Integer.valueOf((vectorTileParameter.y == null ? "0" : vectorTileParameter.y));
                column = Integer.valueOf((vectorTileParameter.x) == null ? "0" : vectorTileParameter.x);
                tileBytes = getTileData(lod, row, column);
                break;
            case ViewBounds:
                // The view bounds are located against the shared origin; no file extension is
                // passed.
                tileBytes = getTileByViewBounds(origin, vectorTileParameter.viewBounds,
                        vectorTileParameter.viewer, null, vectorTileParameter.name);
                break;
            default:
                break;
        }
        return tileBytes;
    }

    private byte[] getTileByViewBounds(Point2D origin, Rectangle2D viewBounds,
            Rectangle viewer, String extension, String mapName) {

        // The view width counts as one tile's extent in both directions, and the height of the
        // bounds is not used. With origin (-20037508.34, 20037508.34), a width of 10018754.17,
        // left -10018754.17, top 10018754.17 and a 512-pixel viewer, this gives column 1, row 1
        // and resolution 19567.88.
        double viewWidth = viewBounds.width();
        double resolution = viewWidth / viewer.getWidth();
        double x = (viewBounds.getLeft() - origin.x) / viewWidth;
        double y = (origin.y - viewBounds.getTop()) / viewWidth;
        long column = Math.round(x);
        long row = Math.round(y);
        int lod = findLodLevel(getProximalResolution(
                getSupportResolutions(mapName), resolution));

        return getTileData(lod, (int) row, (int) column);
    }

    private TileOutputType resolveTileOutputType(VectorTileParameter vectorTileParameter) {
        // A non-blank z always wins. Otherwise a positive scale together with non-blank x and y
        // selects ScaleXY. Anything else is read as view bounds.
        if (!StringUtils.isBlank(vectorTileParameter.z)) {
            return TileOutputType.ZXY;
        }

        if (Double.valueOf(vectorTileParameter.scale) > 0 && !StringUtils.isBlank(vectorTileParameter.x)
                && !StringUtils.isBlank(vectorTileParameter.y)) {
            return TileOutputType.ScaleXY;
        }

        return TileOutputType.ViewBounds;
    }

    @Override
    public Rectangle2D getProjectionExtent(String mapName) {
        // The tiling wkid is passed as the EPSG code, and -1 is passed when tileInfo or its
        // spatial reference is missing.
        int epsgCode = -1;
        if (metadata.tileInfo != null && metadata.tileInfo.spatialReference != null) {
            epsgCode = metadata.tileInfo.spatialReference.wkid;
        }
        return CoordinateConversionTool.getEnvelope(epsgCode);
    }

    /**
     * 给metadata 添加indexbounds 参数
     * 
     * @param metadata
     */
    private void putIndexBounds(JSONObject metadata) {
        // The array is ordered left, bottom, right, top. It takes the projection's EPSG envelope
        // when the stored map parameter has a projection, and the package's full extent otherwise.
        // The parameter hides the metadata field, so the field is read through this.
        JSONArray indexbounds = new JSONArray();
        if (defaultMapParameters.get(mapName).prjCoordSys != null) {
            // 投影坐标系范围
            Rectangle2D extent = CoordinateConversionTool.getEnvelope(defaultMapParameters.get(mapName).prjCoordSys.epsgCode);
            indexbounds.add(0, extent.getLeft());
            indexbounds.add(1, extent.getBottom());
            indexbounds.add(2, extent.getRight());
            indexbounds.add(3, extent.getTop());
        } else {
            indexbounds.add(0, this.metadata.fullExtent.xmin);
            indexbounds.add(1, this.metadata.fullExtent.ymin);
            indexbounds.add(2, this.metadata.fullExtent.xmax);
            indexbounds.add(3, this.metadata.fullExtent.ymax);
        }
        metadata.put("indexbounds", indexbounds);
    }

    @Override
    public VectorStyle getVectorStyle(VectorStyleParameter vectorStyleParameter) {
        // 只返回MapboxGL 样式
        if (VectorStyleType.MapBox_GL == vectorStyleParameter.type) {
            // Works on a fresh copy so that each caller's URL template never alters the stored
            // style. A missing style gives null.
            JSONObject object = copyMBStyle();
            if (object == null) {
                return null;
            }

            // 修改 tiles
            JSONObject sources = (JSONObject) object.get(SOURCES_KEY);
            for (String key : sources.keySet()) {
                Object value = sources.get(key);
                if (value == null) {
                    continue;
                }
                JSONObject source = (JSONObject) value;
                JSONArray newTiles = new JSONArray();
                JSONArray tiles = (JSONArray) source.get("tiles");
                // Every tile URL in every source is passed through replaceTileJson with the
                // request's tileURLTemplate.
                for (int i = 0; i < tiles.size(); i++) {
                    newTiles.add(i,
                            MVTTileProviderUtil.replaceTileJson(tiles.getString(i),
                                    vectorStyleParameter.tileURLTemplate));
                }
                source.put("tiles", newTiles);
            }

            // intdexbounds 参数
            if (object.containsKey("metadata")) {
                JSONObject metadata = object.getJSONObject("metadata");
                if (null != metadata && !metadata.containsKey("indexbounds")) {
                    putIndexBounds(metadata);
                }
            } else {
                JSONObject indexbounds = new JSONObject();
                putIndexBounds(indexbounds);
                object.put("metadata", indexbounds);
            }

            return new MVTStyle(object);
        } else {
            throw new NotSupportedException();
        }

    }

    @Override
    public void updateVectorStyle(String layerName, VectorStyleType type, String style) {
    }

    private JSONObject copyMBStyle() {
        // Makes a deep copy by serialising and reparsing the style; the result is null when no
        // style was loaded.
        JSONObject object = mbStyle;
        if (mbStyle != null) {
            object = JSONObject.parseObject(mbStyle.toJSONString());
        }
        return object;
    }

    private static boolean isWithinDir(String dir, String relativePath) {
        // Normalising resolves "." and ".." segments and gives null when ".." climbs above the
        // start. "resources/sprites/../../x.json" becomes "x.json" and is rejected, while
        // "resources/sprites/sprite.json" passes the check.
        String normalized = FilenameUtils.normalize(relativePath, true);
        return normalized != null && normalized.startsWith(dir + "/");
    }

    @Override
    public String getMVTSpriteJson(MapParameter mapParameter, String path) {
        String spriteFile = StringUtils.join(SPRITES_DIR, "/", path, JSON_SUFFIX);
        if (!isWithinDir(SPRITES_DIR, spriteFile)) {
            return null;
        }
        try (InputStream inputStream = cacheReader.getFileStream(rootPath, getPackageExtensions(), spriteFile)) {
            return IOUtils.toString(inputStream, "utf-8");
        } catch (IOException e) {
            return null;
        }

    }

    @Override
    public byte[] getMVTSpriteResource(MapParameter mapParameter, String path) {
        // Works like getMVTSpriteJson but with the ".png" suffix, returning an empty array when
        // the path is rejected or the read fails.
        String spriteFile = StringUtils.join(SPRITES_DIR, "/", path, ".png");
        if (!isWithinDir(SPRITES_DIR, spriteFile)) {
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }
        try (InputStream inputStream = cacheReader.getFileStream(rootPath, getPackageExtensions(),
                spriteFile)) {
            return IOUtils.toByteArray(inputStream);
        } catch (IOException e) {
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }
    }

    @Override
    public byte[] getSymbolData(String symbolId, OutputFormat format) {
        return null;
    }

    @Override
    public String[] listMVTSprites(MapParameter mapParameter) {
        // The walk starts at the package root. When a sibling named after an extension holds the
        // sprite folder, that folder is walked instead, and the last such extension wins.
        Path spritePath = rootPath;
        for (String ext : getPackageExtensions()) {
            Path siblingPath = rootPath.resolveSibling(ext);
            Path siblingSpritePath = siblingPath.resolve(SPRITES_DIR);
            if (Files.exists(siblingSpritePath)) {
                spritePath = siblingSpritePath;
            }
        }

        try {
            final List<String> sprites = new ArrayList<String>();
            Files.walkFileTree(spritePath, new SimpleFileVisitor<Path>(){

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    String fileName = file.getFileName().toString();
                    if (fileName.endsWith(JSON_SUFFIX)) {
                        String sprite = fileName.substring(0, fileName.lastIndexOf("."));
                        sprites.add(sprite);
                    }
                    return FileVisitResult.CONTINUE;
                }

            });
            return sprites.toArray(new String[sprites.size()]);
        } catch (IOException e) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
    }

    @Override
    public byte[] getSDFFonts(String fontstack, String range) {
        // The font stack "Open Sans Regular" with range "0-255" maps to "resources/fonts/Open Sans
        // Regular/0-255.pbf". A rejected path or a read error gives an empty array.
        String fontFile = StringUtils.join(FONTS_DIR, "/", fontstack, "/", range, ".pbf");
        if (!isWithinDir(FONTS_DIR, fontFile)) {
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }
        try (InputStream inputStream = cacheReader.getFileStream(rootPath, getPackageExtensions(),
                fontFile)) {
            return IOUtils.toByteArray(inputStream);
        } catch (IOException e) {
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }
    }

    @Override
    protected byte[] getTileImage(TiledMapProviderBase.TileImageParameter tileParam) {
        // No raster images are produced; tile bytes are served only through getMVTTile.
        return null;
    }

    @Override
    public QueryResult queryByKeywords(String mapName, KeywordsQueryParameterSet queryParameterSet) {
        return null;
    }

    @Override
    public VectorTileData getVectorTile(VectorTileParameter vectorTileParameter) {
        return null;
    }

}

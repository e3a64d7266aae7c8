package com.torrerio.services.providers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.processing.TileFormat;
import com.torrerio.iobjects.cache.CacheServer;
import com.torrerio.iobjects.layer.LayerGeotoolsGroup;
import com.torrerio.mapping.ImageType;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.Layers;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.TileOutputType;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.providers.util.CartoCSSConverter;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.VectorTileUtil;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.slf4j.cal10n.LocLogger;

class InnerUGCMapProvider implements Disposable {

    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCMapProviderResource");
    static final LocLogger logger = LogUtil.getLocLogger(InnerUGCMapProvider.class, resourceManager);
    private static final int DYNAMIC_CURSOR_THRESHOLD = 50000;

    private String baseUrl;
    private MapParameter mapParameter;
    private MapParameter cachedMapParameter;
    private Map<PrjCoordSys, MapParameter> parameterByCoordSys = new HashMap<PrjCoordSys, MapParameter>();
    private MapPool mapPool = null;
    private UGCCacheTool cacheTool = null;
    private ExcludedFieldsInMap excludedFields;
    private String mapName;
    protected boolean isLayerGeotoolsGroup = false;

    private Rectangle2D getProjectedBounds(MapParameter mapParameter, com.torrerio.mapping.Map map) {
        Rectangle2D entireBounds = new Rectangle2D(map.getCustomBounds().getLeft(), map.getCustomBounds().getBottom(), map.getCustomBounds().getRight(), map.getCustomBounds().getTop());
        if (mapParameter.prjCoordSys != null) {
            MapParameter projMapParameter = parameterByCoordSys.get(mapParameter.prjCoordSys);
            // The custom entire bounds are used only for dynamic projection to a coordinate system
            // other than the map's own. Otherwise the map's custom bounds apply.
            if (projMapParameter.dynamicProjection && !projMapParameter.prjCoordSys.equals(this.mapParameter.prjCoordSys)) {
                entireBounds = projMapParameter.customEntireBounds;
            }
        }
        return entireBounds;
    }

    private void checkNotNull(Object argument, String name) {
        // The message names the null argument using the given name.
        if (argument == null) {
            String logMsg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_CHECKPARAMETER_NULL, name);
            throw new IllegalArgumentException(logMsg);
        }
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Canonical paths resolve ".." and links before comparing. The trailing separator
            // stops "/a/sprites" from matching "/a/sprites2/x". A path that cannot be resolved
            // counts as outside.
            return filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private CursorType getCursorType(int featureCount) {
        CursorType cursorType = CursorType.STATIC;
        // Exactly 50000 features still gets a static cursor. Only larger counts switch to dynamic.
        if (featureCount > DYNAMIC_CURSOR_THRESHOLD) {
            cursorType = CursorType.DYNAMIC;
        }
        return cursorType;
    }

    /**
     * 返回该图层配置的排除字段（大写），未配置时返回 null
     */
    private String[] getExcludedFields(String layerName) {
        String[] excludedFieldsArray = null;

        if (this.excludedFields == null) {
            return null;
        }
        ExcludedFieldsInLayer[] layerExcludedFieldsArray = excludedFields.getLayerExcludedFieldsArray();
        if (ArrayUtils.isEmpty(layerExcludedFieldsArray) || StringUtils.isBlank(layerName)) {
            return null;
        }
        for (ExcludedFieldsInLayer excludedFieldsInLayer : layerExcludedFieldsArray) {
            String name = excludedFieldsInLayer.getLayerName();
            // If several entries name the same layer, the last one wins.
            if (StringUtils.isNotBlank(name) && name.equals(layerName)) {
                String excludedFieldsStr = excludedFieldsInLayer.getExcludedFields().toUpperCase();
                if (!StringUtils.isBlank(excludedFieldsStr)) {
                    // "name,id" gives ["NAME","ID"]. Items are not trimmed, so "a, b" gives "A"
                    // and " B".
                    excludedFieldsArray = excludedFieldsStr.split(",");
                }
            }
        }

        return excludedFieldsArray;
    }

    private void checkCadQuery(QueryMode queryMode, String datasetName, Dataset dataset) {
        if (dataset != null && DatasetType.CAD.equals(dataset.getType())) {
            // CAD datasets reject only the spatial query modes. SQL and BOUNDS queries still pass.
            if (queryMode.equals(QueryMode.DISTANCE) || queryMode.equals(QueryMode.GEOMETRY) || queryMode.equals(QueryMode.FINDNEAREST)) {
                String message = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_QUERY_DATASET_CAD, datasetName);
                throw new UnsupportedOperationException(message);
            }
        }
    }

    private enum QueryMode {
        SQL, DISTANCE, GEOMETRY, FINDNEAREST, BOUNDS
    }

    static class IgnoreHashCodeFilenameFilter implements FilenameFilter {
        private String prefix;
        private String suffix;

        public IgnoreHashCodeFilenameFilter(String prefix, String suffix) {
            this.prefix = prefix;
            this.suffix = suffix;
        }

        @Override
        public boolean accept(File dir, String name) {
            // Only the prefix and suffix are compared, so whatever lies between them is ignored.
            return name.startsWith(this.prefix) && name.endsWith(this.suffix);
        }
    }

    public VectorStyle getVectorStyle(String[] layerNames, VectorStyleType vectorStyle, TileOutputType tileURLTemplate) {

        if (vectorStyle == null) {
            // A null style type falls back to CartoCSS.
            vectorStyle = VectorStyleType.cartoCSS;
        }
        switch (vectorStyle) {
            case MapBox_GL:
                String mbStyle = getMBStyle(mapParameter);
                JSONObject styleJSON = JSON.parseObject(mbStyle);
                JSONObject sources = (JSONObject) styleJSON.get("sources");
                for (String key : sources.keySet()) {
                    Object value = sources.get(key);
                    if (value == null) {
                        continue;
                    }
                    JSONObject source = (JSONObject) value;
                    JSONArray newTiles = new JSONArray();
                    JSONArray tiles = (JSONArray) source.get("tiles");
                    for (int i = 0; i < tiles.size(); i++) {
                        // Every tiles entry becomes the same 512x512 tileFeature.mvt template, so
                        // the entry count is kept but the original URLs are dropped. The source is
                        // then stored again under mapName.
                        String tileJson = StringUtils.join(new Serializable[]{"{rootPath}/maps/", mapName, "/tileFeature.mvt?returnAttributes=true&width=", 512, "&height=", 512, "&viewBounds={bbox-epsg-3857}"});
                        tileJson = MVTTileProviderUtil.replaceTileJson(tileJson, tileURLTemplate);
                        newTiles.add(i, tileJson);
                    }
                    source.put("tiles", newTiles);
                    sources.put(mapName, source);
                }
                styleJSON.put("sources", sources);

                return new VectorStyle() {
                    @Override
                    public String toStyleString() {
                        // Returns the style text as read from disk, while toJsonObject returns the
                        // rewritten JSON, so the two views differ in their tile URLs.
                        return mbStyle;
                    }

                    @Override
                    public JSONObject toJsonObject() {
                        if (mbStyle == null) {
                            return null;
                        }
                        return styleJSON;
                    }

                    @Override
                    public VectorStyleType getVectorStyleType() {
                        return VectorStyleType.MapBox_GL;
                    }

                    @Override
                    public ResourceParameter[] getSymbols() {
                        return null;
                    }
                };
            default:
                MapStatusManager statusManager = this.acquireStatusManager();
                try {
                    VectorStyle vectorStyle1 = CartoCSSConverter.toCartoCSS(VectorTileUtil.getLayerByNames(mapName, layerNames, getDefaultMapParameter()), VectorTileUtil.calDPI(getDefaultMapParameter()), statusManager.ugoStatus);
                    if (vectorStyle1 == null) {
                        return null;
                    }
                    return vectorStyle1;
                } finally {
                    // The pooled status manager goes back to the pool even when the conversion
                    // throws.
                    mapPool.release(statusManager);
                }

        }
    }

    /**
     * 正在进行的 MBStyle 生成任务，以地图参数的哈希值为键
     */
    private ConcurrentMap<Integer, FutureTask<Boolean>> mbStyleTasks = Maps.newConcurrentMap();

    public String[] listMVTSprites(MapParameter mapParameter) {
        MBStyleHelper<String[]> mbStyleHelper = new MBStyleHelper<String[]>(mapParameter) {
            @Override
            boolean exist() {
                if (!mvtOutputPath.exists()) {
                    return false;
                }
                // Counts as present only when the sprites directory directly holds at least one
                // .json file. Subdirectories are not searched.
                boolean isStyleFile = FileUtils.listFiles(new File(mvtOutputPath, spriteDirName), new String[]{"json"}, false).isEmpty();
                if (isStyleFile) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            String[] get() {
                File[] files = new File(mvtOutputPath, spriteDirName).listFiles();
                if (ArrayUtils.isEmpty(files)) {
                    return ArrayUtils.EMPTY_STRING_ARRAY;
                }
                String[] replaceFiles = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    // Both extensions are stripped, so "sprite.json" and "sprite.png" each give
                    // "sprite" and the name appears twice.
                    replaceFiles[i] = file.getName().replace(dotJson, StringUtils.EMPTY).replace(dotPng, StringUtils.EMPTY);
                }
                return replaceFiles;
            }

            @Override
            String[] generateFailedValue() {
                return ArrayUtils.EMPTY_STRING_ARRAY;
            }
        };
        return mbStyleHelper.getMBStyleElement();
    }

    public String getMVTSpriteJson(MapParameter mapParameter, final String spriteJsonName) {
        MBStyleHelper<String> mbStyleHelper = new MBStyleHelper<String>(mapParameter) {
            @Override
            boolean exist() {
                if (!mvtOutputPath.exists()) {
                    return false;
                }

                // spriteJsonName comes from the caller, so the file must resolve inside the
                // sprites directory before it counts as present.
                File spriteFile = new File(mvtOutputPath, spriteDirName + defaultFileSeparator + spriteJsonName);
                return isInsideFolder(new File(mvtOutputPath, spriteDirName), spriteFile) && spriteFile.exists();
            }

            @Override
            String get() {
                File spriteFile = new File(mvtOutputPath, spriteDirName + defaultFileSeparator + spriteJsonName);
                // The containment check is repeated because get() also runs straight after a fresh
                // build, without exist() being called first.
                if (!isInsideFolder(new File(mvtOutputPath, spriteDirName), spriteFile)) {
                    return StringUtils.EMPTY;
                }
                try {
                    return FileUtils.readFileToString(spriteFile, StandardCharsets.UTF_8);
                } catch (IOException e) {
                    logger.warn(e.getMessage());
                }
                return StringUtils.EMPTY;
            }

            @Override
            String generateFailedValue() {
                return StringUtils.EMPTY;
            }
        };
        return mbStyleHelper.getMBStyleElement();
    }

    public byte[] getMVTSpriteResource(MapParameter mapParameter, final String spriteResourceName) {
        MBStyleHelper<byte[]> mbStyleHelper = new MBStyleHelper<byte[]>(mapParameter) {
            @Override
            boolean exist() {
                if (!mvtOutputPath.exists()) {
                    return false;
                }

                File spriteResourceFile = new File(mvtOutputPath, spriteDirName + defaultFileSeparator + spriteResourceName);
                return isInsideFolder(new File(mvtOutputPath, spriteDirName), spriteResourceFile) && spriteResourceFile.exists();
            }

            @Override
            byte[] get() {
                File spriteResourceFile = new File(mvtOutputPath, spriteDirName + defaultFileSeparator + spriteResourceName);
                if (!isInsideFolder(new File(mvtOutputPath, spriteDirName), spriteResourceFile)) {
                    return ArrayUtils.EMPTY_BYTE_ARRAY;
                }
                try {
                    return FileUtils.readFileToByteArray(spriteResourceFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return ArrayUtils.EMPTY_BYTE_ARRAY;
            }

            @Override
            byte[] generateFailedValue() {
                return ArrayUtils.EMPTY_BYTE_ARRAY;
            }
        };
        return mbStyleHelper.getMBStyleElement();
    }

    public String getMBStyle(MapParameter mapParameter) {
        MBStyleHelper<String> mbStyleHelper = new MBStyleHelper<String>(mapParameter) {
            @Override
            boolean exist() {
                if (!mvtOutputPath.exists()) {
                    return false;
                }

                File mbStyleFile = new File(mvtOutputPath, styleDirName + defaultFileSeparator + styleDotJson);
                return mbStyleFile.exists();
            }

            @Override
            String get() {
                File mbStyleFile = new File(mvtOutputPath, styleDirName + defaultFileSeparator + styleDotJson);
                try {
                    return FileUtils.readFileToString(mbStyleFile, StandardCharsets.UTF_8);
                } catch (IOException e) {
                    logger.warn(e.getMessage());
                }
                return StringUtils.EMPTY;
            }

            @Override
            String generateFailedValue() {
                return StringUtils.EMPTY;
            }
        };
        return mbStyleHelper.getMBStyleElement();
    }

    public byte[] getMVTTile(VectorTileParameter vectorTileParameter) {
        MapStatusManager statusManager = null;
        com.torrerio.mapping.Map map;
        Layers layers;
        try {
            statusManager = this.acquireStatusManager();
            // The copy keeps the shared this.mapParameter unchanged.
            MapParameter mapParameter = new MapParameter(this.mapParameter);
            mapParameter.visibleScalesEnabled = false;
            MapParameter statusMapParam = statusManager.updateStatus(mapParameter);
            map = statusManager.getMap();
            layers = map.getLayers();
            // A map with no layers yields an empty tile, not an error.
            if (0 == layers.getCount()) {
                return ArrayUtils.EMPTY_BYTE_ARRAY;
            }
            Layer layer = layers.get(0);
            if (isLayerGeotoolsGroup) {
                //计算 x, y, z，并通过 LayerGeotoolsGroup 缓存的方式获取瓦片
                CacheServer cacheServer;
                double x = 0.0;
                double y = 0.0;
                double z = 0.0;
                if (TileOutputType.ViewBounds.equals(vectorTileParameter.tileOutputType)) {
                    cacheServer = new CacheServer((LayerGeotoolsGroup) layer, CacheServer.GLOBAL_BOUND_MODE_LEFTTOP);
                    Envelope bounds = cacheServer.getGlobalBounds();
                    Rectangle2D viewBounds = vectorTileParameter.viewBounds;
                    z = getZoomLevel(cacheServer, vectorTileParameter);
                    if (z != 0) {
                        int count = (int) Math.pow(2, z);
                        // Tile index counted from the centre of the global bounds. For example,
                        // z=2 gives count=4. With width 40 centred at 0 and view left -15,
                        // floor(15/10)=1, so x=2-1=1. At z=0 both x and y stay 0.
                        x = count / 2 - (int) Math.floor((bounds.centre().x - viewBounds.getLeft()) / (bounds.getWidth() / count));
                        y = count / 2 - (int) Math.floor((viewBounds.getTop() - bounds.centre().y) / (bounds.getHeight() / count));
                    }
                } else {
                    cacheServer = new CacheServer((LayerGeotoolsGroup) layer);
                    x = Double.parseDouble(vectorTileParameter.x);
                    y = Double.parseDouble(vectorTileParameter.y);
                    z = getZoomLevel(cacheServer, vectorTileParameter);
                }
                byte[] tileResource = cacheServer.getTile(new Coordinate(x, y, z));
                return tileResource;
            }
            com.torrerio.data.processing.MapCacheBuilder mapCacheBuilder = new com.torrerio.data.processing.MapCacheBuilder();
            mapCacheBuilder.setMap(map);
            // The cache folder is keyed by the hash of the parameter after updateStatus, so tiles
            // for different map states land in separate folders.
            String relativeCacheFolderPath = StringUtils.join(new Serializable[]{"MVT", "/", mapName, "/", statusMapParam.hashCode()});
            File mvtFile = new File(this.baseUrl, relativeCacheFolderPath);
            String outputPath = mvtFile.getAbsolutePath();
            HashMap<Double, String> levelScales = mapCacheBuilder.getGlobalLevelScales();
            int zoom;
            if (StringUtils.isBlank(vectorTileParameter.z)) {
                // With no explicit z, the level comes from the scale. An unmatched scale gives
                // level 0.
                zoom = getLevelFromScales(levelScales, vectorTileParameter.scale);
            } else {
                zoom = Integer.valueOf(vectorTileParameter.z);
            }
            StringBuilder sb = new StringBuilder(outputPath);
            // The layout is <output>/tiles/<zoom>/<x>/<y>.mvt. x is written as given, and y is
            // parsed, so a non-numeric y throws NumberFormatException, which is not caught here.
            sb.append(File.separator).append("tiles").append(File.separator).append(zoom).append(File.separator).append(vectorTileParameter.x).append(File.separator)
                    .append(Integer.valueOf(vectorTileParameter.y)).append(".").append("mvt");
            File targetFile = new File(sb.toString());
            // An existing tile is reused only when the request allows caching. Otherwise it is
            // rebuilt and overwritten.
            if (vectorTileParameter.cacheEnabled && targetFile.exists()) {
                return FileUtils.readFileToByteArray(targetFile);
            }
            mapCacheBuilder.setOutputFolder(outputPath);
            mapCacheBuilder.setTileFormat(TileFormat.PBF);
            mapCacheBuilder.setOutputScaleCaptions(levelScales);

            mapCacheBuilder.setMVTWithAllField(true);
            mapCacheBuilder.setStorageType(com.torrerio.data.processing.StorageType.Original);
            mapCacheBuilder.setBounds(map.getBounds());
            mapCacheBuilder.setMVTStyleWithoutFont(true);
            mapCacheBuilder.setMVTWithoutFilter(true);
            // The arguments are passed as zoom, y, x, in that order.
            boolean success = mapCacheBuilder.build(zoom, Integer.valueOf(vectorTileParameter.y), Integer.valueOf(vectorTileParameter.x));

            if (success && targetFile.exists()) {
                return FileUtils.readFileToByteArray(targetFile);
            }
        } catch (IOException e) {
            logger.warn(e.getMessage());
        } finally {
            mapPool.release(statusManager);
        }
        return ArrayUtils.EMPTY_BYTE_ARRAY;
    }

    private double getZoomLevel(CacheServer cacheServer, VectorTileParameter vectorTileParameter) {
        double zoomLevel = 0.0;
        double[] scaleDenominator = cacheServer.getScaleDenominator();
        // A scale of 1/5000 gives 5000 to compare against the denominators. A scale of 0 gives
        // infinity, so nothing matches.
        double scaleField = 1 / (vectorTileParameter.scale);

        if (StringUtils.isBlank(vectorTileParameter.z)) {
            for (int i = 0; i < scaleDenominator.length; i++) {
                // Matches within ±0.01. If several levels match, the last one wins. No match
                // leaves level 0.
                if (scaleDenominator[i] - scaleField > -0.01 && scaleDenominator[i] - scaleField < 0.01) {
                    zoomLevel = i;
                }
            }
        } else {
            zoomLevel = Double.parseDouble(vectorTileParameter.z);
        }
        return zoomLevel;
    }

    private int getMinLog10Floor(double resolution1, double resolution2) {
        // For example, 0.002 and 5000 give floors -3 and 3, so -3 is returned.
        return (int) Math.min(Math.floor(Math.log10(resolution1)), Math.floor(Math.log10(resolution2)));
    }

    private int getLevelFromScales(Map<Double, String> globalLevelScales, double scale) {
        // HashMap order is not defined, so if several scales match, which level is returned is not
        // fixed.
        for (Map.Entry<Double, String> entry : globalLevelScales.entrySet()) {
            double key = entry.getKey();
            if (MBTilesUtil.isResolutionEqualsOrNot(scale, key, getMinLog10Floor(key, scale))) {
                return Integer.parseInt(entry.getValue());
            }
        }
        return 0;
    }

    private abstract class MBStyleHelper<T> implements Callable<Boolean> {

        protected static final String defaultFileSeparator = "/";
        protected static final String spriteDirName = "sprites";
        protected static final String styleDirName = "styles";
        protected static final String styleDotJson = "style.json";
        protected static final String sciFileFix = ".sci";
        protected static final String dot = ".";
        protected static final String dotJson = ".json";
        protected static final String dotPng = ".png";
        protected MapParameter mapParameter;
        protected int mapHashCode;
        protected File mvtOutputPath;


        public MBStyleHelper(MapParameter mapParameter) {
            // The caller's parameter is copied so the flag change does not leak out. The hash is
            // taken after the flag is forced, and it names the output directory and keys
            // mbStyleTasks.
            this.mapParameter = new MapParameter(mapParameter);
            this.mapParameter.visibleScalesEnabled = false;
            this.mapHashCode = this.mapParameter.hashCode();
            //获取MVT文件夹下MapName目录中该参数对应的目录
            mvtOutputPath = getMVTOutputPath(mapHashCode);
        }

        /**
         * 检测数据是否存在
         */
        abstract boolean exist();

        /**
         * 获取数据
         */
        abstract T get();

        /**
         * 返回生成资源失败下的值
         */
        abstract T generateFailedValue();

        /**
         * The order matters: first wait for any build already running for this hash, then serve
         * the files if they exist. A leftover .sci file with no usable output is treated as an
         * earlier failed build, so nothing is rebuilt and the failure value is returned.
         */
        public T getMBStyleElement() {
            boolean isOtherThreadFailed = waitForOtherBuild();
            if (exist()) {
                return get();
            }
            if (isOtherThreadFailed) {
                return generateFailedValue();
            }
            if (sciFileExists()) {
                logger.debug(StringUtils.join(new String[]{"Map '", mapParameter.name, "' sci already exist, maybe generate failed."}));
                return generateFailedValue();
            }
            if (buildMBStyleOnce()) {
                return get();
            } else {
                return generateFailedValue();
            }
        }

        private boolean waitForOtherBuild() {
            boolean failed = false;
            FutureTask<Boolean> exist = mbStyleTasks.get(mapHashCode);
            if (exist != null) {
                try {
                    failed = exist.get();
                    if (failed) {
                        logger.debug("Other thread build MBStyle failed.");
                    }
                } catch (Exception e) {
                    logger.debug("Wait build MBStyle interrupted.", e);
                    failed = false;
                }
            }
            return failed;
        }

        protected File getMVTOutputPath(int mapHashCode) {
            // For example, map "world" with hash 12345 resolves to baseUrl/MVT/world/12345.
            String relativePath = StringUtils.join(new Serializable[]{"MVT", "/", mapName, "/", mapHashCode});
            return new File(baseUrl, relativePath);
        }

        /**
         * Only the thread whose task wins putIfAbsent runs the build, and it runs on that calling
         * thread; every other caller for the same hash blocks on that same FutureTask instead of
         * building a second copy.
         */
        private boolean buildMBStyleOnce() {
            FutureTask<Boolean> current = new FutureTask<>(this);
            FutureTask<Boolean> task;
            task = mbStyleTasks.putIfAbsent(mapHashCode, current);
            if (null == task) {
                task = current;
                task.run();
            }

            try {
                return task.get().booleanValue();
            } catch (InterruptedException e) {
                logger.warn(StringUtils.join(new Serializable[]{"Map '", mapParameter.name, "' hashcode '", mapHashCode, "' generate mbstyle inturrupted."}), e);
            } catch (ExecutionException e) {
                logger.warn(StringUtils.join(new Serializable[]{"Map '", mapParameter.name, "' hashcode '", mapHashCode, "' generate mbstyle execution failed."}), e);
            }
            return false;
        }

        private boolean sciFileExists() {
            File sciFile = new File(mvtOutputPath, mapParameter.name + sciFileFix);
            return sciFile.exists();
        }

        @Override
        public Boolean call() throws Exception {
            try {
                //防止并发，相同mapParameter已经有一个MBStyle缓存的过程在进行时
                if (exist()) {
                    return true;
                }
                return buildStyleWithManager();
            } catch (Exception e) {
                return false;
            } finally {
                // The task is removed whether the build succeeded or threw, so a later call can
                // try again; its outcome is then left to exist() and the .sci check.
                mbStyleTasks.remove(this.mapHashCode);
            }
        }

        private boolean buildStyleWithManager() {
            if (exist()) {
                return true;
            }

            boolean result = false;
            MapStatusManager statusManager = null;
            try {
                statusManager = acquireStatusManager();
                // The updated parameter replaces the copy, but the hash and output path fixed in
                // the constructor stay the same.
                mapParameter = statusManager.updateStatus(mapParameter);
                result = buildMVTCache(statusManager.getMap());
                statusManager.resetLayer();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mapPool.release(statusManager);
            }
            return result;
        }

        private boolean buildMVTCache(com.torrerio.mapping.Map map) {
            com.torrerio.data.processing.MapCacheBuilder mapCacheBuilder = new com.torrerio.data.processing.MapCacheBuilder();
            mapCacheBuilder.setMap(map);
            mapCacheBuilder.setOutputFolder(mvtOutputPath.getAbsolutePath());
            mapCacheBuilder.setTileFormat(TileFormat.PBF);
            mapCacheBuilder.setOutputScaleCaptions(mapCacheBuilder.getGlobalLevelScales());
            mapCacheBuilder.setStorageType(com.torrerio.data.processing.StorageType.Original);
            mapCacheBuilder.setBounds(map.getBounds());

            mapCacheBuilder.setMVTStyleWithoutFont(true);
            mapCacheBuilder.setMVTWithoutFilter(true);
            Layers layers = map.getLayers();
            int count = layers.getCount();
            if (count > 0) {
                Layer layer = layers.get(0);
                // A single LayerGeotoolsGroup layer gets its style from CacheServer and counts as
                // success without a MapCacheBuilder build; any other layer setup goes through
                // build(false, true).
                if (count == 1 && (layer instanceof LayerGeotoolsGroup)) {
                    CacheServer cacheServer = new CacheServer((LayerGeotoolsGroup) layer);
                    cacheServer.buildStyle(mvtOutputPath.getAbsolutePath());
                    return true;
                }
            }
            return mapCacheBuilder.build(false, true);
        }
    }

    private static final String MAP_NAME_KEY = "mapName";
    private static final String QUERY_PARAMETER_SET_KEY = "queryParameterSet";
    private static final String SEPARATOR = "___";
    private static final double tolerance = 0.000000001;
    private static final String ALBERS_PROJECTION = "Albers";
    private static final String GIF_FORMAT = "GIF";

    private class CreateBigImageTask implements Callable<MapImage> {
        private MapParameter mapParameter;
        private ImageOutputOption imageOption;
        private MapTileImageCache.TileGroupKey tileGroupKey;

        public CreateBigImageTask(MapParameter mapParamForCache, ImageOutputOption imageoutputOption, MapTileImageCache.TileGroupKey tilegroupkey) {
            this.mapParameter = mapParamForCache;
            this.imageOption = imageoutputOption;
            this.tileGroupKey = tilegroupkey;
        }

        @Override
        public MapImage call() throws Exception {

            MapParameter mapParam = new MapParameter(mapParameter);
            mapParam.viewBounds = tileGroupKey.groupbounds;
            // The request image covers the whole group. For example, 256-pixel tiles in a group of
            // 4 give a 1024-pixel viewer.
            mapParam.viewer = new Rectangle(0, 0, tileGroupKey.tilesize.width * tileGroupKey.getGroupSize(), tileGroupKey.tilesize.height * tileGroupKey.getGroupSize());
            mapParam.center = mapParam.viewBounds.center();
            mapParam.returnType = ReturnType.BUFFEREDIMAGE;
            MapStatusManager statusManager = null;
            try {
                statusManager = acquireStatusManager();
                MapParameter statusMapParam = statusManager.updateStatus(mapParam);

                MapImage mapImage = createMapImage(statusMapParam, imageOption, statusManager.getMap(), true);
                // Layer state is reset before the manager goes back to the pool, so the next user
                // does not inherit it.
                statusManager.resetLayer();

                // At 96 DPI the map's PNG hash is used as is. Other DPIs mix in the DPI so the
                // keys stay distinct.
                String ugcHashcode = mapParameter.dpi == 96.0 ? statusManager.getMap().getHashCode(ImageType.PNG) : computeHashCode(statusManager.getMap().getHashCode(ImageType.PNG), mapParameter.dpi);
                // The hash is handed back through the shared group key as a side effect of the
                // task.
                tileGroupKey.ugcHashcode = ugcHashcode;

                return mapImage;
            } finally {
                mapPool.release(statusManager);
            }

        }

    }
}

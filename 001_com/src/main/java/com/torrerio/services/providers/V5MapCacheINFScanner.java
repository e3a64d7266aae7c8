/*
 * Scans a cache root two directory levels deep, first map-name directories and then version
 * directories under each. In every version directory it takes the first file whose name ends in
 * "inf", loads it with MapCacheBuilder and stores the extracted parameters keyed by the file's
 * absolute path. Scanners are kept in a static map keyed by the root path string, so getInstance
 * returns one shared scanner per string. The constructor runs the first scan and scanNow replaces
 * the stored map with a fresh scan. getMatchedINFFile builds a parameter object from the caller's
 * values and returns the path of a stored entry whose match succeeds, comparing everything except
 * scales and bounds.
 */
package com.torrerio.services.providers;

import com.torrerio.data.processing.MapCacheBuilder;
import com.torrerio.data.processing.MapTilingMode;
import com.torrerio.data.processing.TileFormat;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.providers.util.CommontypesConversion;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 扫描并解析指定目录下的 inf 文件。
 *
 * 同一个缓存根目录通过 getInstance 复用同一个扫描实例。
 *
 * <strong>扫描出来后会立即解析inf内容，存到内部 infParameters 供后续使用，当需要更新时，使用scanNow方法更新。</strong>
 */
public class V5MapCacheINFScanner {

    /**
     * Keys are the path strings exactly as callers pass them, so two spellings of the same
     * directory (for example with and without a trailing separator) get separate scanners and
     * separate scans.
     */
    private static volatile ConcurrentHashMap<String, V5MapCacheINFScanner> instanceCache = new ConcurrentHashMap<String, V5MapCacheINFScanner>();

    private File cacheRoot;

    /**
     * Maps each inf file's absolute path to its parsed parameters; filled by the constructor and
     * replaced as a whole by scanNow.
     */
    private ConcurrentHashMap<String, INFParameter> infParameters = new ConcurrentHashMap<String, INFParameter>();

    private V5MapCacheINFScanner(File root) {
        cacheRoot = root;
        // The scan runs inside the constructor, so a scanner is fully populated before getInstance
        // puts it into instanceCache and returns it.
        Map<String, INFParameter> infParameterMap = scanAllInfs();
        infParameters.putAll(infParameterMap);
    }

    /**
     * 根据缓存目录获取 scanner 实例，同一个缓存根目录会复用实例。
     *
     * @param cacheRootPath 缓存根目录
     * @return 对应的扫描实例
     */
    public static V5MapCacheINFScanner getInstance(String cacheRootPath) {
        // Lock-free fast path for a root that already has a scanner.
        V5MapCacheINFScanner scanner = instanceCache.get(cacheRootPath);
        if (scanner != null)
            return scanner;

        // Second lookup under the class-wide lock: two threads asking for the same new root create
        // only one scanner. Because the lock is shared by all roots and the constructor scans the
        // disk, first requests for different roots wait for each other.
        synchronized (V5MapCacheINFScanner.class) {
            scanner = instanceCache.get(cacheRootPath);
            if (scanner != null) {
                return scanner;
            } else {
                scanner = new V5MapCacheINFScanner(new File(cacheRootPath));
                instanceCache.put(cacheRootPath, scanner);
                return scanner;
            }
        }
    }

    public V5MapCacheINFScanner scanNow() {
        // The new scan finishes before the old entries are cleared, so if scanning throws (for
        // example on an unsupported tile format) the previous map is left untouched.
        Map<String, INFParameter> infParameterMap = scanAllInfs();
        infParameters.clear();
        infParameters.putAll(infParameterMap);
        // Returns this so a refresh can be chained with a lookup, e.g.
        // scanNow().getMatchedINFFile(...).
        return this;
    }

    /**
     * 根据缓存参数 获得 对应的 inf 文件，如果不存在则返回 null
     *
     * @param mapName         地图名称
     * @param cacheVersion    缓存版本
     * @param transparent     是否透明
     * @param tileFormat      瓦片格式
     * @param tileSize        瓦片大小
     * @param hasGlobalTiling 是否是全球剖分
     * @param storageType     存储类型
     * @return 匹配的 inf 文件，不存在则为 null
     */
    public File getMatchedINFFile(String mapName, String cacheVersion, boolean transparent, OutputFormat tileFormat, int tileSize, boolean hasGlobalTiling, StorageType storageType) {
        // Scales and bounds are passed as null because match ignores them.
        INFParameter expectedINFParameter = new INFParameter(mapName, cacheVersion, transparent, tileFormat, tileSize, hasGlobalTiling, storageType, null, null);
        String infFilePath = findIniFilePathByParam(expectedINFParameter, this.infParameters);
        return infFilePath == null ? null : new File(infFilePath);
    }


    /**
     * Returns the first entry whose parameters match; ConcurrentHashMap has no fixed iteration
     * order, so if several inf files match, which path is returned is not determined.
     */
    protected static String findIniFilePathByParam(INFParameter expectedINFParameter, ConcurrentHashMap<String, INFParameter>
            infParameters) {
        for (Map.Entry<String, INFParameter> infEntry : infParameters.entrySet()) {
            String path = infEntry.getKey();
            INFParameter infParameter = infEntry.getValue();
            if (path != null && infParameter != null) {
                if (infParameter.match(expectedINFParameter)) {
                    return path;
                }
            }
        }
        return null;
    }

    /**
     * 扫描 cacheRoot 下的 inf 文件，分析 inf 信息
     *
     * @return 如果未找到 inf 文件，返回空的 {@code HashMap}；如果找到 inf 文件，键是 inf 的绝对路径，值是将 inf 文件解析的数据
     */
    public Map<String, INFParameter> scanAllInfs() {
        Map<String, INFParameter> iniMapAabsolutePath = new HashMap<String, INFParameter>();

        // 根目录下的目录 -- map cache name
        File[] nameDir = cacheRoot.listFiles((FileFilter) DirectoryFileFilter.INSTANCE);
        // listFiles returns null when the root is not a directory or cannot be read; isEmpty
        // treats null and zero length alike, so a missing root yields an empty map instead of an
        // exception.
        if (ArrayUtils.isEmpty(nameDir)) {
            return iniMapAabsolutePath;
        }

        // map cache name 目录下的目录 -- map cache version
        List<File> versionDirs = new ArrayList<File>();
        for (File cacheName : nameDir) {
            // The directory filter drops plain files at this level; name directories with no
            // subdirectories contribute nothing.
            File[] versionDirsArray = cacheName.listFiles((FileFilter) DirectoryFileFilter.INSTANCE);
            if (!ArrayUtils.isEmpty(versionDirsArray)) {
                versionDirs.addAll(Arrays.asList(versionDirsArray));
            }
        }

        // 每个 map cache version 目录下取第一个 inf 文件
        for (File curVersionDir : versionDirs) {
            File infFile = null;
            // SuffixFileFilter checks the raw name ending case-sensitively by default: "cache.inf"
            // is accepted, "cache.INF" is not.
            File[] iniFiles = curVersionDir.listFiles((FileFilter) new SuffixFileFilter("inf"));
            // listFiles gives no guaranteed order, so when a version directory holds several inf
            // files the one chosen depends on the file system.
            infFile = ArrayUtils.isEmpty(iniFiles) ? null : iniFiles[0];
            if (infFile == null)
                continue;

            MapCacheBuilder builder = new MapCacheBuilder();
            try {
                // A file the builder cannot load is skipped with no entry and no log.
                if (!builder.fromConfigFile(infFile.getAbsolutePath())) {
                    continue;
                }
                INFParameter expectedINFParameter = readBuildParameterFromBuilder(builder);
                iniMapAabsolutePath.put(infFile.getAbsolutePath(), expectedINFParameter);
            } finally {
                // dispose runs on every path through the try, including the continue above and
                // exceptions from readBuildParameterFromBuilder, which are not caught and end the
                // whole scan.
                builder.dispose();
            }
        }

        return iniMapAabsolutePath;
    }

    /**
     * Copies the fields of an already loaded builder into an INFParameter, including scales and
     * bounds.
     */
    protected INFParameter readBuildParameterFromBuilder(MapCacheBuilder builder) {
        String mapCacheNmae = builder.getCacheName();
        String version = builder.getVersion().toString();
        int tileSize = builder.getTileSize().value();
        boolean hasGlobalTiling = false;
        // Only GLOBAL counts as global tiling; every other tiling mode gives false.
        if (MapTilingMode.GLOBAL.equals(builder.getTilingMode())) {
            hasGlobalTiling = true;
        }
        // Converts by enum constant name; valueOf throws IllegalArgumentException if StorageType
        // has no constant with the builder's name.
        StorageType storageType = StorageType.valueOf(builder.getStorageType().name());
        boolean transparent = builder.isTransparent();
        OutputFormat outputFormat = convertTileFormat(builder.getTileFormat());
        double[] scales = builder.getOutputScales();
        Rectangle2D bounds = CommontypesConversion.getRectangle2D(builder.getBounds());
        INFParameter expectedINFParameter = new INFParameter(mapCacheNmae, version, transparent, outputFormat, tileSize, hasGlobalTiling, storageType,
                scales, bounds);
        return expectedINFParameter;
    }


    /**
     * PNG8 and JPG_PNG both become PNG, so a cache built as PNG8 is stored with tileFormat PNG and
     * matches a lookup for PNG exactly like a plain PNG cache.
     */
    private OutputFormat convertTileFormat(TileFormat builderTileFormat) {
        if (TileFormat.PNG.equals(builderTileFormat)) {
            return OutputFormat.PNG;
        } else if (TileFormat.JPG.equals(builderTileFormat)) {
            return OutputFormat.JPG;
        } else if (TileFormat.GIF.equals(builderTileFormat)) {
            return OutputFormat.GIF;
        } else if (TileFormat.PNG8.equals(builderTileFormat)) {
            return OutputFormat.PNG;
        } else if (TileFormat.JPG_PNG.equals(builderTileFormat)) {
            return OutputFormat.PNG;
        } else {
            // Any other tile format, including null, aborts the scan with IllegalStateException.
            throw new IllegalStateException(builderTileFormat + " is not supported now ");
        }
    }

    /**
     * 用于描述 inf 文件
     */
    public static class INFParameter {
        public String mapName;
        public String cacheVersion;
        public boolean transparent;
        public OutputFormat tileFormat;
        public int tileSize;
        /**
         * True when the builder's tiling mode is GLOBAL.
         */
        public boolean isGlobalTillMode;

        /**
         * Compared with == semantics through EqualsBuilder, and hashed by constant name.
         */
        public StorageType storageType;

        /**
         * inf 文件描述的比例尺，如果为 null 相当于没有比例尺数组
         */
        public double[] outputScales;

        /**
         * 缓存范围，如果是 null 相当于不存在
         */
        public Rectangle2D bounds;

        public INFParameter(String mapName, String cacheVersion, boolean transparent, OutputFormat tileFormat, int tileSize, boolean isGlobalTillMode,
                            StorageType storageType, double[] outputScales, Rectangle2D bounds) {
            this.mapName = mapName;
            this.cacheVersion = cacheVersion;
            this.transparent = transparent;
            this.tileFormat = tileFormat;
            this.tileSize = tileSize;
            this.isGlobalTillMode = isGlobalTillMode;
            this.storageType = storageType;
            // Stores a copy, so later changes to the caller's array do not alter this parameter;
            // null stays null.
            if (outputScales != null) {
                this.outputScales = outputScales.clone();
            }
            // Kept as the same reference the caller passed.
            this.bounds = bounds;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof INFParameter)) {
                return false;
            }
            INFParameter other = (INFParameter) obj;
            // Compares all nine fields; EqualsBuilder compares the double arrays element by
            // element rather than by reference.
            return new EqualsBuilder().append(this.mapName, other.mapName) //
                    .append(this.cacheVersion, other.cacheVersion) //
                    .append(this.transparent, other.transparent) //
                    .append(this.tileFormat, other.tileFormat) //
                    .append(this.tileSize, other.tileSize) //
                    .append(this.isGlobalTillMode, other.isGlobalTillMode) //
                    .append(this.storageType, other.storageType) //
                    .append(this.outputScales, other.outputScales) //
                    .append(this.bounds, other.bounds) //
                    .isEquals();
        }

        @Override
        public int hashCode() {
            // tileSize is not hashed, so parameters differing only in tile size share a hash code;
            // equal objects still hash equally because each hashed field is also compared in
            // equals. Null enum, array and bounds fields are skipped.
            HashCodeBuilder builder = new HashCodeBuilder(10000001, 10000003) //
                    .append(this.mapName) //
                    .append(this.transparent) //
                    .append(this.cacheVersion) //
                    .append(this.isGlobalTillMode);//
            if (this.tileFormat != null) {
                builder.append(this.tileFormat.name());
            }
            if (this.storageType != null) {
                builder.append(this.storageType.name());
            }
            if (this.outputScales != null) {
                builder.append(this.outputScales);
            }
            if (this.bounds != null) {
                builder.append(this.bounds);
            }
            return builder.toHashCode();
        }

        /**
         * 参考检索匹配的需求进行部分比较，忽略 scale，bounds
         *
         * @param otherParam 要比较的参数
         * @return 除 scale、bounds 外各项相同时返回 true
         */
        public boolean match(INFParameter otherParam) {
            // Compares seven fields and leaves out outputScales and bounds, which lookup
            // parameters do not carry; a null argument throws NullPointerException.
            return new EqualsBuilder().append(this.mapName, otherParam.mapName) //
                    .append(this.cacheVersion, otherParam.cacheVersion) //
                    .append(this.transparent, otherParam.transparent) //
                    .append(this.tileFormat, otherParam.tileFormat) //
                    .append(this.tileSize, otherParam.tileSize) //
                    .append(this.isGlobalTillMode, otherParam.isGlobalTillMode) //
                    .append(this.storageType, otherParam.storageType).isEquals();
        }

    }
}

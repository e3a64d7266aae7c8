/*
 * Reads an ArcGIS compact V2 tile cache from disk. readArcGISCacheMetadata parses root.json into
 * an AGSVectorMetaData and takes the min and max zoom from the level folders under the sibling
 * p12/tile directory. getTileBytes maps a z/y/x tile to its bundle file, finds the tile's bytes
 * through the bundle's index and gunzips them. Files are first looked up in caller-given sibling
 * folders, then by a depth-limited tree search. Opened bundle channels are kept in a shared cache
 * keyed by relative bundle path and reused across tile reads until dispose closes them;
 * getFileStream and getTileBytes report failure as null rather than throwing.
 */
package com.torrerio.services.components.commontypes;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.providers.resource.ArcGISCacheProviderResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.QueuedHashMap;
import com.torrerio.services.util.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.slf4j.cal10n.LocLogger;

public class CompactCacheV2Reader implements Disposable {

    private static ResourceManager resource = new ResourceManager(ArcGISCacheProviderResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(AGSCacheReader.class, resource);

    // 缓存图块的文件存储目录
    private static final String TILE_DIR = "tile";
    // 文件系统目录的分隔符
    private static final String FILE_SEPARATOR = File.separator;

    /**
     * 每个索引文件中的以默认 128 * 128 个图块为一个 bundle 文件，即一个 bundle 默认包含 128 * 128个图块
     */
    private static final int BUNDLE_SIZE = 128;
    /**
     * Capacity passed to the QueuedHashMap that holds open bundle channels.
     */
    private static final int MAX_OPEN_CHANNELS = 100;
    /**
     * bundle 文件的文件流缓存
     */
    private final QueuedHashMap<String, FileChannel> channelCache = new QueuedHashMap<>(MAX_OPEN_CHANNELS);

    /**
     * 解析瓦片元信息
     *
     * @param cacheRoot  缓存文件的根目录
     * @param cacheInfos 缓存目录信息
     * @return 瓦片元信息
     * @throws IOException 容器相关异常信息
     */
    public AGSVectorMetaData readArcGISCacheMetadata(Path cacheRoot, String[] cacheInfos)
            throws IOException {
        AGSVectorMetaData metadata = new AGSVectorMetaData();
        // 以 root.json 文件为信息起点
        JSONObject rootJSON = JSON.parseObject(
                IOUtils.toString(getFileStream(cacheRoot, cacheInfos, "root.json"), Charsets.toCharset("utf-8")));
        // 瓦片基本信息
        metadata.tileInfo = parseTileInfo(rootJSON);
        // 瓦片范围
        metadata.fullExtent = parseFullExtent(rootJSON);
        // initialExtent is the same ArcGISMapExtend object as fullExtent, not a copy, so changing
        // one also changes the other.
        metadata.initialExtent = metadata.fullExtent;
        // 版本
        metadata.currentVersion = rootJSON.getString("currentVersion");
        // 资源信息
        metadata.resourceInfo = parseResourceInfo(rootJSON);

        // p12 文件夹下的 tile 文件夹包含不同级别的缓存文件
        Path glPath = cacheRoot.resolveSibling("p12").resolve(TILE_DIR);
        // 不同缓存等级的文件夹
        final List<String> filenames = new ArrayList<>();
        // Every directory except ones named tile is added after its contents are visited,
        // including any folders nested below a level folder.
        Files.walkFileTree(glPath, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                String fn = dir.getFileName().toString();
                if (!TILE_DIR.equals(fn)) {
                    filenames.add(fn);
                }
                return FileVisitResult.CONTINUE;
            }
        });
        int[] levels = new int[filenames.size()];
        for (int i = 0; i < filenames.size(); i++) {
            String name = filenames.get(i);
            // Adding a trailing slash guarantees indexOf finds one, so the substring runs from the
            // second character to the end of the name; for example L05 becomes L05/, gives 05 and
            // parses to 5.
            if (!name.endsWith("/")) {
                name += "/";
            }
            int idx = name.indexOf('/');
            String levelStr = name.substring(1, idx);
            // A folder name whose characters after the first are not digits makes parseInt throw
            // NumberFormatException, which leaves this method.
            levels[i] = Integer.parseInt(levelStr);
        }
        // 对不同缓存等级进行排序，拿到缓存最大级别和缓存最小级别，作为元信息中的最大和最小等级
        Arrays.sort(levels);
        // At least one level folder must exist; with none, levels is empty and levels[0] throws
        // ArrayIndexOutOfBoundsException.
        metadata.minZoom = levels[0];
        metadata.maxZoom = levels[levels.length - 1];

        return metadata;
    }

    /**
     * 获取文件的字节流，不会关闭字节流
     *
     * @param cacheRoot    缓存的根目录
     * @param defaultPaths 文件存在辅助目录
     * @param suffix       文件名称
     * @return 文件的输入流
     */
    public InputStream getFileStream(Path cacheRoot, String[] defaultPaths, String suffix) {
        if (cacheRoot == null) {
            return null;
        }
        try {
            // Caller-given folders beside cacheRoot are tried first; the tree search runs only
            // when none of them holds the file.
            InputStream is = findInDefaultPaths(cacheRoot, defaultPaths, suffix);
            if (is != null) {
                return is;
            }
            // cacheRoot is reused to hold the found path; null means no file within the search
            // depth ends with suffix.
            cacheRoot = findFileByName(cacheRoot, suffix);
            if (cacheRoot == null) {
                return null;
            }
            return Files.newInputStream(cacheRoot);
        } catch (IOException e) {
            logger.debug("getFileInputStream.IOException", e);
            return null;
        }
    }

    /**
     * 缓存的文件流
     *
     * @param cacheRoot    bundle文件的根目录
     * @param filename     bundle 文件的文件名称
     * @return bundle文件对应的文件流
     *
     * @throws IOException IO读文件异常
     */
    private FileChannel getFileChannel(Path cacheRoot, String filename) throws IOException {
        // Channels are cached by the relative bundle path, so each bundle is opened once and
        // reused; a cached channel closed by dispose fails the isOpen check and is reopened below.
        FileChannel channel = channelCache.get(filename);
        if (channel != null && channel.isOpen()) {
            return channel;
        }
        // If no file matches, nothing is opened or cached, and the value read from the cache is
        // returned, which is null when the name was never cached.
        Path path = findFileByName(cacheRoot, filename);
        if (path != null) {
            channel = FileChannel.open(path, StandardOpenOption.READ);
            channelCache.put(filename, channel);
        }
        return channel;
    }

    /**
     * 在缓存文件夹中读取瓦片的 byte 数据
     *
     * @param cacheRoot    缓存存放文件
     * @param cacheInfos   存放 root.json 文件的 p12 文件夹
     * @param z            缩放级别
     * @param y            瓦片的行号
     * @param x            瓦片的列号
     * @return             瓦片的 Bytes 数据
     */
    public byte[] getTileBytes(Path cacheRoot, String[] cacheInfos, int z, int y, int x) throws IOException {
        try {
            // 级别不足两位时前方补 0
            String level = Integer.toString(z);
            // Levels below 10 get a leading zero, so z = 5 gives L05 and z = 12 gives L12; longer
            // level numbers are left as they are.
            if(level.length() == 1) {
                level = "0" + level;
            }
            level = "L" + level;
            // bundle文件夹中的bundle文件中，第一个图块对应的 行号 和 列号
            int ys = (y / BUNDLE_SIZE) * BUNDLE_SIZE;
            int xs = (x / BUNDLE_SIZE) * BUNDLE_SIZE;
            // 行号 和 列号 转换为 16 进制的值，不够 4 位数的，前方补 0
            String coordX = Integer.toHexString(xs);
            if (coordX.length() < 4) {
                int differ = 4 - coordX.length();
                for (int m = 0; m < differ; m++) {
                    coordX = "0" + coordX;
                }
            }
            coordX = "C" + coordX;
            String coordY = Integer.toHexString(ys);
            if (coordY.length() < 4) {
                int differ = 4 - coordY.length();
                for (int m = 0; m < differ; m++) {
                    coordY = "0" + coordY;
                }
            }
            coordY = "R" + coordY;
            // 找到包含目标图块的 bundle 文件，并从该文件中读取目标图块的 byte 数据
            byte[] bytes = readBundleTile(cacheRoot,
                    TILE_DIR + FILE_SEPARATOR + level + FILE_SEPARATOR + coordY + coordX + ".bundle",
                    y, ys,
                    x, xs);
            // bundle 文件中存放的图块经过 GZIP 压缩，此处还需要解压获取原始的图块数据
            ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(bytes);
            // A null result from readBundleTile fails when it is wrapped, and an empty array fails
            // when GZIP reads its header; both end in the catch below.
            GZIPInputStream input = new GZIPInputStream(arrayInputStream);
            return IOUtils.toByteArray(input);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * 在 bundle 文件中找到目标图块，并获取该图块的 byte[] 数据
     *
     * @param filename  包含目标图块的 bundle 文件名称
     * @param y         目标图块的行号
     * @param ys        bundle中第一个图块的行号
     * @param x         目标图块的列号
     * @param xs        bundle中第一个图块的列号
     */
    private synchronized byte[] readBundleTile(Path dir, String filename, int y, int ys, int x, int xs)
            throws IOException {
        // The method is synchronized because positioning and reading a shared cached channel are
        // separate steps; two threads interleaving them would read from each other's offsets.
        FileChannel channel = getFileChannel(dir, filename);
        if (channel == null) {
            return null;
        }
        // Tiles are indexed row by row within the bundle, with 8-byte index entries after a
        // 64-byte lead-in. For y = 300, x = 130 in the bundle starting at 256,128: n = 128 * 44 +
        // 2 = 5634, and offset = 64 + 8 * 5634 = 45136.
        int n = BUNDLE_SIZE * (y - ys) + (x - xs);
        long offset = 64 + 8 * n;
        channel.position(offset);
        ByteBuffer buf = ByteBuffer.allocate(4);
        channel.read(buf);
        // The first four bytes of the index entry are read little-endian as the tile's data offset
        // Bs; the long multipliers keep a large top byte from overflowing int.
        long Bs = (buf.array()[0] & 0xff) + (buf.array()[1] & 0xff) * 256L + (buf.array()[2] & 0xff)
                * 65536L + (buf.array()[3] & 0xff) * 16777216L;
        // The four bytes just before the data offset are read, again little-endian, as the tile's
        // length in bytes.
        channel.position(Bs - 4);
        buf.clear();
        channel.read(buf);
        int size = (buf.array()[0] & 0xff) + (buf.array()[1] & 0xff) * (int) Math.pow(256, 1) + (buf.array()[2] & 0xff)
                * (int) Math.pow(256, 2) + (buf.array()[3] & 0xff) * (int) Math.pow(256, 3);
        ByteBuffer buffers = ByteBuffer.allocate(size);
        // With size zero nothing is read and an empty array is returned, so the caller's GZIP step
        // fails and getTileBytes returns null.
        if (size > 0) {
            channel.read(buffers);
        }
        return buffers.array();
    }

    private InputStream findInDefaultPaths(Path cacheRoot, String[] defaultPath, String suffix) throws IOException {
        if (cacheRoot == null) {
            return null;
        }
        // Each folder name is resolved as a sibling of cacheRoot, not a child, and the first one
        // that holds suffix wins; a null or empty array goes straight to null.
        if (ArrayUtils.isNotEmpty(defaultPath)) {
            for (String dir : defaultPath) {
                Path newRoot = cacheRoot.resolveSibling(dir).resolve(suffix);
                if (Files.exists(newRoot)) {
                    // The stream is returned open; closing it is up to the caller.
                    return Files.newInputStream(newRoot);

                }
            }
        }
        return null;
    }

    /**
     * 在文件夹中查询指定名称的文件
     *
     * @param cacheRoot 文件查询的根目录
     * @param fileName  文件的名称
     * @return 找到的文件的路径
     *
     * @throws IOException 文件读取异常时会抛出
     */
    private Path findFileByName(Path cacheRoot, String fileName) throws IOException {
        final List<Path> matchList = new ArrayList<>();
        Set<FileVisitOption> opts = new HashSet<>();
        opts.add(FileVisitOption.FOLLOW_LINKS);
        // The search follows symbolic links, goes at most 8 levels below cacheRoot and stops at
        // the first matching file.
        Files.walkFileTree(cacheRoot, opts, 8, new FileVisitor<java.nio.file.Path>() {

            @Override
            public FileVisitResult preVisitDirectory(java.nio.file.Path dir, BasicFileAttributes attrs)
                    throws IOException {
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(java.nio.file.Path file, BasicFileAttributes attrs) throws IOException {
                // Path.endsWith compares whole name elements, so a relative name such as
                // tile/L05/R0100C0080.bundle matches only files whose trailing folders and name
                // are equal to it, not a mere text suffix.
                if (file.endsWith(fileName)) {
                    matchList.add(file);
                    return FileVisitResult.TERMINATE;
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(java.nio.file.Path file, IOException exc) throws IOException {
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(java.nio.file.Path dir, IOException exc) throws IOException {
                return FileVisitResult.CONTINUE;
            }
        });
        // The walk ends on the first match, so the list holds at most one path.
        if (matchList.isEmpty()) {
            return null;
        }
        return matchList.get(0);
    }

    private ResourceInfo parseResourceInfo(JSONObject rootJSON) {
        ResourceInfo resourceInfo = new ResourceInfo();
        CacheInfo cacheInfo = new CacheInfo();
        StorageInfo storageInfo = new StorageInfo();
        JSONObject rInfoJSON = rootJSON.getJSONObject("resourceInfo");
        // fastjson's getIntValue gives 0 for an absent key, so a missing styleVersion or
        // packetSize becomes 0.
        resourceInfo.styleVersion = rInfoJSON.getIntValue("styleVersion");
        resourceInfo.tileCompression = rInfoJSON.getString("tileCompression");
        JSONObject cacheInfoJSON = rInfoJSON.getJSONObject("cacheInfo");
        JSONObject storageInfoJSON = cacheInfoJSON.getJSONObject("storageInfo");
        storageInfo.packetSize = storageInfoJSON.getIntValue("packetSize");
        // storageFormat is set only for the value compactV2; any other value leaves the
        // StorageInfo default.
        if ("compactV2".equals(storageInfoJSON.get("storageFormat"))) {
            storageInfo.storageFormat =
                    StorageFormat.esriMapCacheStorageModeCompactV2;
        }
        cacheInfo.storageInfo = storageInfo;
        resourceInfo.cacheInfo = cacheInfo;
        return resourceInfo;
    }

    private ArcGISMapExtend parseFullExtent(JSONObject rootJSON) {
        JSONObject fullExtent = rootJSON.getJSONObject("fullExtent");
        double xMin = fullExtent.getDoubleValue("xmin");
        double yMin = fullExtent.getDoubleValue("ymin");
        double xMax = fullExtent.getDoubleValue("xmax");
        double yMax = fullExtent.getDoubleValue("ymax");
        JSONObject spatialReference = fullExtent.getJSONObject("spatialReference");
        // A wkt key takes priority: it is parsed with GeoTools and converted for its EPSG code. If
        // parsing fails or no PrjCoordSys results, latestWkid is not tried and the extent is built
        // without a code.
        if (spatialReference.containsKey("wkt")) {
            CoordinateReferenceSystem crs;
            try {
                crs = CRS.parseWKT(spatialReference.getString("wkt"));
                PrjCoordSys prjCoordSys = PrjCoordSysConversionTool.crsToPrjCoordSys(crs);
                if (prjCoordSys != null) {
                    return new ArcGISMapExtend(xMin, yMin, xMax, yMax, prjCoordSys.epsgCode);
                }
            } catch (FactoryException e) {
                logger.warn(e.getMessage());
            }
        } else if (spatialReference.containsKey("latestWkid")) {
            return new ArcGISMapExtend(xMin, yMin, xMax, yMax, spatialReference.getIntValue("latestWkid"));
        }
        return new ArcGISMapExtend(xMin, yMin, xMax, yMax);
    }

    private TileInfo parseTileInfo(JSONObject rootJSON) {
        TileInfo tileInfo = new TileInfo();
        JSONObject tileInfoJSON = rootJSON.getJSONObject("tileInfo");
        tileInfo.tileRows = tileInfoJSON.getIntValue("rows");
        tileInfo.tileCols = tileInfoJSON.getIntValue("cols");
        tileInfo.dpi = tileInfoJSON.getIntValue("dpi");
        tileInfo.format = tileInfoJSON.getString("format");
        JSONObject origin = tileInfoJSON.getJSONObject("origin");
        double x = origin.getDoubleValue("x");
        double y = origin.getDoubleValue("y");
        tileInfo.tileOrigin = new Point2D(x, y);
        SpatialReference spatialReference = new SpatialReference();
        JSONObject spatialRef = tileInfoJSON.getJSONObject("spatialReference");
        // When wkt is present the id fields keep their defaults; otherwise both ids are read, and
        // each is 0 if absent.
        if (spatialRef.containsKey("wkt")) {
            spatialReference.wkt = spatialRef.getString("wkt");
        } else {
            spatialReference.wkid = spatialRef.getIntValue("wkid");
            spatialReference.latestWKID = spatialRef.getIntValue("latestWkid");
        }
        tileInfo.spatialReference = spatialReference;
        JSONArray lodsJSON = tileInfoJSON.getJSONArray("lods");
        tileInfo.lodInfos = parseLodInfos(lodsJSON);
        return tileInfo;
    }

    private LODInfo[] parseLodInfos(JSONArray lodsJSON) {
        // One LODInfo is made per array entry, in array order; each level number comes from the
        // JSON, not from the array index.
        LODInfo[] arrays = new LODInfo[lodsJSON.size()];
        for (int i = 0; i < lodsJSON.size(); ++i) {
            JSONObject lodJSON = lodsJSON.getJSONObject(i);
            LODInfo lodInfo = new LODInfo();
            lodInfo.level = lodJSON.getIntValue("level");
            lodInfo.resolution = lodJSON.getDoubleValue("resolution");
            lodInfo.scale = lodJSON.getDoubleValue("scale");
            arrays[i] = lodInfo;
        }
        return arrays;
    }

    @Override
    public void dispose() {
        // Channels are closed but left in the map; getFileChannel sees that they are closed and
        // reopens them, so the reader still works after dispose.
        for (FileChannel channel : channelCache.values()) {
            IOUtils.closeQuietly(channel);
        }
    }
}

/*
 * Reads tiles from zipped local tile caches. The constructor opens the zips in filesPath, copies
 * each one's .sci or .inf entry to a temporary file and collects scale captions from it. getImage
 * then finds the zip's cache root (looked up once per zip and memoised) and builds the tile path
 * from scale, row and column. It tries a real image entry first, then a '.solid' entry that names
 * one colour, and otherwise returns a blank tile of tileSize. Paths use the caption loaded for a
 * scale and fall back to a computed level index.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.tilesource.UGCCacheWriter;
import com.torrerio.services.util.ImageUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.tilesource.ugcv5.UGCCacheWriterFactory;
import com.torrerio.services.util.ZipFileUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * @instruction 读取 GDP 5.0 版本地切片
 */
public class GDPTile50Reader implements GDPTileReader {
    private static ResourceManager resources = new ResourceManager("com.torrerio.services.providers.GDPResource");
    private static LocLogger logger = LogUtil.getLocLogger(GDPMapProvider.class, resources);
    /**
     * Matches an entry whose path has a '/P_', digits and '_' segment; greedy matching makes group
     * 1 everything before the last '/'. For example, 'a/P_12_x/b.png' gives 'a/P_12_x'. An entry
     * that starts with 'P_' at top level has no leading '/' and does not match.
     */
    private static final Pattern pathPattern = Pattern.compile("(.*/P_[0-9]*_.*)/.*");
    /**
     * Greedy matching puts group 1 after the last dot before '.solid', so '…/5x7.00ff80.solid'
     * captures '00ff80'.
     */
    private static final Pattern solidColorPattern = Pattern.compile(".*\\.(.*)\\.solid");
    /**
     * Rows and columns are grouped into folders of this many, so row 300 falls in folder 2.
     */
    private static final int cacheBlockSize = 128;
    private static final String sciSuffix = ".sci";
    private static final String infSuffix = ".inf";
    private static final String zipSuffix = ".zip";
    /**
     * Serialises the slow path of findCacheRoot, so concurrent first requests for a zip do not all
     * scan it.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private int tileSize;
    private OutputFormat format;
    private String filesPath;
    private String outputPath;
    /**
     * The scale denominator at level 0; findScaleIndex divides it by level + 1.
     */
    private double zoom0ScaleDenominator;
    /**
     * Keys are rounded scale denominators as strings and values are captions from the cache
     * configs. It is filled only during construction and read by buildTilePath.
     */
    private Map<String, String> scaleCaptionMap = new HashMap<>();
    /**
     * Maps a zip path to the cache root found in it. Only successful lookups are stored, so a zip
     * without a matching entry is scanned again on every request.
     */
    private final Map<String, String> pathToNameCache = new ConcurrentHashMap<>();

    /**
     * loadScaleCaptions runs here, so every zip in filesPath is read before the reader is
     * returned, and outputPath must accept temporary files.
     */
    public GDPTile50Reader(int tileSize, OutputFormat format, String filesPath, String outputPath, double zoom0ScaleDenominator) {
        this.tileSize = tileSize;
        this.format = format;
        this.filesPath = filesPath;
        this.zoom0ScaleDenominator = zoom0ScaleDenominator;
        this.outputPath = outputPath;
        loadScaleCaptions();
    }

    /**
     * @param cachePath 路径为 zip 格式
     */
    @Override
    public BufferedImage getImage(String cachePath, double scale, long col, long row, ImageOutputOption imageOutputOption) {
        // 首先在同一个 zip 包内部去查找瓦片图片
        String name = findCacheRoot(cachePath);
        // A null root means the zip could not be opened or has no matching entry. The caller gets
        // a blank tile instead of an error.
        if (name == null) {
            return TileTool.getBlankImage(this.tileSize, this.tileSize, imageOutputOption.transparent);
        }
        // 真实瓦片
        BufferedImage image = readTileFromZip(cachePath, name, scale, col, row);
        if (image != null) {
            return image;
        }
        // 纯色瓦片
        image = readPureColorTile(cachePath, name, scale, col, row);
        if (image != null) {
            return image;
        }

        // Neither a readable image nor a solid-colour entry exists, so the tile is blank;
        // transparency comes from imageOutputOption.
        return TileTool.getBlankImage(this.tileSize, this.tileSize, imageOutputOption.transparent);
    }

    private void loadScaleCaptions() {
        // 构造缓存文件所在的临时路径
        File urlTempFolder = new File(outputPath,
                String.format("temp/gdp_%s_%s", new File(this.filesPath).getName(), UUID.randomUUID().toString()));
        try {
            // The filter keeps state: it records each numeric prefix it accepts, so of several
            // zips sharing a prefix only the first offered by listFiles is read. Names without a
            // numeric prefix before '_' all share -1, so only one of them is read.
            FilenameFilter zipFileFilter = new FilenameFilter() {
                final List<Integer> indexList = new ArrayList<>();

                @Override
                public boolean accept(File dir, String name) {
                    if (!name.toLowerCase().endsWith(zipSuffix)) {
                        return false;
                    }
                    int index = parseIndexPrefix(name);
                    if (indexList.contains(index)) {
                        return false;
                    }
                    indexList.add(index);
                    return true;
                }
            };
            File dirFile = new File(this.filesPath);
            File[] zipFiles = dirFile.listFiles(zipFileFilter);
            // isEmpty is also true for the null that listFiles returns when filesPath is not a
            // readable directory.
            if (ArrayUtils.isEmpty(zipFiles)) {
                return;
            }

            for (File zipFile : zipFiles) {
                byte[] buffer = readConfigBytes(zipFile.getAbsolutePath());
                // A zip with no .sci or .inf entry, or one that failed to read, yields an empty
                // array and contributes no captions.
                if (ArrayUtils.isEmpty(buffer)) {
                    continue;
                }

                // The temporary name is the zip name plus '.sci' even when the entry was '.inf',
                // for example '3_roads.zip.sci'.
                File configFile = new File(urlTempFolder, String.format("%s%s", zipFile.getName(), sciSuffix));
                // 写入到临时配置文件
                try {
                    FileUtils.writeByteArrayToFile(configFile, buffer);
                } catch (IOException e) {
                    logger.warn(e.getMessage());
                    continue;
                }
                UGCCacheWriter ugcCacheWriter = UGCCacheWriterFactory.newInstance();
                ugcCacheWriter.fromConfigFile(configFile.getAbsolutePath());
                // 重新构造 比例尺->名称 信息的 scaleTable
                Map<Double, String> oriScaleCaption = ugcCacheWriter.getCacheScaleCaptions();
                // Earlier zips win: putScaleCaptions keeps the first caption seen for each key.
                putScaleCaptions(oriScaleCaption);
            }

        } finally {
            FileUtils.deleteQuietly(urlTempFolder);
        }
    }

    /**
     * @param path zip 文件
     * @return zip 内部路径名称
     */
    private String findCacheRoot(String path) {
        // Lock-free fast path through the concurrent map. The second check inside the lock stops a
        // thread that waited from scanning a zip another thread just resolved.
        if (pathToNameCache.containsKey(path)) {
            return pathToNameCache.get(path);
        }
        ZipFile zipFile = null;
        lock.lock();
        try {
            if (pathToNameCache.containsKey(path)) {
                return pathToNameCache.get(path);
            }
            // Entries are scanned in zip order, and the first match decides the root.
            zipFile = new ZipFile(path);
            Enumeration enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                String name = zipEntry.getName();
                Matcher m = pathPattern.matcher(name);
                if (m.matches()) {
                    String value = m.group(1);
                    pathToNameCache.put(path, value);
                    return value;
                }
            }
        } catch (IOException e) {
            logger.error(e.getMessage());
        } finally {
            lock.unlock();
            closeZip(zipFile);
        }
        // Reached after an IOException or when no entry matches. Nothing is cached, so the next
        // call tries again.
        return null;
    }

    private BufferedImage readTileFromZip(String url, String root, double scale, long col, long row) {
        // The entry name is the tile path plus the lowercase text of format, for example
        // 'r/L3/2/1/300x130.png'.
        String tileName = buildTilePath(root, scale, col, row) + "." + format.toString().toLowerCase();
        byte[] buffer = ZipFileUtils.getEntryBytesFromZIPFile(url, tileName);
        BufferedImage image = null;
        if (!ArrayUtils.isEmpty(buffer)) {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
            try {
                // ImageIO.read returns null when no reader accepts the bytes. A read error also
                // ends in null, so getImage falls through to the solid-colour check.
                return ImageIO.read(inputStream);
            } catch (IOException e) {
                // ignore
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        }
        return image;
    }

    /**
     * Scans every entry on each call. It returns a tile filled with the colour named by the first
     * entry that starts with the tile path and a dot and ends in ".solid".
     */
    private BufferedImage readPureColorTile(String url, String root, double scale, long col, long row) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(url);
            Enumeration enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                String name = zipEntry.getName();
                // The trailing '.' keeps tile '5x7' from matching entries of tile '5x70'. The
                // prefix is rebuilt for each entry.
                if (!name.startsWith(buildTilePath(root, scale, col, row) + ".")) {
                    continue;
                }
                Matcher m = solidColorPattern.matcher(name);
                if (!m.matches()) {
                    continue;
                }
                String value = m.group(1);
                // Reverses the order of the three two-character pairs, for example '0a1b2c'
                // becomes '2c1b0a', before the text is parsed as hexadecimal.
                value = value.substring(4, 6) + value.substring(2, 4) + value.substring(0, 2);
                // Color(int) takes the low 24 bits as red, green and blue, with full opacity.
                Color color = new Color(Integer.valueOf(value, 16));
                return ImageUtil.getPureColorNoAlphaImage(this.tileSize, this.tileSize, color);
            }
        } catch (IOException e) {
            logger.error(e.getMessage());
        } finally {
            closeZip(zipFile);
        }

        return null;
    }

    /**
     * @instruction 在压缩包中读取 sci/inf 配置文件
     */
    private byte[] readConfigBytes(String zipFile) {
        ZipFile file = null;
        try {
            file = new ZipFile(zipFile);
            Enumeration enumeration = file.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                String name = zipEntry.getName();
                // Only the first entry in zip order ending in either suffix is read.
                if (name.endsWith(sciSuffix) || name.endsWith(infSuffix)) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    try {
                        IOUtils.copy(file.getInputStream(zipEntry), byteArrayOutputStream);
                        return byteArrayOutputStream.toByteArray();
                    } finally {
                        IOUtils.closeQuietly(byteArrayOutputStream);
                    }
                }
            }
        } catch (IOException e) {
            logger.warn(e.getMessage());
        } finally {
            closeZip(file);
        }

        // An empty array, not null, signals no config or a read failure; loadScaleCaptions skips
        // it.
        return new byte[0];
    }

    private String buildTilePath(String root, double scale, long col, long row) {
        // 首先看名称
        String scaleName = null;
        // Rounds to the same integer key that scaleToKey builds, so 5000.4 becomes '5000'.
        scaleName = String.valueOf((int) Math.round(scale));
        if (scaleCaptionMap.containsKey(scaleName)) {
            scaleName = scaleCaptionMap.get(scaleName);
        } else {
            // 再看 index
            scaleName = String.valueOf(findScaleIndex(scale));
        }

        // For root 'r', caption 'L3', row 300 and column 130, this gives 'r/L3/2/1/300x130', with
        // the row folder before the column folder.
        return String.format("%s/%s/%d/%d/%dx%d", root, scaleName, row / cacheBlockSize, col / cacheBlockSize, row, col);
    }

    private int findScaleIndex(double targetScale) {
        int scaleIndex = -1;
        // Checks levels 0 to 21, where level i has denominator zoom0 / (i + 1), within a tolerance
        // of 1.5. For example, zoom0 1000000 and target 250000 match at i = 3.
        for (int i = 0; i < 22; i++) {
            double scale = zoom0ScaleDenominator / (i + 1);
            if (Math.abs(scale - targetScale) < 1.5) {
                scaleIndex = i;
                break;
            }
        }
        return scaleIndex;
    }

    private void closeZip(ZipFile zipFile) {
        if (zipFile == null) {
            return;
        }
        try {
            zipFile.close();
        } catch (IOException e) {
            logger.warn(e.getMessage());
        }
    }

    /**
     * '12_roads.zip' gives 12; 'roads.zip' and 'a_b.zip' both give -1.
     */
    private static int parseIndexPrefix(String name) {
        int splitIndex = name.indexOf('_');
        if (splitIndex < 0) {
            return -1;
        }
        String indexName = name.substring(0, splitIndex);
        try {
            return Integer.parseInt(indexName);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Captions are keyed by scale as a fraction, so 0.0002 becomes '5000'.
     */
    private static String scaleToKey(double scale) {
        return String.valueOf((int) Math.round(1 / scale));
    }

    private void putScaleCaptions(Map<Double, String> captionMap) {
        for (Map.Entry<Double, String> entry : captionMap.entrySet()) {
            String key = scaleToKey(entry.getKey());
            if (scaleCaptionMap.containsKey(key)) {
                continue;
            }
            scaleCaptionMap.put(key, entry.getValue());
        }
    }
}

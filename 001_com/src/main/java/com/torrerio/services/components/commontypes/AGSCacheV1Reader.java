/*
 * Reads tile images from one tile cache, where tiles are stored either as one file each or packed
 * into compact bundles. For one-file-per-tile caches, the tile is looked up by the key path that
 * getKeyByXYZ builds. For compact caches, the reader names the bundle that covers the row and
 * column, reads a 5-byte offset from the matching .bundlx index, then reads a 4-byte length and
 * the tile bytes from the .bundle file. The cache may sit in a plain directory or inside a zip
 * archive. Bundle channels are kept open in a shared cache until dispose closes them.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.QueuedHashMap;
import com.torrerio.services.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * ArcGIS 瓦片缓存 v1 版本读取类
 */
public class AGSCacheV1Reader extends AGSCacheReader implements Disposable {
    
    /**
     * Capacity handed to the QueuedHashMap that holds open bundle channels.
     */
    private static final int CHANNEL_CACHE_SIZE = 20;

    /**
     * Read-only channels keyed by bundle file name relative to the cache root; openChannel fills
     * it and dispose closes the channels but leaves the entries in place.
     */
    private final QueuedHashMap<String, FileChannel> channelCache = new QueuedHashMap<>(CHANNEL_CACHE_SIZE);

    public AGSCacheV1Reader(java.nio.file.Path dirPath, String[] defaultPaths) {
        super(dirPath, defaultPaths);
    }

    /**
     * Maps the tile to its key through getKeyByXYZ and returns whatever the inherited
     * getFileStreamByFileName yields for that key.
     */
    public InputStream getExplodedTileStream(int level, int row, int col, String format) {
        String key = getKeyByXYZ(level, row, col, format);
        return getFileStreamByFileName(key);
    }

    /**
     * packetSize is the number of rows and columns per bundle, and both coordinates are rounded
     * down to a multiple of it to name the bundle. A null index stream leads to a null result.
     */
    public InputStream getCompactTileStream(int level, int row, int col, int packetSize, boolean isExplodeCompact) throws IOException {
        final String layerWildCard = "_alllayers";
        // Integer division floors the start for non-negative input: col 300 with packetSize 128
        // gives 2*128 = 256.
        final long startCol = (long) (col / packetSize) * packetSize;
        final long startRow = (long) (row / packetSize) * packetSize;
        StringBuilder colBundleX = new StringBuilder();
        colBundleX.append(layerWildCard);
        // 生成Level目录
        colBundleX.append("/").append(level < 10 ? "L0" + level : "L" + level);
        // 生成R部分
        colBundleX.append("/R").append(Util.encodeHex(startRow, 4));
        // 生成C部分
        colBundleX.append("C").append(Util.encodeHex(startCol, 4));
        // The data bundle and its index share the stem built above and differ only in suffix.
        String dataFileName = colBundleX.toString() + ".bundle";
        String indexFileName = colBundleX.toString() + ".bundlx";
        InputStream is = null;
        InputStream dataStream;
        // A path whose string is exactly "/" is taken as the root of a zip file system. The
        // archive is then reopened with commons-compress, using the file system's string form as
        // the file name and GBK for entry names.
        if ("/".equals(dirPath.toString())) {
            try (ZipFile zipFile = new ZipFile(new File(dirPath.getFileSystem().toString()), "gbk")) {
                InputStream indexStream = null;
                ZipArchiveEntry entry;
                // Default paths are tried in order and the first one that holds the index entry
                // wins. With no match, indexStream stays null and both readers below return null.
                for (String defaultPath : defaultPaths) {
                    entry = zipFile.getEntry(defaultPath + "/" + indexFileName);
                    if (entry != null) {
                        indexStream = zipFile.getInputStream(entry);
                        break;
                    }
                }
                // isExplodeCompact chooses where the data bundle comes from: true reads it through
                // readBundleFromFile's cached channels, and false reads it as another entry of the
                // same archive through readZipBundle.
                if (isExplodeCompact) {
                    dataStream = readBundleFromFile(indexStream, row, startRow, col, startCol, dataFileName);
                } else {
                    dataStream = readZipBundle(indexStream, row, startRow, col, startCol, dataFileName);
                }
                is = dataStream;
            }
        } else {
            // The index stream is closed when this block ends. Both readers copy the tile into
            // memory first, so the returned stream does not depend on it.
            try (InputStream indexStream = getFileInputStream(indexFileName)) {
                dataStream = readBundleFromFile(indexStream, row, startRow, col, startCol, dataFileName);
                is = dataStream;
            }
        }
        return is;
    }

    /**
     * Reads a compact tile whose index and data bundle both live inside the zip archive, opening
     * its own ZipFile handle to find the data entry under the default paths. It returns null if
     * either stream is missing or the index cannot be skipped.
     */
    private InputStream readZipBundle(InputStream indexStream, int row, long startRow, int col, long startCol, String dataFileName) throws IOException {

        InputStream dataStream = null;
        ZipArchiveEntry entry = null;
        try(ZipFile zipFile = new ZipFile(new File(dirPath.getFileSystem().toString()), "gbk")) {
            for (String defaultPath : defaultPaths) {
                entry = zipFile.getEntry(defaultPath + "/" + dataFileName);
                if (entry != null) {
                    break;
                }
            }
            if (entry != null) {
                dataStream = zipFile.getInputStream(entry);
            }
            if (indexStream != null && dataStream != null) {
                // 包头长16， 一条索引长5
                long longHeader = 16 + ((col - (int) startCol) * 128 + (row - (int) startRow)) * 5;
                // A skip of zero bytes means the index ended before the entry, so no tile is
                // reported.
                if (longHeader > 0 && indexStream.skip(longHeader) == 0) {
                    return null;
                } else {
                    byte[] ptBytes = new byte[5];
                    IOUtils.read(indexStream, ptBytes);
                    // The 5 index bytes, decoded by Util.getLongFromBytes with its flag set, give
                    // the byte offset of the tile record in the bundle. The record starts with a
                    // 4-byte tile length.
                    long pt = Util.getLongFromBytes(ptBytes, true);
                    dataStream.skip(pt);
                    // 四个字节记录了瓦片长度
                    byte[] headers = new byte[4];
                    dataStream.read(headers);
                    long dataLength = Util.getLongFromBytes(headers, true);
                    byte[] temp = ArrayUtils.EMPTY_BYTE_ARRAY;
                    // The tile is copied in chunks sized by available(), or 1024 bytes when that
                    // is 0, and no chunk exceeds what is still owed. A 3000-byte tile with nothing
                    // reported available therefore takes at least three reads. A -1 from read ends
                    // the loop early and leaves a shorter array.
                    while (dataLength > 0) {
                        int availableLength = dataStream.available();
                        byte[] data;
                        if(availableLength > 0) {
                            data = new byte[(int) Math.min(availableLength, dataLength)];
                        } else {
                            data = new byte[(int) Math.min(1024, dataLength)];
                        }
                        int readLength = dataStream.read(data);
                        if (readLength < 0) {
                            break;
                        }
                        temp = ArrayUtils.addAll(temp, ArrayUtils.subarray(data, 0, readLength));
                        dataLength -= readLength;
                    }
                    return new ByteArrayInputStream(temp);
                }
            }
        } finally {
            // Sitting in finally, this also runs on the early null return; the ZipFile is closed
            // afterwards by try-with-resources.
            if (dataStream != null) {
                dataStream.close();
            }
        }
        return null;
    }

    /**
     * Reads a tile from a bundle opened through openChannel and uses the index stream only to find
     * the offset. The channel is not closed here because it stays cached for later calls.
     */
    private InputStream readBundleFromFile(InputStream indexStream, int row, long startRow, int col, long startCol, String dataFileName) throws IOException {
        InputStream result = null;
        if (indexStream != null) {
            // 包头长16， 一条索引长5
            long longHeader = 16 + ((col - (int) startCol) * 128 + (row - (int) startRow)) * 5;
            if (longHeader > 0 && indexStream.skip(longHeader) == 0) {
                return null;
            } else {
                byte[] ptBytes = new byte[5];
                IOUtils.read(indexStream, ptBytes);
                long pt = Util.getLongFromBytes(ptBytes, true);
                // A null channel means the bundle path could not be resolved, so there is no tile.
                FileChannel channel = openChannel(dirPath, dataFileName);
                if (channel == null) {
                    return null;
                }
                // The cached channel is reused across calls, so its position is set explicitly
                // every time.
                channel.position(pt);
                // 四个字节记录了瓦片长度
                ByteBuffer lengthBuffer = ByteBuffer.allocate(4);
                channel.read(lengthBuffer);
                // The 4-byte prefix just read sizes the buffer, and the buffer's whole backing
                // array becomes the tile.
                ByteBuffer buffer = ByteBuffer.allocate((int) Util.getLongFromBytes(lengthBuffer.array(), true));
                channel.read(buffer);
                result = new ByteArrayInputStream(buffer.array());
            }
        }
        return result;
    }

    /**
     * Builds the relative key of a one-file-per-tile tile. The level is padded to two digits, the
     * row and column each go through Util.encodeHex with width 8, and the format becomes the
     * extension. Level 5 becomes L05, and unlike bundle names the row is a directory and the
     * column is the file name.
     */
    public String getKeyByXYZ(int level, int row, int col, String tileFormat) {
        // 按层存储策略的wildcard
        final String layerWildCard = "_alllayers";
        StringBuilder key = new StringBuilder();
        key.append(layerWildCard);
        // 生成Level目录
        key.append("/L").append(StringUtils.leftPad(String.valueOf(level), 2, '0'));
        // 生成R部分
        key.append("/R").append(Util.encodeHex(row, 8));
        // 生成C部分
        key.append("/C").append(Util.encodeHex(col, 8));
        key.append(".").append(tileFormat);
        return key.toString();
    }

    /**
     * Returns the cached channel if it is still open. Otherwise it resolves the file through the
     * inherited getPathByFileName, opens it read-only and caches it under the same name, so
     * channels closed by dispose are reopened on next use.
     */
    private FileChannel openChannel(final java.nio.file.Path baseDir, final String fileName) throws IOException {
        FileChannel channel = channelCache.get(fileName);
        if ((channel != null) && channel.isOpen()) {
            return channel;
        }

        java.nio.file.Path file = getPathByFileName(fileName);
        if (file != null) {
            channel = FileChannel.open(file, StandardOpenOption.READ);
            channelCache.put(fileName, channel);
        }

        return channel;
    }

    /**
     * Closes each cached channel quietly without emptying the map; later reads reopen them through
     * openChannel.
     */
    @Override
    public void dispose() {
        for (FileChannel fc : channelCache.values()) {
            IOUtils.closeQuietly(fc);
        }
    }

}

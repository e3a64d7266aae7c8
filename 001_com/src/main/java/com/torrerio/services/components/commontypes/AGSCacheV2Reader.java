/*
 * Reads one tile's bytes from a compact bundle under dirPath/_alllayers. Each bundle covers a 128
 * by 128 block and is named from the level and the block's starting row and column in hex. Its
 * 64-byte header is followed by an 8-byte slot per tile, whose first four bytes point to the tile
 * data, with the tile's 4-byte size just before it. A missing bundle or any exception gives null.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * ArcGIS 瓦片缓存 v2(Compact) 版本读取类
 */
public class AGSCacheV2Reader extends AGSCacheReader {

    //按层存储策略的wildcard
    private static final String ALL_LAYERS_DIR = "_alllayers";
    /**
     * Platform separator, so bundle names are built as local file paths.
     */
    private static final String SEPARATOR = File.separator;
    private static final int BUNDLE_SIZE = 128;

    private static LocLogger logger = LogUtil.getLocLogger(AGSCacheV2Reader.class);

    public AGSCacheV2Reader(java.nio.file.Path dirPath, String[] defaultPaths) {
        super(dirPath, defaultPaths);
    }

    public byte[] getTileBytes(int level, int row, int column) throws IOException {
        RandomAccessFile randomAccessFile = null;
        byte[] result;
        try {
            //bundle文件夹名称
            StringBuilder bundlePrefix = new StringBuilder();
            bundlePrefix.append("L");
            if (level < 10 && level >= 0) {
                bundlePrefix.append("0");
            }
            bundlePrefix.append(Integer.toString(level));

            StringBuilder nStr = new StringBuilder();
            nStr.append("R");
            // bundle 起始行号
            int n = BUNDLE_SIZE * (row / BUNDLE_SIZE);
            String sn = Integer.toHexString(n);
            int snLen = sn.length();
            if (snLen < 4) {
                for (int k = 0; k < 4 - snLen; ++k) {
                    nStr.append("0");
                }
            }
            nStr.append(sn);

            StringBuilder mStr = new StringBuilder();
            mStr.append("C");
            // bundle 起始列号
            int m = BUNDLE_SIZE * (column / BUNDLE_SIZE);
            String sm = Integer.toHexString(m);
            int smLen = sm.length();
            if (smLen < 4) {
                for (int k = 0; k < 4 - smLen; ++k) {
                    mStr.append("0");
                }
            }
            mStr.append(sm);

            String bundleName = StringUtils.join(new Serializable[] { dirPath.toString(), SEPARATOR, ALL_LAYERS_DIR, SEPARATOR, bundlePrefix, SEPARATOR, nStr, mStr, ".bundle" });

            File bundleFile = new File(bundleName);
            // A missing bundle means the tile is absent, not an error.
            if (!bundleFile.isFile()) {
                return null;
            }

            // Slots run row by row within the block. Row 300, col 5 gives 128*44 + 5 = 5637, so
            // the pointer is read at 64 + 8*5637 = 45160.
            int rcOffset = 128 * (row - n) + (column - m);
            int rcIndexLen = 8;
            int pointerBlankLen = 64;
            long pointer;
            byte[] pointerBuffer = new byte[4];
            randomAccessFile = new RandomAccessFile(bundleName, "r");
            randomAccessFile.seek(pointerBlankLen + rcIndexLen * rcOffset);

            randomAccessFile.read(pointerBuffer, 0, 4);
            // Bytes are combined lowest first, so both the pointer and the size below are
            // little-endian.
            pointer = (pointerBuffer[0] & 255)
                    + ((pointerBuffer[1] & 255) * 256L)
                    + ((pointerBuffer[2] & 255) * 65536L)
                    + ((pointerBuffer[3] & 255) * 16777216L);
            randomAccessFile.seek(pointer - 4L);

            byte[] sizeBuffer = new byte[4];
            randomAccessFile.read(sizeBuffer, 0, 4);
            int size = (sizeBuffer[0] & 255)
                    + ((sizeBuffer[1] & 255) * 256)
                    + ((sizeBuffer[2] & 255) * 65536)
                    + ((sizeBuffer[3] & 255) * 16777216);
            byte[] buffer = new byte[size];
            // A size of 0 returns an empty array rather than null. A size whose top byte is 128 or
            // more turns negative, and the exception that follows is caught below.
            if (size > 0) {
                randomAccessFile.read(buffer, 0, buffer.length);
            }
            result = buffer;
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            return null;
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
        return result;
    }

}

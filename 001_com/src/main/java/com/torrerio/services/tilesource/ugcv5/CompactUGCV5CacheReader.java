/*
 * Reads tiles from compact cache files through the cache writer, dropping the first 12 bytes of
 * each tile entry. When the entry's first byte has its high bit set, the first three remaining
 * bytes, written in hex, name a solid-color image file in the same directory, and that file is
 * read instead. Otherwise the remaining bytes are returned as the tile image.
 */
package com.torrerio.services.tilesource.ugcv5;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.UGCCacheWriter;

import java.io.File;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class CompactUGCV5CacheReader extends AbstractUGCV5CacheReader {
    private static final String ONE = "1";
    private static final String FF = "ff";
    private static final String ZERO = "0";

    public CompactUGCV5CacheReader(UGCCacheWriter cacheWriter, OutputFormat tileFormat) {
        super(cacheWriter, tileFormat);
    }

    @Override
    public ImageTileInfo getTile(Tile tile) {
        File destFile = UGCV5Util.judgePicFile(cacheWriter, tile);
        // Null is returned when the compact file is absent or holds no entry for the tile.
        if (!destFile.exists()) {
            return null;
        }
        // The tile's x and y are narrowed to int for the lookup.
        byte[] mixedFileContent = cacheWriter.getTileFromCompactFile(
                destFile, null, Long.valueOf(tile.x).intValue(), Long.valueOf(tile.y).intValue());
        if (mixedFileContent == null) {
            return null;
        }
        // Drops the 12-byte prefix; in the solid case dest must still hold at least three bytes
        // for buildPicFileName.
        byte[] dest = ArrayUtils.subarray(mixedFileContent, 12, mixedFileContent.length);
        // 根据紧凑存值方式首字节是否足8位判断该瓦片是否访问的纯色出图
        if (hasHighBitSet(mixedFileContent)) {
            // Looks for <hex>.<format>; PNG8 falls back to .png, and JPG_PNG tries .jpg and then
            // .png. If no candidate exists, getImageData returns null.
            File pureColorFile = new File(destFile.getParentFile(), buildPicFileName(tileFormat, dest));
            if (!pureColorFile.exists() && OutputFormat.PNG8 == tileFormat) {
                pureColorFile = new File(destFile.getParentFile(), buildPicFileName(OutputFormat.PNG, dest));
            } else if (!pureColorFile.exists() && OutputFormat.JPG_PNG == tileFormat) {
                pureColorFile = new File(destFile.getParentFile(), buildPicFileName(OutputFormat.JPG, dest));
                if (!pureColorFile.exists()) {
                    pureColorFile = new File(destFile.getParentFile(), buildPicFileName(OutputFormat.PNG, dest));
                }
            }
            return getImageData(pureColorFile);
        } else {
            ImageTileInfo infoDest = new ImageTileInfo();
            // Here formatName is the enum name, unlike the solid path, which takes getImageData's
            // naming.
            infoDest.formatName = null == tileFormat ? null : tileFormat.name();
            infoDest.tileData = dest;
            return infoDest;
        }
    }

    /**
     * 对插入在文件头部字节进行运算，如果数的二进制的8位被设置了（转成二进制val8位要为1），
     * 即不小于128（1000 0000）则该瓦片已经出纯色图
     *
     * @param mixedFileContent 文件前三位包含纯色值的二进制码转整数
     */
    private boolean hasHighBitSet(byte[] mixedFileContent) {
        // True only when the first byte, read as unsigned, is 128 to 255: 0x85 is 133, binary
        // "10000101", eight digits that start with 1; 0x7F gives the seven-digit "1111111", so the
        // result is false.
        return Integer.toBinaryString(mixedFileContent[0] & 0xFF).length() == 8
                && StringUtils.startsWith(Integer.toBinaryString(mixedFileContent[0] & 0xFF), ONE);
    }

    /**
     * 根据紧凑存格式的首字节字符串拼接成前缀字符串
     *
     * @param tileFormat   输出图片格式
     * @param mixedContent 紧凑存格式的首字节字符
     * @return 前缀字符串
     */
    private String buildPicFileName(OutputFormat tileFormat, byte[] mixedContent) {
        StringBuilder builder = new StringBuilder();
        // Each of the first three bytes becomes two lowercase hex digits, zero-padded, so 0x0A,
        // 0xFF, 0x00 with PNG give "0aff00.png".
        for (int i = 0; i < 3; i++) {
            // （Integer）toHexString（）将参数转化为十六进制字符串 FF&0F为15
            String value = Integer.toHexString(mixedContent[i] & 0xff);
            if (value.length() == 1) {
                builder.append(ZERO);
            }
            builder.append(value);
        }
        builder.append(DOT).append(tileFormat.name().toLowerCase());
        return builder.toString();
    }
}

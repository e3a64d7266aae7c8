/*
 * Base for UGC v5 cache readers: it keeps the cache writer and tile format for subclasses and
 * reads a located tile image file into an ImageTileInfo. Subclasses find the file and call
 * getImageData, which returns null when the file cannot be read.
 */
package com.torrerio.services.tilesource.ugcv5;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.UGCCacheWriter;
import com.torrerio.services.tilesource.UGCV5CacheReader;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;

public abstract class AbstractUGCV5CacheReader implements UGCV5CacheReader {
    private static ResourceManager resourceManager = new ResourceManager(
            "resource.TileSourceProvider");
    private static LocLogger logger = LogUtil
            .getLocLogger(AbstractUGCV5CacheReader.class, resourceManager);
    // 判断是否为纯色图片的后缀
    protected static final String SOLIDFILETYPE = "solid";
    protected static final String DOT = ".";
    /**
     * The dot is escaped so it can be used as a regular expression in String.split, where a bare
     * dot would match any character.
     */
    protected static final String SPLIT_DOT = "\\" + DOT;

    UGCCacheWriter cacheWriter;
    OutputFormat tileFormat;

    protected AbstractUGCV5CacheReader(UGCCacheWriter cacheWriter, OutputFormat tileFormat) {
        this.cacheWriter = cacheWriter;
        this.tileFormat = tileFormat;
    }

    /**
     * 获取图片数据
     */
    protected ImageTileInfo getImageData(File destPicture) {
        try {
            String formatName;
            // For JPG_PNG the format comes from the file's own extension, e.g. "3_4.png" gives
            // "png"; a name with no dot yields the whole name, because lastIndexOf returns -1.
            if (OutputFormat.JPG_PNG == tileFormat) {
                String fileName = destPicture.getName();
                formatName = fileName.substring(fileName.lastIndexOf(".") + 1);
            } else {
                formatName = tileFormat.toString();
            }

            ImageTileInfo info = new ImageTileInfo();
            info.tileData = FileUtils.readFileToByteArray(destPicture);
            info.formatName = formatName;
            return info;
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
            return null;
        }
    }
}

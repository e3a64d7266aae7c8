/*
 * Finds UGC v5 cache configuration files (.inf or .sci) under a path and maps a tile to its image
 * file through the cache writer. The scan is depth-first, keeps only files the writer accepts as
 * valid, and stops descending below any directory that holds one.
 */
package com.torrerio.services.tilesource.ugcv5;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.UGCCacheWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class UGCV5Util {

    private static final int MAX_DEPTH = 3;

    public static final String INF_SUFFIX = ".inf";
    public static final String SCI_SUFFIX = ".sci";
    public static final String INFFILE_SEPARATOR = "_";
    public static final String SPLIT_DOT = "\\.";
    public static final String DOT = ".";
    public static final String SOLIDFILETYPE = "solid";


    /**
     * The root is depth 0 and depths up to 3 are visited, so root/a/b/c/x.inf can be found but
     * root/a/b/c/d/x.inf cannot.
     */
    public static List<String> scanConfigFiles(String path) {
        List<String> fileList = new ArrayList<String>();
        collectConfigFiles(fileList, new File(path), 0);
        return fileList;
    }

    private static void collectConfigFiles(List<String> fileList, File file, int depth) {
        if (depth > MAX_DEPTH) {
            return;
        }
        if (!file.isDirectory()) {
            // Matching is case-insensitive after trimming, so "Cache.INF" matches.
            if (file.getName().toLowerCase().trim().endsWith(INF_SUFFIX) ||
                    file.getName().toLowerCase().trim().endsWith(SCI_SUFFIX )
                    ) {
                if (isValidConfigFile(file)) {  // 无效的配置文件不加入列表
                    fileList.add(file.getAbsolutePath());
                }
            }
            return;
        }
        File[] files = file.listFiles();
        if (ArrayUtils.isEmpty(files)) {
            return;
        }
        List<File> subDirFiles = new ArrayList<File>(files.length);
        boolean hasFile = false;
        for (File subFile : files) {
            if (subFile.isFile()) {
                if (subFile.getName().toLowerCase().trim().endsWith(INF_SUFFIX)
                        ||subFile.getName().toLowerCase().trim().endsWith(SCI_SUFFIX)

                        ) {
                    if (isValidConfigFile(subFile)) { // 无效的配置文件不加入列表
                        hasFile = true;
                        fileList.add(subFile.getAbsolutePath());
                    }
                }
            } else {
                subDirFiles.add(subFile);
            }
        }
        // Subdirectories of this directory are skipped; its sibling directories are still scanned
        // by the caller's loop.
        if (hasFile) { // 找到配置文件，不再向下查找。
            return;
        }

        for (int i = 0; i < subDirFiles.size(); i++) {
            collectConfigFiles(fileList, subDirFiles.get(i), depth + 1);
        }
    }

    private static boolean isValidConfigFile(File subFile) {
        // Every check creates a new writer through UGCCacheWriterFactory.newInstance().
        return UGCCacheWriterFactory.newInstance().infIsValid(subFile.getAbsolutePath());
    }

    public static File judgePicFile(UGCCacheWriter cacheWriter, Tile tile) {
        // The scale is passed as 1/scaleDenominator, e.g. 5000 gives 0.0002, followed by row y and
        // then column x, both narrowed to int.
        String picFilePath = cacheWriter.getTilePath(1.0 / tile.scaleDenominator,
                Long.valueOf(tile.y).intValue(), Long.valueOf(tile.x).intValue());
        File destPicture;

        // For JPG_PNG writers, a tile requested as PNG (in any case) has every ".jpg" in its path
        // replaced by ".png".
        if (cacheWriter.getTileFormat().equals(OutputFormat.JPG_PNG) &&
                "PNG".equalsIgnoreCase(tile.formatName)) {
            // 处理JPG_PNG混合出图方案时，索引文件为.jpg文件
            picFilePath = StringUtils.replace(picFilePath, ".jpg", ".png");
        }
        destPicture = new File(picFilePath);
        return destPicture;
    }
}

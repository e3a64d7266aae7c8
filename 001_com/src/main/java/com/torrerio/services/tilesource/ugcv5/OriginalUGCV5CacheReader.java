/*
 * Serves tiles from non-compact UGC v5 caches by reading the tile's own image file. When that file
 * is absent, it looks for a solid-color marker named <tile prefix>.<color>.solid. It first tries
 * the colors listed in a solidcolors.index file, which is loaded into this reader once, and
 * returns the marker file's bytes. Failing that, it searches a cached directory listing, and a
 * marker found this way resolves to a shared <color>.<format> image, which GotPureImageTask loads
 * and tileCache keeps by color. The color list and both Guava caches are instance state shared by
 * all getTile calls.
 */
package com.torrerio.services.tilesource.ugcv5;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.UGCCacheWriter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.slf4j.cal10n.LocLogger;

public class OriginalUGCV5CacheReader extends AbstractUGCV5CacheReader {
    /**
     * Set only after solidcolors.index has been read through; while false, every tile miss tries
     * the index file again.
     */
    private boolean solidColorsLoaded = false;
    private List<String> solidColors = new ArrayList<>();
    private static final LocLogger logger = LogUtil.getLocLogger(OriginalUGCV5CacheReader.class, ResourceManager.getCommontypesResource());

    /* cache for file list to avoid file system scan for each request */
    private LoadingCache<String, String[]> fileListCache = CacheBuilder.newBuilder()
            .expireAfterAccess(10, TimeUnit.MINUTES).maximumSize(300).build(
                    new CacheLoader<String, String[]>() {
                        // Listings are kept for up to 300 directories and dropped 10 minutes after
                        // their last access, so a file added later stays unseen while its listing
                        // keeps being read.
                        @Override
                        public String[] load(String parentFilePath) throws Exception {
                            File parentFile = new File(parentFilePath);
                            // A missing directory caches an empty listing, so the fallback search
                            // finds nothing there until the entry expires.
                            if (!parentFile.exists()) {
                                return new String[0];
                            }
                            File[] files = parentFile.listFiles();
                            String[] names = new String[files.length];
                            for (int i = 0; i < files.length; i++) {
                                names[i] = files[i].getName();
                            }
                            return names;
                        }
                    }
            );

    /* cache for pure color tiles to avoid read image for each request */
    private Cache<String, ImageTileInfo> tileCache = CacheBuilder.newBuilder()
            .expireAfterAccess(10, TimeUnit.MINUTES).maximumSize(1000).build();


    public OriginalUGCV5CacheReader(UGCCacheWriter cacheWriter, OutputFormat tileFormat) {
        super(cacheWriter, tileFormat);
    }

    @Override
    public ImageTileInfo getTile(Tile tile) {
        File destPicture = UGCV5Util.judgePicFile(cacheWriter, tile);
        // This check uses the writer's own format rather than this reader's tileFormat; for
        // JPG_PNG the computed .jpg path is retried as .png.
        if (!destPicture.exists() && cacheWriter.getTileFormat().equals(OutputFormat.JPG_PNG)) {
            // 处理JPG_PNG混合出图方案时，索引文件为.jpg文件
            destPicture = FileUtils.getFile(destPicture.getAbsolutePath().replace(".jpg", ".png"));
        }
        if (destPicture.exists()) {
            return getImageData(destPicture);
        } else {
            // 处理中心点纯色存储
            String prefixPicName = destPicture.getName().split(SPLIT_DOT)[0] + DOT;

            if (!solidColorsLoaded) {

                // 获取.ugc元数据文件父目录的路径
                String metaPath = new File(Tool.getApplicationPath(destPicture.getPath())).getParentFile().getParentFile().
                        getParentFile().getParentFile().getParentFile().getPath();
                // The index is looked for five parent levels above the path
                // Tool.getApplicationPath returns for the tile; if that path is m/a/b/c/d/t.png,
                // the index is m/solidcolors.index, read as one color per line.
                String infoPath = metaPath + "/solidcolors.index";
                File infoFile = new File(infoPath);
                if (infoFile.exists()) {
                    try {
                        LineIterator iter = FileUtils.lineIterator(infoFile, "utf-8");
                        while (iter.hasNext()) {
                            String line = iter.nextLine();
                            solidColors.add(line);
                        }
                        solidColorsLoaded = true;
                    } catch (IOException e) {
                        logger.debug("solidcolors.index 文件读取失败", e);
                    }
                }
            }

            // Colors are tried in index order; with prefix "12_34." and color "ff0000" it checks
            // 12_34.ff0000.solid beside the tile and returns that marker file's own bytes.
            for (int i = 0; i < solidColors.size(); i++) {
                String pureColorFileName = prefixPicName + solidColors.get(i)
                        + DOT + SOLIDFILETYPE;
                File destPureColorFile = new File(destPicture.getParent() + "/" + pureColorFileName);
                if (destPureColorFile.exists()) {
                    return getImageData(destPureColorFile);
                }
            }

            // find by list directory
            File destPureColorFile = null;
            String[] fileNames = null;
            try {
                // A failed listing load arrives as ExecutionException and is rethrown unchecked.
                fileNames = fileListCache.get(destPicture.getParent());
            } catch (ExecutionException e) {
                throw new IllegalStateException("list files failed");
            }
            if (fileNames != null) {
                // Only the first name with the prefix is taken; if it does not end in "solid", the
                // method returns null.
                for (String fileName : fileNames) {
                    if (fileName.startsWith(prefixPicName)) {
                        destPureColorFile = new File(fileName);
                        break;
                    }
                }
            }
            if (destPureColorFile != null && destPureColorFile.getName().endsWith(SOLIDFILETYPE)) {
                String pureColorValue = null;
                // The color is the second dot-separated part, so "12_34.ff0000.solid" gives
                // "ff0000".
                pureColorValue = destPureColorFile.getName().split(SPLIT_DOT)[1];
                try {
                    // tileCache holds up to 1000 images keyed only by color value, expiring 10
                    // minutes after last access. On a miss, GotPureImageTask reads the image, and
                    // a read failure arrives as ExecutionException, which is rethrown as
                    // IllegalStateException.
                    return tileCache.get(pureColorValue, new GotPureImageTask(destPicture.getParentFile(), pureColorValue, tileFormat));
                } catch (ExecutionException e) {
                    throw new IllegalStateException();
                }
            }
            return null;
        }
    }

    /**
     * Loads <color>.<format> from the tile's directory for tileCache: PNG8 reads the .png file,
     * while JPG_PNG prefers .jpg and falls back to .png, and the result reports the format
     * actually read.
     */
    protected static class GotPureImageTask implements Callable<ImageTileInfo>{
        private File parentDirectory;
        private String colorValue;
        private OutputFormat tileFormat;
        protected GotPureImageTask(File parentFile, String pureColorValue, OutputFormat tileFormat) {
            this.parentDirectory = parentFile;
            this.colorValue = pureColorValue;
            this.tileFormat = tileFormat;
        }

        @Override
        public ImageTileInfo call() throws Exception {
            // The first file built is used only for formats other than PNG8 and JPG_PNG, which
            // replace it below.
            String formatName = tileFormat.name().toLowerCase();
            File destPureColorPicFile = buildPicFile(parentDirectory, colorValue, tileFormat);

            if (tileFormat == OutputFormat.PNG8) {
                destPureColorPicFile = buildPicFile(parentDirectory, colorValue, OutputFormat.PNG);
                formatName = "png";
            } else if (tileFormat == OutputFormat.JPG_PNG) {
                destPureColorPicFile = buildPicFile(parentDirectory, colorValue, OutputFormat.JPG);
                if (destPureColorPicFile.exists()) {
                    formatName = "jpg";
                } else {
                    destPureColorPicFile = buildPicFile(parentDirectory, colorValue, OutputFormat.PNG);
                    formatName = "png";
                }
            }
            // A missing file throws here, and Guava caches nothing for a load that fails.
            ImageTileInfo info = new ImageTileInfo(FileUtils.readFileToByteArray(destPureColorPicFile));
            info.formatName = formatName;
            return info;
        }

        private File buildPicFile(File parentFile, String pureColorValue, OutputFormat tileFormat){
            return new File(parentFile, pureColorValue + "."
                    + tileFormat.name().toLowerCase(Locale.ENGLISH));
        }

    }
}

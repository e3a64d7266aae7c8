/*
 * Turns a map request into a cached image path, a URL for that path and a cache key, and deletes a
 * map's cached folders. buildImageFileName builds a directory with getCacheDirectory from the map
 * name, the viewer size in hex, a scale folder and a block folder from getBlockDirName. It appends
 * a file name made of the view center's column and row and a key from buildCacheKey, or a random
 * number when caching is off. pathToUrl maps such a path back to a URL under outputSite. The
 * tempDir set in the constructor is shared by the path and URL steps, while both clearCache
 * overloads build their folder from outputDir.
 */
package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * ImageCacheHelper接口的实现类
 */
public final class ImageCacheHelperImpl implements ImageCacheHelper {

    /**
     * Supplies the localized text for the IllegalArgumentException messages thrown by
     * buildCacheKey.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.util.cache.ImageCache");

    // 缓存路径
    private String outputDir = null;

    // 访问路径
    private String outputSite = null;

    // 临时文件夹
    private String tempDir = null;

    // 每个块目录下允许的最大切片数量
    private static final int maxTileCount = 400 * 400;

    // 块的最大边长（瓦片个数）
    private static final int maxTileSize = 20000;

    // 服务启动时间，临时缓存键中会追加该值，重启服务后临时缓存随之失效
    private static final long startTime = System.currentTimeMillis();

    // 临时文件夹名称
    private static final String tempFolderName = "temp";

    /**
     * Multiplier applied to both resolutions; at 1 it leaves map units per pixel unchanged.
     */
    private static final int unitValue = 1;

    /**
     * 创建一个MapCacheHelper实例
     * 
     * @param outputDir
     *            默认的文件输出路径
     * @param outputSite
     *            默认的文件访问路径
     */
    public ImageCacheHelperImpl(String outputDir, String outputSite) {
        this(outputDir, outputSite, tempFolderName);
    }

    /**
     * 创建一个MapCacheHelper实例
     * 
     * @param outputDir
     *            默认的文件输出路径
     * @param outputSite
     *            默认的文件访问路径
     * @param tmpFolder
     *            缓存的临时文件夹目录名，如果为空字符串，则代表缓存在根目录下
     */
    public ImageCacheHelperImpl(String outputDir, String outputSite,
            String tmpFolder) {
        this.outputDir = outputDir; // 缓存的根路径，在base路径下建立临时文件目录

        // tempDir joins outputDir and tmpFolder with exactly one separator: outputDir "/data/out"
        // and tmpFolder "temp" give "/data/out/temp", and an empty tmpFolder gives "/data/out/". A
        // null outputDir throws NullPointerException at this check.
        if (this.outputDir.endsWith("/") || this.outputDir.endsWith("\\")) {
            // 根路径部分
            this.tempDir = this.outputDir + tmpFolder;
        } else {
            this.tempDir = this.outputDir + "/" + tmpFolder;
        }

        // outputSite is read only by pathToUrl, which puts it in front of every URL.
        this.outputSite = outputSite;
    }


    @Override
    public String getImageFileName(MapParameter mapParam,
            ImageOutputOption outputOption) {
        // Same path as getTempImageFileName, but the key inside it is built without the class-load
        // time.
        return buildImageFileName(mapParam, outputOption, false);
    }

    @Override
    public String getTempImageFileName(MapParameter mapParam,
            ImageOutputOption outputOption) {
        return buildImageFileName(mapParam, outputOption, true);
    }

    private String buildImageFileName(MapParameter mapParam,
            ImageOutputOption outputOption, boolean isTempKey) {
        // 未启用缓存时通过随机数的方式来保证文件名的唯一性
       
        StringBuilder fileName = new StringBuilder();

        // A null mapParam throws NullPointerException here, before buildCacheKey's own null checks
        // are reached.
        if (!mapParam.cacheEnabled) {
            fileName.append(Math.abs(Tool.getRandom()));
        } else {
            // 文件ID名称
            fileName.append(getTileIndexName(mapParam));
            fileName.append("_");
            // buildCacheKey returns the decimal form of an int hash, and substring(1) drops its
            // first character, so a key "-12345" becomes "12345" and "6789" becomes "789"; a
            // cached name then reads like "100x50_12345".
            fileName.append(buildCacheKey(mapParam, outputOption, isTempKey)
                    .substring(1));
        }
        
        fileName.append(".");

        // OutputFormat.DEFAULT与OutputFormat.BINARY类型最终转化为png输出，所以统一更改一下输出格式
        if (outputOption.format.equals(OutputFormat.DEFAULT)
                || outputOption.format.equals(OutputFormat.BINARY)) {
            // The PNG rewrite is written into the caller's outputOption, so it outlasts this call
            // and every later key or name built from that object sees PNG; the key above was built
            // before the change.
            outputOption.format = OutputFormat.PNG;
        }
        // The extension is the enum name lower-cased with the default locale, so PNG gives "png".
        fileName.append(outputOption.format.name().toLowerCase(
                Locale.getDefault()));

        // Even with caching off, the file still lands in the scale and block folder of the
        // request.
        StringBuilder imageFullName = new StringBuilder();
        imageFullName.append(getCacheDirectory(mapParam));
        imageFullName.append(fileName);
        return imageFullName.toString();
    }

    @Override
    public String getImageURL(MapParameter mapParam,
            ImageOutputOption outputOption) {
        // The URL always points at the name built without the class-load time.
        return pathToUrl(getImageFileName(mapParam, outputOption));
    }

    private double getResolutionX(MapParameter mapParam) {
        int imageWidth = mapParam.viewer.getWidth();
        // Map units per screen pixel across the view: a view 1000 units wide shown in 500 pixels
        // gives 2.0.
        return mapParam.viewBounds.width() / imageWidth * unitValue;
    }

    private double getResolutionY(MapParameter mapParam) {
        int imageHeight = mapParam.viewer.getHeight();
        return mapParam.viewBounds.height() / imageHeight * unitValue;
    }

    private long getTileColumn(MapParameter mapParam) {
        double resolution = getResolutionX(mapParam);
        // Pixel offset of the view center from the left edge of the full map bounds, truncated
        // toward zero by the cast: center x 300, left 100 and resolution 2 give column 100.
        return (long) ((mapParam.center.x - mapParam.bounds.leftBottom.x) / resolution);
    }

    private long getTileRow(MapParameter mapParam) {
        double resolution = getResolutionY(mapParam);
        // Same for rows, measured from the bottom edge of the map bounds, so row numbers grow with
        // y.
        return (long) ((mapParam.center.y - mapParam.bounds.leftBottom.y) / resolution);
    }

    private String getCacheDirectory(MapParameter mapParam) {
        StringBuilder directory = new StringBuilder();
        // The directory lies under tempDir, the tmpFolder passed to the constructor, which
        // pathToUrl strips again.
        directory.append(tempDir);
        // Separators are mixed here, "/" after tempDir and File.separator below; pathToUrl later
        // turns File.separator into "/".
        directory.append("/");
        directory.append(mapParam.name);
        directory.append("_");
        // The viewer size is written in hex, so a 256 by 256 viewer gives the folder
        // "world_100x100" for a map named world.
        directory.append(Integer.toHexString(mapParam.viewer.getWidth()));
        directory.append("x");
        directory.append(Integer.toHexString(mapParam.viewer.getHeight()));
        directory.append(File.separator);

        String scaleName;
        // A scale of 2.5 gives "N2"; a scale of 1 or less gives its rounded denominator, so 0.0002
        // gives "5000" and exactly 1 gives "1".
        if (mapParam.scale > 1) {
            // scale大于1的，加前缀N表示
            scaleName = "N" + (long) mapParam.scale;
        } else {
            double scaleDenominator = 1 / mapParam.scale;
            scaleName = String.valueOf(Math.round(scaleDenominator));
        }
        directory.append(scaleName);
        directory.append(File.separator);
        directory.append(getBlockDirName(mapParam));
        directory.append(File.separator);

        // The result ends with a separator, so buildImageFileName appends the file name directly,
        // e.g. ".../temp/world_100x100/5000/2x0/" where the separator is "/".
        return directory.toString();
    }

    private String getBlockDirName(MapParameter mapParam) {
        StringBuilder directory = new StringBuilder();

        double tileResolution = getResolutionX(mapParam);
        // The resolution is the view width over the viewer's pixel width, so this width extent
        // comes out at about the viewer's pixel width.
        long extentInTilesWidth = (long) (mapParam.viewBounds.width() / tileResolution);// 瓦片宽度

        tileResolution = getResolutionY(mapParam);
        long extentInTilesHeight = (long) (mapParam.viewBounds.width() / tileResolution);// 瓦片高度

        int blockWidth = 400; // 块宽 默认瓦片个数
        int blockHeight = 400;// 块高 默认瓦片个数

        // 根据块被放大的次数不同，分块的间距不同
        if (extentInTilesWidth / maxTileSize * (extentInTilesHeight / maxTileSize) > maxTileCount) {
            // Either test above needs (width/20000)*(height/20000) above 10000 and fixes blocks at
            // 20000 tiles a side.
            blockWidth = maxTileSize;
            blockHeight = maxTileSize;
        } else if (extentInTilesWidth / maxTileSize * (extentInTilesHeight / maxTileSize) > 10000L) {
            blockWidth = maxTileSize;
            blockHeight = maxTileSize;
        } else if ((extentInTilesWidth > maxTileSize)
                || (extentInTilesHeight > maxTileSize)) {
            // Above 20000 in either direction the block side doubles from 400 until the extent
            // holds at most 2500 blocks: a 20001 by 20001 extent stops at 800, since 25 times 25
            // is 625.
            while (true) {
                blockWidth = blockWidth * 2;
                blockHeight = blockHeight * 2;

                if (((extentInTilesWidth / blockWidth) * (extentInTilesHeight / blockHeight)) <= 2500L) {
                    break;
                }
            }
        } else {
            blockWidth = 400;
            blockHeight = 400;
        }

        long indexX = getTileColumn(mapParam);
        long indexY = getTileRow(mapParam);

        // Integer division truncates toward zero, so column 1000 and row 300 with 400-wide blocks
        // give folder "2x0", and columns from -399 to 399 all share block 0.
        long blockX = indexX / blockWidth;
        long blockY = indexY / blockHeight;

        directory.append(blockX);
        directory.append("x");
        directory.append(blockY);

        return directory.toString();
    }

    private String getTileIndexName(MapParameter mapParam) {
        StringBuilder imageFileName = new StringBuilder();

        long indexX = getTileColumn(mapParam);
        long indexY = getTileRow(mapParam);

        // Column 100 and row 50 give the name prefix "100x50".
        imageFileName.append(indexX);
        imageFileName.append("x");
        imageFileName.append(indexY);

        return imageFileName.toString();
    }

    @Override
    public String getCacheKey(MapParameter mapParam,
            ImageOutputOption outputOption) {
        // Key without the class-load time; buildImageFileName also puts this kind of key into
        // cached file names.
        return buildCacheKey(mapParam, outputOption, false);
    }
    @Override
    public String getTempKey(MapParameter mapParam,
            ImageOutputOption outputOption) {
        return buildCacheKey(mapParam, outputOption, true);
    }
    /**
     * 构建缓存中使用的图片ID
     *
     * @param mapParam 地图参数
     * @param outputOption 图片输出参数
     * @param isTempKey 是否为临时键
     * @return 图片ID
     */
    private String buildCacheKey(MapParameter mapParam, ImageOutputOption outputOption,
            boolean isTempKey) {
        if (mapParam == null) {
            // Both checks fail with a message looked up under "IllegalArgument" that names the
            // missing argument.
            throw new IllegalArgumentException(resourceManager.getMessage("IllegalArgument",
                    "mapParam"));
        }

        if (outputOption == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("IllegalArgument",
                    "outputOption"));
        }

        // Fields are joined with commas in a fixed order and optional ones are skipped when null
        // or disabled, so changing this order changes every key.
        StringBuilder sb = new StringBuilder();
        sb.append(mapParam.name);
        sb.append(",");

        sb.append(mapParam.angle);
        sb.append(",");

        sb.append(mapParam.antialias);
        sb.append(",");

        sb.append(mapParam.customEntireBoundsEnabled);
        sb.append(",");

        // When custom entire bounds are enabled and set, their hash goes in here and again further
        // down, where it is added whenever the bounds are set.
        if (mapParam.customEntireBoundsEnabled) {
            if (mapParam.customEntireBounds != null) {
                sb.append(mapParam.customEntireBounds.hashCode());
                sb.append(",");
            }
        }

        if (mapParam.customParams != null) {
            sb.append(mapParam.customParams);
            sb.append(",");
        }

        if (mapParam.description != null) {
            sb.append(mapParam.description);
            sb.append(",");
        }

        sb.append(mapParam.dynamicProjection);
        sb.append(",");

        sb.append(mapParam.markerAngleFixed);
        sb.append(",");

        sb.append(mapParam.maxVisibleTextSize);
        sb.append(",");

        sb.append(mapParam.maxVisibleVertex);
        sb.append(",");

        sb.append(mapParam.maxScale);
        sb.append(",");

        sb.append(mapParam.minScale);
        sb.append(",");

        sb.append(mapParam.minVisibleTextSize);
        sb.append(",");

        sb.append(mapParam.overlapDisplayed);
        sb.append(",");

        if (mapParam.overlapDisplayedOptions != null) {
            sb.append(mapParam.overlapDisplayedOptions.hashCode());
            sb.append(",");
        }

        sb.append(mapParam.paintBackground);
        sb.append(",");

        sb.append(mapParam.textAngleFixed);
        sb.append(",");

        sb.append(mapParam.textOrientationFixed);
        sb.append(",");

        if (mapParam.backgroundStyle != null) {
            sb.append(mapParam.backgroundStyle.hashCode());
            sb.append(",");
        }

        if (mapParam.clipRegionEnabled) {
            if (mapParam.clipRegion != null) {
                sb.append(mapParam.clipRegion.hashCode());
                sb.append(",");
            }
        }

        if (mapParam.colorMode != null) {
            sb.append(mapParam.colorMode.name());
            sb.append(",");
        }

        if (mapParam.coordUnit != null) {
            sb.append(mapParam.coordUnit);
            sb.append(",");
        }

        if (mapParam.customEntireBounds != null) {
            sb.append(mapParam.customEntireBounds.hashCode());
            sb.append(",");
        }

        if (mapParam.distanceUnit != null) {
            sb.append(mapParam.distanceUnit);
            sb.append(",");
        }

        if (mapParam.prjCoordSys != null) {
            sb.append(mapParam.prjCoordSys.hashCode());
            sb.append(",");
        }

        // 用户令牌参与图片 ID 计算
        if (mapParam.userToken != null) {
            sb.append(mapParam.userToken.hashCode());
            sb.append(",");
        }

        if (mapParam.rasterfunction != null) {
            sb.append(mapParam.rasterfunction.hashCode());
            sb.append(",");
        }

        if (mapParam.layers != null) {
            // Each layer's hash is added in list order, so the same layers in another order give a
            // different key; a null or empty list adds nothing here.
            for (Layer layer : mapParam.layers) {
                sb.append(layer.hashCode());
                sb.append(",");
            }
        }
        // This comma is always written, keeping the layer hashes apart from the tracking layer and
        // option hashes that follow.
        sb.append(",");

        if (mapParam.trackingLayer != null) {
            sb.append(mapParam.trackingLayer.hashCode());
        }
        sb.append(",");

        sb.append(outputOption.hashCode());

        if (isTempKey) {
            // The start time follows the option hash with no separator between them.
            sb.append(startTime);
        }

        // DPI 非默认值时计入图片 ID
        if (mapParam.dpi != 96) {
            // The dpi's string hash is appended, again with no separator.
            sb.append(String.valueOf(mapParam.dpi).hashCode());
        }
        // Only this 32-bit String hash is returned, such as "-1289035621" or "734512"; the joined
        // string itself is discarded.
        return String.valueOf(sb.toString().hashCode());
    }
    
    @Override
    public String pathToUrl(String path) {
        if (path == null) {
            return null;
        }
        
        String fileName = null;
        // tempDir is stripped only when the path starts with it; the remainder, or a whole path
        // that does not start with it, is then placed under "temp".
        if(path.indexOf(tempDir)==0){
            fileName = path.substring(tempDir.length());
        }else {
            fileName=path;
        }
        if (fileName.startsWith("\\") || fileName.startsWith("/")) {
            fileName = "temp" + fileName;
        } else {
            fileName = "temp/" + fileName;
        }

        if ('/' != File.separatorChar) {
            // Where File.separatorChar is not '/', such as "\\", the separators in the path become
            // "/".
            fileName = fileName.replace(File.separatorChar, '/');
        }

        String imageURL;
        // 统一输出URL路径的格式
        if (outputSite == null || !outputSite.endsWith("/")) {
            // Example: tempDir "/data/out/temp", path
            // "/data/out/temp/world_100x100/5000/2x0/100x50_2345.png" and site "/maps" give
            // "/maps/temp/world_100x100/5000/2x0/100x50_2345.png".
            imageURL = outputSite + "/" + fileName;
        }else{
            imageURL = outputSite + fileName; 
        }

        return imageURL;
    }

    @Override
    public void clearCache(String mapName) {
        // Looks in outputDir plus "temp", not in tempDir, and removes each direct child whose name
        // starts with mapName plus "_", which matches the "name_WxH" folders built by
        // getCacheDirectory; deleteQuietly removes a folder with its contents and swallows
        // failures.
        StringBuilder sbTempDir = new StringBuilder();
        sbTempDir.append(outputDir);
        if (!outputDir.endsWith(File.separator) && !outputDir.endsWith("/")) {
            sbTempDir.append('/');
        }
        sbTempDir.append("temp");
        String mapKeyName = mapName +"_";
        File tempDirName = new File(sbTempDir.toString());
        if (tempDirName.exists()) {
            // listFiles returns null when the folder cannot be listed, and then nothing is
            // deleted.
            File[] subFiles = tempDirName.listFiles();
            if (subFiles != null) {
                for (File subFile : subFiles) {
                    if (subFile.getName().startsWith(mapKeyName)) {
                        FileUtils.deleteQuietly(subFile);
                    }
                }
            }
        }
    }
    
    @Override
    public void clearCache(String mapName, String cachePath) {
        StringBuilder sbTempDir = new StringBuilder();
        sbTempDir.append(outputDir);
        if (!outputDir.endsWith(File.separator) && !outputDir.endsWith("/")) {
            sbTempDir.append('/');
        }
        // cachePath names the folder under outputDir to clear; null falls back to "temp", as in
        // the other overload.
        if (null != cachePath) {
			sbTempDir.append(cachePath);
		}
		else {
			sbTempDir.append("temp");
		}
        String mapKeyName = mapName +"_";
        File tempDirName = new File(sbTempDir.toString());
        if (tempDirName.exists()) {
            File[] subFiles = tempDirName.listFiles();
            if (subFiles != null) {
                for (File subFile : subFiles) {
                    if (subFile.getName().startsWith(mapKeyName)) {
                        FileUtils.deleteQuietly(subFile);
                    }
                }
            }
        }
    }
}

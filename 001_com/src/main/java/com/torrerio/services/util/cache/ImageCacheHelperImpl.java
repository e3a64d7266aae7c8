/*
 * Builds the cache path, URL and hash keys for a rendered map image, and deletes cached folders by
 * name prefix. A path is cacheDir/name_WxH/scale/colxrow/ plus a file name of the center pixel and
 * the key hash, or a random number when caching is off; getImageURL turns that path into a URL
 * through pathToUrl. Keys hash a comma-joined dump of the map parameters and output option, and
 * the temp variants also mix in the class-load time. cacheDir is fixed in the constructor and used
 * by path building and pathToUrl, while clearCache rebuilds its folder from rootDir.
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

/**
 * <p>
 * Title:ImageCacheHelperImpl
 * </p>
 * <p>
 * Description:ImageCacheHelper实现类
 * </p>
 *
 */
public final class ImageCacheHelperImpl implements ImageCacheHelper {

  private static ResourceManager resourceManager =
      new ResourceManager("com.torrerio.services.util.cache.ImageCache");
  /**
   * 临时目录跟
   */
  private String rootDir = null;

  /**
   * 目录对应的访问url
   */
  private String baseUrl = null;

  // 缓存目录
  private String cacheDir = null;

  private static final int MAX_PIXELS = 400 * 400;

  /**
   * Pixel size above which buildTileDirName stops using 400-pixel tiles; it is also the tile edge
   * for the largest views.
   */
  private static final int TILE_SIZE_LIMIT = 20000;

  /**
   * Captured once when the class loads, so temp keys stay stable within one JVM run and change
   * after a restart.
   */
  private static final long startTime = System.currentTimeMillis();

  /**
   * Used by the two-argument constructor, and always by pathToUrl and by clearCache, whatever name
   * the three-argument constructor was given.
   */
  private static final String TEMP_DIR_NAME = "temp";

  private static final int ONE = 1;

  /**
   * 构造器
   * 
   * @param rootDir - 临时目录根地址
   * @param baseUrl - 目录对应的访问url
   */
  public ImageCacheHelperImpl(String rootDir, String baseUrl) {
    this(rootDir, baseUrl, TEMP_DIR_NAME);
  }

  /**
   * 构造器
   * 
   * @param rootDir - 临时目录根地址
   * @param baseUrl - 目录对应的访问url
   * @param tempDirName - 图片输出临时目录的名称
   */
  public ImageCacheHelperImpl(String rootDir, String baseUrl, String tempDirName) {
    // rootDir must not be null, since endsWith is called on it here and in clearCache. The
    // trailing-separator check avoids a doubled slash: both "/data" and "/data/" with "temp" give
    // "/data/temp".
    this.rootDir = rootDir;
    if (this.rootDir.endsWith("/") || this.rootDir.endsWith("\\")) {
      this.cacheDir = this.rootDir + tempDirName;
    } else {
      this.cacheDir = this.rootDir + "/" + tempDirName;
    }
    this.baseUrl = baseUrl;
  }

  @Override
  public String getImageFileName(MapParameter mapParam, ImageOutputOption outputOption) {
    return this.buildImageFileName(mapParam, outputOption, false);
  }

  /*
   * (non-Javadoc)
   * @see com.torrerio.services.util.cache.ImageCacheHelper#getTempImageFileName(com
   * .supermap.services.components.commontypes.MapParameter,
   * com.torrerio.services.components.commontypes.ImageOutputOption)
   */
  @Override
  public String getTempImageFileName(MapParameter mapParam, ImageOutputOption outputOption) {
    return this.buildImageFileName(mapParam, outputOption, true);
  }

  /**
   * 获取缓存图片文件名
   * 
   * @param mapParam - 输出参数
   * @param outputOption - 输出选项
   * @param temp - 是否为临时文件名
   * @return - 缓存图片文件路径
   */
  private String buildImageFileName(MapParameter mapParam, ImageOutputOption outputOption,
      boolean temp) {
    StringBuilder fileName = new StringBuilder();
    // With caching off the name is random, so each call yields a new file that no later request
    // reuses.
    if (!mapParam.cacheEnabled) {
      fileName.append(Math.abs(Tool.getRandom()));
    } else {
      fileName.append(buildTileCoords(mapParam));
      fileName.append("_");
      // Drops the first character of the key hash: for a negative hash that is the minus sign
      // ("-12345" gives "12345"), for a positive one the first digit ("98765" gives "8765").
      fileName.append(buildKeyHash(mapParam, outputOption, temp).substring(ONE));
    }
    fileName.append(".");
    // DEFAULT and BINARY are written as png, and the format is changed on the caller's
    // outputOption object, so later calls with it see PNG.
    if (outputOption.format.equals(OutputFormat.DEFAULT)
        || outputOption.format.equals(OutputFormat.BINARY)) {
      outputOption.format = OutputFormat.PNG;
    }
    fileName.append(outputOption.format.name().toLowerCase(Locale.getDefault()));
    StringBuffer sb = new StringBuffer();
    sb.append(buildDirectory(mapParam));
    sb.append(fileName);
    return sb.toString();
  }

  /*
   * (non-Javadoc)
   * @see com.torrerio.services.util.cache.ImageCacheHelper#getImageURL(com.torrerio.services.
   * components.commontypes.MapParameter, com.torrerio.services.components.commontypes.ImageOutputOption)
   */
  @Override
  public String getImageURL(MapParameter mapParam, ImageOutputOption outputOption) {
    String fileName = getImageFileName(mapParam, outputOption);
    return pathToUrl(fileName);
  }

  // 计算两个像素的地图坐标差。即地图坐标的分辨率，注意其单位
  private double computeXResolution(MapParameter mapParam) {
    return mapParam.viewBounds.width() / mapParam.viewer.getWidth() * 1.0d;
  }

  // 计算两个像素的地图坐标差。即地图坐标的分辨率，注意其单位
  private double computeYResolution(MapParameter mapParam) {
    return mapParam.viewBounds.height() / mapParam.viewer.getHeight() * 1.0d;
  }

  // 以当前的视图为基准，获取当前中心点的xpixel坐标
  private long computeCenterPixelX(MapParameter mapParam) {
    double xResolution = computeXResolution(mapParam);
    // Offset from the left edge of the full map bounds, not of the view, truncated toward zero:
    // center.x 1000, leftBottom.x 0 and resolution 2 give 500. A center left of the bounds gives a
    // negative value.
    return (long) ((mapParam.center.x - mapParam.bounds.leftBottom.x) / xResolution);
  }

  // 以当前的视图为基准，获取当前中心点的ypixel坐标
  private long computeCenterPixelY(MapParameter mapParam) {
    double yResolution = computeYResolution(mapParam);
    return (long) ((mapParam.center.y - mapParam.bounds.leftBottom.y) / yResolution);
  }

  /**
   * Build directory path of target image file, like
   * rootDir/temp/mapName_200x200/scaleName/colxrow/
   * 
   * @param mapParam - map parameter(part of getting cache file name info)
   * @return - directory path
   */
  private String buildDirectory(MapParameter mapParam) {
    // The layout is cacheDir/name_WxH/scale/colxrow/. clearCache relies on the "name_" prefix
    // at this level to find what to delete.
    StringBuilder sb = new StringBuilder();
    sb.append(cacheDir);
    sb.append("/");
    sb.append(mapParam.name);
    sb.append("_");
    // Sizes are written in hex, so a 256 by 256 viewer gives name_100x100.
    sb.append(Integer.toHexString(mapParam.viewer.getWidth()));
    sb.append("x");
    sb.append(Integer.toHexString(mapParam.viewer.getHeight()));
    sb.append(File.separator);
    String scaleName = null;
    // Scales above 1 become N plus the truncated scale (2.7 gives N2); others become the rounded
    // reciprocal, so 0.0001 gives 10000 and exactly 1 gives 1.
    if (mapParam.scale > ONE) {
      scaleName = "N" + (long) mapParam.scale;
    } else {
      long numerator = Math.round(ONE / mapParam.scale);
      scaleName = String.valueOf(numerator);
    }
    sb.append(scaleName).append(File.separator);
    sb.append(buildTileDirName(mapParam)).append(File.separator);
    return sb.toString();
  }

  /**
   * 根据视图的像素范围确定分块大小，计算当前中心点所在分块的列号和行号
   * 
   * @param mapParam - 当前地图地图的状态。
   * @return - 列号和行号，以'x'分开，如: 1x2
   */
  private String buildTileDirName(MapParameter mapParam) {
    StringBuffer buf = new StringBuffer();
    // 计算两个像素的地图坐标差。即地图坐标的分辨率，注意其单位
    double xResolution = computeXResolution(mapParam);
    // The view width divided by its own per-pixel resolution gives back about the viewer width, so
    // width and height here are the viewer size in pixels.
    long width = (long) (mapParam.viewBounds.width() / xResolution);
    // 计算两个像素的地图坐标差。即地图坐标的分辨率，注意其单位
    double yResolution = computeYResolution(mapParam);
    long height = (long) (mapParam.viewBounds.height() / yResolution);
    int xSlices = 400;
    int ySlices = 400;
    // Up to 20000 pixels each way keeps 400-pixel tiles. Larger views double the edge at least
    // once, until at most 2500 tiles cover the view: 50000 by 50000 tries 800 (62*62=3844), then
    // 1600 (31*31=961), and stops at 1600. Both of the first two branches pick 20000.
    if ((width / TILE_SIZE_LIMIT) * (height / TILE_SIZE_LIMIT) > MAX_PIXELS) {
      xSlices = TILE_SIZE_LIMIT;
      ySlices = TILE_SIZE_LIMIT;
    } else if ((width / TILE_SIZE_LIMIT) * (height / TILE_SIZE_LIMIT) > 10000) {
      xSlices = TILE_SIZE_LIMIT;
      ySlices = TILE_SIZE_LIMIT;
    } else if (width > TILE_SIZE_LIMIT || height > TILE_SIZE_LIMIT) {
      do {
        xSlices = xSlices * 2;
        ySlices = ySlices * 2;
      } while ((width / xSlices) * (height / ySlices) > 2500);
    } else {
      xSlices = 400;
      ySlices = 400;
    }
    long centerX = computeCenterPixelX(mapParam);
    long centerY = computeCenterPixelY(mapParam);
    // Integer division places the center in a tile, so center pixel 5000 with 1600-pixel tiles is
    // column 3.
    long colOfTile = centerX / xSlices;
    long rowOfTile = centerY / ySlices;
    buf.append(colOfTile);
    buf.append("x");
    buf.append(rowOfTile);
    return buf.toString();
  }

  /**
   * Gives a pair such as 500x320 to start the file name, so different centers in the same tile
   * folder get different files.
   */
  private String buildTileCoords(MapParameter mapParam) {
    StringBuffer buf = new StringBuffer();
    long centerX = computeCenterPixelX(mapParam);
    long centerY = computeCenterPixelY(mapParam);
    buf.append(centerX);
    buf.append("x");
    buf.append(centerY);
    return buf.toString();

  }

  /**
   * 获取缓存索引值
   * 
   * @param mapParam - 输出参数
   * @param outputOption - 输出选项
   * @return - 图片缓存索引值
   */
  @Override
  public String getCacheKey(MapParameter mapParam, ImageOutputOption outputOption) {
    return buildKeyHash(mapParam, outputOption, false);
  }

  @Override
  public String getTempKey(MapParameter mapParam, ImageOutputOption outputOption) {
    return buildKeyHash(mapParam, outputOption, true);
  }

  /**
   * Both arguments must be non-null. Nullable fields are skipped when null, and layers are hashed
   * in list order, so reordering layers changes the key. The result is String.hashCode of the
   * joined text in decimal, which may be negative.
   */
  private String buildKeyHash(MapParameter mapParam, ImageOutputOption outputOption, boolean temp) {
    if (mapParam == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("IllegalArgument", "mapParam")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    if (outputOption == null) {
      throw new IllegalArgumentException(
          resourceManager.getMessage("IllegalArgument", "outputOption")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    StringBuffer keyBuffer = new StringBuffer();
    keyBuffer.append(mapParam.name).append(",");
    keyBuffer.append(mapParam.angle).append(",");
    keyBuffer.append(mapParam.antialias).append(",");
    keyBuffer.append(mapParam.customEntireBoundsEnabled).append(",");
    if (mapParam.customEntireBoundsEnabled && mapParam.customEntireBounds != null) {
      keyBuffer.append(mapParam.customEntireBounds.hashCode()).append(",");
    }
    if (mapParam.customParams != null) {
      keyBuffer.append(mapParam.customParams).append(",");
    }
    if (mapParam.description != null) {
      keyBuffer.append(mapParam.description).append(",");
    }
    keyBuffer.append(mapParam.dynamicProjection).append(",");
    keyBuffer.append(mapParam.markerAngleFixed).append(",");
    keyBuffer.append(mapParam.maxVisibleTextSize).append(",");
    keyBuffer.append(mapParam.maxVisibleVertex).append(",");
    keyBuffer.append(mapParam.maxScale).append(",");
    keyBuffer.append(mapParam.minScale).append(",");
    keyBuffer.append(mapParam.minVisibleTextSize).append(",");
    keyBuffer.append(mapParam.overlapDisplayed).append(",");
    if (mapParam.overlapDisplayedOptions != null) {
      keyBuffer.append(mapParam.overlapDisplayedOptions.hashCode()).append(",");
    }
    keyBuffer.append(mapParam.paintBackground).append(",");
    keyBuffer.append(mapParam.textAngleFixed).append(",");
    keyBuffer.append(mapParam.textOrientationFixed).append(",");
    if (mapParam.backgroundStyle != null) {
      keyBuffer.append(mapParam.backgroundStyle.hashCode()).append(",");
    }
    if (mapParam.clipRegionEnabled && mapParam.clipRegion != null) {
      keyBuffer.append(mapParam.clipRegion.hashCode()).append(",");
    }
    if (mapParam.colorMode != null) {
      keyBuffer.append(mapParam.colorMode.name()).append(",");
    }
    if (mapParam.coordUnit != null) {
      keyBuffer.append(mapParam.coordUnit).append(",");
    }
    if (mapParam.customEntireBounds != null) {
      keyBuffer.append(mapParam.customEntireBounds.hashCode()).append(",");
    }
    if (mapParam.distanceUnit != null) {
      keyBuffer.append(mapParam.distanceUnit).append(",");
    }
    if (mapParam.prjCoordSys != null) {
      keyBuffer.append(mapParam.prjCoordSys.hashCode()).append(",");
    }
    if (mapParam.userToken != null) {
      keyBuffer.append(mapParam.userToken.hashCode()).append(",");
    }
    if (mapParam.layers != null) {
      for (Layer layer : mapParam.layers) {
        keyBuffer.append(layer.hashCode()).append(",");
      }
    }
    // These fixed commas keep the tracking-layer slot in place even when it or the layer list is
    // absent.
    keyBuffer.append(",");
    if (mapParam.trackingLayer != null) {
      keyBuffer.append(mapParam.trackingLayer.hashCode());
    }
    keyBuffer.append(",");
    keyBuffer.append(outputOption.hashCode());
    if (temp) {
      keyBuffer.append(startTime);
    }
    return String.valueOf(keyBuffer.toString().hashCode());
  }

  /**
   * 由文件路径获取访问URL
   * 
   * @param fileName - 文件路径名称
   * @return - 访问URL
   */
  @Override
  public String pathToUrl(String fileName) {
    if (fileName == null) {
      return null;
    }
    String tempFileName = null;
    // A path under cacheDir keeps only the part after it, and any path is then put under temp. For
    // example, with cacheDir /data/temp and baseUrl out,
    // /data/temp/w_100x100/N2/3x4/500x320_8765.png becomes
    // out/temp/w_100x100/N2/3x4/500x320_8765.png.
    if (fileName.indexOf(cacheDir) == 0) {
      tempFileName = fileName.substring(cacheDir.length());
    } else {
      tempFileName = fileName;
    }
    if (!tempFileName.startsWith("\\") && !tempFileName.startsWith("/")) {
      tempFileName = TEMP_DIR_NAME + "/" + tempFileName;
    } else {
      tempFileName = TEMP_DIR_NAME + tempFileName;
    }

    // buildDirectory mixes '/' and File.separator, so where the separator is a backslash it is
    // turned into '/' for the URL.
    if ('/' != File.separatorChar) {
      tempFileName = tempFileName.replace(File.separatorChar, '/');
    }
    String result = null;
    if (baseUrl == null || !baseUrl.endsWith("/")) {
      result = baseUrl + "/" + tempFileName;
    } else {
      result = baseUrl + tempFileName;
    }
    return result;
  }

  /**
   * 删除指定工作空间对应的临时图片
   * 
   * @param workspaceURI - 工作空间URI
   */
  @Override
  public void clearCache(String workspaceURI) {
    // Deletes each entry directly under rootDir/temp whose name starts with workspaceURI plus an
    // underscore. Nothing happens when the folder is missing, or when listFiles returns null
    // because it can't be read.
    StringBuilder sb = new StringBuilder();
    sb.append(rootDir);
    if (!rootDir.endsWith(File.separator) && !rootDir.endsWith("/")) {
      sb.append('/');
    }
    sb.append(TEMP_DIR_NAME);

    String dirPrefix = workspaceURI + "_";
    File dir = new File(sb.toString());
    // 目录不存在不处理
    if (dir.exists()) {
      File[] files = dir.listFiles();
      if (files != null) {
        for (File file : files) {
          // 删除以空间URI为前缀的文件夹
          if (file.getName().startsWith(dirPrefix)) {
            Tool.deleteDir(file);
          }
        }
      }
    }
  }

  /**
   * 删除指定目录下的指定工作空间对应的缓存图片
   *
   * @param workspaceURI - 工作空间URI
   * @param directory - 根目录下的目录名称，为空时使用临时目录
   */
  @Override
  public void clearCache(String workspaceURI,String directory) {
    // Like the one-argument clearCache, except that a non-null directory replaces temp as the
    // folder searched under rootDir.
    StringBuilder sb = new StringBuilder();
    sb.append(rootDir);
    if (!rootDir.endsWith(File.separator) && !rootDir.endsWith("/")) {
      sb.append('/');
    }
    if (null != directory){
      sb.append(directory);
    }else {
      sb.append(TEMP_DIR_NAME);
    }

    String dirPrefix = workspaceURI + "_";
    File dir = new File(sb.toString());
    // 目录不存在不处理
    if (dir.exists()) {
      File[] files = dir.listFiles();
      if (files != null) {
        for (File file : files) {
          // 删除以空间URI为前缀的文件夹
          if (file.getName().startsWith(dirPrefix)) {
            Tool.deleteDir(file);
          }
        }
      }
    }
  }

}

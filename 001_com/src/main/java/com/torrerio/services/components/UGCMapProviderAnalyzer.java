/*
 * Expands each user BuildConfig into SimpleCacheBuildConfigs, one per level or scale, per
 * requested bounds and per output path. analyst picks global tiling by level for a GLOBAL 5.0
 * config and local tiling by scale otherwise. buildConfigsForPaths then calls fillBuildConfig once
 * per workspace output path. fillBuildConfig reads the map's default parameters and takes index
 * bounds from a serialized .index file, the map bounds, or the whole longitude/latitude extent. It
 * clips the requested bounds to the map and computes tile size and build bounds as BigDecimal.
 * Invalid maps and global requests on other coordinate systems throw IllegalArgumentException.
 */
package com.torrerio.services.components;

import com.torrerio.server.api.Server;
import com.torrerio.services.components.commontypes.CacheVersion;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.precache.commontypes.BigDecimalRectangle2D;
import com.torrerio.services.precache.commontypes.BuildConfig;
import com.torrerio.services.precache.commontypes.SimpleCacheBuildConfig;
import com.torrerio.services.precache.commontypes.TileType;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SerializationUtils;

class UGCMapProviderAnalyzer implements ConfigAnalyzer {
  /**
   * Supplies the localized messages for the IllegalArgumentExceptions thrown in fillBuildConfig.
   */
  static final ResourceManager resourceManager = new ResourceManager(
      "com.torrerio.services.precache.PreCacheResource");

  /**
   * Used to resolve a workspace path to its cache output paths and to its map providers.
   */
  private Server server;

  public UGCMapProviderAnalyzer(Server server) {
    this.server = server;
  }

  /**
   * Result length is the sum over configs of (levels or scales) × max(1, bounds count) × output
   * paths. For example, 3 scales, 2 bounds and 2 paths give 12 entries. An empty configs array
   * gives an empty array.
   */
  @Override
  public SimpleCacheBuildConfig[] analyst(BuildConfig[] configs) {
    List<SimpleCacheBuildConfig> simpleCacheBuildConfigList = new ArrayList<SimpleCacheBuildConfig>();
    for (BuildConfig config : configs) {
      String[] paths = PreCacheTool.getCacheOutputPathsByWorkspacePath(
          server, config.workspacePath);

      String mapName = config.mapName;
      // Global tiling needs both GLOBAL and version 5.0. Any other combination, including GLOBAL
      // with another version, falls through to local tiling by scale.
      if (TileType.GLOBAL.equals(config.tileType)
          && CacheVersion.VERSION_50.equals(config.cacheVersion)) {
        for (int j = 0; j < config.levels.length; j++) {
          int level = config.levels[j];

          Rectangle size = config.size;

          // Null or empty bounds still yield one entry per level. null is passed so
          // fillBuildConfig falls back to the full map bounds.
          if (config.bounds != null && config.bounds.length != 0) {
            for (int k = 0; k < config.bounds.length; k++) {
              Rectangle2D bounds = config.bounds[k];
              // Scale is passed as 0 because global tiles are sized by level alone.
              simpleCacheBuildConfigList.addAll(buildConfigsForPaths(
                  mapName, TileType.GLOBAL, level, 0,
                  size, bounds, paths, config));

            }
          } else {
            simpleCacheBuildConfigList.addAll(buildConfigsForPaths(mapName,
                TileType.GLOBAL, level, 0, size, null, paths, config));
          }
        }
      } else {
        for (int j = 0; j < config.scales.length; j++) {
          double scale = config.scales[j];

          Rectangle size = config.size;

          if (config.bounds != null && config.bounds.length != 0) {
            for (int k = 0; k < config.bounds.length; k++) {
              Rectangle2D bounds = config.bounds[k];
              // Level is passed as 0 because local tiles are sized by scale.
              simpleCacheBuildConfigList.addAll(buildConfigsForPaths(
                  mapName, TileType.LOCAL, 0, scale, size, bounds, paths, config));
            }
          } else {
            simpleCacheBuildConfigList.addAll(buildConfigsForPaths(mapName, TileType.LOCAL,
                0, scale, size, null, paths, config));
          }
        }

      }

    }
    SimpleCacheBuildConfig[] simpleCacheBuildConfig = new SimpleCacheBuildConfig[simpleCacheBuildConfigList
        .size()];
    simpleCacheBuildConfigList.toArray(simpleCacheBuildConfig);
    return simpleCacheBuildConfig;
  }

  /**
   * Every entry shares the same parameters and differs only in output path; an empty paths array
   * gives an empty list.
   */
  private List<SimpleCacheBuildConfig> buildConfigsForPaths(String mapName, TileType tileType,
      int level, double scale, Rectangle size, Rectangle2D bounds, String[] pathes,
      BuildConfig config) {
    List<SimpleCacheBuildConfig> list = new ArrayList<SimpleCacheBuildConfig>();
    for (String path : pathes) {
      SimpleCacheBuildConfig simpleConfig = new SimpleCacheBuildConfig();
      this.fillBuildConfig(mapName, tileType, level, scale, size, bounds, config, path,
          simpleConfig);
      list.add(simpleConfig);
    }
    return list;
  }

  /**
   * Fills simpleConfig in place, and each call looks up the map's default MapParameter from the
   * workspace providers again.
   */
  private void fillBuildConfig(String mapName, TileType tileType, int level, double scale,
      Rectangle size, Rectangle2D bounds, BuildConfig config, String path,
      SimpleCacheBuildConfig simpleConfig) {
    MapParameter mapParameter = PreCacheTool.getProvidersByWrokspacePath(server,
        config.workspacePath).getDefaultMapParameter(mapName);

    simpleConfig.tileType = tileType;
    Rectangle2D indexBounds;

    if (TileType.LOCAL.equals(tileType)) {
      // The .index name is the map name encoded character by character. If the file is missing or
      // holds something other than a Rectangle2D, readBounds gives null.
      indexBounds = readBounds(path + File.separator + urlEncodePath(mapName)
          + ".index");
      if (indexBounds == null) {
        indexBounds = new Rectangle2D(mapParameter.bounds);
      }
      // A local build needs both the index bounds and the map bounds to be valid.
      if (!indexBounds.isValid() || !mapParameter.bounds.isValid()) {
        throw new IllegalArgumentException(resourceManager.getMessage("INVALID_MAP"));
      }
      simpleConfig.scale = scale;
    } else {
      if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE
          .equals(mapParameter.prjCoordSys.type)) {
        // Global tiling always indexes against the full longitude/latitude range, whatever the
        // map's own bounds are.
        indexBounds = new Rectangle2D(-180, -90, 180, 90);
        simpleConfig.level = level;
      } else {
        throw new IllegalArgumentException(resourceManager.getMessage("MAP_PRJCOORDSYS_UNSUPPORT_GLOBALCACHE"));
      }
    }

    Rectangle2D realBounds;
    // Absent or invalid requested bounds fall back to a copy of the full map bounds.
    if (bounds == null || !bounds.isValid()) {
      realBounds = new Rectangle2D(mapParameter.bounds);
    } else {
      // clipBounds narrows the passed rectangle itself and returns it, so the entry in
      // config.bounds is changed as well.
      realBounds = this.clipBounds(bounds, mapParameter.bounds);
    }

    simpleConfig.option = new ImageOutputOption();
    // PNG is used when no format is set.
    simpleConfig.option.format = config.format == null ? OutputFormat.PNG
        : config.format;
    simpleConfig.option.transparent = config.transparent;
    simpleConfig.size = new Rectangle(size);

    // Version 5.0 always writes to "cache", while other versions keep transparent output in
    // "cache_t". The suffix is appended to path with no separator added.
    if (CacheVersion.VERSION_50.equals(config.cacheVersion)) {
      simpleConfig.cacheOutputPath = path + "cache";
    } else {
      simpleConfig.cacheOutputPath = path + (config.transparent ? "cache_t"
          : "cache");
    }
    simpleConfig.storeType = config.storeType;
    simpleConfig.cacheVersion = config.cacheVersion;
    simpleConfig.indexBounds = new Rectangle2D(indexBounds);

    if (TileType.GLOBAL.equals(tileType)) {
      // Global tiles are square and their side in degrees halves per level, 180 / 2^level. Level 0
      // gives 180 and level 3 gives 22.5.
      BigDecimal width = BigDecimal.valueOf(180 / Math.pow(2, simpleConfig.level));
      simpleConfig.tileBoundsHeight = width;
      simpleConfig.tileBoundsWidth = width;
      simpleConfig.bounds = new BigDecimalRectangle2D();
      // Global bounds take the clipped bounds as they are, with no snapping to the tile grid.
      simpleConfig.bounds.leftBottom.x = this.toDecimal(realBounds.getLeft());
      simpleConfig.bounds.leftBottom.y = this.toDecimal(realBounds.getBottom());
      simpleConfig.bounds.rightTop.x = this.toDecimal(realBounds.getRight());
      simpleConfig.bounds.rightTop.y = this.toDecimal(realBounds.getTop());
    } else {
      // Local tile size passes 1/scale as the scale denominator to calcTileHeight and
      // calcTileWidth.
      simpleConfig.tileBoundsHeight = this
          .toDecimal(calcTileHeight(1 / scale, size, mapParameter.scale,
              mapParameter.viewBounds, mapParameter.viewer));
      simpleConfig.tileBoundsWidth = this
          .toDecimal(calcTileWidth(1 / scale, size, mapParameter.scale,
              mapParameter.viewBounds, mapParameter.viewer));
      // Local bounds are widened onto the tile grid of indexBounds, so adjacent builds share tile
      // edges.
      simpleConfig.bounds = this.toBigDecimalBounds(indexBounds, realBounds,
          simpleConfig.tileBoundsWidth, simpleConfig.tileBoundsHeight);
    }
  }

  private Rectangle2D clipBounds(Rectangle2D bounds, Rectangle2D clipBounds) {
    if (!Rectangle2D.isIntersected(bounds, clipBounds)) {
      return new Rectangle2D(clipBounds);
    }
    if (bounds.getBottom() < clipBounds.getBottom()) {
      bounds.setBottom(clipBounds.getBottom());
    }
    if (bounds.getLeft() < clipBounds.getLeft()) {
      bounds.setLeft(clipBounds.getLeft());
    }

    if (bounds.getRight() > clipBounds.getRight()) {
      bounds.setRight(clipBounds.getRight());
    }
    if (bounds.getTop() > clipBounds.getTop()) {
      bounds.setTop(clipBounds.getTop());
    }

    return bounds;
  }

  /**
   * Scales the viewer bounds width by the tile-to-viewer pixel ratio and by viewer scale over
   * scaleDenominator. Example: viewer scale 2, tile width 256, bounds width 1000, denominator 4,
   * viewer width 512 gives (2×256×1000)/(4×512) = 250.
   */
  private double calcTileWidth(double scaleDenominator, Rectangle imageSize,
      double curViewerScale, Rectangle2D curViewerBounds, Rectangle curViewer) {
    return (curViewerScale * imageSize.getWidth() * curViewerBounds.width())
        / (scaleDenominator * curViewer.getWidth());
  }

  /**
   * Same formula as calcTileWidth, applied to heights.
   */
  private double calcTileHeight(double scaleDenominator, Rectangle imageSize,
      double curViewerScale, Rectangle2D curViewerBounds, Rectangle curViewer) {
    return (curViewerScale * imageSize.getHeight() * curViewerBounds.height())
        / (scaleDenominator * curViewer.getHeight());

  }

  // Snaps the bounds outward onto the tile grid anchored at the index bounds' left and top edges.
  private BigDecimalRectangle2D toBigDecimalBounds(Rectangle2D indexBounds,
      Rectangle2D bounds, BigDecimal tileWidth, BigDecimal tileHeight) {
    // Example with index left 0, index top 100, tile 10, and bounds left 13, bottom 42, right 37,
    // top 88: the result is x 10, y 40, toX 40, toY 90.
    BigDecimal x = this.floorOffset(bounds.getLeft(), indexBounds.getLeft(), tileWidth);
    BigDecimal y = this.snapUp(bounds.getBottom(), indexBounds.getTop(), tileHeight);

    BigDecimal toX = this.ceilOffset(bounds.getRight(), indexBounds.getLeft(), tileWidth);
    BigDecimal toY = this.snapDown(bounds.getTop(), indexBounds.getTop(), tileHeight);

    BigDecimalRectangle2D big = new BigDecimalRectangle2D();

    big.leftBottom.x = x;
    big.leftBottom.y = y;
    big.rightTop.x = toX;
    big.rightTop.y = toY;
    return big;
  }

  /**
   * Gives the grid line at or above value on a grid stepping down from offset. num counts whole
   * tiles truncated toward zero, and drops by one when value lies above offset. Example: offset
   * 100, tile 10, value 105 gives off -5 and num 0 then -1, so the result is 110.
   */
  private BigDecimal snapDown(double value, double offset, BigDecimal resolution) {
    double off = offset - value;
    long num = (long) (off / resolution.doubleValue());
    if (off < 0) {
      num -= 1;
    }

    return this.toDecimal(offset).subtract(resolution.multiply(this.toDecimal(num)));
  }

  /**
   * Gives the grid line strictly below value, so a value already on a line still moves one tile
   * lower. Example: offset 100, tile 10, value 40 gives off 60 and num 6 then 7, so the result is
   * 30.
   */
  private BigDecimal snapUp(double value, double offset, BigDecimal resolution) {
    double off = offset - value;
    long num = (long) (off / resolution.doubleValue());
    if (off >= 0) {
      num += 1;
    }

    return this.toDecimal(offset).subtract(resolution.multiply(this.toDecimal(num)));
  }

  /**
   * Gives the grid line strictly right of value, so a right edge lying on a line gains one extra
   * tile. Example: offset 0, tile 10, value 40 gives num 4 then 5, so the result is 50.
   */
  private BigDecimal ceilOffset(double value, double offset, BigDecimal resolution) {
    double off = value - offset;
    long num = (long) (off / resolution.doubleValue());
    if (off >= 0) {
      num += 1;
    }

    return this.toDecimal(offset).add(resolution.multiply(this.toDecimal(num)));
  }

  /**
   * Gives the grid line at or left of value. For a value left of offset, truncation toward zero is
   * corrected by one. Example: offset 0, tile 10, value -3 gives num 0 then -1, so the result is
   * -10.
   */
  private BigDecimal floorOffset(double value, double offset, BigDecimal resolution) {
    double off = value - offset;
    long num = (long) (off / resolution.doubleValue());
    if (off < 0) {
      num -= 1;
    }

    return this.toDecimal(offset).add(resolution.multiply(this.toDecimal(num)));
  }

  /**
   * Only an IOException, such as opening a missing file, returns null here. Errors inside Commons
   * Lang's deserialize surface as SerializationException and propagate. The stream is closed in
   * every case.
   */
  private Rectangle2D readBounds(String indexPath) {
    Rectangle2D bounds = null;
    FileInputStream inputStream = null;
    try {
      inputStream = FileUtils.openInputStream(new File(indexPath));
      Object obj = SerializationUtils
          .deserialize(inputStream);
      if (obj instanceof Rectangle2D) {
        bounds = (Rectangle2D) obj;
      }
    } catch (IOException e) {
      return null;
    } finally {
      IOUtils.closeQuietly(inputStream);
    }
    return bounds;
  }

  /**
   * Encodes each character with URLEncoder in UTF-8 but writes a space as %20 instead of '+', so
   * "my map" becomes "my%20map". If UTF-8 is unsupported, only spaces are replaced.
   */
  private String urlEncodePath(String path) {
    try {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < path.length(); i++) {
        String character = path.substring(i, i + 1);
        if (" ".equals(character)) {
          sb.append("%20");
        } else {
          sb.append(URLEncoder.encode(character, "UTF-8"));
        }

      }
      return sb.toString();
    } catch (UnsupportedEncodingException e) {
      if (path.contains(" ")) {
        return path.replace(" ", "%20");
      }
      return path;
    }
  }

  /**
   * BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 stays 0.1 rather than its
   * exact binary expansion.
   */
  private BigDecimal toDecimal(double value) {
    return BigDecimal.valueOf(value);
  }

}

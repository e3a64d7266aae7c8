/*
 * Exposes a Mapbox-style vector tile cache on disk as a read-only tileset: fromConfigFile reads an
 * .inf or .sci config through the cache writer, builds the VectorMetaData, snaps its levels to
 * preset pyramid tables and then loads the style and sprite list. Tile reads map a requested
 * resolution to a level directory through cacheOutputResolutions and then read either a plain x/y
 * file or an entry in a compact file, depending on the storage type from the config. The style,
 * sprite, font and tile getters all resolve paths against outputFolder, so fromConfigFile must
 * succeed before any of them is called. Write, delete and version operations do nothing here.
 */
package com.torrerio.services.tilesource.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.UGCCacheWriter;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.tilesource.VersionUpdate;
import com.torrerio.services.tilesource.ugcv5.CacheWriterWithoutUgo;
import com.torrerio.services.tilesource.ugcv5.UGCCacheWriterFactory;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class MVTFilesTileset implements Tileset<VectorMetaData, ImageTileInfo> {
  private static final String sourcesKey = "sources";
  /**
   * Parallel by index with meterResolutions and degreeResolutions: when a level is snapped to
   * entry j of either resolution table, it takes the denominator at the same j.
   */
  private static final double[] presetScaleDenominators = {
    2.958293554545656E8,
    1.479146777272828E8,
    7.39573388636414E7,
    3.69786694318207E7,
    1.848933471591035E7,
    9.244667357955175E6,
    4.622333678977587E6,
    2.3111668394887936E6,
    1.1555834197443968E6,
    577791.7098721984,
    288895.8549360992,
    144447.9274680496,
    72223.9637340248,
    36111.9818670124,
    18055.9909335062,
    9027.9954667531,
    4513.99773337655,
    2256.998866688275,
    1128.4994333441375,
    564.2497166720688,
    282.1248583360344,
    141.0624291680172
  };
  private static final double[] presetScaleValues = {
    3.3803271432053105e-09,
    6.760654286410621e-09,
    1.3521308572821242e-08,
    2.7042617145642484e-08,
    5.408523429128497e-08,
    1.0817046858256994e-07,
    2.1634093716513987e-07,
    4.3268187433027975e-07,
    8.653637486605595e-07,
    1.730727497321119e-06,
    3.461454994642238e-06,
    6.922909989284476e-06,
    1.3845819978568952e-05,
    2.7691639957137904e-05,
    5.538327991427581e-05,
    0.00011076655982855162,
    0.00022153311965710323,
    0.00044306623931420646,
    0.0008861324786284129,
    0.0017722649572568258,
    0.0035445299145136517,
    0.007089059829027303
  };
  private static final double[] meterResolutions = {
    78271.51696402045,
    39135.75848201023,
    19567.879241005114,
    9783.939620502557,
    4891.969810251278,
    2445.984905125639,
    1222.9924525628196,
    611.4962262814098,
    305.7481131407049,
    152.87405657035245,
    76.43702828517623,
    38.21851414258811,
    19.109257071294056,
    9.554628535647028,
    4.777314267823514,
    2.388657133911757,
    1.1943285669558785,
    0.5971642834779393,
    0.29858214173896963,
    0.14929107086948482,
    0.07464553543474241,
    0.037322767717371204
  };
  private static final double[] degreeResolutions = {
    0.7031249999999998,
    0.3515624999999999,
    0.17578124999999994,
    0.08789062499999997,
    0.043945312499999986,
    0.021972656249999993,
    0.010986328124999997,
    0.005493164062499998,
    0.002746582031249999,
    0.0013732910156249996,
    0.0006866455078124998,
    0.0003433227539062499,
    0.00017166137695312495,
    8.583068847656247e-05,
    4.2915344238281236e-05,
    2.1457672119140618e-05,
    1.0728836059570309e-05,
    5.3644180297851546e-06,
    2.6822090148925773e-06,
    1.3411045074462886e-06,
    6.705522537231443e-07,
    3.3527612686157216e-07
  };
  /**
   * Maps each level caption (used as the directory name under tiles) to that level's resolution;
   * getMVTTilePath searches it to pick the directory for a tile.
   */
  private Map<String, Double> cacheOutputResolutions = new HashMap();
  private static ResourceManager resourceManager = new ResourceManager("resource.TileSourceProvider");
  private static LocLogger logger = LogUtil.getLocLogger(MVTFilesTileset.class, resourceManager);
  private static final String charsetName = "utf-8";
  private static final String tilesDirName = "tiles";
  private static final String dotString = ".";
  private static final String jsonExtensionName = "json";
  private static final String jsonSuffix = ".json";
  private VectorMetaData metaData;
  private double dpi;
  private File outputFolder;
  private File configFile;
  private CacheWriterWithoutUgo cacheWriter = new CacheWriterWithoutUgo();
  /**
   * Used only to read tiles out of compact storage files, while cacheWriter supplies config values
   * and tile paths.
   */
  private UGCCacheWriter ugcCacheWriter = UGCCacheWriterFactory.newInstance();
  private String formatName = "mvt";
  private JSONObject styleJson;
  private String[] spriteNames;
  /**
   * Set from the config's storage type and chooses between compact-file reads and plain per-tile
   * files in readTileBytes and getMVTTilePath.
   */
  private boolean compactStorage;

  public MVTFilesTileset() {
  }

  public void setMetaData(VectorMetaData metaData) {
    this.metaData = metaData;
  }

  public void fromConfigFile(File configFile) {
    // The config must be an existing regular file named .inf or .sci; anything else, including
    // null, throws IllegalArgumentException.
    if (configFile != null && configFile.isFile() && configFile.exists()) {
      this.configFile = configFile;
      String name = configFile.getName();
      if (!name.endsWith(".inf") && !name.endsWith(".sci")) {
        throw new IllegalArgumentException(resourceManager.getMessage("UGCV5TileSet.FromConfigFile.InValidConfigName"));
      } else {
        try {
          // A failed read stops configuration here, so the getters below never run on unread
          // writer state.
          this.cacheWriter.fromConfigFile(configFile.getAbsolutePath());
        } catch (Exception e) {
          e.printStackTrace();
          throw new IllegalArgumentException(e);
        }

        // dpi is set before any call to resolutionsFromScale, which needs it to turn scales into
        // resolutions.
        this.dpi = this.cacheWriter.getDPI();
        // A .sci config sits directly in the output folder, while an .inf config sits one level
        // deeper, so its grandparent folder is used.
        this.outputFolder = this.resolveOutputFolder(configFile);
        this.cacheWriter.setOutputFolder(this.outputFolder.getAbsolutePath());
        this.cacheWriter.setTileSize(512);
        VectorMetaData metaData = new VectorMetaData();
        metaData.mapName = this.cacheWriter.getCacheName();
        metaData.mapStatusHashCode = this.cacheWriter.getHashCode();
        metaData.tileHeight = 512;
        metaData.tileWidth = 512;
        metaData.bounds = this.cacheWriter.getCacheBounds();
        metaData.indexBounds = this.cacheWriter.getIndexBounds();
        metaData.prjCoordSys = this.cacheWriter.getPrjCoordSys();
        // The tile origin is the top-left corner of the index bounds.
        metaData.originalPoint = new Point2D(this.cacheWriter.getIndexBounds().getLeft(), this.cacheWriter.getIndexBounds().getTop());
        PrjCoordSys prjCoordSys = this.cacheWriter.getPrjCoordSys();

        try {
          // On a conversion failure only a warning is logged and the bounds read from the config
          // are kept.
          metaData.bounds = CoordinateConversionTool.convert(metaData.bounds, prjCoordSys, metaData.prjCoordSys);
        } catch (Exception e) {
          logger.warn("Coordinate conversion failed.");
          logger.debug("Coordinate conversion failed.", e);
        }

        // Must come before the caption loop below, because resolutionsFromScale reads prjCoordSys
        // through getMetaData.
        this.setMetaData(metaData);
        Map<Double, String> scales = this.cacheWriter.getCacheScaleCaptions();
        Set<Double> keySet = scales.keySet();
        Double[] keys = keySet.toArray(new Double[keySet.size()]);

        // Fills the caption-to-resolution map one scale at a time, so each caption gets the
        // resolution of its own scale.
        for (Double key : keys) {
          String value = scales.get(key);
          double[] resolution = this.resolutionsFromScale(new Double[]{key});
          this.cacheOutputResolutions.put(value, resolution[0]);
        }

        // Sorting the scales ascending and inverting them gives denominators from coarse to fine,
        // e.g. scales 1e-6 and 2e-6 become denominators 1,000,000 and 500,000.
        Arrays.sort(keys);
        double[] doubles = new double[keys.length];

        int i;
        for(i = 0; i < keys.length; ++i) {
          doubles[i] = 1.0D / keys[i];
        }

        metaData.scaleDenominators = doubles;
        metaData.resolutions = this.resolutionsFromScale(keys);
        // Only METER uses the meter table; every other unit falls through to the degree table.
        Unit unit = metaData.prjCoordSys.coordUnit;
        Unit coordUnit = metaData.prjCoordSys.coordUnit;
        int j;
        // snap each resolution to the matching standard pyramid level
        if (unit == Unit.METER) {
          // For each level, the first table entry judged equal within the exponent-based tolerance
          // replaces both its resolution and its denominator; a level with no match keeps its
          // computed values.
          for(i = 0; i < metaData.resolutions.length; ++i) {
            for(j = 0; j < meterResolutions.length; ++j) {
              int exponent = MVTTilesetUtil.getMinExponent(metaData.resolutions[i], meterResolutions[j]);
              if (MBTilesUtil.isResolutionEqualsOrNot(metaData.resolutions[i], meterResolutions[j], exponent)) {
                metaData.resolutions[i] = meterResolutions[j];
                metaData.scaleDenominators[i] = presetScaleDenominators[j];
                break;
              }
            }
          }
        } else {
          for(i = 0; i < metaData.resolutions.length; ++i) {
            for(j = 0; j < degreeResolutions.length; ++j) {
              int exponent = MVTTilesetUtil.getMinExponent(metaData.resolutions[i], degreeResolutions[j]);
              if (MBTilesUtil.isResolutionEqualsOrNot(metaData.resolutions[i], degreeResolutions[j], exponent)) {
                metaData.resolutions[i] = degreeResolutions[j];
                metaData.scaleDenominators[i] = presetScaleDenominators[j];
                break;
              }
            }
          }
        }

        // Loading the style last lets it use the finished metadata for tile size and the cache
        // name.
        this.compactStorage = this.cacheWriter.getStorageType() == StorageType.Compact;
        this.loadStyle();
      }
    } else {
      throw new IllegalArgumentException(resourceManager.getMessage("UGCV5TileSet.V5ConfigFile.null"));
    }
  }

  /**
   * Reads styles/style.json from the output folder. If reading fails, styleJson stays null and
   * no tile URLs are registered.
   */
  private void loadStyle() {
    // Reads styles/style.json from the output folder. If reading fails, styleJson stays null and
    // no tile URLs are registered.
    File styleJsonFile = new File(this.outputFolder, StringUtils.join(new String[]{"/styles/style.json"}));

    try {
      this.styleJson = JSON.parseObject(FileUtils.readFileToString(styleJsonFile, "utf-8"));
    } catch (IOException e) {
      logger.warn("load style failed.");
      logger.debug("load style failed.", e);
    }

    // Sprite names are loaded even when there is no style, so listMVTSprites still works without
    // one.
    this.loadSpriteNames();
    if (this.styleJson == null) {
      return;
    }
    JSONObject mvtSources = (JSONObject)this.styleJson.get("sources");
    // Adds tile URLs for this cache to each source in the style, using the cache name and the
    // 512-pixel tile size set in fromConfigFile.
    MVTTilesetUtil.addTileUrls(mvtSources, this.getName(), this.metaData.tileWidth, this.metaData.tileHeight);
  }

  private void loadSpriteNames() {
    try {
      File mvtSpritesFolder = new File(this.outputFolder, StringUtils.join(new String[]{"/sprites"}));
      if (mvtSpritesFolder.isDirectory()) {
        // The second filter rejects every directory, so only .json files directly inside sprites
        // are listed, with any case of the extension.
        List<File> jsonFiles = Lists.newArrayList(FileUtils.listFiles(mvtSpritesFolder, new IOFileFilter() {
          public boolean accept(File file) {
            if (file == null) {
              return false;
            } else {
              String fileName = file.getName();
              return StringUtils.endsWithIgnoreCase(fileName, ".json");
            }
          }

          public boolean accept(File dir, String name) {
            return StringUtils.endsWithIgnoreCase(name, ".json");
          }
        }, new IOFileFilter() {
          public boolean accept(File file) {
            return false;
          }

          public boolean accept(File dir, String name) {
            return false;
          }
        }));
        Collections.sort(jsonFiles, (file1, file2) -> {
          return file1.getName().length() - file2.getName().length();
        });
        Iterator iterator = jsonFiles.iterator();
        List retList = Lists.newArrayList();

        while(iterator.hasNext()) {
          File jsonFile = (File)iterator.next();
          if (jsonFile == null) {
            continue;
          }

          String name = jsonFile.getName();
          retList.add(StringUtils.substringBeforeLast(name, "."));
        }

        // On any exception the previous value stays, which is null if no earlier load succeeded; a
        // missing sprites folder gives an empty array instead.
        this.spriteNames = (String[])retList.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
      } else {
        this.spriteNames = ArrayUtils.EMPTY_STRING_ARRAY;
      }
    } catch (Exception e) {
      logger.warn("Init mvt sprites Failed.");
      logger.debug("Init mvt sprites Failed.", e);
    }

  }

  /**
   * Converts each scale to a resolution at the configured dpi in the units of the projection; with
   * no projection every result is 0.
   */
  protected double[] resolutionsFromScale(Double[] scales) {
    VectorMetaData metaData = this.getMetaData();
    double[] result = new double[scales.length];
    PrjCoordSys prjCoordSys = metaData.prjCoordSys;

    for(int i = 0; i < scales.length; ++i) {
      double resolution = 0.0D;
      if (metaData.prjCoordSys != null) {
        resolution = TileTool.scaleToResolution(scales[i], this.dpi, prjCoordSys.coordUnit);
      }

      result[i] = resolution;
    }

    return result;
  }

  private File resolveOutputFolder(File configFile) {
    // Same folder rule as described in fromConfigFile: the parent folder for .sci, the grandparent
    // folder otherwise.
    return configFile.getName().endsWith(".sci") ? configFile.getParentFile() : configFile.getParentFile().getParentFile();
  }

  public VectorMetaData getMetaData() {
    return this.metaData;
  }

  public Map<String, Double> getCacheOutputWithResolutions() {
    return this.cacheOutputResolutions;
  }

  public List<TileVersion> getVersions() {
    return Lists.newArrayList();
  }

  public TileVersion createTileVersion(String tlcString, String brcString, VersionUpdate versionUpdate) {
    return null;
  }

  public void put(ImageTileInfo tile) throws PutTileFailedException {
  }

  /**
   * Copies the tile's position and level into the result; tileData is null when the tile can't be
   * read.
   */
  public ImageTileInfo get(Tile tile) {
    if (tile == null) {
      return null;
    } else {
      ImageTileInfo tileInfo = new ImageTileInfo();
      tileInfo.formatName = this.formatName;
      tileInfo.resolution = tile.resolution;
      tileInfo.scaleDenominator = tile.scaleDenominator;
      tileInfo.x = tile.x;
      tileInfo.y = tile.y;
      tileInfo.tileData = this.readTileBytes(tile);
      return tileInfo;
    }
  }

  private byte[] readTileBytes(Tile tile) {
    File tileFile = new File(this.getMVTTilePath(tile));
    if (logger.isDebugEnabled()) {
      logger.debug("request mvt tile path:" + tileFile.getAbsolutePath());
    }

    if (this.compactStorage) {
      // In compact storage the path names a bundle file, and the tile is read out of it by its x
      // and y.
      return this.ugcCacheWriter.getTileFromCompactFile(tileFile, null, Long.valueOf(tile.x).intValue(), Long.valueOf(tile.y).intValue());
    } else {
      try {
        // Reads the whole file; a missing or unreadable file gives null, logged only at debug
        // level.
        return FileUtils.readFileToByteArray(tileFile);
      } catch (IOException e) {
        logger.debug(e.getMessage(), e);
        return null;
      }
    }
  }

  public String getMVTTilePath(Tile tile) {
    // Builds outputFolder/tiles/<caption>/ followed by either the compact bundle path or x/y.mvt.
    String tilePathBuilder = this.outputFolder.getAbsolutePath();
    StringBuilder tilePath = new StringBuilder();
    tilePath.append(tilePathBuilder);
    if (!tilePathBuilder.endsWith("/") && !tilePathBuilder.endsWith("\\")) {
      tilePath.append(File.separator);
    }

    tilePath.append("tiles");
    tilePath.append(File.separator);
    String zDir = "0";
    // Takes the first caption whose resolution matches within tolerance; the HashMap has no fixed
    // order, so two matching captions would be picked unpredictably, and no match falls back to
    // directory 0.
    Iterator resolutionIterator = this.cacheOutputResolutions.entrySet().iterator();

    while(resolutionIterator.hasNext()) {
      Map.Entry<String, Double> entry = (Map.Entry)resolutionIterator.next();
      String zDirTemp = entry.getKey();
      Double resolutionOutput = entry.getValue();
      int exponent = MVTTilesetUtil.getMinExponent(tile.resolution, resolutionOutput);
      if (MBTilesUtil.isResolutionEqualsOrNot(tile.resolution, resolutionOutput, exponent)) {
        zDir = zDirTemp;
        break;
      }
    }

    // Example: outputFolder /data/cache, caption 5, x 3 and y 7 in plain storage give
    // /data/cache/tiles/5/3/7.mvt.
    tilePath.append(zDir);
    tilePath.append(File.separator);
    if (this.compactStorage) {
      double scaleDenominator = 0.0D;
      Map<Double, String> cacheCaptions = this.cacheWriter.getCacheScaleCaptions();
      Iterator captionIterator = cacheCaptions.entrySet().iterator();

      // Finds the map key whose caption equals the chosen directory, ignoring case, because the
      // writer locates compact files by that key; with no match it stays 0.
      while(captionIterator.hasNext()) {
        Map.Entry<Double, String> entry = (Map.Entry)captionIterator.next();
        if (StringUtils.equalsIgnoreCase((CharSequence)entry.getValue(), String.valueOf(zDir))) {
          scaleDenominator = entry.getKey();
          break;
        }
      }

      tilePath.append(this.buildCachePath(scaleDenominator, Long.valueOf(tile.x).intValue(), Long.valueOf(tile.y).intValue()));
    } else {
      tilePath.append(this.buildTileFileName(Long.valueOf(tile.x).intValue(), Long.valueOf(tile.y).intValue()));
    }

    return tilePath.toString();
  }

  private String buildCachePath(double scaleDenominator, int x, int y) {
    // The writer's path argument order is y then x, and only its last two parts, the parent folder
    // name and the file name, are kept to append under the level directory.
    String absolutionPath = this.cacheWriter.getTilePath(scaleDenominator, y, x);
    File file = new File(absolutionPath);
    StringBuilder buffer = new StringBuilder();
    buffer.append(file.getParentFile().getName());
    buffer.append(File.separator);
    buffer.append(file.getName());
    return buffer.toString();
  }

  private String buildTileFileName(int x, int y) {
    StringBuilder tileFileName = new StringBuilder();
    tileFileName.append(x);
    tileFileName.append(File.separator);
    tileFileName.append(Long.valueOf((long)y));
    tileFileName.append(".");
    // The extension is the lower-cased format name, so it is .mvt here.
    tileFileName.append(this.formatName.toLowerCase());
    return tileFileName.toString();
  }

  private double getScaleDenominatorByResolution(double inResolution) {
    // Levels are compared by their string form from MBTilesUtil rather than as doubles; with no
    // match the denominator is 1.0.
    double[] resolutions = this.getMetaData().resolutions;

    for(int i = 0; i < resolutions.length; ++i) {
      String resolutionKey = MBTilesUtil.getResolutionString(resolutions[i]);
      String inResolutionKey = MBTilesUtil.getResolutionString(inResolution);
      if (StringUtils.equals(resolutionKey, inResolutionKey)) {
        return this.getMetaData().scaleDenominators[i];
      }
    }

    return 1.0D;
  }

  public void deleteAll() {
  }

  public void delete(List<Tile> tiles) {
  }

  public boolean exists(Tile tile) {
    // Reads the whole tile to answer, so the check costs as much as a read; an empty or missing
    // tile counts as absent.
    byte[] bytes = this.readTileBytes(tile);
    return ArrayUtils.isNotEmpty(bytes);
  }

  public void close() {
  }

  public String getName() {
    return this.cacheWriter.getCacheName();
  }

  public boolean append(double[] scales, double[] resolutions, Rectangle2D bounds, String versionName) {
    return false;
  }

  public void clear(Rectangle2D area) {
  }

  public TilesetDesc getTilesetDesc() {
    return null;
  }

  /**
   * Falls back to scaling linearly from the first level, e.g. a first resolution of 100 at
   * denominator 1,000,000 gives 50 for 500,000; with no levels it returns -1.
   */
  public double findResolutionByScaleDenominator(double scale) {
    double result = this.metaData.findResolutionByScaleDenominator(scale);
    if (result > 0.0D) {
      return result;
    } else if (ArrayUtils.isNotEmpty(this.metaData.resolutions)) {
      return scale * this.metaData.resolutions[0] / this.metaData.scaleDenominators[0];
    } else {
      return -1.0D;
    }
  }

  public JSONObject getMVTStyleJson() {
    if (this.styleJson != null) {
      // Returns a copy made by serializing and parsing again, so callers can change it without
      // touching the stored style.
      return JSONObject.parseObject(this.styleJson.toJSONString());
    } else {
      return this.styleJson;
    }
  }

  public String[] listMVTSprites() {
    return this.spriteNames;
  }

  public String getMVTSpriteJson(String spriteName) {
    try {
      // The name is joined into sprites/<name>.json and read only if its canonical path stays
      // under the sprites folder, so a name such as ../styles/style gives null.
      File spriteJson = new File(this.outputFolder, StringUtils.join(new String[]{"/sprites/", spriteName, ".", "json"}));
      if (!this.isInsideFolder(spriteJson, new File(this.outputFolder, "sprites"))) {
        return null;
      }
      return FileUtils.readFileToString(spriteJson, "utf-8");
    } catch (IOException e) {
      return null;
    }
  }

  public byte[] getMVTSpriteResource(String spriteName) {
    try {
      // Same containment rule as getMVTSpriteJson, for the matching .png image.
      File spriteImage = new File(this.outputFolder, StringUtils.join(new String[]{"/sprites/", spriteName, ".", "png"}));
      if (!this.isInsideFolder(spriteImage, new File(this.outputFolder, "sprites"))) {
        return null;
      }
      return FileUtils.readFileToByteArray(spriteImage);
    } catch (IOException e) {
      return null;
    }
  }

  public byte[] getSDFFonts(String fontName, String range) {
    try {
      // Builds fonts/<fontName>/<range>.pbf and requires its canonical path to stay under the
      // fonts folder; a failed read or path check gives null.
      File sdfFonts = new File(this.outputFolder, StringUtils.join(new String[]{"/fonts/", fontName, "/", range, ".", "pbf"}));
      if (!this.isInsideFolder(sdfFonts, new File(this.outputFolder, "fonts"))) {
        return null;
      }
      return FileUtils.readFileToByteArray(sdfFonts);
    } catch (IOException e) {
      return null;
    }
  }

  private boolean isInsideFolder(File file, File folder) throws IOException {
    // The trailing separator makes a sibling folder with a longer name, such as sprites2, fail the
    // prefix check.
    String folderPath = folder.getCanonicalPath() + File.separator;
    return file.getCanonicalPath().startsWith(folderPath);
  }

}

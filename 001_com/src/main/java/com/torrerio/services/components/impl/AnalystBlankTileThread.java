/*
 * Runs one background analysis that turns a set of blank ("white") tile indices for one scale into
 * merged map regions and publishes them on a shared ScaleBlankTileInfo. The constructor captures
 * the grid origin, the tile size in map units and the scale from the build config. run() groups
 * the tiles through WhiteTileAnalysisUtil, converts each tile to a rectangle with tileToRegion,
 * and unions each group into one BlankRegion. Other code can poll tileInfo.completed, which run()
 * sets on success and which its uncaught-exception handler also sets.
 */
package com.torrerio.services.components.impl;

import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Point2Ds;
import com.torrerio.services.components.commontypes.BlankRegion;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TileIndex;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.tilesource.impl.KeyValueStore;
import com.torrerio.services.util.ResourceManager;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 分析空白切片线程类，开启线程实现调用分析接口分析
 */
class AnalystBlankTileThread extends Thread {

  private static ResourceManager resource = new ResourceManager(
          "com.torrerio.services.components.tileserverresource");
  private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resource);
  private static LocLogger logger = loggerFactory.getLocLogger(AnalystBlankTileThread.class);
  private String cacheName;
  private double scaleDenominator;
  private Set<TileIndex> whiteTiles;
  private ScaleBlankTileInfo tileInfo;
  /**
   * Top-left corner of the tile grid in map units. Column indices step right by tileWidth; row
   * indices step down by tileHeight.
   */
  private BigDecimal originX;
  private BigDecimal originY;
  private BigDecimal tileWidth;
  private BigDecimal tileHeight;
  /**
   * Passed through to WhiteTileAnalysisUtil.analyst along with the cache name and scale.
   */
  private KeyValueStore store;

  public AnalystBlankTileThread(String cacheName, Point2D coord, ScaleBuildConfig scaleBuildConfig,
                                Set<TileIndex> whiteTiles, ScaleBlankTileInfo tileInfo, KeyValueStore store) {

    this.cacheName = cacheName;
    this.originX = new BigDecimal(coord.x);
    this.originY = new BigDecimal(coord.y);
    this.tileWidth = scaleBuildConfig.tileBoundsWidth;
    this.tileHeight = scaleBuildConfig.tileBoundsHeight;
    this.tileInfo = tileInfo;
    this.whiteTiles = whiteTiles;
    this.scaleDenominator = scaleBuildConfig.scaleDenominator;
    this.store = store;
  }


  @Override
  public void run() {
    // When analysis fails, the handler logs the error and marks tileInfo as completed with no
    // regions, so that pollers stop waiting.
    Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      @Override
      public void uncaughtException(Thread t, Throwable e) {
        logger.error("blank tile analysis thread exit:" + t.getName(), e);
        tileInfo.blankRegions = new BlankRegion[0];
        tileInfo.completed = true;
      }
    });
    // With no white tiles, run() returns early and leaves tileInfo untouched, including its
    // completed flag.
    if (whiteTiles == null || whiteTiles.size() == 0) {
      logger.debug("no white tile infos");
      return;
    }

    logger.debug("blank tile analysis thread started:" + this.getName());
    List<MultiTile> multiTileList = WhiteTileAnalysisUtil.analyst(cacheName, scaleDenominator, whiteTiles, store);
    int size = multiTileList.size();

    // Slot i of blankRegions matches group i of the analysis result.
    TileIndex[][] allTileInfos = new TileIndex[size][];
    tileInfo.blankRegions = new BlankRegion[size];
    for (int i = 0; i < size; i++) {
      allTileInfos[i] = multiTileList.get(i).getAllTile();

      // A group with no tiles leaves its blankRegions slot null, but it still counts towards the
      // totals set below.
      if (allTileInfos[i].length > 0) {
        GeoRegion region = tileToRegion(allTileInfos[i][0]);
        // The union is folded one tile at a time, and each result is cast back to GeoRegion. For
        // example, two side-by-side tiles merge into one rectangle twice as wide.
        for (int j = 1; j < allTileInfos[i].length; j++) {
          region = (GeoRegion) Geometrist.union(region, tileToRegion(allTileInfos[i][j]));
        }
        tileInfo.blankRegions[i] = new BlankRegion(CommontypesConversion.getGeometry(region));
      }
    }

    tileInfo.completed = true;
    // All three counters are set to the number of groups, not the number of tiles.
    tileInfo.totalBlankRegionCount = size;
    tileInfo.currentScaleBlankRegionCount = size;
    tileInfo.noneCount = size;
    logger.debug("blank tile analysis thread quit:" + this.getName());
  }

  /**
   * 将左上为原点的切片索引转换为SuperMap.data.GeoRegion
   */
  private GeoRegion tileToRegion(TileIndex tileIndex) {
    // Edges are computed exactly in BigDecimal and converted to double only once. Example: origin
    // (100, 50), tile 10x10, column 2, row 3 gives left 120, right 130, top 20, bottom 10.
    BigDecimal left = originX.add(tileWidth.multiply(indexToCoordinate(tileIndex.columnIndex)));
    BigDecimal right = left.add(tileWidth); // right = left + tileWidth
    BigDecimal top = originY.subtract(tileHeight.multiply(indexToCoordinate(tileIndex.rowIndex)));
    BigDecimal bottom = top.subtract(tileHeight); // bottom = top - tileHeight

    // 转换为double类型
    double dLeft = left.doubleValue();
    double dRight = right.doubleValue();
    double dTop = top.doubleValue();
    double dBottom = bottom.doubleValue();

    // 左侧边
    com.torrerio.data.Point2D p1 = new com.torrerio.data.Point2D(dLeft, dBottom);
    com.torrerio.data.Point2D p2 = new com.torrerio.data.Point2D(dLeft, dTop);
    // 上侧边
    com.torrerio.data.Point2D p3 = new com.torrerio.data.Point2D(dRight, dTop);
    // 右侧边
    com.torrerio.data.Point2D p4 = new com.torrerio.data.Point2D(dRight, dBottom);
    // 底边
    com.torrerio.data.Point2D p5 = new com.torrerio.data.Point2D(dLeft, dBottom);
    // The ring starts and ends at the bottom-left corner and runs up, right and down, so p5
    // repeats p1 to close the polygon.
    Point2Ds points = new Point2Ds(new com.torrerio.data.Point2D[] { p1, p2, p3, p4, p5 });

    return new GeoRegion(points);
  }

  /**
   * 切片索引转换为 BigDecimal
   */
  private BigDecimal indexToCoordinate(int index) {
    return new BigDecimal(index);
  }
}

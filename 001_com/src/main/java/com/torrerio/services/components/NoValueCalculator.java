/*
 * Marks which tiles of a tile matrix lie completely inside a region flagged as having no features.
 * Each constructor converts its tile regions to JTS geometries and stores each region's setting
 * under its geometry. calculate then derives every tile's bounds from an origin and a tile size
 * and tests them against each stored region whose color type is NOFEATURESPIC.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.JTSGeometris;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileColorType;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileRegion;
import com.torrerio.services.components.commontypes.TileRegionSetting;
import com.vividsolutions.jts.geom.Geometry;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 无值区域计算器
 */
public class NoValueCalculator {
  /**
   * A region with a null setting cannot be stored here, because ConcurrentHashMap rejects null
   * values and put throws NullPointerException.
   */
  private java.util.Map<Geometry, TileRegionSetting> tileRegionSettings = new ConcurrentHashMap<>();

  /**
   * A null list leaves the map empty, so calculate marks every tile false; null entries and
   * regions whose geometry converts to null are skipped.
   */
  public NoValueCalculator(List<TileRegion> tileRegions) {
    if (null == tileRegions) {
      return;
    }
    for (TileRegion tileRegion : tileRegions) {
      if (null == tileRegion) {
        continue;
      }
      Geometry jtsGeometry = tileRegion.toJTSGeometry();
      if (null != jtsGeometry) {
        tileRegionSettings.put(jtsGeometry, tileRegion.setting);
      }
    }
  }

  public NoValueCalculator(TileRegion tileRegion) {
    if (null == tileRegion) {
      return;
    }
    Geometry jtsGeometry = tileRegion.toJTSGeometry();
    if (null != jtsGeometry) {
      tileRegionSettings.put(jtsGeometry, tileRegion.setting);
    }
  }

  /**
   * Returns null for a null matrix. Otherwise it returns a row-major array of rowCount by
   * columnCount, where [row][col] is the tile at startingIndex plus that offset.
   */
  public boolean[][] calculate(TileMatrix tileMatrix, Point2D originTileBounds, double tileWidth, double tileHeight) {
    if (null == tileMatrix) {
      return null;
    }
    int tileCountInX = tileMatrix.columnCount;
    int tileCountInY = tileMatrix.rowCount;
    boolean[][] noValueTileInfos = new boolean[tileCountInY][tileCountInX];
    for (int row = 0; row < tileCountInY; row++) {
      for (int col = 0; col < tileCountInX; col++) {
        // Example: with origin (0,100), tiles of 10 by 10 and starting index column 2, row 3, cell
        // [0][0] becomes absolute column 2, row 3, so left = 20, top = 100 - 30 = 70 and its
        // bounds span x 20..30 and y 60..70.
        Rectangle2D tileBounds = toTileRectangle(originTileBounds, tileMatrix.startingIndex.columnIndex + col, tileMatrix.startingIndex.rowIndex + row, tileWidth, tileHeight);
        noValueTileInfos[row][col] = isInNoValueRegion(tileBounds);
      }
    }
    return noValueTileInfos;
  }

  private boolean isInNoValueRegion(Rectangle2D cellBounds) {
    Geometry jtsCellBounds = JTSGeometris.fromRect2D(cellBounds);
    for (java.util.Map.Entry<Geometry, TileRegionSetting> tileRegionSettingEntry : tileRegionSettings.entrySet()) {
      Geometry geometry = tileRegionSettingEntry.getKey();
      TileRegionSetting setting = tileRegionSettingEntry.getValue();
      if (null == setting) {
        continue;
      }
      if (!TileColorType.NOFEATURESPIC.equals(setting.colorType)) {
        continue;
      }
      // contains requires the whole tile to lie inside the region, so a tile that only touches or
      // partly overlaps a no-feature region is not marked.
      if (geometry.contains(jtsCellBounds)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Rows count downward from the origin's y, so the origin is the top-left corner of tile (0,0).
   * The rectangle is passed as left, then the lower y, then right, then the upper y.
   */
  private Rectangle2D toTileRectangle(Point2D tileOrigin, int col, int row, double tileWidth, double tileHeight) {
    double left = tileOrigin.x + col * tileWidth;
    double top = (tileOrigin.y - row * tileHeight);
    return new Rectangle2D(left, top - tileHeight, left + tileWidth, top);
  }
}

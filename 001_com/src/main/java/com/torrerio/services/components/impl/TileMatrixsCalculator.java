/*
 * Splits the tile grid over a cache region into rectangular tile matrices. calculate turns the
 * region's envelope into one starting matrix, using the grid origin and tile size given to the
 * constructor. clipTileMatrices then halves that matrix along its longer side, recursively. A
 * piece is kept once it is small and at least half covered by the region, or nearly fully covered.
 * Pieces that miss the region are dropped. toGeometry turns a matrix back into a map-space
 * rectangle, with columns growing rightwards in x and rows growing downwards from the origin's y.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.util.TileMatrixUtil;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 计算多瓦片区的瓦片矩阵集合，需要考虑两个方面:
 * <ol>
 * 	 <li>拆分的瓦片矩阵集合所覆盖的地理区域必须完全包含cacheRegion边界内的地理区域。</li>
 *   <li>多个瓦片矩阵集合的分布，要兼顾3点 : 
 *   <ul>
 *   	<li>每个瓦片矩阵集合所覆盖的地理区域和cacheRegion边界内的地理区域的相交区域的面积不能太小.</li>
 *   	<li>每个瓦片矩阵集合所覆盖的地理区域和cacheRegion边界内的地理区域的相交区域的面积不能和瓦片矩阵集合所覆盖的地理区域的面积相差太大.</li>
 *   	<li>每个瓦片矩阵集合的尺寸不能太大.</li>
 *   </ul>
 *   </li>
 * </ol>
 * 计算原理按照一组评判标准, 将初始矩阵集合按照划分成几个子矩阵集合,
 * 直到判断标准满足为止. 评判标准的实现在clipTileMatrices()方法. 
 * 算法的复杂度取决于初始矩阵集合的大小, 初始矩阵集合的大小又由cacheBounds和寻址最小单元的大小决定.
 */
public class TileMatrixsCalculator {
    /**
     * One static factory is shared by every polygon built here.
     */
    static GeometryFactory geometryFactory = new GeometryFactory();
    private Point2D leftTop;
    /**
     * Tile width and height are in map units; they convert column and row indexes into
     * coordinates.
     */
    private double tileWidth;
    private double tileHeight;
    
    public TileMatrixsCalculator(Point2D pLeftTop, double pWidth, double pHeight) {
        this.leftTop = new Point2D(pLeftTop);
        this.tileWidth = pWidth;
        this.tileHeight = pHeight;
    }
    
    public List<TileMatrix> calculate(Geometry cacheRegion) {
        Geometry evp = cacheRegion.getEnvelope();
        Coordinate[] coords = evp.getCoordinates();
        // For an envelope with non-zero width and height, JTS returns a closed ring starting at
        // the minimum corner, with the maximum corner at index 2; a region that is a point or a
        // line gives fewer coordinates.
        double minX = coords[0].x;
        double maxX = coords[2].x;
        double minY = coords[0].y;
        double maxY = coords[2].y;
        TileMatrix tileMatrix = TileMatrixUtil.getTileMatrix(leftTop, tileWidth, tileHeight, minX, minY, maxX, maxY);
        List<TileMatrix> tileMatrices = clipTileMatrices(tileMatrix, cacheRegion);
        return normalize(tileMatrices);
    }
    
    /**
     * 按照评判标准, 将initTileMatrix划分成多个子矩阵集合.
     * @param initTileMatrix 初始矩阵集合
     * @param cacheRegion 瓦片区域边界
     * @return 返回按照评判标准划分后的子矩阵集合
     */
    List<TileMatrix> clipTileMatrices(TileMatrix initTileMatrix, Geometry cacheRegion) {
    	Geometry tileMatrixGeo = toGeometry(initTileMatrix);
    	// If this block of tiles does not touch the region at all, it contributes no matrix.
    	Geometry clipTileGeo = cacheRegion.intersection(tileMatrixGeo);
    	if (clipTileGeo.isEmpty()) {
    		return Collections.emptyList();
    	}
        // The share of the block covered by the region, from 0 to 1.
        double areaRate = clipTileGeo.getArea() / tileMatrixGeo.getArea();
        
        // 单个矩阵子集的面积和矩阵集合内的cacheRegion面积接近,并且矩阵不能太大. 如果瓦片矩阵区的尺寸超过20x20，还是需要拆分的
        if (initTileMatrix.columnCount <= 20 && initTileMatrix.rowCount <= 20 && areaRate >= 0.5) {
            return new LinkedList<TileMatrix>(Arrays.asList(initTileMatrix));
        }
        
        // 如果交集接近矩阵的面积，就不拆了
        // 单个瓦片区的面积和矩阵集合内的cacheRegion面积接近
        if ((initTileMatrix.columnCount == 1 && initTileMatrix.rowCount == 1) || areaRate >= 0.9) {
            return new LinkedList<TileMatrix>(Arrays.asList(initTileMatrix));
        }
        
        // 垂直或者水平划分矩阵
        TileMatrix[] subTileMatrixs = splitMatrix(initTileMatrix);
        List<TileMatrix> list1 = clipTileMatrices(subTileMatrixs[0], cacheRegion);
        List<TileMatrix> list2 = clipTileMatrices(subTileMatrixs[1], cacheRegion);
        // The first half's results come before the second's, so the output follows left to right,
        // then top to bottom.
        List<TileMatrix> tileMatrixs = new LinkedList<TileMatrix>(list1);
        tileMatrixs.addAll(list2);
        return tileMatrixs;
    }
    
    
    /**
     * 规格化矩阵集合，目前原样返回.
     * @param tileMatrixs 矩阵集合
     * @return 返回规格化后的矩阵集合.
     */
    private List<TileMatrix> normalize(List<TileMatrix> tileMatrixs) {
        return tileMatrixs;
    }

    /**
     * 等分或者垂直或者水平等分矩阵
     * @param initTileMatrix 待划分的矩阵
     * @return 返回一个长度为2一维数组，里面的元素为被分割后的瓦片矩阵集合，用户于垂直或者水平等分矩阵.
     */
    private TileMatrix[] splitMatrix(TileMatrix initTileMatrix) {
        TileMatrix[] subTileMatrixs = new TileMatrix[]{new TileMatrix(initTileMatrix), new TileMatrix(initTileMatrix)};
        // The longer side is split, and rows are split when the sides are equal. For example, 7
        // columns by 3 rows gives a left part of 3 columns and a right part of 4 columns starting
        // 3 columns later.
        if (initTileMatrix.columnCount > initTileMatrix.rowCount) {
            // splitLeft
            subTileMatrixs[0].columnCount = initTileMatrix.columnCount / 2;
            // splitRight
            subTileMatrixs[1].columnCount = initTileMatrix.columnCount - subTileMatrixs[0].columnCount;
            subTileMatrixs[1].startingIndex.columnIndex = subTileMatrixs[0].startingIndex.columnIndex + subTileMatrixs[0].columnCount;
        } else {
            // splitTop
            subTileMatrixs[0].rowCount = initTileMatrix.rowCount / 2;
            // splitBottom
            subTileMatrixs[1].rowCount = initTileMatrix.rowCount - subTileMatrixs[0].rowCount;
            subTileMatrixs[1].startingIndex.rowIndex = subTileMatrixs[0].startingIndex.rowIndex + subTileMatrixs[0].rowCount;
        }
        return subTileMatrixs;
    }
    
    /**
     * 将tileMatrix转换成其所覆盖地理区域的多边形.
     * @param tileMatrix 瓦片矩阵
     * @return Geometry
     */
    private Geometry toGeometry(TileMatrix tileMatrix) {
        // Example: with origin (0, 100), 10 by 10 tiles, start column 2 and row 3, the corner is
        // (20, 70); with 4 columns and 2 rows, maxX is 60 and maxY is 50.
        double cornerX = leftTop.x + tileMatrix.startingIndex.columnIndex * tileWidth;
        double cornerY = leftTop.y - tileMatrix.startingIndex.rowIndex * tileHeight;
        // 瓦片矩形的右下角点
        double maxX = cornerX + tileMatrix.columnCount * tileWidth;
        double maxY = cornerY - tileMatrix.rowCount * tileHeight;
        // The ring runs bottom-left, top-left, top-right, bottom-right, and repeats the first
        // point to close, as LinearRing requires.
        return createPolygon(new double[]{cornerX, maxY}, new double[]{cornerX, cornerY}, new double[]{maxX, cornerY}, new double[]{maxX, maxY}, new double[]{cornerX, maxY});
    }
    
    /**
     * Builds a polygon with no holes from ring points given as x, y pairs.
     */
    private static Polygon createPolygon(double[]... coords) {
        Coordinate[] coordinates = new Coordinate[coords.length];
        for (int i = 0; i < coordinates.length; i++) {
            coordinates[i] = new Coordinate(coords[i][0], coords[i][1]);
        }
        CoordinateSequence coordinateSequence = new CoordinateArraySequence(coordinates);
        LinearRing shell = new LinearRing(coordinateSequence, geometryFactory);
        return new Polygon(shell, null, geometryFactory);
    }
    
    
}

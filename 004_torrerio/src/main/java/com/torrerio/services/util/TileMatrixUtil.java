package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TileMatrix;

/**
 * @name 切片信息采集工具类
 */
public class TileMatrixUtil {

    /**
     * 获取切片矩阵，（获取的矩阵为行列号范围，获取方式，行列号 = （坐标值 - 起始坐标值）/（切片分辨率 * 单位）
     *
     * @param tilesOrigin   切片起始位置
     * @param tileWidth    切片宽度
     * @param tileHeight    切片高度
     * @param left      切片范围范围指示
     * @param bottom    切片范围范围指示
     * @param right     切片范围范围指示
     * @param top       切片范围范围指示
     */
    public static TileMatrix getTileMatrix(Point2D tilesOrigin, double tileWidth, double tileHeight, double left,
                                           double bottom, double right, double top) {
        // Left and bottom use floor and right and top use ceil, so partly covered tiles are
        // included. Rows grow downward from the origin, so the top edge gives the first row; e.g.
        // origin y=100, top=75, height 10 gives row floor(2.5)=2.
        int tileLeft = (int) Math.floor((left - tilesOrigin.x) / tileWidth);
        int tileBottom = (int) Math.floor((tilesOrigin.y - top) / tileHeight);
        int tileRight = (int) Math.ceil((right - tilesOrigin.x) / tileWidth);
        int tileTop = (int) Math.ceil((tilesOrigin.y - bottom) / tileHeight);
        return new TileMatrix(tileLeft, tileBottom, tileRight - tileLeft, tileTop - tileBottom);
    }

    /**
     * 获取三维切片矩阵（获取的矩阵为行列号范围）
     *
     * @param tilesOrigin   切片起始位置
     * @param tileWidth    切片宽度
     * @param tileHeight    切片高度
     * @param left      切片范围范围指示
     * @param bottom    切片范围范围指示
     * @param right     切片范围范围指示
     * @param top       切片范围范围指示
     */
    public static TileMatrix getTileMatrixFor3D(Point2D tilesOrigin, double tileWidth, double tileHeight, double left,
                                                double bottom, double right, double top) {
        int tileLeft = (int) Math.floor((left - tilesOrigin.x) / tileWidth);
        // Here the y offset is added rather than subtracted, and top gives the larger row, so the
        // row range runs from the bottom edge to the top edge.
        int tileBottom = (int) Math.ceil((top + tilesOrigin.y) / tileHeight);
        int tileRight = (int) Math.ceil((right - tilesOrigin.x) / tileWidth);
        int tileTop = (int) Math.floor((bottom + tilesOrigin.y) / tileHeight);
        return new TileMatrix(tileLeft, tileTop, tileRight - tileLeft, tileBottom - tileTop);
    }
}

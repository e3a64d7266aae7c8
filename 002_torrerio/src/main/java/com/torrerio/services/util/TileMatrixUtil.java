/*
 * Computes the range of tiles that covers a bounding box, for a given tile origin and resolution.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TileMatrix;

public class TileMatrixUtil {

    /**
     * 获取给定origin在指定分辨率下覆盖bounds的TileMatrix
     */
    public static TileMatrix getTileMatrix(Point2D origin, double resolutionX, double resolutionY, double minX,
                                           double minY, double maxX, double maxY) {
        // Columns count rightward from origin.x and rows downward from origin.y, and floor on the
        // start with ceil on the end widens the range to whole tiles. With origin (0, 100),
        // resolution 10 and bounds 5,40 to 35,95, the results are startX 0, startY 0, endX 4 and
        // endY 6, giving spans of 4 and 6.
        int startX = (int) Math.floor((minX - origin.x) / resolutionX);
        int startY = (int) Math.floor((origin.y - maxY) / resolutionY);
        int endX = (int) Math.ceil((maxX - origin.x) / resolutionX);
        int endY = (int) Math.ceil((origin.y - minY) / resolutionY);
        return new TileMatrix(startX, startY, endX - startX, endY - startY);
    }
}

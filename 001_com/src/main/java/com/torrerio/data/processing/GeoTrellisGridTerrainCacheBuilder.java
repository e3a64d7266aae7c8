/*
 * Subclass of CacheBuilderGridTerrain whose six overrides each pass their arguments straight to
 * the superclass. Its behaviour for level, pixel format, projection, source image, default levels
 * and tile building is therefore exactly the parent's.
 */
package com.torrerio.data.processing;

import com.torrerio.data.PixelFormat;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Rectangle2D;

/**
 * GeoTrellis 栅格地形 Cache 构建器
 */
public class GeoTrellisGridTerrainCacheBuilder extends CacheBuilderGridTerrain {


    @Override
    public void setBeginLevel(int beginLevel) {
        super.setBeginLevel(beginLevel);
    }

    @Override
    public void setPixelFormat(PixelFormat pixelFormat) {
        super.setPixelFormat(pixelFormat);
    }

    @Override
    public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
        super.setPrjCoordSys(prjCoordSys);
    }

    /**
     * Passes the grid size, extent and raw values through as given; this subclass keeps no state
     * of its own.
     */
    @Override
    public void setDatasetImage(int width, int height, Rectangle2D bound, double[] data) {
        super.setDatasetImage(width, height, bound, data);
    }

    @Override
    public int[] getDefaultLevel(double deviation) {
        return super.getDefaultLevel(deviation);
    }

    @Override
    public void buildTile(int level, int row, int col) {
        super.buildTile(level, row, col);
    }

}

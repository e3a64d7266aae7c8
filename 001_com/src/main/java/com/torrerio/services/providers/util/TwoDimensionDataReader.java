/*
 * Reads single tiles from an existing 2D map cache, which init opens from the layer's config path.
 * getDataByIndex converts the requested scale to a resolution. It turns the tile's column and row
 * into bounds measured from the top-left corner of the cache's index bounds. It returns the first
 * tile the cache holds for those bounds at that scale, or null when the cache holds none.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.processing.MapCacheFile;
import com.torrerio.data.processing.Tile;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.TileTool;

import org.apache.commons.lang3.ArrayUtils;

class TwoDimensionDataReader extends AbstractStaticRealspaceReader {

    /**
     * Created with the reader but opened only by init, which must run before getDataByIndex.
     */
    private MapCacheFile mapCacheFile = new MapCacheFile();

    @Override
    public void init() {
        mapCacheFile.open(layer.dataConfigPath);
    }


    public RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException {
        // The scale must be positive; any value below 1e-20, including 0, throws.
        if (dataParam.scale < 1e-20) {
            throw new IllegalArgumentException(resource.getMessage("argument.lessThan.zero", "scale"));
        }
        Point2D minPoint = new Point2D(mapCacheFile.getIndexBounds().getLeft(),
                mapCacheFile.getIndexBounds().getTop());
        int tileSize = mapCacheFile.getTileSize().value();
        Unit unit = Enum.valueOf(Unit.class, mapCacheFile.getPrjCoordSys().getCoordUnit().name());
        // The resolution, together with tileSize pixels on each side, fixes how large the bounds
        // of tile xIndex, yIndex are.
        double resolution = TileTool.scaleToResolution(dataParam.scale, mapCacheFile.getDPI(), unit);
        Rectangle2D bounds = TileTool.getBounds(dataParam.xIndex, dataParam.yIndex,
                resolution, tileSize, tileSize, minPoint);
        Tile[] tiles = mapCacheFile.getTiles(CommontypesConversion.getUGORectangle2D(bounds),
                dataParam.scale);
        // A null or empty tile array means the cache holds nothing for these bounds, and null is
        // returned rather than an error.
        if (ArrayUtils.isEmpty(tiles)) {
            return null;
        }
        // Only the first tile is used, even when the bounds overlap several tiles.
        return getDataResultByByteData(tiles[0].getData(), dataParam);
    }
}

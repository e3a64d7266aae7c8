/*
 * Builds one UTFGrid tile for a column and row: it asks the map for a grid over that tile's bounds
 * for the job's layer, stores the result and reports progress. The parent class provides
 * imageSize, originalPoint, map, store and listeners, and calls buildOneTileByColAndRow for each
 * tile.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.StoreTileFailedException;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.TileColorType;
import com.torrerio.services.components.commontypes.UTFGridJobParameter;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.UTFGridTileInfo;
import com.torrerio.services.util.TileTool;

import java.util.concurrent.atomic.AtomicLong;

public class UTFGridTileBuilder extends AbstractVectorAndUTFGridTilebuilder {

    private UTFGridJobParameter jobParameter;

    /**
     * Fixed byte count reported for each tile, since the grid's real size is not measured.
     */
    private static final int DEFAULT_TILE_BYTES = 1024;

    public UTFGridTileBuilder(CheckedJobBuildConfig jobConfig) {
        super(jobConfig);
        this.mapName = jobConfig.mapName;
        // The job's layer name and pixCell both come from this parameter.
        this.jobParameter = jobConfig.utfGridParameter;
    }

    @Override
    protected void buildOneTileByColAndRow(MapParameter mapParam, double resolution, double scaleDenominator, int col, int row, AtomicLong totalCount)
            throws StoreTileFailedException, MapException {

        UTFGridParameter gridParam = new UTFGridParameter();
        gridParam.setPrjCoordSys(mapParam.prjCoordSys);
        // Bounds come from the column, row, resolution, square tile size and origin through
        // TileTool.
        gridParam.setViewBounds(TileTool.getBounds(col, row, resolution, this.imageSize, this.imageSize,
                this.originalPoint));
        // The map takes the scale as a reciprocal: denominator 10000 gives 0.0001.
        gridParam.setScale(1 / scaleDenominator);
        gridParam.setWidth(this.imageSize);
        gridParam.setHeight(this.imageSize);
        gridParam.setCacheEnable(false);
        gridParam.setMapName(mapName);
        gridParam.setPixCell(jobParameter.pixCell);
        gridParam.setOrigin(new Point2D(this.originalPoint));
        // A single query parameter that names only the job's layer.
        QueryParameterSet queryParamSet = new QueryParameterSet();
        QueryParameter param = new QueryParameter();
        param.name = jobParameter.layerName;
        queryParamSet.queryParams = new QueryParameter[] { param };
        gridParam.setQueryParameterSet(queryParamSet);
        // A MapException here propagates, so the tile is neither stored nor counted.
        UTFGridResult utfGridResult = this.map.getUTFGrid(gridParam);

        UTFGridTileInfo info = new UTFGridTileInfo();
        info.resolution = resolution;
        info.scaleDenominator = scaleDenominator;
        info.tileData = utfGridResult;
        info.x = col;
        info.y = row;
        // Stored before counting; a StoreTileFailedException skips the count and the listener
        // call.
        this.store.storeTile((TileInfo) info);

        // Counted first, so updateSpeed sees the total including this tile.
        totalCount.incrementAndGet();
        updateSpeed(totalCount.get());
        listeners.notifySucess(scaleDenominator, col, row, DEFAULT_TILE_BYTES, TileColorType.NORMAL);
    }
}

/*
 * Builds one vector tile for a column and row: it asks the map for the vector data inside that
 * tile's bounds with the job's layers, stores it and reports progress. The parent class provides
 * the tile loop, imageSize, originalPoint, map, store and listeners.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.StoreTileFailedException;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.TileColorType;
import com.torrerio.services.components.commontypes.VectorJobParameter;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.util.TileTool;

import java.util.concurrent.atomic.AtomicLong;

public class VectorTileBuilder extends AbstractVectorAndUTFGridTilebuilder {

    private VectorJobParameter vectorJobParameter;

    /**
     * Fixed 20480 bytes reported for each tile in place of a measured size.
     */
    private static final int DEFAULT_TILE_BYTES = 1024*20;

    public VectorTileBuilder(CheckedJobBuildConfig jobConfig) {
        super(jobConfig);
        this.mapName = jobConfig.mapName;
        this.vectorJobParameter = jobConfig.vectorParameter;
    }

    @Override
    public Runnable getRunnable() {
        // The builder itself is the task body that the runner submits to its executor.
        return this;
    }

    @Override
    protected void buildOneTileByColAndRow(MapParameter mapParam, double resolution, double scaleDenominator, int col, int row, AtomicLong totalCount)
            throws StoreTileFailedException, MapException {
        VectorTileParameter vectorTileParam = new VectorTileParameter();
        vectorTileParam.layers = this.vectorJobParameter.layers;
        vectorTileParam.originPoint = this.originalPoint;
        vectorTileParam.prjCoordSys = mapParam.prjCoordSys;
        // Same tile bounds as for other builders: column, row, resolution, tile size and origin
        // through TileTool.
        vectorTileParam.viewBounds = TileTool.getBounds(col, row, resolution, this.imageSize, this.imageSize,
                this.originalPoint);
        // Reciprocal scale: denominator 5000 gives 0.0002.
        vectorTileParam.scale = 1/scaleDenominator;
        // The viewer is the tile's pixel rectangle, from the origin to imageSize on both sides.
        vectorTileParam.viewer = new Rectangle(0, 0, this.imageSize, this.imageSize);
        vectorTileParam.cacheEnabled = false;
        vectorTileParam.name = this.mapName;
        // Whether attributes go into the tile follows the job's containAttributes setting.
        vectorTileParam.returnAttributes = this.vectorJobParameter.containAttributes;
        // A MapException here propagates before anything is stored or counted.
        VectorTileData tileData = this.map.getVectorTile(vectorTileParam);
        VectorTileInfo vectorTileInfo = new VectorTileInfo();
        vectorTileInfo.resolution = resolution;
        vectorTileInfo.scaleDenominator = scaleDenominator;
        vectorTileInfo.tileData = tileData;
        vectorTileInfo.x = col;
        vectorTileInfo.y = row;
        this.store.storeTile((TileInfo) vectorTileInfo);

        // The count rises only after a successful store; then speed and listeners are updated.
        totalCount.incrementAndGet();
        updateSpeed(totalCount.get());
        listeners.notifySucess(scaleDenominator, col, row, DEFAULT_TILE_BYTES, TileColorType.NORMAL);
    }
}

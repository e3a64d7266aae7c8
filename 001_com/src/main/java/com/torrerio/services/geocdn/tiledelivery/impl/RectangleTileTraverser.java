/*
 * Walks the tiles that cover a rectangular area one scale at a time and hands them out in blocks.
 * build() works out, for each resolution in the metadata, a tile matrix over the area's bounds and
 * sums all tile counts. It then makes the first scale the traversing scale and queues the rest in
 * the progress object. get() returns the block that starts at the traversing scale's nextIndex,
 * clipped to the matrix edge, and updateSuccess() must follow it to move nextIndex and switch
 * scales. getProgress() and load() let a walk be saved and resumed instead of rebuilt.
 */
package com.torrerio.services.geocdn.tiledelivery.impl;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileIndex;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.geocdn.tiledelivery.TileMatrixWithResolution;
import com.torrerio.services.geocdn.tiledelivery.TileTraverser;
import com.torrerio.services.geocdn.tiledelivery.TilesResult;
import com.torrerio.services.geocdn.tiledelivery.TraverseMetadata;
import com.torrerio.services.geocdn.tiledelivery.TraverseProgress;
import com.torrerio.services.geocdn.tiledelivery.TraverseScaleInfo;
import com.torrerio.services.geocdn.tiledelivery.TraversingScale;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.util.TileMatrixUtil;

import java.util.ArrayList;
import java.util.List;

public class RectangleTileTraverser implements TileTraverser<TilesResult> {
    private TraverseMetadata metadata = null;
    private TraverseProgress progress = null;

    /**
     * Chooses TileMatrixUtil.getTileMatrixFor3D over getTileMatrix in build(), so it must be set
     * before build() runs.
     */
    private boolean is3DTile;

    public boolean isIs3DTile() {
        return is3DTile;
    }

    public void setIs3DTile(boolean is3DTile) {
        this.is3DTile = is3DTile;
    }

    @Override
    public void setMetadata(TraverseMetadata metaData) {
        this.metadata = metaData;
    }

    @Override
    public void build() {
        List<TraverseScaleInfo> tempScales = new ArrayList<TraverseScaleInfo>();
        TraverseScaleInfo tempInfo;
        // The same bounds serve every resolution; only the tile span in map units changes per
        // scale.
        Rectangle2D bounds = this.metadata.area.getBounds();
        long tempTotal = 0;
        for (int i = 0; i < metadata.resolutions.length; i++) {
            TileMatrix tileMatrix = null;

            if (is3DTile) {
                // Tile span in map units is pixel size times resolution, e.g. 256 px at resolution
                // 0.5 gives 128 units per tile.
                tileMatrix = TileMatrixUtil.getTileMatrixFor3D(metadata.tileOrigin, this.metadata.tileWidth * this.metadata.resolutions[i],
                        this.metadata.tileHeight * metadata.resolutions[i], bounds.getLeft(), bounds.getBottom(), bounds.getRight(), bounds.getTop());
            } else {
                tileMatrix = TileMatrixUtil.getTileMatrix(metadata.tileOrigin, this.metadata.tileWidth * this.metadata.resolutions[i],
                        this.metadata.tileHeight * metadata.resolutions[i], bounds.getLeft(), bounds.getBottom(), bounds.getRight(), bounds.getTop());
            }

            tempInfo = new TraverseScaleInfo();
            tempInfo.tileMatrix = tileMatrix;
            tempInfo.resolution = this.metadata.resolutions[i];
            tempInfo.scaleDenominator = this.metadata.scaleDenominators[i];
            // Tile count of the scale, e.g. 4 columns by 3 rows gives 12; the grand total is the
            // sum over all scales.
            tempInfo.total = tileMatrix.columnCount * tileMatrix.rowCount;
            tempTotal += tempInfo.total;
            tempScales.add(tempInfo);
        }

        TraverseProgress tempProgress = new TraverseProgress();
        // With no resolutions, get(0) throws IndexOutOfBoundsException, so metadata must hold at
        // least one.
        tempProgress.traversingScale = createTraversingScale(tempScales.get(0));
        tempScales.remove(0);
        // Remaining scales keep resolution order and updateSuccess takes them from the front.
        tempProgress.unCompletedScales = tempScales;
        tempProgress.total = tempTotal;

        this.progress = tempProgress;
    }

    @Override
    public void load(TraverseProgress traverseProgress) {
        // Resumes from saved progress in place of build(); metadata must still be set because
        // block sizes come from colPerCount and rowPerCount.
        this.progress = traverseProgress;
    }

    @Override
    public TraverseProgress getProgress() {
        return this.progress;
    }

    @Override
    public TilesResult get() {
        // A null traversing scale means every scale is finished, and callers get null as the end
        // signal.
        if (progress.traversingScale == null) {
            return null;
        }

        TileMatrixWithResolution tileIterator = this.createTileMatrixWithResolution(this.progress.traversingScale.tileMatrix, this.progress.traversingScale.resolution);

        TilesResult tilesResult = buildTilesResult(tileIterator);

        return tilesResult;
    }

    @Override
    public int updateSuccess(TilesResult tilesResult) {
        // The block is rebuilt from the current nextIndex rather than read from tilesResult, so
        // this must run once per get() and before anything else moves the progress.
        TileMatrixWithResolution tileIterator = this.createTileMatrixWithResolution(this.progress.traversingScale.tileMatrix, this.progress.traversingScale.resolution);

        // Counts the clipped block, so edge blocks add fewer than colPerCount times rowPerCount.
        this.progress.traversingScale.completed += tileIterator.columnCount * tileIterator.rowCount;
        TileIndex tempIndex = new TileIndex(tileIterator.startingIndex.columnIndex + tileIterator.columnCount, tileIterator.startingIndex.rowIndex);

        // Example: matrix starts at column 10 with 5 columns and colPerCount is 2; blocks start at
        // 10, 12 and 14, and after 14 the next start 16 reaches 15, so it wraps to column 10 and
        // moves down rowPerCount rows.
        if (tempIndex.columnIndex >= (this.progress.traversingScale.tileMatrix.startingIndex.columnIndex + this.progress.traversingScale.tileMatrix.columnCount)) {
            tempIndex.columnIndex = this.progress.traversingScale.tileMatrix.startingIndex.columnIndex;
            tempIndex.rowIndex += this.metadata.rowPerCount;
        }

        // Past the last row band the scale is moved to completedScales and the next queued scale
        // becomes current; when none is left the traversing scale stays null.
        if (tempIndex.rowIndex >= (this.progress.traversingScale.tileMatrix.startingIndex.rowIndex + this.progress.traversingScale.tileMatrix.rowCount)) {
            this.progress.completedScales.add(this.progress.traversingScale);

            this.progress.traversingScale = null;
            if (progress.unCompletedScales.size() > 0) {
                TraverseScaleInfo tempInfo = this.progress.unCompletedScales.get(0);
                this.progress.unCompletedScales.remove(0);
                this.progress.traversingScale = this.createTraversingScale(tempInfo);
            }
        } else {
            this.progress.traversingScale.nextIndex = tempIndex;
        }

        // The return value is this block's tile count, also added to the overall completed count.
        int currentCompleted = tileIterator.columnCount * tileIterator.rowCount;
        progress.completed += currentCompleted;

        return currentCompleted;
    }

    @Override
    public void dispose() {
    }

    private TilesResult buildTilesResult(TileMatrixWithResolution tileIterator) {
        List<Tile> tiles = new ArrayList<Tile>();

        // Tiles go row by row, columns within each row, with absolute indices made by offsetting
        // from the block start.
        for (int i = 0; i < tileIterator.rowCount; i++) {
            for (int j = 0; j < tileIterator.columnCount; j++) {
                Tile tempTile = new Tile(j + tileIterator.startingIndex.columnIndex, i + tileIterator.startingIndex.rowIndex, tileIterator.resolution, null);
                tiles.add(tempTile);
            }
        }

        TilesResult result = new TilesResult();
        result.tiles = tiles;

        return result;
    }

    private TileMatrixWithResolution createTileMatrixWithResolution(TileMatrix tileMatrix, double resolution) {
        // The block starts at the traversing scale's nextIndex; the tileMatrix parameter is used
        // only for clipping. Sizes begin as colPerCount by rowPerCount.
        TileMatrixWithResolution temp = new TileMatrixWithResolution(this.progress.traversingScale.nextIndex, this.metadata.colPerCount, this.metadata.rowPerCount);
        // Example: a block starting at column 14 with 2 columns in a matrix ending before column
        // 15 is cut to 1 column; rows are clipped the same way.
        if (temp.startingIndex.columnIndex + temp.columnCount > tileMatrix.startingIndex.columnIndex + tileMatrix.columnCount) {
            temp.columnCount = (tileMatrix.startingIndex.columnIndex + tileMatrix.columnCount) - temp.startingIndex.columnIndex;
        }

        if (temp.startingIndex.rowIndex + temp.rowCount > tileMatrix.startingIndex.rowIndex + tileMatrix.rowCount) {
            temp.rowCount = (tileMatrix.startingIndex.rowIndex + tileMatrix.rowCount) - temp.startingIndex.rowIndex;
        }

        temp.resolution = resolution;

        return temp;
    }

    private TraversingScale createTraversingScale(TraverseScaleInfo tempInfo) {
        TraversingScale tempScale = new TraversingScale();
        tempScale.total = tempInfo.total;
        tempScale.resolution = tempInfo.resolution;
        tempScale.scaleDenominator = tempInfo.scaleDenominator;
        // Builds a new TileMatrix and a new start index from the info, so the walk begins at the
        // matrix's first column and row.
        tempScale.tileMatrix = new TileMatrix(tempInfo.tileMatrix);
        tempScale.nextIndex = new TileIndex(tempScale.tileMatrix.startingIndex);
        return tempScale;
    }
}

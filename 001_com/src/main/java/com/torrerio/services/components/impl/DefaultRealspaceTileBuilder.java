/*
 * Renders one matrix of 3D scene tiles into the tile store, one tile at a time. For each cell it
 * gets the tile's geographic bounds from the column and row, asks the realspace source for image
 * bytes of that area, wraps the first result in a TileInfo and stores it. After each store it
 * updates the shared tile counter and the speed, then notifies listeners. If the source returns
 * nothing, an empty byte array is stored so the tile is still written and counted.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.StoreTileFailedException;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TileColorType;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.WorkerConfig;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.util.TileTool;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The inherited fields used below (imageSize, fomat, originalPoint, realspace, sceneName,
 * layerName, tileType, store, listeners) come from the base class, set up from the two constructor
 * configs.
 */
public class DefaultRealspaceTileBuilder extends AbstractRealspaceTileBuilder {
    public DefaultRealspaceTileBuilder(CheckedJobBuildConfig jobConfig, WorkerConfig workerConfig) {
        super(jobConfig, workerConfig);
    }

    /**
     * Walks columns in the outer loop and rows in the inner loop, so all rows of one column are
     * stored before the next column. Any exception from the source or the store leaves the loop,
     * and that tile is not counted.
     */
    @Override
    protected void buildOneTileMatrix(ScaleBuildConfig scaleBuildConfig, TileMatrix matrix, AtomicLong tileCount)
            throws StoreTileFailedException, UnsupportedEncodingException, RealspaceException {
        double resolution = scaleBuildConfig.resolution;
        double scaleDenominator = scaleBuildConfig.scaleDenominator;

        for (int i = 0; i < matrix.columnCount; i++) {
            int tileCol = matrix.startingIndex.columnIndex + i;

            for (int j = 0; j < matrix.rowCount; j++) {
                int tileRow = matrix.startingIndex.rowIndex + j;
                // Column and row are absolute indexes, the matrix start plus the loop offset, so
                // they match the tile grid anchored at originalPoint.
                Rectangle2D bounds = TileTool.getBounds(tileCol, tileRow, resolution, imageSize, imageSize, originalPoint);
                Output3DDataToMemoryParam param = new Output3DDataToMemoryParam();
                param.format = fomat;
                param.bounds = bounds;
                // The output scale is the reciprocal of the scale denominator; for example, 1:5000
                // gives 0.0002.
                param.scale = 1.0 / scaleDenominator;
                param.size = imageSize;

                // Only the first element of the returned array is used below.
                RealspaceDataResult[] picDatas = realspace.outputDataToMemory(sceneName, layerName, param);

                // An empty or null result is replaced by one result with a zero-length byte array,
                // so the store call and the counters still run for this cell.
                if (ArrayUtils.isEmpty(picDatas)) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("sceneName:");
                    builder.append(sceneName);
                    builder.append(";layerName:");
                    builder.append(layerName);
                    builder.append(";scale:");
                    builder.append(layerName);
                    builder.append(";scaleDenominator:");
                    builder.append(scaleDenominator);
                    builder.append(";resolution:");
                    builder.append(resolution);
                    builder.append(";tileCol:");
                    builder.append(tileCol);
                    builder.append(";tileRow:");
                    builder.append(tileRow);
                    builder.append(",pic outputed is null,store an empty byte array instead !");
                    LOCLOGGER_CN.debug(builder.toString());
                    RealspaceDataResult result = new RealspaceDataResult();
                    result.dataContent = new byte[] {};
                    picDatas = new RealspaceDataResult[1];
                    picDatas[0] = result;
                }

                int picNum = 0;
                // The byte length of the stored image is the size reported to listeners, 0 for a
                // replaced empty result.
                picNum = picDatas[0].dataContent.length;
                // A fresh TileInfo of the builder's tile type is filled with this tile's scale,
                // resolution, bytes and absolute column (x) and row (y).
                TileInfo tileInfo = RealspaceTileInfoFactory.generateTileInfo(tileType);
                tileInfo.scaleDenominator = scaleDenominator;
                tileInfo.resolution = resolution;
                tileInfo.tileData = picDatas[0].dataContent;
                tileInfo.x = tileCol;
                tileInfo.y = tileRow;

                // A store failure throws StoreTileFailedException out of the method before the
                // count is raised.
                store.storeTile(tileInfo);

                // The AtomicLong is shared with the caller and counts every stored tile; the speed
                // update reads its new total.
                tileCount.incrementAndGet();

                // 更新速度
                updateSpeed(tileCount.get());
                // Listeners are told about each stored tile with its size, always with
                // TileColorType.NORMAL.
                listeners.notifySucess(scaleBuildConfig.scaleDenominator, tileCol, tileRow, picNum,
                        TileColorType.NORMAL);
            }
        }
    }
}

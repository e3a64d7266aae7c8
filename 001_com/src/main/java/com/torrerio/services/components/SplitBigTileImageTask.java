/*
 * Declares a Runnable that handles one large rendered image and stores tiles from it. The image,
 * its row and column, tile indices, bounds, subfolder, quality, build config, resolution and log
 * prefix arrive together through setBigTileInfo. The tile store, listener, executing state, start
 * time, blank-size threshold, PNG8 and transparency options and white-tile records each arrive
 * through their own setters, and run does the work.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TaskExecutingState;
import com.torrerio.services.components.commontypes.TileColorType;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.WhiteTileInfo;

import java.awt.image.BufferedImage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public interface SplitBigTileImageTask extends Runnable {

    /**
     * createdCacheCount is an AtomicLong, so several of these tasks can update one shared counter
     * from different threads.
     */
    public abstract void setBigTileInfo(BufferedImage imageData, int row, int col, int xTileIndex,
                                        int yTileIndex, Rectangle2D tileBounds, String subFolderName,
                                        float imageQuality, ScaleBuildConfig config,
                                        double bigTileResolution, String logStrPrefix,
                                        AtomicLong createdCacheCount, TileColorType tileColorType);

    public abstract void setBlankSizeThreshold(int blankSizeThreshold);

    public abstract void convertToPng8(boolean convertToPng8);

    public abstract void setCurrentTask(TileTask currentTask);

    public abstract void setTransparent(boolean transparent);

    public abstract void setTileStore(TileStore tileStore);

    public abstract void setExecutingState(TaskExecutingState state);

    public abstract void setListener(TileBuilder.BuildTileProcessListener listener);

    public abstract void setTaskStartTime(long taskStartTime);

    /**
     * Takes a ConcurrentHashMap, so one map of white-tile records can be shared by concurrently
     * running tasks.
     */
    public abstract void setWhiteInfos(ConcurrentHashMap<String, WhiteTileInfo> scales);

}

/*
 * Declares a tile builder: callers set the task, store, origin point, tile size, version and
 * format and add listeners, call init, then run the Runnable from getRunnable. Listeners hear of
 * each tile built and of the task's completion or failure.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TaskExecutingState;
import com.torrerio.services.components.commontypes.TileColorType;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.WhiteTileInfo;

/**
* 瓦片级切片生成
 */
public interface TileBuilder {
    void setTask(TileTask task,TaskExecutingState taskState);
    void setTileStore(TileStore tileStore);
    void setOriginalPoint(Point2D originalPoint);
    void addListener(BuildTileProcessListener listener);
    void setTileSize(int size);
    void setTileVersion(String tileVersion);
    void init();
    void dispose();
    /**
     * 生成瓦片
     */
    Runnable getRunnable ();
    /**
     * Per-tile reports carry resolution, row, column, failure count and colour type; the
     * task-level calls pass the task and its executing state.
     */
    public interface BuildTileProcessListener {
        void notifySucess(double resolution,long row,long col,int faildCount,TileColorType tileStats);
        void notifyTaskCompleted(TileTask task,WhiteTileInfo[] whiteradios,TaskExecutingState taskState);
        void notifyTaskFailed(TileTask task,TaskExecutingState taskState);
    }

	/**
	 * 设置瓦片输出格式(png,jpg)
	 */
	public void setFormat(OutputFormat format);
}

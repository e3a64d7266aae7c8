package com.torrerio.services.event;

import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * 数据集编辑监听器：数据集被编辑后，通知其所在地图的缓存与范围更新。
 * 通过 EventUtils 的代理分发，参数依次为地图（工作空间）名、数据源名、数据集名和被编辑的范围。
 */
public interface DatasetEditedListener {

    /**
     * mapName is the workspace name; cacheBounds is the edited range.
     */
    void notifyDatasetEdited(String mapName, String datesourceName, String datesetName, Rectangle2D cacheBounds);
}

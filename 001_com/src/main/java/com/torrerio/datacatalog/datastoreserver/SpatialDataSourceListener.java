package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;

import java.util.List;

/**
 * The engine type tells which format the listed UDB or UDBX sources use.
 */
public interface SpatialDataSourceListener {

    /**
     * UGC 和 UGCV5 格式的空间数据源更新的回调接口
     *
     * @param spatialDataSources 即将发布的 UDB 或 UDBX 数据源
     */
    void onSpationDataSourceUpdataed(List<SpatialDataStoreInfo> spatialDataSources, EngineType type);
}

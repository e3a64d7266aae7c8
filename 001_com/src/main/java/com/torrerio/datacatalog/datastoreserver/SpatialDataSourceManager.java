package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;

import java.util.List;

/**
 * 空间数据源（UDB、UDBX 等）的管理类
 */
public interface SpatialDataSourceManager {

    void registerSpatialDataSource(SpatialDataStoreInfo dataStoreInfo);

    /**
     * Data sources are identified by datastore name, here as in the lookups below.
     */
    void unRegisterSpatialDataSource(String datastoreName);

    List<SpatialDataStoreInfo> listSpatialDataStoreInfos();

    SpatialDataStoreInfo getSpatialDataStoreInfo(String datastoreName);

    DatasetInfo getDataset(String datastoreName, String datasetName);
}

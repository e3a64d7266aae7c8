package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.server.api.ServiceMetaInfoContainer;
import com.torrerio.services.components.DataCatalogService;
import com.torrerio.services.components.spi.Disposable;

/**
 * 数据目录服务器：数据目录服务及数据存储机器、大数据文件共享、空间数据源、机器学习模型的管理类
 */
public interface DataCatalogServer extends ServiceMetaInfoContainer, Disposable {

    /**
     * 初始化数据服务内部组件
     */
    void initComponents();

    /**
     * This is the catalog service itself. The getters after it return the managers of the parts it
     * catalogs.
     */
    DataCatalogService getDataStoreService();

    DataStoreMachineManager getDataStoreMachineManager();

    BigDataFileShareManager getBigDataFileShareManager();

    MLModelManager getMLModelManager();

    SpatialDataSourceManager getSpatialDataSourceManager();
}

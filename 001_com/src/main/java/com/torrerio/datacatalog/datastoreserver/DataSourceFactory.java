package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.data.Datasource;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;

/**
 * 数据源工厂类
 * abstraction=true  打开数据源的时候直接使用文件路径
 * abstraction=false 打开数据源的时候需要使用文件路径+数据源名称
 */
public interface DataSourceFactory {
    /**
     * Opens a datasource from connection info; whether the path alone or path plus name is used
     * depends on the abstraction flag.
     */
    Datasource openDatasource(DatasourceConnectionInfo info);

    /**
     * Opens the datasource, creating it when it does not exist yet.
     */
    Datasource openOrCreateDatasource(DatasourceConnectionInfo info);
}

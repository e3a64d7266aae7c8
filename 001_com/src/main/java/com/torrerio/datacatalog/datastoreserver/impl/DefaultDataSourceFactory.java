/*
 * Converts the service-level connection description into the engine's DatasourceConnectionInfo and
 * opens a Datasource for its engine type. openDatasource returns the datasource whether or not
 * open succeeded. openOrCreateDatasource falls back to create when open reports false. The
 * protected newDatasource and newDatasourceConnectionInfo let a subclass substitute the objects
 * that both paths build.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.torrerio.data.Datasource;
import com.torrerio.data.EngineType;
import com.torrerio.datacatalog.datastoreserver.DataSourceFactory;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据源开启器-具体实现
 */
public class DefaultDataSourceFactory implements DataSourceFactory {
    /**
     * 开启数据源，根据 connectionInfo
     *
     * @param dscInfo 连接信息：参考 {@link DatasourceConnectionInfo}
     * @return 数据源对象：参考{@link Datasource}
     */
    @Override
    public Datasource openDatasource(DatasourceConnectionInfo dscInfo) {
        com.torrerio.data.DatasourceConnectionInfo info = toEngineConnectionInfo(dscInfo);
        Datasource datasource = this.newDatasource(info.getEngineType());
        // The boolean from open is discarded, so the caller gets the object even when opening
        // failed.
        datasource.open(info);
        return datasource;
    }

    /**
     * 开启数据源，不存在时按连接信息创建。
     */
    @Override
    public Datasource openOrCreateDatasource(DatasourceConnectionInfo dscInfo) {
        com.torrerio.data.DatasourceConnectionInfo info = toEngineConnectionInfo(dscInfo);
        Datasource datasource = this.newDatasource(info.getEngineType());
        if (!datasource.open(info)) {
            // The result of create is not checked, and the datasource is returned either way.
            datasource.create(info);
        }
        return datasource;
    }

    private com.torrerio.data.DatasourceConnectionInfo toEngineConnectionInfo(DatasourceConnectionInfo dscInfo) {
        com.torrerio.data.DatasourceConnectionInfo info = this.newDatasourceConnectionInfo();
        // The engine type is matched by enum constant name, so dscInfo.engineType must be set and
        // its name must exist in EngineType.
        EngineType type = (EngineType) EngineType.parse(EngineType.class, dscInfo.engineType.name());
        info.setEngineType(type);
        info.setServer(dscInfo.server);
        // For UDB only the engine type and server are copied. Every other field, including auto
        // connect, is left at the new info's defaults.
        if (!EngineType.UDB.name().equals(dscInfo.engineType.name())) {
            // Null or empty strings are skipped, which leaves those properties unset rather than
            // set to empty.
            if (!StringUtils.isEmpty(dscInfo.alias)) {
                info.setAlias(dscInfo.alias);
            }
            if (!StringUtils.isEmpty(dscInfo.dataBase)) {
                info.setDatabase(dscInfo.dataBase);
            }
            if (!StringUtils.isEmpty(dscInfo.driver)) {
                info.setDriver(dscInfo.driver);
            }
            if (!StringUtils.isEmpty(dscInfo.user)) {
                info.setUser(dscInfo.user);
            }
            if (!StringUtils.isEmpty(dscInfo.password)) {
                info.setPassword(dscInfo.password);
            }
            info.setOpenLinkTable(dscInfo.openLinkTable);
            info.setReadOnly(dscInfo.readOnly);
            // Auto connect is forced on for every non-UDB source, whatever the incoming info says.
            info.setAutoConnect(true);
        }
        return info;
    }

    protected Datasource newDatasource(EngineType type) {
        return new Datasource(type);
    }

    protected com.torrerio.data.DatasourceConnectionInfo newDatasourceConnectionInfo() {
        return new com.torrerio.data.DatasourceConnectionInfo();
    }
}

/*
 * Adapts a Datasources collection to IDatasources by passing counts, lookups and listener
 * registrations straight to it. The only method with logic of its own builds an in-memory UDB
 * datasource inside the wrapped collection.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.Datasources;
import com.torrerio.data.EngineType;
import com.torrerio.services.util.Tool;

/**
 * ugo数据源集合封装类
 *
 * @see IDatasources
 */
public class UGODatasourcesWraped implements IDatasources {
// ---------------------------------------------
// 字段
// ---------------------------------------------

    private Datasources datasources;
// ---------------------------------------------
// 构造函数
// ---------------------------------------------

    public UGODatasourcesWraped(Datasources datasources) {
        this.datasources = datasources;
    }

// ---------------------------------------------
// 方法
// ---------------------------------------------

    @Override
    public int getCount() {
        return datasources.getCount();
    }

    @Override
    public Datasource get(int index) {
        return datasources.get(index);
    }

    @Override
    public Datasource get(String datasourceName) {
        return datasources.get(datasourceName);
    }

    @Override
    public Datasource createMemoryDatasource() {
        // Builds a UDB connection whose server is ":memory:" and whose alias is "tmp" followed by
        // Tool.getRandom(); create then adds the new datasource to the wrapped collection.
        DatasourceConnectionInfo info = new DatasourceConnectionInfo();
        info.setEngineType(EngineType.UDB);
        info.setAlias("tmp" + Tool.getRandom());
        info.setServer(":memory:");
        return datasources.create(info);
    }

    @Override
    public void addAliasModifiedListener(SpatialAnalystWorkspaceListener spatialAnalystWorkspaceListener) {
        // Listeners are registered directly on the wrapped collection, and this wrapper keeps no
        // copy of them.
        datasources.addAliasModifiedListener(spatialAnalystWorkspaceListener);
    }

    @Override
    public void addClosedListener(SpatialAnalystWorkspaceListener spatialAnalystWorkspaceListener) {
        datasources.addClosedListener(spatialAnalystWorkspaceListener);
    }

    @Override
    public void addCreatedListener(SpatialAnalystWorkspaceListener spatialAnalystWorkspaceListener) {
        datasources.addCreatedListener(spatialAnalystWorkspaceListener);
    }

    @Override
    public void addOpenedListener(SpatialAnalystWorkspaceListener spatialAnalystWorkspaceListener) {
        datasources.addOpenedListener(spatialAnalystWorkspaceListener);
    }
}

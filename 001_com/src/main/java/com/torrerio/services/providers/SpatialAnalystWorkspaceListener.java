/*
 * Subscribes one listener object to the workspace's datasource collection and to the dataset
 * collection of each datasource. Each dataset or datasource change it hears about becomes a call
 * to the provider's onWorkspaceChanged, with no event data passed on. The constructor covers only
 * the datasources present when it runs. The opened and created handlers register on the datasets
 * of any datasource added later, so changes inside it are also reported.
 */
package com.torrerio.services.providers;

import com.torrerio.data.DatasetCreatedEvent;
import com.torrerio.data.DatasetCreatedListener;
import com.torrerio.data.DatasetDeletedAllEvent;
import com.torrerio.data.DatasetDeletedAllListener;
import com.torrerio.data.DatasetDeletedEvent;
import com.torrerio.data.DatasetDeletedListener;
import com.torrerio.data.DatasetRenamedEvent;
import com.torrerio.data.DatasetRenamedListener;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceAliasModifiedEvent;
import com.torrerio.data.DatasourceAliasModifiedListener;
import com.torrerio.data.DatasourceClosedEvent;
import com.torrerio.data.DatasourceClosedListener;
import com.torrerio.data.DatasourceCreatedEvent;
import com.torrerio.data.DatasourceCreatedListener;
import com.torrerio.data.DatasourceOpenedEvent;
import com.torrerio.data.DatasourceOpenedListener;

/**
 * 主要用于监听工作空间发生变化的事件监听器
 *
 */
class SpatialAnalystWorkspaceListener implements DatasetCreatedListener, DatasetDeletedAllListener,
        DatasetDeletedListener, DatasetRenamedListener, DatasourceAliasModifiedListener, DatasourceClosedListener,
        DatasourceCreatedListener, DatasourceOpenedListener {

    /**
     * Receives every change notification; it is set once in the constructor and never reassigned.
     */
    private UGCSpatialAnalystProvider provider;

    /**
     * 用于监听工作空间中事件变化的事件监听器。
     *
     * @param spatialAnalystProvider Provider对象。
     * @param workspace 工作空间。
     */
    public SpatialAnalystWorkspaceListener(UGCSpatialAnalystProvider spatialAnalystProvider,
            IWorkspace workspace) {
        // The provider is assigned before any listener is registered, so a handler invoked
        // afterwards always finds it set.
        provider = spatialAnalystProvider;
        IDatasources datasources = workspace.getDatasources();
        // Datasource-level events are subscribed first; the loop below then covers the datasets of
        // each datasource that already exists.
        addDatasourcesListeners(datasources);
        int dsCount = datasources.getCount();
        Datasource ds;
        // The count is read once, so this loop only covers datasources present now; later ones are
        // handled by datasourceOpened and datasourceCreated.
        for (int i = 0; i < dsCount; i++) {
            ds = datasources.get(i);
            addDatasetsListeners(ds.getDatasets());
        }
    }

    /**
     * 添加datasources事件监听器
     *
     * @param datasources 数据源集合对象。
     */
    private void addDatasourcesListeners(IDatasources datasources) {
        datasources.addAliasModifiedListener(this);
        datasources.addClosedListener(this);
        datasources.addCreatedListener(this);
        datasources.addOpenedListener(this);
    }

    /**
     * 数据集重命名事件监听
     *
     * @param event 数据集被重命名事件。
     */
    public void datasetRenamed(DatasetRenamedEvent event) {
        provider.onWorkspaceChanged();
    }

    /**
     * 数据集删除事件监听
     *
     * @param event 数据集被删除事件。
     */
    public void DatasetDeleted(DatasetDeletedEvent event) {
        provider.onWorkspaceChanged();
    }

    /**
     * 数据集被删除所有数据集事件监听
     *
     * @param event 数据集被删除所有数据集事件。
     */
    public void datasetDeletedAll(DatasetDeletedAllEvent event) {
        provider.onWorkspaceChanged();
    }

    /**
     * 数据集被创建事件监听
     *
     * @param event 数据集被创建事件。
     */
    public void datasetCreated(DatasetCreatedEvent event) {
        provider.onWorkspaceChanged();
    }

    /**
     * 数据源被打开事件监听
     *
     * @param event 数据源被打开事件。
     */
    public void datasourceOpened(DatasourceOpenedEvent event) {
        // Dataset listeners are registered on the newly opened datasource before the provider is
        // notified, so later dataset changes inside it are also reported.
        addDatasetsListeners(event.getDatasource().getDatasets());
        provider.onWorkspaceChanged();
    }

    // 为数据集集合注册创建、删除、重命名事件监听
    private void addDatasetsListeners(Datasets datasets) {
        datasets.addCreatedListener(this);
        datasets.addDeletedAllListener(this);
        datasets.addRenamedListener(this);
        datasets.addDeletedListener(this);
    }

    /**
     * 数据源被创建事件监听
     *
     * @param event 数据源创建事件。
     */
    public void datasourceCreated(DatasourceCreatedEvent event) {
        // A newly created datasource gets the same dataset listeners as an opened one, before the
        // provider is told about the change.
        addDatasetsListeners(event.getDatasource().getDatasets());
        provider.onWorkspaceChanged();
    }

    /**
     * 数据源关闭事件监听
     *
     * @param event 数据源关闭事件。
     */
    public void datasourceClosed(DatasourceClosedEvent event) {
        // Only the provider is notified here; listeners registered on the closed datasource's
        // datasets are left as they are.
        provider.onWorkspaceChanged();
    }

    /**
     * 数据源别名改变事件监听
     *
     * @param event 数据源别名被改变事件。
     */
    public void datasourceAliasModified(DatasourceAliasModifiedEvent event) {
        provider.onWorkspaceChanged();
    }
}

package com.torrerio.services.event;

import com.torrerio.services.components.commontypes.DatasourceInfo;

/**
 * 数据源信息修改监听器：数据服务修改数据源信息（如名称）后，通知持有该数据源信息的其他部分。通过 EventUtils 的代理分发。
 */
public interface DatasourceInfoChangedListener {

    /**
     * The data source's information before the change comes first, the changed information second.
     */
    void onDatasourceInfoChanged(DatasourceInfo datasourceInfo, DatasourceInfo newDatasourceInfo);
}

package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.DataStoreMachineInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.util.List;

/**
 * 数据存储机器状态变化的监听器
 */
public interface DataStoreMachineListener {

    /**
     * 数据存储机器信息变化的回调接口
     *
     * @param dataStoreMachineInfos 当前的数据存储机器信息
     * @param storeTypes 变化涉及的数据存储类型
     */
    void onDataStoreMachineInfoChanged(List<DataStoreMachineInfo> dataStoreMachineInfos, List<DataStoreType> storeTypes);
}

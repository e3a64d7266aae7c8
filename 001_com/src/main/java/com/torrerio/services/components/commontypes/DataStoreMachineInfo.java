package com.torrerio.services.components.commontypes;

import com.google.common.collect.Lists;
import com.torrerio.services.datastore.commontypes.DataStoreInfo;

import java.util.List;

/**
 * 数据存储机器的运行信息：状态及其提供的数据存储
 */
public class DataStoreMachineInfo extends DataStoreMachine {
    private static final long serialVersionUID = 1L;
    /**
     * 机器状态，未探测时为 UNKNOW
     */
    public DataStoreMachineState state;
    public List<DataStoreInfo> dataStoreInfos;

    public DataStoreMachineInfo() {
        this.state = DataStoreMachineState.UNKNOW;
    }

    /**
     * The copy gets its own data store list, so adding to or removing from it leaves the source
     * alone. The DataStoreInfo elements are shared, and a null list stays null.
     */
    public DataStoreMachineInfo(DataStoreMachineInfo info) {
        super(info);
        this.state = info.state;
        this.dataStoreInfos = info.dataStoreInfos == null ? null : Lists.newArrayList(info.dataStoreInfos);
    }

    public DataStoreMachineInfo copy() {
        return new DataStoreMachineInfo(this);
    }
}

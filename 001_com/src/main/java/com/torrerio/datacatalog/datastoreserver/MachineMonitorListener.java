/*
 * Callback registered through DataStoreMachineMonitor.addMonitorListener; it names the machine and
 * gives its new DataStoreMachineState.
 */
package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.DataStoreMachineState;

public interface MachineMonitorListener {

    /**
     * 数据存储服务器的状态发生改变的回调接口
     *
     * @param machineName
     * @param dataStoreMachineState
     */
    public void onMachineStateChanged(String machineName, DataStoreMachineState dataStoreMachineState);
}

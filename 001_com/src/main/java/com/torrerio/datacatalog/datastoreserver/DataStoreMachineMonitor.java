/*
 * Contract for watching data store machines that are added or removed one at a time. It reports
 * state changes to MachineMonitorListener objects, and start, stop and dispose control its
 * lifecycle.
 */
package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.DataStoreMachineInfo;

public interface DataStoreMachineMonitor {

    /**
     * 启动监听
     */
    void start();

    /**
     * 停止监听
     */
    void stop();


    void addDataStoreMacheine(DataStoreMachineInfo dataStoreMachineInfo);

    void removeDataStoreMachine(DataStoreMachineInfo dataStoreMachineInfo);

    void addMonitorListener(MachineMonitorListener listener);

    /**
     * 释放资源
     */
    void dispose();

}

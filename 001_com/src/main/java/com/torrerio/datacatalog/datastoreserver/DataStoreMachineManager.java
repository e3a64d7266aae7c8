package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.DataStoreMachine;
import com.torrerio.services.components.commontypes.DataStoreMachineInfo;
import com.torrerio.services.components.spi.Disposable;

import java.util.List;

/**
 * 数据存储机器的管理类
 */
public interface DataStoreMachineManager extends Disposable {

    /**
     * Called before the other methods. Dispose, from Disposable, ends the manager's use.
     */
    void init();

    /**
     * Returns whether the machine was added. updateDataStoreMachine reports its result the same
     * way.
     */
    boolean addDataStoreMachine(DataStoreMachine datastoreMachine);

    List<DataStoreMachineInfo> getDataStoreMachineInfos();

    boolean updateDataStoreMachine(DataStoreMachine datastoreMachine);

    DataStoreMachineInfo getDataStoreMachine(String name);

    void deleteDataStoreMachine(String nodeName);
}

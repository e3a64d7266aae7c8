/*
 * On start, sends one report built from the worker's information to the monitor the registry
 * returns under the name "host"; stop does nothing. setWorkerInfo and setRegistry must be called
 * before start. A RemoteException from the report is rethrown as IllegalStateException.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.commontypes.WorkerInfo;
import com.torrerio.server.commontypes.WorkerReportingInfo;
import com.torrerio.server.master.WorkerMonitor;
import com.torrerio.server.rpc.Registry;

import java.rmi.RemoteException;

/**
 * 用于将工作结点的资源情况信息上报给集群管理结点。
 * 
 */
public class Reporter implements Lifecycle {
    private WorkerInfo workerInfo;
    private Registry registry;
    @Override
    public void start() {
        try {
            reportToMonitor();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private void reportToMonitor() throws RemoteException {
        WorkerReportingInfo reportingInfo = new WorkerReportingInfo(workerInfo);
        registry.get("host", WorkerMonitor.class).report(reportingInfo);
    }

    @Override
    public void stop() {
    }

    public void setWorkerInfo(WorkerInfo workerInfo) {
        this.workerInfo = workerInfo;
    }

    public void setRegistry(Registry registry) {
        this.registry = registry;
    }
}

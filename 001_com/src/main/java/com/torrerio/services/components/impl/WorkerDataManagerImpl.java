/*
 * On a worker node, records shared data as deploying and then downloads it from the master.
 */
package com.torrerio.services.components.impl;

import com.torrerio.server.commontypes.WorkerDataSharedStatusParams;
import com.torrerio.server.resource.DataSharedStatus;
import com.torrerio.services.components.commontypes.ExportedDataPathItem;
import com.torrerio.services.components.commontypes.FileVerificationMode;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * 做为处理节点的数据管理实现类
 *
 */
public class WorkerDataManagerImpl extends AbstractWorkerDataManager {

    /**
     * The entry keyed by the source item's masterSideId is set to DEPLOYING before
     * downloadDataTask runs, so the status already exists during transfer; download exceptions
     * propagate to the caller.
     */
    @Override
    protected void download(ExportedDataPathItem scourcePathItem, String masterAddress, String dataId, FileVerificationMode verificationMode, boolean readOnly) throws IOException, URISyntaxException {
        WorkerDataSharedStatusParams workerDataSharedStatusParams = new WorkerDataSharedStatusParams();
        workerDataSharedStatusParams.sharedDataStatus = DataSharedStatus.DEPLOYING;
        this.workerDataSharedStatus.initStatus(scourcePathItem.masterSideId, workerDataSharedStatusParams);
        this.downloadDataTask(masterAddress, dataId, verificationMode, readOnly, scourcePathItem);
    }
}

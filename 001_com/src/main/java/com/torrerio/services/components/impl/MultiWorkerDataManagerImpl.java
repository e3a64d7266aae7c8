/*
 * Downloads worker data, sending read-only data into a sharedData directory beside the usual data
 * directory. For read-only data, the shared status for the master-side id is first initialised as
 * DEPLOYING. When that initialisation returns false the call waits through a WaitDownloadCall;
 * otherwise downloadDataTask fetches the data. Writable data restores the data directory from
 * dataDirectoryBak, so the directory choice is made afresh on every download.
 */
package com.torrerio.services.components.impl;

import com.torrerio.server.commontypes.WorkerDataSharedStatusParams;
import com.torrerio.server.resource.DataSharedStatus;
import com.torrerio.services.components.commontypes.ExportedDataPathItem;
import com.torrerio.services.components.commontypes.FileVerificationMode;

import java.io.File;
import java.io.IOException;

public class MultiWorkerDataManagerImpl extends AbstractWorkerDataManager {

    private static final String SHARED_DATA_DIR_NAME = "sharedData";

    /**
     * Switches the inherited dataDirectory field as a side effect and returns whether this call
     * should perform the download itself.
     */
    private boolean applySharedDataMode(boolean readOnly, ExportedDataPathItem exportedPathItem) {

        if (readOnly) {
            // The shared directory is a sibling of the current one; for example /work/data becomes
            // /work/sharedData.
            dataDirectory = new File(dataDirectory.getParentFile(), SHARED_DATA_DIR_NAME);

            WorkerDataSharedStatusParams initParams = new WorkerDataSharedStatusParams();
            initParams.sharedDataStatus = DataSharedStatus.DEPLOYING;
            return workerDataSharedStatus.initStatus(exportedPathItem.masterSideId, initParams);

        } else {
            dataDirectory = dataDirectoryBak;
            return true;
        }
    }

    @Override
    protected void download(ExportedDataPathItem exportedPathItem, String masterAddress, String dataId,
            FileVerificationMode mode, boolean readOnly) throws IOException {

        // false means another worker is already deploying the shared data, so wait for it
        boolean continueDownload = applySharedDataMode(readOnly, exportedPathItem);
        if (!continueDownload) {
            try {
                WaitDownloadCall waitDownloadCall = new WaitDownloadCall(masterAddress, dataId, mode, exportedPathItem);
                waitDownloadCall.setReadOnly(readOnly);
                waitDownloadCall.call();
            } catch (Exception e) {
                // A failed wait is logged at debug level and reported to the caller.
                locLogger.debug(e.getMessage(), e);
                throw new IOException(e.getMessage(), e);
            }

        } else {

            downloadDataTask(masterAddress, dataId, mode, readOnly, exportedPathItem);
        }
    }
}

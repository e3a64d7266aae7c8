package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerDataSharedStatusParams;

/**
 * The state of the data the master shares with its workers, by the master-side id of the data.
 */
public interface WorkerDataSharedStatus {
    /**
     * sessionID is the master-side id of the shared data, not a login session.
     */
    boolean initStatus(String sessionID, WorkerDataSharedStatusParams initStatus);

    WorkerDataSharedStatusParams getStatus(String sessionID);

    boolean updateStatus(String sessionID, WorkerDataSharedStatusParams newStatus);
}

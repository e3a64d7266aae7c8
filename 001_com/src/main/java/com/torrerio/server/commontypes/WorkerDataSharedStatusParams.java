package com.torrerio.server.commontypes;

import com.torrerio.server.resource.DataSharedStatus;

import java.io.Serializable;

/**
 * The state of one piece of data the master shares with its workers.
 */
public class WorkerDataSharedStatusParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public DataSharedStatus sharedDataStatus;

    public WorkerDataSharedStatusParams() {
    }

    /**
     * Copies the reference, not the status object. A null params throws NullPointerException.
     */
    public WorkerDataSharedStatusParams(WorkerDataSharedStatusParams params) {
        this.sharedDataStatus = params.sharedDataStatus;
    }
}

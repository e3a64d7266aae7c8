/*
 * Callback interface for reporting status changes of service instances. Every method carries a
 * Sequence, and all but removing and created also name a WorkerId. Most act on a whole
 * InstanceNameCollection, while setDistributed and one setException overload take a single
 * InstanceName.
 */
package com.torrerio.server.api;

import com.torrerio.server.commontypes.InstanceName;
import com.torrerio.server.commontypes.InstanceNameCollection;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.commontypes.WorkerId;

public interface ServiceStatusManager {

    void removed(InstanceNameCollection InstanceNameCollection, WorkerId WorkerId, Sequence sequence);

    void removing(InstanceNameCollection InstanceNameCollection, Sequence sequence);

    void setException(InstanceNameCollection InstanceNameCollection, WorkerId WorkerId, Throwable throwable, Sequence sequence);

    void setException(InstanceName InstanceName, WorkerId WorkerId, Throwable throwable, Sequence sequence);

    /**
     * The command string is passed through as given; this interface fixes no format for it.
     */
    void setDistributed(InstanceName InstanceName, WorkerId WorkerId, String command, Sequence sequence);

    void setDeployingToWorker(InstanceNameCollection InstanceNameCollection, WorkerId WorkerId, Sequence sequence);

    void setDeployingToWorkerException(InstanceNameCollection InstanceNameCollection, WorkerId WorkerId, Throwable throwable,
            Sequence sequence);

    void created(InstanceNameCollection InstanceNameCollection, Sequence sequence);
}

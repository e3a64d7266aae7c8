/*
 * Resolves the InstancesSettingUpdater to use for a given worker identifier.
 */
package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerId;

public interface WorkerInstanceSettingUpdaterFactory {

    InstancesSettingUpdater get(WorkerId workerId);

}

/*
 * Plain holder for one worker's reassignment: its id, the instance settings afterwards and the
 * reassign settings.
 */
package com.torrerio.server.commontypes;

import java.util.List;

public class WorkerServiceAssignInfo {
	public WorkerId workerId;
	public InstancesSetting afterReassign;
	public List<AssignSetting> reassignSettings;
}

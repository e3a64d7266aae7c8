/*
 * Holds two worker assignment lists: outs to unassign and ins to assign, both empty by default.
 */
package com.torrerio.server.commontypes;

public class InstancesSettingAssignResult {
	/**
	 * 要取消分配的工作进程及服务信息。
	 */
	public WorkerServiceAssignInfo[] outs = new WorkerServiceAssignInfo[0];
	/**
	 * 要分配的工作进程及服务信息。
	 */
	public WorkerServiceAssignInfo[] ins = new WorkerServiceAssignInfo[0];
}

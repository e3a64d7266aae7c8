/*
 * Registration payload holding a clone of the worker info and a timestamp.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

/**
 *
 * 节点启动后向协调组件注册的信息
 */
public class WorkerReportingInfo implements Serializable {
	private static final long serialVersionUID = 844204131470035133L;

	/**
	 * Taken once at class load, so every instance in a run carries the same timestamp.
	 */
	private static final long TIMESTAMP = System.currentTimeMillis();
	public long timestamp;
	public WorkerInfo info;

	public WorkerReportingInfo(WorkerInfo info) {
		super();
		this.info = info.clone();
		this.timestamp = TIMESTAMP;
	}

}

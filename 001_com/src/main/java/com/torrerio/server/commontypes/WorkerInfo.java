/*
 * Describes one worker: id, IP, port and base URL with plain accessors, a WorkerStatus, its
 * service statuses and its start parameters. The status is read back through CloneableUtil.clone,
 * and clone also swaps in CloneableUtil.clone of the status, while the other reference fields are
 * carried over by the shallow Object.clone.
 */
package com.torrerio.server.commontypes;

import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.Cloneable;
import com.torrerio.services.util.CloneableUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class WorkerInfo implements Cloneable<WorkerInfo>, Serializable {
	private static final long serialVersionUID = 3848800886611490264L;
	private String id;
	private String ip;
	private int port;
	private String baseURL;
	private WorkerStatus status;

	public List<ServiceStatus> serviceStatuses;

	public WorkerStartParam param;

	public WorkerInfo() {
		this.status = new WorkerStatus();
		this.status.setStatus(WorkerStatus.Status.UNDEFINED);
		// Collections.emptyList is immutable, so callers must assign a new list instead of adding
		// to it.
		this.serviceStatuses = Collections.emptyList();
	}

	/**
	 * Unlike the no-arg constructor, this one does not set the status to UNDEFINED.
	 */
	public WorkerInfo(String id, String ip, int port, String baseURL) {
		super();
		this.id = id;
		this.ip = ip;
		this.port = port;
		this.baseURL = baseURL;
		this.status = new WorkerStatus();
		this.serviceStatuses = Collections.emptyList();
	}

	public void setWorkerStatus(WorkerStatus status) {
		// Stores the given reference as is.
		this.status = status;
	}

	public WorkerStatus getWorkerStatus() {
		return CloneableUtil.clone(this.status);
	}

	public String getId() {
		return id;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	@Override
	public WorkerInfo clone() {
		WorkerInfo clone;
		try {
			clone = ClassUtils.transform(super.clone());
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		clone.status = CloneableUtil.clone(status);
		return clone;
	}

}

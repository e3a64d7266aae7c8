/*
 * Mutable record of one service instance's state on a worker: its name, worker, lifecycle stage,
 * distribution path and last exception.
 */
package com.torrerio.server.commontypes;

import com.torrerio.services.util.Cloneable;

import java.io.Serializable;

public class ServiceStatus implements Cloneable<ServiceStatus>, Serializable {

	private static final long serialVersionUID = -7147321254609047491L;

	public enum Lifecycle{
		PRE_DEPLOING, 
		DEPLOYING, 
		DISTRIBUTED_ON_WORKER, 
		REMOVEING,
		EXCEPTION,
		RECOVERING,
		UPDATING,
		CRASHED
	}
	
	
	public ServiceStatus() {
		super();
	}

	public InstanceName name;
	public WorkerId workerId;

	/**
	 * New statuses start in the first lifecycle stage.
	 */
	public Lifecycle lifecycle = Lifecycle.PRE_DEPLOING;
	public String distributionPath;
	
	public Throwable exception;
	
	@Override
	public ServiceStatus clone() {
		try {
			// Shallow copy: the clone shares name, workerId and exception with the original.
			return (ServiceStatus) super.clone();
		} catch (CloneNotSupportedException e) {
			// never happen
			throw new IllegalStateException(e);
		}
	}
	public void setLifecycle(Lifecycle lifecycle) {
		this.lifecycle = lifecycle;
	}
}

/*
 * Declares no fields; it is serializable and offers a shallow clone that wraps
 * CloneNotSupportedException in IllegalStateException.
 */
package com.torrerio.server.commontypes;

import com.torrerio.services.util.Cloneable;

import java.io.Serializable;

public class WorkerServiceStatus implements Cloneable<WorkerServiceStatus>, Serializable {

	private static final long serialVersionUID = -7147321254609047491L;

	public WorkerServiceStatus() {
		super();
	}

	@Override
	public WorkerServiceStatus clone() {
		try {
			return (WorkerServiceStatus) super.clone();
		} catch (CloneNotSupportedException e) {
			// never happen
			throw new IllegalStateException(e);
		}
	}
}

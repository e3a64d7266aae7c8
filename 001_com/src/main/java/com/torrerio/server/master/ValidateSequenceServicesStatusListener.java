/*
 * A filter in front of another services collection. An add or remove event reaches the listener
 * only when the sequence validator accepts the instance name and sequence. Otherwise the event is
 * dropped.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.SequenceValidator;
import com.torrerio.server.api.WorkerServicesCollection;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.commontypes.WorkerId;

public class ValidateSequenceServicesStatusListener implements WorkerServicesCollection {
	private SequenceValidator sequenceValidator;
	private WorkerServicesCollection listener;

	@Override
	public void addService(WorkerId workerId, String instanceName, Sequence sequence) {
		// A rejected sequence ends the call with no effect and no exception.
		if (!this.sequenceValidator.validate(instanceName, sequence)) {
			return;
		}
		this.listener.addService(workerId, instanceName, sequence);
	}

	@Override
	public void removeService(WorkerId workerId, String instanceName, Sequence sequence) {
		if (!this.sequenceValidator.validate(instanceName, sequence)) {
			return;
		}
		this.listener.removeService(workerId, instanceName, sequence);
	}

	public void setSequenceValidator(SequenceValidator sequenceValidator) {
		this.sequenceValidator = sequenceValidator;
	}

	public void setListener(WorkerServicesCollection listener) {
		this.listener = listener;
	}
}

/*
 * Looks up the remote interfaces a worker exposes through the RPC registry, keyed by worker id
 * string and interface type. The WorkerId overload uses toExternalForm as the key. Both
 * getInstancesSettingUpdater overloads therefore reach the same entry when given that external
 * form.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.Log4JConfigurator;
import com.torrerio.server.api.WorkerInstanceSettingUpdater;
import com.torrerio.server.api.WorkerTerminator;
import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.rpc.Registry;
import com.torrerio.services.util.MethodInvokingHelper;

public class WorkerBeanFactory {
	private Registry registry;

	public WorkerInstanceSettingUpdater getInstancesSettingUpdater(WorkerId workerId) {
		return registry.get(workerId.toExternalForm(), WorkerInstanceSettingUpdater.class);
	}

	public WorkerInstanceSettingUpdater getInstancesSettingUpdater(String workerId) {
		return registry.get(workerId, WorkerInstanceSettingUpdater.class);
	}

	public void setRegistry(Registry registry) {
		this.registry = registry;
	}

	public Log4JConfigurator getLog4JConfigurator(String workerId) {
		return registry.get(workerId, Log4JConfigurator.class);
	}

	public WorkerTerminator getWorkerTerminator(String workerId) {
		// The registry result is wrapped by MethodInvokingHelper.ignoreException before it is
		// returned. stopWorkers and destroy call terminate on this wrapper.
		WorkerTerminator workerTerminator = registry.get(workerId, WorkerTerminator.class);
		return MethodInvokingHelper.ignoreException(workerTerminator, WorkerTerminator.class);
	}

	public WorkspaceInfoGetter getWorkspaceInfoGetter(String workerId) {
		return registry.get(workerId, WorkspaceInfoGetter.class);
	}
}

/*
 * When a worker starts, this looks up that worker's remote settings updater through the bean
 * factory. It registers the configured services collection as that updater's status listener. Both
 * setters must run before processStarted is called.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.WorkerServicesCollection;
import com.torrerio.server.api.WorkerStartedProcesser;
import com.torrerio.server.commontypes.WorkerStartParam;

public class ServicesStatusListenerProcesser implements WorkerStartedProcesser {
	private WorkerBeanFactory workerBeanFactory;
	private WorkerServicesCollection serviceStatusListener;

	@Override
	public void processStarted(WorkerStartParam startParam) {
		workerBeanFactory.getInstancesSettingUpdater(startParam.workerId)
				.addStatusListener(this.serviceStatusListener);
	}

	public void setWorkerBeanFactory(WorkerBeanFactory workerBeanFactory) {
		this.workerBeanFactory = workerBeanFactory;
	}

	public void setServiceStatusLinstener(WorkerServicesCollection serviceStatusListener) {
		this.serviceStatusListener = serviceStatusListener;
	}

}

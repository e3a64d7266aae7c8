/*
 * Publishes worker services through the service distributor. When a worker adds a service, a proxy
 * HTTP service for that worker and instance is created and registered under the instance's
 * distribution path. Remove events are ignored. On a settings difference passed in through
 * DiffDependsUpdater, the distribution paths of added and updated instances are removed from the
 * distributor until a worker adds the service again.
 */
package com.torrerio.server.master;

import com.google.common.collect.Lists;
import com.torrerio.server.api.HttpService;
import com.torrerio.server.api.ServiceDistributor;
import com.torrerio.server.api.WorkerServicesCollection;
import com.torrerio.server.common.BeanNameUtils;
import com.torrerio.server.commontypes.InstanceName;
import com.torrerio.server.commontypes.InstancesSettingDifference;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.commontypes.WorkerId;

import java.util.List;

public class WorkerServiceProxyDistributionManager extends DiffDependsUpdater implements WorkerServicesCollection {
	private ServiceDistributor serviceDistributor;
	private WrokerServiceProxyFactory proxyFactory;

	public void setServiceDistributor(ServiceDistributor serviceDistributor) {
		this.serviceDistributor = serviceDistributor;
	}

	@Override
	public void addService(WorkerId workerId, String instanceName, Sequence sequence) {
		HttpService serviceProxy = this.proxyFactory.create(workerId, instanceName);
		this.serviceDistributor.add(BeanNameUtils.getDistributionPath(instanceName), serviceProxy);
	}

	public void setProxyHttpServiceFactory(WrokerServiceProxyFactory proxyFactory) {
		this.proxyFactory = proxyFactory;
	}

	@Override
	public void removeService(WorkerId workerId, String instanceName, Sequence sequence) {
	}

	@Override
	protected void doUpdate(InstancesSettingDifference difference) {
		List<String> removedInstances = Lists
				.newArrayListWithExpectedSize(difference.addedInstanceNames.size() + difference.updatedInstanceNames.length);
		for (InstanceName instanceName : difference.addedInstanceNames) {
			removedInstances.add(BeanNameUtils.getDistributionPath(instanceName.name));
		}
		for (String instanceName : difference.updatedInstanceNames) {
			removedInstances.add(BeanNameUtils.getDistributionPath(instanceName));
		}

		// One remove call takes every path; with no added or updated instances it receives an
		// empty array.
		this.serviceDistributor.remove(removedInstances.toArray(new String[removedInstances.size()]));
	}
}

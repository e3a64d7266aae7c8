/*
 * Deploys a component set to one remote server. deploy queues a DeployComponentTask through the
 * executor for each component in the set, waits for all of them, then reads the set from the proxy
 * and adds it when missing or updates it when it differs. A failed component stops the set with a
 * DeployException.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.commontypes.DeployErrorType;
import com.torrerio.server.commontypes.DeployException;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class DeployComponentSetTask extends DeployTask implements Runnable {
	private static ResourceManager resources = ResourceManager.getCommontypesResource();
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resources);
	private static LocLogger logger = loggerFactory.getLocLogger(DeployComponentSetTask.class);
	private Config config;
	private ConfigureProxy proxy;
	private String componentSetName;
	private DeployTaskExecutor executor;

	/**
	 * Leaves every field null, so deploy cannot run on an instance made this way.
	 */
	DeployComponentSetTask() {
	}

	public DeployComponentSetTask(Config config, ConfigureProxy proxy, DeployTaskExecutor executor, String componentSetName) {
		this.config = config;
		this.proxy = proxy;
		this.componentSetName = componentSetName;
		this.executor = executor;
	}

	public String getComponentSetName() {
		return componentSetName;
	}

	@Override
	public boolean deploy() {
		logger.debug("start task.deploy componentSet {} to {}", this.componentSetName, this.proxy.getAddress());
		ComponentSettingSet componentSetting = this.config.getComponentSettingSet(this.componentSetName);
		List<ComponentSetting> settings = componentSetting.settings;
		List<DeployComponentTask> tasks = new LinkedList<DeployComponentTask>();
		// All component tasks are queued before any is awaited, so they can run at the same time
		// on the executor.
		for (ComponentSetting setting : settings) {
			DeployComponentTask deployComponentTask = this.executor.deployComponent(this.config, setting.name);
			tasks.add(deployComponentTask);
		}
		// Tasks are awaited in order; the first failure throws and the rest are not awaited.
		for (DeployComponentTask task : tasks) {
			logger.debug("deploying componentSet {} to {}.waiting deploy component {}", new Object[] { this.componentSetName,
					this.proxy.getAddress(), task.getComponentName() });
			try {
				task.future.get();
			} catch (InterruptedException e) {
				throw new DeployException(DeployErrorType.CREATECOMPONENT, MessageFormat.format("deploying componentSet {0} to {1} failed.", this.componentSetName, this.proxy.getAddress()), e);
			} catch (ExecutionException e) {
				Throwable cause = e.getCause();
				// A DeployException from a component is rethrown as it is, so its own error type
				// reaches the caller.
				if (cause instanceof DeployException) {
					throw (DeployException) cause;
				}
				throw new DeployException(DeployErrorType.CREATECOMPONENT, MessageFormat.format("deploying componentSet {0} to {1}.deploy component {2} failed", this.componentSetName,
						this.proxy.getAddress(), task.getComponentName()), e);
			}
		}
		ComponentSettingSet current = null;
		// A failed read is treated the same as a missing set, so the next step tries to add it.
		try {
			logger.debug("getting information of componentSet {} from {}", this.componentSetName, this.proxy.getAddress());
			current = this.proxy.getComponentSettingSet(this.componentSetName);
		} catch (IOException e) {
			current = null;
		}
		try {
			// When the remote set already equals the local one, nothing is sent.
			if (current == null) {
				logger.debug("adding componentSet {0} to {1}", this.componentSetName, this.proxy.getAddress());
				this.proxy.addComponentSettingSet(componentSetting);
			} else if (!current.equals(componentSetting)) {
				logger.debug("updating componentSet {0} to {1}", this.componentSetName, this.proxy.getAddress());
				this.proxy.updateComponentSettingSet(this.componentSetName, componentSetting);
			}
		} catch (IOException e) {
			throw new DeployException(DeployErrorType.CREATECOMPONENTSET, MessageFormat.format("deploy componentSet {0} to {1} failed", this.componentSetName, this.proxy.getAddress()), e);
		}
		return true;
	}

	@Override
	boolean isDeployed() throws IOException {
		// Always reports not deployed.
		return false;
	}

	@Override
	void throwDeployFailure() throws DeployException {
		throw new DeployException(DeployErrorType.CREATECOMPONENTSET, MessageFormat.format("deploy componentSet {0} to {1} failed", this.componentSetName, this.proxy.getAddress()));
	}
}

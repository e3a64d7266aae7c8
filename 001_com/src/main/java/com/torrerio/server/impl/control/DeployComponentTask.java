/*
 * Deploys one component to a remote server after its dependencies. deploy splits the component's
 * comma-separated providers string, queues a provider task or provider-set task for each name the
 * config knows, and waits for them, then adds the component setting or updates it if adding fails.
 * An interrupt cancels outstanding dependency tasks and returns true without sending the
 * component, and setDeployDependenceOnly stops after the dependencies. isDeployed compares the
 * remote setting with the one captured at construction.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.commontypes.DeployErrorType;
import com.torrerio.server.commontypes.DeployException;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.Config;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class DeployComponentTask extends DeployTask {
	private static ResourceManager resources = ResourceManager.getCommontypesResource();
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resources);
	private static LocLogger logger = loggerFactory.getLocLogger(DeployInterfaceTask.class);
	private Config config;
	private ConfigureProxy proxy;
	private DeployTaskExecutor executor;
	private String componentName;

	private ComponentSetting currentSetting;
	private ComponentSetting newSetting;
	/**
	 * When true, deploy stops after the dependencies and never sends the component setting.
	 */
	private boolean dependenceOnly = false;

	public DeployComponentTask() {
	}

	public DeployComponentTask(Config config, ConfigureProxy proxy, DeployTaskExecutor executor, String componentName) {
		super("Component " + componentName, proxy.getAddress());
		this.config = config;
		this.proxy = proxy;
		this.executor = executor;
		this.componentName = componentName;
		// The setting that gets sent is captured here; deploy later reads the config again only to
		// find the providers.
		this.newSetting = this.config.getComponentSetting(this.componentName);
	}

	@Override
	public boolean deploy() throws IOException {
		logger.debug("run task.deploy component {} to {}", this.componentName, this.proxy.getAddress());
		this.currentSetting = this.config.getComponentSetting(this.componentName);
		// A component missing from the config counts as done, with no dependencies and nothing
		// sent.
		if (this.currentSetting == null) {
			return true;
		}
		// A null providers string means no dependencies; "a, b" splits into "a" and " b", and each
		// name is trimmed below.
		String[] providerNames = (this.currentSetting.providers != null) ? StringUtils.split(this.currentSetting.providers, ',') : new String[0];
		List<DeployProviderTask> deployProviderTasks = new LinkedList<DeployProviderTask>();

		List<DeployProviderSetTask> deployProviderSetTasks = new LinkedList<DeployProviderSetTask>();
		for (String providerName : providerNames) {
			// On interrupt the provider tasks queued so far are cancelled and queueing stops;
			// provider-set tasks already queued are still awaited below.
			if (Thread.currentThread().isInterrupted()) {
				cancelTasks(deployProviderTasks);
				break;
			}

			String newProviderName = providerName.trim();
			// A name that is a provider is handled as one even if a provider set shares it; a name
			// that is neither is skipped.
			if (this.config.getProviderSetting(newProviderName) != null) {
				DeployProviderTask providerTask = this.executor.deployProvider(this.config, newProviderName, null, null);
				deployProviderTasks.add(providerTask);
			} else if (this.config.getProviderSettingSet(newProviderName) != null) {
				DeployProviderSetTask providerSetTask = this.executor.deployProviderSet(this.config, newProviderName);
				deployProviderSetTasks.add(providerSetTask);
			}
		}

		for (DeployProviderTask task : deployProviderTasks) {
			logger.debug("deploying component {} to {}.waiting deploy provider {}", new Object[] { this.componentName,
					this.proxy.getAddress(), task.getProviderName() });
			try {
				task.future.get();
				// If the thread was interrupted while the task ran, deploy returns without sending
				// the component.
				if (Thread.currentThread().isInterrupted()) {
					return true;
				}
			} catch (InterruptedException e) {
				// The interrupt flag is restored so callers still see it, and the other provider
				// tasks are cancelled with interruption.
				Thread.currentThread().interrupt();
				cancelTasks(deployProviderTasks);
				return true;
			} catch (ExecutionException e) {
				Throwable cause = e.getCause();
				if (cause instanceof DeployException) {
					throw ((DeployException) cause);
				}
				// Any other failure is logged with its cause and wrapped as a provider-creation
				// DeployException.
				logger.warn(MessageFormat.format("deploying component {0} to {1}.deploy provider {2} failed", this.componentName,
						this.proxy.getAddress(), task.getProviderName()), e.getCause());
				throw new DeployException(DeployErrorType.CREATEPROVIDER, MessageFormat.format("deploy provider {0} to {1} failed",
						this.componentName, this.proxy.getAddress()), e);
			}
		}

		for (DeployProviderSetTask task : deployProviderSetTasks) {
			logger.debug("deploying component {} to {}.waiting deploy providerset {}", new Object[] { this.componentName,
					this.proxy.getAddress(), task.getProviderSetName() });
			try {
				task.future.get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				// Only provider-set tasks are cancelled here; provider tasks have all finished by
				// this point.
				cancelTasks(deployProviderSetTasks);
				return true;
			} catch (ExecutionException e) {
				Throwable cause = e.getCause();
				if (cause instanceof DeployException) {
					throw ((DeployException) cause);
				}
				logger.warn(MessageFormat.format("deploying component {0} to {1}.deploy providerset {2} failed", this.componentName,
						this.proxy.getAddress(), task.getProviderSetName()), e.getCause());
				throw new DeployException(DeployErrorType.CREATEPROVIDERSET, MessageFormat.format("deploy provider {0} to {1} failed",
						this.componentName, this.proxy.getAddress()), e);
			}
		}
		// An interrupt noticed during the waits skips sending the component, and deploy still
		// returns true.
		if (!Thread.currentThread().isInterrupted()) {
			if(dependenceOnly)
				return true;
			
			// When adding fails, an update is sent, and its result becomes deploy's result.
			if (!this.proxy.addComponentSetting(this.newSetting)) {
				return this.proxy.updateComponentSetting(this.componentName, this.newSetting);
			}
		}
		return true;
	}

	/**
	 * cancel(true) interrupts tasks that are running and stops queued ones from starting.
	 */
	private void cancelTasks(List<? extends DeployTask> tasks) {
		for (DeployTask task : tasks) {
			task.future.cancel(true);
		}
	}

	public Object getComponentName() {
		return componentName;
	}

	@Override
	boolean isDeployed() throws IOException {
		ComponentSetting setting = this.proxy.getComponentSetting(this.componentName);
		// True when there is no setting to deploy or the remote setting equals the one captured at
		// construction.
		return this.newSetting == null || this.newSetting.equals(setting);
	}

	@Override
	void throwDeployFailure() throws DeployException {
		throw new DeployException(DeployErrorType.CREATECOMPONENT, MessageFormat.format("deploying component {0} to {1} failed",
				this.componentName, this.proxy.getAddress()));
	}
	
	public void setDeployDependenceOnly(boolean dependenceOnly) {
		this.dependenceOnly = dependenceOnly;
	}

}

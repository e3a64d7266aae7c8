/*
 * Deploys a provider setting set. Each member provider is submitted to DeployTaskExecutor so that
 * they run concurrently, and each is then waited on in list order. Only after all of them succeed
 * is the set itself written to the target behind configureProxy. A failing member aborts the
 * deployment with its DeployException, and an interrupt cancels the submitted members.
 * setDeployDependenceOnly(true) limits the work to the members; when config has no such set,
 * deploy and isDeployed report success.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.commontypes.DeployErrorType;
import com.torrerio.server.commontypes.DeployException;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 部署数据库配置任务
 * <li>如果部署目标参数集中已经存在该配置，则不再进行部署
 */
public class DeployProviderSetTask extends DeployTask implements Runnable {

	private static ResourceManager commontypesResource = ResourceManager.getCommontypesResource();
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(commontypesResource);
	private static LocLogger logger = loggerFactory.getLocLogger(DeployProviderSetTask.class);
	private Config config;
	private ConfigureProxy configureProxy;
	private String providerSetName;
	private DeployTaskExecutor taskExecutor;
	private ProviderSettingSet providerSettingSet;
	/**
	 * When true, the member providers are deployed but the set itself is not written.
	 */
	private boolean deployDependenceOnly = false;

	DeployProviderSetTask() {

	}

	/**
	 * 构造函数
	 * 
	 * @param config
	 *            配置
	 * @param configureProxy
	 *            操作目标配置代理
	 * @param taskExecutor
	 *            任务执行器对象
	 * @param providerSetName
	 *            数据库配置名
	 */
	public DeployProviderSetTask(Config config, ConfigureProxy configureProxy, DeployTaskExecutor taskExecutor, String providerSetName) {
		super("ProviderSet " + providerSetName, configureProxy.getAddress());
		this.config = config;
		this.configureProxy = configureProxy;
		this.providerSetName = providerSetName;
		this.taskExecutor = taskExecutor;
		this.providerSettingSet = this.config.getProviderSettingSet(this.providerSetName);
	}

	@Override
	public boolean deploy() throws IOException {
		logger.debug("start task.deploy providerSet {} to {}", providerSetName, configureProxy.getAddress());
		if (providerSettingSet == null) {
			return true;
		}

		// deploy all provider, concurrently
		List<ProviderSetting> settings = providerSettingSet.settings;
		List<DeployProviderTask> tasks = new LinkedList<DeployProviderTask>();
		for (ProviderSetting setting : settings) {
			// Checked before each submission, so a cancelled task stops submitting and cancels the
			// members it already started.
			if (Thread.currentThread().isInterrupted()) {
				cancelTasks(tasks);
				// Returning true makes DeployTask.run treat the cancelled deployment as a success.
				return true;
			}
			DeployProviderTask task = taskExecutor.deployProvider(config, setting.name, null, null);
			tasks.add(task);
		}
		for (DeployProviderTask task : tasks) {
			logger.debug("deploying providerSet {} to {}.waiting deploy provider {}",
					new Object[] { providerSetName, configureProxy.getAddress(), task.getProviderName() });
			try {
				// Waiting in list order means the first failing member in the list is the one
				// reported, even if a later member failed earlier in time.
				task.future.get();
			} catch (InterruptedException e) {
				// Cancels every submitted member; for members that have already finished, the
				// cancel has no effect.
				cancelTasks(tasks);
				return true;
			} catch (ExecutionException e) {
				Throwable cause = e.getCause();
				if (cause instanceof DeployException) {
					// A member's DeployException passes through with its own error type.
					throw (DeployException) cause;
				} else {
					logger.warn(MessageFormat.format("deploying providerSet {0} to {1}.deploy provider {2} failed", providerSetName,
							configureProxy.getAddress(), task.getProviderName()), e.getCause());
					// Other failures become CREATEPROVIDER; this message names the set, while the
					// warning above names the provider.
					throw new DeployException(DeployErrorType.CREATEPROVIDER, MessageFormat.format("deploy provider {0} to {1} failed",
							providerSetName, configureProxy.getAddress()), e);
				}
			}
		}

		// All members are done at this point; the method stops here if the thread was interrupted
		// meanwhile or only the dependencies were requested.
		if (Thread.currentThread().isInterrupted() || deployDependenceOnly) {
			return true;
		}

		// deploy provider set
		if (!isDeployed()) {
			boolean added = configureProxy.addProviderSettingSet(providerSettingSet);
			if (!added) {
				return configureProxy.updateProviderSettingSet(providerSetName, providerSettingSet);
			}
		}
		return true;
	}

	/**
	 * cancel all task
	 * 
	 * @param tasks
	 */
	private void cancelTasks(List<DeployProviderTask> tasks) {
		for (DeployProviderTask task : tasks) {
			// Passing true lets the cancel interrupt a member that is already running.
			task.future.cancel(true);
		}
	}

	public Object getProviderSetName() {
		return providerSetName;
	}

	@Override
	boolean isDeployed() throws IOException {
		if (providerSettingSet == null) {
			return true;
		}
		ProviderSettingSet exist = configureProxy.getProviderSettingSet(providerSetName);
		return providerSettingSet.equals(exist);
	}

	@Override
	void throwDeployFailure() throws DeployException {
		throw new DeployException(DeployErrorType.CREATEPROVIDERSET, MessageFormat.format("deploying providerSet {0} to {1} failed.", providerSetName,
				configureProxy.getAddress()));
	}

	public void setDeployDependenceOnly(boolean deployDependenceOnly) {
		this.deployDependenceOnly = deployDependenceOnly;
	}

}

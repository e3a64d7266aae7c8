/*
 * Deploys one provider setting to the target behind configureProxy. deploy first deploys the
 * provider's inner providers through DeployTaskExecutor and waits for them. It then resolves the
 * workspace: a database workspace path is used as it is, while any other path is deployed by a
 * workspace task whose result replaces it. The resolved path goes into a deep copy of the config's
 * setting, which is then added to or updated on the target. When the task was started by a
 * workspace update, it first collects the component/interface instances that depend on the
 * provider, skips everything if there are none, and marks them on the MemberController while
 * deploy runs.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.commontypes.DeployErrorType;
import com.torrerio.server.commontypes.DeployException;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 部署数据库配置任务
 * <li>如果部署目标参数集中已经存在该配置，则不再进行部署
 */
public class DeployProviderTask extends DeployTask implements Runnable {

	private static ResourceManager commontypesResource = ResourceManager.getCommontypesResource();
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(commontypesResource);
	private static LocLogger logger = loggerFactory.getLocLogger(DeployProviderTask.class);
	private Config config;
	private ConfigureProxy configureProxy;
	private DeployTaskExecutor taskExecutor;
	private String providerName;
	/**
	 * Null means the path stored in the setting is used; deploy overwrites this field with that
	 * path, so afterwards it holds the path that was used.
	 */
	private String workspacePath;
	/**
	 * Assigned only near the end of deploy, to the copy that carries the resolved workspace;
	 * isDeployed reports false while it is null.
	 */
	private ProviderSetting providerSetting;
	private String workspaceDeployTag;
	private boolean causeByUpdateWorkspace = false;
	private MemberController memberController;

	public DeployProviderTask() {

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
	 * @param providerName
	 *            数据库配置名
	 * @param workspacePath
	 *            部署任务中的workspace路径，如果不指定则使用providerSetting参数中的配置
	 * @param workspaceDeployTag
	 *            workspace部署标记
	 */
	public DeployProviderTask(Config config, ConfigureProxy configureProxy, DeployTaskExecutor taskExecutor, String providerName, String workspacePath,
			String workspaceDeployTag) {
		super("Provider " + providerName, configureProxy.getAddress());
		this.config = config;
		this.configureProxy = configureProxy;
		this.taskExecutor = taskExecutor;
		this.providerName = providerName;
		this.workspacePath = workspacePath;
		this.workspaceDeployTag = workspaceDeployTag;
	}

	@Override
	public boolean deploy() throws IOException {
		logger.debug("start task.deploy provider {} to {}", providerName, configureProxy.getAddress());
		// deploy provider only when it config exist on current.
		ProviderSetting providerSetting = config.getProviderSetting(providerName);
		if (providerSetting == null) {
			return true;
		}

		List<String> instanceNames = null;
		// Only runs triggered by a workspace update collect dependents; for other runs
		// instanceNames stays null and the finally block does nothing.
		if (causeByUpdateWorkspace) {
			instanceNames = collectDependentInterfaces();
			if (instanceNames.size() == 0) {
				// With no dependent instance there is nothing to redeploy, so the run counts as a
				// success without contacting the target.
				return true;
			}
			if (memberController != null) {
				memberController.updateInstanceDeployInfoToDeployingWorkspace(instanceNames);
			}
		}

		try {
			// deploy inner providers
			String[] innerProviders = providerSetting.innerProviders;
			if (ArrayUtils.isNotEmpty(innerProviders)) {
				try {
					// The inner providers are deployed and waited for before this provider is
					// written.
					deployInnerProviders(innerProviders);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					// Restores the interrupt flag and reports INTERRUPTED, which DeployTask.run
					// passes on unchanged.
					throw new DeployException(DeployErrorType.INTERRUPTED, MessageFormat.format("deploy provider {0} to {1} failed, interrupted",
							providerName, configureProxy.getAddress()), e);
				} catch (ExecutionException e) {
					Throwable cause = e.getCause();
					if (cause instanceof DeployException) {
						throw (DeployException) cause;
					} else {
						logger.warn(MessageFormat.format("deploying provider {0} to {1}. deploy innerprovider failed", providerName,
								configureProxy.getAddress()), e.getCause());
						// Inner provider failures that are not a DeployException are reported as
						// FILEUPLOAD.
						throw new DeployException(DeployErrorType.FILEUPLOAD, MessageFormat.format("deploy provider {0} to {1} failed", providerName,
								configureProxy.getAddress()), e);
					}
				}
			}

			// 对原始的ProviderSetting进行深拷贝，避免错误地更改 config 里的内容
			ProviderSetting solidSetting = ServerImplTool.deepCopyProviderSetting(providerSetting);
			if (workspacePath == null) {
				workspacePath = ProviderSettingSetter.getWorkspacePath(solidSetting);
			}
			String workspaceAbsoluteName = null;
			if (workspacePath != null) {
				// A database workspace needs no file transfer, so its path is used directly.
				if (!WorkspaceConnectionInfo.isDatabaseWorkspace(workspacePath)) {
					try {
						logger.debug("deploying provider {} to {}.waiting for deploy workspace {}",
								new Object[] { providerName, configureProxy.getAddress(), workspacePath });
						// Blocks until the workspace task finishes; its result is the absolute
						// name stored into the setting below.
						workspaceAbsoluteName = taskExecutor.deployWorkspace(workspacePath, workspaceDeployTag).future.get();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						// An interrupt while waiting for the workspace is reported as FILEUPLOAD,
						// not INTERRUPTED as for inner providers, and the interrupt flag is
						// restored.
						throw new DeployException(DeployErrorType.FILEUPLOAD, MessageFormat.format("deploy provider {0} to {1} failed", providerName,
								configureProxy.getAddress()), e);
					} catch (ExecutionException e) {
						Throwable cause = e.getCause();
						if (cause instanceof DeployException) {
							throw (DeployException) cause;
						}
						logger.warn(MessageFormat.format("deploying provider {0} to {1}. deploy workspace {2} failed", providerName,
								configureProxy.getAddress(), workspacePath), e.getCause());
						throw new DeployException(DeployErrorType.FILEUPLOAD, MessageFormat.format("deploy provider {0} to {1} failed", providerName,
								configureProxy.getAddress()), e);
					}
				} else {
					workspaceAbsoluteName = workspacePath;
				}
			}

			// When no workspace path was found, null is passed here.
			ProviderSettingSetter.setWorkspacePath(solidSetting, workspaceAbsoluteName);
			// deploy
			this.providerSetting = solidSetting;

			// Writes only when the target's copy differs from the resolved copy; when add returns
			// false, an update follows and its result becomes deploy's result.
			if (!isDeployed()) {
				boolean added = configureProxy.addProviderSetting(this.providerSetting);
				if (!added) {
					return configureProxy.updateProviderSetting(providerName, solidSetting);
				}
			}
			return true;
		} finally {
			// Runs however the try block ends, so instances marked as deploying before the try are
			// unmarked again.
			if (causeByUpdateWorkspace && memberController != null && instanceNames != null) {
				memberController.removeInstanceDeployInfoFromDeployingWorkspace(instanceNames);
			}
		}
	}

	private void deployInnerProviders(String[] innerProviders) throws InterruptedException, ExecutionException {
		List<DeployProviderTask> tasks = new LinkedList<DeployProviderTask>();
		// Every inner provider is submitted before any is waited on, so they deploy concurrently.
		for (String innerProvider : innerProviders) {
			logger.debug("deploying provider {} to {}.deploying inner provider {}。",
					new Object[] { providerName, configureProxy.getAddress(), innerProvider });
			DeployProviderTask task = taskExecutor.deployProvider(config, innerProvider, null, null, false);
			tasks.add(task);
		}
		for (DeployProviderTask task : tasks) {
			logger.debug("deploying provider {} to {}.waiting inner provider {}。",
					new Object[] { providerName, configureProxy.getAddress(), task.providerName });
			// Waits in submission order; the first ExecutionException propagates to deploy, and
			// the remaining inner tasks are not waited on.
			task.future.get();
		}
	}

	/**
	 * Returns the instance names of components whose provider list names this provider or a set
	 * containing it. For example, if provider p1 is in set s1, a component c with providers "s1,x"
	 * and interfaceNames "i1,i2" yields ["c/i1","c/i2"].
	 */
	private List<String> collectDependentInterfaces() {
		List<String> result = new LinkedList<String>();

		// find all providerSet name
		List<ProviderSettingSet> allProviderSettingSet = config.listProviderSettingSets();
		Set<String> providerNames = new HashSet<String>();
		for (ProviderSettingSet providerSettingSet : allProviderSettingSet) {
			if (providerSettingSet.settings != null) {
				for (ProviderSetting providerSetting : providerSettingSet.settings) {
					if (providerSetting.name.equals(providerName)) {
						providerNames.add(providerSettingSet.name);
						// A single matching member is enough to include the set.
						break;
					}
				}
			}
		}
		// The provider itself is added as well, since components may list it directly.
		providerNames.add(providerName);
		// find all interfaceName
		List<ComponentSetting> allComponentSetting = config.listComponentSettings();
		for (ComponentSetting componentSetting : allComponentSetting) {
			// A component missing either list cannot be matched or cannot produce instance names.
			if (componentSetting.providers == null || componentSetting.interfaceNames == null) {
				continue;
			}
			// The split does not trim, so "s1, x" yields " x", which matches no name.
			String[] componentProviders = StringUtils.split(componentSetting.providers, ',');
			boolean found = false;
			for (String componentProvider : componentProviders) {
				if (providerNames.contains(componentProvider)) {
					found = true;
					break;
				}
			}
			if (found) {
				String[] interfaceNames = StringUtils.split(componentSetting.interfaceNames, ',');
				for (String interfaceName : interfaceNames) {
					// Built in the same component/interface form that DeployInstanceTask splits on
					// '/'.
					String instanceName = componentSetting.name + '/' + interfaceName;
					result.add(instanceName);
				}
			}
		}

		return result;
	}

	public String getProviderName() {
		return providerName;
	}

	@Override
	boolean isDeployed() throws IOException {
		// False until deploy has resolved the setting; after that it compares the resolved copy,
		// not the raw config entry, with the target's copy.
		return providerSetting != null && this.providerSetting.equals(configureProxy.getProviderSetting(providerName));
	}

	@Override
	void throwDeployFailure() throws DeployException {
		throw new DeployException(DeployErrorType.CREATEPROVIDER, MessageFormat.format("deploying provider {0} to {1} failed.", providerName,
				configureProxy.getAddress()));
	}

	/**
	 * Must be set before the task runs, since deploy reads it once at the start.
	 */
	public void setCauseByUpdateWorkspace(boolean causeByUpdateWorkspace) {
		this.causeByUpdateWorkspace = causeByUpdateWorkspace;
	}

	public void setMemberController(MemberController memberController) {
		this.memberController = memberController;
	}
}

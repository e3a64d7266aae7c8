/*
 * Gets a job's workspace data onto a worker in one of three ways. Local jobs need nothing.
 * Controllable workers poll the cluster DataDeploy until their instance reports success. Other
 * workers with a token upload each file-based workspace through a ConfigureProxy cached per worker
 * id. Upload callbacks write progress into the JobDeployingInfo and record per-file failures in
 * the FileWorkspaceDeployStateManager, and that failed list is handed to the next task for the
 * same workspace and worker. setDataDeployStateManager must be called before any file workspace is
 * uploaded, because both the callbacks and setFailedUploadTask use the manager.
 */
package com.torrerio.services.components.impl;

import com.torrerio.server.impl.control.ConfigureProxy;
import com.torrerio.server.impl.control.DeployWorkspaceTask;
import com.torrerio.server.impl.control.WorkspaceDeployer;
import com.torrerio.server.api.DataDeploy;
import com.torrerio.services.components.JobDataDeploy;
import com.torrerio.server.commontypes.ClusterDeployTaskInfo;
import com.torrerio.services.components.commontypes.CompConnInfo;
import com.torrerio.server.commontypes.DeployResult;
import com.torrerio.server.commontypes.InstanceDeployInfo;
import com.torrerio.services.components.commontypes.JobDeployingInfo;
import com.torrerio.services.components.commontypes.JobState;
import com.torrerio.services.components.commontypes.TileWorkerInfo;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.rest.resources.impl.ComponentHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.util.StringUtils;

/**
 * 地图数据部署<br/>
 * 可控节点等待集群数据部署完成，其他节点通过令牌上传工作空间文件<br/>
 */
public class DefaultJobDataDeploy implements JobDataDeploy {

	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
	/**
	 * Log messages are looked up by key in the tileserverresource bundle.
	 */
	private static LocLogger logger = LogUtil.getLocLogger(DefaultJobDataDeploy.class, resourceManager);

	/**
	 * Proxies are keyed by deployingInfo.id and kept across calls, so every workspace sent to the
	 * same worker reuses one proxy.
	 */
	private ConcurrentMap<String, ConfigureProxy> proxies = new ConcurrentHashMap<String, ConfigureProxy>();
	private DataDeploy dataDeploy;
	private WorkspaceDeployer workspaceDeployer;
	/**
	 * This default factory builds plain proxies and can be replaced through setProxyFactory.
	 */
	private ConfigureProxyFactory proxyFactory = new ConfigureProxyFactory() {
		@Override
		public ConfigureProxy newConfigureProxy(String baseAddress, String token) {
			return new ConfigureProxy(baseAddress, token);
		}
	};

	private FileWorkspaceDeployStateManager deployStateManager;

	/**
	 * The deployer starts as a fresh WorkspaceDeployer and can be swapped through
	 * setWorkspaceDeployer.
	 */
	public DefaultJobDataDeploy(DataDeploy dataDeploy) {
		this.dataDeploy = dataDeploy;
		this.workspaceDeployer = new WorkspaceDeployer();
	}

	void setWorkspaceDeployer(WorkspaceDeployer workspaceDeployer) {
		this.workspaceDeployer = workspaceDeployer;
	}

	@Override
	public boolean deployJobData(final CompConnInfo compConnInfo, JobDeployingInfo deployingInfo, JobState state) {
		if (deployingInfo.local) {
			return true;
		}
		if (deployingInfo.controllable) {
			deployingInfo.deployingStatus = JobDeployingInfo.DeployingStatus.WAITING_DEPLOYING_DATA;
			waitForDeploy(compConnInfo, (TileWorkerInfo) deployingInfo);
			// waitForDeploy re-sets the interrupt flag when interrupted, so a set flag here means
			// the wait was abandoned rather than finished; the flag stays set for the caller.
			return !Thread.currentThread().isInterrupted();
		}
		if (!StringUtils.isEmpty(deployingInfo.token)) {
			deployingInfo.deployingStatus = JobDeployingInfo.DeployingStatus.DEPLOYING_DATA;
			return this.deployWorkspaces(compConnInfo, deployingInfo);
		}
		return false;
	}

	/**
	 * Workspaces are processed in order, and the first interrupted or failed upload returns false
	 * and skips the rest. The finally block marks errorStatus on every exit where isSuccess is
	 * still false, including unchecked exceptions.
	 */
	private boolean deployWorkspaces(CompConnInfo connInfo, final JobDeployingInfo deployingInfo) {
		logger.debug("Start Deploy Map " + connInfo.name + " to " + deployingInfo.hostName);
		boolean isSuccess = false;
		try {
			String[] localResourcePaths = ComponentHelper.getWorkspacePaths(connInfo);
			if (ArrayUtils.isEmpty(localResourcePaths)) {
				isSuccess = true;
				return true;
			}
			for (final String workspacePath : localResourcePaths) {
				// Database workspaces have no files to upload and are skipped.
				if (!WorkspaceConnectionInfo.isDatabaseWorkspace(workspacePath)) {
					ConfigureProxy proxy = this.proxies.get(deployingInfo.id);
					if (proxy == null) {
						// buildBaseAddress yields null for a malformed address, and that null is
						// passed into the proxy.
						String baseAddress = buildBaseAddress(deployingInfo.address);
						proxy = proxyFactory.newConfigureProxy(baseAddress, deployingInfo.token);
						// putIfAbsent makes concurrent callers for one id settle on a single
						// proxy; the proxy built by the losing caller is discarded.
						ConfigureProxy tempProxy = this.proxies.putIfAbsent(deployingInfo.id, proxy);
						if (tempProxy != null) {
							proxy = tempProxy;
						}
					}
					// Each task is named after the workspace file without its last extension, e.g.
					// maps/China.smwu gives China.
					DeployWorkspaceTask task = workspaceDeployer.getDeployWorkspaceTask(proxy, workspacePath,
							getBaseName(workspacePath));
					task.setVerificationModel(deployingInfo.fileVerificationMode);
					try {
						task.setCallback(new DeployWorkspaceTask.Callback() {

							@Override
							public void onUploadingFileFailed(File file, String taskId) {
								deployStateManager.addFailedFile(workspacePath, deployingInfo.id, file, taskId);
							}

							@Override
							public void onUploadProgress(BigInteger total, BigInteger uploaded) {
								deployingInfo.total = total;
								deployingInfo.uploaded = uploaded;
							}

							@Override
							public void onSuccessful(String serviceAddress) {

							}

							@Override
							public void onFailed() {

							}

							@Override
							public void onUploadFileCompleted(File file) {
								deployStateManager.removeFailedFile(workspacePath, deployingInfo.id, file);
							}

							@Override
							public void onUploadingFile(File file, String taskId) {
								// 上传开始时先记为失败，完成后再移除，以便中断后可续传
								deployStateManager.addFailedFile(workspacePath, deployingInfo.id, file, taskId);
							}
						});
						// Files still recorded as failed for this workspace and worker are handed
						// to the task so they can be uploaded again.
						task.setFailedUploadTask(deployStateManager.getFailedUploadTasks(workspacePath,
								deployingInfo.id));
						// This blocks until the upload finishes, so workspaces go up one at a
						// time.
						task.future.get();
					} catch (InterruptedException e) {
						logger.warn(resourceManager.getMessage("DefaultJobDataDeploy.InterruptedException"), e);
						return false;
					} catch (ExecutionException e) {
						logger.warn(resourceManager.getMessage("DefaultJobDataDeploy.ExecutionException"), e);
						return false;
					}
				}
			}
			isSuccess = true;
			return true;
		} finally {
			if (!isSuccess) {
				deployingInfo.errorStatus = JobDeployingInfo.ErrorStatus.DEPLOYING_DATA;
			}
		}
	}

	/**
	 * Only the last dot is cut: a.b.smwu gives a.b, a name with no dot is returned as is, and .cfg
	 * gives an empty string.
	 */
	private String getBaseName(String resourceLocation) {
		File file = new File(resourceLocation);
		String name = file.getName();
		if (name.indexOf('.') == -1) {
			return name;
		}
		return name.substring(0, name.lastIndexOf('.'));
	}

	/**
	 * 取协议、主机、端口（缺省取协议默认端口）及路径的第一段作为基础地址，地址非法时返回 null
	 */
	private String buildBaseAddress(String address) {
		URL url = null;
		try {
			url = new URL(address);
		} catch (MalformedURLException e) {
			return null;
		}
		StringBuilder baseBuilder = new StringBuilder();
		baseBuilder.append(url.getProtocol());
		baseBuilder.append("://");
		baseBuilder.append(url.getHost());
		// getPort() is -1 when the URL has no explicit port, so the protocol default is used.
		if (url.getPort() > 0)
			baseBuilder.append(":" + url.getPort());
		else if (url.getDefaultPort() > 0)
			baseBuilder.append(":" + url.getDefaultPort());
		else
			baseBuilder.append(":80");

		String path = url.getPath();
		// Leading slashes are stripped so split[0] is the first real segment; for an empty path
		// split[0] is empty and the result ends in a bare slash.
		while (path.startsWith("/"))
			path = path.substring(1);

		String[] split = path.split("/");

		baseBuilder.append("/" + split[0]);

		return baseBuilder.toString();
	}

	private void waitForDeploy(final CompConnInfo connInfo, TileWorkerInfo deployingInfo) {
		// Polls every 200 ms with no time limit, so the caller blocks until the cluster reports
		// this instance deployed successfully or the thread is interrupted.
		while (!this.isDeploySuccessful(deployingInfo.id, connInfo, dataDeploy)) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * The cluster task is found by the worker id. The first instance whose trimmed name begins
	 * with connInfo.name decides the result. A missing task, a null list or no matching instance
	 * gives false, so polling continues.
	 */
	private boolean isDeploySuccessful(String taskID, CompConnInfo connInfo, DataDeploy dataDeploy) {
		boolean result = false;
		ClusterDeployTaskInfo task = dataDeploy.getDeployInfo(taskID);
		if (task != null && task.instanceDeployInfos != null) {
			// The raw cast lets each list element be read as an InstanceDeployInfo.
			for (InstanceDeployInfo deployInfo : (List<InstanceDeployInfo>) (List) task.instanceDeployInfos) {
				if (StringUtils.isEmpty(deployInfo.instanceName)) {
					continue;
				}
				if (deployInfo.instanceName.trim().startsWith(connInfo.name)) {
					result = DeployResult.SUCCESSFUL.equals(deployInfo.result);
					break;
				}
			}

		}
		return result;
	}

	void setProxyFactory(ConfigureProxyFactory factory) {
		this.proxyFactory = factory;
	}

	/**
	 * The state manager must be set before any upload reaches a file workspace.
	 */
	public void setDataDeployStateManager(FileWorkspaceDeployStateManager deployStateManager) {
		this.deployStateManager = deployStateManager;
	}
}

/*
 * Deploys one interface setting from config to the target behind configureProxy, as a DeployTask
 * whose run turns a false result into a check of isDeployed. The setting is looked up once, at
 * construction. When config has no setting for the interface, both deploy and isDeployed report
 * success without touching the target.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.commontypes.DeployErrorType;
import com.torrerio.server.commontypes.DeployException;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.text.MessageFormat;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 部署服务接口任务类
 * <li>如果部署目标参数集中已经存在该配置，则不再进行部署
 */
public class DeployInterfaceTask extends DeployTask {

	private static ResourceManager commontypesResource = ResourceManager.getCommontypesResource();
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(commontypesResource);
	private static LocLogger logger = loggerFactory.getLocLogger(DeployInterfaceTask.class);
	private Config config;
	private ConfigureProxy configureProxy;
	private String interfaceName;
	private InterfaceSetting interfaceSetting = null;

	DeployInterfaceTask() {

	}

	/**
	 * 构造函数
	 * 
	 * @param config
	 *            配置
	 * @param configureProxy
	 *            操作目标配置代理
	 * @param interfaceName
	 *            服务接口名
	 */
	public DeployInterfaceTask(Config config, ConfigureProxy configureProxy, String interfaceName) {
		super("interface " + interfaceName, configureProxy.getAddress());
		this.config = config;
		this.configureProxy = configureProxy;
		this.interfaceName = interfaceName;
		this.interfaceSetting = this.config.getInterfaceSetting(this.interfaceName);
	}

	/*
	 * 部署接口
	 * 
	 * @see com.torrerio.server.impl.control.DeployTask#deploy()
	 */
	@Override
	public boolean deploy() throws IOException {
		if (interfaceSetting == null) {
			return true;
		}
		logger.debug("run task.delopy interface {} to {}", interfaceName, configureProxy.getAddress());
		// Writes only when the target's copy differs; InterfaceSetting.equals decides what counts
		// as a difference.
		if (!isDeployed()) {
			boolean added = configureProxy.addInterfaceSetting(this.interfaceSetting);
			if (!added) {
				// When add returns false, an update follows and its result becomes deploy's
				// result; a false here makes DeployTask.run fall back to isDeployed.
				return configureProxy.updateInterfaceSetting(interfaceName, interfaceSetting);
			}
		}
		return true;
	}

	/*
	 * 判断接口是否部署成功
	 * 
	 * @see com.torrerio.server.impl.control.DeployTask#isDeployed()
	 */
	@Override
	boolean isDeployed() throws IOException {
		InterfaceSetting exist = configureProxy.getInterfaceSetting(interfaceName);
		if (interfaceSetting == null) {
			return true;
		}
		// By the equals contract, a missing copy on the target (null) gives false.
		return interfaceSetting.equals(exist);
	}

	@Override
	void throwDeployFailure() throws DeployException {
		// Reached from DeployTask.run when neither deploy nor isDeployed succeeded.
		throw new DeployException(DeployErrorType.CREATEINTERFACE, MessageFormat.format("deploying interface {0} to {1} failed", interfaceName,
				configureProxy.getAddress()));
	}
}

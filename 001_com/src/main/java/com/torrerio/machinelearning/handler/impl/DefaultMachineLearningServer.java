/*
 * Server-side handler that creates the machine learning service only when the license allows it.
 * initComponents must run first. Before it runs, or when the license check fails or construction
 * throws ServletException, the service stays null: the getters return null and dispose does
 * nothing. Listing calls are forwarded to the service when it exists.
 */
package com.torrerio.machinelearning.handler.impl;

import com.torrerio.machinelearning.handler.MachineLearningServer;
import com.torrerio.machinelearning.resource.MachinelearningResource;
import com.torrerio.machinelearning.services.components.MachineLearningService;
import com.torrerio.machinelearning.services.components.impl.DefaultMachineLearningService;
import com.torrerio.server.commontypes.ServiceMetaInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.slf4j.cal10n.LocLogger;

/****
 * MachineLearningServer 接口的默认实现。
 */
public class DefaultMachineLearningServer implements MachineLearningServer {

	private ServletConfig servletConfig;

	/**
	 * Null until initComponents succeeds. The list methods and dispose check it first, while
	 * getMachineLearningService returns it as is.
	 */
	private MachineLearningService machineLearningService;

	private static ResourceManager resourceManager = new ResourceManager(MachinelearningResource.class);

	private static LocLogger logger = LogUtil.getLocLogger(DefaultMachineLearningService.class, resourceManager);

	/**
	 * @param servletConfig
	 */
	public DefaultMachineLearningServer(ServletConfig servletConfig) {
		this.servletConfig = servletConfig;
	}

	public List<ServiceMetaInfo> getAllServiceMetaInfos(String rootPath) {
		// Returns null rather than an empty list when no service exists.
		return machineLearningService != null ? machineLearningService.getAllServiceMetaInfos(rootPath) : null;
	}

	@Override
	public List<InstanceInfo> listInstanceInfos() {
		return machineLearningService != null ? machineLearningService.listInstanceInfos() : null;
	}

	@Override
	public void initComponents() {
		// A ServletException from the service constructor is logged at debug level and swallowed,
		// which leaves the service null.
		try {
			if (checkMachinelearningLicense()) {
				machineLearningService = new DefaultMachineLearningService(servletConfig);
			}
		} catch (ServletException e) {
			logger.debug("initComponents error", e);
		}

	}

	private boolean checkMachinelearningLicense() {
		boolean isAllowed = true;
		// A missing license is only logged at debug level, and it makes initComponents skip
		// creating the service.
		if (!LicenseChecker.isAllowed(LicenseType.MACHINE_LEARNING_SERVICE)) {
			logger.debug(
					resourceManager.getMessage(MachinelearningResource.MachinelearningServer_NoMachinelearningLicense));
			isAllowed = false;
		}
		return isAllowed;
	}

	@Override
	public MachineLearningService getMachineLearningService() {
		return machineLearningService;
	}

	@Override
	public void dispose() {
		if (machineLearningService != null) {
			machineLearningService.dispose();
		}
	}

}

/*
 * Runs the streaming service server: it keeps a service-config object, a bean container and a
 * shared status container, and sends each add, update, start, stop and remove request to the
 * config object. The config object writes the change to its file and then notifies the bean
 * container, which it was registered with as listener. The status container is given to the bean
 * container at construction, so after each config call this class reads that container for the
 * running state. Every public method is synchronized, so requests run one at a time. Most methods
 * need init to have run and need a streaming license.
 */
package com.torrerio.processing.jobserver.streaming;

import com.torrerio.processing.jobserver.StreamingServiceServer;
import com.torrerio.processing.jobserver.commontypes.StreamingServiceInfo;
import com.torrerio.processing.jobserver.commontypes.StreamingServiceSetting;
import com.torrerio.processing.jobserver.resource.SteamingResource;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.components.commontypes.SparkJobInfo;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class StreamingServiceServerImpl implements StreamingServiceServer {
	private static ResourceManager resourceManager = new ResourceManager(SteamingResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(StreamingServiceServerImpl.class, resourceManager);
	/**
	 * Can be swapped by replaceConfig; the bean container is registered on each new instance so it
	 * receives its change events.
	 */
	private StreamingServicesConfigImpl servicesConfig;

	/**
	 * Set by init even when the bean container failed to initialise; cleared by destroy, after
	 * which checkInitialized rejects calls.
	 */
	private boolean initialized = false;
	private StreamingServiceBeanContainer beanContainer;
	private StreamingServiceStatusContainer statusContainer;

	public StreamingServiceServerImpl(SparkServerSetting serverSetting, SparkServerManager sparkServerManager) {
		servicesConfig = new StreamingServicesConfigImpl();
		statusContainer = new StreamingServiceStatusContainer();
		beanContainer = new StreamingServiceBeanContainer(serverSetting, sparkServerManager, statusContainer);
		// The listener must be registered before init, because loadConfig reports each stored
		// service through it.
		this.servicesConfig.addConfigUpdateListener(beanContainer);
		// The constructor initialises at once, so a new instance is ready for calls without a
		// separate init call.
		init();
	}

	/**
	 * The listener is registered before loadConfig so the services read from the new config reach
	 * the bean container; the old config object is dropped without being destroyed.
	 */
	synchronized void replaceConfig(StreamingServicesConfigImpl config) {
		this.servicesConfig = config;
		this.servicesConfig.addConfigUpdateListener(beanContainer);
		this.servicesConfig.loadConfig();
	}

	/**
	 * 更新spark连接配置，更新成功后重新读取配置
	 */
	public synchronized boolean updateSparkServerSetting(SparkServerSetting serverSetting) {
		// The config is reloaded only when the bean container accepts the new Spark settings, so
		// services are re-announced against the new connection.
		if (beanContainer.updateSparkServerSetting(serverSetting)) {
			servicesConfig.loadConfig();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 初始化方法，会初始化客户端，然后读取配置
	 */
	public synchronized void init() {
		beanContainer.init();
		// Config is loaded only when the client came up; otherwise no services are announced, but
		// the server still counts as initialized.
		if (beanContainer.inited()) {
			servicesConfig.loadConfig();
		}
		initialized = true;
	}

	/**
	 * Throws unless one of the ENTERPRISE or PROFESSIONAL license types allows the
	 * SPATIAL_STREAMING module.
	 */
	private void checkLicense() {
		List<LicenseType> licenseTypes = new ArrayList<LicenseType>();
		licenseTypes.add(LicenseType.ENTERPRISE);
		licenseTypes.add(LicenseType.PROFESSIONAL);
		if (!LicenseChecker.isAllowed(licenseTypes, LicenseType.SPATIAL_STREAMING)) {
			throw new InvalidLicenseException(resourceManager.getMessage(SteamingResource.StreamingServiceServer_NoStreamingLicense));
		}
	}

	private void checkInitialized() {
		if (!initialized) {
			throw new IllegalStateException(resourceManager.getMessage(SteamingResource.StreamingServiceServer_ServerNotInited));
		}
	}

	/**
	 * 添加流服务，流服务名称不能重复，添加之后会刷新容器(包括配置文件)
	 */
	@Override
	public synchronized SparkJobInfo addService(StreamingServiceSetting streamingServiceSetting) {
		if (streamingServiceSetting == null) {
			return null;
		}
		// A null setting returns null before any license or state check is made.
		checkLicense();
		checkInitialized();
		servicesConfig.addService(streamingServiceSetting);
		// The config call has already notified the bean container, so the running info read here
		// is whatever it recorded for the new name. The method returns null when nothing was
		// recorded under that name.
		StreamingServiceRunningInfo runningInfo = statusContainer.getStreamingServiceRunningInfo(streamingServiceSetting.serviceName);
		if (runningInfo == null) {
			return null;
		} else {
			return runningInfo.jobInfo;
		}
	}

	/**
	 * 根据原名更新配置
	 */
	@Override
	public synchronized void updateService(String oldServiceName, StreamingServiceSetting streamingServiceSetting) {
		checkLicense();
		checkInitialized();
		// A copy is passed on, so the stored config entry and the caller's object do not share one
		// instance.
		servicesConfig.updateService(oldServiceName, new StreamingServiceSetting(streamingServiceSetting));
	}

	/**
	 * 停止服务，更改服务配置
	 */
	@Override
	public synchronized void stopService(String serviceName) {
		checkInitialized();
		checkServiceNameNotBlank(serviceName);
		checkServiceExists(serviceName);
		// The stored info is changed in place before updateService runs, so the status container
		// shows the new enabled flag even if writing the config then fails. Stopping also goes
		// through the license check inside updateService.
		StreamingServiceSetting streamingServiceInfo = statusContainer.getStreamingServiceRunningInfo(serviceName).streamingServiceInfo;
		if (streamingServiceInfo.enabled) {
			streamingServiceInfo.enabled = false;
			updateService(serviceName, streamingServiceInfo);
		}
	}

	/**
	 * 启动停止的服务
	 */
	@Override
	public synchronized void startService(String serviceName) {
		checkLicense();
		checkInitialized();
		checkServiceNameNotBlank(serviceName);
		checkServiceExists(serviceName);
		StreamingServiceSetting streamingServiceInfo = statusContainer.getStreamingServiceRunningInfo(serviceName).streamingServiceInfo;
		// When the service is already enabled nothing is written, so repeated start calls have no
		// effect.
		if (!streamingServiceInfo.enabled) {
			streamingServiceInfo.enabled = true;
			updateService(serviceName, streamingServiceInfo);
		}
	}

	private void checkServiceNameNotBlank(String serviceName) {
		if (StringUtils.isBlank(serviceName)) {
			throw new IllegalArgumentException(resourceManager.getMessage(SteamingResource.StreamingServiceServer_ServiceNameNotBlank));
		}
	}

	private void checkServiceExists(String serviceName) {
		if (!statusContainer.hasService(serviceName)) {
			throw new IllegalArgumentException(resourceManager.getMessage(SteamingResource.StreamingServiceServer_ServiceNotExist, serviceName));
		}
	}

	/**
	 * 移除服务，并从配置文件中删除
	 */
	@Override
	public synchronized void removeService(String serviceName) {
		// Goes straight to the config object, with no license, init or name check.
		servicesConfig.removeService(serviceName);
	}

	/**
	 * 列出所有服务
	 */
	@Override
	public synchronized List<StreamingServiceInfo> listService() {
		// The list comes from the bean container, not from the status container.
		return beanContainer.listService();
	}

	/**
	 * 获取某个服务的信息，不存在时返回null
	 */
	@Override
	public synchronized StreamingServiceInfo getStreamingServiceInfo(String serviceName) {
		StreamingServiceRunningInfo runningInfo = statusContainer.getStreamingServiceRunningInfo(serviceName);
		if (runningInfo == null) {
			return null;
		} else {
			return runningInfo.streamingServiceInfo;
		}
	}

	/**
	 * 销毁所有服务并释放资源
	 */
	@Override
	public synchronized void destroy() {
		// Config is destroyed first so a serviceRemoved event reaches the bean container for each
		// known service before the container itself is destroyed.
		servicesConfig.destroy();
		beanContainer.destroy();
		initialized = false;
	}

	/**
	 * 更新spark环境信息。
	 */
	public void onSettingUpdated(SparkServerSetting serverSetting) {
		// Unsynchronized itself, but it delegates to the synchronized updateSparkServerSetting and
		// ignores its boolean result.
		updateSparkServerSetting(serverSetting);
	}
}

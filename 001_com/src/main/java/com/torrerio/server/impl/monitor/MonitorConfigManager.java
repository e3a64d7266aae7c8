/*
 * Holds the monitor receiver, sender and RabbitMQ settings and tells registered listeners when one
 * of them changes. Receiver and sender settings come from the Config given to the constructor.
 * RabbitMQ settings are read lazily from a properties file under the config directory and written
 * back to that same file on update. The update methods keep a copy of what they are given, then
 * fire the matching callback through one delegate that holds the listeners added via
 * addMonitorManagerListener.
 */
package com.torrerio.server.impl.monitor;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.server.impl.resource.ServerMonitorResource;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;

public class MonitorConfigManager {
	private static ResourceManager resourceManager = new ResourceManager(ServerMonitorResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(MonitorConfigManager.class, resourceManager);
	private MonitorReceiverConfig receiverConfig = null;
	private MonitorSenderConfig senderConfig = null;
	private RabbitMQConfig rabbitMQConfig = null;
	private String rabbitMQConfigPath = "/config/rabbitmq.properties";

	/**
	 * Listeners are registered on this delegate, and each update method fires its event through
	 * it.
	 */
	private MonitorManagerListener monitorManagerListener = SimpleEventHelper.createDelegate(MonitorManagerListener.class);
	public void addMonitorManagerListener(MonitorManagerListener managerListener) {
		SimpleEventHelper.addListener(monitorManagerListener, managerListener);
	}

	public MonitorConfigManager(Config config) {
		this.receiverConfig = config.getMonitorReceiverConfig();
		// Sections missing from Config fall back to default-constructed settings, so the two
		// getters never return null.
		if (this.receiverConfig == null) {
			this.receiverConfig = new MonitorReceiverConfig();
		}
		this.senderConfig = config.getMonitorSenderConfig();
		if (this.senderConfig == null) {
			this.senderConfig = new MonitorSenderConfig();
		}
	}

	public RabbitMQConfig getRabbitMQConfig(){
		// Only a successful load sets the field. After a missing or unreadable file this returns
		// null, and the next call reads the file again.
		if(this.rabbitMQConfig != null){
			return this.rabbitMQConfig;
		}
		FileInputStream inputStream = null;
		try {
			String configPath = com.torrerio.services.util.Tool.getConfigPath();
			String filePath = configPath + rabbitMQConfigPath;
			String canonicalPath = new File(filePath).getCanonicalPath();
			inputStream = new FileInputStream(canonicalPath);

			Properties prop = new Properties();
			prop.load(inputStream);
			this.rabbitMQConfig = new RabbitMQConfig();
			// Absent keys get defaults: localhost, 5672, guest/guest and virtual host "/". A port
			// that is not a decimal integer makes Integer.valueOf throw NumberFormatException,
			// which none of the catch blocks here handle.
			this.rabbitMQConfig.host = prop.getProperty("host", "localhost");
			this.rabbitMQConfig.port = Integer.valueOf(prop.getProperty("port", "5672"));
			this.rabbitMQConfig.userName = prop.getProperty("username","guest");
			this.rabbitMQConfig.password = prop.getProperty("password","guest");
			this.rabbitMQConfig.virtualHost = prop.getProperty("virtualHost", "/");
		} catch (FileNotFoundException e) {
			logger.warn(resourceManager.getMessage(ServerMonitorResource.MONITORCONFIGMANAGER_GETRABBITMQCONFIG_CONFIG_FILE_NOT_FOUND), e);
		} catch (IOException e) {
			logger.warn(resourceManager.getMessage(ServerMonitorResource.MONITORCONFIGMANAGER_GETRABBITMQCONFIG_LOADCONFIG_EXCEPTION), e);
		} finally{
			if(inputStream != null){
				IOUtils.closeQuietly(inputStream);
			}
		}
		return this.rabbitMQConfig;
	}
	
	public MonitorReceiverConfig getMonitorReceiverConfig() {
		return this.receiverConfig;
	}
	
	public MonitorSenderConfig getMonitorSenderConfig() {
		return this.senderConfig;
	}
	
	public void updateMonitorReceiverConfig(MonitorReceiverConfig receiverConfig) {
		// Null or equal settings are ignored with only a debug log and no event. Otherwise a copy
		// is kept, but listeners receive the caller's own object.
		if (receiverConfig != null && !receiverConfig.equals(this.receiverConfig)) {
			this.receiverConfig = new MonitorReceiverConfig(receiverConfig);
			this.monitorManagerListener.onMonitorReceiverUpdated(receiverConfig);
		} else {
			logger.debug("Monitorconfigmanager.updateMonitorReceiverConfig.newConfig.null or equalTo oldReceiverConfig");
		}
		
	}
	
	public void updateMonitorSender(MonitorSenderConfig senderConfig) {
		// Same rule as for the receiver: no event for null or equal settings, and a copy is kept.
		if (senderConfig != null && !senderConfig.equals(this.senderConfig)) {
			this.senderConfig = new MonitorSenderConfig(senderConfig);
			this.monitorManagerListener.onMonitorSenderUpdated(senderConfig);
		} else {
			logger.debug("Monitorconfigmanager.updateMonitorSender.newSenderConfig.null or equalTo oldSenderConfig");
		}
	}

	public void updateRabbitMQConfig(RabbitMQConfig rabbitMQConfig){
		// The cached copy changes before the file is written, so it holds the new settings even if
		// the write fails. A null argument throws NullPointerException here.
		this.rabbitMQConfig = rabbitMQConfig.copy();
		FileOutputStream os = null;
		try {
			Properties prop = new Properties();
			prop.put("host", this.rabbitMQConfig.host);
			prop.put("port", String.valueOf(this.rabbitMQConfig.port));
			prop.put("username", this.rabbitMQConfig.userName);
			prop.put("password", this.rabbitMQConfig.password);
			prop.put("virtualHost", this.rabbitMQConfig.virtualHost);

			String configPath = com.torrerio.services.util.Tool.getConfigPath();
			String filePath = configPath + rabbitMQConfigPath;
			String canonicalPath = new File(filePath).getCanonicalPath();
			os = new FileOutputStream(canonicalPath);
			prop.store(os, null);
		} catch (IOException e) {
			logger.warn(resourceManager.getMessage(ServerMonitorResource.MONITORCONFIGMANAGER_UPDATERABBITMQCONFIG_EXCEPTION), e);
		}finally{
			IOUtils.closeQuietly(os);
			// Runs in finally, so listeners hear of the change whether or not the file was
			// written; they get the caller's object, not the cached copy.
			this.monitorManagerListener.onRabbitMQConfigUpdated(rabbitMQConfig);
		}
	}
}

/*
 * Keeps the list of streaming service settings read from iserver-streaming.xml under the config
 * path, and applies each change to the file and then to memory. Once the file write succeeds it
 * raises an event to the registered listeners. The parser fills the list in loadConfig; the writer
 * handles adds, updates and removes. Listeners are collected in one delegate, so each
 * serviceAdded, serviceUpdated or serviceRemoved call reaches every registered listener.
 */
package com.torrerio.processing.jobserver.streaming;

import com.google.common.collect.Lists;
import com.torrerio.processing.jobserver.commontypes.StreamingServiceSetting;
import com.torrerio.processing.jobserver.resource.SteamingResource;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class StreamingServicesConfigImpl {
	private static ResourceManager resourceManager = new ResourceManager(SteamingResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(StreamingServicesConfigImpl.class, resourceManager);
	private static final String configFileName = "iserver-streaming.xml";
	private File configFile;
	/**
	 * 配置文件中的所有服务配置
	 */
	private List<StreamingServiceSetting> services = Lists.newArrayList();
	private StreamingServicesConfigParser parser;
	private StreamingServicesConfigWriter writer;
	/**
	 * A single delegate object; addConfigUpdateListener attaches listeners to it, and
	 * setConfigUpdateListener replaces it entirely.
	 */
	private StreamingServiceConfigUpdateListener configUpdateListener = SimpleEventHelper.createDelegate(StreamingServiceConfigUpdateListener.class);

	public StreamingServicesConfigImpl() {
		String configPath = Tool.getConfigPath();
		configFile = new File(configPath, configFileName);
		parser = new StreamingServicesConfigParser(configFile);
		writer = new StreamingServicesConfigWriter(configFile);
	}

	/**
	 * Package-private setters that replace the writer or the listener delegate after construction.
	 */
	void setWriter(StreamingServicesConfigWriter writer) {
		this.writer = writer;
	}

	void setConfigUpdateListener(StreamingServiceConfigUpdateListener listener) {
		configUpdateListener = listener;
	}

	/**
	 * When parsing fails, the warning is logged and the list from earlier stays in place. Every
	 * setting in that list is still announced again as added.
	 */
	public void loadConfig() {
		try {
			parser.parse();
			// The parser's array is copied into a new mutable list, so later add and remove calls
			// do not change the parser's array.
			services = Lists.newArrayList(parser.getStreamingServiceSettings());
		} catch (InvalidConfigException e) {
			logger.warn("Load streaming services config failed.", e);
		}
		for (StreamingServiceSetting setting : services) {
			configUpdateListener.serviceAdded(setting);
		}
	}

	public void destroy() {
		for (StreamingServiceSetting setting : services) {
			configUpdateListener.serviceRemoved(setting.serviceName);
		}
		// Listeners hear serviceRemoved first; the list is cleared only after that.
		services.clear();
	}

	public StreamingServiceSetting[] listStreamingServiceSettings() {
		if (services == null) {
			return new StreamingServiceSetting[0];
		}
		return services.toArray(new StreamingServiceSetting[services.size()]);
	}

	public void addService(StreamingServiceSetting streamingServiceSetting) {
		// The file is written first; if the writer throws, for example on a repeated name, the
		// list stays unchanged and no event is sent.
		writer.addService(streamingServiceSetting);
		services.add(streamingServiceSetting);
		configUpdateListener.serviceAdded(streamingServiceSetting);
	}

	public void removeService(String serviceName) {
		writer.removeService(serviceName);
		for (int i = 0; i < services.size(); i++) {
			if (StringUtils.equals(services.get(i).serviceName, serviceName)) {
				services.remove(i);
			}
		}
		configUpdateListener.serviceRemoved(serviceName);
	}

	public void updateService(String oldServiceName, StreamingServiceSetting streamingServiceSetting) {
		writer.updateService(oldServiceName, streamingServiceSetting);
		// A matching entry is replaced at the same index, so the service keeps its place in the
		// list even when renamed.
		for (int i = 0; i < services.size(); i++) {
			if (StringUtils.equals(services.get(i).serviceName, oldServiceName)) {
				services.remove(i);
				services.add(i, streamingServiceSetting);
			}
		}
		// The event carries the old name so listeners can find what they hold under it.
		configUpdateListener.serviceUpdated(oldServiceName, streamingServiceSetting);
	}

	public void addConfigUpdateListener(StreamingServiceConfigUpdateListener listener) {
		SimpleEventHelper.addListener(configUpdateListener, listener);
	}

	public void removeConfigUpdateListener(StreamingServiceConfigUpdateListener listener) {
		SimpleEventHelper.removeListener(configUpdateListener, listener);
	}
}

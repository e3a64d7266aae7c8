/*
 * Keeps a process-wide table from URL suffix to media-type string, filled once when the class is
 * initialized and afterwards only read. Loading reads every classpath copy of
 * config/rest/UrlpostfixMapping.properties, then each resource listed under
 * META-INF/extensions/services/urlmapping, all through loadMappings into the shared map.
 * getMediaType looks up by suffix, getPostfixs searches by value, and returnMapping hands out a
 * copy.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 从配置文件 <b>config/rest/UrlpostfixMapping.properties</b> 及
 * META-INF/extensions/services/urlmapping目录下的文件 中获取后缀映射关系的工具类。
 */
public class UrlpostfixMapping {
	private static final String configFilePath = "config/rest/UrlpostfixMapping.properties";
	private static final String extensionsServicePath = "META-INF/extensions/services/urlmapping";

	/**
	 * Keyed by the suffix exactly as written in the properties files, so lookups are
	 * case-sensitive.
	 */
	private static Map<String, String> mappings = new ConcurrentHashMap<String, String>();
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale
			.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
			messageConveyor);
	private static LocLogger logger = locLoggerFactory
			.getLocLogger(UrlpostfixMapping.class);
	private static ResourceManager resourceManager = new ResourceManager(
			"resource/rest");

	/**
	 * 初始化调用
	 */
	static {
		// Runs when the class is first initialized, so the table is filled before any public
		// method reads it.
		loadConfigResources();
	}

	/**
	 * 根据 URL 的后缀名获取到对应的 MediaType，如果找不到对应的映射关系，则返回为 null
	 * 
	 * @param pUrlPostfix
	 *            URL 的后缀名
	 */
	public static String getMediaType(String pUrlPostfix) {
		if (pUrlPostfix == null) {
			throw new IllegalArgumentException(
					resourceManager
							.getMessage("UrlpostfixMapping.getMediaType.argument.urlPostfix.null"));
		} else {
			// Exact, case-sensitive key match; e.g. if a file maps png to image/png, png gives
			// image/png while PNG gives null.
			return mappings.get(pUrlPostfix);
		}
	}

	/**
	 * 读取 config 中的配置信息。读取 config/rest/UrlpostfixMapping.properties 时使用
	 * getResources 而不是 getResource，以加载类路径上所有同名的配置文件。
	 */
	private static void loadConfigResources() {
		try {
			Enumeration<URL> urls = Thread.currentThread()
					.getContextClassLoader().getResources(configFilePath);
			while (urls.hasMoreElements()) {
				loadMappings(urls.nextElement());
			}

		} catch (IOException e) {
			logger.warn(resourceManager.getMessage("ioException.message",
					e.getMessage()));
			// A failure while listing the config files also skips the extension resources.
			return;
		}
		// 加载 extension 中符合格式的 UrlpostfixMapping.properties
		loadExtensionResources();
	}

	/**
	 * 加载 META-INF/extensions/services/urlmapping目录下的urlpostfix与MediaType的映射文件。
	 */
	private static void loadExtensionResources() {
		try {
			// Extension files are loaded after the config files, so their keys replace same-named
			// config keys under the overwrite rule in loadMappings.
			List<URL> urlList = Tool.listResource(extensionsServicePath);
			for (URL url : urlList) {
				loadMappings(url);
			}
		} catch (IOException e) {
			logger.warn(resourceManager.getMessage("ioException.message",
					e.getMessage()));
		}
	}

	private static void loadMappings(URL url) {
		InputStream inputStream = null;
		try {
			if (url != null) {
				inputStream = url.openStream();
			}
			// 文件不存在
			if (inputStream == null) {
				logger.warn(resourceManager.getMessage(
						"newFileInputStream.failed", url.toString()));
				return;
			}
			// Parsed as standard Java properties, so key=value or key:value lines and # comments
			// are accepted.
			Properties properties = new Properties();
			properties.load(inputStream);
			Enumeration<Object> keys = properties.keys();
			if (keys == null) {
				return;
			}
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (key == null || key.equals("")) {
					continue;
				}
				String value = properties.getProperty(key);
				if (value == null || value.equals("")) {
					continue;
				}

				// Once any loaded file has defined a key named system, keys already present are no
				// longer overwritten; before that, a later file replaces an earlier value for the
				// same key.
				if (mappings.containsKey(key) && mappings.containsKey("system")) {
					continue;
				}
				mappings.put(key, value);
			}
		} catch (IOException e) {
			logger.warn(resourceManager.getMessage("ioException.message",
					e.getMessage()));
		}
	}

	/**
	 * 根据 MediaType 获取对应的所有 URL 后缀名。如果找不到对应的映射关系，则返回空列表
	 * 
	 * @param pMediaType
	 *            MediaType
	 */
	public static List<String> getPostfixs(String pMediaType) {
		if (pMediaType == null) {
			throw new IllegalArgumentException(
					resourceManager
							.getMessage("UrlpostfixMapping.getPostfixs.argument.mediaType.null"));
		} else {
			// Linear scan over all entries with exact, case-sensitive value equality; e.g. if jpg
			// and jpeg both map to image/jpeg, both are returned, in the map's unspecified
			// iteration order.
			List<String> postfixs = new ArrayList<String>();
			Set<Entry<String, String>> set = mappings.entrySet();
			for (Entry<String, String> entry : set) {
				if (entry.getValue().equals(pMediaType)) {
					postfixs.add(entry.getKey());
				}
			}
			return postfixs;
		}
	}

	/**
	 * 返回所有后缀与 MediaType 的 Map {key:后缀，value：MediaType}。
	 */
	public static Map<String, String> returnMapping() {
		// A copy, so callers can change it without touching the shared table.
		return new HashMap<String, String>(mappings);
	}
}

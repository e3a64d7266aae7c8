/*
 * Builds a map from upper-cased login type to OAuth2Client for each manager created. It reads the
 * settings under WEB-INF/extendedOAuth.xml and then adds QQ and WEIBO defaults for any type the
 * file did not define. Because loading runs before the defaults, a file entry for QQ or WEIBO
 * replaces the built-in client. Each element under the first extendedOAuthSettings node becomes an
 * ExtendedOAuthSetting, whose class name is instantiated by reflection. getInstance returns
 * whatever setInstance last stored and never creates a manager itself.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 扩展的OAuth登录配置管理类
 * */
public class ExtendedOAuthManager {

	// 登录类型（大写）与对应的OAuth登录信息
	Map<String, ExtendedOAuthContent> contents = new HashMap<>();

	/**
	 * Volatile, so a manager stored by one thread through setInstance is seen by getInstance on
	 * other threads.
	 */
	private static volatile ExtendedOAuthManager instance;

	private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);

	private static LocLogger logger = LogUtil.getLocLogger(ExtendedOAuthManager.class, resourceManager);

	public static void setInstance(ExtendedOAuthManager extendedOAuthManager) {
		instance = extendedOAuthManager;
	}

	/** 获取ExtendedOAuthManager的单例 */
	public static ExtendedOAuthManager getInstance() {
		return instance;
	}

	public ExtendedOAuthManager() {
		loadClients();
	}

	/**
	 * 根据登录类型获取OAuth2Client对象
	 * 
	 * @param loginType 登录类型
	 * @return OAuth2Client对象，如果登录类型无效或者未配置该登录类型则为null
	 * */
	public OAuth2Client getOAuth2Client(String loginType) {
		OAuth2Client result = null;
		if (StringUtils.isNotBlank(loginType)) {
			// Keys are stored upper-cased, so "qq", "Qq" and "QQ" all find the same entry. A null
			// or blank type returns null.
			String key = loginType.toUpperCase();
			if (contents.containsKey(key)) {
				result = contents.get(key).oAuth2Client;
			}
		}
		return result;
	}

	private void loadClients() {
		Document document = parseSettingsFile();
		loadSettings(document);
		// Must run after loadSettings: it fills only the types still absent.
		addDefaultClients();
	}

	private void addDefaultClients() {
		if (!contents.containsKey("QQ")) {
			ExtendedOAuthContent content = new ExtendedOAuthContent();
			content.loginType = "QQ";
			content.oAuth2Client = new QQOAuth2Client();
			contents.put(content.loginType, content);
		}
		if (!contents.containsKey("WEIBO")) {
			ExtendedOAuthContent content = new ExtendedOAuthContent();
			content.loginType = "WEIBO";
			content.oAuth2Client = new WeiboOAuth2Client();
			contents.put(content.loginType, content);
		}
	}

	private static Document parseSettingsFile() {
		String configFilePath = Tool.getApplicationPath("./WEB-INF/extendedOAuth.xml");
		File configFile = new File(configFilePath);
		return XMLTool.parse(configFile);
	}

	private void loadSettings(Document document) {
		if (document == null) {
			return;
		}

		// Only the first extendedOAuthSettings element is read. With a null document or no such
		// element, the map holds just the defaults.
		NodeList settingsElements = document.getElementsByTagName("extendedOAuthSettings");
		if (settingsElements == null || settingsElements.getLength() == 0) {
			return;
		}

		// 获取 extendedOAuthSettings 下的各个配置节点
		Node settingsElement = settingsElements.item(0);
		NodeList settingsNodes = settingsElement.getChildNodes();
		for (int i = 0; i < settingsNodes.getLength(); i++) {
			Node settingsNode = settingsNodes.item(i);
			// Text and comment nodes between elements are skipped. A later element with the same
			// login type overwrites an earlier one.
			if (settingsNode != null && settingsNode.getNodeType() == Node.ELEMENT_NODE) {
				ExtendedOAuthSetting setting = toSetting(settingsNode);
				if (setting != null) {
					ExtendedOAuthContent content = toContent(setting);
					if (content != null) {
						contents.put(content.loginType, content);
					}
				}
			}
		}
	}

	private static ExtendedOAuthContent toContent(ExtendedOAuthSetting setting) {
		ExtendedOAuthContent result = new ExtendedOAuthContent();

		// Entries with a blank login type are dropped.
		if (StringUtils.isBlank(setting.loginType)) {
			return null;
		}
		result.loginType = setting.loginType.toUpperCase();

		try {
			// If the class cannot be found, instantiated or accessed, the whole entry is dropped
			// and logged only at debug level, so that type is treated as unconfigured.
			result.oAuth2Client = createInstance(setting.oAuth2ClientClass);
		} catch (ClassNotFoundException e) {
			result = null;
			logger.debug(e.getMessage(), e);
		} catch (InstantiationException e) {
			result = null;
			logger.debug(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			result = null;
			logger.debug(e.getMessage(), e);
		}

		return result;
	}

	private static <T> T createInstance(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		Class<?> clazz = Class.forName(className);
		// Calls the class's no-argument constructor.
		return (T) clazz.newInstance();
	}

	private ExtendedOAuthSetting toSetting(Node settingsNode) {
		return (ExtendedOAuthSetting) XMLTransformUtils.fromNode(settingsNode, new String[] { "extendedOAuthSetting" }, new Class[] { ExtendedOAuthSetting.class });
	}
}

/*
 * Builds a ProviderSetting from a provider element, either read from an XML file or passed in as a
 * node. The element's name, class, enabled and inner-providerNames attributes fill the setting.
 * Its config child is mapped to an object of the class named in that child's own class attribute,
 * which is loaded by reflection. A missing config class is logged as a warning and leaves config
 * null rather than stopping the parse.
 */
package com.torrerio.server.config.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProviderSettingParser extends NodeSettingParser<ProviderSetting> {
	
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	
	private static LocLogger logger = loggerFactory.getLocLogger(ProviderSettingParser.class);
	
	private static ResourceManager resourceManager = new ResourceManager("resource/serverConfig");
	
	public final ProviderSetting parse(String xmlFilePath) {
		File file = new File(xmlFilePath);
		// A missing file returns null instead of throwing, the same result as passing a null node.
		if (!file.exists()) {
			return null;
		}
		Document doc = XMLTool.parse(file);
		Node node = doc.getDocumentElement();
		ProviderSetting setting = toProviderSetting(node);
		if (setting != null) {
			// The name is the file name up to its first dot, so cache.v2.xml gives cache. This
			// overrides any name attribute read from the element.
			String providerName = file.getName().substring(0, file.getName().indexOf("."));
			setting.name = providerName;
		}
		return setting;
	}
	
	@Override
	public final ProviderSetting parse(Node node) {
		return toProviderSetting(node);
	}
	
	private ProviderSetting toProviderSetting(Node node) {
		ProviderSetting setting = null;
		if (node != null) {
			setting = new ProviderSetting();
			Node configNode = null;
			NodeList children = node.getChildNodes();
			setting.name = XMLTool.getAttribute(node, "name");
			setting.type = XMLTool.getAttribute(node, "class");
			setting.innerProviders = stringSplit(XMLTool.getAttribute(node, "inner-providerNames"), ",");
            String enabledStr = XMLTool.getAttribute(node, "enabled");
            // Only the text true, ignoring letter case and surrounding spaces, enables the
            // provider. A missing attribute or any other value disables it.
            if (enabledStr != null && enabledStr.trim().equalsIgnoreCase("true")) {
            	setting.enabled = true;
            } else {
            	setting.enabled = false;
            }
			
			for (int index = 0; index < children.getLength(); index++) {
				Node child = children.item(index);
                // If several config children exist, the last one is used.
                if ("config".equals(child.getNodeName())){
                    configNode = child;
                }
            }
			// The config is parsed only when the provider element has a class attribute, although
			// the config's own type comes from the config element's class attribute.
			if (setting.type != null) {
				setting.config = parseConfig(configNode, setting.type);
			}
		}
		return setting;
	}
	
	private Object parseConfig(Node node, String moduleName) {
		if (node == null || moduleName == null) {
			return null;
		}
		Object object = null;
		String className = XMLTool.getAttribute(node, "class");
		// Without a class attribute on the config element its type cannot be known, so a warning
		// is logged and null is returned.
		if (className == null) {
			String providerName = XMLTool.getAttribute(node, "name");
			logger.warn(resourceManager.getMessage(
                    ServerConfigResource.GETNODE_CLASSPROPERTYISNULL, providerName));
			return object;
		}
		Class<?> configType = loadClass(className);
		if (configType != null) {
			object = XMLTransformUtils.fromNode(node, new String[]{"config"}, new Class<?>[]{configType});
		}
		return object;
	}
	
	private Class<?> loadClass(String name) {
		if (name == null || name.length() <= 0) {
			return null;
		}
		try {
		    return Class.forName(name);
		} catch (ClassNotFoundException e) {
            logger.warn(e.getMessage());
            return null;
        } catch (NoClassDefFoundError e) {
            logger.warn(e.getMessage());
            return null;
        }
		
	}
}

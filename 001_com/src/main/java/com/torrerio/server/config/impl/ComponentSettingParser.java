/*
 * Turns a component element into a ComponentSetting: name, alias, class and the enabled flag come
 * from attributes, and the providers and interface lists are split on commas. The first child
 * named config is bound, through XMLTransformUtils, to the class named in its own class attribute.
 * ComponentSettingWriter produces the same layout.
 */
package com.torrerio.server.config.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComponentSettingParser extends NodeSettingParser<ComponentSetting> {

	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);

	private static LocLogger logger = locLoggerFactory.getLocLogger(ComponentSettingParser.class);

	private static ResourceManager resourceManager;

	static {
		resourceManager = new ResourceManager("resource/serverConfig");
	}

	public ComponentSettingParser() {

	}

	@Override
	public ComponentSetting parse(Node node) {
		ComponentSetting setting = new ComponentSetting();
		if (node == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(ServerConfigResource.ARGUMENT_NODE_NULL));
		}
		setting.name = XMLTool.getAttribute(node, "name");
		setting.alias = XMLTool.getAttribute(node, "alias");
		setting.type = XMLTool.getAttribute(node, "class");
		String enabled = XMLTool.getAttribute(node, "enabled");
		// Only "true" after trimming, in any case, enables the component: " TRUE " gives true, and
		// a missing attribute gives false.
		if (enabled != null && enabled.trim().equalsIgnoreCase("true")) {
			setting.enabled = true;
		} else {
			setting.enabled = false;
		}
		setting.providers = trimSplitedString(XMLTool.getAttribute(node, "providers"), ",");
		setting.interfaceNames = trimSplitedString(XMLTool.getAttribute(node, "interfaceNames"), ",");
		// Only this list passes a third, default argument to getAttribute.
		setting.disabledInterfaceNames = trimSplitedString(XMLTool.getAttribute(node, "disabledInterfaceNames", ""), ",");
		NodeList nodes = node.getChildNodes();
		Node configNode = null;
		for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
			Node childNode = nodes.item(i);
			// Only the first config child is used and later ones are ignored; without one,
			// setting.config stays unset.
			if ("config".equals(childNode.getNodeName())) {
				configNode = childNode;
				break;
			}
		}
		if (configNode != null) {
			setting.config = parseConfig(setting.name, configNode);
		}
		return setting;
	}

	private Object parseConfig(String componentName, Node node) {
		Object configObject = null;
		String className = XMLTool.getAttribute(node, "class");
		// Without a class attribute the config cannot be bound, so a warning names the component
		// and null is returned.
		if (className == null) {
			logger.warn(resourceManager.getMessage(ServerConfigResource.GETNODE_CLASSPROPERTYISNULL, componentName));
		} else {
			Class<?> clazz = loadConfigClass(className);
			if (clazz != null) {
				String[] poitnames = new String[1];
				poitnames[0] = "config";
				Class<?>[] classes = new Class[1];
				classes[0] = clazz;
				// The single alias maps the config element name to the loaded class, so the
				// element is bound as an instance of it.
				configObject = XMLTransformUtils.fromNode(node, poitnames, classes);
			}
		}
		return configObject;
	}

	private Class<?> loadConfigClass(String className) {
		// Empty names and unknown classes both give null, which parseConfig treats as no config.
		if (className != null && className.length() > 0) {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				logger.warn(e.getMessage());
				return null;
			}
		}
		return null;
	}

}

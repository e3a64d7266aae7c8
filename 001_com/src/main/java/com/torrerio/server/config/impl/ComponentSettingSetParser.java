/*
 * Turns a set element into a ComponentSettingSet. Name, alias and the two interface lists come
 * from attributes, and each component-reference child becomes a ComponentSetting holding only a
 * name and an optional enabled flag, kept in document order.
 */
package com.torrerio.server.config.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComponentSettingSetParser extends NodeSettingParser<ComponentSettingSet> {

	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);

	private static LocLogger logger = locLoggerFactory.getLocLogger(ComponentSettingSetParser.class);

	private static ResourceManager resourceManager;

	static {
		resourceManager = new ResourceManager("resource/serverConfig");
	}

	@Override
	public ComponentSettingSet parse(Node node) {
		return parseSet(node);
	}

	private ComponentSettingSet parseSet(Node node) {
		if(node == null)
		{
			throw new IllegalArgumentException(resourceManager.getMessage(ServerConfigResource.ARGUMENT_NODE_NULL));
		}
		ComponentSettingSet set = new ComponentSettingSet();
		// A fresh list is created on every parse, so a set with no references still has an empty,
		// non-null settings list.
		set.settings = new ArrayList<ComponentSetting>();
		set.name = XMLTool.getAttribute(node, "name");
		set.alias = XMLTool.getAttribute(node, "alias");
		set.interfaceNames = trimSplitedString(XMLTool.getAttribute(node, "interfaceNames"), ",");
		set.disabledInterfaceNames = trimSplitedString(XMLTool.getAttribute(node, "disabledInterfaceNames", ""), ",");
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node childNode = nodes.item(i);
			// Text, comment and other non-element children are skipped before the cast to Element.
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) childNode;
				if (childElement.getTagName().equals("component-reference")
						&& childElement.getAttribute("name") != null) {
					ComponentSetting setting = parseComponentReference(childNode);
					if (setting != null) {
						set.settings.add(setting);
					}
				}
			}
		}
		return set;
	}

	private ComponentSetting parseComponentReference(Node node) {
		if(node == null)
		{
			logger.info(resourceManager.getMessage(ServerConfigResource.ARGUMENT_NODE_NULL));
			return null;
		}
		ComponentSetting componentSetting = new ComponentSetting();
		// Only name and enabled are read; the class, alias and config of the referenced component
		// are left unset.
		componentSetting.name = XMLTool.getAttribute(node, "name");
		String enable = XMLTool.getAttribute(node, "enabled");
		// The flag is set only when the attribute has text. Boolean.valueOf gives true only for
		// "true" in any case, so "yes" gives false, and a missing attribute leaves
		// ComponentSetting's default.
		if (enable != null && enable.length() > 0) {
			componentSetting.enabled = Boolean.valueOf(enable);
		}
		return componentSetting;
	}
}

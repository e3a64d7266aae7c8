/*
 * Reads a named provider set: the node's name attribute and one ProviderSetting per
 * provider-reference child, each carrying only a name and an enabled flag. A null set node is
 * rejected with an IllegalArgumentException whose message is looked up through ResourceManager.
 */
package com.torrerio.server.config.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProviderSettingSetParser {
	
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	
	private static LocLogger logger = loggerFactory.getLocLogger(ProviderSettingSetParser.class);
	
	private static ResourceManager resourceManager = new ResourceManager("resource/serverConfig");
	
	public ProviderSettingSetParser() {
		
	}
	
	public ProviderSettingSet parse(Node node) {
		return toProviderSettingSet(node);
	}
	
	private ProviderSettingSet toProviderSettingSet(Node node) {
		if (node == null) {
			throw new IllegalArgumentException(resourceManager
                    .getMessage(ServerConfigResource.ARGUMENT_NODE_NULL));
		}
		ProviderSettingSet set = new ProviderSettingSet();
		set.settings = new ArrayList<ProviderSetting>();
		set.name = XMLTool.getAttribute(node, "name");
		NodeList children = node.getChildNodes();
		for (int index = 0; index < children.getLength(); index++) {
			Node child = children.item(index);
            // Children with any other name are ignored, including text and comment nodes between
            // elements.
            if ("provider-reference".equals(child.getNodeName())){
            	ProviderSetting setting = parseProviderReference(child);
            	if (setting != null) {
            		set.settings.add(setting);
            	}
            }
        }
		return set;
	}
	
	private ProviderSetting parseProviderReference(Node node) {
		// A null reference node is only logged at info level and skipped, unlike a null set node,
		// which is rejected.
		if (node == null) {
			logger.info(resourceManager
                    .getMessage(ServerConfigResource.ARGUMENT_NODE_NULL));
			return null;
		}
		ProviderSetting setting = new ProviderSetting();
        setting.name = XMLTool.getAttribute(node, "name");
        String enabledStr = XMLTool.getAttribute(node, "enabled");
        // When enabled is absent or empty, the field keeps whatever ProviderSetting sets it to by
        // default. Otherwise Boolean.valueOf gives true only for "true" in any letter case, so
        // "yes" becomes false.
        if (enabledStr != null && enabledStr.length() > 0) {
            setting.enabled = Boolean.valueOf(enabledStr);
        }
		return setting;
	}
}

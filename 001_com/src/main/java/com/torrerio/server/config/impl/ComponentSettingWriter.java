/*
 * Writes a ComponentSetting into its node as attributes plus an optional config child, the layout
 * ComponentSettingParser reads back.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.services.util.XMLTransformUtils;

import org.w3c.dom.Node;

public class ComponentSettingWriter extends XMLNodeWriter<ComponentSetting> {

	public ComponentSettingWriter(){
		
	}

	@Override
	public void write(Node node, ComponentSetting setting) {
		if(node != null){
			clearNode(node);
			setAttribute(node,"name",setting.name);
			setAttribute(node,"alias",setting.alias);
			setAttribute(node,"class",setting.type);
			setAttribute(node,"enabled",String.valueOf(setting.enabled));
			setAttribute(node,"providers",setting.providers);
			setAttribute(node,"interfaceNames",setting.interfaceNames);
			setAttribute(node,"disabledInterfaceNames",setting.disabledInterfaceNames);
			if(setting.config != null){
				String[] childNames = new String[1];
				childNames[0] = "config";
				Class<?>[] classes = new Class[1];
				classes[0] = setting.config.getClass();
				Node configNode = XMLTransformUtils.toNode(setting.config, childNames, classes);
				XMLTransformUtils.toString(configNode);
				// adoptNode moves the config element into this node's document, because DOM
				// appendChild rejects a node owned by another document.
				Node importedNode = node.getOwnerDocument().adoptNode(configNode);
				// The class attribute records the runtime class name, which ComponentSettingParser
				// loads to bind the config back.
				setAttribute(importedNode, "class",setting.config.getClass().getName());
				node.appendChild(importedNode);
			}
		}
	}

}

/*
 * Writes a ComponentSettingSet back into its node as name, alias and interface-list attributes
 * plus one component-reference child per setting, the layout ComponentSettingSetParser reads. A
 * null settings list writes no references.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ComponentSettingSetWriter extends XMLNodeWriter<ComponentSettingSet> {

	@Override
	public void write(Node node, ComponentSettingSet set) {
		if (node != null) {
			clearNode(node);
			setAttribute(node, "name", set.name);
			setAttribute(node, "alias", set.alias);
			setAttribute(node, "interfaceNames", set.interfaceNames);
			setAttribute(node, "disabledInterfaceNames", set.disabledInterfaceNames);
			if (set.settings != null) {
				for (ComponentSetting setting : set.settings) {
					Element componetReferenceNode = node.getOwnerDocument().createElement("component-reference");
					setAttribute(componetReferenceNode, "name", setting.name);
					// enabled is always written as "true" or "false", which the parser's
					// Boolean.valueOf reads back unchanged.
					setAttribute(componetReferenceNode, "enabled", String.valueOf(setting.enabled));
					node.appendChild(componetReferenceNode);
				}
			}
		}
	}
}

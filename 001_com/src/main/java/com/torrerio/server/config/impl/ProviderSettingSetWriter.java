/*
 * Writes a ProviderSettingSet back as a name attribute plus one provider-reference element per
 * setting, each with name and enabled attributes. This matches the shape ProviderSettingSetParser
 * reads. A null node is ignored.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProviderSettingSetWriter extends XMLNodeWriter<ProviderSettingSet> {

	@Override
	public void write(Node node, ProviderSettingSet value) {
		if (node == null) {
			return;
		}
		clearNode(node);
		setAttribute(node, "name", value.name);
		for (ProviderSetting setting : value.settings) {
			Element providerReference = node.getOwnerDocument().createElement("provider-reference");
			setAttribute(providerReference, "name", setting.name);
			setAttribute(providerReference, "enabled", String.valueOf(setting.enabled));
			node.appendChild(providerReference);
		}

	}

}

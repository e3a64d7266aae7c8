/*
 * Writes a ProviderSetting as name, class and enabled attributes, an optional config child
 * element, and a comma-joined inner-providerNames attribute.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.util.XMLTransformUtils;

import org.w3c.dom.Node;

public class ProviderSettingWriter extends XMLNodeWriter<ProviderSetting> {

	@Override
	public void write(Node node, ProviderSetting value) {
		if (node == null) {
			return;
		}
		clearNode(node);
		setAttribute(node, "name", value.name);
		setAttribute(node, "class", value.type);
		setAttribute(node, "enabled", String.valueOf(value.enabled));
		if (value.config != null) {
			String[] configPath = new String[] {"config"};
			Node configNode = XMLTransformUtils.toNode(value.config, configPath, new Class<?>[]{value.config.getClass()});
			XMLTransformUtils.toString(configNode);
			// adoptNode moves the generated config node into the target's document so it can be
			// appended there. The class attribute records the config's type so that
			// ProviderSettingParser can load it again.
			configNode = node.getOwnerDocument().adoptNode(configNode);
			setAttribute(configNode, "class", value.config.getClass().getName());
			node.appendChild(configNode);
		}
		if (value.innerProviders != null) {
			StringBuffer sb= new StringBuffer();
			for (int i = 0;i < value.innerProviders.length; i++) {
				String name = value.innerProviders[i];
				if (name != null && !name.equals("")) {
					// Names are joined with commas, and null or empty entries are left out, so the
					// entries "a", "" and "b" give "a,b".
					if (i == value.innerProviders.length - 1) {
						sb.append(name);
					} else{
						sb.append(name).append(",");
					}
				}
				
			}
			setAttribute(node, "inner-providerNames", sb.toString());
		}
		
	}

}

package com.torrerio.server.config.impl;

import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.services.util.XMLTool;

import org.w3c.dom.Node;

/**
 * Reads a cluster member element as {@link ClusterMemberInfoWriter} writes it: its id and whether
 * it is authorized.
 */
public class ClusterMemberInfoParser extends NodeSettingParser<ClusterMemberInfo> {

	@Override
	public ClusterMemberInfo parse(Node node) {
		if (node == null) {
			// A missing element gives no member rather than an empty one.
			return null;
		}
		ClusterMemberInfo info = new ClusterMemberInfo();
		info.id = XMLTool.getNodeText(XMLTool.getChildNode(node, "id"));
		// Only "true", in any letter case, gives true; any other text gives false.
		info.authorized = "true".equalsIgnoreCase(XMLTool.getNodeText(XMLTool.getChildNode(node, "authorized")));
		return info;
	}
}

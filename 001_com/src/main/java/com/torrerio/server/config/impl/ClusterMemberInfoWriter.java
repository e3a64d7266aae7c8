/*
 * Writes a ClusterMemberInfo into the given node as an id child, left empty when id is null, and
 * an authorized child holding true or false; a null node writes nothing.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ClusterMemberInfo;

import org.w3c.dom.Node;

public class ClusterMemberInfoWriter extends XMLNodeWriter<ClusterMemberInfo> {


	@Override
	public void write(Node node, ClusterMemberInfo object) {
		if (node != null) {
			clearNode(node);
			Node n = node.getOwnerDocument().createElement("id");
			if (object.id != null) {
				n.setTextContent(object.id);
			}
			node.appendChild(n);
			
			n = node.getOwnerDocument().createElement("authorized");
			n.setTextContent(String.valueOf(object.authorized));
			node.appendChild(n);
		}
	}
}

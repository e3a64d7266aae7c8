/*
 * Writes a StorageSetting into an existing XML node, replacing whatever it held with an id element
 * and a tileSourceInfo element.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.StorageSetting;
import com.torrerio.services.util.XMLTransformUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 缓存对象配置序信息写入器
 */
public class StorageSettingWriter extends XMLNodeWriter<StorageSetting> {

	@Override
	public void write(Node node, StorageSetting ibjectValue) {
		if (null == node) {
			return;
		}
		// The node is cleared before the fields are checked, so a setting with no id or no
		// tileSourceInfo leaves the node empty.
		clearNode(node);

		if (ibjectValue.tileSourceInfo == null || null == ibjectValue.id) {
			return;
		}
		Document document = node.getOwnerDocument();
		Node idNode = document.createElement("id");
		idNode.setTextContent(ibjectValue.id);
		node.appendChild(idNode);

		Node info = XMLTransformUtils.toNode(ibjectValue.tileSourceInfo, new String[] { "tileSourceInfo" },
				new Class[] { ibjectValue.tileSourceInfo.getClass() });
		// The class attribute records the runtime class of tileSourceInfo, which is also the class
		// given to toNode above.
		setAttribute(info, "class", ibjectValue.tileSourceInfo.getClass().getName());
		XMLTransformUtils.toString(info);
		// adoptNode moves the generated node into the host node's document before it is appended.
		node.appendChild(document.adoptNode(info));

	}

}

/*
 * Base class for writers that copy a configuration object into an XML node. Subclasses implement
 * write and use the helpers to append child elements, set or remove attributes, and wipe a node
 * before rewriting it, as the storage writer does.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.util.ResourceManager;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Configs的XML内容写入器，根据指定的配置对象，更新指定的 XML节点（通常是config的document）。
 *
 * @param <T>
 *            配置信息泛型
 */
public abstract class XMLNodeWriter<T> {

	/**
	 * Error messages for the argument checks come from the "resource/serverConfig" resources.
	 */
	private static ResourceManager resourceManager = new ResourceManager("resource/serverConfig");

	/**
	 * 将指定的配置对象信息，写入到指定的XML节点中。
	 *
	 * @param node
	 *            配置信息写入的宿主XML节点。
	 * @param ibjectValue
	 *            配置对象信息
	 */
	public abstract void write(Node node, T ibjectValue);

	/**
	 * 为参数node添加名称为requestTypeNameMaping的子节点。
	 *
	 * @param node
	 *            添加子节点的父节点。
	 * @param requestTypeNameMaping
	 *            新增子节点的名称。
	 * @return 新添加的子节点。
	 */
	protected final Node addChildNode(Node node, String requestTypeNameMaping) {
		Node newNode = null;
		// A null parent gives null and appends nothing.
		if (null != node) {
			newNode = node.getOwnerDocument().createElement(requestTypeNameMaping);
			node.appendChild(newNode);
		}
		return newNode;
	}

	/**
	 * 设置指定node的name属性值为 newValue。如果newValue为<code>null</code>或长度为0，则会移除该属性。
	 *
	 * @param node
	 *            要设置属性的XML节点。
	 * @param name
	 *            属性名称。
	 * @param newValue
	 *            属性的新值。
	 */
	protected final void setAttribute(Node node, String name, String newValue) {
		if (null == node) {
			throw new IllegalArgumentException(resourceManager
					.getMessage(ServerConfigResource.XMLNODEWRITER_SETATTRIBUTE_NODE_NULL));
		}
		if (!(node instanceof Element)) {
			throw new IllegalArgumentException(resourceManager
					.getMessage(ServerConfigResource.XMLNODEWRITER_SETATTRIBUTE_NODETYPE_NOTELEMENT));
		}
		Element ele = (Element) node;
		// Null or empty values remove the attribute instead of writing an empty string, so absent
		// values leave no trace in the XML.
		if (null == newValue || newValue.length() <= 0) {
			ele.removeAttribute(name);
		} else {
			ele.setAttribute(name, newValue);
		}
	}

	/**
	 * 清空指定节点的对应属性值和子节点。
	 *
	 * @param node
	 *            要清空的节点。
	 */
	protected final void clearNode(Node node) {
		// Non-element nodes are left unchanged.
		if (node instanceof Element) {
			NamedNodeMap attrs = node.getAttributes();
			// Always removes index 0 because the attribute map is live and shrinks after each
			// removal; stepping through indexes would skip entries.
			while (attrs.getLength() > 0) {
				attrs.removeNamedItem(attrs.item(0).getNodeName());
			}

			NodeList nodes = node.getChildNodes();

			// The child list is also live, so taking item 0 each time empties it in order.
			while (nodes.getLength() > 0) {
				Node child = nodes.item(0);
				if (null == child) {
					continue;
				}
				node.removeChild(child);

			}
		}

	}

}

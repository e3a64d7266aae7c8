/*
 * Minimal in-memory XML tree that serializes itself either to a string or to a UTF-8 stream. Nodes
 * hold a name, an optional text value, and ordered lists of attribute nodes and child nodes. A
 * node named "#document" acts as the root: it writes its value and then its children without a tag
 * of its own. Children must be instances of this class, because serialization casts them in order
 * to recurse.
 */
package com.torrerio.services;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

/**
 * xml节点的简单实现类，目前只支持XML字符输出。
 */
class XMLNodeImpl implements Node {

	private String name;
	private String value;

	private List<Node> children;
	private List<Node> attributes;

	public XMLNodeImpl(String nodeName) {
		this(nodeName, null);
	}

	/**
	 * Only this constructor escapes the value; setValue stores its argument as given.
	 */
	public XMLNodeImpl(String nodeName, String value) {
		if (nodeName == null || nodeName.trim().length() == 0) {
			throw new IllegalArgumentException("Node name must not be null");
		}

		if (value != null) {
			// "&" must be replaced first so the entities added afterwards are not escaped twice.
			// Example: "a<b" becomes "a&lt;b".
			value = value.replace("&", "&amp;");
			value = value.replace("<", "&lt;");
			value = value.replace(">", "&gt;");
			value = value.replace("\"", "&quot;");
			this.value = value;
		}

		this.name = nodeName;
		this.children = new LinkedList<Node>();
		this.attributes = new LinkedList<Node>();
	}

	@Override
	public void appendAttribute(Node attribute) {
		if (attribute == null) {
			throw new IllegalArgumentException("Attribute must not be null");
		}
		String nodeName = attribute.getName();
		// Root-named nodes are refused as attributes and as children, so a root can only be the
		// top of the tree.
		if (nodeName.equalsIgnoreCase(Node.ROOT_NODE_NAME)) {
			throw new IllegalArgumentException("Root node can not be appended");
		}
		attributes.add(attribute);
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String nodeName) {
		this.name = nodeName;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	private void appendTo(StringBuffer buffer) {
		if (name.equalsIgnoreCase(Node.ROOT_NODE_NAME)) {
			buffer.append(getValue());
			int nodeCount = children.size();
			XMLNodeImpl node = null;
			for (int i = 0; i < nodeCount; i++) {
				// The cast means a child of another Node implementation throws ClassCastException
				// during serialization.
				node = (XMLNodeImpl) children.get(i);
				node.appendTo(buffer);
			}
			return;
		}

		buffer.append("<").append(name);

		int attributeCount = attributes.size();
		for (int i = 0; i < attributeCount; i++) {
			Node attribute = attributes.get(i);
			buffer.append(" ");
			buffer.append(attribute.getName());
			buffer.append("=\"");
			// Attribute values are written as stored, so they are escaped only when the attribute
			// node was built through the constructor.
			buffer.append(attribute.getValue());
			buffer.append("\"");
		}

		// Names starting with "?" close as processing instructions and skip value and children.
		// Example: name "?xml" with attribute version="1.0" gives <?xml version="1.0"?>.
		if (name.startsWith("?")) {
			buffer.append("?>");
			return;
		}

		// A node with no children and no value is written self-closed, e.g. <a />.
		if (children.size() == 0 && value == null) {
			buffer.append(" />");
			return;
		}

		buffer.append(">");
		// The value is written before the children, so mixed content always puts the text first.
		if (value != null) {
			buffer.append(value);
		}

		int nodeCount = children.size();
		XMLNodeImpl node = null;
		for (int i = 0; i < nodeCount; i++) {
			node = (XMLNodeImpl) children.get(i);
			node.appendTo(buffer);
		}
		buffer.append("</").append(name).append(">");
	}

	@Override
	public Node getNode(int index) {
		return children.get(index);
	}

	@Override
	public Node appendChild(Node node) {
		if (node == null) {
			throw new IllegalArgumentException("Node must not be null");
		}
		String nodeName = node.getName();
		if (nodeName.equalsIgnoreCase(Node.ROOT_NODE_NAME)) {
			throw new IllegalArgumentException("Root node can not be appended");
		}
		children.add(node);
		return node;

	}

	@Override
	public Node getAttribute(int index) {
		return attributes.get(index);
	}

	@Override
	public int getAttributeCount() {
		return attributes.size();
	}

	@Override
	public int getNodeCount() {
		return children.size();
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		appendTo(buffer);
		return buffer.toString();
	}

	/**
	 * Appends xml to the specified OutputStreamWriter buffer.
	 *
	 * @param writer A OutputStreamWriter instance
	 * @throws IOException
	 */
	private void writeTo(OutputStreamWriter writer) throws IOException {
		// Follows the same structure as appendTo, but writes straight to the writer instead of
		// building a string in memory.
		if (name.equalsIgnoreCase(Node.ROOT_NODE_NAME)) {
			writer.write(getValue());
			int nodeCount = children.size();
			XMLNodeImpl node = null;
			for (int i = 0; i < nodeCount; i++) {
				node = (XMLNodeImpl) children.get(i);
				node.writeTo(writer);
			}
			return;
		}

		writer.write("<" + name);
		int attributeCount = attributes.size();
		for (int i = 0; i < attributeCount; i++) {
			Node attribute = attributes.get(i);
			writer.write(" ");
			writer.write(" ");
			writer.write(attribute.getName());
			writer.write("=");
			writer.write("\"");
			writer.write(attribute.getValue());
			writer.write("\"");
		}

		if (name.startsWith("?")) {
			writer.write("?>");
			return;
		}

		if (children.size() == 0 && value == null) {
			writer.write(" />");
			return;
		}
		writer.write(">");

		if (value != null) {
			writer.write(value);
		}

		int nodeCount = children.size();
		XMLNodeImpl node = null;
		for (int i = 0; i < nodeCount; i++) {
			node = (XMLNodeImpl) children.get(i);
			node.writeTo(writer);
		}
		writer.write("</");
		writer.write(name);
		writer.write(">");
	}

	@Override
	public void writeToStream(OutputStream stream) throws IOException {
		// Encodes as UTF-8 and flushes without closing, leaving the stream open for the caller,
		// who owns it.
		OutputStreamWriter writer = new OutputStreamWriter(stream, "utf-8");
		writeTo(writer);
		writer.flush();
	}
}

/*
 * In-memory XML element that serialises itself to text. Each node holds a name, an optional text
 * value, and ordered lists of child nodes and attribute nodes. Attribute nodes are written as
 * name="value". A node named "#document" (in any case) acts as the root: its value is written
 * verbatim, followed by its children, and it may never be appended as a child or attribute.
 * toString and writeToStream walk the tree recursively and cast each child to XMLNodeImpl.
 */
package com.torrerio.services;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

class XMLNodeImpl implements Node {

	/**
	 * Constructors reject a null or blank name, but setName stores any value.
	 */
	private String nodeName;
	/**
	 * Null means no text content; with no children as well, the element is written self-closing.
	 */
	private String nodeValue;
	/**
	 * Kept in insertion order, which is also the output order.
	 */
	private List<Node> children;
	private List<Node> attributes;

	/**
	 * Instantiates a new xML document node impl.
	 *
	 * @param xmlName the xml name
	 */
	public XMLNodeImpl(String xmlName) {
		this(xmlName, null);
	}

	public XMLNodeImpl(String name, String value) {
		super();
		// A whitespace-only name such as "  " is rejected as well as null.
		if (name == null || name.trim().length()==0)
			throw new IllegalArgumentException("Node name must not be null");
		// Only the constructor escapes &, < and >; setValue stores text as given. Escaping & first
		// keeps "<" from becoming "&amp;lt;". Double quotes are escaped too, since attribute values
		// are written inside double quotes.
		if (value != null) {
			nodeValue = value.replace("&", "&amp;");
			nodeValue = nodeValue.replace("<", "&lt;");
			nodeValue = nodeValue.replace(">", "&gt;");
			nodeValue = nodeValue.replace("\"", "&quot;");
		}
		nodeName = name;
		children = new LinkedList<Node>();
		attributes = new LinkedList<Node>();
	}

	@Override
	public void appendAttribute(Node attr) {
		if (attr == null)
			throw new IllegalArgumentException("Attribute must not be null");
		// The check ignores case, so "#DOCUMENT" is refused too.
		if (attr.getName().equalsIgnoreCase("#document"))
			throw new IllegalArgumentException("Root node can not be appended");
		attributes.add(attr);
	}

	@Override
	public String getName() {
		return nodeName;
	}

	@Override
	public void setName(String name) {
		nodeName = name;
	}

	@Override
	public String getValue() {
		return nodeValue;
	}

	@Override
	public void setValue(String value) {
		nodeValue = value;
	}

	private void appendXml(StringBuffer buf) {
		// The root writes no tag of its own, only its stored value (the declaration) and then its
		// children.
		if (nodeName.equalsIgnoreCase("#document")) {
			buf.append(getValue());
			for (int i = 0; i < children.size(); i++) {
				XMLNodeImpl child = (XMLNodeImpl) children.get(i);
				child.appendXml(buf);
			}
		}
		else {
			buf.append("<").append(nodeName);
			for (int i = 0; i < attributes.size(); i++) {
				Node attr = (Node) attributes.get(i);
				buf.append(" ");
				buf.append(attr.getName());
				buf.append("=\"");
				buf.append(attr.getValue());
				buf.append("\"");
			}
			// A name starting with "?" becomes a processing instruction such as "<?name a="1"?>";
			// its value and children are not written.
			if (nodeName.startsWith("?")) {// 处理指令
				buf.append("?>");
			}

			else {
				// Example: "Empty" with no value and no children gives "<Empty />"; with value ""
				// it gives "<Empty></Empty>".
				if (children.size() == 0 && nodeValue == null) {
					buf.append(" />");
				}
				else {
					buf.append(">");
					if (nodeValue != null) {
						// The text is written before any children, so mixed content always leads
						// with the value.
						buf.append(nodeValue);
					}
					for (int i = 0; i < children.size(); i++) {
						XMLNodeImpl child = (XMLNodeImpl) children.get(i);
						child.appendXml(buf);
					}
					buf.append("</").append(nodeName).append(">");
				}
			}
		}
	}

	@Override
	public Node getNode(int index) {
		return (Node) this.children.get(index);
	}

	@Override
	public Node appendChild(Node node) {
		if (node == null) {
			throw new IllegalArgumentException("Node must not be null");
		}
		if (node.getName().equalsIgnoreCase("#document")) {
			throw new IllegalArgumentException("Root node can not be appended");
		}
		children.add(node);
		return node;
	}

	@Override
	public Node getAttribute(int index) {
		return (Node) this.attributes.get(index);
	}

	@Override
	public int getAttributeCount() {
		return this.attributes.size();
	}

	@Override
	public int getNodeCount() {
		return this.children.size();
	}

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		appendXml(str);
		return str.toString();
	}

	/**
	 * Produces the same markup as appendXml but writes to a Writer, except that each attribute is
	 * preceded by two spaces instead of one.
	 */
	private void writeXml(OutputStreamWriter writer) throws IOException {
		if (nodeName.equalsIgnoreCase("#document")) {
			writer.write(getValue());
			for (int i = 0; i < children.size(); i++) {
				XMLNodeImpl child = (XMLNodeImpl) children.get(i);
				child.writeXml(writer);
			}
		}
		else {
			writer.write("<" + nodeName);
			for (int i = 0; i < attributes.size(); i++) {
				Node attr = (Node) attributes.get(i);
				writer.write(" ");
				writer.write(" ");
				writer.write(attr.getName());
				writer.write("=\"");
				writer.write(attr.getValue());
				writer.write("\"");
			}
			if (nodeName.startsWith("?")) {// 处理指令
				writer.write("?>");
			}

			else {
				if (children.size() == 0 && nodeValue == null) {
					writer.write(" />");
				}
				else {
					writer.write(">");
					if (nodeValue != null) {
						writer.write(nodeValue);
					}
					for (int i = 0; i < children.size(); i++) {
						XMLNodeImpl child = (XMLNodeImpl) children.get(i);
						child.writeXml(writer);
					}
					writer.write("</");
					writer.write(nodeName);
					writer.write(">");
				}
			}
		}
	}

	@Override
	public void writeToStream(OutputStream stream) throws IOException {
		// Always encodes as UTF-8, whatever encoding the declaration names. It flushes without
		// closing, so the caller still owns the stream.
		OutputStreamWriter writer = new OutputStreamWriter(stream, "utf-8");
		writeXml(writer);
		writer.flush();
	}
}

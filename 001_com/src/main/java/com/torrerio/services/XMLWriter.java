package com.torrerio.services;

/**
 * 用于生成xml文件内容的助手类.<br>
 * xml文档结构及对应添加方法如下:<br>
 * <tt><pre>
 *     XML
 *     Node
 *     Node   --> writeChildNode(parentNode, nodeName);
 *       |----  Attribute(s)--> writeAttributes(targetNode, attrNames, attrValues);
 *       |
 *       |----  Value  --> targetNode.setValue(value);
 *       |
 *       |----  Child(ren)  --> for(Node node : nodeArr) parentNode.appendChild(node);
 * </pre></tt><br>
 * writeChildNode(parentNode, nodeName,attrs,values)方法相当于以下语句的组合:<br>
 * <tt>Node node = writeChildNode(parentNode, nodeName);<br>
 *     writeAttributes(node, attrs, values);</tt><br>
 * writeChildNodes(parentNode, xmlName,nodeValues)方法等价于:<br>
 * <tt>for(String value : nodeValues)<br>
 *     {<br>
 *     parentnode.appendChild(new XMLNodeImpl(xmlName, value));<br>
 *     }</tt><br>
 */
public class XMLWriter {

	/**
	 * 不需要构造出对象来
	 */
	private XMLWriter() {
	}

	/**
     * For XML: {@code <NodeName>Value</NodeName>}
     * 
     * @param parentNode 父节点
	 * @param nodeName 节点名称.
	 * @param nodeValue 该节点的值
	 * @return 写入的节点
     */
	public static Node writeChildNode(Node parentNode, String nodeName,
                                         String nodeValue) {
		// The value is escaped by the XMLNodeImpl constructor; a null value gives an empty or
		// self-closing element.
		Node node = new XMLNodeImpl(nodeName, nodeValue);
		parentNode.appendChild(node);
		return node;
	}

	/**
     * 如果attrValues中有<tt>null</tt>内容,将被替换为""
     * 
     * @param node 要添加属性的节点
     * @param attrNames 属性名称数组
	 * @param attrValues 属性值数组,长度必须与attrNames相同
	 */
	public static void writeAttributes(Node node, String[] attrNames,
                                          String[] attrValues) {
		if (attrNames == null)
			throw new IllegalArgumentException("Attribute names must not be null");
		// A null attrValues array is allowed and writes every attribute with an empty value.
		if ((attrValues != null) && (attrNames.length != attrValues.length))
			throw new IllegalArgumentException("Length of attribute values not equals length of attribute names");
		for (int i = 0; i < attrNames.length; i++) {
			String v = "";
			if ((attrValues != null) && (attrValues[i] != null)) {
				v = attrValues[i];
			}
			// Attributes are XMLNodeImpl nodes too, so their values get the same &, < and >
			// escaping.
			XMLNodeImpl attr = new XMLNodeImpl(attrNames[i], v);
			node.appendAttribute(attr);
		}
	}

	/**
	 * 在父节点上添加多个同名子节点，例如
     * <tt>&lt;DataSets&gt;<br>
     * &lt;DataSet&gt;&lt;/DataSet&gt;<br>
     * &lt;DataSet&gt;&lt;/DataSet&gt;<br>
     * &lt;/DataSets&gt;</tt><br>
     * 
     * @param parentNode 父节点
	 * @param childNodeName 子节点名称
	 * @param childNodeValues 子节点值数组，不能为null
	 */
	public static void writeChildNodes(Node parentNode, String childNodeName,
                                          String[] childNodeValues) {
		// Each array entry becomes its own child; null entries give self-closing elements and an
		// empty array adds nothing.
		if (childNodeValues == null)
			throw new IllegalArgumentException("Node values for node "
					+ childNodeName + "must not be null");
		for (int i = 0; i < childNodeValues.length; i++) {
			Node newNode = new XMLNodeImpl(childNodeName, childNodeValues[i]);
			parentNode.appendChild(newNode);
		}
	}


	/**
	 * 在一个父节点上，附加一个子节点并给这个子节点赋上一些属性。
     * 此句相当于：
     * Node node = writeChildNode(parentNode, nodeName);
     * writeAttributes(node, attrs, values);
     * 当attrs的内容个数与values的个数不相等时，抛出异常
     * 
     * @param parentNode 父节点
     * @param nodeName 子节点名称
	 * @param attrs 属性名称数组
	 * @param values 属性值数组
	 * @return 新的子节点
	 */
	public static Node writeChildNode(Node parentNode, String nodeName,
                                         String[] attrs, String[] values) {
		// Attributes are written before the node is attached, so a length mismatch throws before
		// the parent changes.
		Node newNode = new XMLNodeImpl(nodeName);
		writeAttributes(newNode, attrs, values);
		parentNode.appendChild(newNode);
		return newNode;
	}


	/**
	 * 在一个父节点上,添加一个子节点.
     * 
     * @param parentNode 父节点
	 * @param xmlName xml的名称
	 * @return 新的子节点
	 */
	public static Node writeChildNode(Node parentNode, String xmlName) {
		Node newNode = new XMLNodeImpl(xmlName);
		parentNode.appendChild(newNode);
		return newNode;
	}

	/**
	 * 生成一个空的xml文档节点
     * 
     * @param xmlVersion xml版本
     * @param encoding 编码
	 */
	public static Node createDocument(String xmlVersion, String encoding) {
		// The root's value holds the raw declaration, e.g. version "1.0" and encoding "UTF-8" give
		// <?xml version="1.0" encoding="UTF-8"?>.
		Node rootDoc = new XMLNodeImpl("#document");// for document node
		StringBuffer buf = new StringBuffer("<?xml version=\"");
		buf.append(xmlVersion);
		buf.append("\" encoding=\"").append(encoding);
		buf.append("\"?>");
		rootDoc.setValue(buf.toString());
		return rootDoc;
	}
}

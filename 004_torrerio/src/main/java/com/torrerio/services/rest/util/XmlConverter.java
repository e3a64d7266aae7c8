/*
 * Turns an object into a DOM document: the injected XStream serializes it, the XML text is parsed
 * as UTF-8, and references are then inlined. resolveReferences walks the tree and replaces each
 * element that has a non-empty reference attribute with a deep copy of the node its path names.
 * findReferencedNode, resolvePath, getIndexedChild, parseIndex and getChildByName together turn
 * that slash-separated path into a node. A null object or a parse failure gives a null document.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.XMLTool;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML转换类
 */
public class XmlConverter {

	/**
	 * The message conveyor uses the default locale; the logger built from it records parse and
	 * index failures as warnings.
	 */
	private static IMessageConveyor msgCvyor = new MessageConveyor(Locale.getDefault());

	private static LocLoggerFactory llf = new LocLoggerFactory(msgCvyor);

	private static LocLogger logger = llf.getLocLogger(XmlConverter.class);

	private XStream xstream;

	public XmlConverter(XStream xstream) {
		this.xstream = xstream;
	}

	/**
	 * Both steps work on the same document, so the result already has its references replaced. A
	 * null input passes through both steps and yields null.
	 */
	public Document toFormatedObject(Object resourceObj) {
		Document doc = objectToDocument(resourceObj);
		resolveReferences(doc);
		return doc;
	}

	private Document objectToDocument(Object o) {
		Document doc = null;
		if (null != o) {
			String contentXML = xstream.toXML(o);
			doc = parseDocument(contentXML);
		}
		return doc;
	}

	// ByteArrayInputStream 字节数组缓冲流
	private Document parseDocument(String contentXML) {
		Document doc = null;
		if (null != contentXML) {
			try {
				doc = XMLTool.parse(new ByteArrayInputStream(contentXML.getBytes("UTF-8")));
			} catch (Exception e) {
				logger.warn(e.getMessage(), e.getCause());
			}
		}
		return doc;
	}

	// 将带有 reference 属性的元素替换为所引用节点的副本
	private void resolveReferences(Node node) {
		if (null == node) {
			return;
		} else if (node.getNodeType() == Node.ELEMENT_NODE) {
			Element eleNode = (Element) node;
			// getAttribute returns an empty string when the attribute is absent, so the empty
			// check also covers elements that have no reference.
			String strRefPath = eleNode.getAttribute("reference");
			if (strRefPath == null || strRefPath.equals("")) {
				NodeList nodelist_Children = eleNode.getChildNodes();
				if ((nodelist_Children != null) && (nodelist_Children.getLength() > 0)) {
					for (int n = 0; n < nodelist_Children.getLength(); n++) {
						Node cNode = nodelist_Children.item(n);
						if (cNode != null && cNode.getNodeType() == Node.ELEMENT_NODE) {
							resolveReferences(cNode);
						}
					}
				}
			} else {
				Node orgNode = findReferencedNode(strRefPath, eleNode);
				// Leaves the element untouched when its path matches nothing or an element
				// that contains it.
				if (null == orgNode
						|| (orgNode.compareDocumentPosition(eleNode) & Node.DOCUMENT_POSITION_CONTAINED_BY) != 0)
					return;
				// The copy is deep, so the whole referenced subtree is duplicated. replaceChild
				// puts it at the same position, so the caller's index loop over its live child
				// list goes on with the next sibling.
				Node cloned_Org_Node = orgNode.cloneNode(true);

				eleNode.getParentNode().replaceChild(cloned_Org_Node, eleNode);

				// The copy is walked as well, because the referenced subtree may itself contain
				// reference elements.
				NodeList nodelist_Children = cloned_Org_Node.getChildNodes();
				if ((nodelist_Children != null) && (nodelist_Children.getLength() > 0)) {
					for (int n = 0; n < nodelist_Children.getLength(); n++) {
						Node cNode = nodelist_Children.item(n);
						if (cNode != null && cNode.getNodeType() == Node.ELEMENT_NODE) {
							resolveReferences(cNode);
						}
					}
				}

			}
		} else if (node.getNodeType() == Node.DOCUMENT_NODE) {
			Element eleNode = ((Document) node).getDocumentElement();
			resolveReferences(eleNode);
		}
	}

	private Node findReferencedNode(String strRefPath, Node eleNode) {
		Node orgNode = null;
		if (null == strRefPath) {
			return null;
		}

		strRefPath = strRefPath.trim();

		// Each ../ climbs one level from the referencing element. For example, ../../item[2]
		// climbs to the grandparent and then looks for its second item child. Any later ../ in the
		// path also counts as a climb. A path without ../ is read from the element's parent.
		if (strRefPath.startsWith("../")) {
			// 处理{属性}以../相对路径情况.
			Node tempNode = eleNode;
			for (int nIndexTemp = -1; (nIndexTemp = strRefPath.indexOf("../")) != -1; strRefPath = strRefPath
					.substring(nIndexTemp + 3)) {
				nIndexTemp = strRefPath.indexOf("../");
				tempNode = tempNode.getParentNode();
			}

			orgNode = resolvePath(strRefPath, tempNode);

		} else {
			orgNode = resolvePath(strRefPath, eleNode.getParentNode());
		}

		return orgNode;
	}

	private Node resolvePath(String strRefPath, Node node) {

		// A single segment is looked up directly: item[3] gives the third child named item, and
		// plain item gives the first child matching by local or node name.
		if (strRefPath.indexOf('/') == -1) {

			int index = parseIndex(strRefPath);
			if (index != -1) {
				return getIndexedChild(node, index, strRefPath.substring(0, strRefPath.lastIndexOf('[')));
			}
			return getChildByName(node, strRefPath);
		}

		Node ret = node;
		String path = strRefPath;
		// 解析以/分隔的元素.
		int indexTemp = -1;
		// Each segment before a slash moves one level down. An indexed segment picks the nth
		// same-named child, and other segments go through XMLTool.getChildNode. The last segment
		// is passed to XMLTool.getChildNode as it stands.
		while ((indexTemp = path.indexOf('/')) != -1) {
			indexTemp = path.indexOf('/');
			String sElement = path.substring(0, indexTemp);
			int nIndex = parseIndex(sElement);
			if (-1 == nIndex) {
				ret = XMLTool.getChildNode(ret, sElement);
			} else {
				ret = getIndexedChild(ret, nIndex, sElement.substring(0, sElement.lastIndexOf('[')));
			}
			path = path.substring(indexTemp + 1);
		}
		ret = XMLTool.getChildNode(ret, path);
		return ret;
	}

	private Node getIndexedChild(Node node, int index, String normalizedName) {
		Node retVal = null;
		if ((node != null) && node.hasChildNodes()) {
			NodeList list = node.getChildNodes();
			int length = list.getLength();
			int indexLocal = 0;
			for (int i = 0; i < length; i++) {
				Node tmp = list.item(i);
				// The index is 1-based and counts only children whose node name matches, ignoring
				// case. For children a, b, a and index 2, the third child is returned; index 0
				// never matches and gives null.
				if (tmp.getNodeName().equalsIgnoreCase(normalizedName) && (++indexLocal == index)) {

					retVal = tmp;
					break;
				}
			}
		}
		return retVal;
	}

	private int parseIndex(String strName) {
		int nRet = -1;

		// Takes the digits inside trailing brackets: name[12] gives 12, and a name without
		// brackets gives -1. name[] matches with an empty group, whose parse fails, is logged and
		// also gives -1.
		Pattern pattern = Pattern.compile("^.*\\[(\\d*+)\\]$");
		Matcher matcher;

		matcher = pattern.matcher(strName);
		if (!matcher.matches()) {
			return nRet;
		}

		String sNum = matcher.group(1);
		try {
			nRet = Integer.parseInt(sNum);
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage(), e.getCause());
		}

		return nRet;
	}

	private Node getChildByName(Node node, String normalizedName) {
		Node retVal = null;
		if ((node != null) && node.hasChildNodes()) {
			NodeList list = node.getChildNodes();
			int length = list.getLength();
			for (int i = 0; i < length; i++) {
				Node tmp = list.item(i);
				if (matchesNodeName(tmp, normalizedName)) {
					retVal = tmp;
					break;
				}
			}
		}
		return retVal;
	}

	private static boolean matchesNodeName(Node node, String trimmedQueryNodeName) {
		String localName = node.getLocalName();
		String nodeName = node.getNodeName();
		// Without a local name, only the node name is compared. Otherwise either the local name or
		// the full node name may match, both ignoring case.
		return localName == null ? nodeName.equalsIgnoreCase(trimmedQueryNodeName)
				: (localName.equalsIgnoreCase(trimmedQueryNodeName))
						|| nodeName.equalsIgnoreCase(trimmedQueryNodeName);
	}

}

/*
 * Supplies DescribeRecord parameters from a POSTed XML document to AbstractDescribeRecord. Each
 * getter looks up its named value under a DescribeRecord or csw:DescribeRecord element.
 */
package com.torrerio.services.csw.impl;

import com.torrerio.services.utils.CSWTool;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DescribeRecordByPOST extends AbstractDescribeRecord {

	private Document document;

	public DescribeRecordByPOST(Document document) {
		super();
		this.document = document;
	}

	private String getParameterValue(Document doc, String nodeName) {
		Node node = CSWTool.getChildNode(doc, new String[] { "DescribeRecord", "csw:DescribeRecord" });
		// Returns null for every parameter when the document has no DescribeRecord element.
		if (node == null) {
			return null;
		}

		// A child element wins over an attribute of the same name. Both the plain and the
		// csw-prefixed names are tried.
		Node dataNode = CSWTool.getChildNode(node, new String[] { nodeName, "csw:" + nodeName });
		if (dataNode != null) {
			return dataNode.getTextContent();
		}

		return CSWTool.getXMLNodeAttribute(node, new String[] { nodeName, "csw:" + nodeName });
	}

	@Override
	protected String getTypeName() {
		return getParameterValue(document, "TypeName");
	}

	@Override
	protected String getOutputFormat() {
		return getParameterValue(document, "outputFormat");
	}

	@Override
	protected String getSchemaLanguage() {
		return getParameterValue(document, "schemaLanguage");
	}

}

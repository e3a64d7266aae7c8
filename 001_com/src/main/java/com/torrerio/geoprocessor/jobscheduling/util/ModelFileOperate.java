/*
 * Looks up process models by name in a DOM document that is already parsed. The document is fixed
 * at construction. findModelByName first has isValidName check the document and the name, then
 * scans process elements under the first group element for a name attribute that matches.
 */
package com.torrerio.geoprocessor.jobscheduling.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ModelFileOperate {

	private Document document = null;

	public ModelFileOperate(Document document) {
		this.document = document;
	}

	/**
	 * 是否存在此同步的空间处理建模文件 不用xpath
	 * 
	 * @param modelName
	 *            空间处理建模名字
	 * @return true 存在 false 不存在
	 */
	public boolean findModelByName(String modelName) {
		if (!this.isValidName(modelName)) {
			return false;
		}
		Element groupNode = null;
		NodeList nodeList = document
				.getElementsByTagName("group");
		String process = "";
		// Only the first group element is searched, and process elements at any depth beneath it
		// count.
		groupNode = (Element) nodeList.item(0);
		NodeList processChildNodes = groupNode
				.getElementsByTagName("process");
		Element processNode = null;
		for (int j = 0; j < processChildNodes.getLength(); j++) {
			processNode = (Element) processChildNodes.item(j);
			process = processNode.getAttribute("name");
			// Both sides are trimmed, so a request for " flood " matches name="flood"; the
			// comparison is case-sensitive.
			if (process.trim().equals(modelName.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 验证空间处理建模的合法性
	 * 
	 * @param modelName
	 *            需要验证的空间处理建模名字
	 * @return true 合法<BR>
	 *         false 不合法
	 */
	private boolean isValidName(String modelName) {

		if (this.document == null) {
			return false;
		}
		if (modelName == null) {
			return false;
		}
		// Blank names such as three spaces are rejected, the same as null.
		if (modelName.trim().length() <= 0) {
			return false;
		}
		return true;
	}

}

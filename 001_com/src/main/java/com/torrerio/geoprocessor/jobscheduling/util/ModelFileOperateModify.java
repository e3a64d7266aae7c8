/*
 * Looks through a parsed model-list DOM for a group element whose name attribute equals the given
 * group name, then for a process element inside it whose trimmed name equals the given model name.
 * findModelByName returns true on such a duplicate. Otherwise it stores the matched group, or null
 * when no group matched, so getGroupEleInstance reflects the last findModelByName call.
 */
package com.torrerio.geoprocessor.jobscheduling.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 根据上传模型的名称和所属分组，查找该分组中是否存在相同的模型
 */
public class ModelFileOperateModify
{
	private Document document = null;
	private Element groupElement = null;

	public ModelFileOperateModify(Document document)
	{
		this.document = document;
	}

	public boolean findModelByName(String serviceSetName, String subModelFileTypeName)
	{
		// The early false needs both names to be blank or null, or the document to be null,
		// because isNonBlank then fails for every input; groupElement is left unchanged on this
		// path.
		if (!this.isNonBlank(serviceSetName) && !this.isNonBlank(subModelFileTypeName))
		{
			return false;
		}
		Element rootElement = this.document.getDocumentElement();
		NodeList nodeList = rootElement.getElementsByTagName("group");
		int i = 0;
		// getElementsByTagName finds group elements at any depth, in document order, and the first
		// exact, untrimmed name match wins; process names below are compared after trimming.
		while (i < nodeList.getLength() && !((Element) nodeList.item(i)).getAttribute("name").equals(subModelFileTypeName))
		{
			i++;
		}
		if (i == nodeList.getLength())
		{
			this.groupElement = null;
			return false;
		}
		Element group = (Element) nodeList.item(i);
		NodeList rootChildItemNode = group.getElementsByTagName("process");

		for (int j = 0; j < rootChildItemNode.getLength(); j++)
		{
			Element modelEle = (Element) rootChildItemNode.item(j);
			String ename = modelEle.getAttribute("name");
			if (ename.trim().equals(serviceSetName.trim()))
			{// 如果有说明有相同的模型名字
				return true;
			}
		}
		this.groupElement = group;
		return false;
	}

	private boolean isNonBlank(String text)
	{
		if (this.document == null)
		{
			return false;
		}
		if (text == null)
		{
			return false;
		}
		if (text.trim().length() <= 0)
		{
			return false;
		}
		return true;
	}

	public Element getGroupEleInstance()
	{
		return this.groupElement;
	}
}

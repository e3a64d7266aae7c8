/*
 * A worker thread that adds one uploaded model to the shared model-list XML file. run parses the
 * file and asks ModelFileOperateModify whether the target group already holds a process with the
 * same name. If not, it parses the uploaded XML, copies its root into a new process element, and
 * attaches it to the existing group or to a new group. It then writes the whole document back to
 * filePath in UTF-8. The outcome is left in result for getThreadResult.
 */
package com.torrerio.geoprocessor.jobscheduling.util;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 模型上传时提交更新模型文件线程
 * 
 * 利用Dom将新上传模型保存到模型集合文件的对应标签下
 */
public class ModelListWriteThreadModify extends Thread
{
	private String filePath = "";
	private String newModel = "";
	private String modelName = "";
	private String groupName = "";
	private String groupCaption = "";
	/**
	 * Stays "success" unless a duplicate, a failed model parse or an exception overwrites it with
	 * a message.
	 */
	private String result = "success";

	public ModelListWriteThreadModify(String filePath, String newModel, String name, String groupName, String groupCaption)
	{
		this.filePath = filePath;
		this.newModel = newModel;
		this.modelName = name;
		this.groupName = groupName;
		this.groupCaption = groupCaption;
	}

	@Override
	public void run()
	{
		// All upload threads share one lock so the model list file is read and written in turn.
		synchronized (ModelListWriteThreadModify.class)
		{
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

		try
		{
			DocumentBuilder parser = documentBuilderFactory.newDocumentBuilder();
			File file = new File(this.filePath);
			Document document = parser.parse(file);
			ModelFileOperateModify mfileOperate = new ModelFileOperateModify(document);
			// 在模型文件中查找是否存在与用户上传模型的模型名和所属分组相同的模型
			boolean flag = mfileOperate.findModelByName(this.modelName, this.groupName);
			// True means the group already has a process with this name, so nothing is written to
			// the file.
			if (flag)
			{
				this.result = "模型文件中对应分组" + this.groupName + "中已有相同的模型" + this.modelName + "存在，请重新命名";
				return;
			}

			// Null means no group carries groupName. The process element is built before the new
			// group is attached, so a failed model parse leaves the document unchanged.
			if (mfileOperate.getGroupEleInstance() == null)
			{// 如果为空，则创建对应group节点并添加到根节点下，在添加其子节点
				Element groupElement = document.createElement("group");
				groupElement.setAttribute("name", this.groupName);
				groupElement.setAttribute("caption", this.groupCaption);
				Element modelElement = this.createProcessElement(document, this.newModel);
				if (modelElement == null)
				{
					this.result = "文件保存出错";
					return;
				}

				groupElement.appendChild(modelElement);
				document.getDocumentElement().appendChild(groupElement);
			}
			else
			{
				Element modelElement = this.createProcessElement(document, this.newModel);
				if (modelElement == null)
				{
					this.result = "文件保存出错";
					return;
				}
				mfileOperate.getGroupEleInstance().appendChild(modelElement);
				// In DOM, appending a node that is already in the tree moves it, so the existing
				// group ends up as the root's last child.
				document.getDocumentElement().appendChild(mfileOperate.getGroupEleInstance());
			}
			// 创建转换工厂
			TransformerFactory factory = TransformerFactory.newInstance();
			// 创建转换
			Transformer transformer = factory.newTransformer();
			// 设置编码格式
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			// 进行转换
			transformer.transform(new DOMSource(document), new StreamResult(this.filePath));

		}
		catch (Exception e)
		{
			// A parse, transform or I/O failure ends the run and returns that exception's message
			// as the result.
			this.result = e.getMessage();
		}
		}
	}

	// 创建process节点名
	private Element createProcessElement(Document document, String newModelStr) throws Exception
	{
		// The uploaded root's tag name is dropped and only its content is kept. For example,
		// <model name="a"><input/></model> becomes <process name="a"><input/></process>.
		Element processElem = document.createElement("process");
		Document modelDocument = null;
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// 上传内容不解析外部实体
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder parser = documentBuilderFactory.newDocumentBuilder();
		modelDocument = parser.parse(new ByteArrayInputStream(newModelStr.getBytes("UTF-8")));
		if (modelDocument == null)
		{
			return null;
		}

		// A malformed upload makes parse throw before this line, and run catches that exception.
		copyNode(document, modelDocument.getDocumentElement(), processElem);
		return processElem;
	}

	// 复制节点，包括节点属性及其子节点
	private void copyNode(Document document, Element sourceElem, Element targetElem)
	{
		// With a null argument nothing is copied, so the target element stays empty.
		if (document == null || sourceElem == null || targetElem == null)
		{
			return;
		}
		Node targetNode = null;
		// 遍历其所有属性
		NamedNodeMap attrMap = sourceElem.getAttributes();
		for (int i = 0; i < attrMap.getLength(); i++)
		{
			Node attrNode = attrMap.item(i);
			// Attributes are copied by qualified name and value into targetElem.
			targetElem.setAttribute(attrNode.getNodeName(), attrNode.getNodeValue());
		}

		// 遍历子节点
		NodeList sourceNodeList = sourceElem.getChildNodes();
		for (int i = 0; i < sourceNodeList.getLength(); i++)
		{
			targetNode = sourceNodeList.item(i);
			// Element children are copied recursively; text, comments and other nodes are
			// imported as they are.
			if (targetNode.getNodeType() != Node.ELEMENT_NODE)
			{
				// Nodes from the uploaded document belong to another Document, so they must be
				// imported before they can be appended here.
				targetElem.appendChild(document.importNode(targetNode, true));
				continue;

			}
			// Child elements are rebuilt in the list's document under the same node name and
			// filled by recursion, so the whole subtree is copied.
			Element childNode = document.createElement(targetNode.getNodeName());
			this.copyNode(document, (Element) sourceNodeList.item(i), childNode);
			targetElem.appendChild(childNode);
		}
	}

	/**
	 * Holds the final value only after run has finished.
	 */
	public String getThreadResult()
	{
		return this.result;
	}
}

/*
 * Reads a name-validation request from an XML message: a type, a scheduler name, and the name and
 * group inside a case element. After super.doParser() leaves msg as "success", it descends from
 * the first mess-body to its first validation element and then to its first case element, taking
 * each tag's text. A missing element throws into the catch, which replaces msg with a failure
 * text.
 */
package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ValidationNameMessParser extends AbMessParser {

	private String type = "";
	private String schName = "";
	private String name = "";
	private String groupName = "";

	public ValidationNameMessParser(String fileContent) {
		super(fileContent);
	}

	@Override
	public void doParser() {
		super.doParser();
		if (!"success".equals(this.msg)) {
			return;
		}
		// 解析文件
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			// Charset names are case-insensitive, so "utf-8" decodes the same as the "UTF-8" used
			// by the other parsers.
			Document doc = builder.parse(new ByteArrayInputStream(
					this.fileContent.getBytes("utf-8")));
			Element body = null;
			Node node = null;
			NodeList bodyNodes = doc.getElementsByTagName("mess-body");
			// 解析消息体
			body = (Element) bodyNodes.item(0);
			// validation元素
			Element valEle = (Element) body.getElementsByTagName("validation")
					.item(0);

			// type
			node = valEle.getElementsByTagName("type").item(0).getFirstChild();
			// Unlike the other parsers, an empty tag leaves the field as it was, either empty or a
			// value given earlier through a setter.
			if (node != null) {
				this.type = node.getNodeValue();
			}
			// scheduler-name
			node = valEle.getElementsByTagName("scheduler-name").item(0)
					.getFirstChild();
			if (node != null) {
				this.schName = node.getNodeValue();
			}
			// case
			Element caseEle = (Element) valEle.getElementsByTagName("case")
					.item(0);
			// Searched only below case, so name and group tags elsewhere under validation are
			// ignored.
			node = caseEle.getElementsByTagName("name").item(0).getFirstChild();
			if (node != null) {
				this.name = node.getNodeValue();
			}
			node = caseEle.getElementsByTagName("group").item(0).getFirstChild();
			if (node != null) {
				this.groupName = node.getNodeValue();
			}
		} catch (Exception e) {
			this.msg = "文件解析出现异常或缺少部分参数,"
					+ "向服务器发送消息解析失败";
		}

	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSchName() {
		return schName;
	}

	public void setSchName(String schName) {
		this.schName = schName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

}

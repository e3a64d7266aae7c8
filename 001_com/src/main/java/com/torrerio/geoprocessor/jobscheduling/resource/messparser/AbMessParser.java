/*
 * Holds the raw message text and a status string for subclasses that parse that text as XML.
 * doParser only checks that the content is non-null and non-empty, and sets msg to "fail"
 * otherwise. Subclasses call it first and continue only while msg is still "success".
 * parseMessBody and text are helpers for reading the first mess-body element and the text of a
 * child element.
 */
package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML文件解析抽象类
 */
public abstract class AbMessParser {
	protected String fileContent = "";
	
	/**
	 * Starts as "success" and is overwritten by the first step that fails; callers read it through
	 * getMsg after doParser.
	 */
	protected String msg="success";
	
	public AbMessParser(String tmpfileContent) {
		this.fileContent = tmpfileContent;
	}
	
	/**
	 * 解析xml文件
	 */
	public void doParser(){
		validationFileContent();
	}
	
	public String getMsg() {
		return this.msg;
	}
	
	
	protected void validationFileContent(){
		boolean falg = false;
		if(null != fileContent){
			if(fileContent.length() > 0){
				falg = true;
			}
		}
		if(!falg){
			msg = "fail";
		}
	}
	

	/**
	 * 解析消息，返回第一个 mess-body 元素
	 */
	protected Element parseMessBody() throws Exception {
		DocumentBuilderFactory domfc = DocumentBuilderFactory.newInstance();
		// With this feature, parsing throws if the content contains a DOCTYPE declaration.
		domfc.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = domfc.newDocumentBuilder().parse(new ByteArrayInputStream(this.fileContent.getBytes("utf-8")));
		// Returns null when the document has no mess-body element.
		return (Element) doc.getElementsByTagName("mess-body").item(0);
	}

	/**
	 * 元素 parent 下第一个 tagName 元素的文本，没有此元素时为空串
	 */
	protected static String text(Element parent, String tagName) {
		NodeList nodes = parent.getElementsByTagName(tagName);
		if (nodes.getLength() == 0) {
			return "";
		}
		return nodes.item(0).getTextContent();
	}
}

/*
 * Reads user-name and purview from the first mess-body of a project-list request, in the same way
 * as the list parser. An empty element keeps the "" default. A missing element or a missing
 * mess-body throws and sets msg to the parse-failure text.
 */
package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 获取工程列表的消息解析类
 */
public class GetProjectListMessParser extends AbMessParser {

	private String userName = "";
	private String purview = "";
	
	public GetProjectListMessParser(String content) {
		super(content);
	}

	@Override
	public void doParser() {
		super.doParser();
		
		if(!"success".equals(this.msg)){
    		return;
    	}
		
		DocumentBuilderFactory domfc = DocumentBuilderFactory.newInstance();
		DocumentBuilder dombuilder = null;
		ByteArrayInputStream stream = null;
		Document doc = null;
		try {
			domfc.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dombuilder = domfc.newDocumentBuilder();
			stream = new ByteArrayInputStream(this.fileContent.getBytes("utf-8"));
			doc = dombuilder.parse(stream);
			stream.close();
			stream = null;
			
			// A missing mess-body gives null here, and the next lookup throws into the catch.
			Element root = (Element) doc.getElementsByTagName("mess-body").item(0);
			Node node = root.getElementsByTagName("user-name").item(0).getFirstChild();
			if(node != null){
				this.userName = node.getNodeValue();
			}
			// If purview is absent, userName keeps the value already read while msg reports
			// failure.
			node = root.getElementsByTagName("purview").item(0).getFirstChild();
			if(node != null){
				this.purview = node.getNodeValue();
			}
		} catch (Exception e) {
			msg = "文件解析出现异常或缺少部分参数,向服务器发送消息解析失败";
		}
	}

	public String getUserName() {
		return userName;
	}

	public String getPurview() {
		return purview;
	}
}

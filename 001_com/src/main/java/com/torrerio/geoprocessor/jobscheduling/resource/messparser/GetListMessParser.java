/*
 * Reads user-name and purview from the first mess-body of a list request. After the base
 * empty-content check, it parses the content as UTF-8 XML and refuses DOCTYPE declarations. An
 * absent tag makes the lookup throw and sets the parse-failure message, while a tag with no text
 * keeps the empty default.
 */
package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 获取任务调度列表
 */
public class GetListMessParser extends AbMessParser{

	private String userName = "";
	private String purview = "";
	
	public GetListMessParser(String fileContent) {
		super(fileContent);
	}
	
	@Override
	public void doParser() {
		super.doParser();
		
		if(!"success".equals(this.msg)){
			return;
		}
		
		// Document生成
		DocumentBuilderFactory domfac = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder dombuilder = null;
		ByteArrayInputStream stream = null;
		Document doc = null;
		try {
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dombuilder = domfac.newDocumentBuilder();
			stream = new ByteArrayInputStream(this.fileContent.getBytes("utf-8"));
			doc = dombuilder.parse(stream);
			// Closing a ByteArrayInputStream has no effect, so skipping this on the exception path
			// holds on to no resource.
			stream.close();
			stream = null;
			
			Element root = null;
			Node node = null;
			NodeList nodelist = doc.getElementsByTagName("mess-body");
			// null when there is no mess-body, which makes the next call throw into the catch.
			root = (Element) nodelist.item(0);
			node = root.getElementsByTagName("user-name").item(0).getFirstChild();
			// An element with no child, for example <purview/>, keeps the "" default instead of
			// failing.
			if(node != null){
				this.userName = node.getNodeValue();
			}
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

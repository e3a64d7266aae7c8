/*
 * Reads scheduler-name and model-name from a message into two fields. Parsing and extraction
 * happen in two separate try blocks. A parse error leaves document null, which is then turned into
 * the failure message. A missing tag or an empty element throws in the second block. Both paths
 * print the stack trace.
 */
package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 获取作业关联的模型名称
 */
public class GetJobLinkedModelNameMessParser extends AbMessParser{

	private String schedulerName = "";
	
	private String modelName = "";
	
	public GetJobLinkedModelNameMessParser(String tmpfileContent) {
		super(tmpfileContent);
	}

	@Override
	public void doParser() {
		super.doParser();
		
		if(!msg.equals("success")){
			return;
		}
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		
		Document document = null;
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			builder = factory.newDocumentBuilder();
			//读成Document对象
			ByteArrayInputStream in = new ByteArrayInputStream(fileContent.getBytes("utf-8"));
			document = builder.parse(in);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(document == null){
			msg = "文件解析出现异常或缺少部分参数,向服务器发送消息解析失败";
			return;
		}
		
		try {
			
			// Unlike the parsers that look up mess-body, the searches here start from the
			// document's root element.
			Element root = document.getDocumentElement();
			// No null checks: an absent tag or an element with no child throws, so schedulerName
			// can already be set while modelName stays "".
			schedulerName = root.getElementsByTagName("scheduler-name").item(0).getFirstChild().getNodeValue();
			modelName = root.getElementsByTagName("model-name").item(0).getFirstChild().getNodeValue();
			
		} catch (Exception e) {
			e.printStackTrace();
			msg = "文件解析出现异常或缺少部分参数,向服务器发送消息解析失败";
		}
		
	}

	public String getSchedulerName() {
		return schedulerName;
	}

	public String getModelName() {
		return modelName;
	}
}

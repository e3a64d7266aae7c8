/*
 * Reads job-id and current-page from the first mess-body of a log-list request, keeping both as
 * strings; current-page is not converted to a number here. An empty element leaves its field at
 * "". A missing element or a missing mess-body throws and sets msg to the parse-failure text.
 */
package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 获取作业运行日志列表的消息解析类
 */
public class GetLogListMessParser extends AbMessParser {

	private String jobId = "";
	private String currentPage = "";
	
	public GetLogListMessParser(String fileContent) {
		super(fileContent);
	}

	public String getJobId() {
		return jobId;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	@Override
	public void doParser() {
		super.doParser();
		
		if(!"success".equals(this.msg)){
    		return;
    	}
		
		// Document生成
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
			
			// null when there is no mess-body, which makes the next call throw into the catch.
			Element root = (Element) doc.getElementsByTagName("mess-body").item(0);
			Node node = root.getElementsByTagName("job-id").item(0).getFirstChild();
			if (node != null) {
				this.jobId = node.getNodeValue();
			}
			// If job-id was read but current-page is absent, jobId keeps its value while msg
			// reports failure.
			node = root.getElementsByTagName("current-page").item(0).getFirstChild();
			if (node != null) {
				this.currentPage = node.getNodeValue();
			}
		} catch (Exception e) {
			msg = "文件解析出现异常或缺少部分参数,向服务器发送消息解析失败";
		}
	}
}

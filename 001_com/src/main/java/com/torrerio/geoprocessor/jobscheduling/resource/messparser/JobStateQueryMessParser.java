package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 查询作业状态的消息解析类：mess-body 下的 scheduler-name、job-group、job-name 和 task-id（可为空）
 */
public class JobStateQueryMessParser extends AbMessParser {
	private String schedulerName = "";
	private String groupName = "";
	private String jobName = "";
	private String taskId = "";

	public JobStateQueryMessParser(String fileContent) {
		super(fileContent);
	}

	@Override
	public void doParser() {
		super.doParser();
		if (!"success".equals(this.msg)) {
			return;
		}
		DocumentBuilderFactory domfc = DocumentBuilderFactory.newInstance();
		try {
			domfc.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dombuilder = domfc.newDocumentBuilder();
			Document doc = dombuilder.parse(new ByteArrayInputStream(this.fileContent.getBytes("utf-8")));
			Element body = (Element) doc.getElementsByTagName("mess-body").item(0);
			this.schedulerName = text(body, "scheduler-name");
			this.groupName = text(body, "job-group");
			this.jobName = text(body, "job-name");
			this.taskId = text(body, "task-id");
		} catch (Exception e) {
			this.msg = "文件解析出现异常或缺少部分参数,向服务器发送消息解析失败";
		}
	}

	/**
	 * 元素 parent 下第一个 tagName 元素的文本，没有此元素时为空串
	 */
	private static String text(Element parent, String tagName) {
		NodeList nodes = parent.getElementsByTagName(tagName);
		if (nodes.getLength() == 0) {
			return "";
		}
		return nodes.item(0).getTextContent();
	}

	public String getSchedulerName() {
		return schedulerName;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getJobName() {
		return jobName;
	}

	public String getTaskId() {
		return taskId;
	}
}

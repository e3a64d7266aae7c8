/*
 * Pulls the user name, scheduler name and job group out of an XML removal message. doParser runs
 * super.doParser() first and parses fileContent as UTF-8 XML only when msg then equals "success";
 * any parsing error replaces msg with a failure text. The getters return what was read, or empty
 * strings.
 */
package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RemoveGroupInSchedulerMessParser extends AbMessParser {

	/**
	 * Empty until doParser reads them.
	 */
	private String userName = "";
	private String schedulerName = "";
	private String jobGroupName = "";

	public RemoveGroupInSchedulerMessParser(String fileContent) {
		super(fileContent);
	}

	@Override
	public void doParser() {
		super.doParser();
		if (!"success".equals(this.msg)) {
			return;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.parse(new ByteArrayInputStream(
					this.fileContent.getBytes("UTF-8")));
			Element body = null;
			Node node = null;
			NodeList bodyNodes = doc
					.getElementsByTagName("mess-body");
			// Each mess-body overwrites the three fields, so with several bodies the values of the
			// last one are kept.
			for (int i = 0; i < bodyNodes.getLength(); i++) {
				body = (Element) bodyNodes.item(i);

				// user-name
				node = body.getElementsByTagName("user-name").item(0)
						.getFirstChild();
				// A missing tag makes item(0) null, so the chained getFirstChild call throws into
				// the catch; an empty tag has no child node and gives an empty string.
				if (node == null) {
					this.userName = "";
				} else {
					this.userName = node.getNodeValue();
				}

				// scheduler-name
				node = body.getElementsByTagName("scheduler-name").item(0)
						.getFirstChild();
				if (node == null) {
					this.schedulerName = "";
				} else {
					this.schedulerName = node.getNodeValue();
				}

				// job-group
				node = body.getElementsByTagName("job-group").item(0)
						.getFirstChild();
				if (node == null) {
					this.jobGroupName = "";
				} else {
					this.jobGroupName = node.getNodeValue();
				}
			}
		} catch (Exception e) {
			// Fields assigned before the failure keep their values.
			this.msg = "文件解析出现异常或缺少部分参数,"
					+ "向服务器发送消息解析失败";
		}
	}

	public String getUserName() {
		return userName;
	}

	public String getSchedulerName() {
		return schedulerName;
	}

	public String getJobGroupName() {
		return jobGroupName;
	}

}

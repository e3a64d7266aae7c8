/*
 * Parses a job-removal XML message into a scheduler name and a list of Quartz job keys. After
 * super.doParser() leaves msg as "success", it reads the first mess-body of the UTF-8 content,
 * takes its scheduler-name, and turns each job element's job-name and job-group into a JobKey. A
 * parsing error or a missing tag replaces msg with a failure text.
 */
package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.quartz.JobKey;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 删除任务消息解析类
 *
 */
public class RemoveJobMesParser extends AbMessParser {

	// 调度管理名称
	private String schedulerName = "";
	/**
	 * Created only when the first job element is met, so it stays null, not empty, for a message
	 * with no job elements.
	 */
	private List<JobKey> jobKeys = null;

	public RemoveJobMesParser(String fileContent) {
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

			Document doc = builder
					.parse(new ByteArrayInputStream(this.fileContent
							.getBytes("UTF-8")));
			Element body = null;
			Node node = null;
			// Only the first mess-body is used; without one, body is null and the next lookup
			// throws into the catch.
			NodeList bodyNodes = doc
					.getElementsByTagName("mess-body");
			// mess格式中 只会有一个mess-body
			body = (Element) bodyNodes.item(0);

			// scheduler-name
			node = body.getElementsByTagName("scheduler-name").item(0)
					.getFirstChild();
			if (node == null) {
				this.schedulerName = "";
			} else {
				this.schedulerName = node.getNodeValue();
			}

			// job列表
			NodeList jobNodes = body.getElementsByTagName("job");
			for (int i = 0; i < jobNodes.getLength(); i++) {
				if (this.jobKeys == null) {
					this.jobKeys = new ArrayList<JobKey>();
				}
				Element jobElt = (Element) jobNodes.item(i);
				// group
				node = jobElt.getElementsByTagName("job-group").item(0)
						.getFirstChild();
				String jobGroupName = "";
				if (node == null) {
					jobGroupName = "";
				} else {
					jobGroupName = node.getNodeValue();
				}

				node = jobElt.getElementsByTagName("job-name").item(0)
						.getFirstChild();
				String jobName = "";
				if (node == null) {
					jobName = "";
				} else {
					jobName = node.getNodeValue();
				}
				// JobKey.jobKey takes the name first, then the group: a job with job-group g1 and
				// job-name j1 gives job j1 in group g1.
				this.jobKeys.add(JobKey.jobKey(jobName, jobGroupName));
			}
		} catch (Exception e) {
			// Keys added before the failing job stay in the list.
			this.msg = "文件解析出现异常或缺少部分参数,"
					+ "向服务器发送消息解析失败";
		}

	}

	/**
	 * @return the schedulerName
	 */
	public String getSchedulerName() {
		return schedulerName;
	}

	/**
	 * @return the jobKeys
	 */
	public List<JobKey> getJobKeys() {
		return jobKeys;
	}

}

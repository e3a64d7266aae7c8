package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import com.torrerio.geoprocessor.jobscheduling.trigger.TriggerInfo;
import com.torrerio.geoprocessor.jobscheduling.trigger.TriggerRuleSeri;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.quartz.JobKey;
import org.quartz.TriggerKey;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 修改触发器时间的消息解析类：mess-body 下的 scheduler-name、job-group、job-name 和新的 trigger（name、group、start-time、cron-expression、trigger-mode、trigger-rule，与添加作业时相同）
 */
public class ModifyJobTriggerMessParser extends AbMessParser {
	private String schedulerName = "";
	private JobKey jobKey = null;
	private TriggerInfo triggerInfo = null;

	public ModifyJobTriggerMessParser(String fileContent) {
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
			this.jobKey = JobKey.jobKey(text(body, "job-name"), text(body, "job-group"));
			NodeList triggers = body.getElementsByTagName("trigger");
			if (triggers.getLength() == 0) {
				this.msg = "修改触发器缺失部分参数";
				return;
			}
			Element trigger = (Element) triggers.item(0);
			String expression = text(trigger, "cron-expression");
			String triggerMode = text(trigger, "trigger-mode");
			TriggerRuleSeri rule = new TriggerRuleSeri();
			rule.setTriggerMode(triggerMode);
			rule.setTriggerRule(text(trigger, "trigger-rule"));
			rule.setTriggerExp(expression);
			this.triggerInfo = new TriggerInfo();
			this.triggerInfo.setTriggerKey(TriggerKey.triggerKey(text(trigger, "name"), text(trigger, "group")));
			this.triggerInfo.setStartDate(text(trigger, "start-time"));
			this.triggerInfo.setCronExpression(expression);
			this.triggerInfo.setTriggerRule(rule);
			this.triggerInfo.setTriggerMode(triggerMode);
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

	public JobKey getJobKey() {
		return jobKey;
	}

	public TriggerInfo getTriggerInfo() {
		return triggerInfo;
	}
}

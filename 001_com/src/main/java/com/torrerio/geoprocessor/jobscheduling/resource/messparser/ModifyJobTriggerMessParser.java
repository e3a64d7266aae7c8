package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import com.torrerio.geoprocessor.jobscheduling.trigger.TriggerInfo;
import com.torrerio.geoprocessor.jobscheduling.trigger.TriggerRuleSeri;

import org.quartz.JobKey;
import org.quartz.TriggerKey;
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
		try {
			Element body = parseMessBody();
			this.schedulerName = text(body, "scheduler-name");
			this.jobKey = JobKey.jobKey(text(body, "job-name"), text(body, "job-group"));
			// getElementsByTagName searches all descendants, so a trigger at any depth counts.
			// Only the first one is used.
			NodeList triggers = body.getElementsByTagName("trigger");
			if (triggers.getLength() == 0) {
				// jobKey and schedulerName are already set when this message is given.
				this.msg = "修改触发器缺失部分参数";
				return;
			}
			Element trigger = (Element) triggers.item(0);
			// The cron expression and the trigger mode go both into the rule and into the trigger
			// info.
			String expression = text(trigger, "cron-expression");
			String triggerMode = text(trigger, "trigger-mode");
			TriggerRuleSeri rule = new TriggerRuleSeri();
			rule.setTriggerMode(triggerMode);
			rule.setTriggerRule(text(trigger, "trigger-rule"));
			rule.setTriggerExp(expression);
			this.triggerInfo = new TriggerInfo();
			// The name comes first, then the group.
			this.triggerInfo.setTriggerKey(TriggerKey.triggerKey(text(trigger, "name"), text(trigger, "group")));
			// The start time is kept as text in pattern 0.
			this.triggerInfo.setStartDate(text(trigger, "start-time"));
			this.triggerInfo.setCronExpression(expression);
			this.triggerInfo.setTriggerRule(rule);
			this.triggerInfo.setTriggerMode(triggerMode);
		} catch (Exception e) {
			this.msg = "文件解析出现异常或缺少部分参数,向服务器发送消息解析失败";
		}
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

package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import org.quartz.JobKey;
import org.w3c.dom.Element;

/**
 * 及时启动作业的消息解析类：mess-body 下的 scheduler-name、job-id、job-action（模型文件名）、job-group 和 job-name
 */
public class JobStartInTimeMessParser extends AbMessParser {
	private String schedulerName = "";
	private String jobId = "";
	private String jobAction = "";
	private JobKey jobKey = null;

	public JobStartInTimeMessParser(String fileContent) {
		super(fileContent);
	}

	@Override
	public void doParser() {
		super.doParser();
		// Any other result of the base parse stays in msg. The fields then keep "" and jobKey
		// stays null.
		if (!"success".equals(this.msg)) {
			return;
		}
		try {
			Element body = parseMessBody();
			this.schedulerName = text(body, "scheduler-name");
			this.jobId = text(body, "job-id");
			this.jobAction = text(body, "job-action");
			// Quartz takes the name first, then the group.
			this.jobKey = JobKey.jobKey(text(body, "job-name"), text(body, "job-group"));
		} catch (Exception e) {
			// Fields read before the failure keep their values.
			this.msg = "文件解析出现异常或缺少部分参数,向服务器发送消息解析失败";
		}
	}

	public String getSchedulerName() {
		return schedulerName;
	}

	public String getJobId() {
		return jobId;
	}

	public String getJobAction() {
		return jobAction;
	}

	public JobKey getJobKey() {
		return jobKey;
	}
}

package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import org.w3c.dom.Element;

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
		// Any other result of the base parse stays in msg, and the fields stay "".
		if (!"success".equals(this.msg)) {
			return;
		}
		try {
			Element body = parseMessBody();
			this.schedulerName = text(body, "scheduler-name");
			this.groupName = text(body, "job-group");
			this.jobName = text(body, "job-name");
			this.taskId = text(body, "task-id");
		} catch (Exception e) {
			this.msg = "文件解析出现异常或缺少部分参数,向服务器发送消息解析失败";
		}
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

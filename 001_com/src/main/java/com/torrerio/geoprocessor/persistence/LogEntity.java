package com.torrerio.geoprocessor.persistence;

import java.util.Date;

/**
 * 任务运行日志：表 TASK_LOG 的一行
 */
public class LogEntity {
	private String taskId;
	/**
	 * Must be set before LogManipulate.insert, which reads its time and throws
	 * NullPointerException when it is null.
	 */
	private Date logTime;
	private String message;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public Date getLogTime() {
		return logTime;
	}

	public void setLogTime(Date logTime) {
		this.logTime = logTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

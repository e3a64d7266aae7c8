package com.torrerio.geoprocessor.persistence;

import java.util.Date;

/**
 * 作业的一次运行（任务）：表 TASK 的一行
 */
public class TaskEntity {
	private String id;
	private String jobId;
	/**
	 * Must be set before TaskManipulate.insert, which reads its time and fails on null.
	 */
	private Date createTime;
	/**
	 * Defaults to 0 until set.
	 */
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return ProcessStatus 的 code：0 初始化，1 正在执行，2 执行成功，3 执行失败
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

package com.torrerio.geoprocessor.core;

import com.torrerio.geoprocessor.common.ProcessStatus;
import com.torrerio.geoprocessor.persistence.LogEntity;
import com.torrerio.geoprocessor.persistence.LogManipulate;
import com.torrerio.geoprocessor.persistence.TaskEntity;
import com.torrerio.geoprocessor.persistence.TaskManipulate;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 作业一次运行（任务）的上下文：任务记录在任务表中，运行状态和错误信息写入任务表和日志表，
 * 运行中的进度由作业状态查询读取
 */
public class RunningContext {
	private String taskId;
	private Long jobID;
	private ProcessStatus processStatus = ProcessStatus.INITIALIZED;
	private String outInput;
	private Map<String, Object> properties = new HashMap<String, Object>();

	public RunningContext(String taskId) {
		this.taskId = taskId;
	}

	public void setJobID(Long jobID) {
		this.jobID = jobID;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * 在任务表中添加此任务
	 */
	public void addTask() {
		TaskEntity task = new TaskEntity();
		task.setId(taskId);
		// jobID must be set before this call. A null jobID is stored as the text "null".
		task.setJobId(String.valueOf(jobID));
		task.setCreateTime(new Date());
		// A new task is stored with the current status, INITIALIZED (0) unless changed earlier.
		task.setStatus(processStatus.getCode());
		new TaskManipulate().insert(task);
	}

	public void updateProcessStatus(ProcessStatus status) {
		// The field changes first, so progress shows the new status even if the table update
		// throws.
		this.processStatus = status;
		new TaskManipulate().updateStatus(taskId, status.getCode());
	}

	public void writeError(String message) {
		LogEntity entity = new LogEntity();
		entity.setTaskId(taskId);
		entity.setLogTime(new Date());
		entity.setMessage(message);
		new LogManipulate().insert(entity);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	/**
	 * @param outInput 算法的参数
	 */
	public void setOutInput(String outInput) {
		this.outInput = outInput;
	}

	/**
	 * @return 进度信息：任务编号和运行状态
	 */
	public String getProgressAsXml() {
		// For a running task t1 this gives <property type="task-id">t1</property><property
		// type="status">1</property> inside the resource element.
		return "<resource type=\"process\"><property type=\"task-id\">" + taskId + "</property><property type=\"status\">"
				+ processStatus.getCode() + "</property></resource>";
	}
}

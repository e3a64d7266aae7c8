package com.torrerio.geoprocessor.executeengine;

import com.torrerio.geoprocessor.common.ProcessStatus;
import com.torrerio.geoprocessor.core.RunningContext;

/**
 * Stand-in for the model execution engine, which runs a model's algorithms through the native
 * processing engine that is not part of this build. It records the task as running and then fails
 * the run, so the job's error handling marks the task failed and logs why.
 */
public class EngineManager {

	/**
	 * @param algorithmXml 模型（算法及其输入输出）的 xml
	 * @param jobId 作业编号
	 * @param runContext 任务的运行上下文
	 */
	public void execute(String algorithmXml, Long jobId, RunningContext runContext) {
		// The task row is inserted first, so the status update that follows has a task with this
		// id to change.
		runContext.addTask();
		runContext.updateProcessStatus(ProcessStatus.RUNNING);
		throw new UnsupportedOperationException(": the processing engine that runs model algorithms is not available");
	}
}

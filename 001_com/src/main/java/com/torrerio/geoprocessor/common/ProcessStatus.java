package com.torrerio.geoprocessor.common;

/**
 * 任务的运行状态，code 为任务表中保存的状态值（日志列表按 0 初始化、1 正在执行、2 执行成功、3 执行失败显示）
 */
public enum ProcessStatus {
	/**
	 * These codes are saved in the task table, so changing one changes how saved tasks read back.
	 */
	INITIALIZED(0), RUNNING(1), SUCCEEDED(2), FAILED(3);

	private final int code;

	ProcessStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

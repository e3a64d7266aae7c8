/*
 * Supplies TaskControl with the config file path, the analyzer whose results it treats as one
 * config per scale or level, and each task's image builder.
 */
package com.torrerio.services.components;

import com.torrerio.services.precache.commontypes.TaskInfo;

interface TaskControlContext {
	/**
	 * 调用此接口获取TaskRunner里关联的CacheImageBuilder的实例
	 */
	CacheImageBuilder getCacheImageBuilder(TaskInfo t);

	/**
	 * 获取任务配置信息路径
	 * @return 任务配置信息路径
	 */
	String getConfigFilePath();

	/**
	 * 获取配置分析器
	 * @return 配置分析器
	 */
	ConfigAnalyzer getConfigAnalyzer();
}

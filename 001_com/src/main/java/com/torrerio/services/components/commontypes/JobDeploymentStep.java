package com.torrerio.services.components.commontypes;

/**
 * 用于标识任务执行过程中的步骤,用于客户端判断当前执行状态。
 */
public enum JobDeploymentStep {

	/**
	 * 0.验证数据
	 */
	VERIFY_DATA,
	/**
	 * 1.添加 MapComponent 到子节点
	 */
	CREATE_MAP_COMPONENT,
	/**
	 * 2.确保地图名在工作空间中存在
	 */
	ENSURE_MAP_EXIST,
	/**
	 * 3.验证地图
	 */
	VERIFY_MAP,
	/**
	 * 4.子节点创建缓存
	 */
	CREATE_STORE,
	/**
	 * 出错或者终止
	 */
	FINISHED
}

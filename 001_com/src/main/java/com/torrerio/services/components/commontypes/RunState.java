package com.torrerio.services.components.commontypes;

/**
 * 运行状态枚举。
 */
public enum RunState {
		/**
		 * 运行状态
		 */
		RUNNING,
		/**
		 * 等待状态
		 */
		PRE_RUN,
		/**
		 * 终止状态
		 */
		STOPED

}

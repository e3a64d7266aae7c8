/*
 * Callbacks through which a cache image builder reports row progress and tile failures, with
 * boolean answers on whether to continue.
 */
package com.torrerio.services.components;

import com.torrerio.services.precache.commontypes.BigDecimalRectangle2D;

interface CacheImageBuildSteppedListener {
	/**
	 * build 完毕进行回调表示进度更新，并询问是否需要继续
	 */
	boolean stepped(int curRow);
	/**
	 * 每一行都会tile失败，返回表示是否要终止task
	 */
	boolean stepped(int tileSuccessedCount,
			           BigDecimalRectangle2D tooManyDeadTasks);
	void notifyFailedCount(int failedCount);
}

package com.torrerio.iexpress.web.precache;

import com.torrerio.iexpress.web.commontypes.PrecacheScheduledInfo;
import com.torrerio.services.geocdn.tiledelivery.TileScheduledResult;

/**
 * 缓存定时任务信息管理器
 */
public interface PrecacheScheduledInfoManager {
	
	
	/**
	 * 获取缓存定时任务信息
	 *
	 * @param scheduledId 定时任务 ID
	 */
	PrecacheScheduledInfo get(String scheduledId);
	
	
	/**
	 * 添加缓存定时任务信息
	 *
	 * @param scheduledId 定时任务 ID
	 * @param scheduledInfo 缓存定时任务信息
	 */
	void add(String scheduledId, PrecacheScheduledInfo scheduledInfo);
	
	
	/**
	 * 添加缓存结果
	 *
	 * @param scheduledId 定时任务 ID
	 * @param scheduledResult 缓存定时任务结果信息
	 */
	void addHistory(String scheduledId, TileScheduledResult scheduledResult);
	
	
	/**
	 * 移除缓存定时任务信息
	 *
	 * @param scheduledId 定时任务 ID
	 */
	void remove(String scheduledId);
	
	
	
}

/*
 * Plain holder pairing a timed-cache ScheduledSetting with the list of results from each scheduled
 * run.
 */
package com.torrerio.iexpress.web.commontypes;

import com.torrerio.services.geocdn.tiledelivery.ScheduledSetting;
import com.torrerio.services.geocdn.tiledelivery.TileScheduledResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存定时信息<br>
 *  包含定时配置信息 和 每次执行定时结果
 *
 */
public class PrecacheScheduledInfo {
	
	/**
     *定时配置信息
     */
    public ScheduledSetting scheduledSetting;
	
    /**
     * 每次定时缓存的结果
     */
    public List<TileScheduledResult> history = new ArrayList<TileScheduledResult>(); 

	public PrecacheScheduledInfo(){
	}
	
    public PrecacheScheduledInfo(ScheduledSetting scheduledSetting){
        this.scheduledSetting = scheduledSetting;
    }
    
    public PrecacheScheduledInfo(ScheduledSetting scheduledSetting, List<TileScheduledResult> history){
        this.scheduledSetting = scheduledSetting;
        // The given list is stored as is, so the caller keeps a shared reference, and a null
        // argument replaces the empty default.
        this.history = history; 
    }
}

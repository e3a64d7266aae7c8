/*
 * Keeps one shared-data status record per session ID, with every method synchronized on the
 * instance. initStatus places a record only for a new or PAUSEDEPLOY session; updateStatus
 * replaces only an existing, non-DEPLOYED one.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.WorkerDataSharedStatus;
import com.torrerio.server.commontypes.WorkerDataSharedStatusParams;
import com.torrerio.server.resource.DataSharedStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * 在worker管理类信服务当作一个session来管理时所保存的所有服务的资源绑定状态信息
 *
 */
public class WorkerDataSharedStatusImpl implements WorkerDataSharedStatus {
	
	/**
	 * Keyed by session ID; a plain HashMap, so the synchronized methods are the only guard on it.
	 */
	private Map<String,WorkerDataSharedStatusParams> statuses=new HashMap<String,WorkerDataSharedStatusParams>();
	
	public synchronized boolean initStatus(String sessionID,  WorkerDataSharedStatusParams initStatus) {
		// A PAUSEDEPLOY session may be re-initialized; any other existing status blocks it.
		if (!statuses.containsKey(sessionID) || 
				statuses.get(sessionID).sharedDataStatus.equals(DataSharedStatus.PAUSEDEPLOY)) {
			statuses.put(sessionID, initStatus);
			return true;
		}else {
			return false;
		}
	}

	@Override
	public synchronized WorkerDataSharedStatusParams getStatus(String sessionID) {
		return statuses.get(sessionID);
	}

	@Override
	public synchronized boolean updateStatus(String sessionID,	WorkerDataSharedStatusParams newStatus) {
		if (statuses.containsKey(sessionID)) {							
			// A DEPLOYED record is final here: updates are refused until initStatus or other code
			// changes it.
			if(!statuses.get(sessionID).sharedDataStatus.equals(DataSharedStatus.DEPLOYED)){
				//当前状态不为DEPLOYED时可以更新
				statuses.put(sessionID, newStatus);
				return true;
			}else{
				return false;	
			}
		}else{
			// Unknown sessions are not inserted, so initStatus must run first.
			return false;
		}
		
	}

}

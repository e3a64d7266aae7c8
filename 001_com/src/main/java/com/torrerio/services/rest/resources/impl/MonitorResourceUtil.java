/*
 * Static helpers for monitor resources. One rejects alarm configs with out-of-range or
 * inconsistent thresholds by throwing 400 Bad Request, and the other splits a comma-separated node
 * id string into a list.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.AlarmConfig;
import com.torrerio.services.rest.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public class MonitorResourceUtil {

	public static void validateAlarmConfigEntity(AlarmConfig entityObj) {
		// Each section is checked only when present. The four levels must lie between 0 and 100
		// inclusive, and the range checks run before the ordering checks, so a cpuWarningLevel of
		// 120 reports the range message first.
		if (entityObj.hardware != null) {
			// validate cpuWarningLevel and cpuSeverityLevel.
			if (entityObj.hardware.cpuWarningLevel < 0 || entityObj.hardware.cpuWarningLevel > 100) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "cpuWarningLevel shall be within the range of 0 to 100.");
			}
			if (entityObj.hardware.cpuSeverityLevel < 0 || entityObj.hardware.cpuSeverityLevel > 100) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "cpuSeverityLevel shall be within the range of 0 to 100.");
			}
			// validate memoryWarningLevel and memorySeverityLevel.
			if (entityObj.hardware.memoryWarningLevel < 0 || entityObj.hardware.memoryWarningLevel > 100) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "memoryWarningLevel shall be within the range of 0 to 100.");
			}
			if (entityObj.hardware.memorySeverityLevel < 0 || entityObj.hardware.memorySeverityLevel > 100) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "memorySeverityLevel shall be within the range of 0 to 100.");
			}
			// validate cpuWarningLevel < cpuSeverityLevel, memoryWarningLevel
			// < memorySeverityLevel.
			if (entityObj.hardware.cpuSeverityLevel <= entityObj.hardware.cpuWarningLevel) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "cpuSeverityLevel shall be larger than cpuWarningLevel.");
			}
			if (entityObj.hardware.memorySeverityLevel <= entityObj.hardware.memoryWarningLevel) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "memorySeverityLevel shall be larger than memoryWarningLevel.");
			}
		}
		// validate offlineCheckTimes.
		if (entityObj.nodeServer != null) {
			// Zero and negative counts are both rejected.
			if (entityObj.nodeServer.offlineCheckTimes <= 0) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "offlineCheckTimes shall be larger than 0.");
			}
		}
		// validate accessIncrementTimes.
		if (entityObj.instanceAccess != null) {
			if (entityObj.instanceAccess.accessIncrementTimes <= 0) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "accessIncrementTimes shall be larger than 0.");
			}
		}
	}

	/**
	 * 字符串nodeIds转为ArrayList对象
	 * @param applyNodeIds 逗号分隔的节点ID
	 * @return 非空白的节点ID列表
	 */
	public static List<String> getNodeIdsFromString(String applyNodeIds){
		List<String> nodes = new ArrayList<String>();
		if (StringUtils.isBlank(applyNodeIds)) {
			return nodes;
		}
		// Items are not trimmed. "a, ,b,," splits to "a", " " and "b" because split drops trailing
		// empties, the blank item is skipped, and the result is "a", "b". By contrast, "a, b"
		// yields "a" and " b".
		String[] ids= applyNodeIds.split(",");
		for(String id:ids){
			if(StringUtils.isNotBlank(id)){
				nodes.add(id);
			}
		}
		return nodes;
	}
}

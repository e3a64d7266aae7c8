/*
 * Checks worker start parameters by copying each one into a checked parameter. The copy is flagged
 * valid only when its port parses as a positive integer. Every checked copy is returned, and plain
 * copies of the valid ones are kept for getValidateParams until the next check call replaces them.
 */
package com.torrerio.server.master;

import com.google.common.collect.Lists;
import com.torrerio.server.commontypes.CheckedWorkerStartParam;
import com.torrerio.server.commontypes.WorkerStartParam;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class WorkerStartParamValidator {

	public CheckedWorkerStartParam[] check(WorkerStartParam[] params){
		List<CheckedWorkerStartParam> resultList = Lists.newLinkedList();
		List<WorkerStartParam> validateList = Lists.newLinkedList();
		for(WorkerStartParam p:params){
			CheckedWorkerStartParam r = checkParam(p);
			if (r.isValidate) {
				validateList.add(new WorkerStartParam(r));
			}
			resultList.add(r);
		}
		this.validatedParams = validateList.toArray(new WorkerStartParam[validateList.size()]);
		return resultList.toArray(new CheckedWorkerStartParam[resultList.size()]);
	}
	
	private CheckedWorkerStartParam checkParam(WorkerStartParam param){
		CheckedWorkerStartParam result = new CheckedWorkerStartParam(param);
		boolean isValidate = true;
		try {
			// "9001" passes. "0" and "-5" fail the sign test, while "abc" and null fail through
			// NumberFormatException.
			int port = Integer.parseInt(result.port);
			if (port <= 0) {
				isValidate = false;
			}
		} catch (NumberFormatException e) {
			isValidate = false;
		}
		result.isValidate = isValidate;
		return result;
	}
	
	public WorkerStartParam[] getValidateParams(){
		// Hands out a copy of the array, so callers cannot replace or reorder the stored entries.
		return ArrayUtils.clone(validatedParams);
	}
	
	/**
	 * Stays empty until the first check call.
	 */
	private WorkerStartParam[] validatedParams = new WorkerStartParam[0];
	
}

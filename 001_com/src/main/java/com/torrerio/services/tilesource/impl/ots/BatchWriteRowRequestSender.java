/*
 * Sends batch-write requests to OTS and retries failures: a request whose call throws is resent
 * whole, while rows the service reports failed are regathered into new requests of at most 200
 * changes. Rounds stop when nothing is failed or the retry count, copied to a local so the field
 * stays unchanged, runs out; populateResult then fills the result container.
 */
package com.torrerio.services.tilesource.impl.ots;

import com.aliyun.openservices.ots.model.BatchWriteRowRequest;
import com.aliyun.openservices.ots.model.BatchWriteRowResult;
import com.aliyun.openservices.ots.model.RowUpdateChange;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public class BatchWriteRowRequestSender extends
		AbstractOTSRequestSender<BatchWriteRowRequest, RowUpdateChange, RowUpdateChange> {

	/**
	 * Successful changes per table, looked up in the request by the status index.
	 */
	Map<String, List<RowUpdateChange>> successfulRowsMap = Maps.newHashMap();
	/**
	 * Changes the service reported failed; replaced each retry round so only the latest failures
	 * remain.
	 */
	List<RowUpdateChange> failedRows = Lists.newArrayList();
	List<BatchWriteRowRequest> failedRequests = Lists.newArrayList();

	@Override
	public OTSRequestSender<BatchWriteRowRequest, RowUpdateChange, RowUpdateChange> sendRequests() {
		if (requests == null || requests.size() < 1) {
			return this;
		}
		// first run
		for (BatchWriteRowRequest request : requests) {
			sendRequest(request, true);
		}

		// try to resend
		int retriesLeft = retryCount;
		while (retriesLeft > 0 && !allRequestSuccess()) {
			retriesLeft--;
			List<RowUpdateChange> oldFailedRows = failedRows;
			failedRows = Lists.newArrayList();
			List<BatchWriteRowRequest> requestsToRemove = Lists.newArrayList();
			// 将整个request调用失败的按原request进行重试
			for (BatchWriteRowRequest request : failedRequests) {
				// Resends pass false so a request already in failedRequests isn't added again; it
				// is removed once its call doesn't throw.
				if (sendRequest(request, false)) {
					requestsToRemove.add(request);
				}
			}
			failedRequests.removeAll(requestsToRemove);
			// 将个别失败的进行重新组装调用
			Map<BatchWriteRowRequest, List<RowUpdateChange>> newRequestsMap = initRequest(oldFailedRows);
			for (Map.Entry<BatchWriteRowRequest, List<RowUpdateChange>> eachRequest : newRequestsMap
					.entrySet()) {
				// If a regrouped call throws, all its changes go back to failedRows; rows it
				// reports failed are added by sendRequest instead.
				if (!sendRequest(eachRequest.getKey(), false)) {
					failedRows.addAll(eachRequest.getValue());
				}
			}
		}

		populateResult();
		return this;
	}

	/**
	 * Chunks the changes in order into requests of up to 200, each mapped to its own changes so a
	 * failed call can return them. Example: 450 changes give 200, 200 and 50; an empty list gives
	 * an empty map.
	 */
	public Map<BatchWriteRowRequest, List<RowUpdateChange>> initRequest(
			List<RowUpdateChange> updateChangeList) {
		Map<BatchWriteRowRequest, List<RowUpdateChange>> mapResult = Maps.newHashMap();
		BatchWriteRowRequest request = null;
		int rowCount = 0;
		List<RowUpdateChange> curUpdateChangeList = null;
		for (RowUpdateChange rowUpdateChange : updateChangeList) {
			if (request == null) {
				request = new BatchWriteRowRequest();
				curUpdateChangeList = Lists.newArrayList();
				mapResult.put(request, curUpdateChangeList);
				rowCount = 0;
			}
			request.addRowUpdateChange(rowUpdateChange);
			curUpdateChangeList.add(rowUpdateChange);
			rowCount++;

			if (rowCount >= BatchWriteRowRequestHandler.maxRowCountPerRequest) {
				request = null;
			}
		}

		return mapResult;
	}

	private void populateResult() {
		// Appends into the container's existing list and map, grouping failed changes by table;
		// successes are handed over by reference.
		resultContainer.unSuccessfulRequests.addAll(failedRequests);
		for (RowUpdateChange rowUpdateChange : failedRows) {
			String tableName = rowUpdateChange.getTableName();
			if (!resultContainer.unSuccessfulRowsMap.containsKey(tableName)) {
				List<RowUpdateChange> failedRowKeyList = Lists.newArrayList();
				resultContainer.unSuccessfulRowsMap.put(tableName, failedRowKeyList);
			}
			resultContainer.unSuccessfulRowsMap.get(tableName).add(rowUpdateChange);
		}
		resultContainer.successfulRowsMap = successfulRowsMap;
	}

	public boolean allRequestSuccess() {
		return failedRequests.isEmpty() && failedRows.isEmpty();
	}

	/**
	 * Returns false only if the call throws; a null result returns true with nothing recorded.
	 */
	private boolean sendRequest(BatchWriteRowRequest request, boolean accumulateFailedRowRequest) {
		BatchWriteRowResult result = null;
		boolean callSuccess = true;

		try {
			result = client.batchWriteRow(request);
		} catch (Exception e) {
			callSuccess = false;
			// 这里只记录调用OTS服务器失败的请求
			if (accumulateFailedRowRequest) {
				failedRequests.add(request);
			}
		}

		if (result == null || !callSuccess) {
			return callSuccess;
		}

		Map<String, List<BatchWriteRowResult.RowStatus>> tableToRowStatus = result.getUpdateRowStatus();
		for (Map.Entry<String, List<BatchWriteRowResult.RowStatus>> entry : tableToRowStatus.entrySet()) {
			List<BatchWriteRowResult.RowStatus> rowStatusList = entry.getValue();
			if (rowStatusList == null) {
				continue;
			}
			for (BatchWriteRowResult.RowStatus rowStatus : rowStatusList) {
				if (rowStatus == null) {
					continue;
				}
				String tableName = rowStatus.getTableName();
				if (rowStatus.isSucceed()) {
					if (!successfulRowsMap.containsKey(tableName)) {
						List<RowUpdateChange> rows = Lists.newArrayList();
						successfulRowsMap.put(tableName, rows);
					}
					successfulRowsMap.get(tableName).add(
							request.getRowUpdateChange(tableName, rowStatus.getIndex()));
				} else {
					// 这里只记录结果返回失败的行
					failedRows.add(request.getRowUpdateChange(tableName, rowStatus.getIndex()));
				}
			}
		}

		return callSuccess;
	}
}

/*
 * Turns per-row write parameters into OTS batch-write requests, each row one RowUpdateChange,
 * splitting by row count and estimated data size, and runs them through a sender. updateRows
 * mirrors the get handler: build requests, pass them with a fresh container and the retry count to
 * OTSRequestSenderFactory, send, then check that no request or row remains failed.
 */
package com.torrerio.services.tilesource.impl.ots;

import com.aliyun.openservices.ots.OTSClient;
import com.aliyun.openservices.ots.model.BatchWriteRowRequest;
import com.aliyun.openservices.ots.model.ColumnValue;
import com.aliyun.openservices.ots.model.Condition;
import com.aliyun.openservices.ots.model.RowPrimaryKey;
import com.aliyun.openservices.ots.model.RowUpdateChange;
import com.google.common.collect.Lists;
import com.torrerio.services.tilesource.impl.OTSHelper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BatchWriteRowRequestHandler {
	OTSClient client;
	BatchWriteRowParam[] params;
	int retryCount; // 包含首次，个数
	OTSRequestResultContianer<BatchWriteRowRequest, RowUpdateChange, RowUpdateChange> resultContainer = null;

	public static final int maxRowCountPerRequest = 200;
	/**
	 * Size cap shared by a single row and a whole request, measured as the sum of key and column
	 * value sizes.
	 */
	public static final int maxDataSizePerRequest = 4 * 1000 * 1000;

	public BatchWriteRowRequestHandler(int retryCount, OTSClient client, BatchWriteRowParam[] params) {
		this.retryCount = retryCount;
		this.client = client;
		if (params != null) {
			// Shallow clone: the array is copied, the param objects are not.
			this.params = params.clone();
		}
	}

	public boolean updateRows() {
		if (client == null) {
			return false;
		}
		if (params == null) {
			return true;
		}
		List<BatchWriteRowRequest> requests = buildRequests(params);
		OTSRequestSender<BatchWriteRowRequest, RowUpdateChange, RowUpdateChange> sender;
		resultContainer = new OTSRequestResultContianer<BatchWriteRowRequest, RowUpdateChange, RowUpdateChange>();
		sender = OTSRequestSenderFactory.createSender(resultContainer, requests,
				BatchWriteRowRequest.class, client, retryCount);
		sender.sendRequests();
		return hasSucceeded(resultContainer);
	}

	/**
	 * 判断请求过程中有无错误。
	 * 
	 * @param resultContainer
	 * @return
	 */
	public boolean hasSucceeded(
			OTSRequestResultContianer<BatchWriteRowRequest, RowUpdateChange, RowUpdateChange> resultContainer) {
		if (resultContainer == null) {
			return false;
		}
		// Null lists or maps count as empty, so true means nothing is left failed.
		return (resultContainer.unSuccessfulRequests == null || resultContainer
				.unSuccessfulRequests.isEmpty())
				&& (resultContainer.unSuccessfulRowsMap == null || resultContainer
						.unSuccessfulRowsMap.isEmpty());
	}

	/*
	 * 解析传入的BatchWriteRowParam参数，将其转换为一个或多个BatchWriteRowRequest。
	 * 单行数据量超出上限时抛出异常
	 */
	private List<BatchWriteRowRequest> buildRequests(BatchWriteRowParam[] params) {
		List<BatchWriteRowRequest> batchWriteRowRequests = Lists.newArrayList();
		int rowCount = 0;
		int estimateSize = 0;

		// Created up front, so the list always holds at least one request.
		BatchWriteRowRequest request = new BatchWriteRowRequest();
		batchWriteRowRequests.add(request);

		// 每个参数对应一个RowUpdateChange，行数或数据量超出上限时开始新的request
		for (BatchWriteRowParam batchWriteRowParam : params) {
			if (batchWriteRowParam == null) {
				continue;
			}
			validateParam(batchWriteRowParam);

			// 主键的检查转换
			OTSRequestUtils.checkRowDataType(batchWriteRowParam.primaryKeyNames,
					batchWriteRowParam.primaryKeyTypes, batchWriteRowParam.primaryKeyValues);
			OTSRequestUtils.checkRowDataType(batchWriteRowParam.dataColumnNames,
					batchWriteRowParam.dataColumnTypes, batchWriteRowParam.dataColumnValues);

			int insertSize = 0;
			RowUpdateChange change = new RowUpdateChange(batchWriteRowParam.tableName);
			RowPrimaryKey key = new RowPrimaryKey();
			// The return value of handleRowPrimaryKey starts the row's size estimate.
			insertSize += OTSRequestUtils.handleRowPrimaryKey(key,
					batchWriteRowParam.primaryKeyNames, batchWriteRowParam.primaryKeyTypes,
					batchWriteRowParam.primaryKeyValues);

			change.setPrimaryKey(key);

			// other columns
			for (int i = 0, len = batchWriteRowParam.dataColumnNames.length; i < len; i++) {
				ColumnValue colValue = OTSRequestUtils.getColumnValue(
						batchWriteRowParam.dataColumnTypes[i], batchWriteRowParam.dataColumnValues[i]);
				insertSize += colValue.getSize();
				change.addAttributeColumn(batchWriteRowParam.dataColumnNames[i], colValue);
			}

			rowCount++;
			estimateSize += insertSize;

			// A single row over the cap can never fit in any request, so it throws; requests
			// already built are discarded with the exception.
			if (insertSize > maxDataSizePerRequest) {
				throw new IllegalArgumentException("Max data size per row is "
						+ maxDataSizePerRequest + " !");
			}

			// The row that overflows opens the next request and seeds its counters. Example: rows
			// of 1,500,000 each give estimates 1.5M, 3.0M, then 4.5M > 4,000,000, so the third row
			// starts a new request at 1.5M and each request holds two rows; by count, the 201st
			// row starts a new request.
			if (rowCount > maxRowCountPerRequest || estimateSize > maxDataSizePerRequest) {
				rowCount = 1;
				request = new BatchWriteRowRequest();
				batchWriteRowRequests.add(request);
				estimateSize = insertSize;
			}
			request.addRowUpdateChange(change);

		}

		return batchWriteRowRequests;
	}

	/*
	 * 检查BatchWriteRowParam，若condition为空，则填充默认值。
	 */
	void validateParam(BatchWriteRowParam batchWriteRowParam) {
		// Rejects a null param, a blank table name or any null array; a missing condition is
		// filled in on the param object itself, which the caller also sees.
		OTSRequestUtils.nullCheck(batchWriteRowParam, "BatchWriteRowParam");
		if (StringUtils.isBlank(batchWriteRowParam.tableName)) {
			throw new IllegalArgumentException("TableName cannot be blank!");
		}
		if (batchWriteRowParam.condition == null) {
			batchWriteRowParam.condition = OTSHelper.getIgnoreCondition();
		}
		OTSRequestUtils.nullCheck(batchWriteRowParam.primaryKeyNames, "primaryKeyNames");
		OTSRequestUtils.nullCheck(batchWriteRowParam.primaryKeyTypes, "primaryKeyTypes");
		OTSRequestUtils.nullCheck(batchWriteRowParam.primaryKeyValues, "primaryKeyValues");
		OTSRequestUtils.nullCheck(batchWriteRowParam.dataColumnNames, "dataColumnNames");
		OTSRequestUtils.nullCheck(batchWriteRowParam.dataColumnTypes, "dataColumnTypes");
		OTSRequestUtils.nullCheck(batchWriteRowParam.dataColumnValues, "dataColumnValues");
	}

	BatchWriteRowParam[] getParams() {
		return params;
	}

	void setParams(BatchWriteRowParam[] params) {
		// params must not be null here; clone is called on it directly.
		this.params = params.clone();
	}

	/**
	 * Arrays are parallel: names[i], types[i] and values[i] describe one column of the single row.
	 */
	public static class BatchWriteRowParam {
		public String tableName;
		public Condition condition;
		public String[] primaryKeyNames;
		public OTSHelper.DataType[] primaryKeyTypes;
		public Object[] primaryKeyValues; // 1维
		public String[] dataColumnNames;
		public OTSHelper.DataType[] dataColumnTypes;
		public Object[] dataColumnValues; // 1维
	}
}

/*
 * Turns batch-get parameters into one or more OTS batch-get requests, runs them through a sender
 * and reads results back into column-ordered rows. batchGetRows builds the requests, hands them
 * with a fresh result container and the retry count to OTSRequestSenderFactory, sends, and judges
 * the outcome with hasSucceeded; the container stays reachable through getResultContainer.
 * handleBatchGetRowResult is static and works on any table-to-rows map.
 */
package com.torrerio.services.tilesource.impl.ots;

import com.aliyun.openservices.ots.OTSClient;
import com.aliyun.openservices.ots.model.BatchGetRowRequest;
import com.aliyun.openservices.ots.model.ColumnValue;
import com.aliyun.openservices.ots.model.MultiRowQueryCriteria;
import com.aliyun.openservices.ots.model.Row;
import com.aliyun.openservices.ots.model.RowPrimaryKey;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.tilesource.impl.OTSHelper;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class BatchGetRowRequestHandler {
	private OTSClient client;
	private BatchGetRowParam[] params;
	private int retryCount; // 包含首次，个数
	private OTSRequestResultContianer<BatchGetRowRequest, Row, RowPrimaryKey> resultContainer = null;
	/**
	 * Rows per request: buildRequests starts a new request after this many rows, and the get
	 * sender uses it when regrouping failed rows.
	 */
	public static final int maxRowCountPerRequest = 200;

	/**
	 * batchgetRowParams数组里的BatchGetRowParam对象合成一个或多个BatchGetRowRequest
	 * 
	 * @param retryCount
	 *            请求出错，或者个别行出错的情况重试次数
	 * @param client
	 *            OTSClient
	 * @param params
	 *            批量请求的参数
	 */
	public BatchGetRowRequestHandler(int retryCount, OTSClient client, BatchGetRowParam[] params) {
		this.retryCount = retryCount;
		this.client = client;
		if (params != null) {
			// The array is cloned so later changes to the caller's array don't alter which params
			// are sent; the param objects themselves are shared.
			this.params = params.clone();
		}
	}

	public boolean batchGetRows() {
		if (client == null) {
			return false;
		}
		if (params == null) {
			return true;
		}
		List<BatchGetRowRequest> requests = buildRequests(params);
		OTSRequestSender<BatchGetRowRequest, Row, RowPrimaryKey> sender;
		resultContainer = new OTSRequestResultContianer<BatchGetRowRequest, Row, RowPrimaryKey>();
		sender = OTSRequestSenderFactory.createSender(resultContainer, requests,
				BatchGetRowRequest.class, client, retryCount);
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
			OTSRequestResultContianer<BatchGetRowRequest, Row, RowPrimaryKey> resultContainer) {
		if (resultContainer == null) {
			return false;
		}
		// Success means no whole request and no single row is left failed after retries; a null
		// list or map counts as empty.
		return (resultContainer.unSuccessfulRequests == null || resultContainer
				.unSuccessfulRequests.isEmpty())
				&& (resultContainer.unSuccessfulRowsMap == null || resultContainer
						.unSuccessfulRowsMap.isEmpty());
	}

	/*
	 * 解析传入的BatchGetRowParam参数，将其转换为一个或多个BatchGetRowRequest
	 */
	private List<BatchGetRowRequest> buildRequests(BatchGetRowParam[] params) {
		List<BatchGetRowRequest> batchGetRowRequests = Lists.newArrayList();
		int rowCount = 0;
		// The first request is created before the loop, so the list is never empty, even when
		// every param is null.
		BatchGetRowRequest request = new BatchGetRowRequest();
		batchGetRowRequests.add(request);

		// 每个request里可有多个table，每个table有一个criteria，一个criteria中能有多个row
		Map<String, MultiRowQueryCriteria> criteriaMap = Maps.newHashMap();
		for (BatchGetRowParam batchGetRowParam : params) {
			if (batchGetRowParam == null) {
				continue;
			}
			validateParam(batchGetRowParam);
			// One criteria per table in the current request, asking for the primary key and data
			// columns; later params for the same table reuse it, so their column lists are not
			// added.
			if (!criteriaMap.containsKey(batchGetRowParam.tableName)) {
				MultiRowQueryCriteria criteria = new MultiRowQueryCriteria(
						batchGetRowParam.tableName);
				criteria.addColumnsToGet(batchGetRowParam.primaryKeyNames);
				criteria.addColumnsToGet(batchGetRowParam.dataColumnNames);
				criteriaMap.put(batchGetRowParam.tableName, criteria);
				request.addMultiRowQueryCriteria(criteria);
			}

			MultiRowQueryCriteria criteria = criteriaMap.get(batchGetRowParam.tableName);
			String[] primaryKeyNames = batchGetRowParam.primaryKeyNames;
			OTSHelper.DataType[] primaryKeyDataTypes = batchGetRowParam.primaryKeyTypes;
			List<Object[]> primaryKeyValuesList = batchGetRowParam.primaryKeyValues;
			for (Object[] primaryKeyValues : primaryKeyValuesList) {
				OTSRequestUtils.checkRowDataType(primaryKeyNames, primaryKeyDataTypes,
						primaryKeyValues);
				RowPrimaryKey rowPrimaryKey = new RowPrimaryKey();
				OTSRequestUtils.handleRowPrimaryKey(rowPrimaryKey, primaryKeyNames,
						primaryKeyDataTypes, primaryKeyValues);
				// The map is cleared when a request fills up mid-param, so the table's criteria
				// must be rebuilt in the new request before the next row is added.
				if (!criteriaMap.containsKey(batchGetRowParam.tableName)) {
					criteria = new MultiRowQueryCriteria(batchGetRowParam.tableName);
					criteria.addColumnsToGet(batchGetRowParam.primaryKeyNames);
					criteria.addColumnsToGet(batchGetRowParam.dataColumnNames);
					criteriaMap.put(batchGetRowParam.tableName, criteria);
					request.addMultiRowQueryCriteria(criteria);
				}
				criteria.addRow(rowPrimaryKey);
				rowCount++;

				// 每个request的行数达到上限后开始新的request
				if (rowCount >= maxRowCountPerRequest) {
					rowCount = 0;
					request = new BatchGetRowRequest();
					batchGetRowRequests.add(request);
					criteriaMap = Maps.newHashMap();
				}
			}

		}

		return batchGetRowRequests;
	}

	/**
	 * Rejects a null param, a blank table name, or any null name, type or value array, before any
	 * request for it is built.
	 */
	void validateParam(BatchGetRowParam batchGetRowParam) {
		OTSRequestUtils.nullCheck(batchGetRowParam, "BatchGetRowParam");
		if (StringUtils.isBlank(batchGetRowParam.tableName)) {
			throw new IllegalArgumentException("TableName cannot be blank!");
		}
		OTSRequestUtils.nullCheck(batchGetRowParam.primaryKeyNames, "primaryKeyNames");
		OTSRequestUtils.nullCheck(batchGetRowParam.primaryKeyTypes, "primaryKeyTypes");
		OTSRequestUtils.nullCheck(batchGetRowParam.primaryKeyValues, "primaryKeyValues");
		OTSRequestUtils.nullCheck(batchGetRowParam.dataColumnNames, "dataColumnNames");
		OTSRequestUtils.nullCheck(batchGetRowParam.dataColumnTypes, "dataColumnTypes");

	}

	public OTSRequestResultContianer<BatchGetRowRequest, Row, RowPrimaryKey> getResultContainer() {
		return resultContainer;
	}

	/**
	 * query per row 的结果
	 */
	public static class OTSQueryResult {
		public String[] columns; // primaryKeyNames + dataColumnNames
		public List<ColumnValue[]> values = Lists.newArrayList(); // 行集合，按行，每个row是对应列的值
	}

	/**
	 * Returns null only for a null map or an empty table name. Example: keys [x, y] and data [img]
	 * give columns [x, y, img], and each non-null row becomes a 3-value array in that order; null
	 * name arrays count as empty, and a table absent from the map yields columns with no rows.
	 */
	public static OTSQueryResult handleBatchGetRowResult(Map<String, List<Row>> mapResult,
			String tableName, String[] primaryKeyNames, String[] dataColumnNames) {
		if (mapResult == null || StringUtils.isEmpty(tableName)) {
			return null;
		}
		if (primaryKeyNames == null) {
			primaryKeyNames = ArrayUtils.EMPTY_STRING_ARRAY;
		}
		if (dataColumnNames == null) {
			dataColumnNames = ArrayUtils.EMPTY_STRING_ARRAY;
		}

		int columnCount = primaryKeyNames.length + dataColumnNames.length;
		String[] columns = new String[columnCount];
		for (int i = 0; i < columnCount; i++) {
			if (i < primaryKeyNames.length) {
				columns[i] = primaryKeyNames[i];
			} else {
				columns[i] = dataColumnNames[i - primaryKeyNames.length];
			}
		}
		OTSQueryResult queryResult = new OTSQueryResult();
		queryResult.columns = columns;
		List<Row> tableRows = mapResult.get(tableName);
		if (tableRows == null) {
			return queryResult;
		}
		for (Row row : tableRows) {
			if (row == null) {
				continue;
			}
			ColumnValue[] values = new ColumnValue[columnCount];
			Map<String, ColumnValue> columnMap = row.getColumns();
			for (int i = 0; i < columnCount; i++) {
				// A column missing from the row gets null from the map lookup, keeping positions
				// aligned.
				ColumnValue columnValue = columnMap.get(columns[i]);
				values[i] = columnValue;
			}
			queryResult.values.add(values);
		}
		return queryResult;
	}

	/**
	 * One table's get job: the key names and types apply to every value array in primaryKeyValues,
	 * one array per row.
	 */
	public static class BatchGetRowParam {
		public String tableName;
		public String[] primaryKeyNames;
		public OTSHelper.DataType[] primaryKeyTypes;
		public List<Object[]> primaryKeyValues; // 可能有多行的主键值
		public String[] dataColumnNames;
		public OTSHelper.DataType[] dataColumnTypes;
	}
}

/*
 * Sends batch-get requests to OTS and retries failures at two levels. A request whose call throws
 * is kept whole in failedRequests and resent as is; rows the service reports failed are kept per
 * table with their key and a hash of the columns asked for, then regrouped by groupRequests into
 * new requests on each retry round. Rounds continue while retries remain and anything is still
 * failed; populateResult then copies successes and leftovers into the result container. The maps
 * and lists are instance state never reset, so a second sendRequests call adds to the first call's
 * results.
 */
package com.torrerio.services.tilesource.impl.ots;

import com.aliyun.openservices.ots.model.BatchGetRowRequest;
import com.aliyun.openservices.ots.model.BatchGetRowResult;
import com.aliyun.openservices.ots.model.MultiRowQueryCriteria;
import com.aliyun.openservices.ots.model.Row;
import com.aliyun.openservices.ots.model.RowPrimaryKey;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * OTSRequestSender接口的简单实现
 */
public class BatchGetRowRequestSender extends
        AbstractOTSRequestSender<BatchGetRowRequest, Row, RowPrimaryKey> {

    /**
     * Successful rows per table name, handed to the result container by reference.
     */
    Map<String, List<Row>> successfulRowsMap = Maps.newHashMap();

    /**
     * Rows the service reported failed, per table; replaced with a fresh map at the start of each
     * retry round.
     */
    Map<String, List<TempFailedRowInfo>> failedRowsMap = Maps.newHashMap();

    List<BatchGetRowRequest> failedRequests = Lists.newArrayList();

    /**
     * Column lists seen in failed criteria, keyed by their hashCode, so groupRequests can ask
     * again for the same columns.
     */
    Map<Integer, List<String>> columnsByHash = Maps.newHashMap();

    private TempFailedRowInfoFactory rowInfoFactory = new TempFailedRowInfoFactoryImpl();

    @Override
    public OTSRequestSender<BatchGetRowRequest, Row, RowPrimaryKey> sendRequests() {
        if (requests == null || requests.size() < 1) {
            return this;
        }

        // first run
        for (BatchGetRowRequest request : requests) {
            // true: a call that throws here is recorded in failedRequests; resends pass false so a
            // request isn't added twice.
            sendRequest(request, true);
        }

        // try to resend
        while (retryCount > 0 && !allRequestSuccess()) {
            // The inherited field itself is counted down, so after this method it holds the
            // retries left unused.
            retryCount--;
            // The old map is kept for regrouping while the fresh one collects rows that fail in
            // this round.
            Map<String, List<TempFailedRowInfo>> oldFailedRowsMap = failedRowsMap;
            failedRowsMap = Maps.newHashMap();
            List<BatchGetRowRequest> requestsToRemove = Lists.newArrayList();

            // 将整个request都失败的调用进行重试
            for (BatchGetRowRequest request : failedRequests) {
                // A request counts as resent once the call doesn't throw; its failed rows, if any,
                // go into the new failedRowsMap.
                if (sendRequest(request, false)) {
                    requestsToRemove.add(request);
                }
            }
            failedRequests.removeAll(requestsToRemove);

            // 将个别失败的进行重新组装调用
            Map<BatchGetRowRequest, Map<String, List<TempFailedRowInfo>>> newRequestsMap =
                    groupRequests(oldFailedRowsMap);
            for (Map.Entry<BatchGetRowRequest, Map<String, List<TempFailedRowInfo>>> eachRequest : newRequestsMap
                    .entrySet()) {
                // A regrouped request whose call throws puts its rows back, keyed by table, for
                // the next round; rows it reports failed are added by sendRequest instead.
                if (!sendRequest(eachRequest.getKey(), false)) {
                    failedRowsMap.putAll(eachRequest.getValue());
                }
            }
        }

        populateResult();

        return this;
    }

    /**
     * For each table, failed rows are bucketed by column-list hash, one criteria per bucket, and
     * each bucket becomes its own single-criteria request mapped to the rows it carries. Example:
     * 450 failed rows with one column list give requests of 200, 200 and 50.
     */
    private Map<BatchGetRowRequest, Map<String, List<TempFailedRowInfo>>> groupRequests(
            Map<String, List<TempFailedRowInfo>> map) {
        Map<BatchGetRowRequest, Map<String, List<TempFailedRowInfo>>> requestsMap = Maps
                .newHashMap();
        Iterator<Map.Entry<String, List<TempFailedRowInfo>>> iterator = map.entrySet().iterator();

        // 按hash查找Criteria
        while (iterator.hasNext()) {
            Map.Entry<String, List<TempFailedRowInfo>> entry = iterator.next();
            String tableName = entry.getKey();
            if (StringUtils.isBlank(tableName)) {
                continue;
            }
            Map<Integer, Pair> criteriaMap = Maps.newHashMap();

            for (TempFailedRowInfo tempFailedRowInfo : entry.getValue()) {
                if (tempFailedRowInfo.primaryKey == null) {
                    continue;
                }
                int columnsHash = tempFailedRowInfo.columnsHash;
                // primary key always needs to get
                List<String> columns = columnsByHash.get(tempFailedRowInfo.columnsHash);
                if (columns == null) {
                    columns = Lists.newArrayList();

                    columns.addAll(tempFailedRowInfo.primaryKey.getPrimaryKey().keySet());
                    columnsHash = columns.hashCode();
                }
                if (criteriaMap.containsKey(columnsHash)) {
                    Pair pair = criteriaMap.get(columnsHash);
                    // A full criteria is closed into its own request before the row is added,
                    // keeping each regrouped criteria at 200 rows or fewer.
                    if (pair.criteria.size() >= BatchGetRowRequestHandler.maxRowCountPerRequest) { // over
                                                                                                   // limit
                        BatchGetRowRequest newRequest = new BatchGetRowRequest();
                        newRequest.addMultiRowQueryCriteria(pair.criteria);
                        // add new request to map
                        requestsMap.put(newRequest, pair.failedRows);
                        // remove old criteria
                        criteriaMap.remove(columnsHash);
                    }
                }

                if (!criteriaMap.containsKey(columnsHash)) {
                    Pair pair = new Pair();
                    pair.criteria = new MultiRowQueryCriteria(tableName);
                    pair.criteria.addColumnsToGet(columns.toArray(new String[columns.size()]));
                    criteriaMap.put(columnsHash, pair);
                }

                Pair pair = criteriaMap.get(columnsHash);
                // add row to criteria
                pair.criteria.addRow(tempFailedRowInfo.primaryKey);
                // add temp to hash value
                if (!pair.failedRows.containsKey(tableName)) {
                    List<TempFailedRowInfo> tempFailedRowInfos = Lists.newArrayList();
                    pair.failedRows.put(tableName, tempFailedRowInfos);
                }
                pair.failedRows.get(tableName).add(tempFailedRowInfo);
            }

            // add remain to list of criteria lists
            for (Pair pair : criteriaMap.values()) {
                BatchGetRowRequest request = new BatchGetRowRequest();
                request.addMultiRowQueryCriteria(pair.criteria);
                requestsMap.put(request, pair.failedRows);
            }
        }

        return requestsMap;
    }

    /**
     * Binds a criteria being filled to the failed-row records added to it, per table, so a failed
     * resend can return exactly those rows.
     */
    private static class Pair {
        MultiRowQueryCriteria criteria;

        Map<String, List<TempFailedRowInfo>> failedRows = Maps.newHashMap();
    }

    private void populateResult() {
        // Both are handed over by reference; failed rows are reduced to their primary keys and
        // appended to the container's existing map.
        resultContainer.successfulRowsMap = successfulRowsMap;
        resultContainer.unSuccessfulRequests = failedRequests;

        for (Map.Entry<String, List<TempFailedRowInfo>> entry : failedRowsMap.entrySet()) {
            String tableName = entry.getKey();
            if (!resultContainer.unSuccessfulRowsMap.containsKey(tableName)) {
                List<RowPrimaryKey> failedRowKeyList = Lists.newArrayList();
                resultContainer.unSuccessfulRowsMap.put(tableName, failedRowKeyList);
            }
            for (TempFailedRowInfo tempFailedRowInfo : entry.getValue()) {
                if (tempFailedRowInfo == null || tempFailedRowInfo.primaryKey == null) {
                    continue;
                }
                resultContainer.unSuccessfulRowsMap.get(tableName)
                        .add(tempFailedRowInfo.primaryKey);
            }
        }
    }

    public boolean allRequestSuccess() {
        return failedRequests.isEmpty() && failedRowsMap.isEmpty();
    }

    /**
     * Returns false only when the call throws; a null result or a result with failed rows still
     * returns true. accumulateFailedRowRequest decides whether a thrown call is recorded in
     * failedRequests.
     */
    private boolean sendRequest(BatchGetRowRequest request, boolean accumulateFailedRowRequest) {
        BatchGetRowResult result = null;
        boolean succeed = true;
        try {
            result = client.batchGetRow(request);
        } catch (Exception e) {
            succeed = false;
            if (accumulateFailedRowRequest) {
                failedRequests.add(request);
            }
        }

        if (result == null || !succeed) {
            return succeed;
        }

        Map<String, List<BatchGetRowResult.RowStatus>> tableToRowStatus = result.getTableToRowsStatus();
        for (Map.Entry<String, List<BatchGetRowResult.RowStatus>> entry : tableToRowStatus.entrySet()) {
            List<BatchGetRowResult.RowStatus> rowStatusList = entry.getValue();
            if (rowStatusList == null) {
                continue;
            }
            for (BatchGetRowResult.RowStatus rowStatus : rowStatusList) {
                if (rowStatus == null) {
                    continue;
                }
                String tableName = rowStatus.getTableName();
                if (rowStatus.isSucceed()) {
                    if (!successfulRowsMap.containsKey(tableName)) {
                        List<Row> rows = Lists.newArrayList();
                        successfulRowsMap.put(tableName, rows);
                    }
                    successfulRowsMap.get(tableName).add(rowStatus.getRow());
                } else {
                    if (!failedRowsMap.containsKey(tableName)) {
                        List<TempFailedRowInfo> rows = Lists.newArrayList();
                        failedRowsMap.put(tableName, rows);
                    }
                    // The failed row's key is taken from the request by the status index, and its
                    // criteria's column list is cached by hash; a null list leaves the hash at 0.
                    List<String> columns = request.getCriteria(tableName).getColumnsToGet();
                    TempFailedRowInfo primaryKeyInfo = rowInfoFactory.newTempFailedRowInfo();
                    if (columns != null) {
                        primaryKeyInfo.columnsHash = columns.hashCode();
                        // store columns of rows by hash
                        if (!columnsByHash.containsKey(primaryKeyInfo.columnsHash)) {
                            columnsByHash.put(primaryKeyInfo.columnsHash, columns);
                        }
                    }
                    primaryKeyInfo.primaryKey = request.getPrimaryKey(tableName, rowStatus.getIndex());
                    failedRowsMap.get(tableName).add(primaryKeyInfo);
                }
            }
        }

        return succeed;
    }

    /**
     * Replaces how failed-row records are created; used for every failure recorded afterwards.
     */
    public void setTempFailedRowInfoFactory(TempFailedRowInfoFactory rowInfoFactory) {
        this.rowInfoFactory = rowInfoFactory;
    }

    interface TempFailedRowInfoFactory {
        TempFailedRowInfo newTempFailedRowInfo();
    }

    class TempFailedRowInfoFactoryImpl implements TempFailedRowInfoFactory {
        @Override
        public TempFailedRowInfo newTempFailedRowInfo() {
            return new TempFailedRowInfo();
        }
    }

    protected static class TempFailedRowInfo {
        RowPrimaryKey primaryKey;
        /**
         * 0 unless the criteria had a column list to hash.
         */
        int columnsHash = 0;
    }
}

package com.torrerio.services.tilesource.impl.ots;

import static org.junit.Assert.assertFalse;

import com.aliyun.openservices.ots.ClientException;
import com.aliyun.openservices.ots.OTSClient;
import com.aliyun.openservices.ots.model.BatchGetRowRequest;
import com.aliyun.openservices.ots.model.BatchGetRowResult;
import com.aliyun.openservices.ots.model.BatchWriteRowRequest;
import com.aliyun.openservices.ots.model.BatchWriteRowResult;
import com.torrerio.services.tilesource.impl.OTSHelper;
import com.torrerio.services.tilesource.impl.ots.BatchGetRowRequestHandler.BatchGetRowParam;
import com.torrerio.services.tilesource.impl.ots.BatchWriteRowRequestHandler.BatchWriteRowParam;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/**
 * Batch reads and writes while the Table Store service is down (every call fails as the client
 * does when it cannot reach the service): the handlers give up after their retries instead of
 * sending for ever.
 */
public class BatchRowRequestHandlerTest {

    private final OTSClient client = new OTSClient("http://127.0.0.1:1", "accessKeyId", "accessKeySecret", "tiles") {
        @Override
        public BatchWriteRowResult batchWriteRow(BatchWriteRowRequest request) {
            throw new ClientException("service unavailable");
        }

        @Override
        public BatchGetRowResult batchGetRow(BatchGetRowRequest request) {
            throw new ClientException("service unavailable");
        }
    };

    @After
    public void shutdown() {
        client.shutdown();
    }

    @Test(timeout = 10000)
    public void writeGivesUpWhenTheServiceIsDown() {
        BatchWriteRowParam param = new BatchWriteRowParam();
        param.tableName = "world_tiles";
        param.primaryKeyNames = new String[] {"tile_id"};
        param.primaryKeyTypes = new OTSHelper.DataType[] {OTSHelper.DataType.STRING};
        param.primaryKeyValues = new Object[] {"0_0_0"};
        param.dataColumnNames = new String[] {"data"};
        param.dataColumnTypes = new OTSHelper.DataType[] {OTSHelper.DataType.BINARY};
        param.dataColumnValues = new Object[] {new byte[] {1, 2, 3}};
        assertFalse(new BatchWriteRowRequestHandler(2, client, new BatchWriteRowParam[] {param}).updateRows());
    }

    @Test(timeout = 10000)
    public void readGivesUpWhenTheServiceIsDown() {
        BatchGetRowParam param = new BatchGetRowParam();
        param.tableName = "world_tiles";
        param.primaryKeyNames = new String[] {"tile_id"};
        param.primaryKeyTypes = new OTSHelper.DataType[] {OTSHelper.DataType.STRING};
        param.primaryKeyValues = Collections.singletonList(new Object[] {"0_0_0"});
        param.dataColumnNames = new String[] {"data"};
        param.dataColumnTypes = new OTSHelper.DataType[] {OTSHelper.DataType.BINARY};
        assertFalse(new BatchGetRowRequestHandler(2, client, new BatchGetRowParam[] {param}).batchGetRows());
    }
}

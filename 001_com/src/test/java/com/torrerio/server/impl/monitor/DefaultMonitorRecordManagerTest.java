package com.torrerio.server.impl.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.commontypes.InstanceAccessRecord;
import com.torrerio.server.commontypes.MonitorExceptionContent;
import com.torrerio.server.commontypes.MonitorExceptionInfo;
import com.torrerio.server.commontypes.MonitorExceptionInfo.MonitorExceptionLevel;
import com.torrerio.server.commontypes.MonitorExceptionInfo.MonitorExceptionStatus;
import com.torrerio.server.commontypes.MonitorExceptionInfo.MonitorExceptionType;
import com.torrerio.server.commontypes.MonitorExceptionQueryParameter;
import com.torrerio.server.commontypes.MonitorRecord;
import com.torrerio.server.commontypes.MonitorRecordQueryParameter;
import com.torrerio.server.commontypes.NodeBaseInfo;
import com.torrerio.services.components.commontypes.Page;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The node monitor's store (DefaultMonitorRecordManager on a SQLite file, as the portal's monitor
 * manager makes it): a node's CPU and memory records, the service requests it reports and the
 * exceptions raised for it are written and read back.
 */
public class DefaultMonitorRecordManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordsRequestsAndExceptionsOfANodeAreKeptAndRead() throws Exception {
        DefaultMonitorRecordManager manager = new DefaultMonitorRecordManager(
                "jdbc:sqlite:" + new File(folder.getRoot(), "monitor.db").getAbsolutePath());
        try {
            NodeBaseInfo node = new NodeBaseInfo();
            node.id = "node-1";
            node.address = "http://127.0.0.1:8090/iserver";
            assertTrue(manager.addMonitorNode(node));

            MonitorRecord record = new MonitorRecord();
            record.time = 1000;
            record.cpuRatio = 0.5;
            record.memoryRatio = 0.25;
            assertTrue(manager.addMonitorRecord("node-1", record));
            MonitorRecordQueryParameter query = new MonitorRecordQueryParameter();
            query.nodeId = "node-1";
            // Asking for "cpu" gives back cpuRatio only; memoryRatio reads 0 though 0.25 was
            // written.
            query.contentType = "cpu";
            List<MonitorRecord> cpu = manager.selectMonitorRecords(query);
            assertEquals(1, cpu.size());
            assertEquals(0.5, cpu.get(0).cpuRatio, 0);
            assertEquals(0, cpu.get(0).memoryRatio, 0);
            query.contentType = null;
            // 1001 is after the only record (time 1000), so nothing comes back.
            query.startTime = 1001;
            assertTrue(manager.selectMonitorRecords(query).isEmpty());

            InstanceAccessRecord access = new InstanceAccessRecord();
            access.accessTime = 2000;
            access.instanceName = "map-world/rest";
            assertTrue(manager.addInstanceAccessRecord("node-1", access));
            // Access at 2000 falls in 0–3000 and counts 1. The window 2001–3000 misses it, and the
            // map then has no entry for the node rather than a zero.
            assertEquals(Integer.valueOf(1), manager.getNodesInstancesAccessCount(Arrays.asList("node-1"), 0, 3000).get("node-1"));
            assertTrue(manager.getNodesInstancesAccessCount(Arrays.asList("node-1"), 2001, 3000).isEmpty());

            MonitorExceptionInfo exception = new MonitorExceptionInfo();
            exception.nodeId = "node-1";
            exception.type = MonitorExceptionType.RESOURCEUTILIZATION;
            exception.level = MonitorExceptionLevel.WARNING;
            exception.content = "cpu 95%";
            exception.status = MonitorExceptionStatus.UNREAD;
            exception.occurTime = 3000L;
            assertTrue(manager.addMonitorExceptionInfo(exception));
            assertEquals(Integer.valueOf(1), manager.getUnreadExceptionCount(Arrays.asList("node-1")).get("node-1"));

            MonitorExceptionQueryParameter param = new MonitorExceptionQueryParameter();
            param.nodeIds = new String[] {"node-1"};
            // 4000 lies after the exception's occurTime of 3000, so it is included.
            param.endTime = 4000;
            Page<MonitorExceptionContent> page = manager.getNodeExceptionInfos(param);
            assertEquals(1, page.total);
            MonitorExceptionContent content = page.content.get(0);
            assertEquals("cpu 95%", content.content);
            assertEquals(MonitorExceptionType.RESOURCEUTILIZATION, content.type);
            // The address is the node's, found through the exception's nodeId.
            assertEquals(node.address, content.address);
            assertEquals(content, manager.getExceptionInfoById(content.id));

            content.status = MonitorExceptionStatus.READ;
            assertTrue(manager.updateExceptionStatus(content));
            // Once the only exception is READ, the node drops out of the unread map entirely.
            assertTrue(manager.getUnreadExceptionCount(Arrays.asList("node-1")).isEmpty());
            // An empty id list with a node list deletes that node's exceptions and returns true.
            // With both null there is nothing to delete, and the call returns false.
            assertTrue(manager.deleteExceptions(Collections.<Integer>emptyList(), Arrays.asList("node-1")));
            assertNull(manager.getExceptionInfoById(content.id));
            assertFalse(manager.deleteExceptions(null, null));
        } finally {
            // Disposed in finally so the SQLite file is released even when an assertion fails.
            manager.dispose();
        }
    }
}

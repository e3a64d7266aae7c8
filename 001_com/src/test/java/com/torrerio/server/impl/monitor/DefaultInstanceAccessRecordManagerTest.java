package com.torrerio.server.impl.monitor;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.commontypes.InstanceAccessRecord;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The access record store on a SQLite file: records still queued when the store is disposed are
 * written to the file given by an absolute jdbc string.
 */
public class DefaultInstanceAccessRecordManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void queuedRecordsAreWrittenAtDispose() throws Exception {
        File dbFile = new File(folder.getRoot(), "accessrecords.db");
        String jdbcString = "jdbc:sqlite:" + dbFile.getAbsolutePath();
        // The save thread takes nothing, so every record is still queued at dispose.
        DefaultInstanceAccessRecordManager manager = new DefaultInstanceAccessRecordManager(jdbcString,
                new LinkedBlockingQueue<DefaultInstanceAccessRecordManager.InstanceAccessRecordInsertTask>() {
                    @Override
                    public DefaultInstanceAccessRecordManager.InstanceAccessRecordInsertTask take()
                            throws InterruptedException {
                        Thread.sleep(20);
                        return null;
                    }
                });
        for (int i = 0; i < 3; i++) {
            InstanceAccessRecord record = new InstanceAccessRecord();
            record.userName = "alice";
            record.accessTime = 1000 + i;
            record.instanceName = "map-world/rest";
            manager.addInstanceAccessRecord(record);
        }
        manager.dispose();

        try (Connection connection = DriverManager.getConnection(jdbcString);
                Statement statement = connection.createStatement();
                ResultSet rows = statement.executeQuery("SELECT COUNT(*) FROM accessRecords")) {
            rows.next();
            assertEquals(3, rows.getInt(1));
        }
    }
}

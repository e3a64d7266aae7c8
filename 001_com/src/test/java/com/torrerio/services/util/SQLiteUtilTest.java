package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SQLiteUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A caller without auto-commit can still roll back what it wrote before an existence check. */
    @Test
    public void existenceCheckLeavesTheCallersTransactionOpen() throws Exception {
        Connection conn = SQLiteUtil.getConnection(folder.newFile("check.db").getAbsolutePath(), false, false);
        try (Statement statement = conn.createStatement()) {
            statement.executeUpdate("create table t (v integer)");
            conn.commit();
            statement.executeUpdate("insert into t values (1)");
            assertTrue(SQLiteUtil.isTableExisted(conn, "t"));
            conn.rollback();
            ResultSet count = statement.executeQuery("select count(*) from t");
            count.next();
            assertEquals(0, count.getInt(1));
        } finally {
            conn.close();
        }
    }
}

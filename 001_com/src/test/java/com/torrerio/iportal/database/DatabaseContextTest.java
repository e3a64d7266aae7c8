package com.torrerio.iportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseContextTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sqliteContextGivesPooledSessionsOnTheDatabaseFile() throws Exception {
        // The monitor directory does not exist yet; the check at the end shows the database file
        // gets created.
        File dbFile = new File(folder.getRoot(), "monitor/monitor.db");
        DataSourceConnectionPoolInfo poolInfo = new DataSourceConnectionPoolInfo();
        poolInfo.dbType = DataSourceConnectionPoolInfo.DataBaseType.SQLITE;
        poolInfo.jdbcUrl = "jdbc:sqlite:" + dbFile.getAbsolutePath();
        poolInfo.username = "";
        poolInfo.password = "";
        poolInfo.initialPoolSize = "1";
        poolInfo.minPoolSize = "1";
        // Ten connections are asked for, but initContext brings a file database down to a pool of
        // one, as checked below.
        poolInfo.maxPoolSize = "10";
        poolInfo.maxIdleTime = "0";
        poolInfo.maxWait = "3000";

        DatabaseContext context = new DatabaseContext();
        context.setDataSourceConnectionPoolInfo(poolInfo);
        // The classpath* prefix makes the pattern match mapper files in every classpath root, not
        // just the first.
        context.setMybatisMapperLocations("classpath*:com/torrerio/iportal/database/test/*Mapper.xml");
        context.initContext();
        try {
            // a file database gets a pool of one connection
            assertEquals("1", poolInfo.maxPoolSize);
            SqlSessionFactory factory = (SqlSessionFactory) context.getBeanFactory().getBean("sqlSessionFactory");
            // Autocommit, so the created table and inserted row are committed without an explicit
            // commit.
            try (SqlSession session = factory.openSession(true)) {
                Connection connection = session.getConnection();
                try (Statement statement = connection.createStatement()) {
                    statement.execute("CREATE TABLE visits (page TEXT, count INTEGER)");
                    statement.execute("INSERT INTO visits VALUES ('index', 3)");
                    try (ResultSet rows = statement.executeQuery("SELECT count FROM visits WHERE page = 'index'")) {
                        assertTrue(rows.next());
                        assertEquals(3, rows.getInt(1));
                    }
                }
            }
            assertTrue(dbFile.isFile());
        } finally {
            // Closing the bean factory releases the pool and the database file, even when an
            // assertion fails.
            context.getBeanFactory().close();
        }
    }
}

package com.torrerio.server.host.webapp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/**
 * The security storage on this machine's PostgreSQL (SecurityStorageJobs), from an empty database.
 */
public class PostgreSQLSecurityStorageTest extends SecurityStorageJobs {
    @Test
    public void onPostgreSQL() throws Exception {
        String url = "jdbc:postgresql://127.0.0.1:5432/iserversecurity";
        try (Connection connection = DriverManager.getConnection(url, ACCOUNT, ACCOUNT);
                Statement statement = connection.createStatement()) {
            // Dropping and recreating the public schema empties the database, so the jobs below
            // always start with no tables.
            statement.execute("DROP SCHEMA public CASCADE");
            statement.execute("CREATE SCHEMA public");
        }
        runJobs("POSTGRESQL", url);
    }
}

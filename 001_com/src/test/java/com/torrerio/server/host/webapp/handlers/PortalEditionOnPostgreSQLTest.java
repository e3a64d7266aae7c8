package com.torrerio.server.host.webapp.handlers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;

/**
 * The portal edition on PostgreSQL (database iportaledition), emptied before the start, on loopback (user and
 * password made by .ci/run): every job of PortalEditionTest through the running server, its rows
 * stored and found there.
 */
public class PortalEditionOnPostgreSQLTest extends PortalEditionTest {
    @BeforeClass
    public static void start() throws Exception {
        String url = "jdbc:postgresql://127.0.0.1:5432/iportaledition";
        try (Connection connection = DriverManager.getConnection(url, "iportal", "iportal"); Statement statement = connection.createStatement()) {
            // Drops every object of the schema; the schema public must exist, or this execute
            // fails.
            statement.execute("DROP SCHEMA public CASCADE");
            // The empty schema is made again for the portal to create its tables in.
            statement.execute("CREATE SCHEMA public");
        }
        PortalEditionTest.start("<dbType>POSTGRESQL</dbType><driverClass>org.postgresql.Driver</driverClass><jdbcUrl>" + url
                + "</jdbcUrl><username>iportal</username><password>iportal</password>");
    }
}

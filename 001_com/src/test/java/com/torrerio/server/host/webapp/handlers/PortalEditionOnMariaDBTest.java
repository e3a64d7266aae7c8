package com.torrerio.server.host.webapp.handlers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;

/**
 * The portal edition on MariaDB (type MYSQL; database iportaledition), emptied before the start, on loopback (user and
 * password made by .ci/run): every job of PortalEditionTest through the running server, its rows
 * stored and found there.
 */
public class PortalEditionOnMariaDBTest extends PortalEditionTest {
    @BeforeClass
    public static void start() throws Exception {
        String url = "jdbc:mariadb://127.0.0.1:3306/iportaledition";
        // The database and its iportal user must exist on loopback before this class runs.
        try (Connection connection = DriverManager.getConnection(url, "iportal", "iportal"); Statement statement = connection.createStatement()) {
            // Foreign key checks are off so the tables can be dropped in any order.
            statement.execute("SET FOREIGN_KEY_CHECKS = 0");
            List<String> tables = new ArrayList<>();
            // The names are read in full before any drop, because the next execute on this
            // Statement closes its open ResultSet.
            try (ResultSet result = statement.executeQuery("SHOW TABLES")) {
                while (result.next()) {
                    tables.add(result.getString(1));
                }
            }
            for (String table : tables) {
                statement.execute("DROP TABLE " + table);
            }
        }
        PortalEditionTest.start("<dbType>MYSQL</dbType><driverClass>org.mariadb.jdbc.Driver</driverClass><jdbcUrl>" + url
                + "</jdbcUrl><username>iportal</username><password>iportal</password>");
    }
}

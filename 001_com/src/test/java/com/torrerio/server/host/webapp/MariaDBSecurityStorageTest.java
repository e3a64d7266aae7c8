package com.torrerio.server.host.webapp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The security storage on this machine's MariaDB (SecurityStorageJobs), from an empty database.
 */
public class MariaDBSecurityStorageTest extends SecurityStorageJobs {
    @Test
    public void onMariaDB() throws Exception {
        String url = "jdbc:mariadb://127.0.0.1:3306/iserversecurity";
        try (Connection connection = DriverManager.getConnection(url, ACCOUNT, ACCOUNT);
                Statement statement = connection.createStatement()) {
            // With foreign key checks off, the tables can be dropped in any order.
            statement.execute("SET FOREIGN_KEY_CHECKS = 0");
            List<String> tables = new ArrayList<>();
            try (ResultSet result = statement.executeQuery("SHOW FULL TABLES")) {
                while (result.next()) {
                    // The second column is the table type; a view needs DROP VIEW, so each name
                    // carries its own kind.
                    tables.add((result.getString(2).equals("VIEW") ? "VIEW " : "TABLE ") + result.getString(1));
                }
            }
            for (String table : tables) {
                statement.execute("DROP " + table);
            }
        }
        // The jobs start from an empty database.
        runJobs("MYSQL", url);
    }
}

package com.torrerio.services.util;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Registers JDBC drivers that the driver manager does not find by itself.
 */
public final class DriverManagerUtil {

    private static final String MARIADB_DRIVER = "org.mariadb.jdbc.Driver";

    private DriverManagerUtil() {
    }

    /**
     * Registers the MariaDB driver (used for MySQL) with the driver manager.
     *
     * @throws ClassNotFoundException when the driver is not on the class path
     * @throws SQLException when it cannot be created or registered
     */
    public static void registerMariadbDriver() throws ClassNotFoundException, SQLException {
        // Fails with ClassNotFoundException when the MariaDB driver is not on the class path.
        Class<?> driverClass = Class.forName(MARIADB_DRIVER);
        try {
            // Registers an instance explicitly, because the driver manager may not find it by
            // itself.
            DriverManager.registerDriver((Driver) driverClass.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            // Reflection failures become SQLException, so callers handle only the two declared
            // exceptions.
            throw new SQLException("cannot create " + MARIADB_DRIVER, e);
        }
    }
}

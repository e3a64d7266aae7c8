/*
 * Creates the properties and permissions tables in a new SQLite security database and records a
 * version row. init takes an existing properties table as proof that the schema is present and
 * returns without changes. Creation and insert are committed together; on any SQLException the
 * work is rolled back and the exception rethrown. The caller owns the connection, which is never
 * closed here.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.SQLiteUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class PermissionDAOInitializer {

    private static final String CREATE_PROPERTIES_TABLE_SQL = "create table properties("
            + " 'propertyname'  text not null,"
            + " 'propertyvalue'  text not null"
            + "); ";
    /**
     * String.format only fills in the table name, giving the same text as a literal "create table
     * permissions(...)".
     */
    private static final String CREATE_PERMISSIONS_TABLE_SQL = String.format(
            "create table %s("
                    + " 'principal'  text not null,"
                    + " 'permission'  integer null,"
                    + " 'shiropermission'  text not null,"
                    + " 'resource'  text null,"
                    + "'resourcetype'  integer null,"
                    + "'principaltype'  integer null"
                    + "); ",
            "permissions");

    public static void init(Connection connection) throws SQLException {
        // Only properties is checked, so a database that has properties but lacks permissions is
        // left as it is.
        if (SQLiteUtil.isTableExisted(connection, "properties")) {
            return;
        }

        Statement statement = null;
        try {
            statement = connection.createStatement();

            statement.executeUpdate(CREATE_PROPERTIES_TABLE_SQL);
            statement.executeUpdate(CREATE_PERMISSIONS_TABLE_SQL);

            // This insert and both creates are covered by the commit below, so a failure at any
            // step rolls back all three together.
            statement.executeUpdate("insert into "
                    + "properties"
                    + "(propertyname, propertyvalue) values('version', '7.0.1.20140514');");
            connection.commit();
        } catch (SQLException e) {
            connection.rollback();
            throw e;
        } finally {
            // Only the statement is closed; the connection stays open for the caller.
            SQLiteUtil.closeQuietly(statement);
        }
    }

}

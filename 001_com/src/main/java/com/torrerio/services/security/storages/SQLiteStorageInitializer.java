/*
 * Sets up and upgrades the security schema on an SQLite database through one JDBC Connection
 * supplied by the caller, using literal DDL strings. createNecessaryTables builds all tables and
 * both name views for a fresh database. getAllDatabaseUpdaters returns the upgrade steps, each
 * tagged with a spec version; they create missing tables, add missing columns or call inherited
 * methods. The version is kept in the properties row named version, as "8.0.1_" plus the number.
 * Inserts and updates go through executeWithArgs, which binds the parameters and returns the
 * generated key.
 */
package com.torrerio.services.security.storages;

import com.google.common.collect.Lists;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.util.ConnectionWrapper;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class SQLiteStorageInitializer extends AbstractStorageInitializer {
    private static TypedResourceManager<SecurityManageResource> securityManageResourceManager = new TypedResourceManager(SecurityManageResource.class);
    /**
     * Joining a one-element array returns that element, so these three constants equal their plain
     * literals.
     */
    public static final String TABLENAME_USER_PASSWORDLASTMODIFIED = StringUtils.join(new String[]{"user_formerpasswords"});
    public static final String COLNAME_PASSWORDLASTMODIFIED = StringUtils.join(new String[]{"passwordlastmodified"});
    public static final String COLNAME_FORMERPASSWORDS = StringUtils.join(new String[]{"formerpasswords"});
    public static final String COLNAME_LOCKEDTIMESTAMP = "lockedtimestamp";
    public static final String COLNAME_EXPIRATION_TIME = "expirationtime";
    private static final String SQL_CREATE_PROPERTIES = "create table properties( 'id' integer primary key autoincrement not null, 'propertyname'  text not null, 'propertyvalue'  text not null); ";
    /**
     * A fresh users table already has lockedtimestamp and expirationtime, so the two
     * AddColumnTableUpdater steps find those columns present and do nothing.
     */
    private static final String SQL_CREATE_USERS = "create table users( 'id' integer primary key autoincrement not null, 'username'  text not null, 'password'  text null, 'extendedstorate'  text null, 'description'  text null, 'lockedtimestamp'  text null, 'expirationtime' integer, CONSTRAINT username_unique UNIQUE (username)); ";
    private static final String SQL_CREATE_ROLES = "create table roles( 'id' integer primary key autoincrement not null, 'rolename'  text not null, 'description'  text null); ";
    private static final String SQL_CREATE_USER_ROLES = "create table user_roles( 'id' integer primary key autoincrement not null, 'userid'  integer not null, 'roleid'  integer, foreign key ('userid') references 'users' ('id') on delete cascade, foreign key ('roleid') references 'roles' ('id') on delete cascade); ";
    private static final String SQL_CREATE_ROLES_PERMISSIONS = "create table roles_permissions( 'id' integer primary key autoincrement not null, 'roleid'  integer not null, 'permission'  text not null, 'permissionpattern'  text not null, 'resourceid'  integer not null, foreign key ('roleid') references 'roles' ('id') on delete cascade ); ";
    /**
     * The first union branch gives direct user-role pairs and the second gives roles reached
     * through group membership. Union also drops any pair found both ways.
     */
    private static final String SQL_CREATE_USERNAMES_ROLENAMES_VIEW = "create view usernames_rolenames as " +
            "select distinct u1.username as username, r1.rolename as rolename " +
            "from users as u1, roles as r1, user_roles as u_r1 " +
            "where u1.id = u_r1.userid and u_r1.roleid = r1.id " +
            "union " +
            "select distinct u2.username as username, r2.rolename as rolename " +
            "from users as u2, roles as r2,usergroups as g2,user_usergroups as u_g2, usergroup_roles as g_r2 " +
            "where u2.id = u_g2.userid and u_g2.usergroupid = g_r2.usergroupid and r2.id = g_r2.roleid ;";
    private static final String SQL_CREATE_ROLENAMES_PERMISSIONS_VIEW = "create view rolenames_permissions as " +
            "select roles.rolename as rolename, " +
            "roles_permissions.permission as permission " +
            "from roles " +
            "join roles_permissions on roles.id = roles_permissions.roleid ; ";
    private static final String SQL_CREATE_USERGROUPS = "create table usergroups( 'id' integer primary key autoincrement not null, 'name'  text not null, 'description'  text null); ";
    private static final String SQL_CREATE_USER_USERGROUPS = "create table user_usergroups( 'id' integer primary key autoincrement not null, 'userid'  integer not null, 'usergroupid'  integer not null, foreign key ('userid') references 'users'('id') on delete cascade, foreign key ('usergroupid') references 'usergroups'('id') on delete cascade); ";
    private static final String SQL_CREATE_USERGROUP_ROLES = "create table usergroup_roles( 'id' integer primary key autoincrement not null, 'usergroupid'  integer not null, 'roleid'  integer not null, foreign key ('usergroupid') references 'usergroups' ('id') on delete cascade, foreign key ('roleid') references 'roles' ('id') on delete cascade); ";
    private static final String SQL_CREATE_OAUTHINFOS = "create table oauthinfos( 'openid'  text not null, 'userid'  integer not null, 'logintype'  text not null, foreign key ('userid') references 'users' ('id') on delete cascade ); ";
    private static final String SQL_CREATE_USER_PASSWORDLASTMODIFIED = "create table " + TABLENAME_USER_PASSWORDLASTMODIFIED + "( 'id' integer primary key autoincrement not null," + "'userid'  integer not null, 'username'  text not null, '" + COLNAME_PASSWORDLASTMODIFIED + "'  datetime not null, '" + COLNAME_FORMERPASSWORDS + "'  text ); ";
    /**
     * getCurrentSpecVersion reads only the first row this returns.
     */
    private static final String SQL_SELECT_SPEC_VERSION = "select propertyvalue from properties where propertyname = 'version';";
    /**
     * Shared by every method and inner updater. This class never closes it, so its lifetime stays
     * with whoever passed it in.
     */
    private Connection connection;

    public SQLiteStorageInitializer(Connection conn) {
        this.connection = conn;
    }

    @Override
    public void createNecessaryTables() throws SQLException {
        Statement statement = null;
        // Order matters: tables with foreign keys and views come after what they reference, e.g.
        // user_roles after users and roles, and usernames_rolenames after the three group tables.
        // A failing statement throws once the statement is closed quietly, and tables made before
        // it are not removed here.
        try {
            statement = connection.createStatement();
            statement.executeUpdate(SQL_CREATE_PROPERTIES);
            statement.executeUpdate(SQL_CREATE_USERS);
            statement.executeUpdate(SQL_CREATE_USER_PASSWORDLASTMODIFIED);
            statement.executeUpdate(SQL_CREATE_ROLES);
            statement.executeUpdate(SQL_CREATE_USER_ROLES);
            statement.executeUpdate(SQL_CREATE_ROLES_PERMISSIONS);
            statement.executeUpdate(SQL_CREATE_USERGROUPS);
            statement.executeUpdate(SQL_CREATE_USER_USERGROUPS);
            statement.executeUpdate(SQL_CREATE_USERGROUP_ROLES);
            statement.executeUpdate(SQL_CREATE_USERNAMES_ROLENAMES_VIEW);
            statement.executeUpdate(SQL_CREATE_ROLENAMES_PERMISSIONS_VIEW);
            statement.executeUpdate(SQL_CREATE_OAUTHINFOS);
        } finally {
            SQLiteUtil.closeQuietly(statement);
        }
    }

    @Override
    public void insertUserGroupRole(final int groupId, final int roleId) throws SQLException {
        insertWithIntArgs(connection, "insert into usergroup_roles(usergroupid, roleid) values(?,?)", groupId, roleId);
    }

    @Override
    public int insertRole(Role role) throws SQLException {
        // Returns the row id read back from getGeneratedKeys by executeWithArgs.
        return insertWithStringArgs(connection, "insert into roles(rolename, description) values(?,?)", role.name, role.description);
    }

    @Override
    public int insertUserGroup(UserGroup userGroup) throws SQLException {
        String sql = "insert into usergroups(name, description) values(?,?)";
        return insertWithStringArgs(connection, "insert into usergroups(name, description) values(?,?)", userGroup.name, userGroup.description);
    }

    @Override
    public void inertSpecVersion(long specVersion) throws SQLException {
        // Stores e.g. 50273 as "8.0.1_50273". The key returned by executeWithArgs is dropped here
        // and in updateSpecVersion.
        executeWithStringArgs(connection, "insert into properties(propertyname, propertyvalue) values(?,?);", "version", "8.0.1_" + specVersion);
    }

    @Override
    public void updateSpecVersion(long currentSpecVersion) throws SQLException {
        // Arguments follow the placeholder order: the new value first, then the property name.
        executeWithStringArgs(connection, "update properties set propertyvalue=? where propertyname =?;", "8.0.1_" + currentSpecVersion, "version");
    }

    @Override
    public List<DatabaseUpdater> getAllDatabaseUpdaters() {
        // Each step carries its spec version, and the list is not in version order:
        // PortalViewerUpdater (39924) comes last. The two create-table and two add-column steps
        // change nothing on a database that already has those tables and columns.
        return Lists.newArrayList(new CreateTableUpdater().setTableName("oauthinfos").addSql(SQL_CREATE_OAUTHINFOS).setSpecVersion(26848), new ThirdLoginUpdter().setSpecVersion(27173), new LdapUpdater().setSpecVersion(27265), new DataCenterUpdater().setSpecVersion(27315), new CreateTableUpdater().setTableName(TABLENAME_USER_PASSWORDLASTMODIFIED).addSql(SQL_CREATE_USER_PASSWORDLASTMODIFIED).setSpecVersion(30373), new AddColumnTableUpdater().setTableName("users").setColumnName("lockedtimestamp").setColumnType("text").setSpecVersion(31206), new AddColumnTableUpdater().setTableName("users").setColumnName(COLNAME_EXPIRATION_TIME).setColumnType("integer").setSpecVersion(50273),new PortalViewerUpdater().setSpecVersion(39924));
    }

    @Override
    public long getCurrentSpecVersion() throws SQLException {
        // The statement is created before the try but is assigned by the time the finally runs, so
        // it is closed together with the result set.
        Statement statement = connection.createStatement();
        ResultSet resultSet = null;
        try {
            resultSet = statement.executeQuery(SQL_SELECT_SPEC_VERSION);
            // Worked cases: no version row gives 0, "8.0.1" with no underscore gives 0,
            // "8.0.1_abc" gives 0, and "8.0.1_27315" gives 27315.
            if (!resultSet.next()) {
                return 0L;
            }
            String version = resultSet.getString(1);
            int pos = StringUtils.indexOf(version, '_');
            if (pos == -1) {
                return 0L;
            }
            String pv = version.substring(pos + 1);
            try {
                return (long) Integer.parseInt(pv);
            } catch (NumberFormatException e) {
                return 0;
            }
        } finally {
            SQLiteUtil.closeQuietly(resultSet, statement, null);
        }
    }

    @Override
    public boolean isTableExisted(String tableName) {
        return SQLiteUtil.isTableExisted(connection, tableName);
    }

    /**
     * These three wrappers fix the parameter type, so every argument in one call is bound the same
     * way; they differ only by name.
     */
    int insertWithIntArgs(final Connection connection, final String sql, final Integer... args) throws SQLException {
        return executeWithArgs(connection, sql, Integer.class, args);
    }

    int insertWithStringArgs(Connection connection, String sql, String... args) throws SQLException {
        return executeWithArgs(connection, sql, String.class, args);
    }

    int executeWithStringArgs(Connection connection, String sql, String... args) throws SQLException {
        return executeWithArgs(connection, sql, String.class, args);
    }

    <T> int executeWithArgs(final Connection connection, final String sql, final Class<T> paramType, final T... args) throws SQLException {
        // Rejects a null type before any statement is prepared.
        if (paramType == null) {
            throw new IllegalStateException("paramType null");
        }
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            // The SQLite driver only supports closing cursors at commit.
            final int cursorHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
            statement = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, cursorHoldability);
            if (!ArrayUtils.isEmpty(args)) {
                // JDBC parameters are 1-based, so args[0] binds to placeholder 1. An Integer
                // argument is unboxed, so a null one throws NullPointerException.
                for (int i = 0; i < args.length; ++i) {
                    final int jdbcParametersIndexOffset = 1;
                    if (String.class.isAssignableFrom(paramType)) {
                        statement.setString(i + jdbcParametersIndexOffset, (String) args[i]);
                    } else if (Integer.class.isAssignableFrom(paramType)) {
                        statement.setInt(i + jdbcParametersIndexOffset, (int) args[i]);
                    }
                }
            }
            statement.executeUpdate();
            // Every call, including the update in updateSpecVersion, must get a row from
            // getGeneratedKeys. Without one, a SQLException with no message is thrown; otherwise
            // column 1 of that row is returned.
            resultSet = statement.getGeneratedKeys();
            if (!resultSet.next()) {
                throw new SQLException();
            }
            return resultSet.getInt(1);
        } finally {
            SQLiteUtil.closeQuietly(resultSet, statement, null);
        }
    }

    /**
     * Runs the added SQL strings in the order they were added, through a wrapper whose commit()
     * does nothing, so a commit requested via the wrapper never reaches the shared connection.
     */
    private class ExecuteUpdateSQLUpdater extends AbstractStorageInitializer.DatabaseUpdater {
        private List<String> sqlList = new LinkedList();

        ExecuteUpdateSQLUpdater addSql(String sql) {
            this.sqlList.add(sql);
            return this;
        }

        @Override
        void runUpdate() {
            ConnectionWrapper connWrapper = new ConnectionWrapper(SQLiteStorageInitializer.this.connection) {
                @Override
                public void commit() throws SQLException {
                }
            };
            for (String sql : this.sqlList) {
                SQLiteUtil.executeUpdate(connWrapper, sql);
            }

        }
    }

    /**
     * Creates a table only when it is absent, so on a database built by createNecessaryTables the
     * step is skipped.
     */
    private class CreateTableUpdater extends ExecuteUpdateSQLUpdater {
        private String tableName;

        private CreateTableUpdater() {
        }

        @Override
        void runUpdate() {
            if (SQLiteUtil.isTableExisted(SQLiteStorageInitializer.this.connection, this.tableName)) {
                return;
            }
            super.runUpdate();
        }

        CreateTableUpdater setTableName(String tableName) {
            this.tableName = tableName;
            return this;
        }
    }

    private class AddColumnTableUpdater extends ExecuteUpdateSQLUpdater {
        private String tableName;
        private String columnName;
        private String columnType;

        private AddColumnTableUpdater() {
        }

        @Override
        void runUpdate() {
            // Both checks must pass: a missing table is left alone and an existing column is not
            // added again. Example: users, expirationtime, integer gives alter table 'users' add
            // column 'expirationtime' integer; the names are quoted, the type is not.
            if (SQLiteUtil.isTableExisted(SQLiteStorageInitializer.this.connection, this.tableName) && !SQLiteUtil.isColumnExisted(SQLiteStorageInitializer.this.connection, this.tableName, this.columnName)) {
                String sql = "alter table '" + this.tableName + "' add column '" + this.columnName + "' " + this.columnType + ";";
                SQLiteUtil.executeUpdate(new ConnectionWrapper(SQLiteStorageInitializer.this.connection) {
                    @Override
                    public void commit() throws SQLException {
                    }
                }, sql);
            }

        }

        AddColumnTableUpdater setTableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        AddColumnTableUpdater setColumnName(String columnName) {
            this.columnName = columnName;
            return this;
        }

        AddColumnTableUpdater setColumnType(String columnType) {
            this.columnType = columnType;
            return this;
        }
    }

    /**
     * Wraps an inherited method as an upgrade step so it runs in the getAllDatabaseUpdaters list.
     * LdapUpdater and DataCenterUpdater follow the same pattern.
     */
    private class ThirdLoginUpdter extends AbstractStorageInitializer.DatabaseUpdater {
        ThirdLoginUpdter() {
        }

        @Override
        void runUpdate() throws SQLException {
            SQLiteStorageInitializer.this.insertThirdPartAuthorizedGroup();
        }
    }

    private class LdapUpdater extends AbstractStorageInitializer.DatabaseUpdater {
        LdapUpdater() {
        }

        @Override
        void runUpdate() throws SQLException {
            SQLiteStorageInitializer.this.insertLdapAuthorizedGroup();
        }
    }

    private class DataCenterUpdater extends AbstractStorageInitializer.DatabaseUpdater {
        DataCenterUpdater() {
        }

        @Override
        void runUpdate() throws SQLException {
            SQLiteStorageInitializer.this.insertDataCenterRole();
        }
    }
}

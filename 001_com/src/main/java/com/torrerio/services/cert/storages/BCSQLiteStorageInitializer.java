/*
 * Sets up and migrates the SQLite schema behind certificate and security storage through one JDBC
 * connection passed in at construction. createNecessaryTables creates the three certificate tables
 * and commits. The insert methods add roles, user groups, group-role links and the version
 * property through one shared prepared-statement helper that returns the generated row id.
 * getAllDatabaseUpdaters builds a list of versioned updaters; they are inner classes that reuse
 * the same connection and skip work already done, such as a table that exists or a column already
 * present. The schema version is kept as a 'version' row in the properties table, written with a
 * fixed prefix and parsed back by getCurrentSpecVersion.
 */
package com.torrerio.services.cert.storages;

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

/**
 * The updater classes below are non-static inner classes, so each one reads this instance's
 * connection field and needs an enclosing initializer to exist.
 */
public class BCSQLiteStorageInitializer extends BCAbstractStorageInitializer {
    private static TypedResourceManager<SecurityManageResource> securityManageResourceManager
            = new TypedResourceManager<>(SecurityManageResource.class);

    /**
     * StringUtils.join with no separator concatenates the array elements, so with one element each
     * of these three constants equals its literal; this one is "user_formerpasswords", the table
     * that createUserFormerPasswordsSql creates.
     */
    public static final String TABLENAME_USER_PASSWORDLASTMODIFIED =
            StringUtils.join(new String[]{"user_formerpasswords"});
    public static final String COLNAME_PASSWORDLASTMODIFIED =
            StringUtils.join(new String[]{"passwordlastmodified"});
    public static final String COLNAME_FORMERPASSWORDS =
            StringUtils.join(new String[]{"formerpasswords"});
    /**
     * Matches the literal column name written into createUsersSql and into the lockedtimestamp
     * column updater in getAllDatabaseUpdaters.
     */
    public static final String COLNAME_LOCKEDTIMESTAMP = "lockedtimestamp";

    /**
     * Integer column in users; the AddColumnTableUpdater in getAllDatabaseUpdaters adds it to a
     * users table that lacks it.
     */
    public static final String COLNAME_EXPIRATION_TIME = "expirationtime";
    /**
     * Key-value table. propertyname has no unique constraint, so a repeated 'version' insert adds
     * a second row, and selectVersionSql then reads whichever row SQLite returns first.
     */
    private static final String createPropertiesSql =
            "create table properties( " +
                    "'id' integer primary key autoincrement not null, " +
                    "'propertyname'  text not null, " +
                    "'propertyvalue'  text not null" +
                    "); ";

    /**
     * username is unique, so inserting an existing name fails with a constraint error. password
     * and the other text columns may be null, and the last two columns match the names that the
     * column updaters add.
     */
    private static final String createUsersSql =
            "create table users( " +
                    "'" + "id" + "' integer primary key autoincrement not null, " +
                    "'" + "username" + "'  text not null, " +
                    "'" + "password" + "'  text null, " +
                    "'" + "extendedstorate" + "'  text null, " +
                    "'" + "description" + "'  text null, " +
                    "'" + "lockedtimestamp" + "'  text null, " +
                    "'" + COLNAME_EXPIRATION_TIME + "' " + "integer" + ", " +
                    "CONSTRAINT username_unique UNIQUE (username)" +
                    "); ";

    private static final String createRolesSql =
            "create table roles( " +
                    "'id' integer primary key autoincrement not null, " +
                    "'rolename'  text not null, " +
                    "'description'  text null" +
                    "); ";

    /**
     * Link rows are set to cascade-delete with their user or role. roleid may be null, and such a
     * row joins to no role in usernames_rolenames.
     */
    private static final String createUserRolesSql =
            "create table user_roles( " +
                    "'id' integer primary key autoincrement not null, " +
                    "'userid'  integer not null, " +
                    "'roleid'  integer, " +
                    "foreign key ('userid') references 'users' ('id') on delete cascade, " +
                    "foreign key ('roleid') references 'roles' ('id') on delete cascade" +
                    "); ";

    /**
     * Holds permissions per role, each with a text pattern and an integer resource id;
     * rolenames_permissions joins this table back to role names.
     */
    private static final String createRolesPermissionsSql =
            "create table roles_permissions( " +
                    "'id' integer primary key autoincrement not null, " +
                    "'roleid'  integer not null, " +
                    "'permission'  text not null, " +
                    "'permissionpattern'  text not null, " +
                    "'resourceid'  integer not null, " +
                    "foreign key ('roleid') references 'roles' ('id') on delete cascade " +
                    "); ";
    /**
     * Lists each username with each role name it holds. The first branch finds roles given
     * directly through user_roles, and the second finds roles given through group membership and
     * usergroup_roles. union drops duplicate pairs, so a role held both ways appears once.
     */
    private static final String createUsernamesRolenamesViewSql =
            "create view usernames_rolenames as " +
                    "select distinct u1.username as username, r1.rolename as rolename " +
                    "from users as u1, roles as r1, user_roles as u_r1 " +
                    "where u1.id = u_r1.userid and u_r1.roleid = r1.id " +
                    "union " +
                    "select distinct u2.username as username, r2.rolename as rolename " +
                    "from users as u2, roles as r2,usergroups as g2,user_usergroups as u_g2, usergroup_roles as g_r2 " +
                    "where u2.id = u_g2.userid and u_g2.usergroupid = g_r2.usergroupid and r2.id = g_r2.roleid " +
                    ";";

    /**
     * This is an inner join, so a role with no rows in roles_permissions does not appear.
     */
    private static final String createRolenamesPermissionsViewSql =
            "create view rolenames_permissions as " +
                    "select roles.rolename as rolename, roles_permissions.permission as permission " +
                    "from roles join roles_permissions " +
                    "on roles.id = roles_permissions.roleid ; ";

    private static final String createUserGroupsSql =
            "create table usergroups( " +
                    "'id' integer primary key autoincrement not null, " +
                    "'name'  text not null, " +
                    "'description'  text null" +
                    "); ";

    /**
     * Holds membership links between users and user groups; a row is set to cascade-delete when
     * either side is deleted.
     */
    private static final String createUserUsergroupsSql =
            "create table user_usergroups( " +
                    "'id' integer primary key autoincrement not null, " +
                    "'userid'  integer not null, " +
                    "'usergroupid'  integer not null, " +
                    "foreign key ('userid') references 'users'('id') on delete cascade, " +
                    "foreign key ('usergroupid') references 'usergroups'('id') on delete cascade" +
                    "); ";

    /**
     * Grants roles to groups; unlike in user_roles, roleid is required here.
     */
    private static final String createUsergroupRolesSql =
            "create table usergroup_roles( " +
                    "'id' integer primary key autoincrement not null, " +
                    "'usergroupid'  integer not null, " +
                    "'roleid'  integer not null, " +
                    "foreign key ('usergroupid') references 'usergroups' ('id') on delete cascade, " +
                    "foreign key ('roleid') references 'roles' ('id') on delete cascade" +
                    "); ";

    /**
     * Has no primary key column; each row ties an external login id and a login type to a user id.
     * The first CreateTableUpdater creates it on upgrade when the table is missing.
     */
    private static final String createOauthinfosSql =
            "create table oauthinfos( " +
                    "'openid'  text not null, " +
                    "'userid'  integer not null, " +
                    "'logintype'  text not null, " +
                    "foreign key ('userid') references 'users' ('id') on delete cascade " +
                    "); ";

    /**
     * Column names come from the constants above, so the table is user_formerpasswords, with
     * columns passwordlastmodified and formerpasswords; each row stores both the userid and the
     * username.
     */
    private static final String createUserFormerPasswordsSql =
            "create table " + TABLENAME_USER_PASSWORDLASTMODIFIED +
                    "( " +
                    "'id' integer primary key autoincrement not null," +
                    "'userid'  integer not null, " +
                    "'username'  text not null, " +
                    "'" + COLNAME_PASSWORDLASTMODIFIED + "'  datetime not null, " +
                    "'" + COLNAME_FORMERPASSWORDS + "'  text " +
                    "); ";

    /**
     * Reads the value written by inertSpecVersion and updateSpecVersion.
     */
    private static final String selectVersionSql =
            "select propertyvalue from properties where propertyname = 'version';";

// 业务信息相关表
    private static final String createBccertsSql =
            "CREATE TABLE bccerts (\n" +
                    "    id               INTEGER PRIMARY KEY AUTOINCREMENT\n" +
                    "                             NOT NULL,\n" +
                    "    name             TEXT    NOT NULL,\n" +
                    "    orgs             TEXT    NOT NULL,\n" +
                    "    peers            TEXT    NOT NULL,\n" +
                    "    channels         STRING  NOT NULL,\n" +
                    "    chaincodes       STRING  NOT NULL,\n" +
                    "    parentcertname   TEXT,\n" +
                    "    registername     TEXT,\n" +
                    "    registerpassword TEXT,\n" +
                    "    caname           TEXT    NOT NULL,\n" +
                    "    capassword       TEXT    NOT NULL,\n" +
                    "    orderers         TEXT    NOT NULL,\n" +
                    "    dataservicenames TEXT    NOT NULL,\n" +
                    "    mapservicenames  TEXT    NOT NULL,\n" +
                    "    createtime       TEXT,\n" +
                    "    importtime       TEXT,\n" +
                    "    expiretime       TEXT,\n" +
                    "    description      TEXT,\n" +
                    "    stat             TEXT,\n" +
                    "    filepath         TEXT,\n" +
                    "    isadmin          INTEGER,\n" +
                    "    fileContent      TEXT    NOT NULL\n" +
                    ");\n";
    /**
     * Each row records one peer, channel and chaincode combination for a certificate. The unique
     * constraint rejects a repeated combination for the same bccertid, and rows are set to
     * cascade-delete with their certificate. id is a plain integer primary key without
     * autoincrement, so SQLite may reuse the id of a deleted row.
     */
    private static final String createSubBccertsSql =
            "CREATE TABLE sub_bccerts (\n" +
                    "    id        INTEGER PRIMARY KEY,\n" +
                    "    bccertid  INTEGER REFERENCES bccerts (id) \n" +
                    "                      NOT NULL,\n" +
                    "    peer      STRING  NOT NULL,\n" +
                    "    channel   STRING  NOT NULL,\n" +
                    "    chaincode STRING  NOT NULL,\n" +
                    "    UNIQUE (\n" +
                    "        bccertid,\n" +
                    "        peer,\n" +
                    "        channel,\n" +
                    "        chaincode\n" +
                    "    ),\n" +
                    "    FOREIGN KEY (\n" +
                    "        bccertid\n" +
                    "    )\n" +
                    "    REFERENCES bccerts (id) ON DELETE CASCADE\n" +
                    ");\n";
    /**
     * Links a certificate to usernames stored as text, not to users.id. A username may be linked
     * to a given certificate only once, and links are set to cascade-delete with the certificate.
     */
    private static final String createUsernameBccertsSql =
            "CREATE TABLE username_bccerts (\n" +
                    "    id       INTEGER PRIMARY KEY AUTOINCREMENT\n" +
                    "                     NOT NULL,\n" +
                    "    username STRING  NOT NULL,\n" +
                    "    bccertid INTEGER NOT NULL,\n" +
                    "    FOREIGN KEY (\n" +
                    "        bccertid\n" +
                    "    )\n" +
                    "    REFERENCES bccerts (id) ON DELETE CASCADE,\n" +
                    "    UNIQUE (\n" +
                    "        username,\n" +
                    "        bccertid\n" +
                    "    )\n" +
                    ");\n";

    /**
     * Every method and every inner updater shares this connection; nothing in this class closes
     * it.
     */
    private Connection connection;

    public BCSQLiteStorageInitializer(Connection connection) {
        this.connection = connection;
    }


    /**
     * Creates bccerts before sub_bccerts and username_bccerts, because both reference bccerts(id).
     * The bccerts DDL holds an isadmin integer flag, which the queries in
     * BCUpdateableSQLiteRealmUtil filter with 0 and 1. Running this against a database that
     * already has bccerts fails on the first statement, since the DDL has no 'if not exists'.
     */
    @Override
    public void createNecessaryTables() throws SQLException {
        Statement statement = null;
        try {
            statement = connection.createStatement();
            statement.executeUpdate(createBccertsSql);
            statement.executeUpdate(createSubBccertsSql);
            statement.executeUpdate(createUsernameBccertsSql);
        } finally {
            SQLiteUtil.closeQuietly(statement);
            // Commit runs in finally, so statements that succeeded before a failure are still
            // committed. An exception thrown by commit itself replaces any exception already in
            // flight.
            connection.commit();
        }
    }

    /**
     * 插入用户组.角色信息
     *
     * @param usergroupid
     * @param roleid
     * @throws SQLException
     */
    @Override
    public void insertUserGroupRole(int usergroupid, int roleid) throws SQLException {
        // The generated id returned by the helper is dropped; a failed insert or a missing key
        // surfaces as SQLException.
        insertWithIntParams(this.connection, "insert into usergroup_roles(usergroupid, roleid) values(?,?)",
                usergroupid, roleid);
    }

    @Override
    public int insertRole(Role role) throws SQLException {
        // Returns the new roles row id read from the generated keys; setString binds a null
        // description as SQL NULL.
        return insertWithStringParams(this.connection, "insert into roles(rolename, description) values(?,?)",
                role.name, role.description);
    }


    @Override
    public int insertUserGroup(UserGroup userGroup) throws SQLException {
        String sql = "insert into usergroups(name, description) values(?,?)";
        // Returns the generated usergroups id. name must be non-null, because that column is
        // declared not null.
        return insertWithStringParams(this.connection, sql, userGroup.name, userGroup.description);
    }


    /**
     * 插入数据库版本号
     *
     * @param serverVersion
     * @throws SQLException
     */
    @Override
    public void inertSpecVersion(long serverVersion) throws SQLException {
        // Stores the version with a fixed prefix: for example, 27315 becomes '8.0.1_27315', the
        // form that getCurrentSpecVersion splits at the underscore. Each call inserts a new row
        // instead of replacing one.
        executeWithStringParams(connection,
                "insert into properties(propertyname, propertyvalue) values(?,?);",
                "version", "8.0.1_" + serverVersion);
    }

    /**
     * 更新数据库版本号
     *
     * @param currentSpecVersion
     * @throws SQLException
     */
    @Override
    public void updateSpecVersion(long currentSpecVersion) throws SQLException {
        // Rewrites every properties row named 'version' with the prefixed value. Parameters are
        // bound in SQL order, the value first and then the name.
        executeWithStringParams(connection, "update properties set propertyvalue=? where propertyname =?;",
                "8.0.1_" + currentSpecVersion, "version");
    }

    @Override
    public List<DatabaseUpdater> getAllDatabaseUpdaters() {
        // Builds a new list on each call, and setVersion tags each updater with a version. The
        // CreateTableUpdater entries skip an existing table, and the AddColumnTableUpdater entries
        // skip a missing table or an existing column. ThirdLoginUpdter, LdapUpdater and
        // DataCenterUpdater each call one insert method.
        List<DatabaseUpdater> ret = Lists.newArrayList(
                new CreateTableUpdater()
                        .setTableName("oauthinfos")
                        .addStatement(createOauthinfosSql)
                        .setVersion(26848L),
                new ThirdLoginUpdter()
                        .setVersion(27173L),
                new LdapUpdater()
                        .setVersion(27265L),
                new DataCenterUpdater()
                        .setVersion(27315L),
                new CreateTableUpdater()
                        .setTableName(TABLENAME_USER_PASSWORDLASTMODIFIED)
                        .addStatement(createUserFormerPasswordsSql)
                        .setVersion(30373L),
                new AddColumnTableUpdater().setTableName("users").setColumnName("lockedtimestamp")
                        .setColumnType("text").setVersion(31206L),
                new AddColumnTableUpdater().setTableName("users").setColumnName(COLNAME_EXPIRATION_TIME)
                        .setColumnType("integer").setVersion(50273L),
                new PortalViewerUpdater()
                        .setVersion(39924L));
        return ret;
    }


    /**
     * Returns 0 when no version row exists, when the value has no underscore, or when the part
     * after the first underscore is not an int. For '8.0.1_27315', the underscore sits at index 5,
     * so the result is 27315.
     */
    @Override
    public long getCurrentSpecVersion() throws SQLException {
        Statement statement = connection.createStatement();
        ResultSet result = null;
        try {
            result = statement.executeQuery(selectVersionSql);
            String currentSpecVersion = null;
            if (result.next()) {
                currentSpecVersion = result.getString(1);
            } else {
                // 没有版本号，暂时返回 0
                return 0;
            }

            // StringUtils.indexOf also returns -1 for a null value, so a null propertyvalue yields
            // 0 as well.
            int index = StringUtils.indexOf(currentSpecVersion, '_');
            if (index == -1) {
                // not contains version number.
                return 0;
            }
            currentSpecVersion = currentSpecVersion.substring(index + 1);

            try {
                // A suffix outside the int range, such as eleven digits, throws
                // NumberFormatException and also yields 0.
                return Integer.parseInt(currentSpecVersion);
            } catch (NumberFormatException e) {
                return 0;
            }
        } finally {
            SQLiteUtil.closeQuietly(result, statement, null);
        }
    }

    @Override
    public boolean isTableExisted(String tableName) {
        // Delegates to SQLiteUtil on the shared connection; unlike the other methods, this one
        // declares no SQLException.
        return SQLiteUtil.isTableExisted(connection, tableName);
    }


    /**
     * These are thin typed wrappers over insertWithParams, where the element class chooses setInt
     * or setString for every parameter. executeWithStringParams takes the same path, so it also
     * reads a generated key after the statement and throws if none comes back.
     */
    int insertWithIntParams(Connection connection, String sql, Integer... params) throws SQLException {
        return insertWithParams(connection, sql, Integer.class, params);
    }

    int insertWithStringParams(Connection connection, String sql, String... params) throws SQLException {
        return insertWithParams(connection, sql, String.class, params);
    }

    int executeWithStringParams(Connection connection, String sql, String... params) throws SQLException {
        return insertWithParams(connection, sql, String.class, params);
    }

    <T> int insertWithParams(Connection connection, String sql, Class<T> clazz, T... params) throws SQLException {
        // Binds params to positions 1 to n in order, runs the statement and returns the first
        // generated key. A clazz other than String or Integer leaves every parameter unbound, and
        // a null Integer parameter throws NullPointerException when setInt unboxes it.
        if (clazz == null) {
            throw new IllegalStateException("paramType null");
        }
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            // RETURN_GENERATED_KEYS is what lets getGeneratedKeys below return the new row id.
            statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            // A null or empty params array binds nothing, which suits SQL that has no
            // placeholders.
            if (!ArrayUtils.isEmpty(params)) {
                for (int i = 0; i < params.length; i++) {
                    int statementIndex = i + 1;
                    if (String.class.isAssignableFrom(clazz)) {
                        statement.setString(statementIndex, (String) params[i]);
                    } else if (Integer.class.isAssignableFrom(clazz)) {
                        statement.setInt(statementIndex, (Integer) params[i]);
                    }
                }
            }
            statement.executeUpdate();

            result = statement.getGeneratedKeys();
            int userid;
            // With no key row, the method throws a bare SQLException, so callers never receive an
            // id that was not generated.
            if (result.next()) {
                userid = result.getInt(1);
            } else {
                throw new SQLException();
            }

            return userid;
        } finally {
            SQLiteUtil.closeQuietly(result, statement, null);
        }
    }

    /**
     * Runs its statements only when tableName is absent, so a database that already has the table
     * is left unchanged; tableName must be set, since the check uses it.
     */
    private class CreateTableUpdater extends ExecuteUpdateSQLUpdater {
        private String tableName;

        @Override
        void applyUpdate() {
            if (SQLiteUtil.isTableExisted(connection, this.tableName)) {
                return;
            }
            // Falls through to run the statements added with addStatement.
            super.applyUpdate();
        }

        CreateTableUpdater setTableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

    }

    /**
     * Runs each added statement in insertion order through a wrapper whose commit does nothing, so
     * a commit requested through the wrapper does not end the current transaction on the shared
     * connection.
     */
    private class ExecuteUpdateSQLUpdater extends DatabaseUpdater {
        private List<String> statements = new LinkedList<>();

        ExecuteUpdateSQLUpdater addStatement(String statement) {
            statements.add(statement);
            return this;
        }

        @Override
        void applyUpdate() {
            ConnectionWrapper connectionWrapper = new ConnectionWrapper(connection) {
                @Override
                public void commit() throws SQLException {
                    // 不在此处提交
                }
            };
            for (String statement : statements) {
                SQLiteUtil.executeUpdate(connectionWrapper, statement);
            }
        }
    }

    /**
     * Adds one column to an existing table when that column is not there yet; all three setters
     * must be called before applyUpdate. Only the generated alter statement runs here, because
     * this applyUpdate does not call super, so statements added with addStatement do not run.
     */
    private class AddColumnTableUpdater extends ExecuteUpdateSQLUpdater {
        private String tableName;
        private String columnName;
        private String columnType;

        @Override
        void applyUpdate() {
            // A missing table is skipped, not created.
            if (!SQLiteUtil.isTableExisted(connection, this.tableName)) {
                return;
            }
            if (SQLiteUtil.isColumnExisted(connection, this.tableName, columnName)) {
                return;
            }


            // Builds, for example, alter table 'users' add column 'expirationtime' integer; the
            // names are quoted in the SQL text, and columnType is inserted as it is.
            String statement = "alter table '" + tableName + "' add column '"
                    + columnName + "' " + columnType + ";";

            // Uses the same no-op commit wrapper as ExecuteUpdateSQLUpdater, so the alter stays in
            // the caller's transaction.
            ConnectionWrapper connectionWrapper = new ConnectionWrapper(connection) {
                @Override
                public void commit() throws SQLException {
                    // 不在此处提交
                }
            };
            SQLiteUtil.executeUpdate(connectionWrapper, statement);
        }

        AddColumnTableUpdater setTableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        AddColumnTableUpdater setColumnName(String columncName) {
            this.columnName = columncName;
            return this;
        }

        AddColumnTableUpdater setColumnType(String columnType) {
            this.columnType = columnType;
            return this;
        }

    }

    /**
     * 第三方登录功能添加的数据库升级
     *
     */
    private class ThirdLoginUpdter extends DatabaseUpdater {
        /**
         * The only work of this upgrade step is insertDefaultRoles.
         */
        @Override
        void applyUpdate() throws SQLException {
            insertDefaultRoles();
        }
    }


    /**
     * Upgrade step whose only work is insertLdapUserGroup.
     */
    private class LdapUpdater extends DatabaseUpdater {
        @Override
        void applyUpdate() throws SQLException {
            insertLdapUserGroup();
        }
    }

    /**
     * Upgrade step whose only work is insertDataCenterRole.
     */
    private class DataCenterUpdater extends DatabaseUpdater {
        @Override
        void applyUpdate() throws SQLException {
            insertDataCenterRole();
        }
    }

}

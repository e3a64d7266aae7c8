/*
 * Creates and versions the security schema by running named MyBatis statements on the shared
 * SqlSession. The database type is used only to pick column type names. The spec version is kept
 * in the properties row named version, as "8.0.1_" followed by the number. inertSpecVersion writes
 * that row, updateSpecVersion rewrites it and getCurrentSpecVersion parses it back.
 * getAllDatabaseUpdaters supplies two upgrade steps tagged with spec versions, one of which adds
 * the expirationtime column to users. Role and user group inserts return the id found on their
 * bean after the insert.
 */
package com.torrerio.services.security.storages;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.RoleBean;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.security.UserGroupBean;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;

public class SQLStorageInitializer extends AbstractStorageInitializer {
    private static final String COLNAME_PROPERTY_NAME = "propertyname";
    private static final String SPEC_VERSION_PROPERTY_NAME = "version";
    protected DataSource dataSource;
    protected SqlSession sqlSession;
    protected DataSourceConnectionPoolInfo.DataBaseType dbType;
    /**
     * Built from dbType in the constructor; AddColumnTableUpdater uses it to turn a
     * DBColumnInfo.ColumnType into this database's type name.
     */
    protected ColumnTypeMatcher columnTypeMatcher;
    public static final String COLNAME_EXPIRATION_TIME = "expirationtime";

    public SQLStorageInitializer(DataSource dataSource, SqlSession sqlSession, DataSourceConnectionPoolInfo.DataBaseType dbType) {
        this.dataSource = dataSource;
        this.sqlSession = sqlSession;
        this.dbType = dbType;
        columnTypeMatcher = new ColumnTypeMatcher(dbType);
    }

    @Override
    public void createNecessaryTables() {

        // Each mapped DDL statement runs in turn on the shared session. The permissions table is
        // created from the ServicesDBStructure namespace, while the others come from
        // SecurityDBStructure.
        sqlSession.update("SecurityDBStructure.createPropertis");
        sqlSession.update("SecurityDBStructure.createUsers");
        sqlSession.update("SecurityDBStructure.createUserFormerpasswords");
        sqlSession.update("SecurityDBStructure.createRoles");
        sqlSession.update("SecurityDBStructure.createUserRoles");
        sqlSession.update("SecurityDBStructure.createRolesPermissions");
        sqlSession.update("SecurityDBStructure.createUsergroups");
        sqlSession.update("SecurityDBStructure.createUserUsergroups");
        sqlSession.update("SecurityDBStructure.createUsergroupRoles");
        sqlSession.update("SecurityDBStructure.createUsernamesRolenames");
        sqlSession.update("SecurityDBStructure.createRolenamesPermissions");
        sqlSession.update("SecurityDBStructure.createOauthinfos");
        sqlSession.update("ServicesDBStructure.createPermissions");

    }

    @Override
    public long getLastSpecVersion() {
        // Matches the highest version tagged in getAllDatabaseUpdaters, 50273, which belongs to
        // the users column step.
        final long LAST_SPEC_VERSION = 50273;
        return LAST_SPEC_VERSION;
    }

    @Override
    public void inertSpecVersion(long specVersion) {
        // Only the insert path records a modification timestamp; updateSpecVersion changes the
        // value alone.
        Timestamp updateStorageLastModified = new Timestamp(System.currentTimeMillis());
        Map param = new HashMap();
        param.put(COLNAME_PROPERTY_NAME, SPEC_VERSION_PROPERTY_NAME);
        // Example: specVersion 50273 is stored as "8.0.1_50273", which getCurrentSpecVersion reads
        // back as 50273.
        param.put("propertyvalue","8.0.1_" +specVersion);
        param.put("updatestoragelastmodified",updateStorageLastModified);
        sqlSession.insert("SecurityInfo.insertProperty",param);
    }

    @Override
    public void updateSpecVersion(long currentSpecVersion) {
        Map param = new HashMap();
        param.put(COLNAME_PROPERTY_NAME, SPEC_VERSION_PROPERTY_NAME);
        param.put("propertyvalue", "8.0.1_" + currentSpecVersion);
        sqlSession.update("SecurityInfo.updatePropertyValue", param);
    }

    @Override
    public long getCurrentSpecVersion() {
        Map param = new HashMap();
        param.put(COLNAME_PROPERTY_NAME, SPEC_VERSION_PROPERTY_NAME);
        String  version = (String) sqlSession.selectOne("SecurityInfo.getPropertyValue", param);
        // StringUtils.indexOf returns -1 for a null value, so a missing version row falls through
        // to 0 instead of throwing.
        int pos = StringUtils.indexOf(version,'_');
        if(pos!=-1){
            String pv = version.substring(pos+1);
            try{
                // Only the text after the first underscore is parsed, as an int. "8.0.1_50273"
                // gives 50273, while a non-numeric tail, or one beyond int range, gives 0.
                return (long)Integer.parseInt(pv);
            }catch (NumberFormatException e){
                return  0L;
            }
        }
        return 0L;
    }

    @Override
    public boolean isTableExisted(String tableName) {
        Connection conn = null;
        try{
            // A SQLException while getting a connection is reported as the table not existing. The
            // check itself goes through SQLiteUtil whatever dbType is.
            conn =dataSource.getConnection();
        }catch (SQLException e){
            return false;
        }
        return SQLiteUtil.isTableExisted(conn, tableName);
    }

    @Override
    public List<DatabaseUpdater> getAllDatabaseUpdaters() {
        // Describes the expirationtime column as LONG; the concrete type name is chosen for this
        // database by columnTypeMatcher when the step runs.
        DBColumnInfo info = new DBColumnInfo(COLNAME_EXPIRATION_TIME, 0, DBColumnInfo.ColumnType.LONG, true);
        return Lists.newArrayList(new PortalViewerUpdater().setSpecVersion(39924),new AddColumnTableUpdater("users", info).setSpecVersion(50273));
    }

    /**
     * Upgrade step that adds one column to a table only when the column cannot already be queried,
     * so a second run changes nothing.
     */
    protected class AddColumnTableUpdater extends DatabaseUpdater{
        private String tableName;
        private DBColumnInfo columnInfo;

        public AddColumnTableUpdater(String tableName, DBColumnInfo columnInfo) {
            this.tableName = tableName;
            this.columnInfo = columnInfo;
        }

        @Override
        void runUpdate() throws SQLException {
            if(!columnExists(tableName, columnInfo.columnName)){
                Map param = new HashMap(3);
                param.put("tableName", tableName);
                param.put("columnType",columnTypeMatcher.getDBColumnTypeStr(columnInfo.columnType));
                param.put("columnInfo",columnInfo);
                sqlSession.update("SecurityInfo.addColumn",param);
            }
        }

        // The count query fails when the column is missing.
        private boolean columnExists(String table, String column){
                Map param = new HashMap(3);
                param.put("tableName", table);
                param.put("columnName", column);
                // Any exception from the count query, not only a missing column, is taken as the
                // column being absent.
                param.put("value", "-1");
                try{
                    sqlSession.selectOne("SecurityInfo.countColumnValueFromTable",param);
                    return true;
                }catch (Exception ex){
                    return false;
                }
        }


    }


    @Override
    public void insertUserGroupRole(final int groupId, final int roleId)  {
        Map param = new HashMap();
        param.put("roleid", roleId);
        param.put("usergroupid", groupId);
        sqlSession.insert("SecurityInfo.insertUserGroupRole", param);

    }

    @Override
    public int insertRole(Role role)  {
        RoleBean roleBean = new RoleBean();
        roleBean.setRolename(role.name);
        roleBean.setDescription(role.description);
        sqlSession.insert("SecurityInfo.insertRole",roleBean);
        // The id is read from the bean after the insert, so it is whatever the
        // SecurityInfo.insertRole mapping writes back into it.
        return roleBean.getId();
    }

    @Override
    public int insertUserGroup(UserGroup userGroup){
        UserGroupBean  userGroupBean= new UserGroupBean();
        userGroupBean.setName(userGroup.name);
        userGroupBean.setDescription(userGroup.description);
        sqlSession.insert("SecurityInfo.insertUserGroup", userGroupBean);
        // Same as insertRole: the returned id is the one SecurityInfo.insertUserGroup leaves on
        // the bean.
        return userGroupBean.getId();

    }
}

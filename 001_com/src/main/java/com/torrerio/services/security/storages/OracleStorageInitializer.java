/*
 * Creates the security tables on Oracle through MyBatis mapped statements. createNecessaryTables
 * runs each table's create statement, then recreates that table's sequence and attaches a trigger
 * that fills its id column. The usernames view, the rolename_permissions view, and the oauthinfos
 * and permissions tables get no sequence or trigger. isTableExisted and recreateSequence decide by
 * mapped count queries.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSession;

public class OracleStorageInitializer extends SQLStorageInitializer {

    /**
     * The column that every trigger created here fills from its sequence.
     */
    private static final String idColumnName = "id";

    public OracleStorageInitializer(DataSource dataSource, SqlSession sqlSession) {
        super(dataSource, sqlSession, DataSourceConnectionPoolInfo.DataBaseType.ORACLE);
    }

    /**
     * Order matters for each table: the create statement runs before createSequenceAndTrigger,
     * because the trigger is attached to that table. Every call drops and recreates each sequence.
     */
    @Override
    public void createNecessaryTables() {
        // 建立 properties表
        sqlSession.update("SecurityDBStructure.createPropertis");
        createSequenceAndTrigger("propertiesSeq", "properties", "trig_incre_properties", idColumnName);

        //建立 users表
        sqlSession.update("SecurityDBStructure.createUsers");
        createSequenceAndTrigger("usersSeq", "users", "trig_incre_users", idColumnName);

        //建立user_formerpwd
        sqlSession.update("SecurityDBStructure.createUserFormerpasswords");
        createSequenceAndTrigger("userFormerPwdSeq", "user_formerpasswords", "trig_incre_uformerpwd", idColumnName);

        //建立 roles
        sqlSession.update("SecurityDBStructure.createRoles");
        createSequenceAndTrigger("rolesSeq", "roles", "trig_incre_roles", idColumnName);

        //建立 user_roles
        sqlSession.update("SecurityDBStructure.createUserRoles");
        createSequenceAndTrigger("userRolesSeq", "user_roles", "trig_incre_uroles", idColumnName);

        //建立 roles_permissions
        sqlSession.update("SecurityDBStructure.createRolesPermissions");
        createSequenceAndTrigger("rolesPermsSeq", "roles_permissions", "trig_incre_roleperms", idColumnName);

        //建立 usergroups
        sqlSession.update("SecurityDBStructure.createUsergroups");
        createSequenceAndTrigger("userGroupsSeq", "usergroups", "trig_incre_ugroups", idColumnName);

        //建立 user_usergroups
        sqlSession.update("SecurityDBStructure.createUserUsergroups");
        createSequenceAndTrigger("uuGroupsSeq", "user_usergroups", "trig_incre_uugroups", idColumnName);

        //建立 usergroup_roles
        sqlSession.update("SecurityDBStructure.createUsergroupRoles");
        createSequenceAndTrigger("userGroupRolesSeq", "usergroup_roles", "trig_incre_ugroles", idColumnName);

        // No sequence or trigger follows this statement or the next one.
        sqlSession.update("SecurityDBStructure.createUsernamesRolenames");
        //建立 rolename_permissions视图
        sqlSession.update("SecurityDBStructure.createRolenamesPermissions");

        //建立 oauthinfos
        sqlSession.update("SecurityDBStructure.createOauthinfos");
        //服务表
        sqlSession.update("ServicesDBStructure.createPermissions");
    }

    /**
     * The sequence is recreated before the trigger is created, because the trigger statement is
     * given the sequence name.
     */
    private void createSequenceAndTrigger(String sequenceName, String tableName, String triggerName, String idColumn) {
        recreateSequence(sequenceName);
        createAutoIncrementTrigger(tableName, triggerName, idColumn, sequenceName);
    }


    private void createAutoIncrementTrigger(String tableName, String triggerName, String autoIncrementColumnName, String sequenceName) {
        // The map keys must match the parameter names used by the mapped statement
        // createAutoIncrementTrigger.
        Map<String, String> map = new HashMap<String, String>();
        map.put("tableName", tableName);
        map.put("triggerName", triggerName);
        map.put("sequenceName", sequenceName);
        map.put("autoIncrementColumnName", autoIncrementColumnName);
        sqlSession.update("SecurityDBStructure.createAutoIncrementTrigger", map);
    }


    @Override
    public boolean isTableExisted(String tableName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tableName", tableName);
        // True when the mapped count for the name is above zero; a count of 1 gives true and 0
        // gives false.
        return sqlSession.<Integer>selectOne("selectTableCount", map) > 0;
    }

    private void recreateSequence(String sequence) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sequenceName", sequence);
        // An existing sequence is dropped first so the create statement can run on a schema that
        // already has one; a rerun therefore replaces the sequence instead of reusing it.
        if (sqlSession.<Integer>selectOne("selectSequenceCount", map) > 0) {
            sqlSession.update("dropSequence", map);
        }
        sqlSession.update("SecurityDBStructure.createSequence", map);
    }
}

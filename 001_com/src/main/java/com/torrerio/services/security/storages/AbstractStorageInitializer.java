/*
 * Creates or upgrades the security database. init() first checks for the properties table. If the
 * table exists, it runs each DatabaseUpdater whose spec version exceeds the stored one, in
 * ascending order, and then stores the highest updater version. If the table is absent, it calls
 * createNecessaryTables, seeds the default roles and groups, and records that highest version.
 * Subclasses supply all SQL through the abstract methods. The seeding helpers and
 * PortalViewerUpdater are built on insertRole, insertUserGroup and insertUserGroupRole, and
 * ProductTypeUtil.isPortal decides which portal or server roles are seeded.
 */
package com.torrerio.services.security.storages;

import com.google.common.collect.Lists;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 下一次修改PRODUCT_VERSION 请将LAST_SPEC_VERSION设置的比现在大1.<br/>
 * 而后构造一个DatabaseUpdater的子类，并在getAllDatabaseUpdaters()方法中补充这个类。<br/>
 * runUpdate()中将需要更新的SpecVersion实现则可
 *
 */
public abstract class AbstractStorageInitializer {
    /**
     * This is the table name passed to isTableExisted, and its text is the same as
     * TABLE_PROPERTIES.
     */
    private static final String propertiesTableName = "properties";
    /**
     * Looks up the role description texts by SecurityManageResource message keys. It is shared by
     * every instance.
     */
    private static final TypedResourceManager<SecurityManageResource> resourceManager = new TypedResourceManager<SecurityManageResource>(SecurityManageResource.class);

    /**
     * 当前最新产品版本号
     */
    public static final String PRODUCT_VERSION = "8.0.1";

    /**
     * 数据库新规范版本号，每当修改规范后+1。 根据版本号，应执行相应的数据库更新方法
     */
    public static final long LAST_SPEC_VERSION = 50273;

    /* 自增字段的名称。 */
    public static final String SEQUENCE_NAME = "autoIncrement";

    /* 专门定义数据库版本用来配置等属性 */
    public static final String TABLE_PROPERTIES = "properties";
    /* 用户表 */
    public static final String TABLE_USERS = "users";
    /* 角色表 */
    public static final String TABLE_ROLES = "roles";
    /* 用户角色关联表 */
    public static final String TABLE_USER_ROLES = "user_roles";
    /* 角色权限关联表 */
    public static final String TABLE_ROLES_PERMISSIONS = "roles_permissions";
    /* 用户组 */
    public static final String TABLE_USER_GROUPS = "usergroups";
    /* 用户用户组关联表 */
    public static final String TABLE_USER_USERGROUPS = "user_usergroups";
    /* 用户组角色关联表 */
    public static final String TABLE_USERGROUP_ROLES = "usergroup_roles";
    /* 用户表单密码登录历史密码的关联表 */
    public static final String TABLE_USER_FORMERPASS = "user_formerpasswords";

    /**
     * 初始化数据库表<br/>
     * 如果属性表已存在，则执行比当前版本新的DatabaseUpdater；否则创建所需的表并写入默认数据。
     *
     * @return 是否是一个新创建的表
     * @throws SQLException 数据库操作异常
     */
    public boolean init() throws SQLException {
        //如果存在数据库作为版本储存处
        if (isTableExisted(propertiesTableName)) {
            //在存在的情况下无论如何会进行DatabaseUpdater中的最近版本进行自身>当前版本的数据库更新操作
            applyUpdatersAfter(getCurrentSpecVersion());
            //然后还有其他的LAST_SPEC_VERSION版本高于 当前版本的更新，认为这次更新是安全的，并且数据库表结构整体向前移动
            updateSpecVersion(getLastSpecVersion());
            // Returning false tells the caller that the tables already existed and were only
            // brought up to date.
            return false;
        }

        //新创建的数据库
        //创建必须的Table，尽量用当前版本的表结构一次性创建
        createNecessaryTables();
        //初始化默认角色
        List<Role> defaultRoles = Lists.newArrayList();
        //初始化用户默认角色
        defaultRoles.add(new Role("SYSTEM", ""));
        defaultRoles.add(new Role("ADMIN", resourceManager.message(SecurityManageResource.ROLE_DESCRIPTION_ADMIN)));
        //发布角色
        if (!ProductTypeUtil.isPortal()) {
            // A non-portal product seeds SYSTEM, ADMIN and PUBLISHER. A portal product seeds
            // SYSTEM, ADMIN and PORTAL_USER instead.
            defaultRoles.add(new Role("PUBLISHER", resourceManager.message(SecurityManageResource.ROLE_DESCRIPTION_PUBLISHER)));
        }

        //如果是Portal产品，初始化普通用户角色
        if (ProductTypeUtil.isPortal()) {
            defaultRoles.add(new Role("PORTAL_USER", resourceManager.message(SecurityManageResource.ROLE_DESCRIPTION_PORTAL_USER)));
        }
        // Roles are inserted one by one in list order through insertRole. The ids it returns are
        // not kept here.
        insertRoles(defaultRoles);
        //初始化第三方用户组
        insertThirdPartAuthorizedGroup();
        //初始化ldap认证用户组
        insertLdapAuthorizedGroup();
        //如果是Portal产品，初始化数据中心角色
        insertDataCenterRole();
        //如果是Portal产品，初始化PORTAL_VIEWER角色
        insertPortalViewerRole();
        // Stores the highest updater version. On the next init, getCurrentSpecVersion should
        // return it, so applyUpdatersAfter selects no updater and none re-run over the freshly
        // created tables.
        inertSpecVersion(getLastSpecVersion());
        return true;
    }


    /**
     * Base class for one upgrade step. specVersion is set through the chained setter, for example
     * setSpecVersion(50273) returns the same updater. If the version is never set it stays 0, and
     * such an updater is selected only when the stored version is negative.
     */
    public abstract static class DatabaseUpdater {
        private long specVersion;

        abstract void runUpdate() throws SQLException;

        long getSpecVersion() {
            return specVersion;
        }

        DatabaseUpdater setSpecVersion(long specVersion) {
            this.specVersion = specVersion;
            return this;
        }
    }


    /**
     * 补充PORTAL_VIEWER角色的Updater
     */
    protected class PortalViewerUpdater extends DatabaseUpdater {

        /**
         * This is an inner class, so it can call the enclosing initializer's
         * insertPortalViewerRole and must be created from an instance. It leaves specVersion at 0
         * until setSpecVersion is called.
         */
        PortalViewerUpdater() {
        }

        @Override
        void runUpdate() throws SQLException {
            // Reuses the seeding helper, so the upgrade adds PORTAL_VIEWER only on portal
            // products, the same as a fresh install does.
            insertPortalViewerRole();
        }
    }

    /**
     * Creates the NOPASSWORD role and the THIRD_PART_AUTHORIZED group and links them by the ids
     * that insertRole and insertUserGroup return. Non-portal products also link an UNAUTHORIZED
     * role to the same group.
     */
    void insertThirdPartAuthorizedGroup() throws SQLException {
        int noPasswdRole = insertRole(new Role("NOPASSWORD", resourceManager.message(SecurityManageResource.ROLE_DESCRIPTION_NO_PW)));
        int thirdPartGroup = insertUserGroup(new UserGroup("THIRD_PART_AUTHORIZED", ""));
        insertUserGroupRole(thirdPartGroup, noPasswdRole);
        //如果是Server产品，初始化未认证角色
        if (!ProductTypeUtil.isPortal()) {
            int unAuthorized = insertRole(new Role("UNAUTHORIZED", ""));
            insertUserGroupRole(thirdPartGroup, unAuthorized);
        }
    }

    void insertDataCenterRole() throws SQLException {
        //如果是Portal产品，初始化数据中心角色
        if (ProductTypeUtil.isPortal()) {
            insertRole(new Role("DATA_CENTER", resourceManager.message(SecurityManageResource.ROLE_DESCRIPTION_DATA_CENTER)));
        }
    }

    void insertPortalViewerRole() throws SQLException {
        //如果是Portal产品，初始化PORTAL_VIEWER角色
        if (ProductTypeUtil.isPortal()) {
            insertRole(new Role("PORTAL_VIEWER", resourceManager.message(SecurityManageResource.ROLE_DESCRIPTION_PORTAL_VIEWER)));
        }
    }

    /**
     * The LDAP group is created with no roles attached.
     */
    void insertLdapAuthorizedGroup() throws SQLException {
        insertUserGroup(new UserGroup("LDAP_AUTHORIZED", ""));
    }

    void insertRoles(List<Role> roles) throws SQLException {
        for (Role r : roles) {
            insertRole(r);
        }
    }

    /**
     * Implement this method and put each DatabaseUpdater instance into list.<br/>
     * These DatabaseUpdaters will be executed in order by the spec version.
     *
     * @return DatabaseUpdater instance list.
     */
    public abstract List<DatabaseUpdater> getAllDatabaseUpdaters() throws SQLException;

    public abstract long getCurrentSpecVersion() throws SQLException;

    public abstract boolean isTableExisted(String propertiesTableName) throws SQLException;

    public abstract int insertRole(Role role) throws SQLException;

    public abstract int insertUserGroup(UserGroup userGroup) throws SQLException;

    /**
     * 初始化主服务数据库表，根据真实产品情况有一点区别。
     */
    public abstract void createNecessaryTables() throws SQLException;

    /**
     * 初始化UserGroupRole
     */
    public abstract void insertUserGroupRole(int userGroupId, int roleId) throws SQLException;

    /**
     * Runs the updaters newer than specVersion, oldest first. Example: with a stored 50270 and
     * updaters at 50100, 50273 and 50271, it runs 50271 then 50273 and skips 50100. An updater
     * equal to the stored version is also skipped, because the test is strictly greater. If one
     * runUpdate throws, the later ones do not run and init never reaches updateSpecVersion.
     */
    void applyUpdatersAfter(long specVersion) throws SQLException {
        List<DatabaseUpdater> updaters = getAllDatabaseUpdaters();
        List<DatabaseUpdater> needUpdateInVerDescOrder = new LinkedList<DatabaseUpdater>();
        for (DatabaseUpdater updater : updaters) {
            if (updater.getSpecVersion() > specVersion)
                needUpdateInVerDescOrder.add(updater);
        }

        Collections.sort(needUpdateInVerDescOrder, new Comparator<DatabaseUpdater>() {
            @Override
            public int compare(DatabaseUpdater o1, DatabaseUpdater o2) {
                return (int) (o1.getSpecVersion() - o2.getSpecVersion());
            }
        });

        for (DatabaseUpdater updater : needUpdateInVerDescOrder) {
            // apply updates newer than specVersion, in ascending order
            updater.runUpdate();
        }
    }

    /**
     * Returns the highest version among all updaters, whatever their list order. It returns -1
     * when getAllDatabaseUpdaters gives an empty list.
     */
    public long getLastSpecVersion() throws SQLException {
        long maxv = -1;

        for (DatabaseUpdater updater : getAllDatabaseUpdaters()) {
            maxv = updater.getSpecVersion() > maxv ? updater.getSpecVersion() : maxv;
        }

        return maxv;
    }

    /**
     * init calls updateSpecVersion when the properties table already exists, and inertSpecVersion
     * right after creating the tables on a fresh install.
     */
    public abstract void updateSpecVersion(long newVer) throws SQLException;

    public abstract void inertSpecVersion(long ver) throws SQLException;
}

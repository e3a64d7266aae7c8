/*
 * Sets up or upgrades the certificate storage database, while subclasses supply the
 * storage-specific table checks, inserts and version records. init() creates the tables when the
 * properties table is missing. Otherwise it runs every DatabaseUpdater whose version is above the
 * stored one, in ascending version order, and then stores the highest updater version. The
 * package-level helpers insert default roles and user groups through the abstract insert methods,
 * and some of them act only on portal products.
 */
package com.torrerio.services.cert.storages;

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
 * 存储初始化器
 */
public abstract class BCAbstractStorageInitializer {

    private static final String PROPERTIES_TABLE = "properties";

    private static final TypedResourceManager<SecurityManageResource> resourceManager = new TypedResourceManager<SecurityManageResource>(SecurityManageResource.class);

    public static final String PRODUCT_VERSION = "8.0.1";


    /**
     * 初始化数据库
     *
     * @throws SQLException
     */
    public boolean init() throws SQLException {

        // The properties table marks an existing database, so its presence selects the upgrade
        // path. The return value is true only when tables were created here.
        if (isTableExisted(PROPERTIES_TABLE)) {
            //库存在，升级库
            long lastVersion = getCurrentSpecVersion();
            applyUpdatersAfter(lastVersion);
            // The stored version becomes the highest version among all updaters, not only those
            // just applied. With no updaters at all, this value is -1.
            updateSpecVersion(getLastSpecVersion());
            return false;
        } else {
            //建表
            createNecessaryTables();
        }

        return true;
    }


    public abstract void insertUserGroupRole(int userGroupId, int roleId) throws SQLException;

    public abstract int insertRole(Role role) throws SQLException;

    public abstract int insertUserGroup(UserGroup userGroup) throws SQLException;

    public abstract void createNecessaryTables() throws SQLException;

    /**
     * Scans all updaters for the largest version, starting from -1; for versions 3, 7 and 5 the
     * result is 7.
     */
    public long getLastSpecVersion() throws SQLException {
        List<DatabaseUpdater> allDatabaseUpdaters = getAllDatabaseUpdaters();
        long lastVersion = -1;

        for (DatabaseUpdater updater : allDatabaseUpdaters) {
            if (updater.getVersion() > lastVersion) {
                lastVersion = updater.getVersion();
            }
        }
        return lastVersion;
    }

    public abstract void inertSpecVersion(long lastVersion) throws SQLException;

    public abstract void updateSpecVersion(long lastVersion) throws SQLException;

    public abstract List<DatabaseUpdater> getAllDatabaseUpdaters() throws SQLException;


    /**
     * One upgrade step keyed by a version. The version stays 0 until setVersion is called, and
     * setVersion returns the updater so the call can be chained after construction.
     */
    public abstract static class DatabaseUpdater {
        private long version;

        abstract void applyUpdate() throws SQLException;

        long getVersion() {
            return version;
        }

        DatabaseUpdater setVersion(long version) {
            this.version = version;
            return this;
        }
    }

    public abstract long getCurrentSpecVersion() throws SQLException;

    public abstract boolean isTableExisted(String table) throws SQLException;


    /**
     * Upgrade step that adds the PORTAL_VIEWER role; on non-portal products it runs but inserts
     * nothing.
     */
    protected class PortalViewerUpdater extends DatabaseUpdater {

        PortalViewerUpdater() {
        }

        @Override
        void applyUpdate() throws SQLException {
            insertPortalViewerRole();
        }
    }

    /**
     * The ids returned by insertRole and insertUserGroup are needed before the role can be linked
     * to the group. On non-portal products, the THIRD_PART_AUTHORIZED group also gets an
     * UNAUTHORIZED role.
     */
    void insertDefaultRoles() throws SQLException {
        Role noRole = new Role("NOPASSWORD", resourceManager.message(SecurityManageResource.ROLE_DESCRIPTION_NO_PW));
        int id = insertRole(noRole);

        UserGroup thirdpartAuthorized = new UserGroup("THIRD_PART_AUTHORIZED", "");
        int groupId = insertUserGroup(thirdpartAuthorized);

        insertUserGroupRole(groupId, id);
        if (!ProductTypeUtil.isPortal()) {
            Role unAuthorized = new Role("UNAUTHORIZED", "");
            int unAuthorizedRoleId = insertRole(unAuthorized);
            insertUserGroupRole(groupId, unAuthorizedRoleId);
        }

    }

    void insertDataCenterRole() throws SQLException {
        if (ProductTypeUtil.isPortal()) {
            Role dataCenterRole = new Role("DATA_CENTER", resourceManager.message(SecurityManageResource.ROLE_DESCRIPTION_DATA_CENTER));
            insertRole(dataCenterRole);
        }
    }

    void insertPortalViewerRole() throws SQLException {
        if (ProductTypeUtil.isPortal()) {
            Role dataCenterRole = new Role("PORTAL_VIEWER", resourceManager.message(SecurityManageResource.ROLE_DESCRIPTION_PORTAL_VIEWER));
            insertRole(dataCenterRole);
        }

    }

    void insertLdapUserGroup() throws SQLException {
        UserGroup ldapGroup = new UserGroup("LDAP_AUTHORIZED", "");
        insertUserGroup(ldapGroup);
    }

    void insertRoles(List<Role> roles) throws SQLException {
        for (Role role : roles) {
            insertRole(role);
        }
    }

    /**
     * For a stored version of 5 and updaters at 3, 8 and 6, only 6 and 8 are kept, and they run as
     * 6 then 8. An updater at exactly 5 is skipped.
     */
    void applyUpdatersAfter(long lastVersion) throws SQLException {
        List<DatabaseUpdater> databaseUpdaters = getAllDatabaseUpdaters();

        List<DatabaseUpdater> afterThisVersionUpdaters = new LinkedList<DatabaseUpdater>();

        for (DatabaseUpdater databaseUpdater : databaseUpdaters) {
            if (databaseUpdater.getVersion() > lastVersion) {
                afterThisVersionUpdaters.add(databaseUpdater);
            }
        }

        Collections.sort(afterThisVersionUpdaters, new Comparator<DatabaseUpdater>() {
            @Override
            public int compare(DatabaseUpdater o1, DatabaseUpdater o2) {
                return (int) (o1.getVersion() - o2.getVersion());
            }
        });
        for (DatabaseUpdater updater : afterThisVersionUpdaters) {
            updater.applyUpdate();
        }
    }
}

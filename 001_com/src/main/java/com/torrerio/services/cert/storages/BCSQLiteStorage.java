/*
 * Stores blockchain certificate records in a SQLite database, reads them back in pages, and checks
 * user accounts for expiry, lockout and password match. A data source is built from a setting. It
 * points either at the setting's own URI or at a database file found in a configuration directory,
 * and the initializer runs each time a source is set. Each listing runs through callWithReadLock
 * and each change through callInTransaction. Both hand a fresh connection to a BCConnectionAware
 * callback under one shared read-write lock and close it afterwards. Changes commit on success and
 * roll back on any exception, which is rethrown wrapped in IllegalStateException.
 */
package com.torrerio.services.cert.storages;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.torrerio.server.config.SQLiteSecurityInfoStorageSetting;
import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.services.cert.BCAdminCert;
import com.torrerio.services.cert.BCUserCert;
import com.torrerio.services.cert.QueryResult;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.security.AuthenticateUsernamePasswordResult;
import com.torrerio.services.security.AuthenticateUsernamePasswordResultType;
import com.torrerio.services.security.DefaultServiceBeanPermissionDAOConstants;
import com.torrerio.services.security.MixedPermissions;
import com.torrerio.services.security.RolePermissions;
import com.torrerio.services.security.SQLiteDataSource;
import com.torrerio.services.security.UserAuthenticateFailedCounter;
import com.torrerio.services.util.CollectionUtils;
import com.torrerio.services.util.SQLiteUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.sql.DataSource;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.credential.PasswordService;

public class BCSQLiteStorage implements BCStorage {
    /**
     * Current data source, replaced by configureDataSource and read by every public operation, so
     * one must be set through setSetting, resetStorageSetting or setSecurityDataSource before any
     * other call.
     */
    private SQLiteDataSource securityDataSource;

    /**
     * One lock pair guards all database access of this instance: listings share the read lock,
     * while every change takes the write lock, so changes exclude each other and all listings.
     */
    private ReadWriteLock rwLock = new ReentrantReadWriteLock();
    protected Lock rLock = rwLock.readLock();
    protected Lock wLock = rwLock.writeLock();

    private PasswordService passwordService;
    /**
     * In-memory failure counters keyed by username, kept across authentications; entries are only
     * added, on a wrong password, and never removed in this class.
     */
    private ConcurrentHashMap<String, UserAuthenticateFailedCounter> failedCounters = new ConcurrentHashMap<>();

    private Set<String> emptySet = Collections.emptySet();

    /**
     * Password-check result that also reports whether this call tipped the user into the locked
     * state.
     */
    private class NeedLockUserAuthenticateUsernamePasswordResult extends AuthenticateUsernamePasswordResult {
        boolean locked;
    }

    /**
     * Expiry-check result; expired is set only when an expiration time exists and has already
     * passed.
     */
    private class AccountExpiredCheckAuthenticateUsernamePasswordResult extends AuthenticateUsernamePasswordResult {
        boolean expired;
    }

    /**
     * Gathers one role's permission rows into separate permit and deny lists, then turns them into
     * a RolePermissions holding two MixedPermissions.
     */
    private static class ResolvingRolePermission {
        List<String> componentPermitted = new LinkedList<>();
        List<String> componentDenied = new LinkedList<>();

        List<String> instancePermitted = new LinkedList<>();
        List<String> instanceDenied = new LinkedList<>();

        boolean publishEnabled = false;

        /**
         * Builds a new RolePermissions from the four lists through CollectionUtils.toArray;
         * publishEnabled is carried over unchanged.
         */
        public RolePermissions toRolePermission() {
            RolePermissions rolePermissions = new RolePermissions();
            rolePermissions.publishEnabled = publishEnabled;
            rolePermissions.componentManagerPermissions = new MixedPermissions();
            rolePermissions.componentManagerPermissions.denied = CollectionUtils.toArray(componentDenied);
            rolePermissions.componentManagerPermissions.permitted = CollectionUtils.toArray(componentPermitted);

            rolePermissions.instanceAccessPermissions = new MixedPermissions();
            rolePermissions.instanceAccessPermissions.denied = CollectionUtils.toArray(instanceDenied);
            rolePermissions.instanceAccessPermissions.permitted = CollectionUtils.toArray(instancePermitted);
            return rolePermissions;
        }

        /**
         * Routes one row by its type code. Codes 3 and 7 test the object bits with the matching
         * DefaultServiceBeanPermissionDAOConstants check and file the instance name as permitted
         * or denied. Code 8 only turns publishing on and keeps no name, and any other code is
         * dropped. Example: type 7 with an object for which isAllowAccessService returns false
         * adds the name to instanceDenied.
         */
        void addPermission(int permissionType, String permissionInstance, int permissionObject) {
            List<String> items = null;
            switch (permissionType) {
                case 3: {
                    boolean access = DefaultServiceBeanPermissionDAOConstants.isAllowManageComponent(permissionObject);
                    items = access ? componentPermitted : componentDenied;
                    break;
                }
                case 7: {
                    boolean access = DefaultServiceBeanPermissionDAOConstants.isAllowAccessService(permissionObject);
                    items = access ? instancePermitted : instanceDenied;
                    break;
                }
                case 8: {
                    publishEnabled = true;
                    break;
                }
                default: {
                    break;
                }
            }
            // items stays null for code 8 and unknown codes, so no name is recorded for them.
            if (items != null) {
                items.add(permissionInstance);
            }
        }
    }

    public PasswordService getPasswordService() {
        return passwordService;
    }

    /**
     * Builds, installs and initializes a new source from the setting; unlike resetStorageSetting,
     * it does not dispose a source that is already set.
     */
    public void setSetting(SQLiteSecurityInfoStorageSetting setting) {
        configureDataSource(setting);
    }

    /**
     * Only stores the URL on a new source; no connection is opened here.
     */
    private SQLiteDataSource createDataSource(String url) {
        SQLiteDataSource ds = new SQLiteDataSource();
        ds.setUrl(url);
        return ds;
    }

    /**
     * Keeps the source, then runs BCSQLiteStorageInitializer on a newly opened connection. A
     * SQLException from opening or initializing is swallowed, so the source stays installed even
     * when initialization did not finish.
     */
    @Override
    public void setSecurityDataSource(SQLiteDataSource securityDataSource) {
        this.securityDataSource = securityDataSource;
        try {
            Connection connection = this.securityDataSource.getConnection();
            (new BCSQLiteStorageInitializer(connection)).init();
        } catch (SQLException ignored) {
        }
    }

    /**
     * The insert runs inside one write transaction; any failure rolls back and reaches the caller
     * as IllegalStateException.
     */
    @Override
    public void addBCUserCert(final BCUserCert bcUserCert) {
        callWithWriteLock(securityDataSource, new AddBCUserCertCallable(bcUserCert));
    }

    @Override
    public void addBCAdminCert(final BCAdminCert bcAdminCert) {
        callWithWriteLock(securityDataSource, new AddBCAdminCertCallable(bcAdminCert));
    }

    /**
     * Hands both the previous name and the new values to the callable, inside one write
     * transaction.
     */
    @Override
    public void alterBCUserCert(String oldName, BCUserCert bcUserCert) {
        callWithWriteLock(securityDataSource, new AlterBCUserCertCallable(oldName, bcUserCert));
    }

    @Override
    public void alterBCAdminCert(String oldName, BCAdminCert bcAdminCert) {
        callWithWriteLock(securityDataSource, new AlterBCAdminCertCallable(oldName, bcAdminCert));
    }

    /**
     * Adds prefix plus each element to set; a null or empty collection leaves set unchanged.
     * Example: prefix "r:" with ["a","b"] adds "r:a" and "r:b".
     */
    private void addPrefixed(Set<String> set, Collection<? extends String> collection, String prefix) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        for (String i : collection) {
            set.add(prefix + i);
        }
    }


    /**
     * Runs under the shared read lock with no commit. The anonymous callback reads the connection
     * field, which callWithReadLock fills in just before call().
     */
    @Override
    public QueryResult<BCUserCert> getBCUserCerts(final int startIndex, final int expectCount) {
        return callWithReadLock(securityDataSource, new BCConnectionAware<QueryResult<BCUserCert>>() {
            @Override
            public QueryResult<BCUserCert> call() throws SQLException {
                return queryUserCerts(connection, startIndex, expectCount);
            }
        });
    }

    @Override
    public QueryResult<BCAdminCert> getBCAdminCerts(final int startIndex, final int expectCount) {
        return callWithReadLock(securityDataSource, new BCConnectionAware<QueryResult<BCAdminCert>>() {
            @Override
            public QueryResult<BCAdminCert> call() throws SQLException {
                return queryAdminCerts(connection, startIndex, expectCount);
            }
        });
    }

    @Override
    public Map<String, AuthorizeSetting> getInstanceAuthorisations() {
        return null;
    }

    /**
     * A null or empty array returns without touching the database; otherwise the names go to
     * DeleteInStringArray with an IN-list template, giving one delete inside a write transaction.
     */
    @Override
    public void removeBCUserCerts(String[] bcUserCerts) {
        if (ArrayUtils.isEmpty(bcUserCerts)) {
            return;
        }
        callWithWriteLock(securityDataSource, new DeleteInStringArray("delete from bccerts where name in (%s);", bcUserCerts));
    }

    /**
     * Uses the same statement as user removal: it filters only on name, not on isAdmin, so any
     * certificate with a listed name is removed.
     */
    @Override
    public void removeBCAdminCerts(String[] bcAdminCerts) {
        if (ArrayUtils.isEmpty(bcAdminCerts)) {
            return;
        }
        callWithWriteLock(securityDataSource, new DeleteInStringArray("delete from bccerts where name in (%s);", bcAdminCerts));
    }

    /**
     * Needs a source to have been set, since securityDataSource is used without a null check.
     */
    @Override
    public void dispose() {
        securityDataSource.dispose();
    }

    /**
     * Any other setting type raises IllegalArgumentException before anything changes; otherwise
     * the current source, if any, is disposed before the new one is built and initialized.
     */
    @Override
    public void resetStorageSetting(SecurityInfoStorageSetting setting) {
        if (!(setting instanceof SQLiteSecurityInfoStorageSetting)) {
            throw new IllegalArgumentException("only recieve SQLiteSecurityInfoStorageSetting");
        }

        if (this.securityDataSource != null) {
            this.securityDataSource.dispose();
        }

        configureDataSource((SQLiteSecurityInfoStorageSetting) setting);
    }

    /**
     * The setting's URI is only the fallback; resolveFileUrl may replace it with the blockchain
     * database file in the configuration directory.
     */
    private void configureDataSource(SQLiteSecurityInfoStorageSetting setting) {
        securityDataSource = createDataSource(resolveFileUrl(setting.getSecurityFileURI(), BLOCKCHAIN_DB_FILE));
        setSecurityDataSource(securityDataSource);
    }

    /**
     * Lookup order is the iserver.config system property, then the iserver_config environment
     * variable, then defaultUrl. Example: a property value of /opt/conf, with
     * /opt/conf/iserver-blockchain.db present, gives "jdbc:sqlite:/opt/conf/iserver-blockchain.db"
     * on a system whose separator is "/".
     */
    private String resolveFileUrl(String defaultUrl, String fileName) {
        String configPath = System.getProperty("iserver.config", "");
        // The property defaults to "", so an unset property falls through to the environment;
        // getenv can return null, which isEmpty also treats as empty.
        if (StringUtils.isEmpty(configPath)) {
            configPath = System.getenv("iserver_config");
        }
        if (StringUtils.isEmpty(configPath)) {
            return defaultUrl;
        }
        File server = new File(configPath, fileName);
        // The URL is used only when the file already exists; otherwise the configured default is
        // kept, so an empty directory never yields a new database path.
        return server.exists() ? (JDBC_SQLITE_PREFIX + configPath + File.separator + fileName) : defaultUrl;
    }

    private static final String BLOCKCHAIN_DB_FILE = "iserver-blockchain.db";

    private static final String SERVICES_DB_FILE = "iserver-services.db";

    private static final String JDBC_SQLITE_PREFIX = "jdbc:sqlite:";

    private volatile List<String> instanceNames;

    /**
     * Takes the read lock before opening the connection and releases it only after closing it. Any
     * exception, including one thrown by call(), is wrapped in IllegalStateException, with no
     * commit or rollback.
     */
    private <T> T callWithReadLock(DataSource ds, BCConnectionAware<T> callable) {
        Connection connection = null;
        try {
            rLock.lock();
            connection = ds.getConnection();
            // The callable reads this field inside call(), so it must be assigned first.
            callable.connection = connection;
            return callable.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            try {
                SQLiteUtil.close(connection);
            } finally {
                rLock.unlock();
            }
        }
    }

    /**
     * Every change goes through the exclusive write lock and a committed transaction.
     */
    private <T> T callWithWriteLock(DataSource ds, BCConnectionAware<T> callable) {
        return callInTransaction(ds, callable, false);
    }

    <T> T callInTransaction(DataSource ds, BCConnectionAware<T> callable, boolean readonly) {
        // Commit happens only after call() returns normally; any exception, including one from
        // commit, triggers a rollback and is rethrown wrapped.
        Connection connection = null;
        try {
            wLock.lock();
            connection = ds.getConnection();
            callable.connection = connection;

            T result = callable.call();
            connection.commit();
            return result;
        } catch (Exception e) {
            // The connection is still null if getConnection failed, a case rollbackQuietly
            // handles.
            rollbackQuietly(connection);
            throw new IllegalStateException(e);
        } finally {
            try {
                SQLiteUtil.close(connection);
            } finally {
                wLock.unlock();
            }
        }
    }

    /**
     * Rollback errors are swallowed, so the original failure is the one that propagates.
     */
    private static void rollbackQuietly(Connection connection) {
        try {
            if (connection != null) {
                connection.rollback();
            }
        } catch (SQLException ignored) {
        }
    }

    /*
     * 查询blockchain用户证书所有字段，根据startIndex和expectCount分页查询
     * */
    private QueryResult<BCUserCert> queryUserCerts(Connection connection, int startIndex, int expectCount) throws SQLException {
        // totalCount covers all non-admin rows regardless of the page; countUserCerts gives 0 if
        // its query fails.
        QueryResult<BCUserCert> result = new QueryResult<>();
        result.totalCount = countUserCerts(connection);

        Statement statement = null;
        ResultSet resultSet = null;
        List<BCUserCert> list = new LinkedList<>();
        try {
            // Paging applies unless both values are non-positive. Example: 0 and 10 give the first
            // ten rows by name, while 0 and 0 give every row in no set order. 5 and 0 give "limit
            // 5,0", which returns nothing, and 5 and -1 give every row from the sixth on, since
            // SQLite treats a negative limit as no limit.
            if (startIndex <= 0 && expectCount <= 0) {
                statement = connection.createStatement();
                resultSet = statement.executeQuery("select parentcertname,name,registername,registerpassword,caname,capassword,orgs,channels,orderers,peers,chaincodes,dataservicenames,mapservicenames,createtime,importtime,expiretime,description,stat,filepath,isadmin,fileContent from bccerts where isAdmin = 0 ;");
            } else {
                // In SQLite "limit ?,?" takes the offset first and the row count second, matching
                // the two setInt calls.
                statement = connection.prepareStatement("select parentcertname,name,registername,registerpassword,caname,capassword,orgs,channels,orderers,peers,chaincodes,dataservicenames,mapservicenames,createtime,importtime,expiretime,description,stat,filepath,isadmin,fileContent from bccerts where isAdmin = 0 order by name limit ?,?;");
                ((PreparedStatement) statement).setInt(1, startIndex);
                ((PreparedStatement) statement).setInt(2, expectCount);
                resultSet = ((PreparedStatement) statement).executeQuery();
            }
            // Columns are read by position, so the select list must keep this order for all 21
            // getters.
            while (resultSet.next()) {
                BCUserCert userCert = new BCUserCert();
                userCert.parentCertName = resultSet.getString(1);
                userCert.name = resultSet.getString(2);
                userCert.registerName = resultSet.getString(3);
                userCert.registerPassword = resultSet.getString(4);
                userCert.caName = resultSet.getString(5);
                userCert.caPassword = resultSet.getString(6);
                userCert.orgs = resultSet.getString(7);
                userCert.channels = resultSet.getString(8);
                userCert.orderers = resultSet.getString(9);
                userCert.peers = resultSet.getString(10);
                userCert.chaincodes = resultSet.getString(11);
                userCert.dataServiceNames = resultSet.getString(12);
                userCert.mapServiceNames = resultSet.getString(13);
                userCert.createTime = resultSet.getString(14);
                userCert.importTime = resultSet.getString(15);
                userCert.expireTime = resultSet.getString(16);
                userCert.description = resultSet.getString(17);
                userCert.status = resultSet.getString(18);
                userCert.filePath = resultSet.getString(19);
                // isadmin is stored as an integer; any nonzero value reads as true.
                userCert.isAdmin = (resultSet.getInt(20) == 0) ? false : true;
                userCert.fileContent = resultSet.getString(21);
                list.add(userCert);
            }
        } finally {
            // Closes only the result set and statement; null keeps the connection open for the
            // user lookup below.
            SQLiteUtil.closeQuietly(resultSet, statement, null);
        }

        // One list is reused for every certificate: it is cleared per certificate and copied out
        // by toArray, so each certificate gets its own array.
        List<String> users = new ArrayList<>();
        // Prepared once and rebound per certificate; usernames are linked through
        // username_bccerts.bccertid to bccerts.id and matched on the certificate name.
        PreparedStatement preparedStatement = connection.prepareStatement("select username from username_bccerts as a join bccerts as g on g.id = a.bccertid where g.name = ?;");
        try {
            for (BCUserCert bcuser : list) {
                users.clear();
                preparedStatement.setString(1, bcuser.name);
                resultSet = preparedStatement.executeQuery();
                try {
                    while (resultSet.next()) {
                        users.add(resultSet.getString(1));
                    }
                    // A certificate with no linked usernames gets an empty array, not null.
                    bcuser.users = users.toArray(new String[users.size()]);
                } finally {
                    resultSet.close();
                }
            }
        } finally {
            preparedStatement.close();
        }
        result.records = list;
        return result;
    }

    /**
     * A query error is printed and swallowed, giving 0 so the listing itself can continue.
     */
    private int countUserCerts(Connection connection) {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        int totalCount = 0;
        try {
            connection.prepareStatement("select count(*) from bccerts  where isAdmin = 0 ;");
            statement = connection.prepareStatement("select count(*) from bccerts  where isAdmin = 0 ;");

            resultSet = statement.executeQuery();
            // count(*) yields a single row, so the loop just keeps its value.
            while (resultSet.next()) {
                totalCount = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SQLiteUtil.closeQuietly(resultSet, statement, null);
        }
        return totalCount;
    }

    /**
     * Same as countUserCerts, but for admin rows.
     */
    private int countAdminCerts(Connection connection) {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        int totalCount = 0;
        try {
            statement = connection.prepareStatement("select count(*) from bccerts  where isAdmin = 1 ;");
            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                totalCount = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SQLiteUtil.closeQuietly(resultSet, statement, null);
        }
        return totalCount;
    }

    private QueryResult<BCAdminCert> queryAdminCerts(Connection connection, int startIndex, int expectCount) throws SQLException {
        // Same paging rule and column layout as queryUserCerts, filtered on isAdmin = 1; column 1,
        // parentcertname, is selected but not copied onto the admin certificate.
        QueryResult<BCAdminCert> result = new QueryResult<>();
        result.totalCount = countAdminCerts(connection);
        Statement statement = null;
        ResultSet resultSet = null;
        List<BCAdminCert> list = new LinkedList<>();
        try {
            if (startIndex <= 0 && expectCount <= 0) {
                statement = connection.createStatement();
                resultSet = statement.executeQuery("select parentcertname,name,registername,registerpassword,caname,capassword,orgs,channels,orderers,peers,chaincodes,dataservicenames,mapservicenames,createtime,importtime,expiretime,description,stat,filepath,isadmin,fileContent from bccerts where isAdmin = 1 ;");
            } else {
                statement = connection.prepareStatement("select parentcertname,name,registername,registerpassword,caname,capassword,orgs,channels,orderers,peers,chaincodes,dataservicenames,mapservicenames,createtime,importtime,expiretime,description,stat,filepath,isadmin,fileContent from bccerts where isAdmin = 1 order by name limit ?,?;");
                ((PreparedStatement) statement).setInt(1, startIndex);
                ((PreparedStatement) statement).setInt(2, expectCount);
                resultSet = ((PreparedStatement) statement).executeQuery();
            }
            while (resultSet.next()) {
                BCAdminCert adminCert = new BCAdminCert();
                adminCert.name = resultSet.getString(2);
                adminCert.registerName = resultSet.getString(3);
                adminCert.registerPassword = resultSet.getString(4);
                adminCert.caName = resultSet.getString(5);
                adminCert.caPassword = resultSet.getString(6);
                adminCert.orgs = resultSet.getString(7);
                adminCert.channels = resultSet.getString(8);
                adminCert.orderers = resultSet.getString(9);
                adminCert.peers = resultSet.getString(10);
                adminCert.chaincodes = resultSet.getString(11);
                adminCert.dataServiceNames = resultSet.getString(12);
                adminCert.mapServiceNames = resultSet.getString(13);
                adminCert.createTime = resultSet.getString(14);
                adminCert.importTime = resultSet.getString(15);
                adminCert.expireTime = resultSet.getString(16);
                adminCert.description = resultSet.getString(17);
                adminCert.status = resultSet.getString(18);
                adminCert.filePath = resultSet.getString(19);
                adminCert.isAdmin = (resultSet.getInt(20) == 0) ? false : true;
                adminCert.fileContent = resultSet.getString(21);
                list.add(adminCert);
            }
        } finally {
            SQLiteUtil.closeQuietly(resultSet, statement, null);
        }

        // For each admin certificate, collects names of rows whose parentcertname equals its name,
        // whatever their isAdmin value. A SQL error for one certificate is printed and leaves its
        // bcUserCerts unassigned.
        List<String> bcUserCerts = null;
        for (BCAdminCert bcAdminCert : list) {
            PreparedStatement preparedStatement = null;
            try {
                bcUserCerts = new ArrayList<>();
                // A new statement is prepared and closed for each certificate, unlike the single
                // reused statement in queryUserCerts.
                preparedStatement = connection.prepareStatement("select name from bccerts  where parentcertname = ?;");
                preparedStatement.setString(1, bcAdminCert.name);
                resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    bcUserCerts.add(resultSet.getString(1));
                }
                bcAdminCert.bcUserCerts = bcUserCerts.toArray(new String[bcUserCerts.size()]);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                SQLiteUtil.closeQuietly(resultSet, preparedStatement, null);
            }
        }

        PreparedStatement preparedStatement = null;
        try {
            // The subquery finds the bccerts id by name; the peer, channel and chaincode columns
            // are read below into org, channel and chaincode.
            preparedStatement = connection.prepareStatement("select peer,channel,chaincode from sub_bccerts  where bccertid = (select id from bccerts where name = ?);");
            for (BCAdminCert bcAdminCert : list) {
                // Each row first becomes its own one-entry channel-to-chaincode map filed under
                // the peer value, so orgMultimap holds one small map per row.
                ArrayListMultimap<String, Multimap<String, String>> orgMultimap = ArrayListMultimap.create();
                preparedStatement.setString(1, bcAdminCert.name);
                resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    Multimap<String, Multimap<String, String>> tmpOrgMap = ArrayListMultimap.create();
                    Multimap<String, String> peerMap = ArrayListMultimap.create();
                    String org = resultSet.getString(1);
                    String channel = resultSet.getString(2);
                    String chaincode = resultSet.getString(3);
                    peerMap.put(channel, chaincode);
                    tmpOrgMap.put(org, peerMap);
                    orgMultimap.putAll(tmpOrgMap);
                }
                //合并MAP中相同的key，将他们的V放入一个Multimap中
                for (Object key : orgMultimap.keySet().toArray()) {
                    Multimap<String, String> tmpOrgMap = ArrayListMultimap.create();
                    List<Multimap<String, String>> orgs = orgMultimap.get((String) key);
                    for (Multimap<String, String> element : orgs) {
                        tmpOrgMap.putAll(element);
                    }
                    orgMultimap.removeAll(key);
                    orgMultimap.put((String) key, tmpOrgMap);
                }
                // Converts to plain maps of peer to channel to chaincode list; the cast holds
                // because ArrayListMultimap.get returns a List. The example above becomes
                // {p1={c1=[cc1,cc2], c2=[cc3]}}, and an admin certificate with no rows gets an
                // empty map.
                Map<String, Map<String, List<String>>> entirePeers = new HashMap<>();
                for (Object key : orgMultimap.keySet().toArray()) {
                    Map<String, List<String>> tmpChannelsMap = new HashMap<>();
                    List<Multimap<String, String>> tmpChannelsMapMultimapsList = orgMultimap.get((String) key);
                    Multimap<String, String> channelMultimap = ArrayListMultimap.create();
                    for (Multimap<String, String> tmpChannelsMapMuti : tmpChannelsMapMultimapsList) {
                        for (String channelName : tmpChannelsMapMuti.keySet()) {
                            List<String> combinationList = (List<String>) tmpChannelsMapMuti.get(channelName);
                            Map<String, String> combination2Value = new HashMap<>();
                            tmpChannelsMap.put(channelName, combinationList);
                        }
                    }
                    entirePeers.put((String) key, tmpChannelsMap);

                }
                bcAdminCert.extendedInfo = entirePeers;
            }
        } finally {
            // Closes the last result set together with the statement; the connection stays open
            // for the caller to close.
            if (preparedStatement != null) {
                SQLiteUtil.closeQuietly(resultSet, preparedStatement, null);
            }
        }


        result.records = list;
        return result;
    }

    /**
     * Binds names in order to the placeholders of both countSQL and selectSQL, so each statement
     * needs exactly names.length of them. It returns the count and the first column of every
     * selected row.
     */
    private QueryResult<String> queryNames(Connection connection, String selectSQL, String countSQL, String[] names) throws SQLException {
        QueryResult<String> result = new QueryResult<>();

        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement(countSQL);
            for (int i = 0; i < names.length; ++i) {
                statement.setString(i + 1, names[i]);
            }
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                result.totalCount = resultSet.getInt(1);
            }
        } finally {
            SQLiteUtil.closeQuietly(resultSet, statement, connection);
        }

        List<String> list = new LinkedList<>();
        try {
            statement = connection.prepareStatement(selectSQL);
            for (int i = 0; i < names.length; ++i) {
                statement.setString(i + 1, names[i]);
            }
            resultSet = statement.executeQuery();

            while (resultSet.next()) {
                list.add(resultSet.getString(1));
            }
        } finally {
            SQLiteUtil.closeQuietly(resultSet, statement, connection);
        }

        result.records = list;
        return result;
    }

    /**
     * Checks only expiry. No user row gives DOEST_NOT_EXIST, a null or non-positive expirationtime
     * leaves the default type, and a time earlier than now, in epoch milliseconds, gives EXPIRED
     * with expired set. Example: a stored 1000 is long past, so the account reads as expired.
     */
    protected AccountExpiredCheckAuthenticateUsernamePasswordResult doAuthenticate(Connection conn, String username) throws SQLException {
        AccountExpiredCheckAuthenticateUsernamePasswordResult result = new AccountExpiredCheckAuthenticateUsernamePasswordResult();

        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = conn.prepareStatement("select expirationtime from users where username = ?");
            statement.setString(1, username);
            resultSet = statement.executeQuery();
            if (!resultSet.next()) {
                result.type = AuthenticateUsernamePasswordResultType.DOEST_NOT_EXIST;
                return result;
            }
            // getObject keeps a null column distinct from 0, which getLong would not.
            Long expirationTime = (Long) resultSet.getObject(1);
            // 未设置过期时间（为空或不大于0）时不检查
            if (expirationTime == null || expirationTime <= 0) {
                return result;
            }
            // 账户已过期
            if (System.currentTimeMillis() > expirationTime) {
                result.type = AuthenticateUsernamePasswordResultType.EXPIRED;
                result.expired = true;
            }
        } finally {
            SQLiteUtil.closeQuietly(resultSet, statement, null);
        }
        return result;
    }

    /**
     * Checks the lock period first, then the password digest, then the extended-storage field; a
     * missing user gives DOEST_NOT_EXIST.
     */
    protected NeedLockUserAuthenticateUsernamePasswordResult doAuthenticate(Connection conn, String username, char[] password) throws SQLException {
        NeedLockUserAuthenticateUsernamePasswordResult result = new NeedLockUserAuthenticateUsernamePasswordResult();

        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = conn.prepareStatement("select password, extendedstorate, lockedtimestamp from users where username = ?");
            statement.setString(1, username);
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                // 用户仍在锁定期内
                String lockedTimestamp = resultSet.getString(3);
                // A user still inside the lock period gets LOCKED before the password is compared,
                // so even a correct password does not end the lock early.
                if (!UserAuthenticateFailedCounter.isLockOverTime(lockedTimestamp)) {
                    result.type = AuthenticateUsernamePasswordResultType.LOCKED;
                    return result;
                }

                String passwordDigest = resultSet.getString(1);
                if (!StringUtils.isEmpty(passwordDigest)) {
                    // Shiro's PasswordService compares the plain password with the stored digest.
                    boolean match = getPasswordService().passwordsMatch(password, passwordDigest);
                    result.type = match ? AuthenticateUsernamePasswordResultType.VALIED : AuthenticateUsernamePasswordResultType.INVALID;
                    if (result.type == AuthenticateUsernamePasswordResultType.INVALID) {
                        // putIfAbsent makes racing threads share whichever counter was stored
                        // first, so every failure for a username lands on one object; the new
                        // counter is discarded if one already exists.
                        UserAuthenticateFailedCounter counter = new UserAuthenticateFailedCounter();
                        UserAuthenticateFailedCounter concurrentCounter = failedCounters.putIfAbsent(username, counter);
                        if (concurrentCounter == null) {
                            concurrentCounter = counter;
                        }
                        // Only when the shared counter says to lock does the result turn LOCKED
                        // with locked set; lockedtimestamp is not written here, and the flag
                        // reports the decision.
                        if (concurrentCounter.shouldLock()) {
                            result.type = AuthenticateUsernamePasswordResultType.LOCKED;
                            result.locked = true;
                        }
                    }
                } else {
                    // With no stored digest, a non-empty extendedstorate value gives EXTENDED and
                    // carries that value in the result, while an empty one gives INVALID.
                    String extendedStorage = resultSet.getString(2);
                    if (StringUtils.isEmpty(extendedStorage)) {
                        result.type = AuthenticateUsernamePasswordResultType.INVALID;
                    } else {
                        result.type = AuthenticateUsernamePasswordResultType.EXTENDED;
                        result.extendedStorage = extendedStorage;
                    }
                }
            } else {
                result.type = AuthenticateUsernamePasswordResultType.DOEST_NOT_EXIST;
            }
        } finally {
            SQLiteUtil.closeQuietly(resultSet, statement, null);
        }
        return result;
    }
}

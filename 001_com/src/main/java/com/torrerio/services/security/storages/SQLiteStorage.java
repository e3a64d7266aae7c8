/*
 * Stores users, groups, roles, OAuth bindings, lock timestamps and password history in one SQLite
 * database, and principal-by-resource permission rows in a second, serving both login checks and
 * authorization lookups. Every public operation goes through executeRead or doExecuteWrite. These
 * take the shared read lock or the exclusive write lock of one ReentrantReadWriteLock, open a
 * connection from the chosen data source, hand it to a ConnectionAware callback and close it
 * afterwards; writes commit on success and roll back on failure. Writes through
 * executeWriteAndRefresh also rebuild the in-memory set of services open to ROLE^EVERYONE. The
 * data sources must be installed first, through setSetting, resetStorageSetting or the two
 * setters.
 */
package com.torrerio.services.security.storages;

import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.server.config.SQLiteSecurityInfoStorageSetting;
import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.AuthenticateUsernamePasswordResult;
import com.torrerio.services.security.AuthenticateUsernamePasswordResultType;
import com.torrerio.services.security.DefaultServiceBeanPermissionDAOConstants;
import com.torrerio.services.security.ExtendedUserInfo;
import com.torrerio.services.security.MixedPermissions;
import com.torrerio.services.security.PermissionDAOInitializer;
import com.torrerio.services.security.QueryResult;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.RolePermissions;
import com.torrerio.services.security.SQLiteDataSource;
import com.torrerio.services.security.ServiceBeanPermission;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserAuthenticateFailedCounter;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.security.UserSearchParameter;
import com.torrerio.services.security.UsernamePasswordAuthorizingDAO;
import com.torrerio.services.security.UsernamePasswordRealmListener;
import com.torrerio.services.util.CollectionUtils;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.sql.DataSource;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.credential.PasswordService;

/**
 * Implements the DAO, realm-listener and storage contracts in one object, so realm notifications
 * such as usersRemoved go straight into the permission tables this same object reads and writes.
 */
public class SQLiteStorage implements UsernamePasswordAuthorizingDAO, UsernamePasswordRealmListener, AdvancedStorage {

	/**
	 * Number of most recent hashed passwords a new password is checked against, and also how many
	 * entries the stored history keeps; defaults to 5 and is changed through
	 * setFormPasswordSavedCount. With 5, a sixth password change pushes the oldest entry out of
	 * the history.
	 */
	int	passwordDiffCount	= 5;

	/**
	 * 保存用户、用户组、角色等信息的数据源。
	 */
	private SQLiteDataSource				securityDataSource;
	/**
	 * Data source for the permissions table; it is a separate database from securityDataSource, so
	 * a write to one never shares a transaction with a write to the other.
	 */
	private SQLiteDataSource				permissionDataSource;
	/**
	 * 读写锁，此处用于生成读锁和写锁。
	 */
	private ReadWriteLock					readWriteLock	= new ReentrantReadWriteLock();
	/**
	 * 读锁。
	 */
	protected Lock							rLock		= readWriteLock.readLock();
	/**
	 * 写锁。
	 */
	protected Lock							wLock		= readWriteLock.writeLock();
	/**
	 * Shared by all instances; supplies the localized messages for the password-history and
	 * extended-user errors thrown below.
	 */
	private static ResourceManager			resourceManager	= new ResourceManager(SecurityManageResource.class);
	private PasswordService					passwordService;
	/**
	 * In-memory failed-login counters keyed by username. Entries are created with putIfAbsent on
	 * the first wrong password and cleared by unlockUser; nothing here writes them to a database,
	 * so they last only as long as this object.
	 */
	private ConcurrentHashMap<String, UserAuthenticateFailedCounter> failedCounters	= new ConcurrentHashMap<>();
	/**
	 * Names of services open to ROLE^EVERYONE. doUpdatePublicServiceNames replaces the whole set
	 * rather than changing it, so a set already handed out by getPublicServiceNames is not altered
	 * by later refreshes. Starts as the immutable empty set until a permission source is
	 * installed.
	 */
	private Set<String>						publicServiceNames	= Collections.emptySet();
	/**
	 * List form of the last public-service query; volatile so a value stored by one thread is seen
	 * by the next thread that reads it.
	 */
	private volatile List<String>			publicServiceNameCache;

	/**
	 * File name looked for in the directory named by iserver.config or iserver_config; when that
	 * file exists there, it replaces the configured security database URI.
	 */
	private static final String				DEFAULT_SECURITY_DB_FILE	= "iserver-security.db";
	/**
	 * Same lookup as the security file, but for the permission database.
	 */
	private static final String				DEFAULT_SERVICES_DB_FILE	= "iserver-services.db";
	/**
	 * Put in front of a file path to form the JDBC URL that resolveDatabaseUrl returns.
	 */
	private static final String JDBC_SQLITE_PREFIX = "jdbc:sqlite:";

	/**
	 * 设置存储设置。
	 * 
	 * @param value 要设置的存储设置。
	 */
	public void setSetting(SQLiteSecurityInfoStorageSetting value) {
		// Builds both data sources from the setting and initializes their schemas; applySetting
		// sets the order, security database first.
		applySetting(value);
	}

	private SQLiteDataSource createDataSource(String uri) {
		// Only the URL is set here; every other property keeps the SQLiteDataSource default.
		SQLiteDataSource ds = new SQLiteDataSource();
		ds.setUrl(uri);
		return ds;
	}

	/**
	 * 设置用户信息数据源。
	 * 
	 * @param value 要设置的数据源。
	 */
	@Override
	public void setSecurityDataSource(final SQLiteDataSource value) {
		// The field is assigned before initialization, so it already points at the new source even
		// if the initializer throws.
		this.securityDataSource = value;
		try {
			// Runs the schema initializer on a fresh connection; an SQLException becomes an
			// unchecked IllegalStateException, so a bad database file shows up when the storage is
			// configured.
			new SQLiteStorageInitializer(this.securityDataSource.getConnection()).init();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 设置权限数据源。
	 * 
	 * @param value 要设置的数据源。
	 */
	@Override
	public void setPermissionDataSource(SQLiteDataSource value) {
		this.permissionDataSource = value;
		// Runs under the write lock with the public-name refresh enabled.
		// PermissionDAOInitializer.init gets its own fresh connection from the source, not the
		// callback's connection; the refresh afterwards reads the public names on the callback
		// connection.
		this.executeWriteAndRefresh(this.permissionDataSource, new ConnectionAware<Void>() {

			@Override
			public Void call() throws SQLException {
				PermissionDAOInitializer.init(SQLiteStorage.this.permissionDataSource.getConnection());
				return null;
			}
		});
		// A second, read-locked load of the public service names from the newly initialized
		// source.
		this.refreshPublicServiceNames();
	}

	@Override
	public QueryResult<User> getUsers(final int startIndex, final int expectCount) {
		return executeRead(this.securityDataSource, new ConnectionAware<QueryResult<User>>() {

			@Override
			public QueryResult<User> call() throws SQLException {
				// Paging follows queryUsers: when both values are 0 or less, every user is
				// returned unordered.
				return queryUsers(connection, startIndex, expectCount);
			}

		});

	}

	@Override
	public User getUser(final String name) {
		return executeRead(this.securityDataSource, new ConnectionAware<User>() {

			@Override
			public User call() throws SQLException {
				return queryUser(connection, name);
			}
		});
	}

	@Override
	public void addUser(User toAdd) {
		// AddUserCallable stamps passwordLastModified with the current time in its constructor,
		// before the write lock is taken.
		executeWrite(this.securityDataSource, new AddUserCallable(toAdd));
	}

	@Override
	public void removeUsers(String[] names) {
		// Null or empty input returns without opening a connection.
		if (ArrayUtils.isEmpty(names)) {
			return;
		}
		// Password history rows are deleted by username before the user rows, each in its own
		// write transaction; if the second delete fails, the history is already gone while the
		// user rows remain.
		executeWrite(SQLiteStorage.this.securityDataSource, new DeleteInStringArray("delete from user_formerpasswords where username in (%s);", names));
		executeWrite(SQLiteStorage.this.securityDataSource, new DeleteInStringArray("delete from users where username in (%s);", names));
	}

	@Override
	public void alterUser(String name, User user) {
		// AlterUserCallable finds the row by the old name, rejects extended users and clears the
		// user's group and role links; see its getUserId.
		executeWrite(this.securityDataSource, new AlterUserCallable(name, user));
	}

	@Override
	public void addUserGroup(UserGroup toAdd) {
		executeWrite(this.securityDataSource, new AddUserGroupCallable(toAdd));
	}

	@Override
	public void alterUserGroup(String name, UserGroup userGroup) {
		executeWrite(this.securityDataSource, new AlterUserGroupCallable(name, userGroup));
	}

	@Override
	public void removeUserGroups(String[] names) {
		if (ArrayUtils.isEmpty(names)) {
			return;
		}
		// Only the usergroups rows are deleted here; the groups' permission rows are removed
		// separately, through groupsRemoved.
		executeWrite(SQLiteStorage.this.securityDataSource, new DeleteInStringArray("delete from usergroups where name in (%s);", names));
	}

	@Override
	public QueryResult<UserGroup> getGroups(final int startIndex, final int expectCount) {
		return executeRead(this.securityDataSource, new ConnectionAware<QueryResult<UserGroup>>() {
			@Override
			public QueryResult<UserGroup> call() throws SQLException {
				return queryGroups(connection, startIndex, expectCount);
			}
		});
	}

	@Override
	public void addRole(Role toAdd) {
		executeWrite(this.securityDataSource, new AddRoleCallable(toAdd));
	}

	@Override
	public void alterRole(String name, Role role) {
		executeWrite(this.securityDataSource, new AlterRoleCallable(name, role));
	}

	@Override
	public void removeRoles(String[] names) {
		if (ArrayUtils.isEmpty(names)) {
			return;
		}

		executeWrite(SQLiteStorage.this.securityDataSource, new DeleteInStringArray("delete from roles where rolename in (%s);", names));
	}

	public void removeRoles(String name, String... names) {
		// Appends name after names; a null names array gives just [name], because ArrayUtils.add
		// accepts null. The same pattern is used by removeUserGroups, removeUsers and
		// getRolePermissions below.
		removeRoles(ArrayUtils.add(names, name));
	}

	@Override
	public QueryResult<Role> getRoles(final int startIndex, final int expectCount) {
		return executeRead(this.securityDataSource, new ConnectionAware<QueryResult<Role>>() {
			@Override
			public QueryResult<Role> call() throws SQLException {
				return queryRoles(connection, startIndex, expectCount);
			}
		});
	}

	@Override
	public void dispose() {
		// Both sources are used without a null check here, unlike resetStorageSetting, so a null
		// source throws.
		this.securityDataSource.dispose();
		this.permissionDataSource.dispose();
	}

	@Override
	public void extendedUserAdded(String extendedStorage, String username, ExtendedUserInfo info) {
		User user = new User();
		user.description = info.description;
		user.name = username;
		user.roles = CollectionUtils.toArray(info.roles);
		user.userGroups = CollectionUtils.toArray(info.groups);
		// Only the storage name, the username and the description from info are passed to
		// AddExtendedUserCallable.
		executeWrite(this.securityDataSource, new AddExtendedUserCallable(extendedStorage, username, info.description));
	}

	@Override
	public QueryResult<String> getUsersOfGroups(final String[] groupNames, final int startIndex, final int expectCount) {
		return executeRead(this.securityDataSource, new ConnectionAware<QueryResult<String>>() {
			@Override
			public QueryResult<String> call() throws SQLException {
				// The SQL is built from groupNames.length, so a null array fails inside the
				// callback and comes out wrapped in IllegalStateException.
				return queryUsersOfGroups(connection, groupNames, startIndex, expectCount);
			}
		});
	}

	@Override
	public void isSameAsFormPassword(final String userName, final String newPassword) {
		// Reads the stored history string for the user; with no row the result is null,
		// matchesPasswordHistory then returns false and nothing is thrown.
		String formerPasswords = this.executeRead(this.securityDataSource, new ConnectionAware<String>() {
			@Override
			public String call() throws Exception {
				PreparedStatement pstm = null;
				ResultSet result = null;
				try {
					pstm = this.connection.prepareStatement(UpdateableSQLiteRealmUtil.selectFormerPasswordsByUsernameSql);
					pstm.setString(1, userName);
					result = pstm.executeQuery();
					if (result.next()) {
						return result.getString(1);
					}
				} finally {
					SQLiteUtil.closeQuietly(result, pstm, null);
				}
				return null;
			}
		});
		// A match with any of the newest passwordDiffCount hashes rejects the new password; the
		// count is put into the localized message.
		if (matchesPasswordHistory(formerPasswords, newPassword)) {
			throw new IllegalArgumentException(resourceManager.getMessage(SecurityManageResource.PASSWORD_SHOULD_BE_DIFFERENT_FROM_FORMER, new Object[] { this.passwordDiffCount }));
		}
	}

	@Override
	public void setFormPasswordSavedCount(int passwordDiffCount) {
		// Takes effect on the next check and the next history append. The value is not validated:
		// 0 or less makes matchesPasswordHistory check nothing, while appendPasswordHistory still
		// keeps the newest entry.
		this.passwordDiffCount = passwordDiffCount;
	}

	public int getPasswordDiffCount() {
		return this.passwordDiffCount;
	}

	@Override
	public boolean[] isRolesExist(final String[] names) {
		// Null or empty input gives an empty array without a query. Otherwise the answer is
		// positional: element i tells whether names[i] exists as a role name.
		if (ArrayUtils.isEmpty(names)) {
			return ArrayUtils.EMPTY_BOOLEAN_ARRAY;
		}
		return ArrayUtils.toPrimitive(this.executeRead(this.securityDataSource, new ConnectionAware<Boolean[]>() {
			@Override
			public Boolean[] call() throws SQLException {
				return isValuesExist(connection, names, "rolename", "roles");
			}
		}));
	}

	@Override
	public void unlockUser(final String userName) {
		// Clears the stored lock timestamp first, then calls clear() on the user's in-memory
		// failure counter; a user with no counter is skipped.
		executeWrite(this.securityDataSource, new ConnectionAware<String>() {
			@Override
			public String call() throws SQLException {
				return updateLockTimestamp(connection, userName, null);
			}
		});
		if (this.failedCounters.containsKey(userName)) {
			UserAuthenticateFailedCounter counter = this.failedCounters.get(userName);
			if (counter != null) {
				counter.clear();
			}
		}
	}

	@Override
	public String getUserNameByOpenID(final String openID, final String loginType) {
		// Returns null when no oauthinfos row matches both the open ID and the login type.
		String userName = this.executeRead(this.securityDataSource, new ConnectionAware<String>() {
			@Override
			public String call() throws SQLException {
				return queryUserNameByOpenId(connection, openID, loginType);
			}
		});
		return userName;
	}

	@Override
	public void addOAuthUser(String openID, String loginType, User user) {
		// Same path as addUser, with the OAuth identity passed into AddUserCallable.
		executeWrite(this.securityDataSource, new AddUserCallable(user, openID, loginType));
	}

	@Override
	public void bindOAuthUser(final String openID, final String loginType, final String userName) {
		// Runs through executeRead, which never commits; insertOAuthInfo commits on the connection
		// itself, so the binding is stored. A missing user raises IllegalStateException, which
		// executeRead wraps once more.
		this.executeRead(this.securityDataSource, new ConnectionAware<Void>() {
			@Override
			public Void call() throws SQLException {
				return insertOAuthInfo(connection, openID, loginType, userName);
			}
		});
	}

	@Override
	public Set<String> getGroups(final String username) {
		return this.executeRead(this.securityDataSource, new ConnectionAware<Set<String>>() {
			@Override
			public Set<String> call() throws SQLException {
				// The nested lookups go from username to user id, to group ids, to group names; an
				// unknown username gives an empty set. queryStrings also passes this connection to
				// closeQuietly, so it is the last use of the connection here.
				String sql = "select name from usergroups where id in " + "(select usergroupid from user_usergroups where userid in " + "(select id from users where username = ?));";
				List<String> groups = queryStrings(connection, sql, username);
				// LinkedHashSet keeps the row order of the query and drops repeated names.
				return new LinkedHashSet<>(groups);
			}
		});
	}

	@Override
	public Set<String> getRoles(final String username, final Set<String> groups) {
		// With neither a username nor groups there is nothing to resolve, so no connection is
		// opened.
		if (StringUtils.isEmpty(username) && (groups == null || groups.isEmpty())) {
			return Collections.emptySet();
		}
		return executeRead(securityDataSource, new ConnectionAware<Set<String>>() {
			@Override
			public Set<String> call() throws SQLException {
				return doGetRoles(connection, username, groups);
			}
		});
	}

	@Override
	public AuthenticateUsernamePasswordResult authenticate(final String username, final char[] password) {
		// Authentication runs two separate reads: the expiry check first, then the lock and
		// password check. An expired account gets EXPIRED at once, without a password check and
		// without counting a failure.
		AccountExpiredCheckAuthenticateUsernamePasswordResult result = executeRead(this.securityDataSource, new ConnectionAware<AccountExpiredCheckAuthenticateUsernamePasswordResult>() {
			@Override
			public AccountExpiredCheckAuthenticateUsernamePasswordResult call() throws SQLException {
				return doAuthenticate(connection, username);
			}
		});
		// An unknown user is not marked expired, so it falls through to the second read, which
		// reports DOEST_NOT_EXIST again.
		if (!result.expired) {
			final NeedLockUserAuthenticateUsernamePasswordResult result1 = executeRead(this.securityDataSource, new ConnectionAware<NeedLockUserAuthenticateUsernamePasswordResult>() {
				@Override
				public NeedLockUserAuthenticateUsernamePasswordResult call() throws SQLException {
					return doAuthenticate(connection, username, password);
				}
			});
			// lockUser needs the write lock, so it runs only after executeRead has released the
			// read lock. ReentrantReadWriteLock cannot upgrade a held read lock, so calling
			// lockUser inside the callback would block forever.
			if (result1.locked) {
				lockUser(username);
			}
			return result1;
		}
		return result;
	}

	@Override
	public Set<String> getPublicServiceNames() {
		return this.publicServiceNames;
	}

	@Override
	public Set<String> getPermission(final String user, final Collection<? extends String> groups, final Collection<? extends String> roles, final Set<String> resources) {
		// One slot for the user plus one per group and role; for example, 1 group and 2 roles give
		// a capacity of 4.
		int capacity = 1 + (groups == null ? 0 : groups.size()) + (roles == null ? 0 : roles.size());
		final Set<String> shiroPermissions = new LinkedHashSet<>(capacity);
		if (StringUtils.isNotEmpty(user)) {
			// Principals carry the USER^, GROUP^ or ROLE^ prefix, like the principal column. For
			// example, user u1, group g1 and roles r1 and PUBLISHER give USER^u1, GROUP^g1,
			// ROLE^r1 and ROLE^PUBLISHER.
			shiroPermissions.add("USER^" + user);
		}
		addPrefixed(shiroPermissions, groups, "GROUP^");
		addPrefixed(shiroPermissions, roles, "ROLE^");

		// With no principals at all, no query is run.
		if (shiroPermissions.isEmpty()) {
			return Collections.emptySet();
		}
		// The publisher flag comes from the role names passed in, not from stored rows.
		final boolean publisher = shiroPermissions.contains("ROLE^PUBLISHER");
		// One placeholder per principal: four principals give in (?,?,?,?), bound in the set's
		// iteration order by doGetPermission.
		final String sql = String.format("select shiropermission from permissions where principal in (%s)", SQLiteStorage.placeholders(shiroPermissions.size()));
		return this.executeRead(this.permissionDataSource, new ConnectionAware<Set<String>>() {

			@Override
			public Set<String> call() throws SQLException {
				Set<String> result = doGetPermission(connection, sql, shiroPermissions);
				// Publishers get every pattern in wildcardResourcePatterns. Other callers whose
				// stored permissions include publish also get the permissions stored for the
				// systemInterfaceViewRoles principals, read by a second query on the same
				// connection.
				if (publisher) {
					result.addAll(UpdateableSQLiteRealmUtil.wildcardResourcePatterns);
				} else {
					if (result.contains("publish")) {
						result.addAll(doGetPermission(connection, "select shiropermission from permissions where principal = ?;", UpdateableSQLiteRealmUtil.systemInterfaceViewRoles));
					}
				}
				return result;
			}
		});
	}

	protected Set<String> doGetPermission(Connection connection, String sql, Set<String> shiroPermissions) throws SQLException {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Set<String> result = new LinkedHashSet<>();
		// When service permissions are ignored, a blanket services:access:* entry is added first,
		// and rows starting with services:access:instance^ are skipped, so per-instance service
		// rows never reach the result.
		boolean ignoreServicePermission = Tool.isIgnoreServicePermission();
		if (ignoreServicePermission) {
			result.add("services:access:*");
		}
		try {
			statement = connection.prepareStatement(sql);
			int index = 0;
			for (String shiro : shiroPermissions) {
				// Placeholders are numbered from 1 in the set's iteration order, so the set size
				// must equal the number of placeholders in sql.
				statement.setString(++index, shiro);
			}

			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				String permission = resultSet.getString(1);
				if (ignoreServicePermission && permission.startsWith("services:access:instance^")) {
					continue;
				}
				result.add(permission);
			}
		} finally {
			SQLiteUtil.closeQuietly(resultSet, statement, null);
		}
		return result;
	}

	@Override
	public Map<String, RolePermissions> getRolePermissions(String[] rolenames) {
		if (ArrayUtils.isEmpty(rolenames)) {
			return Collections.emptyMap();
		}
		// Each role name becomes its ROLE^ principal for the query; GetRolePermission strips the
		// prefix again for the map keys, so callers see bare names. Roles with no matching rows
		// are missing from the map.
		String[] roles = new String[rolenames.length];
		for (int i = 0; i < roles.length; i++) {
			roles[i] = "ROLE^" + rolenames[i];
		}
		return executeRead(this.permissionDataSource, new GetRolePermission(roles));
	}

	@Override
	public void updateInstanceAuthorisation(final String name, final AuthorizeSetting authorizeSetting) {
		final Set<ServiceBeanPermission> permissions = new LinkedHashSet<>();
		// PUBLIC stores an allow row for the EVERYONE role and AUTHENTICATED one for the USER
		// role. Any other type adds no base row, which QueryingAuthorizeSetting later reads back
		// as PRIVATE.
		if (AuthorizeType.PUBLIC.equals(authorizeSetting.type)) {
			permissions.add(new ServiceBeanPermission().role("EVERYONE").allowAccessService(name));
		} else if (AuthorizeType.AUTHENTICATED.equals(authorizeSetting.type)) {
			permissions.add(new ServiceBeanPermission().role("USER").allowAccessService(name));
		}
		// Blank role names are skipped in both lists; the LinkedHashSet keeps the insert order.
		if (!ArrayUtils.isEmpty(authorizeSetting.deniedRoles)) {
			for (String role : authorizeSetting.deniedRoles) {
				if (StringUtils.isEmpty(role)) {
					continue;
				}
				permissions.add(new ServiceBeanPermission().role(role).denyAccessService(name));
			}
		}
		if (!ArrayUtils.isEmpty(authorizeSetting.permittedRoles)) {
			for (String role : authorizeSetting.permittedRoles) {
				if (StringUtils.isEmpty(role)) {
					continue;
				}
				permissions.add(new ServiceBeanPermission().role(role).allowAccessService(name));
			}
		}

		// The delete and the inserts share one transaction, so the instance's type-7 rows are
		// replaced as a whole or not at all; the public name set is rebuilt afterwards because
		// EVERYONE rows may have changed.
		executeWriteAndRefresh(this.permissionDataSource, new ConnectionAware<Void>() {
			@Override
			public Void call() throws SQLException {
				deleteRecordsByResource(connection, name, 7);
				insertPermissions(connection, permissions);
				return null;
			}
		});
	}

	@Override
	public Map<String, AuthorizeSetting> getInstanceAuthorisations() {
		// Builds one AuthorizeSetting for each resource that has at least one type-7 row.
		return executeRead(this.permissionDataSource, new QueryServiceAccessSettingCallable());
	}

	@Override
	public void removeInstances(String[] instances) {
		// Deletes the instances' rows of type 7 and then of type 6, in two separate write
		// transactions.
		removeResources(7, instances);
		removeResources(6, instances);
	}

	@Override
	public void renameInstance(String oldName, String newName) {
		// Instances have a single format, services:access:%s, which is rewritten together with its
		// denied: form.
		renameResource(7, "instance^", oldName, newName, "services:access:%s");
	}

	@Override
	public void setRolePermissions(String roleName, RolePermissions rolePermission, ServiceBeanPermission[] permissions) {
		// A null argument changes nothing; the role's existing rows stay.
		if (rolePermission == null) {
			return;
		}

		Set<ServiceBeanPermission> toAdd = new LinkedHashSet<>();
		// Publishing adds two rows for the role: the publish grant and view access to all
		// interfaces.
		if (rolePermission.publishEnabled) {
			toAdd.add(new ServiceBeanPermission().publish().role(roleName));
			toAdd.add(new ServiceBeanPermission().allowViewAllInterface().role(roleName));
		}

		MixedPermissions componentPermissions = rolePermission.componentManagerPermissions;
		if (componentPermissions != null) {
			if (componentPermissions.permitted != null) {
				for (String permitted : componentPermissions.permitted) {
					toAdd.add(new ServiceBeanPermission().allowComponent(permitted).role(roleName));
				}
			}
			if (componentPermissions.denied != null) {
				for (String denied : componentPermissions.denied) {
					toAdd.add(new ServiceBeanPermission().denyComponent(denied).role(roleName));
				}
			}
		}

		// Instances denied to this role are collected for replaceEveryoneWithUser below.
		final List<String> deniedInstances = new ArrayList<>();
		MixedPermissions instancePermissions = rolePermission.instanceAccessPermissions;
		if (instancePermissions != null) {
			if (instancePermissions.permitted != null) {
				for (String permitted : instancePermissions.permitted) {
					toAdd.add(new ServiceBeanPermission().allowAccessService(permitted).role(roleName));
				}
			}
			if (instancePermissions.denied != null) {
				for (String denied : instancePermissions.denied) {
					toAdd.add(new ServiceBeanPermission().denyAccessService(denied).role(roleName));
					deniedInstances.add(denied);
				}
			}
		}
		if (!ArrayUtils.isEmpty(permissions)) {
			// Extra permissions are added as given; the set merges only entries that
			// ServiceBeanPermission.equals treats as equal.
			toAdd.addAll(Arrays.asList(permissions));
		}

		final Set<ServiceBeanPermission> finalPermissions = toAdd;
		executeWriteAndRefresh(this.permissionDataSource, new ConnectionAware<Void>() {
			@Override
			public Void call() throws SQLException {
				// Deletes the role's existing rows of resource types 3, 5, 7 and 8 before
				// inserting, so the call replaces those permissions instead of merging with them.
				clearRolePermission(connection, roleName, 8, 7, 5, 4, 3, 2, 1);
				if (!finalPermissions.isEmpty()) {
					insertPermissions(connection, finalPermissions);
				}
				// Runs after the inserts. Each instance this role is denied that was open to
				// ROLE^EVERYONE is switched to ROLE^USER, so reading its setting back gives
				// AUTHENTICATED instead of PUBLIC.
				replaceEveryoneWithUser(connection, deniedInstances);
				return null;
			}
		});
	}

	@Override
	public void grantUser(final String username, final RolePermissions permission) {
		final Set<ServiceBeanPermission> permissions = new LinkedHashSet<>();
		// Only the permitted component entries become rows for the user. They are added on top of
		// the existing rows; nothing is deleted first.
		MixedPermissions componentPermissions = permission.componentManagerPermissions;
		if (componentPermissions != null && componentPermissions.permitted != null) {
			for (String permitted : componentPermissions.permitted) {
				permissions.add(new ServiceBeanPermission().allowComponent(permitted).user(username));
			}
		}
		// With nothing to grant, no transaction runs and the public name set is not refreshed.
		if (permissions.isEmpty()) {
			return;
		}

		executeWriteAndRefresh(this.permissionDataSource, new ConnectionAware<Void>() {
			@Override
			public Void call() throws SQLException {
				insertPermissions(connection, permissions);
				return null;
			}
		});
	}

	@Override
	public void insert(final ServiceBeanPermission[] permissions) {
		// Null or empty input returns before the write lock is taken.
		if (ArrayUtils.isEmpty(permissions)) {
			return;
		}
		executeWriteAndRefresh(this.permissionDataSource, new ConnectionAware<Void>() {
			@Override
			public Void call() throws SQLException {
				insertPermissions(connection, Arrays.asList(permissions));
				return null;
			}
		});
	}

	@Override
	public void removeComponents(String[] components) {
		// Components use resource type 3, the same type that ResolvingRolePermission reads as
		// component permissions.
		removeResources(3, components);
	}

	@Override
	public void removeComponentSets(String[] componentSets) {
		// Component sets use resource type 4, the type renameComponentSet rewrites.
		removeResources(4, componentSets);
	}

	@Override
	public void removeProviders(String[] providers) {
		// Providers use resource type 1, the type renameProvider rewrites.
		removeResources(1, providers);
	}

	@Override
	public void removeProviderSets(String[] providerSets) {
		// Provider sets use resource type 2.
		removeResources(2, providerSets);
	}

	@Override
	public void removeInterfaces(String[] interfaceStrings) {
		// Interfaces use resource type 5, the type renameInterface rewrites.
		removeResources(5, interfaceStrings);
	}

	@Override
	public void renameInterface(String oldname, String newName) {
		// Three formats, each with a plain and a denied: form, give six shiropermission rewrites
		// for the interface.
		renameResource(5, "interface^", oldname, newName, "interface:view:%s", "interface:edit:%s", "interface:*:%s");
	}

	@Override
	public void renameComponent(String oldName, String newName) {
		renameResource(3, "component^", oldName, newName, "component:view:%s", "component:edit:%s", "component:*:%s");
	}

	@Override
	public void renameComponentSet(String oldName, String newName) {
		// Component sets are renamed under their own resource type 4 and prefix "componentset^".
		renameResource(4, "componentset^", oldName, newName, "componentset:view:%s", "componentset:edit:%s", "componentset:*:%s");
	}

	@Override
	public void renameProviderSet(String oldName, String newName) {}

	@Override
	public void renameProvider(String oldName, String newName) {
		renameResource(1, "provider^", oldName, newName, "provider:view:%s", "provider:edit:%s", "provider:*:%s");
	}

	@Override
	public void resetStorageSetting(SecurityInfoStorageSetting storageSetting) {
		// Any other setting subtype is rejected before the current sources are disposed, so a
		// wrong call leaves the storage as it was.
		if (!(storageSetting instanceof SQLiteSecurityInfoStorageSetting)) {
			throw new IllegalArgumentException("only recieve SQLiteSecurityInfoStorageSetting");
		}
		// The null checks let this be the first configuration call, when no source exists yet.
		if (this.securityDataSource != null) {
			this.securityDataSource.dispose();
		}
		if (this.permissionDataSource != null) {
			this.permissionDataSource.dispose();
		}
		applySetting((SQLiteSecurityInfoStorageSetting) storageSetting);
	}

	private void applySetting(SQLiteSecurityInfoStorageSetting value) {
		// The security source is built and initialized before the permission source;
		// setSecurityDataSource receives the same object and runs the schema initializer on it.
		this.securityDataSource = createDataSource(resolveDatabaseUrl(value.getSecurityFileURI(), DEFAULT_SECURITY_DB_FILE));
		this.setSecurityDataSource(this.securityDataSource);
		// For a portal product the permission source is created without a URL from the setting,
		// and it still goes through setPermissionDataSource.
		if(ProductTypeUtil.isPortal()) {
			permissionDataSource = new SQLiteDataSource();
		} else {
			this.permissionDataSource = createDataSource(resolveDatabaseUrl(value.getPermissionFileURI(), DEFAULT_SERVICES_DB_FILE));
		}
		this.setPermissionDataSource(permissionDataSource);
	}

	private String resolveDatabaseUrl(String engineDbUrl, String defaultFileName) {
		// The system property wins over the environment variable. When either one names a
		// directory that contains defaultFileName, a JDBC URL for that file replaces engineDbUrl.
		// For example, a directory conf holding iserver-security.db gives
		// jdbc:sqlite:conf/iserver-security.db where the separator is /. With no directory, or no
		// such file, engineDbUrl is returned unchanged.
		String configLocation = System.getProperty("iserver.config", "");
		if (StringUtils.isEmpty(configLocation)) {
			configLocation = System.getenv("iserver_config");
		}
		if (StringUtils.isEmpty(configLocation)) {
			return engineDbUrl;
		} else {
			File sqliteFile = new File(configLocation, defaultFileName);
			if (sqliteFile.exists()) {
				return JDBC_SQLITE_PREFIX + configLocation + File.separator + defaultFileName;
			} else {
				return engineDbUrl;
			}
		}
	}

	/**
	 * 获取用户信息数据源。
	 * 
	 * @return 返回当前使用的用户信息数据源。
	 */
	protected SQLiteDataSource getSecurityDataSource() {
		return securityDataSource;
	}

	/**
	 * 获取权限数据源。
	 * 
	 * @return 返回当前使用的权限数据源。
	 */
	public SQLiteDataSource getPermissionDataSource() {
		return this.permissionDataSource;
	}

	@Override
	public void usersRemoved(String[] users) {
		// Realm notifications clean the permission database: removed users, roles and groups lose
		// every row under their prefixed principal.
		removePrincipals("USER^", users);
	}

	@Override
	public void userAdded(User user) {}

	@Override
	public void userAltered(User before, User after) {}

	@Override
	public void rolesRemoved(String[] roleNames) {
		removePrincipals("ROLE^", roleNames);
	}

	@Override
	public void groupsRemoved(String[] userGroupNames) {
		removePrincipals("GROUP^", userGroupNames);
	}

	public void removeUserGroups(String name, String... names) {
		removeUserGroups(ArrayUtils.add(names, name));
	}

	public void removeUsers(String name, String... names) {
		removeUsers(ArrayUtils.add(names, name));
	}

	public boolean isUserExist(final String name) {
		// recordExists always returns a non-null boolean, so unboxing the result cannot fail on
		// null.
		Boolean result = executeRead(this.securityDataSource, new ConnectionAware<Boolean>() {
			@Override
			public Boolean call() throws SQLException {
				return recordExists(connection, name, "username", "users");
			}
		});
		return result;
	}

	public boolean isGroupExist(final String name) {
		Boolean result = this.executeRead(this.securityDataSource, new ConnectionAware<Boolean>() {
			@Override
			public Boolean call() throws SQLException {
				return recordExists(connection, name, "name", "usergroups");
			}
		});
		return result;
	}

	public boolean isRoleExist(final String name) {
		Boolean result = this.executeRead(this.securityDataSource, new ConnectionAware<Boolean>() {

			@Override
			public Boolean call() throws SQLException {
				return recordExists(connection, name, "rolename", "roles");
			}
		});
		return result;
	}

	/**
	 * Column and table are formatted into the SQL and must be fixed names from this class; only
	 * the value is bound. The test is count > 0, so a name stored twice still counts as present.
	 */
	private static boolean recordExists(Connection conn, String name, String columnName, String table) throws SQLException {
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			statement = conn.prepareStatement(String.format("select count(%s) from %s where %s = ?;", columnName, table, columnName));
			statement.setString(1, name);
			rs = statement.executeQuery();
			if (rs.next()) {
				return rs.getInt(1) > 0;
			}
		} finally {
			SQLiteUtil.closeQuietly(rs, statement, null);
		}
		return false;
	}

	private void removePrincipals(final String prefix, final String[] userGroupNames) {
		// Null or empty input returns before any write. For example, prefix ROLE^ with names r1
		// and r2 binds ROLE^r1 and ROLE^r2 into in (?,?).
		if (ArrayUtils.isEmpty(userGroupNames)) {
			return;
		}
		final String[] principal = new String[userGroupNames.length];
		for (int i = 0; i < principal.length; i++) {
			principal[i] = prefix + userGroupNames[i];
		}
		final String sql = String.format("delete from permissions where principal in (%s);", placeholders(principal.length));
		executeWriteAndRefresh(this.permissionDataSource, new ConnectionAware<Void>() {
			@Override
			public Void call() throws SQLException {
				doRemovePrincipal(connection, sql, principal);
				return null;
			}
		});
	}

	protected void doRemovePrincipal(Connection conn, String sql, String[] principal) throws SQLException {
		PreparedStatement statement = null;
		try {
			statement = conn.prepareStatement(sql);
			// Placeholders are numbered from 1 in array order; the array length must match the
			// count used when sql was built.
			for (int i = 0; i < principal.length; i++) {
				statement.setString(i + 1, principal[i]);
			}

			statement.executeUpdate();
		} finally {
			SQLiteUtil.closeQuietly(statement);
		}
	}

	private void replaceEveryoneWithUser(Connection connection, List<String> resources) throws SQLException {
		// A null or empty list skips the update. Only type-7 rows with principaltype 2 and
		// principal ROLE^EVERYONE change; other principals' rows on those instances stay as they
		// are.
		if (resources == null || resources.size() == 0) {
			return;
		}
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement(String.format("update permissions set principal = 'ROLE^USER' where resource in (%s)" + "  and principal = 'ROLE^EVERYONE' and resourcetype = 7 and principaltype = 2;", placeholders(resources.size())));
			for (int i = 0; i < resources.size(); i++) {
				statement.setString(i + 1, resources.get(i));
			}
			statement.executeUpdate();
		} finally {
			SQLiteUtil.closeQuietly(statement);
		}
	}

	protected void clearRolePermission(Connection connection, String roleName, int... resourceTypes) throws SQLException {
		PreparedStatement statement = null;
		try {
			// Removes every row with principaltype 2 for ROLE^roleName whose type is 3, 5, 7 or 8;
			// rows of other types, such as 4, remain.
			statement = connection.prepareStatement("delete from permissions where resourcetype in (3, 5, 7, 8) and principaltype = 2" + " and principal = ?;");
			statement.setString(1, "ROLE^" + roleName);
			statement.executeUpdate();
		} finally {
			SQLiteUtil.closeQuietly(statement);
		}
	}

	private void renameResource(final int resourceType, String resourcePrefix, String oldname, String newName, String... resourceFormats) {
		// The resource column is matched and set by the bare names, while the shiropermission text
		// is built from ChineseSpelling's result for the prefixed name. For example,
		// renameComponent(a, b) with component:view:%s pairs the spelling of component^a with that
		// of component^b, plus denied: forms.
		final Pair<String, String> name = new Pair<>(oldname, newName);
		String oldResourceName = resourcePrefix + oldname;
		String newResourceName = resourcePrefix + newName;
		// Two pairs per format, one plain and one with denied:, so three formats give six.
		final List<Pair<String, String>> perms = new ArrayList<>(resourceFormats.length * 2);
		String spellingOldName = ChineseSpelling.getInstance().getSpelling(oldResourceName);
		String spellingNewName = ChineseSpelling.getInstance().getSpelling(newResourceName);
		for (String oldPerm : resourceFormats) {
			String oldPermission = String.format(oldPerm, spellingOldName);
			String newPermission = String.format(oldPerm, spellingNewName);
			perms.add(new Pair<>(oldPermission, newPermission));
			perms.add(new Pair<>("denied:" + oldPermission, "denied:" + newPermission));
		}
		executeWriteAndRefresh(this.permissionDataSource, new ConnectionAware<Void>() {
			@Override
			public Void call() throws SQLException {
				doRenameResource(resourceType, connection, name, perms);
				return null;
			}
		});
	}

	protected void doRenameResource(int resourceType, Connection connection, Pair<String, String> name, List<Pair<String, String>> perms) throws SQLException {
		PreparedStatement statement = null;
		try {
			// One update per pair on the same statement; a row changes only when its resource,
			// shiropermission and type all match the old values.
			statement = connection.prepareStatement("update permissions set resource = ?, shiropermission = ?" + " where resource = ? and shiropermission = ? and resourcetype = ?;");

			for (Pair<String, String> pair : perms) {
				statement.setString(1, name.second);
				statement.setString(2, pair.second);
				statement.setString(3, name.first);
				statement.setString(4, pair.first);
				statement.setInt(5, resourceType);
				statement.executeUpdate();
			}
		} finally {
			SQLiteUtil.closeQuietly(statement);
		}
	}

	/**
	 * Holds two values. equals compares both parts with equals and expects them to be non-null;
	 * hashCode combines both parts, so pairs that are equal hash alike.
	 */
	private static class Pair<F, S> {
		F	first;
		S	second;

		Pair(F f, S s) {
			this.first = f;
			this.second = s;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			} else if (!(obj instanceof Pair<?, ?>)) {
				return false;
			} else {
				Pair<?, ?> pair = (Pair<?, ?>) obj;
				return first.equals(pair.first) && second.equals(pair.second);
			}
		}

		@Override
		public int hashCode() {
			HashCodeBuilder b = new HashCodeBuilder();
			b.append(first);
			b.append(second);
			return b.toHashCode();
		}
	}

	private void removeResources(final int type, final String[] resources) {
		// One transaction per call; the public name set is rebuilt afterwards because removing
		// type-7 rows can remove public services.
		executeWriteAndRefresh(this.permissionDataSource, new ConnectionAware<Void>() {
			@Override
			public Void call() throws SQLException {
				doRemoveResources(connection, type, resources);
				return null;
			}
		});
	}

	protected void doRemoveResources(Connection connection, int type, String[] resources) throws SQLException {
		// Parameter 1 is the type, so resources bind from position 2. Two resources give resource
		// in (?,?) with bindings type, r1 and r2.
		String sql = String.format("delete from permissions where resourcetype = ? and resource in (%s);", placeholders(resources.length));
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement(sql);
			statement.setInt(1, type);
			for (int i = 0; i < resources.length; i++) {
				statement.setString(i + 2, resources[i]);
			}
			statement.executeUpdate();
		} finally {
			SQLiteUtil.closeQuietly(statement);
		}
	}

	/**
	 * Adds the expiry outcome to a result, so authenticate can decide whether the password check
	 * runs at all.
	 */
	private class AccountExpiredCheckAuthenticateUsernamePasswordResult extends AuthenticateUsernamePasswordResult {
		/**用户账户已过期。*/
		boolean	expired;
	}

	/**
	 * Records whether the failure counter asked for a lock, so authenticate can write the lock
	 * after the read lock has been released.
	 */
	private class NeedLockUserAuthenticateUsernamePasswordResult extends AuthenticateUsernamePasswordResult {
		/**需要锁定该用户。*/
		boolean	locked;
	}

	private static class QueryServiceAccessSettingCallable extends CloseAfterSQLOptionCallable<Map<String, AuthorizeSetting>> {
		Map<String, AuthorizeSetting> queryAccessSettings() throws SQLException {
			// Reads every type-7 row; column 3 is the resource name that groups the rows into one
			// setting each.
			String sql = "select permission,principal,resource from permissions where resourcetype = 7;";
			getStatement(sql);
			query();
			Map<String, QueryingAuthorizeSetting> accessSettings = new HashMap<>();
			while (resultSet.next()) {
				String name = resultSet.getString(3);
				QueryingAuthorizeSetting accessSetting = accessSettings.get(name);
				if (accessSetting == null) {
					accessSetting = new QueryingAuthorizeSetting();
					accessSettings.put(name, accessSetting);
				}
				int permission = resultSet.getInt(1);
				String principal = resultSet.getString(2);
				// Rows that allow access set the type or add a permitted role; every other row
				// adds a denied role.
				if (DefaultServiceBeanPermissionDAOConstants.isAllowAccessService(permission)) {
					accessSetting.allowedRole(principal);
				} else {
					accessSetting.addDeniedRole(principal);
				}
			}
			// With no rows, Collections.emptyMap is returned, which callers cannot modify.
			if (accessSettings.isEmpty()) {
				return Collections.emptyMap();
			}
			Map<String, AuthorizeSetting> result = new HashMap<>(accessSettings.size());
			for (Map.Entry<String, QueryingAuthorizeSetting> entry : accessSettings.entrySet()) {
				result.put(entry.getKey(), entry.getValue().toAuthorizeSetting());
			}
			return result;
		}

		@Override
		Map<String, AuthorizeSetting> runQuery() throws SQLException {
			return queryAccessSettings();
		}
	}

	/**
	 * Collects the type-7 rows of one resource. Principals are expected to carry the ROLE^ prefix;
	 * the first five characters are cut off without checking.
	 */
	static class QueryingAuthorizeSetting {
		AuthorizeType authorizeType;
		Set<String> deniedRoles = new LinkedHashSet<>();
		Set<String> permittedRoles = new LinkedHashSet<>();

		public QueryingAuthorizeSetting allowedRole(String prinType) {
			String role = prinType.substring("ROLE^".length());
			// USER sets AUTHENTICATED only while no type is set; EVERYONE always sets PUBLIC, even
			// over AUTHENTICATED. A USER row seen after the type is set goes to the else branch
			// and is listed as a permitted role. Rows EVERYONE then USER give PUBLIC with
			// permitted [USER]; rows USER then EVERYONE give PUBLIC with none.
			if (this.authorizeType == null && "USER".equals(role)) {
				this.authorizeType = AuthorizeType.AUTHENTICATED;
			} else if ("EVERYONE".equals(role)) {
				this.authorizeType = AuthorizeType.PUBLIC;
			} else {
				this.permittedRoles.add(role);
			}
			return this;
		}

		QueryingAuthorizeSetting addDeniedRole(String role) {
			this.deniedRoles.add(role.substring("ROLE^".length()));
			return this;
		}

		AuthorizeSetting toAuthorizeSetting() {
			AuthorizeSetting result = new AuthorizeSetting();
			// Without a USER or EVERYONE allow row the type is PRIVATE.
			result.type = authorizeType == null ? AuthorizeType.PRIVATE : authorizeType;
			result.deniedRoles = deniedRoles.toArray(new String[deniedRoles.size()]);
			result.permittedRoles = permittedRoles.toArray(new String[permittedRoles.size()]);
			return result;
		}
	}

	public Set<String> getPermission(String user, String[] groups, String[] roles) {
		List<String> empty = Collections.emptyList();
		// Null arrays become empty lists, and null is passed for the resources.
		return getPermission(user, groups == null ? empty : Arrays.asList(groups), roles == null ? empty : Arrays.asList(roles), null);
	}

	public Map<String, RolePermissions> getRolePermissions(String rolename, String... rolenames) {
		return this.getRolePermissions(ArrayUtils.add(rolenames, rolename));
	}

	public Map<String, RolePermissions> getRolePermissions(String primaryRolename) {
		return this.getRolePermissions(new String[] { primaryRolename });
	}

	private void insertPermissions(Connection connection, Iterable<ServiceBeanPermission> permissions) throws SQLException {
		PreparedStatement statement = null;
		try {
			// One executeUpdate per permission on the caller's connection, so all inserts commit
			// or roll back with the caller's transaction; an empty iterable inserts nothing.
			statement = connection.prepareStatement("insert into permissions (principal, permission" + ", shiropermission, resource, resourcetype, principaltype) values(?, ?, ?, ?, ?, ?);");
			Iterator<ServiceBeanPermission> iterator = permissions.iterator();

			while (iterator.hasNext()) {
				ServiceBeanPermission permission = iterator.next();
				statement.setString(1, permission.principal);
				statement.setInt(2, permission.permission);
				statement.setString(3, permission.shiroPermission);
				statement.setString(4, permission.resource);
				statement.setInt(5, permission.resourcetype);
				statement.setInt(6, permission.principaltype);
				statement.executeUpdate();
			}
		} finally {
			SQLiteUtil.closeQuietly(statement);
		}
	}

	protected void deleteRecordsByResource(Connection connection, String resource, int resourceType) throws SQLException {
		PreparedStatement statement = null;
		try {
			// Deletes the rows of every principal for this resource and type, not only role rows.
			statement = connection.prepareStatement("delete from permissions where resource = ? and resourcetype= ?;");
			statement.setString(1, resource);
			statement.setInt(2, resourceType);
			statement.executeUpdate();
		} finally {
			SQLiteUtil.closeQuietly(statement);
		}
	}

	private void addPrefixed(Set<String> target, Collection<? extends String> values, String prefix) {
		// Null or empty values leave target unchanged.
		if (values == null || values.isEmpty()) {
			return;
		}
		for (String value : values) {
			target.add(prefix + value);
		}
	}

	/**
	 * 在读锁下使用数据源的连接执行操作。
	 */
	private <T> T executeRead(DataSource source, ConnectionAware<T> aware) {
		Connection connection = null;
		try {
			// The read lock is taken before the connection is opened, and the finally block
			// unlocks it; any number of readers may hold it at once, but never together with a
			// writer. Every exception, checked or not, leaves as IllegalStateException. Nothing is
			// committed, so a callback that writes must commit itself.
			rLock.lock();
			connection = source.getConnection();
			aware.connection = connection;
			return aware.call();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				// The connection is closed before the lock is released; the nested finally
				// releases the lock even if closing fails.
				SQLiteUtil.close(connection);
			} finally {
				rLock.unlock();
			}
		}
	}

	private <T> T executeWrite(DataSource source, ConnectionAware<T> aware) {
		// Plain writes leave the public name set as it was; writes that can change EVERYONE rows
		// use executeWriteAndRefresh.
		return doExecuteWrite(source, aware, false);
	}

	private <T> T executeWriteAndRefresh(DataSource source, ConnectionAware<T> aware) {
		return doExecuteWrite(source, aware, true);
	}

	/**
	 * 在写锁下执行操作并提交，失败时回滚；提交后按需刷新公开服务名称。
	 */
	<T> T doExecuteWrite(DataSource source, ConnectionAware<T> aware, boolean refreshPublicServiceNames) {
		Connection connection = null;
		try {
			// The write lock shuts out readers and other writers for the whole call, commit and
			// refresh included.
			wLock.lock();
			connection = source.getConnection();
			aware.connection = connection;
			T result = aware.call();
			// Commit comes before the refresh, so the public-name query sees the committed rows;
			// if the refresh then fails, the rollback below finds those rows already committed.
			connection.commit();
			if (refreshPublicServiceNames) {
				doUpdatePublicServiceNames(connection);
			}
			return result;
		} catch (Exception e) {
			// Errors during rollback are swallowed, so the exception that is rethrown is the one
			// from the operation.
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

	public void lockUser(final String userName) {
		executeWrite(this.securityDataSource, new ConnectionAware<String>() {
			@Override
			public String call() throws SQLException {
				// Current epoch milliseconds stored as text in lockedtimestamp; isLockOverTime
				// reads that text back when deciding whether the user is still locked.
				String timestamp = String.valueOf(System.currentTimeMillis());
				return updateLockTimestamp(connection, userName, timestamp);
			}
		});
	}

	@Override
	public void lockUser(final String userName, final Long lockedTimeMillis) {
		executeWrite(this.securityDataSource, new ConnectionAware<String>() {
			@Override
			public String call() throws SQLException {
				// Same as lockUser(String), but with a timestamp chosen by the caller.
				String timestamp = String.valueOf(lockedTimeMillis);
				return updateLockTimestamp(connection, userName, timestamp);
			}
		});
	}

	/**
	 * A null timestamp clears the lock, as unlockUser does; an unknown username updates no rows
	 * and raises no error.
	 */
	private String updateLockTimestamp(Connection connection, String userName, String timestamp) throws SQLException {
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement("update users set lockedtimestamp = ? where username = ?;");
			statement.setString(1, timestamp);
			statement.setString(2, userName);
			statement.executeUpdate();
		} finally {
			SQLiteUtil.closeQuietly(null, statement, null);
		}
		return timestamp;
	}

	private static class GetRolePermission extends CloseAfterSQLOptionCallable<Map<String, RolePermissions>> {
		private String[] principals;

		GetRolePermission(String[] principals) {
			// The principals array is copied, so later changes by the caller do not affect the
			// query.
			this.principals = Arrays.copyOf(principals, principals.length);
		}

		Map<String, RolePermissions> queryRolePermissions() throws SQLException {
			// Only rows with principaltype 2 and types 3, 7 or 8 are read, the types that
			// ResolvingRolePermission sorts.
			getStatement(String.format("select permission,resource,principal,resourcetype from permissions" + " where principal in (%s)" + " and principaltype = 2 and resourcetype in (3, 7, 8) ;", SQLiteStorage.placeholders(this.principals.length)));

			int index = 0;
			for (String principal : this.principals) {
				statement.setString(++index, principal);
			}
			query();

			Map<String, ResolvingRolePermission> resolving = new HashMap<>();

			while (resultSet.next()) {
				int permission = resultSet.getInt(1);
				String resource = resultSet.getString(2);
				String principal = resultSet.getString(3);
				int resourceType = resultSet.getInt(4);

				// Rows whose principal lacks ROLE^ are skipped before the prefix is stripped.
				if (!StringUtils.startsWith(principal, "ROLE^")) {
					continue;
				}

				String rolename = principal.substring("ROLE^".length());
				ResolvingRolePermission rolePermission = resolving.get(rolename);
				if (rolePermission == null) {
					rolePermission = new ResolvingRolePermission();
					resolving.put(rolename, rolePermission);
				}

				rolePermission.addPermission(resourceType, resource, permission);
			}

			final HashMap<String, RolePermissions> result = new HashMap<>();
			IterableUtil.iterate(resolving.entrySet(), new IterableUtil.Visitor<Map.Entry<String, ResolvingRolePermission>>() {

				@Override
				public boolean visit(Map.Entry<String, ResolvingRolePermission> element) {
					result.put(element.getKey(), element.getValue().toRolePermission());
					return false;
				}
			});
			return result;
		}

		@Override
		Map<String, RolePermissions> runQuery() throws SQLException {
			return queryRolePermissions();
		}
	}

	/**
	 * Collects the rows of one role; each list keeps the row order of the query.
	 */
	private static class ResolvingRolePermission {
		List<String>	componentPermitted	= new LinkedList<>();
		List<String>	componentDenied		= new LinkedList<>();
		List<String>	accessPermitted		= new LinkedList<>();
		List<String>	accessDenied		= new LinkedList<>();
		boolean			publishEnabled		= false;

		public RolePermissions toRolePermission() {
			RolePermissions result = new RolePermissions();
			// Both MixedPermissions objects are always created, whether or not any rows of that
			// kind were read.
			result.publishEnabled = this.publishEnabled;
			result.componentManagerPermissions = new MixedPermissions();
			result.componentManagerPermissions.denied = CollectionUtils.toArray(this.componentDenied);
			result.componentManagerPermissions.permitted = CollectionUtils.toArray(this.componentPermitted);

			result.instanceAccessPermissions = new MixedPermissions();
			result.instanceAccessPermissions.denied = CollectionUtils.toArray(this.accessDenied);
			result.instanceAccessPermissions.permitted = CollectionUtils.toArray(this.accessPermitted);

			return result;
		}

		void addPermission(int resourceType, String resource, int permission) {
			List<String> result = null;
			// Type 3 is split by isAllowManageComponent and type 7 by isAllowAccessService; any
			// type-8 row turns publishing on, whatever its permission value; every other type is
			// ignored.
			switch (resourceType) {
			case 3:
				result = DefaultServiceBeanPermissionDAOConstants.isAllowManageComponent(permission) ? this.componentPermitted : this.componentDenied;
				break;
			case 7:
				result = DefaultServiceBeanPermissionDAOConstants.isAllowAccessService(permission) ? this.accessPermitted : this.accessDenied;
				break;
			case 8:
				this.publishEnabled = true;
				break;
			default:
				break;
			}
			if (result != null) {
				result.add(resource);
			}
		}
	}

	private void refreshPublicServiceNames() {
		// A read lock is enough, because the refresh only queries and then replaces in-memory
		// fields.
		this.executeRead(this.permissionDataSource, new ConnectionAware<Void>() {
			@Override
			public Void call() throws SQLException {
				doUpdatePublicServiceNames(connection);
				return null;
			}
		});
	}

	protected void doUpdatePublicServiceNames(Connection connection) throws SQLException {
		Statement statement = null;
		ResultSet rs = null;
		try {
			statement = connection.createStatement();
			// Selects type-7 resources granted to ROLE^EVERYONE whose permission value has its
			// lowest bit set.
			rs = statement.executeQuery("select resource from permissions" + " where resourcetype = 7 and principal = 'ROLE^EVERYONE' and permission & 1;");
			List<String> publicServices = new LinkedList<>();
			while (rs.next()) {
				publicServices.add(rs.getString(1));
			}
			// The list is stored first, and the set is then copied from the stored list.
			setPublicServiceNameCache(publicServices);
			this.publicServiceNames = new HashSet<>(getPublicServiceNameCache());
		} finally {
			// The connection goes to closeQuietly together with the statement, so this must stay
			// the last step on that connection, as it is in doExecuteWrite and
			// refreshPublicServiceNames.
			SQLiteUtil.closeQuietly(rs, statement, connection);
		}
	}

	private List<String> getPublicServiceNameCache() {
		return this.publicServiceNameCache;
	}

	private void setPublicServiceNameCache(List<String> publicServiceNameCache) {
		this.publicServiceNameCache = publicServiceNameCache;
	}

	protected Set<String> doGetRoles(Connection conn, String username, Set<String> groups) throws SQLException {
		ResultSet resultSet = null;
		String sql = null;
		PreparedStatement statement = null;
		Set<String> roles = new LinkedHashSet<>();

		try {
			// Picks one of three queries: username with groups, groups only, or username alone
			// when groups are null or empty. The three conditions cover every case, so statement
			// is always set. An empty username with no groups still reaches the third branch,
			// although getRoles returns early for that case.
			if (StringUtils.isNotEmpty(username) && isNonEmpty(groups)) {
				// The union merges the user's own role names with the roles of the listed groups;
				// union also drops repeated names.
				sql = String.format("select rolename from usernames_rolenames where username = ? union select rolename from roles where id in " + "(select roleid from usergroup_roles where usergroupid in " + "(select id from usergroups where name in (%s)));", placeholders(groups.size()));
				statement = conn.prepareStatement(sql);
				statement.setString(1, username);

				// Starts at 1 because placeholder 1 holds the username; groups g1 and g2 bind to
				// positions 2 and 3.
				int i = 1;
				for (String groupname : groups) {
					statement.setString(++i, groupname);
				}

			} else if (StringUtils.isEmpty(username) && isNonEmpty(groups)) {
				sql = String.format("select rolename from roles where id in " + "(select roleid from usergroup_roles where usergroupid in " + "(select id from usergroups where name in (%s)));", placeholders(groups.size()));
				statement = conn.prepareStatement(sql);
				int i = 0;
				for (String groupname : groups) {
					statement.setString(++i, groupname);
				}

			} else if (groups == null || groups.isEmpty()) {
				sql = "select rolename from usernames_rolenames where username = ?;";
				statement = conn.prepareStatement(sql);
				statement.setString(1, username);
			}

			if (statement != null) {
				resultSet = statement.executeQuery();
				while (resultSet.next()) {
					String rolename = resultSet.getString(1);
					roles.add(rolename);
				}
			}

		} finally {
			SQLiteUtil.closeQuietly(resultSet, statement, null);
		}

		return roles;
	}

	boolean isNonEmpty(Set groups) {
		return groups != null && groups.size() > 0;
	}

	private List<String> queryStrings(Connection conn, String sql, String param) throws SQLException {
		PreparedStatement statement = null;
		ResultSet result = null;
		List<String> results = new LinkedList<>();
		try {
			statement = conn.prepareStatement(sql);
			statement.setString(1, param);
			result = statement.executeQuery();
			while (result.next()) {
				String value = result.getString(1);
				results.add(value);
			}
		} finally {
			// The connection is passed to closeQuietly along with the result and statement, unlike
			// most helpers here, which pass null.
			SQLiteUtil.closeQuietly(result, statement, conn);
		}

		return results;
	}

	private Void insertOAuthInfo(Connection conn, String openID, String loginType, String userName) throws SQLException {
		ResultSet set = null;
		PreparedStatement statement = null;
		int userId = -1;
		try {
			// The user's id is looked up first, and a missing user throws before anything is
			// inserted.
			statement = conn.prepareStatement("select id from users where username = ?;");
			statement.setString(1, userName);
			set = statement.executeQuery();
			if (set.next()) {
				userId = set.getInt(1);
			} else {
				throw new IllegalStateException("user " + userName + " does not exist.");
			}
		} finally {
			SQLiteUtil.closeQuietly(set, statement, null);
		}

		try {
			statement = conn.prepareStatement("insert into oauthinfos(openid,userid,logintype) values(?,?,?);");
			statement.setString(1, openID);
			statement.setInt(2, userId);
			statement.setString(3, loginType);
			statement.executeUpdate();
			// The commit is needed because this runs through executeRead, which never commits.
			conn.commit();
		} finally {
			SQLiteUtil.closeQuietly(statement);
		}
		return null;
	}

	private String queryUserNameByOpenId(Connection conn, String openID, String loginType) throws SQLException {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String userName = null;
		try {
			statement = conn.prepareStatement("select username from users as u join oauthinfos as a on u.id = a.userid" + " where a.openid = ? and a.logintype= ?;");
			statement.setString(1, openID);
			statement.setString(2, loginType);
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				userName = resultSet.getString(1);
			}
		} finally {
			SQLiteUtil.closeQuietly(resultSet, statement, null);
		}
		return userName;
	}

	protected Boolean[] isValuesExist(Connection conn, String[] values, String columnName, String table) throws SQLException {
		// Every value starts as false, then each returned row sets its value to true; the answer
		// is read back in input order. For example, admin, x, admin with only admin stored gives
		// true, false, true.
		Map<String, Boolean> findMap = new HashMap<>(values.length);
		for (String str : values) {
			findMap.put(str, false);
		}
		String sql = String.format("select %s from %s where %s in (%s);", columnName, table, columnName, placeholders(values.length));
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			statement = conn.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				statement.setString(i + 1, values[i]);
			}
			rs = statement.executeQuery();
			while (rs.next()) {
				findMap.put(rs.getString(1), true);
			}
		} finally {
			SQLiteUtil.closeQuietly(rs, statement, null);
		}
		Boolean[] result = new Boolean[values.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = findMap.get(values[i]);
		}
		return result;
	}

	private boolean matchesPasswordHistory(String history, String newPassword) {
		// Needs setPasswordService to have been called. History is newest first with &&; between
		// entries, and only the first passwordDiffCount entries are compared. With count 5 and
		// history h3&&;h2&&;h1, all three entries are checked; with count 2, only h3 and h2.
		if (StringUtils.isEmpty(history)) {
			return false;
		}
		// 历史密码以 "&&;" 分隔，最新的在前
		String delimiter = "&&;";
		String[] passwords = history.split(delimiter);
		int size = passwordDiffCount > passwords.length ? passwords.length : passwordDiffCount;
		for (int i = 0; i < size; i++) {
			String hashedPassword = passwords[i];
			if (passwordService.passwordsMatch(newPassword, hashedPassword)) {
				return true;
			}
		}
		return false;
	}

	private QueryResult<Role> queryRoles(Connection conn, int startIndex, int expectCount) throws SQLException {
		QueryResult<Role> result = new QueryResult<>();
		// totalCount counts every role, whatever the page.
		result.totalCount = countRows(conn, "roles");
		List<Role> roles = new LinkedList<>();
		ResultSet resultSet = null;
		Statement statement = null;
		try {
			// Paging applies when either value is positive; startIndex 10 with expectCount 0 gives
			// limit 10,0 and no rows. Without paging there is no order by.
			if (startIndex > 0 || expectCount > 0) {
				String sql = "select id,rolename,description from roles order by rolename limit ?,? ";
				PreparedStatement pstm = conn.prepareStatement(sql);
				statement = pstm;
				pstm.setInt(1, startIndex);
				pstm.setInt(2, expectCount);
				resultSet = pstm.executeQuery();
			} else {
				statement = conn.createStatement();
				resultSet = statement.executeQuery("select id,rolename,description from roles");
			}

			while (resultSet.next()) {
				Role role = new Role();
				role.description = resultSet.getString(3);
				role.name = resultSet.getString(2);
				roles.add(role);
			}
		} finally {
			SQLiteUtil.closeQuietly(resultSet, statement);
		}

		// Users and then groups are filled per role, each with one reused statement. The shared
		// list is cleared for each role and copied into a new array, so no two roles share an
		// array.
		List<String> userNames = new ArrayList<>();
		PreparedStatement statement1 = conn.prepareStatement("select username from users join user_roles on users.id = user_roles.userid join roles on user_roles.roleid = roles.id where rolename = ?;");
		try {

			for (Role role : roles) {
				userNames.clear();
				statement1.setString(1, role.name);
				resultSet = statement1.executeQuery();
				try {
					while (resultSet.next()) {
						userNames.add(resultSet.getString(1));
					}
				} finally {
					if (resultSet != null) {
						resultSet.close();
					}
				}
				role.users = userNames.toArray(new String[userNames.size()]);
			}
		} finally {
			SQLiteUtil.closeQuietly(null, statement1, null);
		}

		List<String> userGroupNames = new ArrayList<>();

		String sql = "select g.name from usergroups as g join usergroup_roles as a on g.id = a.usergroupid join roles as r on r.id = a.roleid" + " where r.rolename = ?;";
		PreparedStatement statement2 = conn.prepareStatement(sql);
		try {
			for (Role role : roles) {
				userGroupNames.clear();
				statement2.setString(1, role.name);
				resultSet = statement2.executeQuery();
				try {
					while (resultSet.next()) {
						userGroupNames.add(resultSet.getString(1));
					}
				} finally {
					if (resultSet != null) {
						resultSet.close();
					}
				}
				role.userGroups = userGroupNames.toArray(new String[userGroupNames.size()]);
			}

		} finally {
			SQLiteUtil.closeQuietly(null, statement2, null);
		}

		result.records = roles;
		return result;
	}

	private static void rollbackQuietly(Connection c) {
		try {
			if (c != null) {
				c.rollback();
			}
		} catch (SQLException e) {}
	}

	private QueryResult<UserGroup> queryGroups(Connection conn, int startIndex, int expectCount) throws SQLException {
		QueryResult<UserGroup> result = new QueryResult<>();

		// Same paging rules as queryRoles; each group then gets its roles and its users from two
		// reused statements.
		result.totalCount = countRows(conn, "usergroups");
		Statement statement = null;
		ResultSet rs = null;
		List<UserGroup> groups = new LinkedList<>();
		try {
			if (startIndex > 0 || expectCount > 0) {
				String sql = "select name, description from usergroups order by name limit ?,?;";
				PreparedStatement pstm = conn.prepareStatement(sql);
				statement = pstm;
				pstm.setInt(1, startIndex);
				pstm.setInt(2, expectCount);
				rs = pstm.executeQuery();
			} else {
				statement = conn.createStatement();
				rs = statement.executeQuery("select name, description from usergroups;");
			}

			while (rs.next()) {
				UserGroup group = new UserGroup();
				group.name = rs.getString(1);
				group.description = rs.getString(2);
				groups.add(group);
			}
		} finally {
			SQLiteUtil.closeQuietly(rs, statement, null);
		}

		List<String> roleNames = new ArrayList<>();

		String sql = "select r.rolename from roles as r join usergroup_roles as a on r.id = a.roleid join usergroups as g on g.id = a.usergroupid" + " where g.name = ?;";
		PreparedStatement pstm = conn.prepareStatement(sql);

		try {
			for (UserGroup group : groups) {
				roleNames.clear();
				pstm.setString(1, group.name);
				rs = pstm.executeQuery();
				try {
					while (rs.next()) {
						roleNames.add(rs.getString(1));
					}
					group.roles = roleNames.toArray(new String[roleNames.size()]);
				} finally {
					rs.close();
				}
			}

		} finally {
			pstm.close();
		}

		List<String> userNames = new ArrayList<>();
		sql = "select u.username from users as u join user_usergroups as a on u.id = a.userid join usergroups as g on g.id = a.usergroupid" + " where g.name = ?;";
		pstm = conn.prepareStatement(sql);
		try {

			for (UserGroup group : groups) {
				userNames.clear();
				pstm.setString(1, group.name);
				rs = pstm.executeQuery();
				try {
					while (rs.next()) {
						userNames.add(rs.getString(1));
					}
					group.users = userNames.toArray(new String[userNames.size()]);
				} finally {
					rs.close();
				}
			}

		} finally {
			pstm.close();
		}
		result.records = groups;

		return result;
	}

	private User queryUser(Connection conn, String name) throws SQLException {
		String sql = "select username,password,description,lockedtimestamp,expirationtime from users where username = ?;";
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		User result = null;

		try {
			statement = conn.prepareStatement(sql);
			statement.setString(1, name);
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				// For an unknown name the result stays null and the follow-up queries are skipped.
				result = new User();
				result.description = resultSet.getString(3);
				result.name = resultSet.getString(1);
				result.password = resultSet.getString(2);
				// isLocked is the negation of isLockOverTime on the stored lockedtimestamp text.
				result.isLocked = !UserAuthenticateFailedCounter.isLockOverTime(resultSet.getString(4));
				// A NULL expirationtime column gives null.
				result.expirationTime = (Long) resultSet.getObject(5);
			}
		} finally {
			SQLiteUtil.closeQuietly(resultSet, statement);
		}

		if (result != null) {
			loadPasswordLastModified(conn, result);
		}

		if (result != null) {
			loadUserDetails(conn, result);
		}

		return result;
	}

	private QueryResult<String> queryUsersOfGroups(Connection conn, String[] groupNames, int startIndex, int expectCount) throws SQLException {

		String condition = String.format(" where id in (select userid from user_usergroups where usergroupid in (select id from usergroups where name in (%s)))", placeholders(groupNames.length));
		// The paging numbers are written into the SQL, and only group names are bound. startIndex
		// -3 with expectCount 0 gives limit 0,-1, which SQLite treats as no upper limit. The count
		// query uses the same condition.
		String sql = "select username from users" + condition + "order by username limit " + (startIndex <= 0 ? 0 : startIndex) + ',' + (expectCount <= 0 ? -1 : expectCount) + ";";
		String countSql = "select count(id) from users" + condition + ";";

		return queryPagedStrings(conn, sql, countSql, groupNames);
	}

	private QueryResult<String> queryPagedStrings(Connection conn, String sql, String countSql, String[] params) throws SQLException {
		QueryResult<String> result = new QueryResult<>();
		PreparedStatement pstm = null;
		ResultSet rs = null;

		try {
			// The same params bind both the count and the page query; totalCount keeps
			// QueryResult's default if the count query returns no row.
			pstm = conn.prepareStatement(countSql);
			for (int i = 0; i < params.length; i++) {
				pstm.setString(i + 1, params[i]);
			}
			rs = pstm.executeQuery();
			if (rs.next()) {
				result.totalCount = rs.getInt(1);
			}
		} finally {
			SQLiteUtil.closeQuietly(rs, pstm, null);
		}
		List<String> strings = new LinkedList<>();
		try {
			pstm = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				pstm.setString(i + 1, params[i]);
			}

			rs = pstm.executeQuery();
			while (rs.next()) {
				strings.add(rs.getString(1));
			}
		} finally {
			// conn is passed to closeQuietly as well, so this is the last use of the connection.
			SQLiteUtil.closeQuietly(rs, pstm, conn);
		}
		result.records = strings;
		return result;
	}

	private void loadPasswordLastModified(Connection conn, User user) throws SQLException {
		PreparedStatement pstm = null;
		ResultSet result = null;
		try {
			pstm = conn.prepareStatement(UpdateableSQLiteRealmUtil.selectPasswordLastModifiedSql);
			pstm.setString(1, user.name);
			result = pstm.executeQuery();
			if (result.next()) {
				java.sql.Date date = result.getDate(1);
				// A NULL date is read as the current time; with no row, passwordLastModified keeps
				// its previous value.
				user.passwordLastModified = date == null ? new Date() : new Date(date.getTime());
			}
		} finally {
			SQLiteUtil.closeQuietly(result, pstm, null);
		}
	}

	private void loadUserDetails(Connection conn, User... users) throws SQLException {
		loadUserRolesAndGroups(conn, Arrays.asList(users));
	}

	/**
	 * Three passes over the users, each with one reused statement: roles from usernames_rolenames,
	 * groups through user_usergroups, and ownRoles from user_roles alone. That is three queries
	 * per user.
	 */
	private void loadUserRolesAndGroups(Connection conn, List<User> users) throws SQLException {
		ResultSet resultSet = null;

		PreparedStatement pstm = conn.prepareStatement("select rolename from usernames_rolenames where username = ?;");

		try {
			for (User user : users) {
				pstm.setString(1, user.name);
				resultSet = pstm.executeQuery();
				try {
					user.roles = SQLUtil.toStringArray(resultSet);
				} finally {
					resultSet.close();
				}
			}
		} finally {
			pstm.close();
		}

		String sql = "select g.name from usergroups as g join user_usergroups as a on g.id = a.usergroupid join users as u on u.id = a.userid" + " where u.username = ?;";
		PreparedStatement statement = conn.prepareStatement(sql);
		try {
			for (User user : users) {
				statement.setString(1, user.name);
				resultSet = statement.executeQuery();
				user.userGroups = SQLUtil.toStringArray(resultSet);
			}
		} finally {
			SQLiteUtil.closeQuietly(resultSet, statement);
		}

		List<String> ownRoleNames = new ArrayList<>();
		sql = "select rolename from users join user_roles on users.id = user_roles.userid join roles on user_roles.roleid = roles.id" + " where username = ?;";
		pstm = conn.prepareStatement(sql);
		try {
			for (User user : users) {
				ownRoleNames.clear();
				pstm.setString(1, user.name);
				resultSet = pstm.executeQuery();
				try {
					while (resultSet.next()) {
						ownRoleNames.add(resultSet.getString(1));
					}
				} finally {
					if (resultSet != null) {
						resultSet.close();
					}
				}
				user.ownRoles = ownRoleNames.toArray(new String[ownRoleNames.size()]);
			}
		} finally {
			SQLiteUtil.closeQuietly(null, pstm);
		}
	}

	private QueryResult<User> queryUsers(Connection conn, int startIndex, int expectCount) throws SQLException {
		QueryResult<User> result = new QueryResult<>();
		result.totalCount = countRows(conn, "users");
		Statement statement = null;
		ResultSet rs = null;
		List<User> users = new LinkedList<>();
		try {

			// Unlike queryRoles, the unpaged branch is taken only when both values are 0 or less;
			// any positive value pages, ordered by username.
			if (startIndex <= 0 && expectCount <= 0) {
				statement = conn.createStatement();
				rs = statement.executeQuery("select username,password,description,lockedtimestamp,expirationtime from users;");
			} else {
				String sql = "select username,password,description,lockedtimestamp,expirationtime from users order by username limit ?,?;";
				PreparedStatement pstm = conn.prepareStatement(sql);
				statement = pstm;
				pstm.setInt(1, startIndex);
				pstm.setInt(2, expectCount);
				rs = pstm.executeQuery();
			}

			while (rs.next()) {
				User user = new User();
				user.description = rs.getString(3);
				user.name = rs.getString(1);
				user.password = rs.getString(2);
				user.isLocked = !UserAuthenticateFailedCounter.isLockOverTime(rs.getString(4));
				user.expirationTime = (Long) rs.getObject(5);
				users.add(user);
			}
		} finally {
			SQLiteUtil.closeQuietly(rs, statement);
		}

		// Roles, groups and password dates are loaded only after the user rows are fully read and
		// their statement closed.
		loadUserRolesAndGroups(conn, users);
		loadPasswordModifiedDates(conn, users);
		result.records = users;
		return result;
	}

	static int countRows(Connection conn, String table) throws SQLException {
		Statement statement = null;
		ResultSet rs = null;

		try {
			statement = conn.createStatement();
			// table is formatted into the SQL and must be a fixed name; non-null ids are counted,
			// and 0 is returned when no row comes back.
			rs = statement.executeQuery(String.format("select count(id) from %s;", table));
			if (rs.next()) {
				return rs.getInt(1);
			} else {
				return 0;
			}
		} finally {
			SQLiteUtil.closeQuietly(rs, statement, null);
		}
	}

	private void loadPasswordModifiedDates(Connection conn, List<User> users) throws SQLException {
		PreparedStatement pstm = null;
		try {
			// Same null-date rule as loadPasswordLastModified, with one query per user.
			pstm = conn.prepareStatement(UpdateableSQLiteRealmUtil.selectPasswordLastModifiedSql);
			for (User user : users) {
				pstm.setString(1, user.name);
				ResultSet rSet = pstm.executeQuery();
				try {
					if (rSet.next()) {
						java.sql.Date date = rSet.getDate(1);
						user.passwordLastModified = date == null ? new Date() : new Date(date.getTime());
					}
				} finally {
					if (rSet != null) {
						rSet.close();
					}
				}
			}

		} finally {
			SQLiteUtil.closeQuietly(null, pstm);
		}
	}

	/**
	 * Two inserts: the users row, whose generated id is then used for the password-last-modified
	 * row that stores the name, the date and the password.
	 */
	class AddUserCallable extends UserCallable {
		AddUserCallable(User user) {
			this(user, null, null);
		}

		AddUserCallable(User user, String openID, String loginType) {
			super(user, openID, loginType);
			// Set in the constructor, so the stored time is when the callable was built, which is
			// before the write lock is taken.
			this.user.passwordLastModified = new Date();
		}

		@Override
		protected int getUserId() throws SQLException {
			PreparedStatement pstm = null;
			int id = -1;
			try {
				// RETURN_GENERATED_KEYS is what lets getGeneratedKeyId read the new row id from
				// the statement.
				pstm = connection.prepareStatement("insert into users(username,password,description) values(?,?,?);",
						PreparedStatement.RETURN_GENERATED_KEYS);
				pstm.setString(1, this.user.name);
				pstm.setString(2, this.user.password);
				pstm.setString(3, this.user.description);
				pstm.executeUpdate();
				id = UpdateableSQLiteRealmUtil.getGeneratedKeyId(pstm);
			} finally {
				SQLiteUtil.closeQuietly(pstm);
			}

			try {
				pstm = connection.prepareStatement(UpdateableSQLiteRealmUtil.insertPasswordLastModifiedSql);
				pstm.setInt(1, id);
				pstm.setString(2, this.user.name);
				pstm.setDate(3, new java.sql.Date(this.user.passwordLastModified.getTime()));
				pstm.setString(4, this.user.password);
				pstm.executeUpdate();
			} finally {
				pstm.close();
			}
			return id;
		}
	}

	static String placeholders(int times) {
		// 3 gives ?,?,?; 1 gives ?. StringUtils.repeat returns an empty string for a count below
		// 1, so 0 also gives a single ?.
		return "?" + StringUtils.repeat(",?", times - 1);
	}

	class DeleteInStringArray extends DeleteInArray<String> {
		DeleteInStringArray(String delSql, String[] inConditions) {
			super(delSql, inConditions);
		}

		@Override
		protected void set(PreparedStatement pstm, int location, String inCondition) throws SQLException {
			// Binds one condition as a string at the given position.
			pstm.setString(location, inCondition);
		}
	}

	class DeleteInIntArray extends DeleteInArray<Integer> {
		DeleteInIntArray(String delSql, Integer[] inConditions) {
			super(delSql, inConditions);
		}

		@Override
		protected void set(PreparedStatement pstm, int location, Integer inCondition) throws SQLException {
			// Binds one condition as an int, unboxing the Integer.
			pstm.setInt(location, inCondition);
		}

	}

	class AlterUserCallable extends UserCallable {
		/**
		 * The name the user has now; the row is looked up by it, while user.name may hold a new
		 * name.
		 */
		private String		userName;
		private User		existingUser;
		private User		updatedUser;

		AlterUserCallable(String userName, User user) {
			super(user);
			this.userName = userName;
			this.updatedUser = user;
		}

		@Override
		protected void before() throws SQLException {
			// Loads the stored user under user.name before anything changes.
			this.existingUser = queryUser(this.connection, this.user.name);
		}

		@Override
		protected int getUserId() throws SQLException {
			String sql = "select id,username,password,description,extendedstorate,expirationtime from users where username = ?;";
			PreparedStatement pstm = null;
			ResultSet rs = null;
			int userId = 0;
			boolean needUpdate = false;
			boolean changePassword = false;
			
			try {
				pstm = connection.prepareStatement(sql);
				pstm.setString(1, this.userName);
				rs = pstm.executeQuery();

				if (rs.next()) {
					userId = rs.getInt(1);
					String exType = rs.getString(5);
					// A user with an extendedstorate value cannot be altered here; the exception
					// is thrown before any update.
					if (StringUtils.isNotEmpty(exType)) {
						throw new IllegalArgumentException(resourceManager.getMessage(SecurityManageResource.CAN_NOT_MODIFY_EXTENDED_USER, new Object[] { this.userName }));
					}
					Long existingExpiration = (Long) rs.getObject(6);
					// Both null counts as unchanged, and so do 100 and 100; null against 100
					// counts as changed.
					boolean expirationNotChanged = (this.user.expirationTime == null && existingExpiration == null) || (this.user.expirationTime != null && existingExpiration != null && this.user.expirationTime.equals(existingExpiration));
					// Any difference in name, stored password text, description or expiration
					// updates all four columns at once. The password is compared as text, so a
					// caller must pass back the stored value to leave it unchanged.
					needUpdate = !StringUtils.equals(this.user.name, rs.getString(2)) || !StringUtils.equals(this.user.password, rs.getString(3)) || !StringUtils.equals(this.user.description, rs.getString(4)) || !expirationNotChanged;
					changePassword = !StringUtils.equals(this.user.password, rs.getString(3));
				} else {
					throw new IllegalStateException("user " + this.userName + " does not exist.");
				}
			} finally {
				SQLiteUtil.closeQuietly(rs, pstm, null);
			}

			if (needUpdate) {
				try {
					sql = "update users set username = ?, password = ?, description = ?, expirationtime = ? where id = ?;";
					pstm = connection.prepareStatement(sql);
					pstm.setString(1, this.user.name);
					pstm.setString(2, this.user.password);
					pstm.setString(3, this.user.description);
					pstm.setObject(4, this.user.expirationTime);
					pstm.setInt(5, userId);
					pstm.executeUpdate();
				} finally {
					SQLiteUtil.closeQuietly(pstm);
				}
				// A changed password also updates the last-modified date and puts the new value at
				// the front of the history.
				if (changePassword) {
					try {
						java.sql.Date passwordLastModified = new java.sql.Date(new Date().getTime());
						
						String formerPasswords = appendPasswordHistory(userId, user.password);
						pstm = connection.prepareStatement(UpdateableSQLiteRealmUtil.updatePasswordLastModifiedSql);
						pstm.setDate(1, passwordLastModified);
						pstm.setString(2, formerPasswords);
						pstm.setString(3, this.updatedUser.name);

						pstm.setInt(4, userId);
						pstm.executeUpdate();
					} finally {
						SQLiteUtil.closeQuietly(pstm);
					}
				}
			}

			// Group and role links are deleted whether or not the user row changed; this method
			// adds none of them back.
			try {
				sql = "delete from user_usergroups where userid = ?;";
				pstm = connection.prepareStatement(sql);
				pstm.setInt(1, userId);
				pstm.executeUpdate();
			} finally {
				SQLiteUtil.closeQuietly(pstm);
			}

			try {
				sql = "delete from user_roles where userid = ?;";
				pstm = connection.prepareStatement(sql);
				pstm.setInt(1, userId);
				pstm.executeUpdate();
			} finally {
				SQLiteUtil.closeQuietly(pstm);
			}

			return userId;
		}

		private String appendPasswordHistory(int userId, String password) throws SQLException {
			// The new password goes in front, then the list is cut to passwordDiffCount entries.
			// With count 5 and history a..e, the result is p, a, b, c, d; with no history, p&&;
			// splits into one entry and gives just p.
			String formerPasswords = queryPasswordHistory(userId, connection);
			if(formerPasswords == null) {
				formerPasswords = "";
			}
			String delimiter = "&&;";
			formerPasswords = StringUtils.join(new String[]{password,delimiter,formerPasswords});
			String[] passwords = StringUtils.split(formerPasswords, delimiter);
			String result = passwords[0];
			for(int i = 1;i<passwordDiffCount && i < passwords.length;i++) {
				result = StringUtils.join(new String[]{result,delimiter,passwords[i]});
			}
			return result;
		}
		private final String queryPasswordHistory(int userId, Connection connection) throws SQLException {
			PreparedStatement pstm = null;
			ResultSet result = null;
			try {
				// Returns null when the user has no history row.
				pstm = connection.prepareStatement(UpdateableSQLiteRealmUtil.selectFormerPasswordsByUserIdSql);
				pstm.setInt(1, userId);
				result = pstm.executeQuery();
				if (result.next()) {
					return result.getString(1);
				}
			} finally {
				SQLiteUtil.closeQuietly(result, pstm, null);
			}
			return null;
		}
	}

	@Override
	public void setPasswordService(PasswordService service) {
		// Must be set before authenticate or a history check runs, since both call the service.
		this.passwordService = service;
	}

	public PasswordService getPasswordService() {
		return this.passwordService;
	}

	protected AccountExpiredCheckAuthenticateUsernamePasswordResult doAuthenticate(Connection conn, String username) throws SQLException {
		AccountExpiredCheckAuthenticateUsernamePasswordResult result = new AccountExpiredCheckAuthenticateUsernamePasswordResult();
		String sql = "select expirationtime from users where username = ?";
		PreparedStatement pstm = null;
		ResultSet resultSet = null;
		try {
			pstm = conn.prepareStatement(sql);
			pstm.setString(1, username);

			resultSet = pstm.executeQuery();
			if (resultSet.next()) {
				Long expirationtime = (Long) resultSet.getObject(1);
				// A null expirationtime, or one of 0 or less, never expires; otherwise the account
				// expires once the current milliseconds exceed it. A missing user gets
				// DOEST_NOT_EXIST with expired false, and a valid account returns with its type
				// left as constructed.
				if (expirationtime != null && expirationtime > 0) {
					if (System.currentTimeMillis() > expirationtime) {
						result.type = AuthenticateUsernamePasswordResultType.EXPIRED;
						result.expired = true;
						return result;
					}
				}
			} else {
				result.type = AuthenticateUsernamePasswordResultType.DOEST_NOT_EXIST;
				return result;
			}
		} finally {
			SQLiteUtil.closeQuietly(resultSet, pstm, null);
		}
		return result;
	}

	protected NeedLockUserAuthenticateUsernamePasswordResult doAuthenticate(Connection conn, String username, char[] password) throws SQLException {
		NeedLockUserAuthenticateUsernamePasswordResult result = new NeedLockUserAuthenticateUsernamePasswordResult();
		String sql = "select password, extendedstorate, lockedtimestamp from users where username = ?";
		PreparedStatement pstm = null;
		ResultSet resultSet = null;
		try {
			pstm = conn.prepareStatement(sql);
			pstm.setString(1, username);

			resultSet = pstm.executeQuery();
			if (resultSet.next()) {
				// A lock that has not run out returns LOCKED before the password is checked, so
				// even a correct password fails and no failure is counted.
				if (!UserAuthenticateFailedCounter.isLockOverTime(resultSet.getString(3))) {
					result.type = AuthenticateUsernamePasswordResultType.LOCKED;
					return result;
				}
				String encryptedPassword = resultSet.getString(1);
				if (!StringUtils.isEmpty(encryptedPassword)) {
					result.type = this.getPasswordService().passwordsMatch(password, encryptedPassword) ? AuthenticateUsernamePasswordResultType.VALIED : AuthenticateUsernamePasswordResultType.INVALID;
					if (result.type == AuthenticateUsernamePasswordResultType.INVALID) {
						UserAuthenticateFailedCounter counter = new UserAuthenticateFailedCounter();
						// putIfAbsent gives one counter per username even when several reads run
						// at once; shouldLock on that shared counter decides whether this failure
						// locks the account.
						UserAuthenticateFailedCounter existingCounter = this.failedCounters.putIfAbsent(username, counter);
						if (existingCounter == null) {
							existingCounter = counter;
						}
						if (existingCounter.shouldLock()) {
							result.type = AuthenticateUsernamePasswordResultType.LOCKED;
							result.locked = true;
						}
					}
				} else {
					// With no stored password, a value in extendedstorate sends the caller to that
					// extended storage; otherwise the result is INVALID and no failure is counted.
					String extended = resultSet.getString(2);
					if (StringUtils.isEmpty(extended)) {
						result.type = AuthenticateUsernamePasswordResultType.INVALID;
					} else {
						result.type = AuthenticateUsernamePasswordResultType.EXTENDED;
						result.extendedStorage = extended;
					}
				}
			} else {
				result.type = AuthenticateUsernamePasswordResultType.DOEST_NOT_EXIST;
			}
		} finally {
			SQLiteUtil.closeQuietly(resultSet, pstm, null);
		}
		return result;
	}

	@Override
	public Role getRole(String name) {
		return null;
	}

	@Override
	public UserGroup getGroup(String name) {
		return null;
	}

	@Override
	public QueryResult<String> getRolesOfUser(String userName, int startIndex, int expectCount) {
		return null;
	}

	@Override
	public List<String> getUserNames() {
		return this.executeRead(this.securityDataSource, new ConnectionAware<List<String>>() {
			@Override
			public List<String> call() throws Exception {
				Statement statement = null;
				ResultSet resultSet = null;
				List<String> userNames = new ArrayList<>();
				try {
					// All usernames, in no set order.
					statement = connection.createStatement();
					String sql = "select username from users;";
					resultSet = statement.executeQuery(sql);
					while (resultSet.next()) {
						String userName = resultSet.getString(1);
						userNames.add(userName);
					}
				} finally {
					SQLiteUtil.closeQuietly(resultSet, statement);
				}
				return userNames;
			}
		});
	}

	@Override
	public Page<User> getUsers(final UserSearchParameter param) {
		return this.executeRead(this.securityDataSource, new ConnectionAware<Page<User>>() {

			@Override
			public Page<User> call() throws Exception {
				Page<User> result = null;

				ResultSet resultSet = null;
				PreparedStatement statement = null;
				result = new Page<>();
				result.pageSize = param.pageSize;
				result.currentPage = param.currentPage;
				// With no keywords the condition is 1=1, so the SQL keeps the same shape; two
				// keywords give username like ? or username like ?.
				String condition = "1=1";
				if (param.keywords != null && param.keywords.length > 0) {
					condition = "";
					for (int i = 0; i < param.keywords.length; i++) {
						condition += "username like ?";
						if (i < param.keywords.length - 1) {
							condition += " or ";
						}
					}
				}
				try {
					String countSql = String.format("select count(*) from users where %s;", condition);
					PreparedStatement pstm = this.connection.prepareStatement(countSql);
					statement = pstm;
					// The count query binds the same keywords, so total matches the filtered rows.
					bindKeywords(pstm, param.keywords);
					resultSet = pstm.executeQuery();
					while (resultSet.next()) {
						result.total = resultSet.getInt(1);
					}
				} finally {
					SQLiteUtil.closeQuietly(resultSet, statement);
				}

				try {
					String orderByClause = "";
					// A null orderBy is filled in on the caller's parameter object; every value
					// sorts by username, in the direction orderType prints.
					if (param.orderBy == null) {
						param.orderBy = UserSearchParameter.UserOrderBy.USERNAME;
					}
					switch (param.orderBy) {
					default:
						orderByClause = "username" + " " + param.orderType.toString();
						break;
					}

					String sql = String.format("select username,password,description,lockedtimestamp,expirationtime from users where %s order by %s limit ?,?;", condition, orderByClause);
					PreparedStatement pstm = this.connection.prepareStatement(sql);
					statement = pstm;
					// The limit values come after the keywords: with two keywords, page 3 and page
					// size 20, positions 3 and 4 get offset 40 and count 20.
					int index = bindKeywords(pstm, param.keywords);
					pstm.setInt(index + 1, (param.currentPage - 1) * param.pageSize);
					pstm.setInt(index + 2, param.pageSize);
					resultSet = pstm.executeQuery();
					result.content = new ArrayList<>();
					while (resultSet.next()) {
						User user = new User();
						user.description = resultSet.getString(3);
						user.name = resultSet.getString(1);
						user.password = resultSet.getString(2);
						user.isLocked = !UserAuthenticateFailedCounter.isLockOverTime(resultSet.getString(4));
						user.expirationTime = (Long) resultSet.getObject(5);
						result.content.add(user);
					}
				} finally {
					SQLiteUtil.closeQuietly(resultSet, statement);
				}
				// Total pages are worked out from total and pageSize before roles, groups and
				// password dates are loaded.
				result.calculateTotalPage();
				loadUserRolesAndGroups(this.connection, result.content);
				loadPasswordModifiedDates(this.connection, result.content);
				return result;
			}
		});
	}

	/**
	 * 按顺序绑定用户名模糊匹配关键字，返回已绑定的参数个数。
	 */
	private int bindKeywords(PreparedStatement pstm, String[] keywords) throws SQLException {
		// Each keyword is wrapped in %, so it matches anywhere in the username; null keywords bind
		// nothing and return 0.
		int index = 0;
		if (keywords != null) {
			for (String keyword : keywords) {
				pstm.setString(++index, "%" + keyword + "%");
			}
		}
		return index;
	}

	@Override
	public User getSystemUser() {
		return this.executeRead(this.securityDataSource, new ConnectionAware<User>() {

			@Override
			public User call() throws Exception {
				PreparedStatement statement = null;
				ResultSet resultSet = null;
				User user = null;

				try {
					String sql = "select username,password,description,lockedtimestamp,expirationtime from users " + "left join user_roles on users.id = user_roles.userid where user_roles.roleid in (select id from roles where rolename = 'SYSTEM');";
					PreparedStatement pstm = this.connection.prepareStatement(sql);
					statement = pstm;
					resultSet = pstm.executeQuery();
					// The loop keeps the last row, so with several SYSTEM users the last one the
					// query returns is used; no rows gives null, and the detail loading is
					// skipped.
					while (resultSet.next()) {
						user = new User();
						user.description = resultSet.getString(3);
						user.name = resultSet.getString(1);
						user.password = resultSet.getString(2);
						user.isLocked = !UserAuthenticateFailedCounter.isLockOverTime(resultSet.getString(4));
						user.expirationTime = (Long) resultSet.getObject(5);
					}
				} finally {
					SQLiteUtil.closeQuietly(resultSet, statement);
				}

				if (user != null) {
					loadPasswordLastModified(this.connection, user);
				}

				if (user != null) {
					loadUserDetails(this.connection, user);
				}

				return user;
			}
		});
	}

	@Override
	public int getAllUsersCount() {
		return this.executeRead(this.securityDataSource, new ConnectionAware<Integer>() {

			@Override
			public Integer call() throws Exception {
				Statement statement = null;
				ResultSet resultSet = null;
				int count = 0;
				try {
					String sql = "select count(*) from users";
					statement = this.connection.createStatement();
					resultSet = statement.executeQuery(sql);
					while (resultSet.next()) {
						count = resultSet.getInt(1);
					}
				} finally {
					SQLiteUtil.closeQuietly(resultSet, statement);
				}
				return count;
			}
		}).intValue();
	}

	@Override
	public boolean existSystemUser(final String[] userNames) {
		// Null or empty names answer false without a query; otherwise true when at least one name
		// belongs to a user holding the SYSTEM role, each user counted once.
		if (ArrayUtils.isEmpty(userNames)) {
			return false;
		}
		return this.executeRead(this.securityDataSource, new ConnectionAware<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				PreparedStatement statement = null;
				ResultSet resultSet = null;
				int count = 0;

				try {
					String sql = "select count(distinct(userid)) from user_roles " + "inner join users on users.id = user_roles.userid " + "where roleid in (select id from roles where rolename = 'SYSTEM') " + "and users.username in (" + placeholders(userNames.length) + ");";
					statement = this.connection.prepareStatement(sql);
					for (int i = 0; i < userNames.length; i++) {
						statement.setString(i + 1, userNames[i]);
					}
					resultSet = statement.executeQuery();
					while (resultSet.next()) {
						count = resultSet.getInt(1);
					}
				} finally {
					SQLiteUtil.closeQuietly(resultSet, statement);
				}
				return count > 0;
			}
		}).booleanValue();
	}

	@Override
	public List<String> listUsers(final String includedRole, final List<String> anyIncludedRoles, final List<String> excludedRoles) {
		return this.executeRead(this.securityDataSource, new ConnectionAware<List<String>>() {
			@Override
			public List<String> call() throws Exception {
				PreparedStatement statement = null;
				ResultSet resultSet = null;
				List<String> userNames = new ArrayList<>();
				try {
					StringBuilder queryConditions = new StringBuilder();
					List<String> params = new ArrayList<>();
					// The filters are optional and combine: includedRole must be held, at least
					// one of anyIncludedRoles must be held, and none of excludedRoles. A blank
					// includedRole is ignored, and with every filter empty all usernames are
					// returned.
					if (StringUtils.isNotBlank(includedRole)) {
						queryConditions.append(" inner join (select userid from user_roles left join roles on roles.id=user_roles.roleid where rolename = ? ) as tmpIncludedRole on tmpIncludedRole.userid = users.id");
						params.add(includedRole);
					}
					if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(anyIncludedRoles)) {
						queryConditions.append(" inner join (select userid from user_roles left join roles on roles.id=user_roles.roleid where rolename in ( " + placeholders(anyIncludedRoles.size()) + " )) as tmpAnyIncludedRoles on tmpAnyIncludedRoles.userid = users.id");
						params.addAll(anyIncludedRoles);
					}
					if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(excludedRoles)) {
						// The where clause is appended last so it follows the joins, and params
						// are added in clause order so their positions match the placeholders.
						queryConditions.append(" where id not in (select userid from user_roles left join roles on roles.id=user_roles.roleid where rolename in ( " + placeholders(excludedRoles.size()) + " )) ");
						params.addAll(excludedRoles);
					}
					String sql = String.format("select username from users %s;", queryConditions.toString());
					statement = connection.prepareStatement(sql);
					for (int i = 0; i < params.size(); i++) {
						statement.setString(i + 1, params.get(i));
					}
					resultSet = statement.executeQuery();
					while (resultSet.next()) {
						String userName = resultSet.getString(1);
						userNames.add(userName);
					}
				} finally {
					SQLiteUtil.closeQuietly(resultSet, statement);
				}
				return userNames;
			}
		});
	}
}

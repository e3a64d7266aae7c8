/*
 * Stores users, user groups, roles and service permissions in a relational database through
 * MyBatis statements on one SqlSession, and checks username/password logins against the stored
 * rows. initConnection, reached through resetStorageSetting, must run first: it builds or reuses a
 * shared DatabaseContext for the connection info, takes the sqlSession, dataSource and
 * sqlSessionFactory beans from it and passes them to the abstract initStorage. Most user, group
 * and role writes first copy the stored property value into the Property cache and end with
 * updateStorageTime. The CheckTask timer started by executionMonitor polls that value every 3
 * seconds and fires the status listeners when it differs from the cache. Permissions are rows of
 * principal strings such as ROLE^name with numeric resource types, and they are rebuilt into
 * AuthorizeSetting and RolePermissions objects when read.
 */
package com.torrerio.services.security.storages;

import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.server.config.SQLSecurityInfoStorageSetting;
import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.server.host.webapp.handlers.SecurityHandler;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.AuthenticateUsernamePasswordResult;
import com.torrerio.services.security.AuthenticateUsernamePasswordResultType;
import com.torrerio.services.security.DefaultServiceBeanPermissionDAOConstants;
import com.torrerio.services.security.ExtendedUserInfo;
import com.torrerio.services.security.MixedPermissions;
import com.torrerio.services.security.QueryResult;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.RoleBean;
import com.torrerio.services.security.RolePermissions;
import com.torrerio.services.security.SQLiteDataSource;
import com.torrerio.services.security.SecurityConstants;
import com.torrerio.services.security.ServiceBeanPermission;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserAuthenticateFailedCounter;
import com.torrerio.services.security.UserBean;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.security.UserGroupBean;
import com.torrerio.services.security.UserSearchParameter;
import com.torrerio.services.security.UsernamePasswordAuthorizingDAO;
import com.torrerio.services.security.UsernamePasswordRealmListener;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.sql.DataSource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.shiro.authc.credential.PasswordService;
import org.slf4j.cal10n.LocLogger;

/**
 * 基于关系型数据库的用户管理、授权和权限存储的抽象基类<br/>
 * 作为组件使用时，存储数据的具体实现{@link UsernamePasswordAuthorizingDAO}和
 * {@link UsernamePasswordRealmListener}。
 * 
 */
public abstract class SQLStorage implements UsernamePasswordAuthorizingDAO,
		UsernamePasswordRealmListener, AdvancedStorage,
		StorageStateObserver {
	/**
	 * Prefix joined to an interface name before its spelling is taken in renameInterface, so the
	 * permission strings being rewritten have the form interface:view:<spelling of
	 * interface^name>.
	 */
	private static final String interfacePrefix = "interface^";

	/**
	 * Prefix for component names in renameComponent, used the same way as interfacePrefix.
	 */
	private static final String componentPrefix = "component^";

	/**
	 * Principal set that getPermission queries a second time when a non-publisher principal holds
	 * the publish permission.
	 */
	private static final Set<String> systemInterfaceViewRoles = new HashSet<String>(
			Arrays.asList(new String[] { "ROLE^SYSTEM_INTERFACE_VIEW" }));
	
	/**
	 * Spring configuration passed to each DatabaseContext that initConnection creates.
	 */
	private static final String databaseContextConfig = "com/torrerio/services/security/DatabaseContext.xml";

	/**
	 * Principal string as getPermission builds it from a role named PUBLISHER; when it is present,
	 * publisherPermissions are appended without a database lookup.
	 */
	private static final String publisherRole = "ROLE^PUBLISHER";

	/**
	 * Split on ',' into seven entries: the six wildcard permissions and "publish". The list is
	 * unmodifiable, so getPermission copies it into the query result list and never changes it.
	 */
	private static final Collection<String> publisherPermissions = Collections
			.unmodifiableList(Arrays
					.asList(
							StringUtils
									.split(
											"interface:*,instance:*,"
													+ "component:*,componentset:*,"
													+ "provider:*,providerset:*,"
													+ "publish",
											',')));

	/**
	 * Looks up localized messages for connection failures, duplicate password-history rows and the
	 * former-password rule.
	 */
	private static final ResourceManager resourceManager = new ResourceManager(
			SecurityManageResource.class);

	/**
	 * Process-wide registry of database contexts. Storages whose connection info produces the same
	 * key share one context, and dispose removes that context for every storage that shares it.
	 */
	private static final DatabaseContextContainer contextContainer = DatabaseContextContainer
			.getInstance();

	/**
	 * Number of password-history entries kept by saveFormerPassword and compared by
	 * matchesFormerPassword. setPasswordDiffCount and setFormPasswordSavedCount both write it.
	 */
	private int passwordDiffCount = 5;

	private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

	protected final Lock rLock = readWriteLock.readLock();// 读锁

	protected final Lock wLock = readWriteLock.writeLock();// 写锁

	/**
	 * Connection info from the last initConnection; setDriverClassIfEmpty may already have filled
	 * in its driver class.
	 */
	private DataSourceConnectionPoolInfo connPoolInfo;

	/**
	 * MyBatis mapper XML pattern. The SecurityInfo.* and ServiceBeanInfo.* statement ids used
	 * throughout must be defined in files that match it.
	 */
	private static final String mapperLocations = "classpath*:com/torrerio/services/security/**/*Mapper.xml";

	/**
	 * Empty immutable set until doUpdatePublicServiceNames replaces it with a new HashSet, so
	 * callers of getPublicServiceNames keep whatever set they already read.
	 */
	private Set<String> publicServiceNames = Collections.emptySet();

	/**
	 * Session that every query and update goes through. initConnection, or a subclass through
	 * setSQLSession, must set it before any other method is called.
	 */
	private SqlSession sqlSession;

	/**
	 * Required by checkPassword and matchesFormerPassword. Nothing in this class sets a default,
	 * so setPasswordService must be called before login or password-history checks.
	 */
	private PasswordService passwordService;

	/**
	 * Failed-login counters held in memory, keyed by username. putIfAbsent in checkPassword makes
	 * concurrent failures for one user share a single counter, and unlockUser clears it.
	 */
	private ConcurrentHashMap<String, UserAuthenticateFailedCounter> failedCounters = new ConcurrentHashMap<String, UserAuthenticateFailedCounter>();

	/**
	 * Delegate created by SimpleEventHelper. addStorageListener attaches real listeners to it, and
	 * notifyStatusChanged calls it.
	 */
	private StorageStatusListener statusListener = SimpleEventHelper
			.createDelegate(StorageStatusListener.class);

	/**
	 * Assigned only when this instance created the context in initConnection. When an existing
	 * context is reused, the field keeps its previous value.
	 */
	private DatabaseContext databaseContext;

	// The key initConnection registered the context under: DatabaseContext fills pool defaults
	// into connPoolInfo, so its hash changes after initialisation.
	private String databaseContextKey;

	/**
	 * Holds the property value seen most recently. Write methods set it just before changing
	 * storage, and CheckTask compares it against the database.
	 */
	private Property property = new Property();

	private DataSource dataSource;

	/**
	 * Null until executionMonitor runs. dispose cancels it when set.
	 */
	private Timer checkTimer;

	/**
	 * Supplies the default JDBC driver class name through setDriverClassIfEmpty.
	 */
	private DataSourceConnectionPoolInfo.DataBaseType dataBaseType;

	private static ResourceManager securityResources = new ResourceManager(
			"resource.securityManageResources");
	/**
	 * Localized logger built over the security resource bundle, named after SecurityHandler rather
	 * than this class.
	 */
	protected static LocLogger logger = LogUtil.getLocLogger(
			SecurityHandler.class, securityResources);

	Timer getTimer() {
		// Package-private access to the monitor timer, which is null before executionMonitor is
		// called.
		return this.checkTimer;
	}

	/**
	 * 构造函数
	 * 
	 * @param dataBaseType
	 *            数据库类型
	 */
	public SQLStorage(DataSourceConnectionPoolInfo.DataBaseType dataBaseType) {
		this.dataBaseType = dataBaseType;
	}

	static String placeholders(int count) {
		// Builds a JDBC placeholder list: count 3 gives "?" + ",?,?" = "?,?,?". StringUtils.repeat
		// returns an empty string for counts of 0 or less, so count 0 still gives one "?".
		return "?" + StringUtils.repeat(",?", count - 1);
	}

	public static <E> String join(Collection<E> collection, String joinStr) {
		// A null collection or an empty separator gives an empty string. A null element is
		// appended as the text "null" by StringBuilder.
		if (null == collection || StringUtils.isEmpty(joinStr)) {
			return StringUtils.EMPTY;
		}
		StringBuilder stringBuilder = new StringBuilder();
		Iterator iterator = collection.iterator();
		while (iterator.hasNext()) {
			stringBuilder.append(iterator.next());
			stringBuilder.append(joinStr);
		}
		String itemString = stringBuilder.toString();
		if (itemString.isEmpty()) {
			return StringUtils.EMPTY;
		}
		// Each element gets a trailing separator, and this strips the last one: [a, b] with ","
		// builds "a,b," and returns "a,b". An empty collection gets an empty string from the check
		// above.
		return itemString.substring(0, itemString.length() - joinStr.length());
	}

	private static String[] toStringArray(List<String> strings) {
		// An empty list maps to the shared empty array constant. Otherwise a new array of exactly
		// the list's size is returned.
		if (strings.isEmpty()) {
			return ArrayUtils.EMPTY_STRING_ARRAY;
		}
		return strings.toArray(new String[strings.size()]);
	}

	public int getPasswordDiffCount() {
		return this.passwordDiffCount;
	}

	/**
	 * 设置密码差异次数
	 * 
	 * @param passwordDiffCount
	 *            密码差异数
	 */
	public void setPasswordDiffCount(int passwordDiffCount) {
		// Same field that setFormPasswordSavedCount writes; the new value takes effect on the next
		// save or compare.
		this.passwordDiffCount = passwordDiffCount;
	}

	/**
	 * 重新设置存储设置，会使用新的存储设置重新创建出连接等存储中使用到的对象
	 * 
	 * @param storageSetting
	 *            存储设置
	 * @throws ConnectionException
	 */
	@Override
	public void resetStorageSetting(SecurityInfoStorageSetting storageSetting) throws ConnectionException {
		// Only SQL settings carry connection info, so any other setting type is rejected before
		// connections are touched.
		if (!(storageSetting instanceof SQLSecurityInfoStorageSetting)) {
			throw new IllegalArgumentException("only receive SQLSecurityInfoStorageSetting");
		} else {
			this.initConnection(((SQLSecurityInfoStorageSetting) storageSetting).getConnInfo());
		}
	}

	public final void setDriverClassIfEmpty(
			DataSourceConnectionPoolInfo connInfo) {
		// Fills in the driver from dataBaseType when the caller left it null, empty or whitespace.
		// It changes the passed object in place, so the caller sees the change too.
		if (StringUtils.isBlank(connInfo.driverClass)) {
			connInfo.driverClass = this.dataBaseType.getDriverClassName();
		}
	}

	private void initConnection(DataSourceConnectionPoolInfo connInfo) throws ConnectionException {
		// Runs before hashing so the key reflects the driver class that will actually be used.
		this.setDriverClassIfEmpty(connInfo);
		this.connPoolInfo = connInfo;
		// The key comes from connInfo.hashCode(), so two calls with equal connection info reuse
		// one context. databaseContextKey keeps the key so dispose can find the context later.
		String key = "security_storage_" + connInfo.hashCode();
		this.databaseContextKey = key;
		// Only the first storage for a key builds and initializes a context; later ones take the
		// registered one. Exceptions from initContext propagate as thrown and are not wrapped in
		// ConnectionException.
		if (!contextContainer.contains(key)) {
			this.databaseContext = new DatabaseContext();
			this.databaseContext.setDataSourceConnectionPoolInfo(connInfo);
			this.databaseContext
					.setCustomSpringConfigLocations(new String[] { databaseContextConfig });
			this.databaseContext.setMybatisMapperLocations(mapperLocations);
			this.databaseContext.initContext();
			contextContainer.put(key, this.databaseContext);
		}
		DatabaseContext context = contextContainer.get(key);

		// The three beans come from the Spring context built with databaseContextConfig and
		// mapperLocations. Their names must match the bean ids in that configuration.
		this.sqlSession = (SqlSession) context.getBeanFactory().getBean("sqlSession");
		this.dataSource = (DataSource) context.getBeanFactory().getBean("dataSource");
		SqlSessionFactory sessionFactory = (SqlSessionFactory) context.getBeanFactory().getBean(
				"sqlSessionFactory");
		try {
			// Only failures in the subclass's initStorage are turned into ConnectionException,
			// with a localized message naming the database type and the original exception as
			// cause.
			this.initStorage(this.dataSource, this.sqlSession, sessionFactory);
		} catch (Exception ex) {
			String message = resourceManager.getMessage(
					SecurityManageResource.DATABASE_CONNECTION_FAILED_BECAUSE_ON_ACCESS_OR_INCORRECT_INFORMATION,
					connInfo.dbType);
			throw new ConnectionException(message, ex);
		}
	}

	/**
	 * Subclass hook run at the end of every initConnection with the context's data source, session
	 * and factory. A thrown exception is reported as a connection failure.
	 */
	public abstract void initStorage(DataSource ds, SqlSession session, SqlSessionFactory sessionFactory) throws SQLException;

	@Override
	public void addStorageListener(StorageStatusListener storageListen) {
		// Listeners are attached to the delegate, so one onStorageStatusChanged call on
		// statusListener reaches all of them.
		SimpleEventHelper.addListener(this.statusListener, storageListen);
	}

	private void notifyStatusChanged() {
		// Called only from CheckTask, on the timer thread.
		this.statusListener.onStorageStatusChanged();
	}

	/**
	 * sql存储的行为监控
	 */
	public void executionMonitor() {
		// Starts a new Timer whose task runs CheckTask immediately and then every 3000 ms. Each
		// call creates and stores another Timer.
		checkTimer = new Timer();
		checkTimer.schedule(new CheckTask(), 0L, 3000L);
	}

	@Override
	public void addUser(User toAdd) {
		// insertUser returns -1 when no row was inserted; group and role links are written only
		// for a positive id. The storage time is updated either way.
		int userId = insertUser(toAdd);
		if (userId > 0) {
			insertUserAssociations(userId, toAdd, null, null);
		}
		this.updateStorageTime();
	}

	private void updateStorageTime() {
		// Writes the current time as the last-modified value, tagged with the same literal
		// property value that getStoredVersion queries. CheckTask sees this write as a change.
		Map map = new HashMap();
		Timestamp lastModified = new Timestamp(System.currentTimeMillis());
		String securityVersion = "8.0.1_50273";
		map.put("updatestoragelastmodified", lastModified);
		map.put("propertyvalue", securityVersion);
		this.sqlSession.update("SecurityInfo.updateTime", map);
	}

	private String getStoredVersion() {
		Map map = new HashMap();
		// Reads back the property value that updateStorageTime writes. CheckTask and the write
		// methods compare this value to the Property cache.
		map.put("propertyvalue", "8.0.1_50273");
		String propertyValue = (String) this.sqlSession.selectOne("SecurityInfo.getProperty",
				map);
		return propertyValue;
	}

	private int insertUser(User user) {
		// Stamps the password time on the caller's User object before it is saved, so the history
		// row gets the same timestamp.
		user.passwordLastModified = new Timestamp(System.currentTimeMillis());
		return this.saveUser(user);
	}

	private int saveUser(User user) {
		// -1 means the insert affected no rows. Otherwise the id is read from the bean after the
		// insert, so the insertUser mapping must write the generated key back into it.
		int userId = -1;

		UserBean record = new UserBean(user);
		if (this.sqlSession.insert("SecurityInfo.insertUser", record) > 0) {
			userId = record.getId();
		}
		// The initial password-history row holds just the current password. saveFormerPassword
		// later adds to it with "&&;" separators.
		if (-1 != userId) {
			Map map = new HashMap();
			map.put("userid", userId);
			map.put("username", user.name);
			map.put("passwordlastmodified", user.passwordLastModified);
			map.put("formerpasswords", user.password);
			this.sqlSession.insert("SecurityInfo.insertUserFormerPassword", map);
		}
		return userId;
	}

	private List<Integer> getUserGroupIds(String[] groupNames) {
		Map map = new HashMap();
		map.put("names", groupNames);
		// Group names that do not exist return no id, so they are skipped without error by the
		// callers that link users or roles to groups.
		return (List) this.sqlSession.selectList("SecurityInfo.getUserGroupIdsByName", map);
	}

	private void insertUserUserGroup(int userId, int groupId) {
		Map map = new HashMap();
		map.put("userid", userId);
		map.put("usergroupid", groupId);
		this.sqlSession.insert("SecurityInfo.insertUserUserGroup", map);
	}

	private List<RoleBean> getRolesByName(String[] roleNames) {
		Map map = new HashMap();
		map.put("rolenames", roleNames);
		return (List) this.sqlSession.selectList("SecurityInfo.getRolesByName", map);
	}

	private void insertUserRole(int userId, int roleId) {
		Map map = new HashMap();
		map.put("userid", userId);
		map.put("roleid", roleId);
		this.sqlSession.insert("SecurityInfo.insertUserRole", map);
	}

	/**
	 * Inserts all user-role links for one role in a single statement, as opposed to
	 * insertUserRole, which inserts one row at a time.
	 */
	private void batchInsertUserRole(List<Integer> userIds, int roleId) {
		Map map = new HashMap();
		map.put("userIds", userIds);
		map.put("roleid", roleId);
		this.sqlSession.insert("SecurityInfo.batchInsertUserRole", map);
	}

	private void insertOauthInfo(int userId, String oauthOpenId, String loginType) {
		Map map = new HashMap();
		map.put("userid", userId);
		map.put("openid", oauthOpenId);
		map.put("logintype", loginType);
		this.sqlSession.insert("SecurityInfo.insertOauthInfo", map);
	}

	private String selectUserNameByOauth(String oauthOpenId, String loginType) {
		Map map = new HashMap();
		map.put("openid", oauthOpenId);
		map.put("logintype", loginType);
		// Returns null when no user is bound to this open id and login type.
		return (String) this.sqlSession.selectOne("SecurityInfo.getUserNameByOauth", map);
	}

	private void insertUserAssociations(int userId, User user, String oauthOpenId,
			String loginType) {
		// Existing group and role links are not removed here. alterUserInternal deletes them
		// before calling this method.
		if (ArrayUtils.isNotEmpty(user.userGroups)) {
			List<Integer> userGroupIds = this.getUserGroupIds(user.userGroups);
			for (Integer userGroupId : userGroupIds) {
				this.insertUserUserGroup(userId, userGroupId.intValue());
			}
		}
		if (ArrayUtils.isNotEmpty(user.roles)) {
			// Role names are resolved in one query, and names with no role row add no link.
			List<RoleBean> roles = this.getRolesByName(user.roles);
			for (RoleBean role : roles) {
				this.insertUserRole(userId, role.getId());
			}
		}
	}

	// 扩展用户
	@Override
	public void extendedUserAdded(String extendedStorage, String userName, ExtendedUserInfo info) {
		// Records a user held in another storage by name and storage only, with no password.
		// checkPassword uses the empty password and the storage name to return EXTENDED.
		UserBean record = new UserBean();
		record.setUsername(userName);
		record.setExtendedstorate(extendedStorage);
		record.setDescription(info.description);
		this.sqlSession.insert("SecurityInfo.insertExtendUser", record);
	}

	// 分页查询用户组
	private List<UserGroupBean> getUserGroupBeans(int startIndex, int expectCount) {
		Map map = new HashMap();

		// Paging keys are added only when both values are positive. For example, startIndex 0 with
		// expectCount 10 sends no keys, and the statement receives an unpaged request.
		if (startIndex > 0 && expectCount > 0) {
			map.put("startIndex", Integer.valueOf(startIndex));
			map.put("expectCount", Integer.valueOf(expectCount));
		}
		return (List) this.sqlSession.selectList("SecurityInfo.getUserGroups", map);
	}

	// 通过用户组获得用户的角色
	private String[] getRoleNamesByGroup(String groupName) {
		Map map = new HashMap();
		map.put("groupname", groupName);
		List roleNames = (List) this.sqlSession.selectList("SecurityInfo.getRoleByUserGroupName",
				map);
		// Turns the untyped result list into a String array of exactly its size.
		return (String[]) roleNames.toArray(new String[roleNames.size()]);
	}

	// 通过用户组获得用户
	private String[] getUserNamesByGroup(String groupName) {
		Map map = new HashMap();
		map.put("groupname", groupName);
		List userNames = (List) this.sqlSession.selectList("SecurityInfo.getUserByUserGroupName",
				map);
		return (String[]) userNames.toArray(new String[userNames.size()]);
	}

	// 根据用户组名查询用户
	private String[] getUserNamesByGroups(String[] groupNames, int startIndex, int expectCount) {
		Map map = new HashMap();
		map.put("groupnames", groupNames);
		// Paging keys are added when either value is positive. With 0 and 0 the statement receives
		// an unpaged request.
		if (startIndex > 0 || expectCount > 0) {
			map.put("startIndex", Integer.valueOf(startIndex));
			map.put("expectCount", Integer.valueOf(expectCount));
		}
		List UserNames = this.sqlSession.selectList("SecurityInfo.getUserByUserGroupNames", map);
		return (String[]) UserNames.toArray(new String[UserNames.size()]);
	}

	private int countUsersByGroups(String[] groupNames) {
		Map map = new HashMap();
		map.put("groupnames", groupNames);
		// Unboxes the count directly, so the statement must return an Integer.
		int count = ((Integer) this.sqlSession.selectOne(
				"SecurityInfo.getUserCountByUserGroupNames", map)).intValue();
		return count;
	}

	// 分页查询用户组
	private QueryResult<UserGroup> queryGroups(int startIndex, int expectCount) {
		// totalCount counts the whole usergroups table, whatever the page size. Each group on the
		// page then costs two more queries, one for its roles and one for its users.
		QueryResult result = new QueryResult();
		result.totalCount = this.countTableRecords("usergroups");
		List uesrGroupList = new LinkedList();

		List UserGroupBeans = this.getUserGroupBeans(startIndex, expectCount);

		for (Iterator iterator = UserGroupBeans.iterator(); iterator.hasNext();) {
			UserGroupBean groupBean = (UserGroupBean) iterator.next();
			UserGroup userGroup = new UserGroup();
			userGroup.description = groupBean.getDescription();
			userGroup.name = groupBean.getName();
			userGroup.roles = this.getRoleNamesByGroup(userGroup.name);
			userGroup.users = this.getUserNamesByGroup(userGroup.name);
			uesrGroupList.add(userGroup);
		}

		result.records = uesrGroupList;
		return result;
	}

	private int countTableRecords(String tableName) {
		Map map = new HashMap();
		map.put("tableName", tableName);
		// The table name is sent as a parameter, so the count statement must put it into the SQL
		// text itself rather than bind it as a value.
		int recordCount = ((Integer) this.sqlSession
				.selectOne("SecurityInfo.getTableRecordCount", map)).intValue();
		return recordCount;
	}

	// 分页查询用户
	private List<UserBean> getUserBeans(int startIndex, int expectCount) {
		Map map = new HashMap();
		if (startIndex > 0 && expectCount > 0) {
			map.put("startIndex", Integer.valueOf(startIndex));
			map.put("expectCount", Integer.valueOf(expectCount));
		}
		return this.sqlSession.selectList("SecurityInfo.getUsers", map);
	}

	private QueryResult<User> queryUsers(int startIndex, int expectCount) {
		QueryResult result = new QueryResult();
		// As in queryGroups, totalCount is the full users table. Roles, groups, own roles and
		// password times are loaded per user after the page is read.
		result.totalCount = this.countTableRecords("users");
		List userList = new LinkedList();

		List UserBeans = this.getUserBeans(startIndex, expectCount);

		for (Iterator iterator = UserBeans.iterator(); iterator.hasNext();) {
			UserBean userBean = (UserBean) iterator.next();
			User user = new User();
			user.description = userBean.getDescription();
			user.name = userBean.getUsername();
			user.password = userBean.getPassword();
			// A user counts as locked while the stored lock timestamp has not yet run out,
			// according to UserAuthenticateFailedCounter.
			user.isLocked = !UserAuthenticateFailedCounter.isLockOverTime(userBean.getLockedtimestamp());
			user.expirationTime = userBean.getExpirationtime();
			userList.add(user);
		}

		this.fillRolesAndGroups(userList);
		this.fillPasswordLastModified(userList);

		result.records = userList;
		return result;
	}

	private User loadUser(String userName) {
		// Returns null for an unknown name, and callers such as getUser pass that null on. A found
		// user gets a separate password-time query and three association queries.
		UserBean userBean = this.getUserBean(userName);
		if (null != userBean) {
			User user = new User();
			user.name = userBean.getUsername();
			user.password = userBean.getPassword();
			user.description = userBean.getDescription();
			user.isLocked = !UserAuthenticateFailedCounter.isLockOverTime(userBean.getLockedtimestamp());
			user.expirationTime = userBean.getExpirationtime();
			user.passwordLastModified = this.getPasswordLastModified(userName);
			this.loadAssociations(new User[] { user });
			return user;
		}
		return null;
	}

	/**
	 * Uses the username-only role statement. getRolesOf picks this one when no groups are given.
	 */
	private String[] getRoleNamesByUser(String name) {
		Map map = new HashMap();
		map.put("username", name);
		List roleNames = (List) this.sqlSession.selectList("SecurityInfo.getRoleNameByUserName2",
				map);
		return (String[]) roleNames.toArray(new String[roleNames.size()]);
	}

	private String[] getRoleNamesByUserAndGroups(String userName, String[] groupNames) {
		Map map = new HashMap();
		map.put("username", userName);
		map.put("groupnames", groupNames);
		List roleNames = (List) this.sqlSession.selectList(
				"SecurityInfo.getRoleNameByUsernameAndGroups2", map);
		return (String[]) roleNames.toArray(new String[roleNames.size()]);
	}

	private String[] getRoleNamesByGroups(String[] groupNames) {
		Map map = new HashMap();
		map.put("groupnames", groupNames);
		List roleNames = (List) this.sqlSession.selectList("SecurityInfo.getRoleByUserGroupNames",
				map);
		return (String[]) roleNames.toArray(new String[roleNames.size()]);
	}

	private String[] getGroupNamesByUser(String name) {
		Map map = new HashMap();
		map.put("username", name);
		List UserGroupNames = (List) this.sqlSession.selectList(
				"SecurityInfo.getGroupByUserName", map);
		return (String[]) UserGroupNames.toArray(new String[UserGroupNames.size()]);
	}

	// 获取用户自身的角色列表
	private String[] getOwnRoleNamesByUser(String userName) {
		Map map = new HashMap();
		map.put("username", userName);
		List roleNames = (List) this.sqlSession.selectList(
				"SecurityInfo.getOwnRolesByUserName", map);
		return (String[]) roleNames.toArray(new String[roleNames.size()]);
	}

	// 组装用户角色和所属用户组
	private void loadAssociations(User... users) {
		// Wraps the varargs in a fixed-size list so the same loop as the paged queries can be
		// reused.
		this.fillRolesAndGroups(Arrays.asList(users));
	}

	private void fillRolesAndGroups(List<User> users) {
		// Runs three queries per user and overwrites any roles, groups or own roles already set on
		// the objects.
		for (User user : users) {
			user.roles = this.getRoleNamesByUser(user.name);
			user.userGroups = this.getGroupNamesByUser(user.name);
			user.ownRoles = this.getOwnRoleNamesByUser(user.name);
		}
	}

	private void fillPasswordLastModified(List<User> users) {
		for (User user : users) {
			// Each user costs one query. A user with no stored value gets the current time from
			// getPasswordLastModified.
			user.passwordLastModified = this.getPasswordLastModified(user.name);
		}
	}

	// 分页查询角色
	private List<RoleBean> getRoleBeans(int startIndex, int expectCount) {
		Map map = new HashMap();

		if (startIndex > 0 && expectCount > 0) {
			map.put("startIndex", Integer.valueOf(startIndex));
			map.put("expectCount", Integer.valueOf(expectCount));
		}

		return (List) this.sqlSession.selectList("SecurityInfo.getRoles", map);
	}

	/**
	 * Direct user-role links only; users who hold the role through a group are not listed.
	 */
	private String[] getOwnUserNamesByRole(String roleName) {
		Map map = new HashMap();
		map.put("rolename", roleName);
		List userNames = (List) this.sqlSession.selectList("SecurityInfo.getOwnUsersByRoleName",
				map);
		return (String[]) userNames.toArray(new String[userNames.size()]);
	}

	private String[] getUserGroupNamesByRole(String roleName) {
		List userGroupNames = (List) this.sqlSession.selectList(
				"SecurityInfo.getUserGroupByRoleName", roleName);
		return (String[]) userGroupNames.toArray(new String[userGroupNames.size()]);
	}

	private QueryResult<Role> queryRoles(int startIndex, int expectCount) {
		QueryResult result = new QueryResult();
		// Same paging rules as getUserBeans, and totalCount counts the whole roles table.
		result.totalCount = this.countTableRecords("roles");
		List roleList = new LinkedList();

		List RoleBeans = this.getRoleBeans(startIndex, expectCount);

		for (Iterator iterator = RoleBeans.iterator(); iterator.hasNext();) {
			RoleBean RoleBean = (RoleBean) iterator.next();
			Role role = new Role();
			role.description = RoleBean.getDescription();
			role.name = RoleBean.getRolename();
			role.users = this.getOwnUserNamesByRole(role.name);
			role.userGroups = this.getUserGroupNamesByRole(role.name);
			roleList.add(role);
		}
		result.records = roleList;

		return result;
	}

	// 插入usergrouprole关联表
	private void insertUserGroupRole(int userGroupId, int roleId) {
		Map map = new HashMap();
		map.put("usergroupid", Integer.valueOf(userGroupId));
		map.put("roleid", Integer.valueOf(roleId));
		this.sqlSession.insert("SecurityInfo.insertUserGroupRole", map);
	}

	/**
	 * The returned id is whatever the insert mapping writes back into the bean. addUserGroup adds
	 * relations only when it is positive.
	 */
	private int insertUserGroup(UserGroup group) {
		UserGroupBean record = new UserGroupBean(group);
		this.sqlSession.insert("SecurityInfo.insertUserGroup", record);
		return record.getId();
	}

	private UserGroupBean getUserGroupByName(String groupName) {
		Map map = new HashMap();
		map.put("name", groupName);
		UserGroupBean userGroup = (UserGroupBean) this.sqlSession.selectOne(
				"SecurityInfo.getUserGroupByName", map);
		return userGroup;
	}

	/**
	 * Updates the row by its existing id, so a group can be renamed through alterUserGroup.
	 */
	private void updateUserGroup(int id, UserGroup group) {
		UserGroupBean record = new UserGroupBean(group);
		record.setId(id);
		this.sqlSession.update("SecurityInfo.updateUserGroup", record);
	}

	private void deleteUserGroupsByName(String[] userGroupNames) {
		Map paramMap = new HashMap();
		paramMap.put("names", userGroupNames);
		this.sqlSession.delete("SecurityInfo.deleteUserGroupByName", paramMap);
	}

	private void deleteRolesByNames(String[] roleNames) {
		Map paramMap = new HashMap();
		paramMap.put("roleNames", roleNames);
		this.sqlSession.delete("SecurityInfo.deleteRoleByNames", paramMap);
	}

	private void deleteUserGroupRolesByGroupId(int groupId) {
		Map map = new HashMap();
		map.put("usergroupid", Integer.valueOf(groupId));
		this.sqlSession.delete("SecurityInfo.deleteUserGroupRoleByUserGroupId", map);
	}

	private void deleteUserGroupRolesByRoleId(int roleId) {
		Map map = new HashMap();
		map.put("roleid", Integer.valueOf(roleId));
		this.sqlSession.delete("SecurityInfo.deleteUserGroupRoleByRoleId", map);
	}

	private void deleteUserUserGroupsByGroupId(int groupId) {
		Map map = new HashMap();
		map.put("usergroupid", Integer.valueOf(groupId));
		this.sqlSession.delete("SecurityInfo.deleteUserUserGroupByUserGroupId", map);
	}

	@Override
	public void addUserGroup(UserGroup toAdd) {
		// Syncs the cache to the stored value just before writing. The next CheckTask run then
		// compares against this value, and the updateStorageTime write at the end triggers a
		// notification.
		this.property.setUpdateStorageLastModified(this.getStoredVersion());
		// Member and role names in the group that do not exist are dropped without error during
		// relation insert.
		int groupId = this.insertUserGroup(toAdd);

		if (groupId > 0) {
			this.insertUserGroupRelations(groupId, toAdd);
		}
		this.updateStorageTime();
	}

	private void insertUserGroupRelations(int groupId, UserGroup group) {
		if (ArrayUtils.isNotEmpty(group.users)) {
			// Users are looked up by name in one query and then linked to the group one row at a
			// time.
			List<Integer> userIds = this.getUserIds(group.users);
			for (Integer userId : userIds) {
				this.insertUserUserGroup(userId.intValue(), groupId);
			}
		}
		if (ArrayUtils.isNotEmpty(group.roles)) {
			List<RoleBean> roles = this.getRolesByName(group.roles);
			for (RoleBean role : roles) {
				this.insertUserGroupRole(groupId, role.getId());
			}
		}
	}

	@Override
	public void alterUserGroup(String groupName, UserGroup updateUserGroup) {
		this.property.setUpdateStorageLastModified(this.getStoredVersion());
		// Looks up the group by its current name; updateUserGroup.name may hold a new name.
		UserGroupBean userGroup = this.getUserGroupByName(groupName);
		if (null == userGroup) {
			throw new IllegalStateException("userGroup " + groupName + " does not exist.");
		}

		int groupId = userGroup.getId();

		// The row is rewritten only when the name or description differs. StringUtils.equals
		// treats two nulls as equal.
		boolean isAlterGroupInfo = !StringUtils.equals(updateUserGroup.name, userGroup.getName()) ||

		!StringUtils.equals(updateUserGroup.description, userGroup.getDescription());

		if (isAlterGroupInfo) {
			this.updateUserGroup(groupId, updateUserGroup);
		}

		// All role and member links of the group are deleted and then rebuilt from
		// updateUserGroup. Null arrays in updateUserGroup leave the group with no links.
		this.deleteUserGroupRolesByGroupId(groupId);

		this.deleteUserUserGroupsByGroupId(groupId);

		if (groupId > 0) {
			this.insertUserGroupRelations(groupId, updateUserGroup);
		}
		this.updateStorageTime();
	}

	@Override
	public void removeUserGroups(String[] groupNames) {
		// The cache sync runs before the empty check, so an empty call changes the cache but
		// writes nothing.
		this.property.setUpdateStorageLastModified(this.getStoredVersion());
		if (ArrayUtils.isEmpty(groupNames)) {
			return;
		}
		this.deleteUserGroupsByName(groupNames);
		this.updateStorageTime();
	}

	public void removeUserGroups(String groupName, String... userGroupNames) {
		// ArrayUtils.add appends groupName to the end of a new array; a null varargs array gives a
		// one-element array.
		this.removeUserGroups(ArrayUtils.add(userGroupNames, groupName));
	}

	private int insertRole(Role role) {
		RoleBean record = new RoleBean(role);
		this.sqlSession.insert("SecurityInfo.insertRole", record);
		return record.getId();
	}

	private void updateRole(int id, Role role) {
		RoleBean record = new RoleBean(role);
		record.setId(id);
		this.sqlSession.update("SecurityInfo.updateRole", record);
	}

	private void deleteRolePermissions(int roleId) {
		Map paramMap = new HashMap();
		paramMap.put("roleid", Integer.valueOf(roleId));
		this.sqlSession.delete("SecurityInfo.deleteRolePermissionById", paramMap);
	}

	/**
	 * Users are linked in one batch insert, and groups are linked one row at a time.
	 */
	private void insertRoleRelations(int roleId, Role role) {
		if (ArrayUtils.isNotEmpty(role.users)) {
			List<Integer> userIds = this.getUserIds(role.users);
			this.batchInsertUserRole(userIds, roleId);
		}
		if (ArrayUtils.isNotEmpty(role.userGroups)) {
			List<Integer> userGroupIds = this.getUserGroupIds(role.userGroups);
			for (Integer userGroupId : userGroupIds) {
				this.insertUserGroupRole(userGroupId.intValue(), roleId);
			}
		}
	}

	@Override
	public void addRole(Role toAdd) {
		this.property.setUpdateStorageLastModified(this.getStoredVersion());
		int roleId = this.insertRole(toAdd);

		if (roleId > 0) {
			this.insertRoleRelations(roleId, toAdd);
		}
		this.updateStorageTime();
	}

	@Override
	public void alterRole(String roleName, Role role) {
		this.property.setUpdateStorageLastModified(this.getStoredVersion());

		// The lookup takes an array, so exactly one row must come back. Zero rows, or more than
		// one, is reported as a missing role.
		List roles = this.getRolesByName(new String[] { roleName });

		if (1 != roles.size()) {
			throw new IllegalStateException("role " + roleName + " does not exist.");
		}

		RoleBean roleBean = (RoleBean) roles.get(0);

		int roleId = roleBean.getId();

		// As in alterUserGroup, the row is updated only when the name or description changed.
		boolean isAlterRoleInfo = !StringUtils.equals(role.name, roleBean.getRolename()) ||

		!StringUtils.equals(role.description, roleBean.getDescription());

		if (isAlterRoleInfo) {
			this.updateRole(roleId, role);
		}

		// Clears the role's rows in the permission table and its user and group links, then
		// rebuilds only the links from role.users and role.userGroups. Permissions are not
		// restored.
		this.deleteRolePermissions(roleId);

		this.deleteUserRolesByRoleId(roleId);

		this.deleteUserGroupRolesByRoleId(roleId);

		if (roleId > 0) {
			this.insertRoleRelations(roleId, role);
		}
		this.updateStorageTime();
	}

	private List<Integer> getUserIds(String[] userNames) {
		Map map = new HashMap();
		map.put("usernames", userNames);
		return (List) this.sqlSession.selectList("SecurityInfo.getUsersIds", map);
	}

	UserBean getUserBean(String name) {
		Map map = new HashMap();
		map.put("username", name);
		// Returns null when no user has this name. Callers that need a user, such as
		// alterUserInternal and bindOAuthUser, throw in that case.
		UserBean userBean = (UserBean) this.sqlSession.selectOne("SecurityInfo.getUserByUserName",
				map);
		return userBean;
	}

	private void updateUser(int userId, User user) {
		UserBean record = new UserBean(user);
		record.setId(userId);
		this.sqlSession.update("SecurityInfo.updateUserById", record);
	}

	private void deleteUsers(String[] userNames) {
		Map paramMap = new HashMap();
		paramMap.put("userNames", userNames);
		// Removes the password-history rows before the user rows, using the same userNames array
		// for both.
		this.sqlSession.delete("SecurityInfo.deleteUserFormerPasswords", paramMap);
		this.sqlSession.delete("SecurityInfo.deleteUsers", paramMap);
	}

	String getFormerPasswords(int userID) {
		Map map = new HashMap();
		map.put("userid", Integer.valueOf(userID));
		List formerPwds = (List) this.sqlSession.selectList(
				"SecurityInfo.getUserFormerPasswordByID", map);
		// History is expected to be one row per user. firstValue logs a warning for duplicates and
		// returns null when there is none.
		return this.firstValue(formerPwds);
	}

	private String firstValue(List<String> list) {
		// An empty list gives null. With more than one row, a warning is logged and the first row
		// is used, so the result depends on the order the query returns.
		if (list.isEmpty()) {
			return null;
		}
		if (list.size() > 1) {
			logger.warn(resourceManager.getMessage(
					SecurityManageResource.MANAGER_USERID_EXISTS_SAME, new Object[0]));
		}
		return list.get(0);
	}

	private Timestamp getPasswordLastModified(String userName) {
		Map paramMap = new HashMap();
		paramMap.put("username", userName);
		List userValues = (List) this.sqlSession.selectList(
				"SecurityInfo.getUserPasswordLastModified", paramMap);
		String lastModified = this.firstValue(userValues);
		// When no value is stored, the current time is returned. A stored value must be in JDBC
		// timestamp text form, yyyy-mm-dd hh:mm:ss[.f], or Timestamp.valueOf throws
		// IllegalArgumentException.
		return StringUtils.isEmpty(lastModified) ? new Timestamp(System.currentTimeMillis())
				: Timestamp.valueOf(lastModified);
	}

	private void saveFormerPassword(int userId, User user) {
		// Example with passwordDiffCount 5: a stored history "h1&&;h2&&;h3" and new password n
		// build "n&&;h1&&;h2&&;h3", which splits into four entries and is joined back unchanged. A
		// history of five entries would lose its oldest one.
		String passwordsRecord = this.getFormerPasswords(userId);
		if (StringUtils.isEmpty(passwordsRecord)) {
			// A null history becomes empty, so the joined record is "n&&;"; StringUtils.split
			// drops empty tokens and leaves the single entry n.
			passwordsRecord = "";
		}
		String diff = "&&;";
		// new password followed by the former passwords
		String newRecord = StringUtils.join(user.password, diff, passwordsRecord);
		String[] records = StringUtils.split(newRecord, diff);
		String trimedRecord = records[0];
		// below passwordDiffCount is number of the formerpassword needed to compare
		for (int i = 1; i < passwordDiffCount && i < records.length; i++) {
			trimedRecord = StringUtils.join(trimedRecord, diff, records[i]);
			// trimed record is the final password records
		}
		Map paramMap = new HashMap();
		// The history update also stamps a new password time, which getPasswordLastModified reads
		// back.
		paramMap.put("passwordlastmodified", new Timestamp(System.currentTimeMillis()));
		paramMap.put("formerpasswords", trimedRecord);
		paramMap.put("username", user.name);
		paramMap.put("userid", Integer.valueOf(userId));
		this.sqlSession.update("SecurityInfo.updateUserFormerPassword", paramMap);
	}

	private void deleteUserUserGroupsByUserId(int userId) {
		Map paramMap = new HashMap();
		paramMap.put("userid", Integer.valueOf(userId));
		// Runs a delete statement through update(); MyBatis executes both the same way and returns
		// the row count.
		this.sqlSession.update("SecurityInfo.deleteUserUserGroupByUserId", paramMap);
	}

	private void deleteUserRolesByUserId(int userId) {
		Map paramMap = new HashMap();
		paramMap.put("userid", Integer.valueOf(userId));
		this.sqlSession.update("SecurityInfo.deleteUserRole", paramMap);
	}

	private void deleteUserRolesByRoleId(int roleId) {
		Map paramMap = new HashMap();
		paramMap.put("roleid", Integer.valueOf(roleId));
		// Shares the deleteUserRole statement with deleteUserRolesByUserId but passes a roleid key
		// instead of userid.
		this.sqlSession.update("SecurityInfo.deleteUserRole", paramMap);
	}

	@Override
	public void alterUser(String userName, User user) {
		// Same cache sync as addUserGroup before the change is written.
		this.property.setUpdateStorageLastModified(this.getStoredVersion());
		this.alterUserInternal(userName, user);
		this.updateStorageTime();
	}

	private void alterUserInternal(String userName, User user) {
		UserBean userBean = this.getUserBean(userName);
		if (null == userBean) {
			throw new IllegalStateException("user " + user.name + " does not exist.");
		}

		int userId = userBean.getId();

		// Two expiration times match when both are null or both are non-null and equal. For
		// example, a null new time against a stored 0 counts as a change.
		boolean bothNull = user.expirationTime == null && userBean.getExpirationtime() == null;
		boolean bothNonNull = user.expirationTime != null && userBean.getExpirationtime() != null;
		boolean isTimeEqual = bothNonNull && user.expirationTime.equals(userBean.getExpirationtime());
		boolean timeEqual = bothNull || isTimeEqual;
		boolean fullyEqual = StringUtils.equals(user.name, userBean.getUsername()) &&
				StringUtils.equals(user.password, userBean.getPassword()) &&
				StringUtils.equals(user.description, userBean.getDescription()) &&
				timeEqual;
		boolean changePassword = !StringUtils.equals(user.password, userBean.getPassword());
		// The row is updated only when something differs, and the history is rewritten only when
		// the stored password text changed.
		if (!fullyEqual) {
			this.updateUser(userId, user);
			if (changePassword) {
				this.saveFormerPassword(userId, user);
			}
		}

		// Group and role links are always replaced from user, even when no other field changed.
		this.deleteUserUserGroupsByUserId(userId);

		this.deleteUserRolesByUserId(userId);

		if (userId > 0) {
			this.insertUserAssociations(userId, user, null, null);
		}
	}

	private void lockUserNow(String userName) {
		// Stores the lock time as the current epoch milliseconds in text form, the same form
		// lockUser writes.
		this.setLockedTimestamp(userName, String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * 锁定用户
	 * 
	 * @param userName
	 *            用户名
	 * @param lockedTimeMillis
	 *            锁定时间戳的毫秒数
	 */
	@Override
	public void lockUser(String userName, Long lockedTimeMillis) {
		this.setLockedTimestamp(userName, String.valueOf(lockedTimeMillis));
	}

	/**
	 * 解锁用户
	 * 
	 * @param userName
	 *            用户名
	 */
	@Override
	public void unlockUser(String userName) {
		// A null timestamp clears the lock in the database. The in-memory failure counter is
		// cleared as well, so earlier failures do not count toward the next lock.
		this.setLockedTimestamp(userName, null);
		if (this.failedCounters.containsKey(userName)) {
			UserAuthenticateFailedCounter failedCounter = this.failedCounters
					.get(userName);
			if (failedCounter != null) {
				failedCounter.clear();
			}
		}
	}

	private void setLockedTimestamp(String userName, String locked) {
		Map paramMap = new HashMap();
		paramMap.put("username", userName);
		paramMap.put("lockedtimestamp", locked);
		this.sqlSession.update("SecurityInfo.updateUserLockedTimeStamp", paramMap);
	}

	@Override
	public void removeUsers(String[] userNames) {
		// Same cache sync and early return pattern as removeUserGroups.
		this.property.setUpdateStorageLastModified(this.getStoredVersion());
		if (ArrayUtils.isEmpty(userNames)) {
			return;
		}
		this.deleteUsers(userNames);
		this.updateStorageTime();
	}

	public void removeUsers(String userName, String... userNames) {
		this.removeUsers(ArrayUtils.add(userNames, userName));
	}

	@Override
	public void dispose() {
		// The key initConnection registered the context under.
		String key = this.databaseContextKey;
		// Destroys the context registered under the key that initConnection saved. The key is used
		// rather than a fresh hash of connPoolInfo, which DatabaseContext changes during setup.
		contextContainer.destroyAndRemove(key);
		if (this.checkTimer != null) {
			this.checkTimer.cancel();
		}
	}

	@Override
	public void removeRoles(String[] roleNames) {
		this.property.setUpdateStorageLastModified(this.getStoredVersion());
		if (ArrayUtils.isEmpty(roleNames)) {
			return;
		}
		this.deleteRolesByNames(roleNames);
		this.updateStorageTime();
	}

	public void removeRoles(String roleName, String... roleNames) {
		this.removeRoles(ArrayUtils.add(roleNames, roleName));
	}

	@Override
	public void isSameAsFormPassword(String userName, String newPassword) {
		// Looks up the user's history, then throws with passwordDiffCount in the message when the
		// new password matches any entry in it.
		String formerPasswords = getFormerPasswords(getUserBean(userName).getId());

		if (this.matchesFormerPassword(formerPasswords, newPassword)) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					SecurityManageResource.PASSWORD_SHOULD_BE_DIFFERENT_FROM_FORMER,
					Integer.valueOf(this.passwordDiffCount)));
		}
	}

	private boolean matchesFormerPassword(String passwordsRecord, String newPassword) {
		// No history means there is nothing to match.
		if (StringUtils.isEmpty(passwordsRecord)) {
			return false;
		}
		// check former passwords records
		String[] passwords = passwordsRecord.split("&&;");
		int size = this.passwordDiffCount > passwords.length ? passwords.length : this.passwordDiffCount;
		for (int i = 0; i < size; i++) {
			String oldPassword = passwords[i];
			// The new plain password is checked against each stored entry through the password
			// service rather than by comparing strings.
			if (this.passwordService.passwordsMatch(newPassword, oldPassword)) {
				return true;
			}
		}
		return false;
	}

	public boolean isUserExist(String name) {
		return this.existsInTable(name, "username", "users");
	}

	protected boolean[] isValuesExist(String[] values, String ColumnName, String tableName) {

		Map paramMap = new HashMap();
		paramMap.put("columnName", ColumnName);
		paramMap.put("values", values);
		paramMap.put("tableName", tableName);
		List valuesFromTable = this.sqlSession.selectList(
				"SecurityInfo.countColumnValuesFromTable", paramMap);
		// The result is aligned with the input: values ["a","b"] with only "b" found give [false,
		// true]. Duplicate inputs each get their own entry.
		boolean[] result = new boolean[values.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = valuesFromTable.contains(values[i]);
		}
		return result;
	}

	private boolean existsInTable(String columnValue, String ColumnName, String tableName) {
		Map paramMap = new HashMap();
		paramMap.put("columnName", ColumnName);
		paramMap.put("value", columnValue);
		paramMap.put("tableName", tableName);
		// Column and table names go in as parameters, so the statement must splice them into the
		// SQL text.
		int count = ((Integer) this.sqlSession.selectOne("SecurityInfo.countColumnValueFromTable",
				paramMap)).intValue();
		return count > 0;
	}

	public boolean isGroupExist(String name) {
		return this.existsInTable(name, "name", "usergroups");
	}

	public boolean isRoleExist(String name) {
		return this.existsInTable(name, "rolename", "roles");
	}

	@Override
	public boolean[] isRolesExist(String[] names) {

		if (ArrayUtils.isEmpty(names)) {
			// Empty or null input returns an empty array without running a query.
			return ArrayUtils.EMPTY_BOOLEAN_ARRAY;
		}
		return this.isValuesExist(names, "rolename", "roles");
	}

	public boolean isManagerExist() {
		// Checks for a SYSTEM role entry in the usernames_rolenames table.
		return this.existsInTable("SYSTEM", "rolename", "usernames_rolenames");
	}

	@Override
	public User getUser(String name) {
		return this.loadUser(name);
	}

	@Override
	public QueryResult<String> getUsersOfGroups(String[] groupNames, int startIndex, int expectCount) {
		return this.queryUsersOfGroups(groupNames, startIndex, expectCount);
	}

	private QueryResult<String> queryUsersOfGroups(String[] groupNames, int startIndex,
			int expectCount) {
		QueryResult result = new QueryResult();
		// The total counts every user in the groups, while the records are only the requested page
		// from getUserNamesByGroups.
		result.totalCount = this.countUsersByGroups(groupNames);

		String[] userNames = this.getUserNamesByGroups(groupNames, startIndex, expectCount);
		result.records = Arrays.asList(userNames);
		return result;
	}

	@Override
	public QueryResult<User> getUsers(int startIndex, int expectCount) {
		return this.queryUsers(startIndex, expectCount);
	}

	@Override
	public QueryResult<UserGroup> getGroups(int startIndex, int expectCount) {
		return this.queryGroups(startIndex, expectCount);
	}

	@Override
	public QueryResult<Role> getRoles(int startIndex, int expectCount) {
		return this.queryRoles(startIndex, expectCount);
	}

	@Override
	public AuthenticateUsernamePasswordResult authenticate(String username, char[] password) {
		// Existence and expiry are checked first. An expired account returns EXPIRED without a
		// password check, so it never adds to the failure counter.
		AccountExpiredCheckAuthenticateUsernamePasswordResult result = this.doAuthenticate(username);

		if (!result.expired) {
			NeedLockUserAuthenticateUsernamePasswordResult ret = this.checkPassword(username, password);
			// When checkPassword decides to lock, the lock time is written to the database at
			// once. Later logins see LOCKED until isLockOverTime says it has run out.
			if (ret.locked) {
				this.lockUserNow(username);
			}
			return ret;
		}
		return result;
	}

	protected AccountExpiredCheckAuthenticateUsernamePasswordResult doAuthenticate(String username) {
		AccountExpiredCheckAuthenticateUsernamePasswordResult result = new AccountExpiredCheckAuthenticateUsernamePasswordResult();
		UserBean userBean = this.getUserBean(username);
		// The stored name must equal the given name exactly; otherwise the user is reported as not
		// existing.
		if (null == userBean || !username.equals(userBean.getUsername())) {
			result.type = AuthenticateUsernamePasswordResultType.DOEST_NOT_EXIST;
			return result;
		}

		Long expirationTime = userBean.getExpirationtime();
		// A null or non-positive expiration means the account never expires. Example: expiration
		// 1000 with a current time of 2000 gives EXPIRED.
		if ((expirationTime != null) && (expirationTime.longValue() > 0L)
				&& (System.currentTimeMillis() > expirationTime.longValue())) {
			result.type = AuthenticateUsernamePasswordResultType.EXPIRED;
			result.expired = true;
		}
		return result;
	}

	private NeedLockUserAuthenticateUsernamePasswordResult checkPassword(String username,
			char[] password) {
		NeedLockUserAuthenticateUsernamePasswordResult result = new NeedLockUserAuthenticateUsernamePasswordResult();
		UserBean userBean = this.getUserBean(username);
		// The user row is read again here instead of reusing the row from doAuthenticate.
		if (null == userBean || !username.equals(userBean.getUsername())) {
			result.type = AuthenticateUsernamePasswordResultType.DOEST_NOT_EXIST;
			return result;
		}

		// A lock that has not run out returns LOCKED before the password is checked, so no attempt
		// during a lock adds to the counter.
		if (!UserAuthenticateFailedCounter.isLockOverTime(userBean.getLockedtimestamp())) {
			result.type = AuthenticateUsernamePasswordResultType.LOCKED;
			return result;
		}

		if (!StringUtils.isEmpty(userBean.getPassword())) {
			// local users compare password directly.
			result.type = (this.getPasswordService().passwordsMatch(password,
					userBean.getPassword()) ? AuthenticateUsernamePasswordResultType.VALIED
					: AuthenticateUsernamePasswordResultType.INVALID);

			if (result.type == AuthenticateUsernamePasswordResultType.INVALID) {
				UserAuthenticateFailedCounter create = new UserAuthenticateFailedCounter();
				// putIfAbsent returns null when this call's counter was stored, in which case the
				// new counter itself is used.
				UserAuthenticateFailedCounter counter = this.failedCounters
						.putIfAbsent(username, create);

				if (counter == null) {
					counter = create;
				}
				// shouldLock decides from the counter's state whether this failure locks the user.
				// The caller then writes the lock time through lockUserNow.
				if (counter.shouldLock()) {
					result.type = AuthenticateUsernamePasswordResultType.LOCKED;
					result.locked = true;
				}
			}
		} else if (StringUtils.isEmpty(userBean.getExtendedstorate())) {
			// should give a password when connect to local storage
			result.type = AuthenticateUsernamePasswordResultType.INVALID;
		} else {
			// extended users are validated by their extended storage at the outer layer
			result.type = AuthenticateUsernamePasswordResultType.EXTENDED;
			result.extendedStorage = userBean.getExtendedstorate();
		}
		return result;
	}

	public PasswordService getPasswordService() {
		return this.passwordService;
	}

	/**
	 * 设置密码服务
	 * 
	 * @param passwordService
	 *            密码服务
	 */
	@Override
	public void setPasswordService(PasswordService passwordService) {
		this.passwordService = passwordService;
	}

	@Override
	public Set<String> getGroups(String username) {
		String[] groupNames = this.getGroupNamesByUser(username);
		// LinkedHashSet keeps the query order and drops repeated group names.
		return new LinkedHashSet(Arrays.asList(groupNames));
	}

	@Override
	public Set<String> getRoles(String username, Set<String> groups) {
		// With no user and no groups there is nothing to look up, so no query runs.
		if (StringUtils.isEmpty(username) && (groups == null || groups.isEmpty())) {
			return Collections.emptySet();
		}
		return this.getRolesOf(username, groups);
	}

	private Set<String> getRolesOf(String username, Set<String> groups) {
		String[] roleNames = new String[0];
		// The query depends on what is given: user and groups use the combined statement, a user
		// alone uses the per-user statement, and groups alone use the per-group statement.
		if (StringUtils.isNotEmpty(username) && groups != null && !groups.isEmpty()) {
			roleNames = this.getRoleNamesByUserAndGroups(username,
					groups.toArray(new String[groups.size()]));
		} else if (StringUtils.isNotEmpty(username)) {
			roleNames = this.getRoleNamesByUser(username);
		} else if (groups != null && !groups.isEmpty()) {
			roleNames = this.getRoleNamesByGroups(groups.toArray(new String[groups
					.size()]));
		}

		return new LinkedHashSet(Arrays.asList(roleNames));
	}

	@Override
	public String getUserNameByOpenID(String openID, String loginType) {
		return this.queryUserNameByOauth(openID, loginType);
	}

	private String queryUserNameByOauth(String oauthOpenId, String loginType) {
		return this.selectUserNameByOauth(oauthOpenId, loginType);
	}

	@Override
	public void addOAuthUser(String oauthOpenId, String loginType, User user) {
		int userId = this.insertUser(user);
		// Writes the OAuth binding only for an inserted user with a non-blank open id and a
		// non-null login type. Groups, roles and the storage time are not touched.
		if ((-1 != userId) && (StringUtils.isNotBlank(oauthOpenId)) && loginType != null) {
			this.insertOauthInfo(userId, oauthOpenId, loginType);
		}
	}

	@Override
	public void bindOAuthUser(String oauthOpenId, String loginType, String userName) {
		UserBean userBean = this.getUserBean(userName);
		if (null == userBean) {
			throw new IllegalStateException("user " + userName + " does not exist.");
		}
		// Adds another binding row; existing bindings for the user are kept.
		this.insertOauthInfo(userBean.getId(), oauthOpenId, loginType);
	}

	public DataSourceConnectionPoolInfo getDataSourceConnectionPoolInfo() {
		return this.connPoolInfo;
	}

	@Override
	public void setFormPasswordSavedCount(int passwordDiffCount) {
		// Same field that setPasswordDiffCount writes.
		this.passwordDiffCount = passwordDiffCount;
	}

	@Override
	public Role getRole(String name) {
		return null;
	}

	@Override
	public Set<String> getPublicServiceNames() {
		return this.publicServiceNames;
	}

	@Override
	public Set<String> getPermission(String user, Collection<? extends String> groups,
			Collection<? extends String> roles, Set<String> resourceIds) {
		// Sizes the set for the user, every group and every role, so it does not need to grow as
		// principals are added.
		int principalCount = 1 + (groups == null ? 0 : groups.size());
		int roleCount = roles == null ? 0 : roles.size();
		Set<String> principals = new LinkedHashSet<String>(principalCount + roleCount);
		if (StringUtils.isNotEmpty(user)) {
			// Principal strings are typed by prefix: user "bob" becomes "USER^bob", and a role
			// "admin" becomes "ROLE^admin".
			principals.add("USER^" + user);
		}
		this.addPrincipals(principals, groups, "GROUP^");
		this.addPrincipals(principals, roles, "ROLE^");
		// With no principals at all, an empty set is returned without a query.
		if (principals.isEmpty()) {
			return Collections.emptySet();
		}
		boolean isPublisher = principals.contains(publisherRole);
		Map map = new HashMap();
		map.put("principalList", principals);
		List permissions = this.sqlSession.selectList(
				"ServiceBeanInfo.selectShiroPermissionsByPrincipals", map);
		// Publisher principals get the fixed wildcard list. Other principals holding publish get
		// the permissions of the system interface-view role in a second query.
		if (isPublisher) {
			permissions.addAll(publisherPermissions);
		} else if (permissions.contains(SecurityConstants.PERMISSION_PUBLISH)) {
			// Holders of publish get the permissions of the system interface-view role, as in SQLiteStorage.
			Map viewMap = new HashMap();
			viewMap.put("principalList", systemInterfaceViewRoles);
			permissions.addAll(this.sqlSession.selectList(
					"ServiceBeanInfo.selectShiroPermissionsByPrincipals", viewMap));
		}
		// LinkedHashSet drops permissions that more than one principal grants and keeps the query
		// order.
		return new LinkedHashSet(permissions);
	}

	@Override
	public Map<String, RolePermissions> getRolePermissions(String[] names) {
		if (ArrayUtils.isEmpty(names)) {
			return Collections.emptyMap();
		}
		// Role names are turned into "ROLE^name" principals and read with principal type 2 and
		// resource types 3, 7 and 8, which are the three types
		// ResolvingRolePermission.addPermission handles.
		String[] principals = new String[names.length];
		for (int i = 0; i < principals.length; i++) {
			principals[i] = "ROLE^" + names[i];
		}
		SearchResourceParameter parameter = new SearchResourceParameter();
		parameter.principalList = Arrays.asList(principals);
		parameter.principalTypeList = Arrays.asList(new Integer[] { 2 });
		parameter.resourceTypeList = Arrays.asList(new Integer[] { 3, 7, 8 });
		List permissions = this.sqlSession.selectList("ServiceBeanInfo.selectResource", parameter);
		Map resolvingPermissions = new HashMap();
		for (ServiceBeanPermission permission : (List<ServiceBeanPermission>) permissions) {
			// Rows whose principal lacks the ROLE^ prefix are skipped, and the prefix is cut off
			// to recover the role name.
			if (!StringUtils.startsWith(permission.principal, "ROLE^")) {
				continue;
			}
			String roleName = permission.principal.substring("ROLE^".length());
			ResolvingRolePermission resolving = (ResolvingRolePermission) resolvingPermissions.get(roleName);
			// One accumulator per role, created on that role's first row. Roles with no rows are
			// absent from the result.
			if (resolving == null) {
				resolving = new ResolvingRolePermission();
				resolvingPermissions.put(roleName, resolving);
			}
			resolving.addPermission(permission.resourcetype, permission.resource, permission.permission);
		}
		final HashMap result = new HashMap();
		// Converts each accumulated role into a RolePermissions in the result map.
		IterableUtil.iterate(resolvingPermissions.entrySet(),
				new IterableUtil.Visitor<Map.Entry<String, ResolvingRolePermission>>() {
					@Override
					public boolean visit(Map.Entry<String, ResolvingRolePermission> element) {
						result.put(element.getKey(), element.getValue().toRolePermission());
						return false;
					}
				});
		return result;
	}

	@Override
	public void updateInstanceAuthorisation(String name, AuthorizeSetting authorizeSetting) {
		Set<ServiceBeanPermission> permissions = new LinkedHashSet<ServiceBeanPermission>();
		// PUBLIC grants access to the EVERYONE role and AUTHENTICATED to the USER role. Any other
		// type adds no base grant.
		if (AuthorizeType.PUBLIC.equals(authorizeSetting.type)) {
			permissions.add(new ServiceBeanPermission().role("EVERYONE").allowAccessService(name));
		} else if (AuthorizeType.AUTHENTICATED.equals(authorizeSetting.type)) {
			permissions.add(new ServiceBeanPermission().role("USER").allowAccessService(name));
		}
		if (!ArrayUtils.isEmpty(authorizeSetting.deniedRoles)) {
			for (String roleName : authorizeSetting.deniedRoles) {
				// Blank role names are skipped in both the denied and the permitted lists.
				if (!StringUtils.isEmpty(roleName)) {
					permissions.add(new ServiceBeanPermission().role(roleName).denyAccessService(name));
				}
			}
		}
		if (!ArrayUtils.isEmpty(authorizeSetting.permittedRoles)) {
			for (String roleName : authorizeSetting.permittedRoles) {
				if (!StringUtils.isEmpty(roleName)) {
					permissions.add(new ServiceBeanPermission().role(roleName).allowAccessService(name));
				}
			}
		}
		// Deletes every resource-type-7 row for this name and then inserts the new set, so the
		// stored rows end up equal to the given setting.
		DeleteResourceParameter parameter = new DeleteResourceParameter();
		parameter.resourceTypeList = Arrays.asList(new Integer[] { 7 });
		parameter.resourceList = Arrays.asList(new String[] { name });
		this.sqlSession.delete("ServiceBeanInfo.deleteResource", parameter);
		this.insertPermissions(permissions);
	}

	private void insertPermissions(Iterable<ServiceBeanPermission> permissions) {
		// One insert statement per permission.
		for (ServiceBeanPermission permission : permissions) {
			this.sqlSession.insert("ServiceBeanInfo.insertServiceBeanPermission", permission);
		}
	}

	@Override
	public Map<String, AuthorizeSetting> getInstanceAuthorisations() {
		// Reads all resource-type-7 rows and groups them by resource name into one
		// QueryingAuthorizeSetting each.
		SearchResourceParameter parameter = new SearchResourceParameter();
		parameter.resourceTypeList = Arrays.asList(new Integer[] { 7 });
		List permissions = this.sqlSession.selectList("ServiceBeanInfo.selectResource", parameter);
		Map settings = new HashMap();
		for (ServiceBeanPermission permission : (List<ServiceBeanPermission>) permissions) {
			String resource = permission.resource;
			QueryingAuthorizeSetting setting = (QueryingAuthorizeSetting) settings.get(resource);
			if (setting == null) {
				setting = new QueryingAuthorizeSetting();
				settings.put(resource, setting);
			}
			int permissionCode = permission.permission;
			String principal = permission.principal;
			// Allowed principals go to addPrincipal, which sorts out USER, EVERYONE and named
			// roles. Every other permission code is recorded as a denial.
			if (DefaultServiceBeanPermissionDAOConstants.isAllowAccessService(permissionCode)) {
				setting.addPrincipal(principal);
				continue;
			}
			setting.addDeniedPrincipal(principal);
		}
		// With no rows, an empty immutable map is returned.
		if (settings.isEmpty()) {
			return Collections.emptyMap();
		}
		Map result = new HashMap(settings.size());
		for (Map.Entry entry : (Set<Map.Entry>) settings.entrySet()) {
			result.put(entry.getKey(), ((QueryingAuthorizeSetting) entry.getValue()).toAuthorizeSetting());
		}
		return result;
	}

	@Override
	public void removeInstances(String[] names) {
		// Removes rows of resource types 7 and 6 for the same names.
		this.deleteResources(7, names);
		this.deleteResources(6, names);
	}

	@Override
	public void renameInstance(String oldName, String newName) {
		// Rewrites the type-7 resource name along with its "services:access" permission strings
		// and their "denied:" forms.
		this.renameResource(7, "instance^", oldName, newName, new String[] { "services:access:%s" });
	}

	@Override
	public void setRolePermissions(String roleName, RolePermissions permission,
			ServiceBeanPermission[] permissions) {
		// A null setting returns before anything is deleted, so the role's stored permissions stay
		// as they were.
		if (permission == null) {
			return;
		}
		Set<ServiceBeanPermission> toInsert = new LinkedHashSet<ServiceBeanPermission>();
		// Enabling publish stores two rows: the publish permission and the view-all-interfaces
		// permission.
		if (permission.publishEnabled) {
			toInsert.add(new ServiceBeanPermission().publish().role(roleName));
			toInsert.add(new ServiceBeanPermission().allowViewAllInterface().role(roleName));
		}
		MixedPermissions componentManagerPermissions = permission.componentManagerPermissions;
		if (componentManagerPermissions != null) {
			if (componentManagerPermissions.permitted != null) {
				for (String componentName : componentManagerPermissions.permitted) {
					toInsert.add(new ServiceBeanPermission().allowComponent(componentName).role(roleName));
				}
			}
			if (componentManagerPermissions.denied != null) {
				for (String componentName : componentManagerPermissions.denied) {
					toInsert.add(new ServiceBeanPermission().denyComponent(componentName).role(roleName));
				}
			}
		}
		List<String> deniedInstances = new ArrayList<String>();
		MixedPermissions instanceAccessPermissions = permission.instanceAccessPermissions;
		if (instanceAccessPermissions != null) {
			if (instanceAccessPermissions.permitted != null) {
				for (String instanceName : instanceAccessPermissions.permitted) {
					toInsert.add(new ServiceBeanPermission().allowAccessService(instanceName).role(roleName));
				}
			}
			if (instanceAccessPermissions.denied != null) {
				for (String instanceName : instanceAccessPermissions.denied) {
					toInsert.add(new ServiceBeanPermission().denyAccessService(instanceName).role(roleName));
					// Denied instances are collected for replaceEveryoneByUser, which runs after
					// the inserts.
					deniedInstances.add(instanceName);
				}
			}
		}
		if (!ArrayUtils.isEmpty(permissions)) {
			toInsert.addAll(Arrays.asList(permissions));
		}
		// All of the role's rows for these seven resource types are deleted before the new set is
		// inserted. That makes this a full replace of the role's permissions, not a merge.
		this.deleteRoleResources(roleName, new int[] { 8, 7, 5, 4, 3, 2, 1 });
		if (!toInsert.isEmpty()) {
			this.insertPermissions(toInsert);
		}
		// After the role is denied an instance, any EVERYONE grant on that instance is moved to
		// USER.
		this.replaceEveryoneByUser(deniedInstances);
	}

	@Override
	public void grantUser(String username, RolePermissions permission) {
		// Only permitted component grants are used, attached to the user principal. Existing rows
		// are not deleted, so repeated calls add more rows.
		Set<ServiceBeanPermission> toInsert = new LinkedHashSet<ServiceBeanPermission>();
		MixedPermissions componentManagerPermissions = permission.componentManagerPermissions;
		if (componentManagerPermissions != null && componentManagerPermissions.permitted != null) {
			for (String componentName : componentManagerPermissions.permitted) {
				toInsert.add(new ServiceBeanPermission().allowComponent(componentName).user(username));
			}
		}
		if (toInsert.isEmpty()) {
			return;
		}
		this.insertPermissions(toInsert);
	}

	@Override
	public void insert(ServiceBeanPermission[] permissions) {
		// Null or empty input returns without touching the session.
		if (ArrayUtils.isEmpty(permissions)) {
			return;
		}
		this.insertPermissions(Arrays.asList(permissions));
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
	public void removeComponents(String[] names) {
		// Deletes resource-type-3 rows for the names. The other remove methods below do the same
		// for types 4, 1, 2 and 5.
		this.deleteResources(3, names);
	}

	@Override
	public void removeComponentSets(String[] names) {
		this.deleteResources(4, names);
	}

	@Override
	public void removeProviders(String[] names) {
		this.deleteResources(1, names);
	}

	@Override
	public void removeProviderSets(String[] names) {
		this.deleteResources(2, names);
	}

	@Override
	public void removeInterfaces(String[] names) {
		this.deleteResources(5, names);
	}

	@Override
	public void renameInterface(String oldName, String newName) {
		// Rewrites the view, edit and wildcard interface permissions, each in plain and "denied:"
		// form, under resource type 5.
		this.renameResource(5, interfacePrefix, oldName, newName, new String[] { "interface:view:%s",
				"interface:edit:%s", "interface:*:%s" });
	}

	@Override
	public void renameComponent(String oldName, String newName) {
		// Same rewrite for components under resource type 3.
		this.renameResource(3, componentPrefix, oldName, newName, new String[] { "component:view:%s",
				"component:edit:%s", "component:*:%s" });
	}

	@Override
	public void renameComponentSet(String oldName, String newName) {
		// A component set is renamed under its own resource type, with the component set prefix
		// and component set permission formats.
		this.renameResource(4, "componentset^", oldName, newName, new String[] { "componentset:view:%s",
				"componentset:edit:%s", "componentset:*:%s" });
	}

	@Override
	public void renameProviderSet(String oldName, String newName) {
		// Same rewrite for provider sets under resource type 2 with the providerset^ prefix.
		this.renameResource(2, "providerset^", oldName, newName, new String[] { "providerset:view:%s",
				"providerset:edit:%s", "providerset:*:%s" });
	}

	@Override
	public void renameProvider(String oldName, String newName) {
	}

	private void deleteResources(int resourceType, String[] names) {
		DeleteResourceParameter parameter = new DeleteResourceParameter();
		// One resource type and any number of names. Arrays.asList wraps the caller's array
		// without copying it.
		parameter.resourceTypeList = Arrays.asList(new Integer[] { resourceType });
		parameter.resourceList = Arrays.asList(names);
		this.sqlSession.delete("ServiceBeanInfo.deleteResource", parameter);
	}

	private void addPrincipals(Set<String> principals, Collection<? extends String> names, String prefix) {
		if (names != null && !names.isEmpty()) {
			for (String name : names) {
				// Adds each name with the given prefix. The set drops duplicates, such as a group
				// listed twice.
				principals.add(prefix + name);
			}
		}
	}

	private void renameResource(int resourceType, String prefix, String oldResourceName,
			String newResourceName, String... permissionFormats) {
		UpdateResourceNameParameter parameter = new UpdateResourceNameParameter();
		parameter.resourceType = resourceType;
		parameter.oldResourceName = oldResourceName;
		parameter.newResourceName = newResourceName;
		String oldPrefixedName = prefix + oldResourceName;
		String newPrefixedName = prefix + newResourceName;
		// Permission strings hold the spelling of the prefixed name, so both spellings are
		// computed once and put into each format.
		String oldSpelling = ChineseSpelling.getInstance().getSpelling(oldPrefixedName);
		String newSpelling = ChineseSpelling.getInstance().getSpelling(newPrefixedName);
		for (String permissionFormat : permissionFormats) {
			String oldPermission = String.format(permissionFormat, oldSpelling);
			String newPermission = String.format(permissionFormat, newSpelling);
			// The same parameter object is reused: for each format it first renames the plain
			// permission, then the "denied:" form.
			parameter.oldShiroPermission = oldPermission;
			parameter.newShiroPermission = newPermission;
			this.sqlSession.update("ServiceBeanInfo.updateResourceName", parameter);
			parameter.oldShiroPermission = "denied:" + oldPermission;
			parameter.newShiroPermission = "denied:" + newPermission;
			this.sqlSession.update("ServiceBeanInfo.updateResourceName", parameter);
		}
	}

	// public access of the given instances is changed to access by authenticated users
	private void replaceEveryoneByUser(List<String> instanceNames) {
		// Each instance is updated in its own statement; a null or empty list runs nothing.
		if (instanceNames != null && instanceNames.size() != 0) {
			UpdateResourcePrincipalParameter parameter = new UpdateResourcePrincipalParameter();
			parameter.newPrincipal = "ROLE^USER";
			parameter.oldPrincipal = "ROLE^EVERYONE";
			parameter.newPrincipalType = 2;
			parameter.oldPrincipalType = 2;
			parameter.resourceType = 7;
			for (String instanceName : instanceNames) {
				parameter.resourceName = instanceName;
				this.sqlSession.update("ServiceBeanInfo.updateResourcePrincipal", parameter);
			}
		}
	}

	private void deleteRoleResources(String roleName, int... resourceTypes) {
		DeleteResourceParameter parameter = new DeleteResourceParameter();
		// Boxes the int varargs into an Integer list for the mapper, with principal type 2 and the
		// single principal ROLE^roleName.
		parameter.resourceTypeList = Arrays.asList(ArrayUtils.toObject(resourceTypes));
		parameter.principalTypeList = Arrays.asList(new Integer[] { 2 });
		parameter.principalList = Arrays.asList(new String[] { "ROLE^" + roleName });
		this.sqlSession.delete("ServiceBeanInfo.deleteResource", parameter);
	}

	protected void doUpdatePublicServiceNames() {
		SearchResourceParameter parameter = new SearchResourceParameter();
		// Collects the names of type-7 resources granted with permission code 1 to ROLE^EVERYONE.
		parameter.permission = 1;
		parameter.principalList = Arrays.asList(new String[] { "ROLE^EVERYONE" });
		parameter.resourceTypeList = Arrays.asList(new Integer[] { 7 });
		List names = this.sqlSession.selectList("ServiceBeanInfo.selectResourceName", parameter);
		// Replaces the field with a new set rather than changing the old one.
		this.publicServiceNames = new HashSet<String>(names);
	}

	public Set<String> getPermission(String user, String[] groups, String[] roles) {
		List empty = Collections.emptyList();
		// Null arrays become empty lists. The resource id argument is passed as null; the main
		// getPermission overload never reads it.
		return this.getPermission(user, groups == null ? empty : Arrays.asList(groups),
				roles == null ? empty : Arrays.asList(roles), null);
	}

	public Map<String, RolePermissions> getRolePermissions(String name, String... names) {
		// ArrayUtils.add puts name after the varargs entries.
		return this.getRolePermissions(ArrayUtils.add(names, name));
	}

	public Map<String, RolePermissions> getRolePermissions(String name) {
		return this.getRolePermissions(new String[] { name });
	}

	protected void setDatasource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	protected void setSQLSession(SqlSession sqlSession) {
		this.sqlSession = sqlSession;
	}

	@Override
	public void usersRemoved(String[] names) {
	}

	@Override
	public void rolesRemoved(String[] names) {
	}

	@Override
	public void groupsRemoved(String[] names) {
	}

	@Override
	public void userAdded(User user) {
	}

	@Override
	public void userAltered(User before, User after) {
	}

	@Override
	public void setSecurityDataSource(SQLiteDataSource ds) {
	}

	@Override
	public void setPermissionDataSource(SQLiteDataSource ds) {
	}

	class CheckTask extends TimerTask {
		@Override
		public void run() {
			// Reads the stored value on the timer thread through the shared session.
			String version = null;

			version = getStoredVersion();
			// An empty cache is seeded from the database without notifying, so the first run after
			// start only records the current value.
			if (StringUtils.isEmpty(property.getUpdateStorageLastModified())) {
				property.setUpdateStorageLastModified(version);
			}

			// A value that differs from the cache fires the listeners once, and the cache is then
			// moved forward so the same change is not reported again.
			if ((StringUtils.isNotEmpty(property.getUpdateStorageLastModified()))
					&& (!version.equals(property.getUpdateStorageLastModified()))) {
				notifyStatusChanged();
				property.setUpdateStorageLastModified(version);
			}
		}
	}

	private class NeedLockUserAuthenticateUsernamePasswordResult extends
			AuthenticateUsernamePasswordResult {
		/**
		 * Set by checkPassword when a failed attempt should lock the account. authenticate then
		 * writes the lock time.
		 */
		boolean locked;
	}

	private class AccountExpiredCheckAuthenticateUsernamePasswordResult extends
			AuthenticateUsernamePasswordResult {
		/**
		 * Set by doAuthenticate for an expired account. authenticate then skips the password
		 * check.
		 */
		boolean expired;
	}

	/**
	 * 获取所有用户名
	 */
	@Override
	public List<String> getUserNames() {
		// Uses the statement with no parameter argument.
		return this.sqlSession.selectList("SecurityInfo.getAllUserNames");
	}

	/**
	 * <p>
	 * 带分页的查询用户<br/>
	 * <br/>
	 * </p>
	 */
	@Override
	public Page<User> getUsers(UserSearchParameter param) {
		Page page = new Page();

		// Both the page query and the count query receive the same UserSearchParameter, so they
		// must filter the same way for total to match content.
		List userBeans = this.sqlSession.selectList("SecurityInfo.getUsersByPage",
				param);
		page.content = new ArrayList();
		// Password times and associations are loaded only when the page has users, with one query
		// per user for each.
		if (CollectionUtils.isNotEmpty(userBeans)) {
			for (UserBean userBean : (List<UserBean>) userBeans) {
				User user = new User();
				user.name = userBean.getUsername();
				user.password = userBean.getPassword();
				user.description = userBean.getDescription();
				user.isLocked = !UserAuthenticateFailedCounter.isLockOverTime(userBean
						.getLockedtimestamp());
				user.expirationTime = userBean.getExpirationtime();
				page.content.add(user);
			}
			this.fillPasswordLastModified(page.content);
			this.fillRolesAndGroups(page.content);
		}
		page.currentPage = param.currentPage;
		page.pageSize = param.pageSize;
		page.total = ((Integer) this.sqlSession.selectOne("SecurityInfo.getUsersCountByPage",
				param)).intValue();

		// calculateTotalPage relies on total and pageSize, so it must run after both are set.
		page.calculateTotalPage();
		return page;
	}

	/**
	 * 返回系统账号，若系统没有配置系统账号返回空
	 * 
	 */
	@Override
	public User getSystemUser() {

		// Returns null when the query returns no row; with several rows only the first is used.
		List userBeans = this.sqlSession.selectList("SecurityInfo.getSystemUser");
		if (CollectionUtils.isEmpty(userBeans)) {
			return null;
		}
		UserBean userBean = (UserBean) userBeans.get(0);
		User user = new User();
		user.name = userBean.getUsername();
		user.password = userBean.getPassword();
		user.description = userBean.getDescription();
		user.isLocked = !UserAuthenticateFailedCounter.isLockOverTime(userBean
				.getLockedtimestamp());
		user.expirationTime = userBean.getExpirationtime();

		// The single user is wrapped in a mutable list to reuse fillPasswordLastModified.
		List arrays = new ArrayList();
		arrays.add(user);
		this.fillPasswordLastModified(arrays);
		this.loadAssociations(new User[] { user });

		return user;
	}

	/**
	 * 返回所有用户数量
	 */
	@Override
	public int getAllUsersCount() {
		return ((Integer) this.sqlSession.selectOne("SecurityInfo.getAllUsersCount")).intValue();
	}

	/**
	 * 是否存在系统账号，<br/>
	 * 若配置了此属性则：<br/>
	 * 返回true，否则返回false; <br/>
	 * 
	 * @param userNames
	 */
	@Override
	public boolean existSystemUser(String[] userNames) {
		// Null or empty input returns false without a query.
		if ((userNames == null) || (userNames.length == 0)) {
			return false;
		}
		Map paramMap = new HashMap();
		paramMap.put("userNames", userNames);

		int count = ((Integer) this.sqlSession.selectOne(
				"SecurityInfo.getSystemUserCountInThoseUsers", paramMap)).intValue();
		if (count > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 按拥有指定角色的筛选条件返回用户名列表。<br/>
	 * 角色筛选条件为三个传入参数的组合，可以为空<br/>
	 * 
	 * @param includedRole
	 *            必须包含的角色
	 * @param anyIncludedRoles
	 *            需包含其中至少一个角色
	 * @param excludedRoles
	 *            需不包含所有指定的角色
	 */
	@Override
	public List<String> listUsers(String includedRole, List<String> anyIncludedRoles,
			List<String> excludedRoles) {
		// A blank included role becomes null so the statement can tell "no required role" apart
		// from a real name.
		if (StringUtils.isBlank(includedRole)) {
			includedRole = null;
		}
		Map map = new HashMap();
		map.put("includedRole", includedRole);
		map.put("anyIncludedRoles", anyIncludedRoles);
		map.put("excludedRoles", excludedRoles);

		return this.sqlSession.selectList("SecurityInfo.listUsersByRoleFilter", map);
	}

	/**
	 * Cache of the stored property value shared by the write methods and CheckTask, with no
	 * synchronization of its own.
	 */
	static class Property {
		public String updateStorageLastModified;

		public String getUpdateStorageLastModified() {
			return this.updateStorageLastModified;
		}

		public void setUpdateStorageLastModified(String updateStorageLastModified) {
			this.updateStorageLastModified = updateStorageLastModified;
		}
	}

	/**
	 * Builds one instance's AuthorizeSetting from its permission rows, which arrive one principal
	 * at a time.
	 */
	static class QueryingAuthorizeSetting {
		AuthorizeType authorizeType;

		Set<String> deniedRoles = new LinkedHashSet<String>();

		Set<String> permittedRoles = new LinkedHashSet<String>();

		SQLStorage.QueryingAuthorizeSetting addPrincipal(String principal) {
			// Cuts the first five characters, the length of "ROLE^", from every principal without
			// checking the prefix.
			String roleName = principal.substring("ROLE^".length());
			// USER sets AUTHENTICATED only while no type is set, and EVERYONE always sets PUBLIC.
			// For example, rows EVERYONE then USER give PUBLIC with USER in permittedRoles.
			if ((this.authorizeType == null) && ("USER".equals(roleName))) {
				this.authorizeType = AuthorizeType.AUTHENTICATED;
			} else if ("EVERYONE".equals(roleName)) {
				this.authorizeType = AuthorizeType.PUBLIC;
			} else {
				this.permittedRoles.add(roleName);
			}

			return this;
		}

		SQLStorage.QueryingAuthorizeSetting addDeniedPrincipal(String principal) {
			this.deniedRoles.add(principal.substring("ROLE^".length()));
			return this;
		}

		AuthorizeSetting toAuthorizeSetting() {
			AuthorizeSetting authorizeSetting = new AuthorizeSetting();
			// An instance with no USER or EVERYONE grant is reported as PRIVATE.
			authorizeSetting.type = (this.authorizeType == null ? AuthorizeType.PRIVATE
					: this.authorizeType);
			authorizeSetting.deniedRoles = this.deniedRoles
					.toArray(new String[this.deniedRoles.size()]);
			authorizeSetting.permittedRoles = this.permittedRoles
					.toArray(new String[this.permittedRoles.size()]);
			return authorizeSetting;
		}
	}

	/**
	 * Collects one role's permission rows into component and instance lists plus a publish flag,
	 * then converts them into RolePermissions.
	 */
	private static class ResolvingRolePermission {
		List<String> componentPermitted = new LinkedList<String>();

		List<String> componentDenied = new LinkedList<String>();

		List<String> instancePermitted = new LinkedList<String>();

		List<String> instanceDenied = new LinkedList<String>();

		boolean publishEnabled = false;

		public RolePermissions toRolePermission() {
			RolePermissions rolePermissions = new RolePermissions();
			rolePermissions.publishEnabled = this.publishEnabled;

			// Every array in the result is non-null; empty lists become the shared empty array
			// through toStringArray.
			rolePermissions.componentManagerPermissions = new MixedPermissions();
			rolePermissions.componentManagerPermissions.denied = SQLStorage
					.toStringArray(this.componentDenied);
			rolePermissions.componentManagerPermissions.permitted = SQLStorage
					.toStringArray(this.componentPermitted);

			rolePermissions.instanceAccessPermissions = new MixedPermissions();
			rolePermissions.instanceAccessPermissions.denied = SQLStorage
					.toStringArray(this.instanceDenied);
			rolePermissions.instanceAccessPermissions.permitted = SQLStorage
					.toStringArray(this.instancePermitted);
			return rolePermissions;
		}

		void addPermission(int resourceType, String resource, int permission) {
			List permissionList = null;
			// Type 3 rows are sorted into the component lists and type 7 rows into the instance
			// lists, each by whether the code allows; any type 8 row turns on publish. All other
			// types are ignored.
			switch (resourceType) {
			case 3:
				permissionList = DefaultServiceBeanPermissionDAOConstants.isAllowManageComponent(permission) ? this.componentPermitted
						: this.componentDenied;
				break;
			case 7:
				permissionList = DefaultServiceBeanPermissionDAOConstants.isAllowAccessService(permission) ? this.instancePermitted
						: this.instanceDenied;
				break;
			case 8:
				this.publishEnabled = true;
				break;
			default:
				break;
			}

			if (permissionList != null)
				permissionList.add(resource);
		}
	}

}

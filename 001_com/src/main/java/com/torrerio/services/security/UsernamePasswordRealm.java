/*
 * Authenticates username/password tokens through the authorizing DAO. When the DAO reports the
 * user as unknown or delegated, it falls back to extended user storages. It then builds roles and
 * permissions for Shiro's resource-scoped authorization checks. Extended-storage logins carry an
 * ExtendedStorageId and ExtendedUserInfo under a separate realm name; getAuthorizationCacheKey
 * returns a null key for those principals, and doGetAuthorizationInfo takes their roles from the
 * stored info instead of the DAO. Permissions come from the PermissionDAOs, whose modification
 * events clear the whole authorization cache. setAuthorizingDAO and setPermissionDAOs must be
 * called before any authentication or authorization.
 */
package com.torrerio.services.security;

import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.CredentialsMatcher;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheException;
import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.slf4j.cal10n.LocLogger;
import org.springframework.aop.framework.AopProxyUtils;

/**
 * 使用用户名和密码进行认证的 Realm，用户的认证与角色信息由 {@link UsernamePasswordAuthorizingDAO} 的实现提供。
 *
 */
public class UsernamePasswordRealm extends ResourceIdentifiedPermissionAuthorizingRealm {

    private static ResourceManager resources = new ResourceManager(
	    SecurityManageResource.class);

    private static LocLogger logger = LogUtil.getLocLogger(CasRealm.class, resources);

    /**
     * Delegate on which addListener registers listeners and through which
     * authenticateWithExtendedStorages fires extendedUserAdded.
     */
    private UsernamePasswordRealmListener listener = SimpleEventHelper
	    .createDelegate(UsernamePasswordRealmListener.class);

    /**
     * 用户名密码鉴权接口
     */
    private UsernamePasswordAuthorizingDAO authorizingDAO;

    protected  PermissionDAOs permissionDAO;
    private PermissionDAO.PermissionModifiedListener permissionModifiedListener;

    /**
     * Volatile and replaced as a whole by setExtendedUserStorage, so readers see either the old
     * map or the new one, never a half-built map; it stays empty until storages are set.
     */
    protected volatile Map<String, ExtendedUserStorage> extendedStorageMap = Collections.emptyMap();

    public UsernamePasswordRealm() {
	// Installed through super because this class's own setCredentialsMatcher ignores its argument.
	super.setCredentialsMatcher(new PasswordMatcher());
	// Both event forms clear the entire authorization cache, whatever users, groups, roles or
	// resource ids changed.
	permissionModifiedListener = new PermissionDAO.PermissionModifiedListener() {

	    @Override
	    public void permissionModified(String[] users, String[] groups, String[] roles) {
		clearAuthorizationCache();
	    }

	    @Override
	    public void permissionModified(String[] resourceIds) {
		clearAuthorizationCache();
	    }
	};
    }

    /**
     * Ignores any matcher, so the accept-all PasswordMatcher from the constructor stays in place;
     * the real password checks happen in doGetAuthenticationInfo through the DAO and the storages.
     */
    @Override
    public void setCredentialsMatcher(CredentialsMatcher value) {

    }

    @Override
    public void setCacheManager(final CacheManager cacheManager) {
	// Every cache the parent obtains is wrapped in NullKeySupportedCache, which receives the null
	// keys that getAuthorizationCacheKey returns for extended-storage users.
	super.setCacheManager(new CacheManager() {

	    @Override
	    @SuppressWarnings("unchecked")
	    public <K, V> Cache<K, V> getCache(String name) throws CacheException {
		Cache<K, V> cache = (Cache<K, V>) cacheManager.getCache(name);
		return new NullKeySupportedCache<>(cache);
	    }
	});
    }

    /**
     * extended user strorage used to supplies external users
     * @param value
     */
    public void setExtendedUserStorage(List<ExtendedUserStorage> value) {
	// A null or empty list returns early without touching the map, so previously configured
	// storages stay active.
	if (CollectionUtils.isEmpty(value)) {
	    return;
	}

	// Null entries, storages without an id annotation and repeated ids are skipped, and the first
	// storage wins on a duplicate. For example, [A with id "x", B with id "x", C without an
	// annotation] gives {"x": A}.
	Map<String, ExtendedUserStorage> adjacent = new HashMap<>();
	for (ExtendedUserStorage each : value) {
	    if (each == null) {
		continue;
	    }

	    String storageId = getStorageId(each);
	    if (storageId == null) {
		continue;
	    }

	    if(adjacent.containsKey(storageId)) {
		continue;
	    }

	    adjacent.put(storageId, each);
	}

	extendedStorageMap = adjacent;
    }

    @Override
    protected Object getAuthorizationCacheKey(PrincipalCollection principals) {
        // Principals added by the extended-storage login paths are recognised by this realm name
        // and get no cache key.
        if(!principals.fromRealm("com.torrerio.services.security.extendeduserstoragerealm").isEmpty()) {
            return null;
        }
        return super.getAuthorizationCacheKey(principals);
    }

    private String getStorageId(ExtendedUserStorage storage) {
	// The id is read from the annotation on the storage's runtime class; no annotation yields
	// null, and setExtendedUserStorage then skips the storage.
	ExtendedUserStorageIdentification identification = storage.getClass()
		.getAnnotation(ExtendedUserStorageIdentification.class);
	return identification == null ? null : identification.value();
    }

    public void setPermissionDAOs(PermissionDAOs permissionDAO) {
	this.permissionDAO = permissionDAO;
	// Each call registers the cache-clearing listener on the given DAOs, so the argument must be
	// non-null.
	this.permissionDAO.addPermissionModiedLIstener(permissionModifiedListener);
    }

    @Override
    public AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals,
	    Set<String> resourceIds) {
	if (principals == null) {
	    throw new AuthorizationException("PrincipalCollection method argument cannot be null.");
	}
	ExtendedUserInfo extendedUserInfo = SecurityUtility.getExtendedUserInfo(principals);
	String principalName =  (String)this.getAvailablePrincipal(principals);

	//不存在外部存储用户的时，走Shiro的Realm
	if (extendedUserInfo == null) {
	    return buildAuthorizationInfo(principalName, getAuthorizingDAO(), resourceIds,
		    permissionDAO.getPermissionDAO());
	}

	//外部存储用户逻辑
	Set<String> groups = extendedUserInfo.groups;
	// Null groups and roles are replaced so the later addAll, removeAll and contains calls work.
	if (groups == null) {
	    groups = Collections.emptySet();
	}
	Set<String> roles = extendedUserInfo.roles;
	if (roles == null) {
	    roles = new LinkedHashSet<>();
	}

	if (groups != null && !groups.isEmpty()) {
	    // getRoles is passed a null username here, so only roles that derive from the stored
	    // groups are added.
	    roles.addAll(getAuthorizingDAO().getRoles(null, groups));
	}

	if (ProductTypeUtil.isPortal() && isPortalViewer(principalName, permissionDAO.getPermissionDAO())) {
	    roles.removeAll(Arrays.asList("ADMIN", "PORTAL_USER", "DATA_CENTER"));
	}

	Set<String> permissions = new LinkedHashSet<>();
	// Unlike buildAuthorizationInfo, admin or system users from an extended storage get "*"
	// without the permission DAOs being consulted.
	if (roles.contains("ADMIN") || roles.contains("SYSTEM")) {
	    permissions.add("*");
	} else {
	    // Works on a copy, so EVERYONE and USER go into a local set.
	    roles = new HashSet<>(roles);
	    roles.add("EVERYONE");
	    if (!StringUtils.equals("GUEST", principalName)) {
		roles.add("USER");
	    }

	    // With no resource ids, only roles are returned and the permission DAOs are not called.
	    if (!resourceIds.isEmpty()) {
		permissions.addAll(UsernameBasedRealmUtil.collectPermissions(principalName, groups,
			roles, resourceIds, permissionDAO.getPermissionDAO()));
	    }
	}

	SimpleAuthorizationInfo info = new SimpleAuthorizationInfo(roles);
	info.setStringPermissions(permissions);
	return info;
    }

    static AuthorizationInfo buildAuthorizationInfo(String username,
	    UsernamePasswordAuthorizingDAO authorizingDAO, Set<String> resourceIds,
	    PermissionDAO[] authorizationDAOs) {
	// Groups are fetched first because getRoles derives part of the roles from them.
	Set<String> groups = authorizingDAO.getGroups(username);
	Set<String> roles = authorizingDAO.getRoles(username, groups);

	// 在Portal运行环境下，如果用户类型是 VIEWER，则移除其“ADMIN”、“PORTAL_USER”和“DATA_CENTER”角色。
	if (ProductTypeUtil.isPortal() && isPortalViewer(username, authorizationDAOs)) {
	    roles.removeAll(
		    Arrays.asList("ADMIN", "PORTAL_USER", "DATA_CENTER"));
	}
	
	Set<String> permissions = new LinkedHashSet<String>();
	if (roles.contains("ADMIN") || roles.contains("SYSTEM")) {
	    // For admins, the DAOs are asked with only the resource ids. If any DAO reports the
	    // marker, the admin gets just that marker instead of "*". For example, a DAO that returns
	    // "does_not_exist_resource" for {"r1"} yields permissions {"does_not_exist_resource"}.
	    Collection<String> collectedPermissions = UsernameBasedRealmUtil.collectPermissions(
		    null, null, null, resourceIds, authorizationDAOs);

	    if (collectedPermissions.contains("does_not_exist_resource")) {
		permissions.add("does_not_exist_resource");
	    } else {
		permissions.add("*");
	    }
	} else {
	    // Copied so the added roles do not go into the set that getRoles returned. For example,
	    // "alice" with {"EDITOR"} gives {"EDITOR", "EVERYONE", "USER"}, while "GUEST" gives
	    // {"EDITOR", "EVERYONE"}.
	    roles = new HashSet<String>(roles);
	    roles.add("EVERYONE");

	    if (!StringUtils.equals("GUEST", username) && !roles.contains("UNAUTHORIZED")) {
		roles.add("USER");
	    }

	    permissions.addAll(UsernameBasedRealmUtil.collectPermissions(username, groups, roles,
		    resourceIds, authorizationDAOs));
	}

	SimpleAuthorizationInfo info = new SimpleAuthorizationInfo(roles);
	info.setStringPermissions(permissions);
	return info;
    }

	/**
	 * Finds the first DAO whose proxied target class has the simple name IportalPermissionDaoImpl,
	 * calls its getUserType(String) reflectively, and reports true only when the result's text is
	 * "VIEWER". A blank username or no DAOs gives false.
	 */
	private static boolean isPortalViewer(String username, PermissionDAO[] authorizationDAOs) {
		if(StringUtils.isBlank(username) || ArrayUtils.isEmpty(authorizationDAOs)) {
			return false;
		}
		boolean isPortalViewer = false;
		for(PermissionDAO eachDAO : authorizationDAOs) {
			// getSingletonTarget returns null for objects that are not Spring proxies over a
			// single target, so DAOs that are not proxied are never inspected.
			Object source = AopProxyUtils.getSingletonTarget(eachDAO);
			if(source != null) {
				Class<?> clazz = source.getClass();
				if("IportalPermissionDaoImpl".equals(clazz.getSimpleName())) {
					try {
						Method method = clazz.getDeclaredMethod("getUserType", String.class);
						Object obj = method.invoke(source, username);
						if(obj != null) {
							isPortalViewer = "VIEWER".equals(obj.toString());
						}
					} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
						logger.debug(e.getMessage(), e);
					}
					// The loop stops at the first matching class even when the reflective call
					// failed, which leaves the result false.
					break;
				}
			}
		}
		return isPortalViewer;
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authenticationToken) throws AuthenticationException {
		// The username is looked up in Manager first, so users in the LDAP_AUTHORIZED group return
		// null before any password check.
		UsernamePasswordToken token = (UsernamePasswordToken) authenticationToken;
		String username = token.getUsername();

		//属于 LDAP_AUTHORIZED 组的用户不由本 Realm 认证
		if(Manager.getInstance() != null) {
			User user = Manager.getInstance().getUser(username);
			if (user != null && user.isUserGroup("LDAP_AUTHORIZED")) {
				return null;
			}
		}

		char[] password = token.getPassword();
		AuthenticateUsernamePasswordResult result = getAuthorizingDAO().authenticate(
				token.getUsername(), password);
		AuthenticationInfo info = null;
		// VALIED builds info for this realm; INVALID returns null; DOEST_NOT_EXIST tries every
		// extended storage; EXTENDED uses the storage id that the DAO reported; LOCKED and EXPIRED
		// both throw LockedAccountException, with different messages.
		switch (result.type) {
			case VALIED:
				info = new SimpleAuthenticationInfo(token.getUsername(), password,
						getName());
				break;
			case INVALID:
				break;
			case DOEST_NOT_EXIST:
				info = authenticateWithExtendedStorages(username, password);
				break;
			case EXTENDED:
				info = authenticateWithStorage(result.extendedStorage, username, password);
				break;
			case LOCKED:
				throw new LockedAccountException(resources.getMessage(
					SecurityManageResource.USER_WAS_LOCKED, new Object[] { token.getUsername() }));
			case EXPIRED:
				throw new LockedAccountException(resources.getMessage(
					SecurityManageResource.USER_WAS_EXPIRED, new Object[] { token.getUsername() }));
			default:
			    throw new IllegalStateException("should no be here.");
		}

		return info;
	}

	private AuthenticationInfo authenticateWithExtendedStorages(String username, char[] password) {
		// The volatile field is read once, so the whole loop sees one consistent map even if
		// setExtendedUserStorage replaces it meanwhile.
		Map<String, ExtendedUserStorage> nextExtMap = extendedStorageMap;
		if(nextExtMap.isEmpty()) {
			return null;
		}

		String passwordValue = new String(password);
		// HashMap iteration order decides which storage is tried first. The first storage that
		// both validates the password and returns a user wins.
		for (Map.Entry<String, ExtendedUserStorage> each : nextExtMap.entrySet()) {
			ExtendedUserStorage storage = each.getValue();
			if (!storage.isValid(username, passwordValue)) {
				continue;
			}

			ExtendedUserInfo userInfo = storage.getUser(username);
			if (null == userInfo) {
				continue;
			}

			// Only this path fires the event, before the principals are built.
			listener.extendedUserAdded(each.getKey(), username, userInfo);
			SimpleAuthenticationInfo info = new SimpleAuthenticationInfo(username, password,
					getName());

			// The username principal stays under this realm's name, while the storage id and user
			// info are added under the extended-storage realm name that getAuthorizationCacheKey
			// checks.
			SimplePrincipalCollection newPrincipals = new SimplePrincipalCollection();
			newPrincipals.addAll(info.getPrincipals());
			newPrincipals.addAll(Arrays.asList(new ExtendedStorageId(each.getKey()), userInfo),
					"com.torrerio.services.security.extendeduserstoragerealm");
			info.setPrincipals(newPrincipals);
			return info;
		}
		return null;
	}

	private AuthenticationInfo authenticateWithStorage(String storageId, String username, char[] password) {
		ExtendedUserStorage storage = extendedStorageMap.get(storageId);
		if (storage == null) {
			return null;
		}

		if (!storage.isValid(username, new String(password))) {
			return null;
		}

		ExtendedUserInfo userInfo = storage.getUser(username);
		// Unlike authenticateWithExtendedStorages, a missing user is replaced with an empty
		// ExtendedUserInfo and no listener event is fired.
		if (userInfo == null) {
			userInfo = new ExtendedUserInfo();
		}

		SimpleAuthenticationInfo info = new SimpleAuthenticationInfo(username, password, getName());

		SimplePrincipalCollection newPrincipals = new SimplePrincipalCollection();
		newPrincipals.addAll(info.getPrincipals());
		newPrincipals.addAll(Arrays.asList(new ExtendedStorageId(storageId), userInfo),
				"com.torrerio.services.security.extendeduserstoragerealm");
		info.setPrincipals(newPrincipals);
		return info;
	}

	private void clearAuthorizationCache() {
		// The cache is null when no authorization cache is configured, in which case nothing is
		// cleared.
		Cache<Object, AuthorizationInfo> cache = getAuthorizationCache();
		if (cache != null) {
			cache.clear();
		}
	}

	public void setAuthorizingDAO(UsernamePasswordAuthorizingDAO authorizingDAO) {
		this.authorizingDAO = authorizingDAO;
	}

	public UsernamePasswordAuthorizingDAO getAuthorizingDAO() {
		return this.authorizingDAO;
	}

	@SuppressWarnings("serial")
	private static class PasswordMatcher implements CredentialsMatcher {
		@Override
		public boolean doCredentialsMatch(AuthenticationToken token, AuthenticationInfo info) {
			// Always returns true, because the token was already verified before this info was
			// built.
			return true;
		}
	}

	public void addListener(UsernamePasswordRealmListener listener) {
		SimpleEventHelper.addListener(this.listener, listener);
	}

}

/*
 * Authenticates users from Pac4j profiles handed over by Keycloak, then authorizes them by
 * combining the profile's roles with permission strings gathered from a set of permission DAOs. In
 * the iPortal product, each login also creates or updates a matching local user through Manager.
 * Permission checks first collect resource ids from the permissions being checked and attach them
 * to the principals, so that authorization lookups can pass them on to the DAOs. The authorization
 * cache is cleared whenever a DAO reports a permission change, and setPermissionDAOs must run
 * before any authorization lookup.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.ProductTypeUtil;

import io.buji.pac4j.realm.Pac4jRealm;
import io.buji.pac4j.subject.Pac4jPrincipal;
import io.buji.pac4j.token.Pac4jToken;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.util.CollectionUtils;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.profile.ProfileHelper;

/**
 * Keycloak 使用该类进行认证和授权
 */
public class KeycloakRealm extends Pac4jRealm {
    private ReentrantLock addUserLock = new ReentrantLock();
    private ReentrantLock updateRoleLock = new ReentrantLock();
    private PermissionDAOs permissionDAOs;
    /**
     * Clears the whole authorization cache on any user, group, role or resource change, so the
     * next check rebuilds roles and permissions through doGetAuthorizationInfo. The cache may be
     * null when caching is off.
     */
    private PermissionDAO.PermissionModifiedListener permissionListener = new PermissionDAO.PermissionModifiedListener() {
        @Override
        public void permissionModified(String[] users, String[] groups, String[] roles) {
            Cache authorizationCache = getAuthorizationCache();
            if (null != authorizationCache) {
                authorizationCache.clear();
            }
        }

        @Override
        public void permissionModified(String[] resources) {
            Cache authorizationCache = getAuthorizationCache();
            if (null != authorizationCache) {
                authorizationCache.clear();
            }
        }
    };

    public KeycloakRealm() {
        // Installs the resolver Shiro uses to turn the permission strings built in
        // doGetAuthorizationInfo into Permission objects.
        setPermissionResolver(new DenySupportedWildcardPermissionResolver());
    }

    /**
     * Gathers comma-separated ids from every ResourceIdentifier permission. For example, ids "a,b"
     * and "c" give {a, b, c}. With no ids, the principals are returned unchanged. Otherwise they
     * are wrapped so that doGetAuthorizationInfo(PrincipalCollection) can read the ids back.
     */
    private static PrincipalCollection restrictToResourceIds(PrincipalCollection principals, Collection<Permission> permissions) {
        Set<String> resourceIds = new HashSet(permissions.size());
        Iterator iterator = permissions.iterator();

        while(iterator.hasNext()) {
            Permission permission = (Permission)iterator.next();
            if (permission instanceof ResourceIdentifier) {
                String resourceId = ((ResourceIdentifier)permission).getResourceId();
                if (!StringUtils.isEmpty(resourceId)) {
                    resourceIds.addAll(Arrays.asList(StringUtils.split(resourceId, ',')));
                }
            }
        }

        return resourceIds.isEmpty() ? principals : new ResourceIdentifiedPrincipalCollection(principals, resourceIds);
    }
    /**
     * 设置权限 DAO
     */
    public void setPermissionDAOs(PermissionDAOs value) {
        this.permissionDAOs = value;
        // Registers the cache-clearing listener on the new DAOs; a null value fails here.
        this.permissionDAOs.addPermissionModiedLIstener(this.permissionListener);
    }

    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
        Pac4jToken pac4jToken = (Pac4jToken)token;
        LinkedHashMap<String, CommonProfile> profiles = pac4jToken.getProfiles();
        // Merges all profiles into one to read the username, falling back to an empty profile,
        // whose username is then null.
        CommonProfile profile = ProfileHelper.flatIntoOneProfile(profiles).orElse(new CommonProfile());
        String username = profile.getUsername();
        Pac4jPrincipal principal = new Pac4jPrincipal(profiles, this.getPrincipalNameAttribute());
        // The username goes first, so it becomes the primary principal that doGetAuthorizationInfo
        // reads as the user name.
        List principals = CollectionUtils.asList(new Object[]{username, principal});
        //这个是credentials
        int cachingHash = profiles.hashCode();
        SimpleAuthenticationInfo info = new SimpleAuthenticationInfo(principals, cachingHash, this.getName());
        // Syncing runs after the info is built and before it is returned, so a failure in Manager
        // aborts the login.
        syncUser(profile);
        return info;
    }

    private void syncUser(CommonProfile profile) {
        // Only the iPortal product keeps local copies of Keycloak users.
        if (!ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType())) {
            return;
        }
        String username = profile.getUsername();
        // Double-checked under addUserLock, so two concurrent first logins create the user only
        // once. The password is a random hex value with a fixed prefix.
        if (Manager.getInstance().getUser(username) == null) {
            try {
                addUserLock.lock();
                if (Manager.getInstance().getUser(username) == null) {
                    User user = new User();
                    user.name = username;
                    user.password = "KC_PSW_" + Long.toHexString(new SecureRandom().nextLong());
                    user.description = "keycloak user";
                    user.email = profile.getEmail();
                    user.userGroups = new String[]{"THIRD_PART_AUTHORIZED"};
                    user.roles = profile.getRoles().toArray(new String[profile.getRoles().size()]);
                    Manager.getInstance().addUser(user);
                }
            } finally {
                addUserLock.unlock();
            }
        } else {
            try {
                updateRoleLock.lock();
                if (Manager.getInstance().getUser(username) != null) {
                    Set<String> roles = profile.getRoles();
                    User user = Manager.getInstance().getUser(username);
                    // NOPASSWORD is ignored when comparing stored roles with the profile's roles.
                    // Because the stored roles are replaced wholesale by the profile's roles, it
                    // is dropped on any update.
                    Set<String> userRoles = new HashSet<>(Arrays.asList(user.roles));
                    userRoles.remove("NOPASSWORD");
                    // A profile holding ADMIN never overwrites a stored user that has SYSTEM.
                    // Otherwise the roles are rewritten only when the two sets differ, and the
                    // change is applied to a copy.
                    if (!(roles.contains("ADMIN") && userRoles.contains("SYSTEM"))
                            && !userRoles.equals(roles)) {
                        User copy = user.copy();
                        copy.roles = roles.toArray(new String[roles.size()]);
                        Manager.getInstance().alterUser(username, copy);
                    }
                }
            } finally {
                updateRoleLock.unlock();
            }
        }
    }

    @Override
    protected final AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        // Resource ids exist only when a permission check went through restrictToResourceIds;
        // otherwise the DAOs get an empty set.
        Set resourceIds = Collections.emptySet();
        if (principals instanceof ResourceIdentifiedPrincipalCollection) {
            resourceIds = ((ResourceIdentifiedPrincipalCollection)principals).getResourceIds();
        }
        return this.doGetAuthorizationInfo(principals, resourceIds);
    }

    public AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals, Set<String> resourceIds) {
        // Principals from other realms get null, so this realm adds nothing for them.
        if (!principals.getRealmNames().contains(getName())) {//身份池name
            return null;
        }
        // A plain copy of the principals is handed to the Pac4j parent, which builds roles and
        // permissions from the profiles. The cast assumes the parent returns a
        // SimpleAuthorizationInfo.
        SimpleAuthorizationInfo authorizationInfo = (SimpleAuthorizationInfo)super.doGetAuthorizationInfo(new SimplePrincipalCollection(principals));
        Set<String> roles = authorizationInfo.getRoles();
        if (roles == null) {
            roles = new LinkedHashSet();
        }
        // Every subject gets EVERYONE, and any user except GUEST gets USER unless already marked
        // UNAUTHORIZED.
        roles.add("EVERYONE");
        String userName = String.valueOf(principals.getPrimaryPrincipal());
        if (!StringUtils.equals("GUEST", userName)) {
            if (!roles.contains("UNAUTHORIZED")) {
                roles.add("USER");
            }
        }
        authorizationInfo.setRoles(roles);
        Set<String> permissions = authorizationInfo.getStringPermissions();//获取用户权限
        if (permissions == null) {
            permissions = new HashSet();
        }
        PermissionDAO[] permissionDAOArray = this.permissionDAOs.getPermissionDAO();

        // Permissions from all DAOs are unioned, each queried with the final role set and the
        // resource ids.
        for(PermissionDAO permissionDAO : permissionDAOArray) {
            permissions.addAll(permissionDAO.getPermission(userName, null, roles, resourceIds));
        }
        authorizationInfo.setStringPermissions(permissions);

        return authorizationInfo;
    }

    @Override
    public void checkPermission(PrincipalCollection principal, Permission permission) {
        // Each check override attaches the checked permissions' resource ids before delegating, so
        // cached or fresh authorization sees them.
        super.checkPermission(restrictToResourceIds(principal, permission), permission);
    }

    @Override
    public void checkPermissions(PrincipalCollection principal, Collection<Permission> permissions) {
        super.checkPermissions(restrictToResourceIds(principal, permissions), permissions);
    }

    @Override
    public boolean[] isPermitted(PrincipalCollection subjectPrincipal, List<Permission> permissions) {
        return super.isPermitted(restrictToResourceIds(subjectPrincipal, permissions), permissions);
    }

    @Override
    public boolean isPermitted(PrincipalCollection principal, Permission permission) {
        return super.isPermitted(restrictToResourceIds(principal, permission), permission);
    }

    @Override
    public boolean isPermittedAll(PrincipalCollection principal, Collection<Permission> permissions) {
        return super.isPermittedAll(restrictToResourceIds(principal, permissions), permissions);
    }

    private static PrincipalCollection restrictToResourceIds(PrincipalCollection principals, Permission... permissions) {
        return restrictToResourceIds(principals, Arrays.asList(permissions));
    }

}

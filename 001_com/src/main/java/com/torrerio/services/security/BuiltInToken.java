/*
 * Builds a password-less Shiro token whose roles, permissions and extra principals are set by the
 * caller rather than looked up, and turns it into authentication info a realm can return directly.
 * The constructors and fluent setters fill lists on the token, and getAuthenticationInfo copies
 * them into a BuiltInSimplePrincipalCollection. The returned BuiltInSimpleAuthenticationInfo
 * exposes that collection as its principals. The collection later yields the
 * SimpleAuthorizationInfo, merged with looked-up roles and permissions only when its lookup flags
 * are set. Unless save is set, a builtintokenrealm principal marks the subject so that no session
 * is stored for it.
 */
package com.torrerio.services.security;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;

/**
 * 内置认证Token
 */
public class BuiltInToken extends UsernamePasswordToken {

    private static final long serialVersionUID = -4994586278974672089L;
    /**
     * Kept as lists so insertion order and duplicates survive until they are copied into the
     * collection's LinkedHashSets.
     */
    private List<String> roles = new LinkedList<String>();
    private List<String> permissions = new LinkedList<String>();
    private boolean lookupRoles = false;
    private boolean lookupPermissions = false;
    /**
     * Extra principals, each paired with the realm name it is added under in
     * getAuthenticationInfo.
     */
    private List<PrincipalPair> principals = new LinkedList<PrincipalPair>();
    /**
     * When false, the one-argument getAuthenticationInfo adds the builtintokenrealm marker
     * principal, which BuiltInTokenSupportedSessionStorageEvaluator uses to turn off session
     * storage.
     */
    private boolean save = false;

    public BuiltInToken(String username) {
        // Uses an empty password and rememberMe false; the password is never checked, because the
        // realm and the matcher accept any BuiltInToken. Every token starts with the EVERYONE
        // role.
        super(username, "", false);
        roles.add("EVERYONE");
    }

    public BuiltInToken(String username, String[] roles, String[] permissions) {
        this(username);
        // Null or empty arrays are skipped, so the token then keeps only the EVERYONE role.
        if (!ArrayUtils.isEmpty(roles)) {
            this.roles.addAll(Arrays.asList(roles));
        }

        if (!ArrayUtils.isEmpty(permissions)) {
            this.permissions.addAll(Arrays.asList(permissions));
        }
    }

    /**
     * 添加权限
     */
    public BuiltInToken permission(String... permission) {
        permissions.addAll(Arrays.asList(permission));
        return this;
    }

    /**
     * 是否查找角色
     *
     * @return
     */
    public boolean lookupRole() {
        return lookupRoles;
    }

    /**
     * 是否查找权限
     *
     * @return
     */
    public boolean lookupPermission() {
        return lookupPermissions;
    }

    /**
     * 查找权限，一般用于在使用设置的权限，无法满足需求时
     *
     * @param lookupPermission
     * @return
     */
    public BuiltInToken lookupPermission(boolean lookupPermission) {
        this.lookupPermissions = lookupPermission;
        return this;
    }

    /**
     * 查找角色，一般用于在使用设置的角色，无法满足需求时
     *
     * @param lookupRole
     * @return
     */
    public BuiltInToken lookupRole(boolean lookupRole) {
        this.lookupRoles = lookupRole;
        return this;
    }

    /**
     * 后续的认证过程中，是否需要做session保存
     *
     * @return
     */
    public BuiltInToken save(boolean save) {
        this.save = save;
        return this;
    }

    /**
     * 获取认证信息
     *
     * @param realmName
     * @return
     */
    public SimpleAuthenticationInfo getAuthenticationInfo(String realmName) {
        // The username becomes the primary principal under realmName, and the token's roles,
        // permissions and lookup flags are copied into the collection; duplicates collapse there
        // because the collection keeps sets.
        BuiltInSimplePrincipalCollection spc = new BuiltInSimplePrincipalCollection(getUsername(), realmName).roles(roles).permissions(permissions)
                .lookupRole(lookupRoles).lookupPermission(lookupPermissions);
        for (PrincipalPair principalpair : principals) {
            spc.add(principalpair.principal, principalpair.realmName);
        }
        if (!save) {
            spc.add(getUsername(), "builtintokenrealm");
        }
        return new BuiltInSimpleAuthenticationInfo(getUsername(), "", realmName, spc);
    }

    /**
     * 获取认证信息
     *
     * @param realmName
     * @param userName
     * @return BuiltInSimpleAuthenticationInfo
     */
    public BuiltInSimpleAuthenticationInfo getAuthenticationInfo(String realmName, String userName) {
        // Works like the one-argument form, but userName becomes the collection's primary
        // principal while the info's own principal stays getUsername(). It never adds the
        // builtintokenrealm marker, whatever save says. The realm calls it for extended usernames
        // and passes the part after the separator.
        BuiltInSimplePrincipalCollection spc = new BuiltInSimplePrincipalCollection(userName, realmName).roles(roles).permissions(permissions)
                .lookupRole(lookupRoles).lookupPermission(lookupPermissions);
        for (PrincipalPair principalpair : principals) {
            spc.add(principalpair.principal, principalpair.realmName);
        }
        return new BuiltInSimpleAuthenticationInfo(getUsername(), "", realmName, spc);
    }

    /**
     * 设置 principal，其实就是往 BuiltInSimplePrincipalCollection 中添加一项 PrincipalPair
     *
     * @param principal
     * @param realmName
     * @return BuiltInToken
     */
    public BuiltInToken principal(Object principal, String realmName) {
        principals.add(new PrincipalPair(principal, realmName));
        return this;
    }

    public BuiltInToken(String username, String role, String permission) {
        // A null role or permission becomes an empty array, so new BuiltInToken("u", null, "p")
        // has the roles EVERYONE and the permissions p.
        this(username, role == null ? ArrayUtils.EMPTY_STRING_ARRAY : new String[] {role}, permission == null ? ArrayUtils.EMPTY_STRING_ARRAY : new String[] {permission});
    }

    private static class PrincipalPair {
        Object principal;
        String realmName;

        PrincipalPair(Object principal, String realmName) {
            this.principal = principal;
            this.realmName = realmName;
        }
    }

    public static class BuiltInSimpleAuthenticationInfo extends SimpleAuthenticationInfo {

        private static final long serialVersionUID = 6711609008416791685L;
        private BuiltInSimplePrincipalCollection builtInPrincipals;

        public BuiltInSimpleAuthenticationInfo(String principal, String hashedCredentials, String realmName, BuiltInSimplePrincipalCollection builtInPrincipals) {
            super(principal, hashedCredentials, realmName);
            this.builtInPrincipals = builtInPrincipals;
        }

        /**
         * Returns the built-in collection instead of the one the superclass built, so the roles,
         * permissions and lookup flags travel with the authenticated subject.
         */
        @Override
        public PrincipalCollection getPrincipals() {
            return builtInPrincipals;
        }

        public BuiltInSimplePrincipalCollection getBuiltInSimplePrincipalCollection() {
            return builtInPrincipals;
        }

    }

    public static class BuiltInSimplePrincipalCollection extends SimplePrincipalCollection {
        private static final long serialVersionUID = -3602608203265977706L;

        private boolean lookupPermissions;
        private boolean lookupRoles;
        /**
         * LinkedHashSets keep first-added order and drop repeats, so merging looked-up roles a
         * second time adds nothing already present.
         */
        private Set<String> permissions = new LinkedHashSet<String>();
        private Set<String> roles = new LinkedHashSet<String>();

        public BuiltInSimplePrincipalCollection(String principal, String realmName) {
            super(principal, realmName);
        }

        public BuiltInSimplePrincipalCollection permissions(Collection<? extends String> permissions) {
            this.permissions.addAll(permissions);
            return this;
        }

        public BuiltInSimplePrincipalCollection roles(Collection<String> roles) {
            this.roles.addAll(roles);
            return this;
        }

        public BuiltInSimplePrincipalCollection lookupPermission(boolean lookupPermissions) {
            this.lookupPermissions = lookupPermissions;
            return this;
        }

        public BuiltInSimplePrincipalCollection lookupRole(boolean lookupRoles) {
            this.lookupRoles = lookupRoles;
            return this;
        }

        public boolean lookupRole() {
            return lookupRoles;
        }

        public boolean lookupPermission() {
            return lookupPermissions;
        }

        /**
         * Wraps the collected roles and string permissions for the realm's doGetAuthorizationInfo.
         */
        SimpleAuthorizationInfo toAuthorizationInfo() {
            SimpleAuthorizationInfo sai = new SimpleAuthorizationInfo(this.roles);
            sai.setStringPermissions(this.permissions);
            return sai;
        }

        public Set<String> roles() {
            // Gives a read-only view; changes must go through roles(Collection).
            return Collections.unmodifiableSet(roles);
        }

    }
}

/*
 * Authenticates users against an LDAP directory through Shiro's JNDI realm and builds their roles
 * and permissions. Settings live in the main section of a Shiro ini file: reloadIfModified
 * compares the file's timestamp and, on change, re-reads the flags, protocol, root DN, role
 * mapping and context factory values, then hands them to LdapHelper. Login resolves the user's DN
 * through LdapHelper and binds with the given password; for iPortal products it may also refuse
 * unknown users or add new LDAP users to Manager. Authorization merges stored or LDAP roles with
 * EVERYONE and USER, then unions the permissions of every PermissionDAO, passing along resource
 * ids carried by the checked permissions. Any permission change clears the whole authorization
 * cache.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.realm.ldap.JndiLdapContextFactory;
import org.apache.shiro.realm.ldap.JndiLdapRealm;
import org.apache.shiro.realm.ldap.LdapContextFactory;
import org.apache.shiro.realm.ldap.LdapUtils;
import org.apache.shiro.subject.PrincipalCollection;
import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;
import org.slf4j.cal10n.LocLogger;

/**
 * LDAP 认证及授权。
 */
public class LdapRealm extends JndiLdapRealm {
    /**
     * Serves both as the key prefix in the ini file, such as "ldapRealm.enabled", and as the realm
     * name that doQueryForAuthorizationInfo passes to fromRealm.
     */
    private static final String REALM_NAME = "ldapRealm";
    private static final String CONTEXT_FACTORY_PREFIX = "ldapRealm.contextFactory";
    private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
    private static LocLogger logger = LogUtil.getLocLogger(CasRealm.class, resourceManager);

    /**
     * Always replaced by a whole new map in parseRoleMapping, never changed in place, so a reader
     * sees either the old or the new mapping.
     */
    private volatile Map<String, List<String>> roleRules = new HashMap<>();
    /**
     * Guards the check-then-add of LDAP users in doGetAuthenticationInfo, so two first logins of
     * the same name add only one user.
     */
    private ReentrantLock userLock = new ReentrantLock();
    private boolean enabled = false;
    private boolean restrictedLogin = false;
    /**
     * Taken from Manager on each ini reload; while false, both authentication and authorization
     * return null.
     */
    private boolean securityEnabled = true;
    private String roleMapping;
    private String rootDN;
    private String protocol;
    private File iniFile;
    private Ini ini;
    private ReentrantReadWriteLock configLock = new ReentrantReadWriteLock();
    private Lock readLock = configLock.readLock();
    private Lock writeLock = configLock.writeLock();
    /**
     * Timestamp of the ini file when last read; zero makes the next reloadIfModified apply every
     * setting.
     */
    private long iniLastModified;
    private PermissionDAOs permissionDAOs;
    private LdapHelper ldapHelper = new LdapHelper();
    /**
     * Any permission change, whatever users, groups, roles or resources it names, clears the whole
     * authorization cache so the next check rebuilds AuthorizationInfo from the DAOs.
     */
    private PermissionDAO.PermissionModifiedListener permissionModifiedListener = new PermissionDAO.PermissionModifiedListener() {

        @Override
        public void permissionModified(String[] users, String[] groups, String[] roles) {
            Cache cache = LdapRealm.this.getAuthorizationCache();
            if (cache != null) {
                cache.clear();
            }
        }

        @Override
        public void permissionModified(String[] resourceIds) {
            Cache cache = LdapRealm.this.getAuthorizationCache();
            if (cache != null) {
                cache.clear();
            }
        }
    };

    /**
     * 构造函数。
     */
    public LdapRealm() {
        // Installs the resolver that turns the string permissions from doQueryForAuthorizationInfo
        // into Permission objects.
        setPermissionResolver(new DenySupportedWildcardPermissionResolver());
    }

    // #region helpers
    private static void setSectionValue(Profile.Section section, String key, String value) {
        // Blank values remove the key, so the ini keeps no empty entries and a later getSetting
        // returns null.
        if (StringUtils.isNotBlank(value)) {
            section.put(key, value);
        } else {
            section.remove(key);
        }
    }

    /**
     * Gathers resource ids from permissions that implement ResourceIdentifier; each id may be a
     * comma list, so "r1,r2" plus "r2" gives {r1, r2}. With no ids the principals come back
     * unchanged; otherwise they are wrapped so queryForAuthorizationInfo can read the ids back.
     */
    private static PrincipalCollection withResourceIds(PrincipalCollection principals, Collection<Permission> permissions) {
        Set<String> resourceIds = new HashSet<>(permissions.size());
        for (Permission permission : permissions) {
            if (permission instanceof ResourceIdentifier) {
                String resourceId = ((ResourceIdentifier) permission).getResourceId();
                if (StringUtils.isEmpty(resourceId)) {
                    continue;
                }
                resourceIds.addAll(Arrays.asList(StringUtils.split(resourceId, ',')));
            }
        }
        return resourceIds.isEmpty() ? principals : new ResourceIdentifiedPrincipalCollection(principals, resourceIds);
    }

    /**
     * Same blank-removes rule for the JNDI environment, so an empty protocol drops
     * Context.SECURITY_PROTOCOL instead of setting it to an empty string.
     */
    private static void setEnvironmentValue(JndiLdapContextFactory contextFactory, String key, String value) {
        if (org.apache.shiro.util.StringUtils.hasText(value)) {
            contextFactory.getEnvironment().put(key, value);
        } else {
            contextFactory.getEnvironment().remove(key);
        }
    }
    // #endregion

    void setLdapHelper(LdapHelper helper) {
        this.ldapHelper = helper;
    }

    void applyContextFactory(LdapContextFactory ldapContextFactory) {
        super.setContextFactory(ldapContextFactory);
    }

    // #region properties
    /**
     * 设置 PermissionDAOs 对象。
     *
     * @param daos PermissionDAOs 对象。
     */
    public void setPermissionDAOs(PermissionDAOs daos) {
        this.permissionDAOs = daos;
        // Links this realm to the DAOs so permission edits made through them invalidate cached
        // authorization results.
        this.permissionDAOs.addPermissionModiedLIstener(this.permissionModifiedListener);
    }

    /**
     * 设置 LDAP 认证是否启用。
     *
     * @param value 如果启用则为 <strong>true</strong>，否则为 <strong>false</strong>。
     */
    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    /**
     * 设置是否限制 LDAP 用户登录，如果设置为 true，则需要已添加过该 LDAP 用户，用户才能登录。
     *
     * @param value 是否限制 LDAP 用户登录。
     */
    public void setRestrictedLogin(boolean value) {
        this.restrictedLogin = value;
    }

    /**
     * 设置 LDAP 根DN。
     *
     * @param value LDAP 根DN。
     */
    public void setRootDN(String value) {
        this.rootDN = value;
    }

    /**
     * 设置 LDAP 服务器的身份验证协议。
     *
     * @param value LDAP 服务器的身份验证协议。
     */
    public void setProtocol(String value) {
        this.protocol = value;
    }

    /**
     * 设置角色映射关系。
     *
     * @param value 角色映射关系。
     */
    public void setRoleMapping(String value) {
        // Null becomes an empty string before trimming, so parseRoleMapping sees a blank mapping
        // and produces an empty map.
        this.roleMapping = StringUtils.trim(StringUtils.defaultString(value));
        parseRoleMapping();
    }

    /**
     * 设置配置文件路径。
     *
     * @param value 配置文件路径。
     */
    public void setIniFilePath(String value) {
        // loadIni also records the file's timestamp, which is reset just below.
        this.iniFile = ShiroUtil.getShiroIniFile(value);
        ini = loadIni();
        // 首次使用时读取全部设置：根 DN、角色映射和连接工厂只在读取时交给 LdapHelper。
        iniLastModified = 0;
    }

    /**
     * 获取目前的配置信息。
     *
     * @return 目前的配置信息
     */
    public LdapConfig getLdapConfig() {
        // Reloads first so the returned values reflect the file rather than fields set before its
        // last change.
        reloadIfModified();
        LdapConfig config = new LdapConfig();
        config.enabled = enabled;
        config.rootDN = rootDN;
        config.roleMapping = roleMapping;
        config.protocol = protocol;
        // URL and system account come only from a JndiLdapContextFactory; with any other factory
        // those fields keep their defaults.
        LdapContextFactory factory = getContextFactory();
        if (factory instanceof JndiLdapContextFactory) {
            JndiLdapContextFactory contextFactory = (JndiLdapContextFactory) factory;
            config.url = StringUtils.defaultString(contextFactory.getUrl());
            config.systemUsername = StringUtils.defaultString(contextFactory.getSystemUsername());
            config.systemPassword = StringUtils.defaultString(contextFactory.getSystemPassword());
        }
        config.restrictedLogin = restrictedLogin;
        return config;
    }

    /**
     * 更新 LDAP 配置。
     *
     * @param config 新的 LDAP 配置。
     */
    public void updateLdapConfig(LdapConfig config) {
        // The write lock keeps reloadIfModified, which holds the read lock, out while the section
        // is changed and stored. Fields are not updated here; storing changes the file's
        // timestamp, so the next reload applies the new values.
        writeLock.lock();
        try {
            Profile.Section section = getMainSection();
            // The two booleans are always written, even when false, while the string settings are
            // removed when blank.
            section.put(REALM_NAME + ".enabled", config.enabled);
            setSectionValue(section, CONTEXT_FACTORY_PREFIX + ".url", config.url);
            setSectionValue(section, CONTEXT_FACTORY_PREFIX + ".systemUsername", config.systemUsername);
            setSectionValue(section, CONTEXT_FACTORY_PREFIX + ".systemPassword", config.systemPassword);
            setSectionValue(section, REALM_NAME + ".protocol", config.protocol);
            setSectionValue(section, REALM_NAME + ".rootDN", config.rootDN);
            setSectionValue(section, REALM_NAME + ".roleMapping", config.roleMapping);
            section.put(REALM_NAME + ".restrictedLogin", config.restrictedLogin);
            storeIni();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 更新 LDAP 用户信息。
     *
     * @return 判断 LDAP 用户信息更新结果。
     */
    public boolean updateLdapUser() {
        return ldapHelper.update();
    }

    /**
     * 获取所有 LDAP 角色信息。
     *
     * @return 所有 LDAP 角色信息。
     */
    public List<String> getAllRoles() {
        reloadIfModified();
        return ldapHelper.getAllRoles();
    }

    // #endregion

    // #region authentication and authorization
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
        // Reloads before checking the flags so a change to enabled in the ini takes effect without
        // a restart.
        reloadIfModified();
        if (!enabled || !securityEnabled) {
            return null;
        }
        // The inherited lookup calls queryForAuthenticationInfo below; null means this realm does
        // not handle the token.
        AuthenticationInfo authenticationInfo = super.doGetAuthenticationInfo(token);
        if (authenticationInfo == null) {
            return null;
        }
        /// 判断用户是否允许登录。
        if (ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType())) {
            String userName = authenticationInfo.getPrincipals().getPrimaryPrincipal().toString();
            // With restrictedLogin, only names Manager already knows may log in, even after a
            // successful LDAP bind.
            if (restrictedLogin && Manager.getInstance().getUser(userName) == null) {
                return null;
            }
            // 获取密码
            String password = new String((char[]) authenticationInfo.getCredentials());

            // 用户不存在时添加 LDAP 用户。
            if (Manager.getInstance().getUser(userName) == null) {
                // Roles are fetched before taking the lock, so the directory query does not hold
                // up other logins.
                Set<String> roles = ldapHelper.getUserRoles(userName);
                try {
                    userLock.lock();
                    // Checked again under the lock because another thread may have added the same
                    // user since the first check.
                    if (Manager.getInstance().getUser(userName) == null) {
                        User user = new User();
                        user.name = userName;
                        user.password = password;
                        // Every user added here gets PORTAL_USER on top of its LDAP roles, plus
                        // the two fixed groups.
                        roles.add("PORTAL_USER");
                        user.userGroups = new String[] { "THIRD_PART_AUTHORIZED", "LDAP_AUTHORIZED" };
                        user.roles = roles.toArray(new String[roles.size()]);
                        Manager.getInstance().addLdapUser(user);
                    }
                } finally {
                    userLock.unlock();
                }

            }
        }

        return authenticationInfo;
    }

    @Override
    protected AuthenticationInfo queryForAuthenticationInfo(AuthenticationToken token, LdapContextFactory ldapContextFactory) throws NamingException {
        // 内置用户不由当前 Realm 处理。
        if (token instanceof BuiltInToken) {
            return null;
        }

        // 参考 JndiLdapRealm.queryForAuthenticationInfo 方法。
        // ----
        Object username = token.getPrincipal();

        // 默认的密码。
        Object password = token.getCredentials();

        // 获取用户的 DN。
        Object userDn = Optional.ofNullable(ldapHelper.getUserDN(String.valueOf(username)))
                .orElseThrow(() -> new NamingException("The user does not exist."));

        LdapContext ctx = null;
        try {
            // 通过用户的 DN 和密码获取用户上下文。
            ctx = ldapContextFactory.getLdapContext(userDn, password);
            ctx = Optional.ofNullable(ctx).orElseThrow(() -> new NamingException("Incorrect userName or password."));
            return createAuthenticationInfo(token, userDn, password, ctx);
        } finally {
            // Runs on every path, including when createAuthenticationInfo throws, so the bound
            // context is always closed.
            LdapUtils.closeContext(ctx);
        }
    }

    @Override
    protected AuthorizationInfo queryForAuthorizationInfo(PrincipalCollection principals, LdapContextFactory ldapContextFactory) throws NamingException {
        // 内置用户名和角色不由当前 Realm 处理。
        if (principals instanceof BuiltInToken.BuiltInSimplePrincipalCollection) {
            // Built-in principals are left to another realm.
            return null;
        }
        // Defaults to an empty set so doQueryForAuthorizationInfo never receives null resource
        // ids.
        Set<String> resourceIds = Collections.emptySet();
        if (principals instanceof ResourceIdentifiedPrincipalCollection) {
            resourceIds = ((ResourceIdentifiedPrincipalCollection) principals).getResourceIds();
        }
        return doQueryForAuthorizationInfo(principals, resourceIds, ldapContextFactory);
    }

    /**
     * @param resourceIds        权限中的资源标识集合，不会为 null
     */
    public AuthorizationInfo doQueryForAuthorizationInfo(PrincipalCollection principals, Set<String> resourceIds, LdapContextFactory ldapContextFactory) throws NamingException {

        // 第三方用户不是由当前 Realm 返回的，不应该进行处理。
        Collection authcPrincipals = principals.fromRealm(REALM_NAME);
        // fromRealm keeps only principals this realm authenticated; users of other realms give an
        // empty collection and get null here.
        if (!enabled || !securityEnabled || CollectionUtils.isEmpty(authcPrincipals)) {
            return null;
        }

        Object primaryPrincipal = principals.getPrimaryPrincipal();
        if (primaryPrincipal == null) {
            return null;
        }
        SimpleAuthorizationInfo authorizationInfo = new SimpleAuthorizationInfo();
        String userName = String.valueOf(primaryPrincipal);
        Set<String> roles = new LinkedHashSet<>();
        Set<String> groups = new LinkedHashSet<>();

        // A user stored in Manager wins: its roles and groups are used. LdapHelper is asked only
        // for users Manager does not know, and those get no groups.
        User user = Manager.getInstance().getUser(userName);

        if (user != null) {
            // 获取用户的角色。
            if (ArrayUtils.isNotEmpty(user.roles)) {
                for (String role : user.roles) {
                    roles.add(role);
                }
            }
            if (ArrayUtils.isNotEmpty(user.userGroups)) {
                for (String group : user.userGroups) {
                    groups.add(group);
                }
            }
        } else {
            // 获取用户的角色。
            roles.addAll(ldapHelper.getUserRoles(userName));
        }
        // 所有用户都是 EVERYONE。
        roles.add("EVERYONE");
        // 非访客、非未授权用户都是 USER。
        if (!StringUtils.equals("GUEST", userName) && !roles.contains("UNAUTHORIZED")) {
            roles.add("USER");
        }
        authorizationInfo.setRoles(roles);

        // 获取权限。使用 HashSet 过滤重复值。
        Set<String> permissions = new HashSet<>();
        // Every DAO is asked and the results unioned; setPermissionDAOs must have been called
        // before any authorization, since the field is used without a null check.
        for (PermissionDAO permissionDAO : this.permissionDAOs.getPermissionDAO()) {
            permissions.addAll(permissionDAO.getPermission(userName, groups, roles, resourceIds));
        }
        authorizationInfo.setStringPermissions(permissions);
        return authorizationInfo;

    }

    /**
     * Wraps the principals with the permission's resource ids, if any, before the inherited check
     * runs.
     */
    @Override
    public void checkPermission(PrincipalCollection principal, Permission permission) throws AuthorizationException {
        // 如果没有资源标识，则使用默认方式处理
        super.checkPermission(withResourceIds(principal, permission), permission);
    }

    @Override
    public void checkPermissions(PrincipalCollection principal, Collection<Permission> permissions) throws AuthorizationException {
        // 如果没有资源标识，则使用默认方式处理
        super.checkPermissions(withResourceIds(principal, permissions), permissions);
    }

    @Override
    public boolean[] isPermitted(PrincipalCollection subjectIdentifier, List<Permission> permissions) {
        // 如果没有资源标识，则使用默认方式处理
        return super.isPermitted(withResourceIds(subjectIdentifier, permissions), permissions);
    }

    @Override
    public boolean isPermitted(PrincipalCollection subjectIdentifier, Permission permission) {
        // 如果没有资源标识，则使用默认方式处理
        return super.isPermitted(withResourceIds(subjectIdentifier, permission), permission);
    }

    @Override
    public boolean isPermittedAll(PrincipalCollection subjectIdentifier, Collection<Permission> permissions) {
        // 如果没有资源标识，则使用默认方式处理
        return super.isPermittedAll(withResourceIds(subjectIdentifier, permissions), permissions);
    }

    private PrincipalCollection withResourceIds(PrincipalCollection principals, Permission... permissions) {
        // Lets the single-permission overrides share the collection version of withResourceIds.
        return withResourceIds(principals, Arrays.asList(permissions));
    }

    /**
     * 将字符串的角色映射转换为集合。
     */
    private void parseRoleMapping() {
        Map<String, List<String>> map = new HashMap<>();
        if (StringUtils.isBlank(roleMapping)) {
            roleRules = map;
            return;
        }

        // Example: "{admin=[A,B],user=[C]}" loses its braces, then splits on "]," into
        // "admin=[A,B" and "user=[C]".
        String[] segments = StringUtils.splitByWholeSeparator(StringUtils.removeEnd(StringUtils.removeStart(roleMapping, "{"), "}"), "],");
        for (String segment : segments) {
            if (StringUtils.isNotBlank(segment)) {
                // Splitting on "=[" gives the role key and its value list, e.g. "admin" and "A,B";
                // each non-blank segment must contain "=[".
                String[] keyValue = StringUtils.splitByWholeSeparator(segment.trim(), "=[");
                // The trailing "]" left on the last segment is stripped before the comma split, so
                // "C]" yields [C].
                String[] values = StringUtils.split(StringUtils.removeEnd(keyValue[1], "]"), ',');
                map.put(keyValue[0].trim(), Arrays.asList(values));
            }
        }
        roleRules = map;
    }
    // #endregion

    // #region Shiro.ini helpers

    private void reloadIfModified() {
        // The whole check-and-apply runs under the read lock, so it never overlaps with
        // updateLdapConfig.
        readLock.lock();
        try {
            // Any difference, not only a newer time, triggers a reload; this includes the first
            // call after setIniFilePath, where the stored time is zero.
            if (iniLastModified != iniFile.lastModified()) {
                ini = loadIni();
                // securityEnabled is refreshed only here, when the file has changed.
                securityEnabled = Manager.getInstance().isSecurityEnabled();
                enabled = readBooleanSetting("enabled");
                restrictedLogin = readBooleanSetting("restrictedLogin");
                protocol = getSetting("protocol");
                // A missing protocol becomes an empty string; any given value is lowercased.
                protocol = StringUtils.lowerCase(StringUtils.defaultString(protocol));
                rootDN = StringUtils.defaultString(getSetting("rootDN"));
                // Reparses roleRules before it is handed to LdapHelper below, so this call must
                // stay ahead of setRules.
                setRoleMapping(getSetting("roleMapping"));
                LdapContextFactory factory = getContextFactory();
                if (factory instanceof JndiLdapContextFactory) {
                    JndiLdapContextFactory contextFactory = (JndiLdapContextFactory) factory;
                    contextFactory.setUrl(getContextFactorySetting("url"));
                    contextFactory.setSystemUsername(getContextFactorySetting("systemUsername"));
                    contextFactory.setSystemPassword(getContextFactorySetting("systemPassword"));
                    // Uses the same protocol value; when blank the environment entry is removed
                    // rather than set empty.
                    setEnvironmentValue(contextFactory, Context.SECURITY_PROTOCOL, StringUtils.trim(protocol));
                }
                // LdapHelper receives root DN, rules and factory only here, so it holds no
                // settings until the first reload.
                ldapHelper.setRootDN(rootDN);
                ldapHelper.setRules(roleRules);
                ldapHelper.setLdapContextFactory(getContextFactory());
            }
        } finally {
            readLock.unlock();
        }

    }

    private boolean readBooleanSetting(String key) {
        String setting = getSetting(key);
        // Only "true", in any case, counts; a missing or different value reads as false.
        return StringUtils.equalsIgnoreCase("true", setting);
    }

    private String getSetting(String key) {
        return getMainSection().get(REALM_NAME + '.' + key);
    }

    private String getContextFactorySetting(String key) {
        return getMainSection().get(CONTEXT_FACTORY_PREFIX + '.' + key);
    }

    private Profile.Section getMainSection() {
        // A missing [main] section is created, so both reads and updateLdapConfig always get a
        // section to work on.
        Profile.Section mainSection = ini.get("main");
        if (mainSection == null) {
            mainSection = ini.add("main");
        }
        return mainSection;
    }

    private void storeIni() {
        try {
            // I/O failures are logged rather than thrown, so updateLdapConfig returns normally and
            // the in-memory ini keeps the changes.
            ini.store();
        } catch (IOException ex) {
            logger.warn(resourceManager.getMessage(SecurityManageResource.MANAGER_STOREINI_IOEXCEPTION));
            logger.debug(ex.getMessage(), ex);
        }
    }

    private Ini loadIni() {
        Ini shiroIni = null;
        try {
            // The timestamp is taken before parsing, so a file that fails to parse still counts as
            // read and is not retried until it changes again; on failure null is returned.
            iniLastModified = iniFile.lastModified();
            shiroIni = new Ini(iniFile);
        } catch (InvalidFileFormatException ex) {
            logger.warn(resourceManager.getMessage(SecurityManageResource.MANAGER_LOADINI_SHIRO_CONFIGFILE_FORMATEXCEPTION, iniFile.getAbsolutePath(),
                    ex.getMessage()));
            logger.debug(ex.getMessage(), ex);
        } catch (IOException ex) {
            logger.warn(resourceManager.getMessage(SecurityManageResource.MANAGER_LOADINI_SHIRO_CONFIGFILE_IOEXCEPTION, iniFile.getAbsolutePath(), ex.getMessage()));
            logger.debug(ex.getMessage(), ex);
        }
        return shiroIni;
    }
    // #endregion

}

package com.torrerio.services.security;

import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.Named;
import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.SessionSetting;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.storages.ConnectionException;
import com.torrerio.services.security.storages.DefaultStorageFactory;
import com.torrerio.services.security.storages.Storage;
import com.torrerio.services.security.storages.StorageFactory;
import com.torrerio.services.security.storages.StorageSettingValidException;
import com.torrerio.services.security.storages.SwitchException;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import io.buji.pac4j.filter.CallbackFilter;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.apache.shiro.authc.credential.PasswordService;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.pac4j.core.client.Clients;
import org.pac4j.core.context.J2EContext;
import org.pac4j.oidc.client.KeycloakOidcClient;
import org.pac4j.oidc.config.KeycloakOidcConfiguration;
import org.slf4j.cal10n.LocLogger;

/**
 * 安全管理器：用户、用户组、角色、服务实例授权的增删改查入口，以及安全开关、CAS、Keycloak、URL 规则等安全配置。
 * 用户、用户组、角色和授权保存在 SecurityInfoDAO 的存储（Storage）和 ServiceBeanPermissionDAO 中；
 * 由 SecurityHandler 创建并通过 setInstance 发布，其他类通过 getInstance 取用。
 */
public class Manager implements UsernamePasswordRealmListener {

    /**
     * Volatile so that the manager published by setInstance is seen by other threads. It is null
     * before that.
     */
    private static volatile Manager instance;
    private static final LocLogger logger = LogUtil.getLocLogger(Manager.class,
            new ResourceManager("resource.securityManageResources"));

    /**
     * 管理员（SYSTEM 角色的用户）创建后得到通知。
     */
    public interface CreateAdminUserListener {
        void adminUserCreated();
    }

    public static void setInstance(Manager manager) {
        instance = manager;
    }

    public static Manager getInstance() {
        return instance;
    }

    /**
     * 按名称建立映射，同名的后者覆盖前者。
     */
    public static <T extends Named> Map<String, T> toMapByName(Collection<T> named) {
        // A HashMap, so the map's iteration order is not the order of the input.
        Map<String, T> map = new HashMap<>();
        for (T item : named) {
            map.put(item.name, item);
        }
        return map;
    }

    ServerConfiguration serverConfiguration;

    private final File iniFile;
    private SecuritySetting setting;
    private final DefaultWebSecurityManager webSecurityManager;
    private SecurityInfoDAO securityInfoDAO;
    private ServiceBeanPermissionDAO beanPermissionDAO;
    private UsernamePasswordRealmListener extendedUserStore;
    private CallbackFilter callbackFilter;
    private KeycloakOidcClient keycloakClient;
    private final PasswordService passwordService = new DefaultPasswordService();
    private final StorageFactory storageFactory = new DefaultStorageFactory();
    private final SessionManagerFactory sessionManagerFactory = new DefaultSessionManagerFactory();
    private volatile boolean securityEnabled;
    private final List<SecurityEnabledListener> securityEnabledListeners = new CopyOnWriteArrayList<>();
    private final List<CreateAdminUserListener> createAdminUserListeners = new CopyOnWriteArrayList<>();
    /**
     * Insertion-ordered, so listUrlRules returns rules in the order they were added. Every access
     * goes through the synchronized URL-rule methods.
     */
    private final Map<String, UrlRule> urlRules = new LinkedHashMap<>();
    private final List<CasRule> casRules = new CopyOnWriteArrayList<>();
    private CasConfig casConfig = new CasConfig();
    private KeycloakConfig keycloakConfig = new KeycloakConfig();
    private Map<String, List<String>> keycloakRoleMapper = new HashMap<>();
    private boolean cacheSecurityInfoToMemory;
    private Supplier<ConfigWriter> configWriter;

    public Manager(File iniFile, SecuritySetting setting, DefaultWebSecurityManager webSecurityManager) {
        this.iniFile = iniFile;
        // A null setting is replaced by a default one. Since only the constructor assigns it,
        // setting is never null afterwards.
        this.setting = setting == null ? new SecuritySetting() : setting;
        this.webSecurityManager = webSecurityManager;
        // Starts from the setting's flag, so listeners hear only of later changes.
        this.securityEnabled = this.setting.isSecurityEnabled;
    }

    public void setSecurityInfoDAO(SecurityInfoDAO securityInfoDAO) {
        this.securityInfoDAO = securityInfoDAO;
    }

    public SecurityInfoDAO getSecurityInfoDAO() {
        return securityInfoDAO;
    }

    public void setBeanPermissionDAO(ServiceBeanPermissionDAO beanPermissionDAO) {
        this.beanPermissionDAO = beanPermissionDAO;
    }

    public void setExtendedUserStore(UsernamePasswordRealmListener extendedUserStore) {
        this.extendedUserStore = extendedUserStore;
    }

    public void setCallbackFilter(CallbackFilter callbackFilter) {
        this.callbackFilter = callbackFilter;
        // Drops the cached client, so the next updateKeycloakConfig looks it up among the new
        // filter's clients.
        this.keycloakClient = null;
    }

    public void setServerConfiguration(ServerConfiguration serverConfiguration) {
        this.serverConfiguration = serverConfiguration;
    }

    public SecuritySetting getSetting() {
        return setting;
    }

    public PasswordService getPasswordService() {
        return passwordService;
    }

    private Storage storage() {
        // Needs a SecurityInfoDAO to have been set. Every user, group and role read goes through
        // here.
        return securityInfoDAO.getStorage();
    }

    /**
     * 存储交给两个 DAO，并把密码服务交给存储（存储用它比较历史密码）。
     */
    public void reloadStorage() {
        Storage storage = storage();
        // Without a storage there is nothing to wire up yet.
        if (storage == null) {
            return;
        }
        storage.setPasswordService(passwordService);
        if (beanPermissionDAO != null) {
            beanPermissionDAO.setStorage(storage);
        }
    }

    /**
     * 按新的存储设置建存储，并把两个 DAO 换到新存储上；旧存储随后释放。
     * 设置无效或连不上新存储时抛出异常，当前存储不变；换存储时失败抛出 SwitchException，由调用者回滚。
     */
    public void resetStorageSetting(SecurityInfoStorageSetting storageSetting)
            throws StorageSettingValidException, ConnectionException, SwitchException {
        // Built before anything is switched. A bad setting or an unreachable store therefore
        // throws while the current storage is still in place.
        Storage newStorage = storageFactory.newInstance(storageSetting);
        // Read before the switch, because storage() returns the new storage afterwards.
        Storage oldStorage = storage();
        try {
            switchStorage(newStorage);
        } catch (RuntimeException e) {
            // Only runtime failures are wrapped. The old storage is not disposed then, so the
            // caller can restore it with rollBackStorage.
            throw new SwitchException("switch security storage failed: " + e.getMessage(), e);
        }
        // Disposed only after a successful switch, and not when the factory handed back the same
        // object.
        if (oldStorage != null && oldStorage != newStorage) {
            oldStorage.dispose();
        }
    }

    /**
     * 换存储失败后回到原来的存储设置。
     */
    public void rollBackStorage(SecurityInfoStorageSetting storageSetting) {
        try {
            // A fresh storage is built from the earlier setting. Failing to build it becomes an
            // unchecked exception.
            switchStorage(storageFactory.newInstance(storageSetting));
        } catch (StorageSettingValidException | ConnectionException e) {
            throw new IllegalStateException("roll back security storage failed", e);
        }
    }

    private void switchStorage(Storage storage) {
        // The DAO is set first because reloadStorage reads the storage back from it.
        securityInfoDAO.setStorage(storage);
        reloadStorage();
    }

    /**
     * 按新的会话设置建会话管理器并交给 shiro 的安全管理器；连不上会话存储（Redis）时抛出 ConnectionException，
     * 会话管理器不变。
     */
    public void resetSessionSetting(SessionSetting sessionSetting) throws ConnectionException {
        // Built before it is handed over, so a ConnectionException leaves both the session manager
        // and the stored setting unchanged.
        SessionManager sessionManager = sessionManagerFactory.newInstance(sessionSetting);
        webSecurityManager.setSessionManager(sessionManager);
        // Recorded only after shiro has accepted the new session manager.
        setting.sessionSetting = sessionSetting;
    }

    public void reload() {
        reload(true);
    }

    /**
     * 重新读取安全开关；reloadStorage 为 true 时同时重新接上存储。
     */
    public void reload(boolean reloadStorage) {
        if (reloadStorage) {
            reloadStorage();
        }
        refreshSecurityEnabled();
    }

    public void reloadSecurityInfoFromDAO() {
        reloadStorage();
    }

    public void dispose() {
        if (securityInfoDAO != null) {
            securityInfoDAO.dispose();
        }
        if (beanPermissionDAO != null) {
            beanPermissionDAO.dispose();
        }
    }

    // ---- 安全开关 ----

    public boolean isSecurityEnabled() {
        return securityEnabled;
    }

    public void setSecurityEnabled(boolean enabled) {
        // The setting is updated first, so a later refreshSecurityEnabled keeps this value.
        setting.isSecurityEnabled = enabled;
        changeSecurityEnabled(enabled);
    }

    /**
     * 按安全配置重新读取安全开关，变化时通知监听者。
     */
    public void refreshSecurityEnabled() {
        changeSecurityEnabled(setting.isSecurityEnabled);
    }

    private void changeSecurityEnabled(boolean enabled) {
        // An unchanged value notifies no one, so repeated reloads stay quiet.
        if (this.securityEnabled == enabled) {
            return;
        }
        // The field is set before the listeners run, so a listener that calls isSecurityEnabled
        // sees the new value.
        this.securityEnabled = enabled;
        for (SecurityEnabledListener listener : securityEnabledListeners) {
            listener.onEnabledModified(enabled);
        }
    }

    public void addSecurityEnabledListener(SecurityEnabledListener listener) {
        securityEnabledListeners.add(listener);
    }

    public void addCreateAdminUserListener(CreateAdminUserListener listener) {
        createAdminUserListeners.add(listener);
    }

    /**
     * 登录页地址写入系统属性，供 shiro 配置中的 ${...} 引用。
     */
    public void setLoginUriEnvParam() {
        // With no context path set this yields "/services/security/login".
        String contextPath = System.getProperty("iserver.contextpath", "");
        System.setProperty("iserver.loginUri", contextPath + "/services/security/login");
    }

    // ---- 用户 ----

    public User getUser(String userName) {
        // A null name returns null without querying the storage.
        if (userName == null) {
            return null;
        }
        return storage().getUser(userName);
    }

    public List<String> listUsers() {
        return new ArrayList<>(storage().getUserNames());
    }

    public List<String> listUsers(String keyword, List<String> roles, List<String> userGroups) {
        return storage().listUsers(keyword, roles, userGroups);
    }

    public List<User> getAllUsers() {
        return new ArrayList<>(storage().getUsers(0, 0).records);
    }

    public Page<User> getPageUsers(UserSearchParameter searchParameter) {
        return storage().getUsers(searchParameter);
    }

    public void addUser(User user) {
        // Throws for a null or blank name before anything is stored. The same name check runs for
        // groups and roles.
        checkName(user);
        if (getUser(user.name) != null) {
            throw new IllegalArgumentException("user " + user.name + " exists");
        }
        User toAdd = user.copy();
        toAdd.password = encrypt(user.password);
        securityInfoDAO.addUser(toAdd);
    }

    /**
     * 添加第三方（OAuth）登录的用户，并绑定其 openID。
     */
    public void addUser(User user, String openID, String loginType) {
        // Unlike addUser(User), this does not first check whether the user already exists.
        checkName(user);
        User toAdd = user.copy();
        toAdd.password = encrypt(user.password);
        securityInfoDAO.addOAuthUser(openID, loginType, toAdd);
    }

    public void addLdapUser(User user) {
        addUser(user);
    }

    public void alterUser(String userName, User user) {
        User old = getUser(userName);
        if (old == null) {
            throw new IllegalArgumentException("user " + userName + " does not exist");
        }
        User toAlter = user.copy();
        // An empty password means the stored hash is kept.
        if (StringUtils.isEmpty(toAlter.password)) {
            toAlter.password = old.password;
        } else if (!StringUtils.equals(toAlter.password, old.password)) {
            securityInfoDAO.isSameAsFormPassword(userName, toAlter.password);
            toAlter.password = encrypt(toAlter.password);
        }
        securityInfoDAO.alterUser(userName, toAlter);
    }

    /**
     * 修改密码，旧密码不符时拒绝。
     */
    public void alterUserPassword(String userName, String newPassword, String oldPassword) {
        User user = getUser(userName);
        if (user == null) {
            throw new IllegalArgumentException("user " + userName + " does not exist");
        }
        // Checks the plain old password against the stored hash.
        if (!passwordService.passwordsMatch(oldPassword, user.password)) {
            throw new IllegalArgumentException("old password is not correct");
        }
        User copy = user.copy();
        // The new password is passed in plain. alterUser encrypts it, unless it is empty (the
        // stored hash is then kept) or equals the stored hash.
        copy.password = newPassword;
        alterUser(userName, copy);
    }

    public void removeUser(String userName) {
        User user = getUser(userName);
        // Users with the SYSTEM role cannot be removed here. A name that does not exist still goes
        // on to the DAO.
        if (user != null && user.isRole(Constant.SYSTEM_ROLE_NAME)) {
            throw new IllegalArgumentException("the system user can not be removed");
        }
        securityInfoDAO.removeUsers(new String[] { userName });
    }

    public void lockUser(String userName, Long lockTime) {
        securityInfoDAO.lockUser(userName, lockTime);
    }

    public void unlockUser(String userName) {
        securityInfoDAO.unlockUser(userName);
    }

    @Override
    public void extendedUserAdded(String identification, String username, ExtendedUserInfo extendedUserInfo) {
        // Without an extended user store the notice is dropped.
        if (extendedUserStore != null) {
            extendedUserStore.extendedUserAdded(identification, username, extendedUserInfo);
        }
    }

    // ---- 管理员 ----

    /**
     * 管理员是拥有 SYSTEM 角色的用户。
     */
    public User getSystemUser() {
        return storage().getSystemUser();
    }

    public boolean isAdminExistsOrNot() {
        return getSystemUser() != null;
    }

    /**
     * 创建管理员（ADMIN、SYSTEM 角色）。
     */
    public void addAdminUser(String name, String password) {
        User user = new User();
        user.name = name;
        user.password = password;
        // The SYSTEM role is what getSystemUser and isAdminExistsOrNot look for.
        user.roles = new String[] { Constant.ADMIN_ROLE_NAME, Constant.SYSTEM_ROLE_NAME };
        // Stored first: an existing name throws before the record is written or any listener runs.
        // addUser encrypts the password itself, while addAdminRecord needs the plain text for its
        // digest.
        addUser(user);
        addAdminRecord(name, password);
        for (CreateAdminUserListener listener : createAdminUserListeners) {
            listener.adminUserCreated();
        }
    }

    /**
     * The administrator's record in the security element of iserver-system.xml, which the management login
     * (LoginResource) and password page (PasswordSettingResource) read: his name and the MD5 digest of his password
     * as signed decimals joined by ", ", as PasswordSettingResource writes it. A record already there stays
     * (ConfigWriter.addUsernameAndPassword); without the server's configuration writer none is written.
     */
    private void addAdminRecord(String name, String password) {
        if (configWriter == null) {
            return;
        }
        try {
            StringJoiner digest = new StringJoiner(", ");
            // Bytes are signed in Java, so each value lies between -128 and 127; a 0xFF byte is
            // written as "-1". getBytes uses the platform's default charset.
            for (byte value : MessageDigest.getInstance("MD5").digest(password.getBytes())) {
                digest.add(String.valueOf(value));
            }
            configWriter.get().addUsernameAndPassword(name, digest.toString());
        } catch (NoSuchAlgorithmException | RuntimeException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    /**
     * The writer of the server's current configuration (SecurityHandler hands it in).
     */
    public void setConfigWriter(Supplier<ConfigWriter> configWriter) {
        this.configWriter = configWriter;
    }

    /**
     * 恢复配置后，把之前的管理员（密码已加密）放回存储。
     */
    public void resetAdminUser(User adminUser) {
        // A null user means there is nothing to restore.
        if (adminUser == null) {
            return;
        }
        // Stored as given, with no encryption, because the password is already encrypted. An
        // existing user of that name is overwritten.
        if (getUser(adminUser.name) == null) {
            securityInfoDAO.addUser(adminUser.copy());
        } else {
            securityInfoDAO.alterUser(adminUser.name, adminUser.copy());
        }
    }

    // ---- 用户组 ----

    public UserGroup getUserGroup(String groupName) {
        // Scans all groups. The match is case-sensitive, and a null name matches nothing.
        for (UserGroup group : getAllUserGroup()) {
            if (group.name.equals(groupName)) {
                return group;
            }
        }
        return null;
    }

    public List<UserGroup> getAllUserGroup() {
        return new ArrayList<>(storage().getGroups(0, 0).records);
    }

    public List<String> listUserGroups() {
        List<String> names = new ArrayList<>();
        for (UserGroup group : getAllUserGroup()) {
            names.add(group.name);
        }
        return names;
    }

    public void addUserGroup(UserGroup userGroup) {
        checkName(userGroup);
        securityInfoDAO.addUserGroup(userGroup);
    }

    public void alterUserGroup(String groupName, UserGroup userGroup) {
        securityInfoDAO.alterUserGroup(groupName, userGroup);
    }

    public void removeUserGroup(String groupName) {
        securityInfoDAO.removeUserGroups(new String[] { groupName });
    }

    // ---- 角色 ----

    public Role getRole(String roleName) {
        for (Role role : getAllRoles()) {
            if (role.name.equals(roleName)) {
                return role;
            }
        }
        return null;
    }

    public List<Role> getAllRoles() {
        List<Role> roles = new ArrayList<>(storage().getRoles(0, 0).records);
        // The permission lookup is skipped without a permission DAO or when there are no roles.
        // Permissions then stay as the storage returned them.
        if (beanPermissionDAO != null && !roles.isEmpty()) {
            String[] names = new String[roles.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = roles.get(i).name;
            }
            Map<String, RolePermissions> permissions = beanPermissionDAO.getRolePermissions(names);
            for (Role role : roles) {
                // A role with no entry in the returned map gets null permissions.
                role.permissions = permissions.get(role.name);
            }
        }
        return roles;
    }

    public List<String> listRoles() {
        List<String> names = new ArrayList<>();
        for (Role role : getAllRoles()) {
            names.add(role.name);
        }
        return names;
    }

    public void addRole(Role role) {
        checkName(role);
        securityInfoDAO.addRole(role);
        setRolePermissions(role);
    }

    public void alterRole(String roleName, Role role) {
        securityInfoDAO.alterRole(roleName, role);
        setRolePermissions(role);
    }

    /**
     * 角色带来的权限（发布、组件管理、服务实例访问）交给服务权限存储；没有带权限时存储中的权限不变。
     */
    private void setRolePermissions(Role role) {
        if (beanPermissionDAO != null) {
            beanPermissionDAO.setRolePermissions(role.name, role.permissions, null);
        }
    }

    public void removeRole(String roleName) {
        // The ADMIN and SYSTEM roles cannot be removed. Any other name goes on to the DAO, whether
        // or not it exists.
        if (Constant.ADMIN_ROLE_NAME.equals(roleName) || Constant.SYSTEM_ROLE_NAME.equals(roleName)) {
            throw new IllegalArgumentException("the role " + roleName + " can not be removed");
        }
        securityInfoDAO.removeRoles(new String[] { roleName });
    }

    /**
     * 允许访问服务实例的角色。
     */
    public List<String> listRolesByInstance(String instanceName) {
        AuthorizeSetting authorizeSetting = getInstanceAuthorisation(instanceName);
        if (authorizeSetting == null || authorizeSetting.permittedRoles == null) {
            return new ArrayList<>();
        }
        // Returned as a modifiable list, because listRolesByNotInstance removes from the result.
        return new ArrayList<>(Arrays.asList(authorizeSetting.permittedRoles));
    }

    /**
     * 不在服务实例允许访问角色中的角色。
     */
    public List<String> listRolesByNotInstance(String instanceName) {
        List<String> roles = listRoles();
        // removeAll drops every occurrence of each permitted role.
        roles.removeAll(listRolesByInstance(instanceName));
        return roles;
    }

    // ---- 服务实例授权 ----

    public Map<String, AuthorizeSetting> getInstanceAuthorisations() {
        return beanPermissionDAO.getInstanceAuthorisations();
    }

    public Map<String, AuthorizeSetting> getInstanceAuthorisations(String[] instanceNames) {
        Map<String, AuthorizeSetting> all = getInstanceAuthorisations();
        Map<String, AuthorizeSetting> result = new HashMap<>();
        // A null array gives an empty map. Names that have no authorisation are left out.
        if (instanceNames == null) {
            return result;
        }
        for (String name : instanceNames) {
            AuthorizeSetting authorizeSetting = all.get(name);
            if (authorizeSetting != null) {
                result.put(name, authorizeSetting);
            }
        }
        return result;
    }

    public AuthorizeSetting getInstanceAuthorisation(String instanceName) {
        return getInstanceAuthorisations().get(instanceName);
    }

    public void updateInstanceAuthorisation(String instanceName, AuthorizeSetting authorizeSetting) {
        beanPermissionDAO.updateInstanceAuthorisation(instanceName, authorizeSetting);
    }

    public void deleteInstanceAuthorisation(String instanceName) {
        deleteInstanceAuthorisation(new String[] { instanceName });
    }

    public void deleteInstanceAuthorisation(String[] instanceNames) {
        // A null or empty array does nothing.
        if (ArrayUtils.isEmpty(instanceNames)) {
            return;
        }
        beanPermissionDAO.removeInstances(instanceNames);
    }

    public void deleteInstanceAuthorisation(List<String> instanceNames) {
        if (instanceNames == null) {
            return;
        }
        deleteInstanceAuthorisation(instanceNames.toArray(new String[instanceNames.size()]));
    }

    // ---- URL 规则 ----

    public String generateUUID() {
        return UUID.randomUUID().toString();
    }

    public synchronized List<UrlRule> listUrlRules() {
        return new ArrayList<>(urlRules.values());
    }

    public synchronized UrlRule getUrlRule(String id) {
        return urlRules.get(id);
    }

    public synchronized void addUrlRule(UrlRule urlRule) {
        // An empty id gets a random UUID. It is written into the caller's object before the copy,
        // so the caller can read it back.
        if (StringUtils.isEmpty(urlRule.id)) {
            urlRule.id = generateUUID();
        }
        // An existing id is replaced, and the LinkedHashMap keeps its original position.
        urlRules.put(urlRule.id, urlRule.copy());
    }

    public synchronized void alterUrlRule(String id, UrlRule urlRule) {
        if (!urlRules.containsKey(id)) {
            throw new IllegalArgumentException("url rule " + id + " does not exist");
        }
        UrlRule copy = urlRule.copy();
        // The id argument wins over any id carried in the rule.
        copy.id = id;
        urlRules.put(id, copy);
    }

    public synchronized void removeUrlRule(String id) {
        urlRules.remove(id);
    }

    // ---- CAS ----

    public CasConfig getCasConfig() {
        return casConfig;
    }

    public void updateCasConfig(CasConfig casConfig) {
        this.casConfig = casConfig;
    }

    public List<CasRule> getCasRules() {
        return new ArrayList<>(casRules);
    }

    public void addCasAttributeRule(CasRule casRule) {
        // Attribute values must be unique. StringUtils.equals treats two nulls as equal, so only
        // one rule may have a null value.
        for (CasRule rule : casRules) {
            if (StringUtils.equals(rule.attributeValue, casRule.attributeValue)) {
                throw new IllegalArgumentException("cas rule " + casRule.attributeValue + " exists");
            }
        }
        casRules.add(new CasRule(casRule));
    }

    public void deleteCasAttributeRules(List<String> attributeValues) {
        casRules.removeIf(rule -> attributeValues.contains(rule.attributeValue));
    }

    /**
     * 把给定属性值的规则的角色改为参数中的角色。
     */
    public void updataCasRules(CasRuleUpdateParameter parameter) {
        for (CasRule rule : casRules) {
            // A null attributeValues list changes nothing.
            if (parameter.attributeValues != null && parameter.attributeValues.contains(rule.attributeValue)) {
                // The roles are copied into a new list, so later changes to the parameter's list
                // do not reach the rule. Null clears the roles.
                rule.roles = parameter.roles == null ? null : new ArrayList<>(parameter.roles);
            }
        }
    }

    // ---- Keycloak ----

    public KeycloakConfig getKeycloakConfig() {
        return keycloakConfig;
    }

    /**
     * 启用的 Keycloak 配置须有服务地址、realm、客户端标识、密钥和角色属性名，否则不接受，返回 false。
     * 启用时交给 shiro.ini 中回调过滤器的 Keycloak 客户端（回调地址为请求所在应用的 /callback），并按请求重新初始化；
     * 停用时从回调过滤器的客户端中取下。
     */
    public boolean updateKeycloakConfig(J2EContext context, KeycloakConfig config) {
        if (config == null) {
            return false;
        }
        // A disabled config is accepted without these fields.
        if (config.isEnable() && StringUtils.isAnyBlank(config.getBaseUri(), config.getRealm(), config.getClientId(),
                config.getSecret(), config.getRoleAttribute())) {
            return false;
        }
        if (callbackFilter != null) {
            Clients clients = callbackFilter.getConfig().getClients();
            // Set again on every update from the request's context path.
            clients.setCallbackUrl(context.getRequest().getContextPath() + "/callback");
            // Looked up once and cached, because the disabled branch empties the client list and
            // the client could not be found there again.
            if (keycloakClient == null) {
                keycloakClient = clients.findClient(KeycloakOidcClient.class);
            }
            if (config.isEnable()) {
                // The Keycloak client becomes the only client.
                clients.setClients(keycloakClient);
                // hands the callback address to the client, also when /keycloak-login was asked before it was set
                clients.reinit();
                KeycloakOidcConfiguration configuration = (KeycloakOidcConfiguration) keycloakClient.getConfiguration();
                configuration.setBaseUri(config.getBaseUri());
                configuration.setRealm(config.getRealm());
                configuration.setClientId(config.getClientId());
                configuration.setSecret(config.getSecret());
                configuration.setMaxClockSkew(config.getMaxClockSkew());
                // the discovery document of this address, and anew the client's parts that keep what they read of it
                configuration.setProviderMetadata(null);
                configuration.reinit(context);
                keycloakClient.setRedirectActionBuilder(null);
                keycloakClient.setAuthenticator(null);
                keycloakClient.setProfileCreator(null);
                keycloakClient.reinit(context);
            } else {
                // /keycloak-login and /callback find no client while Keycloak is off
                clients.setClients(new ArrayList<>());
            }
        }
        // Stored even when no callback filter is set.
        this.keycloakConfig = config;
        return true;
    }

    public Map<String, List<String>> getKeycloakRoleMapper() {
        return keycloakRoleMapper;
    }

    public void updateKeycloakRoleMapping(Map<String, List<String>> roleMapping) {
        // Null becomes an empty map, so getKeycloakRoleMapper never returns null.
        this.keycloakRoleMapper = roleMapping == null ? new HashMap<>() : roleMapping;
    }

    // ---- iPortal ----

    public IportalSetting getIportalSetting() {
        return serverConfiguration == null ? null : serverConfiguration.getIportalSetting();
    }

    public void updateIportalSetting(IportalSetting iportalSetting) {
        serverConfiguration.updateIportalSetting(iportalSetting);
    }

    /**
     * 用户列表是否缓存在内存中（用户列表页据此显示）。
     */
    public boolean getCacheSecurityInfoToMemory() {
        return cacheSecurityInfoToMemory;
    }

    private String encrypt(String password) {
        // A null or empty password is kept as it is, not hashed.
        return StringUtils.isEmpty(password) ? password : passwordService.encryptPassword(password);
    }

    private static void checkName(Named named) {
        // A name made only of whitespace counts as blank.
        if (named == null || StringUtils.isBlank(named.name)) {
            throw new IllegalArgumentException("name can not be empty");
        }
    }
}

/*
 * Acts as the security step of the web app's handler chain. init builds the Shiro environment,
 * loads stored users and permissions into a Manager, wires listeners and two JAX-RS servlets, and
 * publishes a service token once an admin user exists. handle runs for each request: it skips
 * help, static, setup and env-check paths, binds the Shiro security manager to the thread,
 * authenticates through the Shiro filter, and forwards /security requests to the security servlet
 * or failures to the permission-denied servlet. after clears the thread state that preHandle set
 * up. update re-reads the token key, renews the service token when the key changed, and syncs
 * instance permissions with the configured components.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.api.ClusterMembersListener;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.rest.ScNotModifiedExceptionMapper;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.UnauthorizedResult;
import com.torrerio.services.rest.annotations.PATCH;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.TemplateEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.security.BuiltInToken;
import com.torrerio.services.security.CasRealm;
import com.torrerio.services.security.ClientIdentifyType;
import com.torrerio.services.security.ExtendedOAuthManager;
import com.torrerio.services.security.ExtendedUserStorage;
import com.torrerio.services.security.GenerateTokenPostParameter;
import com.torrerio.services.security.JwkUtil;
import com.torrerio.services.security.JwtUtil;
import com.torrerio.services.security.KeycloakConfig;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.MyShiroFilter;
import com.torrerio.services.security.PermissionDAOs;
import com.torrerio.services.security.SecurityInfoDAO;
import com.torrerio.services.security.SecurityServerConfiguration;
import com.torrerio.services.security.SecurityUtility;
import com.torrerio.services.security.ServiceBeanPermission;
import com.torrerio.services.security.ServiceBeanPermissionDAO;
import com.torrerio.services.security.ShiroEnvironmentLoaderListener;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.SystemPermissionDAO;
import com.torrerio.services.security.TokenInfo;
import com.torrerio.services.security.TokenRequestUtil;
import com.torrerio.services.security.TokenUtil;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserAuthenticateFailedCounter;
import com.torrerio.services.security.UsernamePasswordRealm;
import com.torrerio.services.security.UsernamePasswordRealmListener;
import com.torrerio.services.util.AESCipher;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SecurityContext;

import io.buji.pac4j.filter.CallbackFilter;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.mgt.AbstractRememberMeManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.mgt.WebSecurityManager;
import org.apache.shiro.web.subject.WebSubject;
import org.apache.shiro.web.util.WebUtils;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * On every path where it has written or forwarded a response itself, this handler calls
 * setHandleFinished on the request, so the request is flagged as already answered.
 */
public class SecurityHandler extends AbstractHandler {

    /**
     * Created at most once, because init returns early when it is already set; handle forwards
     * /security requests to it.
     */
    private SecurityJaxrsServletForJersey securityServlet;
    /**
     * Request attribute read by PermissionDeniedResource: on a portal product type a non-null
     * value becomes the 401 entity in place of the default UnauthorizedResult.
     */
    private static final String unauthoriseResultAttr = "iportal_unauthorise_result";
    /**
     * Request attribute whose value, when present, is cast to a map and merged into the template
     * variables of the denied page.
     */
    private static final String unauthoriseCustomVariablesAttr = "iportal_unauthorise_result_customVariables";
    /**
     * Set by handle when a caught ServletException wraps an HttpException; the denied resource
     * rethrows that exception, so its own status is reported instead of the generic 401.
     */
    private static final String doesNotExistErrorAttr = "does_not_exist_error";
    // 扩展 user storage 配置文件，存在则对应 spring bean 会生效，如果不存在，则该方式不会生效
    private static final String EXTENDED_USER_STORAGE_CONFIG = "security/extendedUserStorageConfig.xml";
    /**
     * Captures the _clusteruser query value up to the next ampersand: for
     * "a=1&_clusteruser=admin1&b=2", group 1 is "admin1".
     */
    private static final Pattern CLUSTER_USER_PATTERN = Pattern.compile(".*&?_clusteruser=([^&]*).*");
    /**
     * Shared by the logger and by the denied resource's localized unauthorized message.
     */
    private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
    private static LocLogger logger = LogUtil.getLocLogger(SecurityHandler.class, resourceManager);

    /**
     * Initialised late in init, after the environment listener has run; handle uses its security
     * manager both for thread binding and for running the authentication filter.
     */
    private MyShiroFilter shiroFilter = new MyShiroFilter();
    /**
     * Loads the Shiro environment; init looks up named beans from it (securityInfoDao,
     * permissionDAOs, usernamepasswordrealm, callbackFilter), and destroy tears it down.
     */
    private ShiroEnvironmentLoaderListener shiroEnvironmentLoaderListener = new ShiroEnvironmentLoaderListener();

    /**
     * Set to false if init throws, then kept in step with the Manager through a security-enabled
     * listener; handle reads it for requests outside the /manager and /security paths.
     */
    private boolean securityEnabled = true;

    // 管理接口（/manager）请求是否需要权限验证
    private boolean adminSecurityEnabled = true;

    /**
     * Assigned from Manager.getInstance() only after the Shiro set-up succeeds, so it stays null
     * on the early-return paths; update and UpdateServiceTokenListener check for that.
     */
    private Manager manager;
    /**
     * Kept so handle can pass it to resolveCurrentUser when no subject is bound to the thread.
     */
    private DefaultWebSecurityManager securityManager;
    public static final String LOGOUTURI = "/logout";

    /**
     * Process-wide singleton whose signing key refreshTokenKey overwrites from the current
     * security settings.
     */
    private TokenUtil tokenUtil = TokenUtil.getInstance();
    private JwkUtil jwkUtil = JwkUtil.getInstance();

    /**
     * Target of the forward when handle catches a ServletException; PermissionDeniedApplication
     * supplies its resources.
     */
    private JaxrsServletForJersey permissionDeniedServlet = new JaxrsServletForJersey();
    private ServerConfiguration serverConfiguration;
    /**
     * Stays null until an admin exists; update regenerates it when it is still null or when the
     * token key changed.
     */
    private String serviceToken = null;
    private ServiceBeanPermissionDAO serviceBeanPermissionDAO;
    private SecurityInfoDAO securityInfoDAO;
    /**
     * The configuration found in the servlet context at init; it is null in the standalone-service
     * case, which turns syncInstanceAuthorisations into a no-op.
     */
    private Config config;

    public SecurityHandler (List<AbstractHandler> next) {
        super(next);
    }

    public SecurityHandler () {

    }

    @Override
    public void init (FilterConfig config) {
        // Anything other than a Config under that attribute, including a missing one, becomes null
        // rather than a cast failure.
        Object configAttr = config.getServletContext().getAttribute("com.torrerio.serverconfig");
        Config oldConfig = configAttr instanceof Config ? (Config) configAttr : null;
        this.config = oldConfig;
        // Under cluster control no local security set-up happens at all; handle then only rejects
        // /security requests with 403.
        initClusterControllableEvn(oldConfig);
        if (isClusterControllable()) {
            return;
        }
        this.serverConfiguration = (ServerConfiguration) config.getServletContext()
                .getAttribute("com.torrerio.server.ServerConfiguration");

        try {
            File shiroIniFile = ShiroUtil.getShiroIniFile(null);
            File tempShiroIniFile = shiroIniFile;
            // An existing ini file has its url section stripped; the converted copy is what
            // SecurityInfoImporter reads further down, while Manager is built from the stripped
            // file.
            if (shiroIniFile.exists()) {
                shiroIniFile = ShiroIniUtil.removeShiroUrlsIfExists(shiroIniFile);
                tempShiroIniFile = ShiroIniUtil.convertIfNotCurrentVersion(shiroIniFile);
            }
            shiroEnvironmentLoaderListener.contextInitialized(config.getServletContext());
            // The same bean is fetched twice under two interfaces, so the security info DAO and
            // the bean permission DAO are one object.
            this.securityInfoDAO = shiroEnvironmentLoaderListener.getObject("securityInfoDao", SecurityInfoDAO.class);
            this.serviceBeanPermissionDAO = shiroEnvironmentLoaderListener
                    .getObject("securityInfoDao", ServiceBeanPermissionDAO.class);

            SecuritySetting securitySetting = getServer().getConfig().getSecuritySetting();
            // Password-error counting limits come from the server's current settings, not from the
            // servlet-context Config.
            UserAuthenticateFailedCounter.setSetting(securitySetting.passwordProtectedSetting
                    .getUserPasswordErrorCounterSetting());

            // Token key and base settings come from the servlet-context Config when one exists,
            // otherwise from the server's own config.
            SecuritySetting oldSecuritySetting = oldConfig != null ? oldConfig.getSecuritySetting() : securitySetting;
            securityManager = (DefaultWebSecurityManager) shiroEnvironmentLoaderListener.getSecurityManager();
            // The remember-me cookie cipher is keyed from the same token key as the tokens
            // themselves.
            setRemoberMeManagerCipherKey(securityManager, oldSecuritySetting.tokenKey);


            // Storage is first loaded from the older settings, then replaced only when the current
            // settings name a storage.
            Manager manager = new Manager(shiroIniFile, oldSecuritySetting, securityManager);
            manager.setBeanPermissionDAO(this.serviceBeanPermissionDAO);
            manager.setSecurityInfoDAO(this.securityInfoDAO);
            manager.reloadStorage();
            if (securitySetting.storageSetting != null) {
                manager.resetStorageSetting(securitySetting.storageSetting);
            }
            this.securityInfoDAO.setFormPasswordSavedCount(
                    securitySetting.passwordProtectedSetting.getPasswordDiffCount());//初始化密码保存数量
            // Import runs after the storage and the password-history count are set, and
            // manager.reload follows it, so the reload reads what the ini contributed.
            SecurityInfoImporter.importFromIni(tempShiroIniFile, this.securityInfoDAO, this.serviceBeanPermissionDAO);

            manager.reload(false);
            manager.setConfigWriter(() -> getServer().getConfig().getWriter());
            // Published as the singleton here because the code after the catch block reads it back
            // through Manager.getInstance().
            Manager.setInstance(manager);
            // Keeps instance authorisations in the DAO in step with later server configuration
            // changes.
            serverConfiguration
                    .addListener(new UpdateServiceBeanAuthorisationListener(serverConfiguration, serviceBeanPermissionDAO));
            // The unwrapped configuration is kept under a separate attribute, because the main
            // attribute is replaced further down by a SecurityServerConfiguration wrapper.
            config.getServletContext().setAttribute("com.torrerio.server.ServerConfiguration.nosecurity",
                    serverConfiguration);
            this.shiroFilter.init(config);
            // ShiroUtil is given the filter's security manager, the same one preHandle binds for
            // every request.
            ShiroUtil.setShiroSecurityManager(this.shiroFilter.getSecurityManager());

            //shiro配置加载完之后,初始化PermissionDAOs
            NotifyPermissionDAOListener notifier = new NotifyPermissionDAOListener();
            // The permission DAOs come from the Shiro beans; the service-bean DAO and a
            // SystemPermissionDAO are added on top.
            PermissionDAOs permissionDAO = shiroEnvironmentLoaderListener.getObject("permissionDAOs", PermissionDAOs.class);
            DefaultSecurityEnviroment securityEnviroment = new DefaultSecurityEnviroment(permissionDAO);

            UsernamePasswordRealm usernamepasswordrealm = shiroEnvironmentLoaderListener.getObject("usernamepasswordrealm", UsernamePasswordRealm.class);
            // Extra user storages load from an optional Spring XML file; when that file is absent,
            // the list is empty.
            usernamepasswordrealm.setExtendedUserStorage(loadExtendedUserStorages());

            securityEnviroment.setUsernamePasswordRealm(usernamepasswordrealm);
            securityEnviroment.setSecurityInfoDao(securityInfoDAO);
            securityEnviroment.setNotifyPermissionDAOListener(notifier);
            securityEnviroment.addPermissionDAO(serviceBeanPermissionDAO);
            securityEnviroment.addPermissionDAO(new SystemPermissionDAO());
            Map<String, Object> beans = shiroEnvironmentLoaderListener.getObjects();

            // Registers every environment bean that listens to realm events except
            // securityInfoDAO, which is handed to the manager as its extended user store below.
            for (Object obj : beans.values()) {
                if (obj.equals(securityInfoDAO)) {
                    continue;
                }
                if (!(obj instanceof UsernamePasswordRealmListener)) {
                    continue;
                }
                securityEnviroment.addUsernamePasswordRealmListener((UsernamePasswordRealmListener) obj);
            }
            manager.setExtendedUserStore(shiroEnvironmentLoaderListener
                    .getObject("securityInfoDao", UsernamePasswordRealmListener.class));
            // The manager is added last as a realm listener, after the Shiro beans.
            securityEnviroment.addUsernamePasswordRealmListener(manager);
            SecurityUtility.setSecurityEnviroment(config.getServletContext(), securityEnviroment);
            SecurityUtility.setSecurityInfoDAO(config.getServletContext(), securityInfoDAO);
            ExtendedOAuthManager.setInstance(new ExtendedOAuthManager());

            // Uses the current security settings for the JSON web token keys, which
            // resolveCurrentUser later checks against a token's kid header.
            jwkUtil.init(getServer().getConfig().getSecuritySetting().jsonWebTokenSetting);
        } catch (Exception e) {
            // Any failure in the block above disables security for this handler and skips the rest
            // of init, so manager stays null and no security servlet or service token is set up.
            logger.warn("security init fail");
            logger.warn(e.getMessage());
            logger.debug("security init fail", e);
            this.securityEnabled = false;
            return;
        }

        this.manager = Manager.getInstance();
        // The callback filter bean is handed to the manager for its login callbacks.
        CallbackFilter callbackFilter = shiroEnvironmentLoaderListener.getObject("callbackFilter", CallbackFilter.class);
        this.manager.setCallbackFilter(callbackFilter);
        SecurityServerConfiguration securityServerConfig = new SecurityServerConfiguration(serverConfiguration);
        // Replaces the context attribute with a wrapper; the wrapper is told of the current
        // enabled state now and of later changes through the listener added below.
        config.getServletContext().setAttribute("com.torrerio.server.ServerConfiguration", securityServerConfig);
        securityServerConfig.onEnabledModified(this.manager.isSecurityEnabled());
        this.manager.setServerConfiguration(this.serverConfiguration);
        this.manager.addSecurityEnabledListener(securityServerConfig);
        this.securityEnabled = this.manager.isSecurityEnabled();
        // Read once here, so the /manager check in doAuthenticateAndAuthorizate does not follow
        // later setting changes.
        adminSecurityEnabled = isAdminSecurityEnabledOrNot();
        // Keeps the handler's flag in step with the manager, so turning security off takes effect
        // on the next request.
        this.manager.addSecurityEnabledListener((nowEnabled) -> this.securityEnabled = nowEnabled);

        // Guards against building the servlets twice if init runs again.
        if (this.securityServlet != null) {
            return;
        }
        this.securityServlet = new SecurityJaxrsServletForJersey();
        try {
            securityServlet.init(this.getServletConfig(config));
            // A ServletException here is only logged, and init goes on with whatever servlet state
            // resulted.
            permissionDeniedServlet.init(this.getServletConfig(config));
            permissionDeniedServlet.setJaxrsApplicationClass(PermissionDeniedApplication.class);
        } catch (ServletException e) {
            logger.warn(e.getMessage(), e);
        }
        // Loads the configured key into tokenUtil before any service token is generated.
        refreshTokenKey();

        // Exposes only TokenUtil to the security servlet through getConfig; every other type
        // yields null.
        InterfaceContext context = new DefaultInterfaceContext(tokenUtil);
        this.securityServlet.setInterfaceContext(context);

        // A service token needs the system user; when no admin exists yet, generation waits until
        // an admin user is created.
        if (this.manager.isAdminExistsOrNot()) {
            serviceToken = this.generateServiceToken();
            this.serverConfiguration.updateServiceToken(serviceToken);
        } else {
            this.manager.addCreateAdminUserListener(new UpdateServiceTokenListener());
        }

        ClusterMembersListener clusterMembersListener = new ClusterMembersListener() {
            @Override
            public void updateMember (Member oldMember, Member newMember) {
                // An update is treated as an add, so a changed member's new services also get
                // default authorisations.
                this.addMember(newMember);
            }

            // Leaving a member does not remove its instance authorisations.
            @Override
            public void deleteMember (Member member) {

            }

            @Override
            public void addMember (Member newMember) {
                // Each service name is cut after the first underscore and carets become slashes:
                // "map_world^rest" becomes "world/rest". A name with no underscore is kept whole,
                // since indexOf gives -1 and the cut starts at 0.
                if (ArrayUtils.isEmpty(newMember.services)) {
                    return;
                }
                for (ServiceInfo serviceInfo : newMember.services) {
                    String instanceName = serviceInfo.name.substring(serviceInfo.name.indexOf('_') + 1).replace('^', '/');
                    // Only instances without any authorisation get a fresh default
                    // AuthorizeSetting, so existing settings are never overwritten.
                    if (manager.getInstanceAuthorisation(instanceName) == null) {
                        manager.updateInstanceAuthorisation(instanceName, new AuthorizeSetting());
                    }
                }
            }
        };
        // Without a cluster monitor nothing is registered; otherwise members already known at
        // start-up are processed once, and later ones arrive through the listener.
        if (MonitorFactory.getInstance() != null) {
            MonitorFactory.getInstance().addClusterMembersListener(clusterMembersListener);
            for (Member member : MonitorFactory.getInstance().getMembers()) {
                clusterMembersListener.addMember(member);
            }
        }
        // Runs last, once the manager is fully configured.
        this.manager.setLoginUriEnvParam();
    }

    /**
     * 从扩展配置文件加载 ExtendedUserStorage
     */
    private List<ExtendedUserStorage> loadExtendedUserStorages () {
        // The config file is looked up on the context class loader; when it is missing, no Spring
        // context is created.
        if (Thread.currentThread().getContextClassLoader().getResource(EXTENDED_USER_STORAGE_CONFIG) == null) {
            return Collections.emptyList();
        }
        // The try-with-resources closes the Spring context once the beans have been collected.
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(EXTENDED_USER_STORAGE_CONFIG)) {
            List<ExtendedUserStorage> storages = new ArrayList<>();
            Map<String, ExtendedUserStorage> beansOfType = context.getBeansOfType(ExtendedUserStorage.class);
            // An empty or null bean map yields an immutable empty list rather than the new
            // ArrayList.
            if (beansOfType == null || beansOfType.size() == 0) {
                return Collections.emptyList();
            }
            storages.addAll(beansOfType.values());
            return storages;
        } catch (RuntimeException exception) {
            logger.debug("loadExtendedUserStoragesfromBean exception:", exception);
            return Collections.emptyList();
        }
    }

    /**
     * Compares the interface instances named in the configuration with the instances that have
     * permission records, then either grants defaults to configured instances that have no record,
     * or removes records no longer in the configuration.
     */
    private void syncInstanceAuthorisations (ServiceBeanPermissionDAO dao) {
        if (dao == null) {
            return;
        }

        // Read before the config null check, so a standalone service still queries the DAO before
        // returning.
        Map<String, AuthorizeSetting> instanceAuthorisations = dao.getInstanceAuthorisations();

        if (this.config == null) {
            //单独的服务场景，传入的config是null
            return;
        }

        List<ComponentSetting> componentSettings = this.config.listComponentSettings();
        List<ComponentSettingSet> componentSettingSets = this.config.listComponentSettingSets();

        List<String> addInstanceAuthorisations = new LinkedList<>();
        for (ComponentSetting cs : componentSettings) {
            if (StringUtils.isBlank(cs.interfaceNames)) {
                continue;
            }
            // Each comma-separated interface gives one instance name: component "map" with
            // interfaceNames "rest,wms" gives "map/rest" and "map/wms"; parts are not trimmed.
            String[] interfaceNames = cs.interfaceNames.split(",");
            for (String interfaceName : interfaceNames) {
                addInstanceAuthorisations.add(cs.name + "/" + interfaceName);
            }
        }
        for (ComponentSettingSet css : componentSettingSets) {
            if (StringUtils.isBlank(css.interfaceNames)) {
                continue;
            }
            String[] interfaceNames = css.interfaceNames.split(",");
            for (String interfaceName : interfaceNames) {
                addInstanceAuthorisations.add(css.name + "/" + interfaceName);
            }
        }

        //配置中没有任何接口实例时直接返回
        if (CollectionUtils.isEmpty(addInstanceAuthorisations)) {
            return;
        }

        // Matching names are removed from both sides, leaving configuration-only names in the list
        // and record-only names in the set; the loop does not run when the DAO has no records at
        // all.
        Set<String> instanceNamesSet = new HashSet<>(instanceAuthorisations.keySet());
        Iterator<String> iterator = addInstanceAuthorisations.iterator();
        while (iterator.hasNext() && !instanceAuthorisations.isEmpty()) {
            String instanceName = iterator.next();
            if (instanceNamesSet.remove(instanceName)) {
                iterator.remove();
            }
        }

        // 只存在于 config 中的实例，为其赋予默认权限
        if (!addInstanceAuthorisations.isEmpty()) {
            // Every configuration-only instance is opened to the EVERYONE role in one batch
            // insert.
            List<ServiceBeanPermission> serviceBeanPermissions = new ArrayList<>(addInstanceAuthorisations.size());
            for (String instance : addInstanceAuthorisations) {
                serviceBeanPermissions.add(new ServiceBeanPermission().role("EVERYONE").allowAccessService(instance));
            }
            dao.insert(
                    serviceBeanPermissions.toArray(new ServiceBeanPermission[serviceBeanPermissions.size()]));
        } else {
            // 只存在于权限记录中的实例，移除其权限
            if (!instanceNamesSet.isEmpty()) {
                dao.removeInstances(instanceNamesSet.toArray(new String[instanceNamesSet.size()]));
            }
        }

    }

    /**
     * Registered by init when no admin existed; once one is created, it generates and publishes
     * the first service token.
     */
    public class UpdateServiceTokenListener implements Manager.CreateAdminUserListener {

        @Override
        public void adminUserCreated () {
            // The manager check repeats because the listener may fire before init finished
            // assigning the field.
            if (SecurityHandler.this.manager == null || !SecurityHandler.this.manager.isAdminExistsOrNot()) {
                return;
            }
            serviceToken = generateServiceToken();
            serverConfiguration.updateServiceToken(serviceToken);
        }
    }

    private String generateServiceToken () {
        // A non-blank clusterServiceToken environment variable is used as-is, and no token is
        // generated.
        String token = System.getenv("clusterServiceToken");
        if (StringUtils.isNotBlank(token)) {
            return token;
        }
        // Otherwise a referer-bound token with a fixed expiration value is issued from the system
        // user's credentials.
        User user = this.manager.getSystemUser();
        GenerateTokenPostParameter param = new GenerateTokenPostParameter();
        param.clientType = ClientIdentifyType.Referer;
        param.referer = "http://iserver_cluster";
        param.expiration = 525600L;
        param.userName = user.name;
        param.password = user.password;
        return tokenUtil.generateToken(param);
    }


    /**
     * Re-reads the token key and, when an admin exists, renews the service token and refreshes the
     * enabled state; instance permissions are synced on every call after the cluster check.
     */
    @Override
    public void update (Map newConfig) {
        // 集群环境下，不需要更新 Config
        if (isClusterControllable()) {
            return;
        }
        // Keys are read before and after the refresh, so the service token is regenerated only
        // when it is missing or the key actually changed.
        String oldTokenKey = this.tokenUtil.getTokenKey();
        refreshTokenKey();
        String newTokenKey = this.tokenUtil.getTokenKey();

        if (manager != null && manager.isAdminExistsOrNot()) {
            if (this.serviceToken == null || !newTokenKey.equals(oldTokenKey)) {
                serviceToken = generateServiceToken();
                this.serverConfiguration.updateServiceToken(serviceToken);
            }
            this.manager.refreshSecurityEnabled();
        }
        syncInstanceAuthorisations(serviceBeanPermissionDAO);
    }

    /**
     * A runtime failure while reading the config is logged, and tokenUtil keeps its previous key.
     */
    private void refreshTokenKey () {
        try {
            Config config = getServer().getConfig();
            this.tokenUtil.setTokenKey(config.getSecuritySetting().tokenKey);
        } catch (RuntimeException exception) {
            logger.warn(exception.getMessage(), exception);
        }
    }

    @Override
    public void destroy () {
        // Tears down the Shiro environment, then the filter, then the current thread's security
        // context.
        this.shiroEnvironmentLoaderListener.destroy();
        this.shiroFilter.destroy();
        SecurityContext.closeCurrent();
    }

    @Override
    public void handle (HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // The bypass checks run in order, and each returns without marking the request finished,
        // so an unchecked request simply passes on.
        String pathInfo = getPathInfo(request);
        if (StringUtils.startsWith(pathInfo, "/help/") || StringUtils.equalsIgnoreCase(pathInfo, "/help")) {
            return;
        }

        // iportal 静态构件的资源文件开放不需要任何权限验证
        if (ProductTypeUtil.isPortal() && StringUtils.contains(pathInfo, "/static/")) {
            return;
        }

        // setup 初始化设置不需要验证
        if ((StringUtils.startsWith(pathInfo, "/setup") || StringUtils.startsWith(pathInfo, "/_setup"))
                && (isSetupAdminRequestOrNot(request) || isSetupLicenseRequestOrNot(request))) {
            return;
        }

        // 环境检查错误请求不需要验证
        if (isEnvCheckErrRequestOrNot(request)) {
            return;
        }

        // Under cluster control this node answers /security requests with 403 and lets every other
        // request through unchecked.
        if (isClusterControllable()) {
            if (isSecurityRequest(request)) {
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                setHandleFinished(request);
            }
            return;
        }

        // Must run before any Shiro call, so the request sees this handler's security manager and
        // not one left on a pooled thread.
        preHandle(request, response);
        try {
            if (!SecurityUtility.isLogin(request)) {
                // A failed check, or a logout after a successful one, ends handling here; the
                // Shiro filter is expected to have written the response.
                if (!doAuthenticateAndAuthorizate(request, response) || isLogoutRequest(request)) {
                    //authenticate or authorizate fail, or logout request
                    setHandleFinished(request);
                } else {
                    // 服务安全登录后置处理：记录当前用户，以防止用户ThreadContext串用
                    resolveCurrentUser(securityManager, request, response);
                    setSecurityContext(request);
                }
            } else {
                // An already logged-in request is redirected to the CAS login URL when CAS is
                // enabled without keeping system accounts and that URL is non-blank.
                if (this.securityEnabled) {
                    CasRealm casRealm = ShiroUtil.getCasRealm();
                    // CAS 登录跳转后置处理
                    if (casRealm != null && casRealm.isEnabled() && !casRealm.isReserveSystemAccount()) {
                        String casLoginUrl = casRealm.getLoginURL(request);
                        if (StringUtils.isNotBlank(casLoginUrl)) {
                            WebUtils.issueRedirect(request, response, casRealm.getLoginURL(request));
                            setHandleFinished(request);
                            return;
                        }
                    }

                }
            }
            // Security management requests are always answered by the security servlet, except
            // logout, which stops at the filter.
            if (isSecurityRequest(request) && !isLogoutRequest(request)) {
                processSecurityServiceRequest(request, response);
            }
        } catch (ServletException e) {
            // The wrapped HttpException is passed to the denied resource through a request
            // attribute so it can be rethrown there.
            if (e.getCause() instanceof HttpException) {
                request.setAttribute(doesNotExistErrorAttr, e.getCause());
            }
            logger.debug("SecurityHandler.handle.occurs.ServletException:" + e.getMessage(), e);
            WebAppRequestDispatcher requestDispatcher = new WebAppRequestDispatcher("//",
                    permissionDeniedServlet);
            requestDispatcher.forward(request, response);
            setHandleFinished(request);
        }

    }

    @Override
    public void after (HttpServletRequest request, HttpServletResponse response) {
        // 线程回收前，重置线程变量
        ThreadContext.remove();
        SecurityContext.closeCurrent();
    }

    /**
     * Matches "/logout" anywhere in the URI, so "/app/services/logout.json" counts as a logout.
     */
    private static boolean isLogoutRequest (HttpServletRequest request) {
        String uri = request.getRequestURI();
        return uri.contains(LOGOUTURI);
    }

    /**
     * Assumes the remember-me manager is an AbstractRememberMeManager; the AES key bytes are
     * derived from the token key string.
     */
    protected void setRemoberMeManagerCipherKey (DefaultWebSecurityManager securityManager, String tokenKey) {
        ((AbstractRememberMeManager) securityManager.getRememberMeManager())
                .setCipherKey(AESCipher.getAESKeyBytes(tokenKey));
    }

    protected void preHandle (HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // 清除线程上下文，并绑定 shiro 安全管理器
        ThreadContext.remove();
        // Stale thread state is cleared before the filter's security manager is bound and
        // published to ShiroUtil.
        WebSecurityManager securityManager = this.shiroFilter.getSecurityManager();
        ThreadContext.bind(securityManager);
        ShiroUtil.setShiroSecurityManager(securityManager);
        SecurityContext.closeCurrent();
    }

    protected void processSecurityServiceRequest (HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // The forward target is the request's base URI plus "/security": a base URI of "/app"
        // gives "/app/security".
        String baseUri = (String) request.getAttribute("com.torrerio.server.host.webapp.baseuri");
        StringBuilder resourceUriBuilder = new StringBuilder();
        resourceUriBuilder.append(baseUri).append('/').append("security");

        String resourceUri = resourceUriBuilder.toString();
        WebAppRequestDispatcher requestDispatcher = new WebAppRequestDispatcher(resourceUri, securityServlet);
        requestDispatcher.forward(request, response);
        setHandleFinished(request);
    }


    /**
     * Returns true when the request may go on. Setup-admin, online-license and public-service
     * requests pass at once; /security always needs a login; /manager follows
     * adminSecurityEnabled; everything else follows securityEnabled.
     */
    protected boolean doAuthenticateAndAuthorizate (HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        if (this.isSetupAdminRequestOrNot(request) || this.isApplyOnlineLicenseRequest(request)) {
            // 系统管理员初始化请求、在线申请许可请求不需要验证
            return true;
        }
        if (this.isPublicServiceRequest(request)) {
            // 公开服务的实例是不需要登录就可以访问的，放开
            return true;
        }
        // 安全管理服务需要登录验证
        boolean securityManagerRequest = this.isSecurityRequest(request);
        boolean enabled;
        if (securityManagerRequest) {
            // 安全管理服务，不论 adminSecurityEnabled 的取值，都需要验证
            enabled = true;
        } else if (this.isManagerRequest(request)) {
            enabled = this.adminSecurityEnabled;
            if (!this.adminSecurityEnabled) {
                // With admin checks off, a /manager request is logged in as a built-in system user
                // holding the SYSTEM and ADMIN roles and the "*" permission.
                BuiltInToken builtInToken = new BuiltInToken("system", new String[] { "SYSTEM",
                        "ADMIN"}, new String[] { "*"});

                ShiroUtil.login(request, response, builtInToken);
            }
        } else {
            // 非安全管理服务，需要判断 securityEnabled 的取值。
            enabled = this.securityEnabled;
        }
        if (!enabled) {
            return true;
        }

        boolean authorized = true;
        // The Shiro filter calls this chain only when the request passes its checks, so whether
        // doFilter ran is the authorization result.
        FilterChain filterChain = new DoNothingFilterChain() {
            @Override
            public void doFilter (ServletRequest request, ServletResponse response)
                    throws IOException, ServletException {
                super.doFilter(request, response);
            }
        };
        shiroFilter.doFilter(request, response, filterChain);
        if (!((DoNothingFilterChain) filterChain).doFilterExecuted()) {
            authorized = false;
        } else {
            // On success, the subject captured inside the chain is bound to the thread for the
            // code that follows.
            ThreadContext.bind(((DoNothingFilterChain) filterChain).subject);
        }

        return authorized;
    }

    /**
     * A request is public only if it names a real instance, its last path segment has a suffix
     * other than .html, and that instance is among the DAO's public services. "/a/maps.json" can
     * qualify, while "/a.b/rest" cannot, because its dot comes before the last slash.
     */
    private boolean isPublicServiceRequest (HttpServletRequest request) {
        String instanceName = (String) request.getAttribute("com.torrerio.services.instance_name");
        if (StringUtils.isEmpty(instanceName) || "notinstancerequest".equals(instanceName)) {
            return false;
        }
        String uri = request.getRequestURI();
        if (StringUtils.isEmpty(uri)) {
            return false;
        }
        int suffixStart = uri.lastIndexOf('.');
        if (suffixStart == -1) {
            return false;
        }
        int separatorIndex = uri.lastIndexOf('/');
        if (suffixStart < separatorIndex) {
            return false;
        }
        // 访问资源为 .html 的页面不开放权限，走正常权限验证
        String suffix = uri.substring(suffixStart);
        if (".html".equalsIgnoreCase(suffix)) {
            return false;
        }

        return this.serviceBeanPermissionDAO.getPublicServiceNames().contains(instanceName);
    }

    private static boolean isManagerRequest (HttpServletRequest request) {
        String path = getPathInfo(request);
        // The regex must match the whole path, so any path beginning "/manager", including
        // "/managerx", qualifies.
        return path.matches("/manager.*");
    }

    private static boolean isSecurityRequest (HttpServletRequest request) {
        String path = getPathInfo(request);
        // Same prefix rule as isManagerRequest, applied to "/security".
        return path.matches("/security.*");
    }


    /**
     * Records whether the Shiro filter let the request through and which subject was current at
     * that moment.
     */
    static class DoNothingFilterChain implements FilterChain {
        private boolean filterExecuted;
        private Subject subject;

        @Override
        public void doFilter (ServletRequest request, ServletResponse response)
                throws IOException, ServletException {
            filterExecuted = true;
            // Captured inside the chain, while Shiro still has the request's subject bound.
            subject = SecurityUtils.getSubject();
        }

        public boolean doFilterExecuted () {
            return filterExecuted;
        }
    }

    /**
     * 获取当前用户名，并通过{@link HttpUtil#putCurrentUserName(String, HttpServletRequest)}存入request中
     *
     * @param manager  安全管理器
     * @param request  请求
     * @param response 请求响应
     */
    private static void resolveCurrentUser (org.apache.shiro.mgt.SecurityManager manager,
            HttpServletRequest request, HttpServletResponse response) {
        Subject subject;

        try {
            // current user
            subject = ThreadContext.getSubject();
            if (subject == null) {
                subject = createSubject(manager, request, response);
            }
            // An authenticated subject with the denied:guestonly permission is left without a
            // stored user name.
            if (subject.isAuthenticated() && subject.isPermitted("denied:guestonly")) {
                // 已登录且拥有 denied:guestonly 权限时不处理
                return;
            }
        } catch (NullPointerException ex) {
            logger.debug(ex.getMessage(), ex);
            subject = null;
        }
        String currentUserName = subject == null ? null : (String) subject.getPrincipal();
        if (currentUserName == null) {
            return;
        }

        String token = TokenRequestUtil.getToken(request);
        TokenInfo tokenInfo = null;
        // Token decoding runs only when a token is present and the principal is an empty string,
        // since a null principal has already returned.
        if (StringUtils.isNotEmpty(token) && StringUtils.isEmpty(currentUserName)) {
            JsonWebSignature jsonWebSignature = JwtUtil.getJsonWebSignature(token);
            if (jsonWebSignature != null) {
                KeycloakConfig keycloakConfig = Manager.getInstance().getKeycloakConfig();
                JwkUtil jwkUtil = JwkUtil.getInstance();
                Optional<JwtClaims> jwtClaims = Optional.empty();

                // A token whose kid header equals the local JWK id is verified with the local
                // public key; otherwise Keycloak verification is used only when KeycloakConfig is
                // enabled.
                if (StringUtils.equals(jsonWebSignature.getHeader("kid"), jwkUtil.getJwkId())) {
                    jwtClaims = JwtUtil.decodeJwt(token, jwkUtil.getPublicKey(), jsonWebSignature.getHeader("alg"), "https://www.issuer.example", 0, request);
                } else if (keycloakConfig.isEnable()) {
                    jwtClaims = JwtUtil.decodeJwtFromKeycloak(keycloakConfig, jsonWebSignature, token);
                }
                if (jwtClaims.isPresent()) {
                    // 从 token 中获取用户名
                    currentUserName = (String) jwtClaims.get().getClaimValue("preferred_username");
                }
            } else {
                // A token that does not parse as a signed JWT is looked up as a built-in token,
                // and its stored user name is used.
                tokenInfo = TokenUtil.getInstance().getTokenInfo(token);
                if (tokenInfo != null) {
                    currentUserName = tokenInfo.userName;
                }
            }
        }

        // An unauthenticated subject with a token is logged in only for two-segment URIs whose
        // second segment starts with "services", such as "/app/services".
        if (!subject.isAuthenticated() && StringUtils.isNotEmpty(token)) {
            String[] splits = StringUtils.split(request.getRequestURI(), '/');
            if (splits.length == 2 && splits[1].startsWith("services")) {
                // 只对一级路径的 services 请求用 token 登录
                TokenRequestUtil.login(request, response, tokenInfo);
            }
        }
        HttpUtil.putCurrentUserName(currentUserName, request);
    }

    /**
     * Builds a web subject bound to this request and response from the given security manager.
     */
    private static Subject createSubject (
            org.apache.shiro.mgt.SecurityManager securityManager, HttpServletRequest request,
            HttpServletResponse response) {
        return new WebSubject.Builder(securityManager, request, response).buildWebSubject();
    }

    /**
     * <p>将当前用户名和集群主用户名设置到{@link SecurityContext#current(SecurityContext)}中</p>
     *
     * @param request 请求
     */
    private static void setSecurityContext (HttpServletRequest request) {
        String currentUserName = HttpUtil.getCurrentUserName(request);
        String queryString = request.getQueryString();

        // Stays empty unless the query string matches the _clusteruser pattern.
        String masterUser = "";
        if (StringUtils.isNotBlank(queryString)) {
            Matcher matcher = CLUSTER_USER_PATTERN.matcher(queryString);
            if (matcher.matches()) {
                masterUser = matcher.group(1);
            }
        }
        // Replaces the thread's context; after and preHandle close it again.
        SecurityContext.current(new SecurityContext().setUser(currentUserName).setClusterMasterUser(masterUser));
    }

    /**
     * Minimal context for the security servlet: it has no components and exposes only the
     * TokenUtil it was built with.
     */
    static class DefaultInterfaceContext implements InterfaceContext {

        private TokenUtil tokenUtil = null;

        public DefaultInterfaceContext (TokenUtil tokenUtil) {
            this.tokenUtil = tokenUtil;
        }

        @Override
        public <T> List<T> getComponents (Class<T> type) {
            return Collections.emptyList();
        }

        @Override
        public <T> T getConfig (Class<T> type) {
            if (type == null) {
                throw new IllegalArgumentException("配置类型参数不能为空。");
            }
            // iServer 发布的安全接口
            if (this.tokenUtil != null && type == TokenUtil.class) {
                // type.cast keeps the generic return type without an unchecked cast.
                return type.cast(tokenUtil);
            }
            return null;
        }

    }


    /**
     * Answers every HTTP method with a 401 rendered through error.ftl, unless an HttpException was
     * stored on the request, which is rethrown instead.
     */
    @Path("/")
    public static class PermissionDeniedResource extends JaxrsResourceBase {

        private HttpServletRequest request;

        public PermissionDeniedResource (@Context HttpServletRequest request) {
            this.request = request;
        }

        @POST
        @Template(name = "error.ftl")
        public Response post () {
            return createPermissionDeniedResponse();
        }

        @PUT
        @Template(name = "error.ftl")
        public Response put () {
            return createPermissionDeniedResponse();
        }

        @DELETE
        @Template(name = "error.ftl")
        public Response delete () {
            return createPermissionDeniedResponse();
        }

        /**
         * Sub-resource locator returning itself, so any single path segment under the root gets
         * the same denied answers.
         */
        @Path("{name}")
        public SecurityHandler.PermissionDeniedResource handle () {
            return this;
        }

        @HEAD
        @Template(name = "error.ftl")
        public Response head () {
            return createPermissionDeniedResponse();
        }

        @PATCH
        @Template(name = "error.ftl")
        public Response patch () {
            return createPermissionDeniedResponse();
        }

        @GET
        @Template(name = "error.ftl")
        public Response get () {
            return createPermissionDeniedResponse();
        }

        public Response createPermissionDeniedResponse () {
            // The stored HttpException takes precedence over every 401 body.
            if (request.getAttribute(doesNotExistErrorAttr) instanceof HttpException) {
                throw (HttpException) request.getAttribute(doesNotExistErrorAttr);
            }
            // On a portal product, a result object another component put on the request becomes
            // the 401 entity as-is.
            if (ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType())) {
                Object unauthoriseResultObj = request.getAttribute(unauthoriseResultAttr);
                if (unauthoriseResultObj != null) {
                    return buildUnauthorisedResponse(unauthoriseResultObj);
                }
            }
            UnauthorizedResult unauthorizedResult = new UnauthorizedResult();
            // The default body carries the context path and a localized unauthorized message.
            unauthorizedResult.contextPath = request.getContextPath();
            unauthorizedResult.errorMsg = resourceManager
                    .getMessage(SecurityManageResource.UNAUTHORIZED_EXCEPTION);
            return buildUnauthorisedResponse(unauthorizedResult);
        }

        @Override
        public Map<String, Object> getCustomVariables () {
            // Starts from the base variables and lets entries from the request attribute override
            // them.
            Map<String, Object> map = super.getCustomVariables();
            Object customVariablesObj = request
                    .getAttribute(SecurityHandler.unauthoriseCustomVariablesAttr);
            if (customVariablesObj != null) {
                map.putAll((Map<String, Object>) customVariablesObj);
            }
            return map;
        }

        private static Response buildUnauthorisedResponse (Object entity) {
            Response.ResponseBuilder builder = Response.status(Response.Status.UNAUTHORIZED);
            builder.entity(entity);
            return builder.build();
        }
    }

    /**
     * Registers only the denied resource, the encoders, the decoder and the exception mappers,
     * keeping the denied servlet independent of the main services.
     */
    public static class PermissionDeniedApplication extends JaxrsApplication {

        public PermissionDeniedApplication (@Context ServletConfig servletConfig) {
            super(servletConfig);
        }

        @Override
        protected Set<Class<?>> loadClassByComponents () {
            Set<Class<?>> resources = new HashSet<>();
            resources.add(PermissionDeniedResource.class);
            resources.add(TemplateEncoder.class);
            resources.add(JsonEncoder.class);
            resources.add(RJsonEncoder.class);
            resources.add(XMLEncoder.class);
            resources.add(JsonpEncoder.class);
            resources.add(IllegalArgumentExceptionMapper.class);
            resources.add(IllegalStateExceptionMapper.class);
            resources.add(HttpExceptionMapper.class);
            resources.add(ScNotModifiedExceptionMapper.class);
            resources.add(JaxrsStaticResource.class);
            resources.add(JsonDecoder.class);
            resources.add(UndefineObjectCatcher.class);
            return resources;
        }

        /**
         * Accepts every type for every media type, so any entity the denied resource returns can
         * be written as JSON when no other encoder fits.
         */
        @Provider
        @Produces(MediaType.WILDCARD)
        public static class UndefineObjectCatcher extends JsonEncoder {

            @Override
            public boolean isWriteable (Class type, Type genericType, Annotation[] annotations, MediaType mediaType) {
                return true;
            }

        }
    }

}

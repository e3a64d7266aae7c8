/*
 * Serves the security module's root JAX-RS resource: it renders the login page, handles login
 * posts, reports and updates the current user's profile, and hands the token, OAuth and tunnel
 * paths to sub-resource objects. The login page model is built from the request referer, the CAS
 * realm and the server's OAuth configs. The profile is resolved from the Shiro subject, trying the
 * user-password realm, then CAS or LDAP, with a Pac4j principal taking precedence. OAuth sub-paths
 * look up an OAuth2Client by login type and answer 404 when none is registered.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.security.CasRealm;
import com.torrerio.services.security.ExtendedOAuthManager;
import com.torrerio.services.security.LdapRealm;
import com.torrerio.services.security.LoginPostParameter;
import com.torrerio.services.security.LoginResult;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.OAuth2Client;
import com.torrerio.services.security.ProfileContent;
import com.torrerio.services.security.SecurityResourceUtils;
import com.torrerio.services.security.SecurityUtility;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.UpdatePasswordUser;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import io.buji.pac4j.subject.Pac4jPrincipal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.credential.PasswordService;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.subject.Subject;
import org.pac4j.core.profile.CommonProfile;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 安全模块首页
 *
 */
@Path("/")
public class SecurityApplicationResource extends JaxrsResourceBase {
    /**
     * Shared by login, profile lookup and password change; every call in this class goes through
     * this one Manager instance.
     */
    Manager securityManager = Manager.getInstance();
    /**
     * Static so that all instances read localized messages from the SecurityResource bundle, which
     * is also passed to the logger.
     */
    private static ResourceManager resourceManager = new TypedResourceManager(SecurityResource.class);

    private static LocLogger logger = LogUtil.getLocLogger(SecurityApplicationResource.class, resourceManager);


    /**
     * 登陆界面
     *
     * @return
     */
    @GET
    @Path("login")
    @Template(name = "login_security.ftl")
    public Map<String, Object> getLoginPage(@Context HttpServletRequest servletRequest) {
        // The returned map is the model for the login_security.ftl template.
        Map<String, Object> valueMap = new HashMap<String, Object>();
        // Only records a return path when Shiro has none yet, so an existing saved referer is
        // never overwritten.
        if (StringUtils.isBlank(ShiroUtil.getReferer(servletRequest))) {
            String url = servletRequest.getHeader("referer");
            String contextPath = servletRequest.getContextPath();
            if (StringUtils.isNotBlank(url) && StringUtils.isNotBlank(contextPath)) {

                int index = StringUtils.lastIndexOf(url, contextPath);
                if (index != -1) {
                    String temUrl = url.substring(index);
                    servletRequest.getSession().setAttribute("shiro_request_referer", temUrl);
                }
            }
        }
        // The CAS entry is shown only when the realm exists, is enabled and yields a non-blank
        // login URL for this request; the URL is then UTF-8 URL-encoded for the template.
        CasRealm casRealm = ShiroUtil.getCasRealm();
        if (casRealm != null && casRealm.isEnabled() && StringUtils.isNotBlank(casRealm.getLoginURL(servletRequest))) {
            valueMap.put("casRealmEnabled", "true");
            valueMap.put("casLoginURL", Tool.encodeURLWithUTF8(casRealm.getLoginURL(servletRequest)));
        } else {
            valueMap.put("casRealmEnabled", "false");
        }
        // 如果配置了OAuth协议，登录页面添加oauth授权入口
        putOAuthConfigs(valueMap, servletRequest);
        return valueMap;
    }


    /**
     * Adds two lists to the model: "oAuthStatus" with one enabled config per login type, and
     * "oAuthConfigs" with one per type whose redirect domain matches the request host; each key is
     * left out when its list is empty. Does nothing when no current Server exists.
     */
    private static void putOAuthConfigs(Map<String, Object> valueMap, HttpServletRequest servletRequest) {
        Server server = ServerContainer.getCurrent();

        if (server == null) {
            return;
        }
        List<OAuthConfig> oAuthConfigs = server.getConfig().getOAuthConfigs();
        String requestLowerCaseServerName = getLowerCaseServerName(servletRequest);
        List<OAuthConfig> uniqueDomian = new ArrayList<OAuthConfig>();
        List<OAuthConfig> uiniqueStatus = new ArrayList<OAuthConfig>();
        List<String> domainLoginTypes = new ArrayList<String>();
        List<String> typeList = new ArrayList<String>();
        // Login types are compared upper-cased and the first enabled config of a type wins, so
        // configs typed "github" then "GITHUB" keep only the first in each list.
        for (OAuthConfig oAuthConfig : oAuthConfigs) {
            if (!oAuthConfig.enabled || StringUtils.isBlank(oAuthConfig.loginType)) {
                continue;
            }
            String loginType = oAuthConfig.loginType.toUpperCase();
            // 按照老的接口，要将其展示出来
            if (!typeList.contains(loginType)) {
                uiniqueStatus.add(oAuthConfig);
                typeList.add(loginType);
            }

            // 如果域名合法，才出第三方登录
            if (!domainLoginTypes.contains(loginType) && oAuthConfig.redirectDomain.toLowerCase().contains(requestLowerCaseServerName)) {
                uniqueDomian.add(oAuthConfig);
                domainLoginTypes.add(loginType);
            }

        }
        if (!uniqueDomian.isEmpty()) {
            valueMap.put("oAuthConfigs", uniqueDomian);
        }
        if (!uiniqueStatus.isEmpty()) {
            valueMap.put("oAuthStatus", uiniqueStatus);
        }

    }

    private static String getLowerCaseServerName(HttpServletRequest servletRequest) {
        return servletRequest.getServerName().toLowerCase();
    }


    /**
     * 登陆失败
     *
     * @return
     */
    @POST
    @Path("login")
    @Template(name = "login_security.ftl")
    public LoginResult getLoginFailPage(@Context HttpServletRequest servletRequest,
                                        @Context HttpServletResponse servletResponse,
                                        LoginPostParameter loginParam) {
        // Credential checking and the login result are delegated entirely to
        // SecurityResourceUtils.doLogin with this resource's manager.
        return SecurityResourceUtils.doLogin(servletRequest, servletResponse, securityManager, loginParam);
    }


    /**
     * 获取token服务
     *
     * @return
     */
    @Path("tokens")
    public TokenServiceResource getTokenService() {
        // Sub-resource locator: JAX-RS dispatches the rest of the "tokens" path to the returned
        // object.
        return new TokenServiceResource();
    }


    /**
     * 获取当前用户所拥有的权限
     * <p>
     * 在 GET 方法执行时的注意点：
     * 1、GET 是幂等的，方法的实现程序中不应该修改资源的状态或者其他无关操作（如记数器）；
     */
    @Path("profile")
    @GET
    @Template(name = "profile.ftl")
    public ProfileContent getCurrentProfile(@Context HttpServletRequest servletRequest) {
        User user = null;
        // Reads the configuration the server stores as a servlet context attribute; this method
        // assumes it is present.
        ServerConfiguration configuration = (ServerConfiguration) getServletConfig().getServletContext().
                getAttribute("com.torrerio.server.ServerConfiguration");

        //获取所有服务
        List<InstanceInfo> instances = configuration.getAllInstanceInfos();
        // Collects every instance name so the access filter below can drop those the current
        // request may not reach.
        List<String> serviceList = new ArrayList<String>(instances.size());
        for (InstanceInfo instanceInfo : instances) {
            serviceList.add(instanceInfo.name);
        }

        //过滤出当前用户可访问的服务
        List<String> filteredServiceList = SecurityUtility.filterAccessAllowedServices(serviceList, servletRequest);
        String[] filteredServiceNames = new String[filteredServiceList.size()];
        filteredServiceList.toArray(filteredServiceNames);

        //加入所有资源权限模块，即使在注册列表或启动列表中不存在该服务，也支持资源权限，如DataService等
        List<ComponentSetting> settings = configuration.listComponentSettings();
        List<ComponentSettingSet> settingSets = configuration.listComponentSettingSets();
        List<String> resourceAndModuleNames = new ArrayList<String>();
        for (ComponentSetting setting : settings) {
            if (setting == null || setting.name == null) {
                continue;
            }
            resourceAndModuleNames.add(setting.name + "/*");
        }
        for (ComponentSettingSet settingSet : settingSets) {
            if (settingSet == null || settingSet.name == null) {
                continue;
            }
            resourceAndModuleNames.add(settingSet.name + "/*");
        }
        String[] resourceAndServiceNames = new String[resourceAndModuleNames.size()];
        resourceAndModuleNames.toArray(resourceAndServiceNames);

        String userName = HttpUtil.getCurrentUserName(servletRequest);
        boolean isAnonymous = true;
        // A request without a user name gets an anonymous User built by User.newAnonymousUser.
        if (userName == null) {
            user = User.newAnonymousUser();
            isAnonymous = false;
        } else {
            Subject subject = SecurityUtils.getSubject();
            // Principals from "usernamepasswordrealm" mean the user is managed locally; without
            // them the user is rebuilt from CAS or LDAP roles.
            Collection<?> pCollection = subject.getPrincipals().fromRealm("usernamepasswordrealm");
            if (pCollection == null || pCollection.isEmpty()) {
                // CAS is checked before LDAP, so when both are enabled the roles come from CAS.
                if (ShiroUtil.isCasRealmEnabled()) {
                    user = new User();
                    user.name = userName;
                    CasRealm casRealm = ShiroUtil.getCasRealm();
                    AuthorizationInfo authorizationInfo = casRealm.doGetAuthorizationInfo(SecurityUtils.getSubject().getPrincipals(), null);
                    if (authorizationInfo != null) {
                        Collection<String> roles = authorizationInfo.getRoles();
                        if (roles != null) {
                            user.roles = roles.toArray(new String[roles.size()]);
                        }
                    }
                    user.description = "cas user.";
                    isAnonymous = false;
                } else if (ShiroUtil.isLdapRealmEnabled()) {
                    user = new User();
                    user.name = userName;
                    LdapRealm ldapRealm = ShiroUtil.getLdapRealm();
                    AuthorizationInfo authorizationInfo = null;
                    // An LDAP naming failure is only logged at debug level; the user is still
                    // returned with a name and no roles.
                    try {
                        authorizationInfo = ldapRealm.doQueryForAuthorizationInfo(SecurityUtils.getSubject().getPrincipals(),
                                null, ldapRealm.getContextFactory());
                    } catch (NamingException e) {
                        // 在设置用户信息时，该异常可以忽略不做处理
                        logger.debug(e.getMessage(), e);
                    }
                    if (authorizationInfo != null) {
                        Collection<String> roles = authorizationInfo.getRoles();
                        if (roles != null) {
                            user.roles = roles.toArray(new String[roles.size()]);
                        }
                    }
                    user.description = "ldap user.";
                    isAnonymous = false;
                }
            } else {
                user = securityManager.getUser(userName);
                // A locally authenticated name that the manager no longer knows gets a stand-alone
                // User with an empty role array.
                if (user == null) {
                    user = new User();
                    user.name = userName;
                    user.roles = new String[0];
                    isAnonymous = false;
                }
            }

            // Runs after every branch above, so a Pac4j principal replaces whatever user was
            // built, taking its roles from the profile.
            if (subject.getPrincipals() != null && subject.getPrincipals().oneByType(Pac4jPrincipal.class) != null) {
                user = new User();
                user.name = userName;
                CommonProfile profile = subject.getPrincipals().oneByType(Pac4jPrincipal.class).getProfile();
                user.roles = profile.getRoles().toArray(new String[profile.getRoles().size()]);
                user.description = "Keycloak user.";
                isAnonymous = false;

            }

        }

        return new ProfileContent(user, filteredServiceNames, resourceAndServiceNames, isAnonymous);
    }


    /**
     * 更新当前用户信息
     *
     * @return
     */
    @PUT
    @Path("profile")
    @Template(name = "profile.ftl")
    public MethodResult updateCurrentProfile(@Context HttpServletRequest servletRequest, UpdatePasswordUser userprofile) {

        MethodResult result = new MethodResult();
        PasswordService passwordService = securityManager.getPasswordService();
        // Checks run in order: the user must exist (400), the old password must match the stored
        // hash (401), and the new password must not be one edit from the old (400); only then is
        // the password changed.
        if (securityManager.getUser(userprofile.name) == null) {
            HttpError error = new HttpError(HttpServletResponse.SC_BAD_REQUEST,
                    resourceManager.getMessage(SecurityResource.SECURITYRESOURCE_USER_NOTEXIST,
                            new Object[]{userprofile.name}));
            result.setSucceed(false);
            result.setError(error);
        } else if (!passwordService.passwordsMatch(userprofile.oldPassword, securityManager.getUser(userprofile.name).password)) {
            HttpError error = new HttpError(HttpServletResponse.SC_UNAUTHORIZED,
                    resourceManager.getMessage(SecurityResource.SECURITYRESOURCE_INITIALPASSWORD_INCORRECT, new Object[0]));
            result.setSucceed(false);
            result.setError(error);

        } else if (isOneEditAway(userprofile.password, userprofile.oldPassword)) {
            HttpError error = new HttpError(HttpServletResponse.SC_BAD_REQUEST,
                    resourceManager.getMessage(SecurityResource.SECURITYRESOURCE_NEWPASSWORD_CHANGE, new Object[0]));
            result.setSucceed(false);
            result.setError(error);
        } else {
            // Changes a copy of the stored user and passes it to alterUser, so the object held by
            // the manager is not edited in place.
            User copyuser = securityManager.getUser(userprofile.name).copy();
            copyuser.password = userprofile.password;
            securityManager.alterUser(copyuser.name, copyuser);
            result.setSucceed(true);
        }


        return result;

    }

    /**
     * 判断字符串s1和字符串s2是否是一次编辑距离
     * 原则是保证字符串s1已有的对其字符不被改变
     *
     * @param s1,s2
     * @return
     */
    private boolean isOneEditAway(String s1, String s2) {
        // Tells whether s1 is one edit from s2, used here to reject a new password too close to
        // the old one. Empty input on either side returns false, as does a length difference above
        // one. When one string contains the other the result is true, e.g. "abcd" and "abc".
        // Otherwise the first differing index is found and the remaining tails after it are
        // compared: old "abcd", new "abxd" differ at 2 with equal tails "d", giving true; old
        // "abcd", new "axcy" differ at 1 with tails "cd" and "cy", giving false.
        if (StringUtils.isEmpty(s1) || StringUtils.isEmpty(s2)) {
            return false;
        }
        if (Math.abs(s1.length() - s2.length()) > 1) {
            return false;
        }
        //如果s1 字符串完全包含 s2 或者 s2 字符串完全包含 s1 则认为满足
        boolean INSTEAD = s1.contains(s2) || s2.contains(s1);
        if (INSTEAD) {
            return true;
        }
        //判断两个字符串是否只有一个差异
        int indexOf = StringUtils.indexOfDifference(s2, s1);
        if (indexOf > -1) {
            if (indexOf < s2.length() && indexOf < s2.length()) {
                //两字符串后面剩余的字符串如果没有不同字符则即使只差一个字符，判断次数
                int indexAfterIndex = StringUtils.indexOfDifference(StringUtils.substring(s2, indexOf + 1, s2.length()), StringUtils.substring(s1, indexOf + 1, s1.length()));
                if (indexAfterIndex > -1) {
                    return false;
                }
            }
        }
        return true;

    }


    /**
     * CAS模块，SSO错误显示
     *
     * @return
     */
    @GET
    @Path("error")
    @Template(name = "authorizeFail.ftl")
    public String showSSOError(@Context HttpServletRequest servletRequest) {
        // Builds the logout link by swapping the trailing "error" of the request URL, e.g.
        // ".../security/error" becomes ".../security/logout"; this assumes the URL ends with
        // "error".
        String logoutURL = servletRequest.getRequestURL().toString();
        return logoutURL.substring(0, logoutURL.length() - "error".length()) + "logout";
    }


    /**
     * OAuth2协议，错误显示
     *
     * @return
     */
    @Path("/oauth2error")
    public OAuthLoginErrorResource showOAuth2Error() {
        // Sub-resource locator for OAuth2 error display; it needs no client lookup.
        return new OAuthLoginErrorResource();
    }

    /**
     * oauth登录功能
     *
     * @return
     */
    @Path("login/{loginType}")
    public OAuthLoginResource oAuthLogin(@PathParam("loginType") String loginType) {
        // An unregistered login type yields no client and the request ends with a 404
        // HttpException instead of a sub-resource.
        OAuth2Client oAuth2Client = ExtendedOAuthManager.getInstance().getOAuth2Client(loginType);
        if (oAuth2Client != null) {
            return new OAuthLoginResource(oAuth2Client);
        }
        HttpException exception = new HttpException();
        exception.setErrorStatus(Status.CLIENT_ERROR_NOT_FOUND);
        throw exception;

    }


    /**
     * oauth登录成功的回调地址
     *
     * @param loginType
     * @return
     */
    @Path("login/{loginType}/callback")
    public OAuthLoginCallbackResource loginCallBack(@PathParam("loginType") String loginType) {
        // Besides a registered client, the login type must be non-blank; the callback resource
        // receives both the client and the type name.
        OAuth2Client oAuth2Client = ExtendedOAuthManager.getInstance().getOAuth2Client(loginType);

        if (oAuth2Client != null && !StringUtils.isBlank(loginType)) {
            return new OAuthLoginCallbackResource(oAuth2Client, loginType);
        }
        HttpException exception = new HttpException();
        exception.setErrorStatus(Status.CLIENT_ERROR_NOT_FOUND);
        throw exception;
    }

    /**
     * 首次登录
     *
     * @param loginType
     * @return
     */
    @Path("login/{loginType}/first")
    public OAuthFirstTimeLoginResource first(@PathParam("loginType") String loginType) {

        // Uses the same lookup and 404 rule as the callback path, for the first-time login flow.
        OAuth2Client oAuth2Client = ExtendedOAuthManager.getInstance().getOAuth2Client(loginType);

        if (oAuth2Client != null && !StringUtils.isBlank(loginType)) {
            return new OAuthFirstTimeLoginResource(oAuth2Client, loginType);
        }
        HttpException exception = new HttpException();
        exception.setErrorStatus(Status.CLIENT_ERROR_NOT_FOUND);
        throw exception;
    }

    /**
     * 非首次登录
     *
     * @return
     */
    @Path("login/notfirst")
    public OAuthNotFirstTimeLoginResource notFirst() {
        // Not tied to a login type, so no client lookup is made.
        return new OAuthNotFirstTimeLoginResource();
    }


    /**
     * OAuth 用户绑定
     *
     * @return
     */
    @Path("login/bind")
    public BindOAuth2UserResource bindUser() {
        // Returns the resource for OAuth user binding; no client lookup is made.
        return new BindOAuth2UserResource();
    }


    /**
     * oauth管理
     *
     * @return
     */
    @Path("/oauth2")
    public OAuth2Resource getOAuthResource() {
        // Sub-resource locator for OAuth management under "/oauth2".
        return new OAuth2Resource();
    }

    /**
     * Sub-resource locator for "/tunnel"; a new TunnelResource is created for every request.
     */
    @Path("/tunnel")
    public TunnelResource getTunnelResource() {
        return new TunnelResource();
    }

}

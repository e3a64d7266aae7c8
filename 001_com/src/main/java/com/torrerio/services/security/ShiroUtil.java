/*
 * Static helpers that tie servlet requests to Shiro subjects. They resolve or build the subject
 * for the current thread, log in with a token or as guest, and save the URI a user requested. They
 * also find realms of a given class and reach the session manager for login-elsewhere checks.
 * setShiroSecurityManager must be called before getSubject can build a subject. Built subjects are
 * bound to ThreadContext, so later calls on the same thread reuse them. Request attributes carry
 * the logged-in subject and a logout flag from login to the end of the request.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.Collection;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.RealmSecurityManager;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.subject.WebSubject;
import org.apache.shiro.web.subject.support.WebDelegatingSubject;
import org.slf4j.cal10n.LocLogger;

public class ShiroUtil {

    public static final String ATTRIBUTE_NAME_ANOTHER_PLACE_LOGIN = "anotherPlaceLogin";

    public static final String SHIRO_INI_RESOURCENAME = "shiro.ini";
    public static final String SHIRO_URLS_INI_RESOURCENAME = "shiroUrls.ini";
    public static final String SHIRO_CUSTOM_URLS_INI_RESOURCENAME = "shiroCustomUrls.ini";
    /**
     * Shared by all threads; it is null until set, and while it is null getSubject throws unless a
     * subject is already bound.
     */
    private static org.apache.shiro.mgt.SecurityManager shiroSecurityManager;
    //shiro记录request中的引用Url
    public static final String SHIRO_REQUEST_REFERER = "shiro_request_referer";
    /**
     * Set to the string "true" by loginAsGuest and read back by isLogoutFlag.
     */
    private static final String LOGOUT_WHEN_COMPLETED_ATTRIBUTE = "com.torrerio.logoutwhenrequestcompleted";
    /**
     * Holds the subject logged in during this request, so logoutTokenAuthentication can log it
     * out.
     */
    private static final String SUBJECT_OF_REQUEST_ATTRIBUTE = "com.torrerio.subjectofcurrentrequest";
    private static final String LOGOUT_PATH = "/logout";
    private static final String LOGIN_PATH = "/login";
    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(ShiroUtil.class, resourceManager);

    public static org.apache.shiro.mgt.SecurityManager getShiroSecurityManager() {
        return shiroSecurityManager;
    }

    public static void setShiroSecurityManager(org.apache.shiro.mgt.SecurityManager shiroSecurityManager) {
        ShiroUtil.shiroSecurityManager = shiroSecurityManager;
    }

    /**
     * A subject already bound to the thread wins. Otherwise a WebSubject is built from the static
     * manager and bound, so the next call on this thread returns the same one.
     */
    public static Subject getSubject(HttpServletRequest request, HttpServletResponse response) {
        Subject subject = ThreadContext.getSubject();

        if (subject != null) {
            return subject;
        }
        if (shiroSecurityManager == null) {
            throw new IllegalStateException("shiroSecurityManager does not initizlized yet");
        }
        WebSubject webSubject = (new WebSubject.Builder(shiroSecurityManager, request, response)).buildWebSubject();
        ThreadContext.bind(webSubject);
        return webSubject;
    }

    /**
     * subject.login throws Shiro's AuthenticationException on failure, so nothing is recorded on
     * the request in that case.
     */
    public static void login(HttpServletRequest request, HttpServletResponse response, UsernamePasswordToken token) {

        Subject subject = getSubject(request, response);
        doLogin(subject, request, token);
    }

    /**
     * Returns false when no IServerSessionManager can be reached; otherwise the decision is
     * delegated along with the client's remote address.
     */
    public static boolean anotherPlaceLogin(HttpServletRequest request, HttpServletResponse response, String user) {

        Optional<IServerSessionManager> optional = findServerSessionManager(request, response);
        if (!optional.isPresent()) {
            return false;
        }
        String ip = request.getRemoteAddr();
        IServerSessionManager serverSessionManager = optional.get();
        return serverSessionManager.anotherPlaceLogin(user, ip);
    }

    public static void logoutAnotherPlaceLogin(HttpServletRequest request, HttpServletResponse response, String user) {
        Optional<IServerSessionManager> optional = findServerSessionManager(request, response);
        optional.ifPresent(sessionManager -> sessionManager.logoutAnotherPlaceLogin(user, request.getRemoteAddr()));
    }

    public static void recordLoginInfo(HttpServletRequest request, HttpServletResponse response, String user) {
        Optional<IServerSessionManager> optional = findServerSessionManager(request, response);
        if (!optional.isPresent()) {
            return;
        }
        IServerSessionManager serverSessionManager = optional.get();
        serverSessionManager.addLoginInfo(user, request, response);
    }

    /**
     * Walks subject, then security manager, then session manager; a type mismatch at any step
     * yields empty, and callers treat that as no tracking.
     */
    private static Optional<IServerSessionManager> findServerSessionManager(HttpServletRequest request, HttpServletResponse response) {
        Subject subject = getSubject(request, response);
        if (!(subject instanceof WebDelegatingSubject)) {
            return Optional.empty();
        }
        org.apache.shiro.mgt.SecurityManager securityManager = ((WebDelegatingSubject) subject).getSecurityManager();
        if (!(securityManager instanceof DefaultWebSecurityManager)) {
            return Optional.empty();
        }
        SessionManager sessionManager = ((DefaultWebSecurityManager)securityManager).getSessionManager();
        if (!(sessionManager instanceof IServerSessionManager)) {
            return Optional.empty();
        }
        return Optional.of((IServerSessionManager) sessionManager);
    }

    /**
     * After a successful login the subject is stored on the request. The user name is recorded
     * through HttpUtil unless the subject holds denied:guestonly.
     */
    private static void doLogin(Subject subject, HttpServletRequest request, UsernamePasswordToken token) {

        subject.login(token);
        request.setAttribute(SUBJECT_OF_REQUEST_ATTRIBUTE, subject);
        String currentUserName = (String) subject.getPrincipal();
        // The guest token passes denied:guestonly, so for a guest login this returns true and no
        // name is recorded.
        boolean isAnyGuest = subject.isPermitted("denied:guestonly");
        if (!isAnyGuest) {
            HttpUtil.putCurrentUserName(currentUserName, request);
        }
    }

    public static void logoutTokenAuthentication(HttpServletRequest request) {
        Subject subject = (Subject) request.getAttribute(SUBJECT_OF_REQUEST_ATTRIBUTE);
        if (subject != null) {
            subject.logout();
        }
    }

    /**
     * Boolean.valueOf(null) is false, so a missing attribute means no logout; only "true", in any
     * case, gives true.
     */
    public static boolean isLogoutFlag(HttpServletRequest request) {
        return Boolean.valueOf((String) request.getAttribute(LOGOUT_WHEN_COMPLETED_ATTRIBUTE));
    }

    public static void removeLogoutFlag(HttpServletRequest request) {
        request.removeAttribute(LOGOUT_WHEN_COMPLETED_ATTRIBUTE);
    }

    /**
     * Returns null when no subject is bound to the current thread.
     */
    public static String getCurrentUserName() {

        Subject subject = ThreadContext.getSubject();
        return subject != null ? (String) subject.getPrincipal() : null;
    }

    /**
     * Logs in with a built-in guest token, binds the subject to the thread and sets the flag that
     * isLogoutFlag reports.
     */
    public static void loginAsGuest(HttpServletRequest request, HttpServletResponse response, WebSubject webSubject) {

        doLogin(webSubject, request, new BuiltInToken("GUEST", "EVERYONE", "denied:guestonly").lookupPermission(true));
        ThreadContext.bind(webSubject);
        request.setAttribute(SUBJECT_OF_REQUEST_ATTRIBUTE, webSubject);
        request.setAttribute(LOGOUT_WHEN_COMPLETED_ATTRIBUTE, "true");
    }

    /**
     * getSession() creates a session if none exists; the result is null when no referer was saved.
     */
    public static String getReferer(HttpServletRequest request) {
        Object ref = request.getSession().getAttribute(SHIRO_REQUEST_REFERER);
        return (String) ref;
    }

    /**
     * CAS, login and logout URIs are skipped so the saved target never points back at them.
     * Example: /app/data with query id=3 is saved as "/app/data?id=3", while /app/login is not
     * saved.
     */
    static void saveReferer(HttpServletRequest request) {
        if (isCasRequest(request) || isLogoutRequest(request) || isLoginRequest(request)) {
            return;
        }
        StringBuilder sb = new StringBuilder(request.getRequestURI());
        String queryString = request.getQueryString();
        if (StringUtils.isNotEmpty(queryString)) {
            sb.append("?").append(queryString);
        }
        request.getSession().setAttribute(SHIRO_REQUEST_REFERER, sb.toString());
    }

    private static boolean isLogoutRequest(HttpServletRequest request) {
        // This is a substring match, so any URI containing /logout anywhere matches.
        return request.getRequestURI().contains(LOGOUT_PATH);
    }

    private static boolean isLoginRequest(HttpServletRequest request) {
        return request.getRequestURI().contains(LOGIN_PATH);
    }

    private static boolean isCasRequest(HttpServletRequest request) {
        String uri = request.getRequestURI();
        return uri.contains("shiro-cas");
    }


    /**
     * 判断Casrealm是否可用
     */
    public static boolean isCasRealmEnabled() {
        // When the Manager reports security disabled, the result is false regardless of realms; a
        // null Manager falls through to the realm check.
        Manager instance = Manager.getInstance();
        if (instance != null && !instance.isSecurityEnabled()) {
            return false;
        }

        CasRealm casRealm = getCasRealm();
        if (casRealm != null && casRealm.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断LdapRealm是否可用
     */
    public static boolean isLdapRealmEnabled() {
        Manager instance = Manager.getInstance();
        if (instance != null && !instance.isSecurityEnabled()) {
            return false;
        }

        LdapRealm ldapRealm = getLdapRealm();

        if (ldapRealm != null && ldapRealm.getLdapConfig().enabled) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取CasRealm
     */
    public static CasRealm getCasRealm() {
        return getRealm(CasRealm.class);
    }

    /**
     * 获取LdapRealm
     */
    public static LdapRealm getLdapRealm() {
        return getRealm(LdapRealm.class);
    }

    /**
     * 获取Realm
     */
    public static <T> T getRealm(Class<T> clz) {
        // Reads the thread's security manager, not the static field, and returns the first realm
        // of the class in getRealms order. It returns null when there is none or the manager is
        // not a RealmSecurityManager.
        org.apache.shiro.mgt.SecurityManager securityManager = ThreadContext.getSecurityManager();
        if (securityManager instanceof RealmSecurityManager) {
            Collection<Realm> realms = ((RealmSecurityManager) securityManager).getRealms();
            for (Realm realm : realms) {
                if (clz.isInstance(realm)) {
                    return (T) realm;
                }
            }
        }
        return null;
    }


    /**
     * Tries each realm that supports the token, in order, and the first non-null info wins. A
     * runtime exception from one realm is logged and the next realm is tried; null means no realm
     * authenticated the token.
     */
    public static AuthenticationInfo authenticateToken(AuthenticationToken token) {
        AuthenticationInfo authenInfo = null;
        org.apache.shiro.mgt.SecurityManager securityManager = ThreadContext.getSecurityManager();
        if (securityManager instanceof RealmSecurityManager) {
            Collection<Realm> realms = ((RealmSecurityManager) securityManager).getRealms();
            for (Realm realm : realms) {
                try {
                    if (realm.supports(token)) {
                        authenInfo = realm.getAuthenticationInfo(token);
                        if (authenInfo != null) {
                            return authenInfo;
                        }
                    }
                } catch (RuntimeException e) {
                    logger.debug(e.getMessage(), e);
                    continue;
                }
            }
        }
        return null;
    }

    /**
     * A null name means shiro.ini; the file is resolved under the config path, and whether it
     * exists is not checked.
     */
    public static File getShiroIniFile(String shiroIniFileName) {
        String fileName = shiroIniFileName;
        if (shiroIniFileName == null) {
            fileName = ShiroUtil.SHIRO_INI_RESOURCENAME;
        }
        return new File(Tool.getConfigPath(), fileName);
    }
}

/*
 * Static helpers that keep the security environment and the security info DAO as servlet context
 * attributes. They also read extended user data from Shiro principals and filter lists by the
 * current subject's permissions. Both extended-user lookups search only the principals recorded
 * under one realm name, and return the first principal of the wanted type.
 * filterAccessAllowedServices builds one "services:access:instance^" permission string per service
 * name, then hands them to filterByPermission. That method keeps each item whose check at the same
 * index passed. setSecurityEnviroment has to run before getSecurityEnviroment, or the getter
 * throws.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.ServletContextUtils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;

/**
 * 安全相关工具类
 * 
 */
public final class SecurityUtility {

    /**
     * Context attribute key that setSecurityEnviroment writes and getSecurityEnviroment reads.
     */
    private static final String ENVIRONMENT_ATTRIBUTE = "com.torrerio.services.security.enviroment";
    /**
     * Key shared by setSecurityInfoDAO and getOAuth2UserDAO, so the getter returns whatever the
     * setter stored.
     */
    private static final String OAUTH2_USER_DAO_ATTRIBUTE = "com.torrerio.services.security.oauth2userdao";
    /**
     * Request attribute key read by isLogin; the attribute must hold the request path as a String.
     */
    public static final String REQUEST_PATH = "com.torrerio.server.host.webapp.request.path";

    private SecurityUtility() {
    }

    /**
     * Throws IllegalStateException when the attribute is absent or has another type, because null
     * fails the instanceof test; it never returns null.
     */
    public static SecurityEnviroment getSecurityEnviroment(ServletContext servletContext) {
        Object o = servletContext.getAttribute(ENVIRONMENT_ATTRIBUTE);
        if (!(o instanceof SecurityEnviroment)) {
            throw new IllegalStateException("security enviroment is not inited");
        }
        return (SecurityEnviroment) o;
    }

    public static void setSecurityEnviroment(ServletContext servletContext, SecurityEnviroment enviroment) {
        servletContext.setAttribute(ENVIRONMENT_ATTRIBUTE, enviroment);
    }

    public static void setSecurityInfoDAO(ServletContext servletContext, SecurityInfoDAO dao) {
        servletContext.setAttribute(OAUTH2_USER_DAO_ATTRIBUTE, dao);
    }

    public static SecurityInfoDAO getOAuth2UserDAO(ServletContext servletContext) {
        return (SecurityInfoDAO) ServletContextUtils.getAttribute(servletContext, OAUTH2_USER_DAO_ATTRIBUTE);
    }

    /**
     * 获取一个扩展的用户信息
     * 
     * @return
     */
    public static ExtendedUserInfo getExtendedUserInfo() {
        // Reads only the subject already bound to the current thread, without creating one; with
        // no bound subject the result is null.
        Subject subject = ThreadContext.getSubject();
        return subject == null ? null : getExtendedUserInfo(subject.getPrincipals());
    }

    /**
     * 从PrincipalCollection中获取一个扩展的用户信息
     * 
     * @param principals
     *            PrincipalCollection
     * @return
     */
    public static ExtendedUserInfo getExtendedUserInfo(PrincipalCollection principals) {
        if (principals == null) {
            return null;
        }
        // Principals that other realms added are ignored; only those stored under this realm name
        // are searched.
        Collection<?> collection = principals.fromRealm("com.torrerio.services.security.extendeduserstoragerealm");
        if (collection == null || collection.isEmpty()) {
            return null;
        }
        // When several principals qualify, the first ExtendedUserInfo in iteration order is
        // returned.
        for (Object obj : collection) {
            if (obj instanceof ExtendedUserInfo) {
                return (ExtendedUserInfo) obj;
            }
        }
        return null;
    }

    /**
     * Uses the same realm lookup as getExtendedUserInfo, but returns the string id of the first
     * ExtendedStorageId principal; info itself must not be null.
     */
    public static String getExtendedStorageId(AuthenticationInfo info) {
        PrincipalCollection collection = info.getPrincipals();
        if(collection == null) {
            return null;
        }
        Collection<?> realmPrincipals = collection.fromRealm("com.torrerio.services.security.extendeduserstoragerealm");
        if(realmPrincipals == null || realmPrincipals.isEmpty()) {
            return null;
        }
        for(Object obj : realmPrincipals) {
            if(obj instanceof ExtendedStorageId) {
                ExtendedStorageId storageId = (ExtendedStorageId) obj;
                return storageId.stringId();
            }
        }
        return null;
    }

    /**
     * All permission strings are checked in one call, and result[i] decides whether the i-th item
     * in the collection's iteration order is kept. For example, permissions [a, b, c] answered
     * [true, false, true] keep items 0 and 2.
     */
    public static <T> List<T> filterByPermission(String[] permissionStrings, Collection<? extends T> collection) {
        Subject subject = SecurityUtils.getSubject();
        boolean[] result = subject.isPermitted(permissionStrings);
        int i = 0;
        List<T> ret = new LinkedList<T>();
        for (T item : collection) {
            if (result[i++]) {
                ret.add(item);
            }
        }
        return ret;
    }

    public static <T> List<T> filterByPermission(String[] permissionStrings, T[] items) {
        Subject subject = SecurityUtils.getSubject();
        boolean[] result = subject.isPermitted(permissionStrings);
        List<T> ret = new LinkedList<T>();
        // The loop runs over the permission count and pairs each answer with the item at the same
        // index.
        for (int i = 0; i < result.length; i++) {
            if (result[i]) {
                ret.add(items[i]);
            }
        }
        return ret;

    }

    public static List<String> filterAccessAllowedServices(List<String> services, HttpServletRequest request) {
        // With no Manager instance, or with security disabled, the same input list is returned
        // unfiltered.
        if (Manager.getInstance() == null) {
            return services;
        } else if (!Manager.getInstance().isSecurityEnabled()) {
            return services;
        }
        String[] permissionStrings = new String[services.size()];
        for (int i = 0; i < permissionStrings.length; i++) {
            // Example: service "map" yields "services:access:instance^map".
            permissionStrings[i] = "services:access:instance^" + services.get(i);
        }
        return filterByPermission(permissionStrings, services);
    }

    public static boolean isLogin(HttpServletRequest servletRequest) {
        String shouldFilterUrl = (String) servletRequest.getAttribute(SecurityUtility.REQUEST_PATH);
        // String.matches must match the whole path, so the trailing ".*" accepts anything after
        // /security/login or /web/login.
        return shouldFilterUrl.matches("(/security/login.*)|(/web/login.*)");
    }

}

/*
 * Provides the shared base for the portal's JAX-RS resources. It resolves the current user from
 * the Shiro subject bound to the thread, decides login status from the PORTAL_USER and ADMIN
 * roles, and sets CORS headers on every response from the configured origin list. It also supplies
 * the template variables drawn from the portal settings. Subclasses get the security manager, the
 * Spring bean factory and the setting manager as fields filled from singletons when each instance
 * is created.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.server.config.IportalHttpHeaderSetting;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.springframework.context.ApplicationContext;

public class IportalJaxrsResourceBase extends JaxrsResourceBase {

    /**
     * A subject counts as logged in when it holds at least one of these roles.
     */
    private static List<String> loginRoles = Arrays.asList(new String[]{"PORTAL_USER", "ADMIN"});
    protected Manager manager = Manager.getInstance();

    protected IportalDatabaseContextBuilder contextBuilder = IportalDatabaseContextBuilder.getInstance();

    /**
     * Spring context used by subclasses to look up component beans by name.
     */
    protected ApplicationContext beanFactory = contextBuilder.getIportalDatabaseContext().getBeanFactory();

    protected IportalSettingManager settingManager = IportalSettingManager.getInstance();

    @Context
    private HttpServletRequest request;

    public IportalJaxrsResourceBase(@Context ServletConfig servletConfig) {
        setServletConfig(servletConfig);
    }

    /**
     * The request field may still be null when this setter runs, in which case origin is treated
     * as absent.
     */
    @Override
    @Context
    public void setHttpServletResponse(@Context HttpServletResponse response) {
        String origin = null == request ? null : request.getHeader("Origin");
        String allowOrigin = "*";
        IportalHttpHeaderSetting httpHeaderSetting = getInterfaceContext().getConfig(IportalHttpHeaderSetting.class);
        if (StringUtils.isNotBlank(httpHeaderSetting.defaultAccessControlAllowOrigin)) {
            allowOrigin = httpHeaderSetting.defaultAccessControlAllowOrigin;
        }
        if (httpHeaderSetting.accessControlAllowOrigins != null && StringUtils.isNotBlank(origin)
                && Arrays.asList(httpHeaderSetting.accessControlAllowOrigins).contains(origin)) {
            allowOrigin = origin;
            response.setHeader("Access-Control-Allow-Credentials", "true");
        }
        response.setHeader("Access-Control-Allow-Origin", allowOrigin);
        response.setHeader("Access-Control-Allow-Methods", "GET,HEAD,POST,PUT,DELETE,OPTIONS");
    }

    public IportalJaxrsResourceBase() {
    }

    protected com.torrerio.services.security.User getCurrentUser() {
        User user = null;
        String userName = getCurrentUserName();
        // Returns null when no one is signed in. It also returns null for principals from the
        // "casRealm" realm, even with a name present, so those sessions get no local User from the
        // manager.
        if (StringUtils.isNotEmpty(userName)) {
            Subject subject = ThreadContext.getSubject();
            if (subject.getPrincipals().getRealmNames().contains("casRealm")) {
                user = null;
            } else {
                user = manager.getUser(userName);
            }
        }
        return user;

    }

    protected String getCurrentUserName() {
        Subject subject = ThreadContext.getSubject();
        if (subject == null) {
            return null;
        }
        Object principal = subject.getPrincipal();
        // The principal's string form is used as the user name.
        if (principal != null) {
            return principal.toString();
        }
        return null;
    }

    protected boolean isLogin() {
        // hasRoles returns one flag per entry of loginRoles, in order; any true flag counts as
        // logged in.
        boolean[] hasRoles = ThreadContext.getSubject().hasRoles(loginRoles);
        boolean isRole = false;
        for(boolean role : hasRoles) {
            if(role) {
                isRole = true;
                break;
            }
        }
        return isRole;
    }

    @Override
    public Map<String, Object> getCustomVariables() {
        IportalSetting setting = settingManager.getIportalSetting();
        Boolean allowRegister = setting.registerSetting.allowRegister;
        boolean allowListUsers = setting.shareSetting.allowListUsers;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("allowRegister", allowRegister);
        map.put("allowListUsers", allowListUsers);
        map.put("batchCheckInterval", setting.serviceCheckSetting.batchCheckInterval);
        // Both list settings are converted with ListTool.buildMap before being exposed to
        // templates.
        map.put("allowCustomDirectory", ListTool.buildMap(setting.customDirectorySetting.allowCustomDirectory));
        map.put("defaultInternetMap", ListTool.buildMap(setting.defaultInternetBuildinMapSetting.defaultInternetMap));
        String userName = getCurrentUserName();
        // The nickname is added only for a signed-in user whose profile is found; otherwise
        // templates do not get the key.
        if (StringUtils.isNotBlank(userName)) {
            IportalSecurityComponent iportalSecurityComponent = (IportalSecurityComponent) beanFactory
                    .getBean("iportalSecurityComponent");
            IportalUser userInfo = iportalSecurityComponent.getUserInfo(userName);
            if (userInfo != null) {
                map.put("nickname", userInfo.nickname);
            }
        }
        return map;
    }
}

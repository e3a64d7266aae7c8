/*
 * Base class for the apps resources: it finds the current user from the Shiro subject bound to the
 * thread, checks portal roles, and fills the custom variables that templates receive. Each
 * instance gets the security manager, the database context builder and its Spring bean factory
 * when it is constructed. Subclasses use beanFactory to fetch their own components and call
 * getCurrentUser for permission checks.
 */
package com.torrerio.iportal.apps.rest.resources.impl;

import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.ThreadContext;
import org.springframework.context.ApplicationContext;

public class IportalAppsJaxrsResourceBase extends JaxrsResourceBase {
	/**
	 * isLogin counts a subject as logged in when it holds either of these two roles.
	 */
	private static List<String> portalRoles = Arrays.asList("PORTAL_USER", "ADMIN");
	protected Manager manager = Manager.getInstance();
	protected IportalDatabaseContextBuilder contextBuilder = IportalDatabaseContextBuilder.getInstance();
	protected ApplicationContext beanFactory = contextBuilder.getIportalDatabaseContext().getBeanFactory();

	protected User getCurrentUser() {

		User user = null;
		String uName = null;
		// Both the subject and its principal can be absent, for example on an anonymous request;
		// in that case uName stays null and the method returns null without asking the manager.
		if (ThreadContext.getSubject() != null && ThreadContext.getSubject().getPrincipal() != null) {
			uName = ThreadContext.getSubject().getPrincipal().toString();
		}
		if (StringUtils.isNotEmpty(uName)) {
			user = manager.getUser(uName);
		}
		return user;
	}

	protected boolean isLogin() {
		// hasRoles returns one flag per role, in the order of portalRoles; the loop stops at the
		// first true, so [false, true] gives true and [false, false] gives false.
		boolean[] hasAllRole = ThreadContext.getSubject().hasRoles(portalRoles);
		boolean isLogin = false;
		for (boolean hasRole : hasAllRole) {
			if (hasRole == true) {
				isLogin = true;
				break;
			}
		}
		return isLogin;
	}

	@Override
	public Map<String, Object> getCustomVariables() {

		// The template variables are three boolean switches from the settings, the default
		// internet map both as a map and as JSON text, and a nickname only when a user is signed
		// in.
		IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
		boolean allowListingUsers = iportalSetting.shareSetting.allowListUsers;
		boolean displayCoords = iportalSetting.mapViewerSetting.displayCoords;
		boolean displayDataLayers = iportalSetting.mapViewerSetting.displayDataLayers;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("allowListUsers", allowListingUsers);
		paramsMap.put("displayCoords", displayCoords);
		paramsMap.put("displayDataLayers", displayDataLayers);
		String internetMapInfo = iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap;
		Map<String, Object> params = ListTool.buildMap(internetMapInfo);
		paramsMap.put("defaultInternetMap", params);
		paramsMap.put("internetMapStr", JsonConverter.toJson(params));
		User user = getCurrentUser();
		// Anonymous requests get no nickname entry at all, so templates must handle the key being
		// absent.
		if (user != null) {
			IportalSecurityComponent iportalSecurityComponent = (IportalSecurityComponent) beanFactory
					.getBean("iportalSecurityComponent");
			paramsMap.put("nickname", iportalSecurityComponent.getUserInfo(user.name).nickname);
		}
		return paramsMap;
	}
}

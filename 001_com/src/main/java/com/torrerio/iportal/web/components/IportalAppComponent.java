/*
 * Manages portal apps: paged search, adding, single and bulk deletion on behalf of a user, lookup
 * by id, and a registration check by app name and type string.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.AppSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * iPortal app information component.
 *
 */
public interface IportalAppComponent {
	Page<IportalApp> getApps(AppSearchParameter searchParameter);

	boolean addApp(IportalApp app);

	boolean deleteAppById(Integer id, User user);

	boolean deleteApps(List<Integer> ids, User user);

	IportalApp getAppById(Integer appId);

	boolean isRegistered(String appName, String type);
}

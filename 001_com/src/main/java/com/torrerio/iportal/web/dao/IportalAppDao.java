/*
 * Storage operations for apps: insert, paged search, delete by ids for a user, lookup by id and a
 * registration check.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.AppSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

public interface IportalAppDao {
  public boolean insertApp(IportalApp app);

  public Page<IportalApp> selectApps(AppSearchParameter parameter);

  public boolean deleteApps(List<Integer> ids, User user);

  public IportalApp selectAppById(Integer appId);

  /**
   * Tests registration by app name together with a domain.
   */
  public boolean isRegistered(String app, String domain);
}

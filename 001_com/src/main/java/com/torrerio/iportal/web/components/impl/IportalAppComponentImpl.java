/*
 * Joins application records from IportalAppDao with their tags from TagDao, so callers see each
 * app with its tag list, and keeps tag rows in step on insert and batch delete. Every public
 * method except isRegistered runs in a transaction, so an app row and its tag rows are written or
 * removed together.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.AppSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.components.IportalAppComponent;
import com.torrerio.iportal.web.dao.IportalAppDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("iportalAppComponent")
public class IportalAppComponentImpl implements IportalAppComponent {
	@Autowired
	private IportalAppDao appDao;
	@Autowired
	private TagDao tagDao;

	@Override
	@Transactional
	public Page<IportalApp> getApps(AppSearchParameter appSearchParam) {
		Page<IportalApp> apps = appDao.selectApps(appSearchParam);
		// Tags are loaded with one query per app on the returned page.
		if (apps.content != null && apps.content.size() > 0) {
			for (IportalApp app : apps.content) {
				app.tags = tagDao.selectAppTagsById(app.id);
			}
		}
		return apps;
	}

	@Override
	@Transactional
	public boolean addApp(IportalApp app) {
		boolean succeed = appDao.insertApp(app);
		// Tags are inserted with app.id as it stands after insertApp, and even when insertApp
		// returns false.
		tagDao.insertAppTags(app.id, app.userName, app.tags);
		return succeed;
	}

	@Override
	@Transactional
	public boolean deleteApps(List<Integer> ids, User user){
		boolean succeed = appDao.deleteApps(ids, user);
		if (succeed) {
			// Only the tags of the applications that are gone: a user deletes only his own.
			List<Integer> deleted = new ArrayList<Integer>();
			// Example: for ids [1,2,3] where app 2 belongs to another user and survives the
			// delete, only apps 1 and 3 lose their tags.
			for (Integer id : ids) {
				if (appDao.selectAppById(id) == null) {
					deleted.add(id);
				}
			}
			tagDao.deleteAppTags(deleted);
		}
		return succeed;
	}

	@Override
	@Transactional
	public IportalApp getAppById(Integer id) {
		IportalApp app = appDao.selectAppById(id);
		if (app != null) {
			app.tags = tagDao.selectAppTagsById(id);
		}
		return app;
	}

	@Override
	@Transactional
	public boolean deleteAppById(Integer id, User user) {
		// Wraps the single id in a list to reuse the batch DAO delete and returns its result
		// directly.
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(id);
		return appDao.deleteApps(ids, user);
	}

	@Override
	public boolean isRegistered(String appName, String userName) {
		return appDao.isRegistered(appName, userName);
	}

}

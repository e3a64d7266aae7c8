/*
 * Persists and queries app registrations through named MyBatis statements in the "App" namespace,
 * using one injected SqlSession for every call. Paged search runs a list query and a matching
 * count query between DaoTool.buildKeyword and DaoTool.restoreKeyword on param.keywords. Deletion
 * adds the caller's name to the filter for non-admin users.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.AppSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.dao.IportalAppDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository(value = "iportalAppDao")
public class IportalAppDaoImpl implements IportalAppDao{
	
	@Autowired
	SqlSession session;

	@Override
	public boolean insertApp(IportalApp app) {
		// Success means exactly one row was inserted; any other count, including zero, gives
		// false.
		int insert = session.insert("App.insertApp", app);
		return insert == 1 ?true:false;
	}

	@Override
	public Page<IportalApp> selectApps(AppSearchParameter param) {
		// Keywords are prepared once, before both queries, so the list and the count use the same
		// keyword form.
		DaoTool.buildKeyword(param.keywords);
		Page<IportalApp> apps = new Page<IportalApp>();
		apps.content = session.selectList("App.selectApps", param);
		apps.currentPage = param.currentPage;
		apps.pageSize = param.pageSize;
		// The total comes from a separate count query on the same parameter. calculateTotalPage
		// derives the page count from this total and pageSize, not from the size of content.
		Integer total = session.selectOne("App.selectAppsCount", param);
		apps.total = total;
		apps.calculateTotalPage();
		DaoTool.restoreKeyword(param.keywords);
		return apps;
	}

	@Override
	public boolean deleteApps(List<Integer> appIds,User user) {
		// A null or empty id list, or a null user, returns false without touching the database.
		if(appIds==null||appIds.size()==0||user==null){
			return false;
		}
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("ids", appIds);
		// Non-admin callers add their own name to the parameter map; an admin's map holds only
		// "ids". Any deleted row counts as success, so 3 ids with 1 row removed still return true.
		if(!user.isRole("ADMIN")){
			param.put("userName", user.name);
		}
		int delete = session.delete("App.deleteApps", param);
		return delete>0?true:false;
	}

	@Override
	public IportalApp selectAppById(Integer appId) {
		return session.selectOne("App.selectAppById", appId);
	}

	@Override
	public boolean isRegistered(String address,String userName) {
		Map<String,Object> map = new HashMap<String,Object>();
		// Null, empty or whitespace-only values are left out of the map rather than passed as
		// blanks.
		if(!StringUtils.isBlank(address)){
			map.put("address", address);
		}
		if(!StringUtils.isBlank(userName)){
			map.put("userName", userName);
		}
		Integer selectOne = session.selectOne("App.isRegisteredByUser", map);
		// A null result from the count query counts as not registered.
		return selectOne!=null&&selectOne>0?true:false;
	}
}

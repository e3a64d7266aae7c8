/*
 * Runs viewer-map operations as a Spring service across four DAOs: map rows, their tags, their
 * permission entries and directory membership. Writes go in a fixed order (map row, then tags,
 * then permissions) inside Spring transactions. Edits and deletes first ask the permission DAO
 * whether the user holds READWRITE or DELETE on each map. Reads build a map from its row plus its
 * tags or its user and group permission entries, and directory-limited searches turn directory ids
 * into resource ids before querying. Visits are stored as timestamped rows and as a per-map
 * counter, and can be split into per-day counts.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.BasicDirInfo.DirectoryResourceType;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.PermissionType;
import com.torrerio.iportal.web.commontypes.MapDayVisit;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.MapSearchParameter.ViewerMapStatus;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.ViewerMapAttributes;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.dao.ViewerMapDao;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("viewerMapComponent")
public class ViewerMapComponentImpl implements ViewerMapComponent{

	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.iportal.web.rest.resources.IPortalResource");
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
			resourceManager);
	private static LocLogger logger = loggerFactory
			.getLocLogger(ViewerMapComponentImpl.class);

	/**
	 * 1000*60*60*24 = 86,400,000 fits in an int, so the int product does not overflow before it is
	 * widened to long.
	 */
	private static final long millisPerDay = 1000 * 60 * 60 * 24;
	
	@Autowired
	private ViewerMapDao viewerMapDao;
	@Autowired
	private TagDao tagDao;
	@Autowired
	private IportalPermissionDao permissionDao;
	@Autowired
	private DirectoryInfoDao directoryInfoDao;
	@Override
	@Transactional
	public boolean addViewerMap(ViewerMap viewerMap) {
		// The user-name check runs after the insert, but the IllegalArgumentException is
		// unchecked, so Spring's @Transactional rolls the insert back; tags and permissions are
		// keyed by the id read after insertMap.
		viewerMapDao.insertMap(viewerMap);
		if(StringUtils.isEmpty(viewerMap.getUserName())) {
			throw new IllegalArgumentException("UserName of map must not be null!");
		}
		tagDao.insertMapTags(viewerMap.getId(), viewerMap.getUserName(), viewerMap.getTags());
		permissionDao.insertMapPermissions(viewerMap.getId(),
				viewerMap.getAuthorizeSetting());
		return true;
	}

	@Override
	@Transactional
	public boolean addViewerMaps(List<ViewerMap> viewerMaps) {
		// Null or empty input returns false without touching any DAO; otherwise all maps share
		// this transaction, so a runtime exception from one map rolls back the maps added before
		// it.
		if (viewerMaps == null || viewerMaps.size() == 0) {
			return false;
		}
		for (ViewerMap viewerMap : viewerMaps) {
			addViewerMap(viewerMap);
		}
		return true;
	}

	@Override
	@Transactional
	public boolean deleteViewerMaps(List<Integer> ids, User currentUser) {
		boolean flag = false;
		// The && short-circuits, so if any id lacks DELETE permission deleteMaps is never called;
		// tag and permission rows are removed only when deleteMaps reports success.
		if (hasDeleteMapPermission(ids,currentUser) && viewerMapDao.deleteMaps(ids)) {
			tagDao.deleteMapTags(ids);
			permissionDao.deleteMapPermission(ids);
			flag = true;
		}
		return flag;
	}

	/**
	 * Checks that the user has delete permission on every given map.
	 */
	public boolean hasDeleteMapPermission(List<Integer> ids, User currentUser) {
		// Returns at the first denied id, so an empty list yields true.
		for(int id : ids) {
			if(!this.permissionDao.isPermitEditMapById(id, currentUser, PermissionType.DELETE)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	@Transactional
	public boolean deleteViewerMapById(Integer id , User currentUser) {
		boolean flag = false;
		// Wraps the single id in a list to reuse the same permission check and batch deletes as
		// deleteViewerMaps.
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(id);
		if (hasDeleteMapPermission(ids,currentUser) && viewerMapDao.deleteMaps(ids)) {
			tagDao.deleteMapTags(ids);
			permissionDao.deleteMapPermission(ids);
			flag = true;
		}
		return flag;
	}

	/**
	 * Searches maps, optionally limited to the given directories or to maps
	 * outside any directory, and attaches their tags.
	 */
	@Override
	@Transactional
	public Page<ViewerMap> getViewerMaps(MapSearchParameter searchParameter) {
		Page<ViewerMap> page = null;
		if (searchParameter.currentUser != null) {
			String userName = searchParameter.currentUser.name;
			// The user's group ids are stored on the parameter for selectMaps to use.
			searchParameter.groupIds = directoryInfoDao.getGroupIdsByCurrentUser(userName);	
		}
		if(searchParameter.dirIds == null || searchParameter.dirIds.length <= 0) {
			// A null isNotInDir counts as false; when true, resource ids are fetched with null
			// dirIds and passed to selectMaps.
			if(searchParameter.isNotInDir != null && searchParameter.isNotInDir) {
				List<Integer> resourceIds = directoryInfoDao.getResourceIdsByDirIds(null, DirectoryResourceType.MAP);
				searchParameter.resourceIds = resourceIds;
			}
		}else{
			List<Integer> dirIds = Arrays.asList(searchParameter.dirIds);
			List<Integer> resourceIds = directoryInfoDao.getResourceIdsByDirIds(dirIds, DirectoryResourceType.MAP);
			// Directories holding no maps end the search early with an empty page and no map
			// query, clearing the internal fields just as the normal path does.
			if(resourceIds == null || resourceIds.size()<=0) {
				Page<ViewerMap> result = new Page<ViewerMap>();
				searchParameter.resourceIds = null;
				searchParameter.groupIds = null;
				searchParameter.currentUser = null;
				result.setSearchParameter(searchParameter);
				return result;
			}else{
				searchParameter.resourceIds = resourceIds;
			}
		}
		try {
			// Any exception from selectMaps is logged as a warning and swallowed, so the caller
			// gets an empty page instead.
			page = viewerMapDao.selectMaps(searchParameter);
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
		if (page == null) {
			page = new Page<ViewerMap>();
		}
		if (page.content != null && page.content.size() > 0) {
			for (ViewerMap viewerMap : page.content) {
				viewerMap.setTags(tagDao.selectMapTagsById(viewerMap.getId()));
			}
		}
		// Group ids, resource ids and the user served only the query; clearing them keeps them out
		// of the search parameter echoed back in the page.
		searchParameter.groupIds = null;
		searchParameter.resourceIds = null;
		searchParameter.currentUser = null;
		page.setSearchParameter(searchParameter);
		return page;
	}

	@Override
	@Transactional
	public Page<ViewerMap> getViewerMapsByUser(MapSearchParameter searchParameter) {
		// Unlike getViewerMaps, this resolves no directories and catches no query errors, and it
		// attaches permission entries (user entries, then group entries) instead of tags.
		Page<ViewerMap> page = viewerMapDao.selectMaps(searchParameter);
		if (page.content != null && page.content.size() > 0) {
			for (ViewerMap map : page.content) {
				List<IportalAuthorizeEntity> entities = new ArrayList<IportalAuthorizeEntity>();
				entities.addAll(permissionDao.selectMapPermission(map.getId()));
				entities.addAll(permissionDao.selectMapPermissionGroup(map.getId()));
				map.setAuthorizeSetting(entities);
			}
		}
		searchParameter.currentUser = null;
		page.setSearchParameter(searchParameter);
		return page;
	}

	@Override
	@Transactional
	public ViewerMap getViewerMapById(Integer id) {
		// A null map is returned as is; otherwise its tags and both kinds of permission entries
		// are attached.
		ViewerMap map = viewerMapDao.selectMapById(id);
		if (map != null) {
			map.setTags(tagDao.selectMapTagsById(id));
			List<IportalAuthorizeEntity> entities = new ArrayList<IportalAuthorizeEntity>();
			entities.addAll(permissionDao.selectMapPermission(id));
			entities.addAll(permissionDao.selectMapPermissionGroup(id));
			map.setAuthorizeSetting(entities);
		}
		return map;
	}

	@Override
	@Transactional
	public boolean updateViewerMap(ViewerMap viewerMap, User currentUser) {
		// READWRITE lets the user edit the map row and tags; replacing share settings also needs
		// the ADMIN role or being the creator as stored in the database.
		boolean isEdit=permissionDao.isPermitEditMapById(viewerMap.getId(), currentUser,PermissionType.READWRITE);
		if(isEdit){
			viewerMapDao.updateMap(viewerMap);
			// Tags are replaced wholesale: all old rows are deleted, then the submitted list is
			// inserted.
			tagDao.deleteMapTags(viewerMap.getId());
			tagDao.insertMapTags(viewerMap.getId(), viewerMap.getUserName(), viewerMap.getTags());
			String createuserName = viewerMapDao.selectUserNameByMapId(viewerMap.getId());
			// When this check fails, the map and tags stay updated and the method still returns
			// true; only the share settings are left as they were.
			if(currentUser!= null && (ArrayUtils.contains(currentUser.roles, "ADMIN") || currentUser.name.equals(createuserName))){
				List<Integer> ids = new ArrayList<Integer>();
				ids.add(viewerMap.getId());
				permissionDao.deleteMapPermission(ids);
				permissionDao.insertMapPermissions(viewerMap.getId(), viewerMap.getAuthorizeSetting());
			} else{
				logger.info(String.format("current user has no permission to edit sharesetting of map %d.",viewerMap.getId()));
			}
			return true;
		}else{
			logger.info(String.format("current user has no permission to edit map info of map %d.",viewerMap.getId()));
			return false;	
		}
	}

	@Override
	public boolean updateViewerMapAttributes(ViewerMapAttributes mapAttrs, User currentUser) {
		boolean isEdit = false;
		// Returns false when permission is denied, else whatever updateMapAttributes reports; this
		// method has no @Transactional.
		isEdit = permissionDao.isPermitEditMapById(mapAttrs.id, currentUser,PermissionType.READWRITE);
		if(isEdit) {
			isEdit = viewerMapDao.updateMapAttributes(mapAttrs);
		}
		return isEdit;
	}
	
	@Override
	public List<IportalAuthorizeEntity> getShareSetting(Integer id) {
		// Returns only user-level entries; group entries come from getMapPermissionGroups.
		return permissionDao.selectMapPermission(id);
	}

	@Override
	@Transactional
	public boolean updateShareSetting(Integer id, List<IportalAuthorizeEntity> shareSetting, User user) {
		String createuserName = viewerMapDao.selectUserNameByMapId(id);
		if(user != null && (user.isRole("ADMIN") || user.name.equals(createuserName))) {
			List<Integer> ids = new ArrayList<Integer>();
			ids.add(id);
			// addDefaultPermission adjusts the submitted list with the creator's name before the
			// old entries are deleted and the new ones inserted.
			shareSetting = new IportalPermissionUtils().addDefaultPermission(shareSetting, createuserName);
			permissionDao.deleteMapPermission(ids);
			permissionDao.insertMapPermissions(id, shareSetting);
			return true;
		}
		// A null user, or one who is neither ADMIN nor the creator, gets an HttpException carrying
		// status 401.
		throw new HttpException(HttpStatus.UNAUTHORIZED.value(), "no permission");
	}

	@Override
	public Integer getVisitCount(Integer id) {
		// Passes null for both time bounds to the range query.
		return viewerMapDao.selectVisitCountInTimeRange(id, null, null);
	}
	@Override
	@Transactional
	public boolean updateVisitCount(Integer id) {
		// Each visit is stored both as a timestamped row and as a counter increment; the result
		// reflects only the counter update.
		viewerMapDao.insertMapVisitTime(id, System.currentTimeMillis());
		return viewerMapDao.updateMapVisitCount(id);
	}

	@Override
	@Transactional
	public boolean updateShareSettings(List<Integer> ids, List<IportalAuthorizeEntity> shareSetting, User user) {
		// The same setting is applied to every id, and updateShareSetting throws for the first map
		// the user may not share, which ends the loop.
		for (int id : ids) {
			this.updateShareSetting(id, shareSetting,user);
		}
		return true;
	}

	@Override
	@Deprecated
	@Transactional
	public boolean updateStatusById(Integer id, ViewerMapStatus status, User currentUser) {
		boolean isEditable = permissionDao.isPermitEditMapById(id, currentUser, PermissionType.READWRITE);
		boolean isSuccessful = false;
		if (isEditable) {
			isSuccessful = viewerMapDao.updateMapStatus(id, status, currentUser);
		}
		return isSuccessful;
	}

	@Override
	@Deprecated
	@Transactional
	public boolean updateStatus(List<Integer> ids, ViewerMapStatus status, User currentUser) {
		// Per-map results are ignored, so any non-empty list returns true even if some updates
		// were denied.
		if (ids == null || ids.size() == 0) {
			return false;
		}
		for (int id : ids) {
			updateStatusById(id, status, currentUser);
		}
		return true;
	}

	@Override
	public boolean updateIsBottomMaps(List<Integer> ids, boolean isBottom) {
		boolean isSuccess = false;
		// A null or empty list returns false without calling the DAO.
		if (ids != null && ids.size() > 0) {
			isSuccess = viewerMapDao.updateIsBottomMaps(ids, isBottom);
		}
		return isSuccess;
	}
	
	@Override
	public boolean isLoaded(String mapId) {
		return viewerMapDao.isLoaded(mapId);
	}

	@Override
	public Integer getIServerMapId(String serviceUrl, String mapName) {
		return viewerMapDao.selectIServerMapId(serviceUrl, mapName);
	}

	@Override
	public boolean updateThumbnailByMapId(Integer mapId, String thumbBinary) {
		return viewerMapDao.updateThumbnailByMapId(mapId, thumbBinary);
	}

	@Override
	public List<Integer> getMapPermissionGroupIds(Integer mapId,User user) {
		return this.permissionDao.selectMapPermissionGroupIds(mapId, user);
	}

	@Override
	public List<IportalAuthorizeEntity> getMapPermissionGroups(Integer mapId) {
		return this.permissionDao.selectMapPermissionGroup(mapId);
	}

	@Override
	public Boolean getIsWritePermissionToMapByUser(Integer mapId, User user) {
		// Checks run in order and return at the first match: a GUEST READWRITE entry (which grants
		// write even to a null user), a READWRITE entry named after the user, the map's creator,
		// and finally the DAO's group-based check.
		if(mapId == null){
			return false;
		}else{
			List<IportalAuthorizeEntity> mapPermissions = this.permissionDao.selectMapPermission(mapId);
			for(IportalAuthorizeEntity entity : mapPermissions){
				if(entity.entityName.equals("GUEST") && entity.permissionType == PermissionType.READWRITE){
					return true;
				}else if(user != null && entity.entityName.equals(user.name) && entity.permissionType == PermissionType.READWRITE){
					return true;
				}
			}
			ViewerMap map = this.viewerMapDao.selectMapById(mapId);
			if(user != null && map != null && map.userName.equals(user.name)){
				return true;
			}else{
				return this.permissionDao.selectIsWritePermissionToResourceByUserCount(mapId, GroupResourceEntity.GroupResourceType.MAP, user);
			}
		}
		
	}
	/**
	 * Counts the visits of a map per calendar day between startTime and endTime,
	 * returning at most one year of days.
	 */
	@Override
	public List<MapDayVisit> getDayVisitCountInTimeRange(Integer mapId, long startTime, long endTime) {
		List<MapDayVisit> dayVisits = new ArrayList<MapDayVisit>();
		
		// The first day starts at local midnight of startTime's date, found by clearing the
		// Calendar and setting only year, month and date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTime);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		calendar.clear();
		calendar.set(year, month, day, 0, 0, 0);
		long start = calendar.getTimeInMillis();
		// Each pass covers one 24-hour span clamped to [startTime, endTime]; e.g. 10:30 on day 1
		// to 14:00 on day 2 gives two entries, counting 10:30 to 23:59:59.999 and then midnight to
		// 14:00.
		while(start <= endTime) {
			long end = start + millisPerDay - 1;
			long rangeStart = start;
			long rangeEnd = end;
			if(rangeStart < startTime) {
				rangeStart = startTime;
			}
			if(rangeEnd > endTime) {
				rangeEnd = endTime;
			}
			Integer count = viewerMapDao.selectVisitCountInTimeRange(mapId, rangeStart, rangeEnd);
			// Each entry is keyed by the unclamped day start, not by rangeStart.
			dayVisits.add(new MapDayVisit(start, count.intValue()));
			start = end + 1;
			// stop after one year of days
			if(dayVisits.size() > 365) {
				break;
			}
		}
		return dayVisits;
	}

	@Override
	public Integer getVisitRank(Integer mapId, Long startTime, Long endTime) {
		return viewerMapDao.selectVisitRank(mapId, startTime, endTime);
	}

}

/*
 * Coordinates scene records with their tag rows and permission entries across four DAOs. Writes
 * first check the caller's permission through permissionDao, then change the scene row. Tags are
 * replaced by deleting and re-inserting them, and permission entries are replaced only for admins
 * or the scene's owner. Reads load scenes and then attach tags or authorize settings one scene at
 * a time. The search methods change the SceneSearchParameter passed in and return it inside the
 * page with currentUser cleared.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneInfoAttributes;
import com.torrerio.iportal.web.commontypes.SceneSearchParameter;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.SceneInfoDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("sceneInfoComponent")
public class SceneInfoComponentImpl implements SceneInfoComponent {

	/**
	 * Static fields initialise in textual order, so the resource manager must come before the
	 * logger factory, and the factory before the logger.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			IPortalResource.class);
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
			resourceManager);
	private static LocLogger logger = locLoggerFactory
			.getLocLogger(SceneInfoComponentImpl.class);
	@Autowired
	private SceneInfoDao sceneInfoDao;
	@Autowired
	private TagDao tagDao;
	@Autowired
	private IportalPermissionDao permissionDao;
	@Autowired
	private DirectoryInfoDao directoryInfoDao;

	@Override
	@Transactional
	public boolean addSceneInfo(SceneInfo sceneInfo) {
		// Tags and permissions are written only when the scene row was inserted; otherwise false
		// is returned.
		if (sceneInfoDao.insertSceneInfo(sceneInfo)) {
			tagDao.insertSceneTags(sceneInfo.id, sceneInfo.userName,
					sceneInfo.tags);
			permissionDao.insertScenePermissions(sceneInfo.id,
					sceneInfo.authorizeSetting);
			return true;
		}
		return false;
	}

	@Override
	@Transactional
	public boolean addSceneInfos(List<SceneInfo> sceneInfos) {
		// Null or empty input returns false; each item then goes through addSceneInfo, and the
		// first item that is not stored makes this return false.
		if (sceneInfos == null || sceneInfos.size() == 0) {
			return false;
		}
		for (SceneInfo sceneInfo : sceneInfos) {
			// This is a direct call on the same object, so the whole batch runs in this method's
			// transaction. Returning false throws nothing, so items stored before the failing one
			// are kept unless the caller rolls back.
			if (!addSceneInfo(sceneInfo)) {
				return false;
			}
		}
		return true;
	}

	@Override
	@Transactional
	public boolean updateSceneInfo(SceneInfo sceneInfo, User user) {
		// 用户是否有权限去编辑
		if (!permissionDao.isPermitEditSceneById(sceneInfo.id, user,
				IportalAuthorizeEntity.PermissionType.READWRITE)) {
			logger.warn(String.format(
					"user %s has no permission to edit scene %s.", user.name,
					sceneInfo.name));
			return false;
		}

		// Tags are replaced as a whole for this one id. The new rows carry the editing user's
		// name, not the owner's.
		sceneInfoDao.updateSceneInfo(sceneInfo);
		final List<Integer> resourceIds = new ArrayList<>();
		resourceIds.add(sceneInfo.id);
		tagDao.deleteSceneTags(resourceIds);
		tagDao.insertSceneTags(sceneInfo.id, user.name, sceneInfo.tags);

		//只有admin和创建者才能修改权限
		String resourceOwnerId = sceneInfoDao
				.selectUserNameBySceneId(sceneInfo.id);
		if (ArrayUtils.contains(user.roles, "ADMIN")
				|| user.name.equals(resourceOwnerId)) {
			permissionDao.deleteScenePermissions(resourceIds);
			permissionDao.insertScenePermissions(sceneInfo.id,
					sceneInfo.authorizeSetting);
		}
		return true;
	}


	@Override
	@Transactional
	public boolean updateSceneInfoAttributes(SceneInfoAttributes attributes,
											 User user) {
		// 用户是否有权限去编辑
		if (!permissionDao.isPermitEditSceneById(attributes.id, user,
				IportalAuthorizeEntity.PermissionType.READWRITE)) {
			logger.warn(String.format(
					"user %s has no permission to edit sceneInfoAttributes %s.",
					user.name, attributes.name));
			return false;
		}

		// Same flow as updateSceneInfo, except that permission entries are never touched here.
		sceneInfoDao.updateSceneInfoAttributes(attributes);
		final List<Integer> resourceIds = new ArrayList<>();
		resourceIds.add(attributes.id);
		tagDao.deleteSceneTags(resourceIds);
		tagDao.insertSceneTags(attributes.id, user.name, attributes.tags);
		return true;
	}

	@Override
	public Page<SceneInfo> getSceneInfos(SceneSearchParameter searchParameter) {
		Page<SceneInfo> page = null;
		// Group ids are filled from the current user's name so the DAO query can match scenes
		// shared with those groups.
		if (searchParameter.currentUser != null) {
			searchParameter.groupIds = directoryInfoDao
					.getGroupIdsByCurrentUser(searchParameter.currentUser.name);
		}
		// For example, dirIds = [3] with no scenes in that directory returns an empty page at
		// once. groupIds, resourceIds and currentUser are cleared so the returned parameter does
		// not carry them.
		if (searchParameter.dirIds != null && searchParameter.dirIds.length > 0) {
			List resourceIds = directoryInfoDao.getResourceIdsByDirIds(
					Arrays.asList(searchParameter.dirIds),
                    BasicDirInfo.DirectoryResourceType.SCENE);
			if (resourceIds == null || resourceIds.size() <= 0) {
				page = new Page<SceneInfo>();
				searchParameter.groupIds = null;
				searchParameter.resourceIds = null;
				searchParameter.currentUser = null;
				page.setSearchParameter(searchParameter);
				return page;
			}
			searchParameter.resourceIds = resourceIds;
		} else if (searchParameter.isNotInDir != null
				&& searchParameter.isNotInDir) {
			searchParameter.resourceIds = directoryInfoDao
					.getResourceIdsByDirIds(null,
                            BasicDirInfo.DirectoryResourceType.SCENE);
		}
		// A failing query is logged and yields an empty page instead of an exception.
		try {
			page = sceneInfoDao.selectScenes(searchParameter);
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
		if (page == null) {
			page = new Page<SceneInfo>();
		}
		// Tags are loaded with one query per scene on the page.
		if (page.content != null && page.content.size() > 0) {
			for (SceneInfo sceneInfo : page.content) {
				sceneInfo.tags = tagDao.selectSceneTagsById(sceneInfo.id);
			}
		}

		// Only currentUser is cleared before the parameter is attached; the filled groupIds and
		// resourceIds stay visible to the caller.
		searchParameter.currentUser = null;
		page.setSearchParameter(searchParameter);
		return page;
	}

	@Override
	public SceneInfo getSceneInfoById(Integer sceneId) {
		SceneInfo sceneInfo = sceneInfoDao.selectSceneInfoById(sceneId);
		// An unknown id returns null without loading tags or permissions.
		if (sceneInfo != null) {
			sceneInfo.tags = tagDao.selectSceneTagsById(sceneId);
			// Authorize settings list the user entries first, then the group entries.
			List<IportalAuthorizeEntity> authorizeSetting = new ArrayList<>();
			authorizeSetting.addAll(permissionDao
					.selectScenePermissionByUser(sceneId));
			authorizeSetting.addAll(permissionDao
					.selectScenePermissionByGroup(sceneId));
			sceneInfo.authorizeSetting = authorizeSetting;
		}
		return sceneInfo;
	}

	@Override
	public Page<SceneInfo> getSceneInfosByUser(SceneSearchParameter parameter) {
		// The parameter goes to the DAO as given, with no group or directory filling. Each scene
		// gets authorize settings but no tags.
		Page<SceneInfo> page = sceneInfoDao.selectScenes(parameter);
		List<SceneInfo> sceneInfos = page.content;
		if (sceneInfos != null && sceneInfos.size() > 0) {
			for (SceneInfo si : sceneInfos) {
				List<IportalAuthorizeEntity> authorizeSetting = new ArrayList<IportalAuthorizeEntity>();
				authorizeSetting.addAll(permissionDao
						.selectScenePermissionByUser(si.id));
				authorizeSetting.addAll(permissionDao
						.selectScenePermissionByGroup(si.id));
				si.authorizeSetting = authorizeSetting;
			}
		}
		parameter.currentUser = null;
		page.setSearchParameter(parameter);
		return page;
	}

	@Override
	@Transactional
	public boolean deleteSceneInfos(List<Integer> sceneIds, User user) {
		// 检查用户是否有权限删除
		boolean hasPermission = hasDeletePermission(sceneIds, user);
		// 数据库删除数据
		if (hasPermission && sceneInfoDao.deleteSceneInfos(sceneIds)) {
			tagDao.deleteSceneTags(sceneIds);
			permissionDao.deleteScenePermissions(sceneIds);
			return true;
		} else {
			return false;
		}
	}

	@Override
	@Transactional
    public boolean deleteSceneInfo(Integer sceneId, User user) {
		// The single id is wrapped in a list so the batch permission check and DAO calls can be
		// reused.
		final ArrayList<Integer> sceneIds = new ArrayList<>();
		sceneIds.add(sceneId);
		boolean hasPermission = hasDeletePermission(sceneIds, user);
        if (hasPermission && sceneInfoDao.deleteSceneInfos(sceneIds)) {
            tagDao.deleteSceneTags(sceneIds);
            permissionDao.deleteScenePermissions(sceneIds);
            return true;
        } else {
            return false;
        }
    }

	/**
	 * Stops at the first id without DELETE permission and returns true for an empty list. Unboxing
	 * a null element throws NullPointerException.
	 */
	private boolean hasDeletePermission(List<Integer> sceneIds, User user) {
		for (Integer sceneId : sceneIds) {
			int id = sceneId;
			if (!permissionDao.isPermitEditSceneById(id, user,
                    IportalAuthorizeEntity.PermissionType.DELETE)) {
				return false;
			}
		}
		return true;
	}

    /**
     * @return true:有权限，false:无权限
     */
	@Override
    public boolean hasReadScenePermission(Integer sceneId, User user) {
        // Reading uses the same check as editing, asked with the READ permission type.
        if (!permissionDao.isPermitEditSceneById(sceneId, user, IportalAuthorizeEntity.PermissionType.READ)) {
            return false;
        }
        return true;
    }

	@Override
	@Transactional
	public boolean updateSceneShareSettings(List<Integer> resourcesId,
											List<IportalAuthorizeEntity> authorizeSettings, User user) {
		// Missing ids or user: nothing is changed.
		if (resourcesId == null || resourcesId.size() == 0 || user == null) {// 如果信息缺失,则返回
			return false;
		}
		IportalPermissionUtils iportalPermissionUtils = new IportalPermissionUtils();
		// Every scene must pass the admin-or-owner check before any share setting is touched, so
		// one foreign scene makes the call change nothing.
		if (isAdminOrOwner(resourcesId, user)) {
			// 遍历更新每个场景的共享
			for (Integer resourceId : resourcesId) {
				// 根据id获取到数据库中的场景,然后再获取到用户名
				String resourceOwnerId = sceneInfoDao
						.selectUserNameBySceneId(resourceId);
				List<Integer> resIds = new ArrayList<>();
				resIds.add(resourceId);// 用于删除场景的所有权限设置
				// Each pass starts from a copy of the given settings, and only this scene's
				// owner's default entry is added to it.
				List<IportalAuthorizeEntity> sceneSettings = iportalPermissionUtils
						.addDefaultPermission(authorizeSettings == null ? null
								: new ArrayList<>(authorizeSettings),
								resourceOwnerId);
				// 删除该场景的所有权限
				permissionDao.deleteScenePermissions(resIds);
				// 添加新的权限信息
				permissionDao.insertScenePermissions(resourceId,
						sceneSettings);
			}
			return true;
		}
		return false;
	}

	@Override
	public List<IportalAuthorizeEntity>  getSceneShareSetting(Integer sceneId) {
		// Same user-then-group merge as getSceneInfoById, but without loading the scene itself.
		List<IportalAuthorizeEntity> authorizeSetting = new ArrayList<>();
		authorizeSetting.addAll(permissionDao
				.selectScenePermissionByUser(sceneId));
		authorizeSetting.addAll(permissionDao
				.selectScenePermissionByGroup(sceneId));
		return authorizeSetting;
	}

	@Override
	public String getUserNameBySceneId(Integer sceneId) {
		String userName = null;
		// A null id returns null without a query.
		if (sceneId!=null) {
			userName = sceneInfoDao.selectUserNameBySceneId(sceneId);
		}
		return userName;
	}

	@Override
	public boolean updateSceneVisitCount(Integer sceneId) {
		return sceneInfoDao.updateSceneVisitCount(sceneId);
	}

	private boolean isAdminOrOwner(List<Integer> resourcesId, User user) {
		// Each scene's owner is looked up again here, so a share update queries every owner twice.
		for (Integer resourceId : resourcesId) {
			// 根据id获取到数据库中的场景,然后再获取到用户名
			String resourceOwnerId = sceneInfoDao
					.selectUserNameBySceneId(resourceId);
			// 判断是否为管理员或者该场景的创建者
			if (ArrayUtils.contains(user.roles, "ADMIN")
					|| user.name.equals(resourceOwnerId)) {// 如果是管理员或者是该场景的创建者
			} else {
				return false;
			}
		}
		return true;
	}

}

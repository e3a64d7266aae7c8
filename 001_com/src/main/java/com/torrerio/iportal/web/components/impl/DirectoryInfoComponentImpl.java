/*
 * Keeps a tree of directories that group map, service or scene resources, and handles creating,
 * renaming, reading, moving, reordering and deleting those directories and their links to
 * resources. Nearly all persistence goes through directoryInfoDao. The other DAOs are called only
 * to check or delete resource rows, tags and permissions, and the directory's type picks which of
 * them is used. Each directory has a level, an optional parent id, a type and a weight that orders
 * it among its siblings. New and moved directories take weights after the current maximum among
 * their siblings, and reordering shifts weights between two siblings. Failed checks in the
 * transactional operations throw HttpException with a bad-request status and a localized message.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.BasicDirInfo.DirectoryResourceType;
import com.torrerio.iportal.web.commontypes.DeleteDirOrResSetting;
import com.torrerio.iportal.web.commontypes.DirResSearchParameter;
import com.torrerio.iportal.web.commontypes.DirWeightSetting;
import com.torrerio.iportal.web.commontypes.DirWeightSetting.DirReplaceType;
import com.torrerio.iportal.web.commontypes.DirectoryInfo;
import com.torrerio.iportal.web.commontypes.DirectoryResource;
import com.torrerio.iportal.web.commontypes.DirectorySearchParameter;
import com.torrerio.iportal.web.commontypes.MoveDirOrResSetting;
import com.torrerio.iportal.web.components.DirectoryInfoComponent;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.SceneInfoDao;
import com.torrerio.iportal.web.dao.ServiceInfoDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.dao.ViewerMapDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 目录的增删改查
 *
 */
@Service("directoryInfoComponent")
public class DirectoryInfoComponentImpl implements DirectoryInfoComponent {

    @Autowired
    private DirectoryInfoDao directoryInfoDao;

    @Autowired
    private ViewerMapDao viewerMapDao;

    @Autowired
    private TagDao tagDao;

    @Autowired
    private IportalPermissionDao iportalPermissionDao;

    @Autowired
    private ServiceInfoDao serviceInfoDao;

    @Autowired
    private SceneInfoDao sceneInfoDao;

    /**
     * Static and shared by all instances; it turns IPortalResource message keys into the texts
     * carried by the HttpException instances thrown below.
     */
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    @Override
    public boolean addDirectory(BasicDirInfo dir) {
        // A null directory returns false and nothing is inserted.
        if (dir == null) {
            return false;
        }

        // With a parent, the weight is one past the largest weight among that parent's children.
        // Children weighted 1, 2 and 5 give the new directory 6.
        if (dir.parentDirId != null) {
            int maxWeight = directoryInfoDao.getMaxWeight(dir.parentDirId, null, null);
            dir.weight = maxWeight + 1;
        } else {
            // Without a parent, a weight is computed only for a typed level-1 directory, from the
            // maximum among top-level directories of that type. In every other case the caller's
            // weight is kept.
            if (dir.dirType != null && dir.dirLevel == 1) {
                int maxWeight = directoryInfoDao.getMaxWeight(null, dir.dirType, dir.dirLevel);
                dir.weight = maxWeight + 1;
            }
        }
        // The method returns true whatever the insert reports.
        directoryInfoDao.insertDirectoryInfo(dir);
        return true;
    }

    @Override
    public boolean verifyDirNameIsExist(Integer dirLevel, Integer parentDirId, String dirName,
            DirectoryResourceType dirType) {
        // Returns false without querying when both level and parent are null, or when the name is
        // null. The single name is wrapped in a list because the DAO method takes several names;
        // moveDirectories passes it many.
        if (dirLevel != null || parentDirId != null) {
            if (dirName == null) {
                return false;
            }
            List<String> dirNameList = new ArrayList<String>();
            dirNameList.add(dirName);
            return directoryInfoDao.verifyDirNameIsExist(dirLevel, parentDirId, dirNameList, dirType);
        }
        return false;
    }

    @Override
    public BasicDirInfo getDirInfoById(Integer dirId) {
        // A null id returns null without reaching the DAO.
        if (dirId == null) {
            return null;
        }
        return directoryInfoDao.getDirInfoById(dirId);
    }

    @Override
    @Transactional
    public boolean deleteDirectories(DeleteDirOrResSetting deleteDirOrResSetting) {
        // A null setting or an empty id list returns false before anything is read or deleted.
        if (deleteDirOrResSetting == null || deleteDirOrResSetting.ids == null
                || deleteDirOrResSetting.ids.size() == 0) {
            return false;
        }
        boolean isDeleteSuccess = false;
        DirectoryResourceType dirType = null;
        // The id list from getSubDirIds is what gets deleted below, in place of the raw input ids.
        List<Integer> subDirIds = directoryInfoDao.getSubDirIds(deleteDirOrResSetting.ids);
        // dirType ends up as the type of the last listed directory that exists. That one type then
        // decides how every resource found below is deleted.
        for (int dirId : deleteDirOrResSetting.ids) {
            BasicDirInfo basicDirInfo = directoryInfoDao.getDirInfoById(dirId);
            if (basicDirInfo != null) {
                dirType = basicDirInfo.dirType;
            }
        }
        // Resource ids are fetched before the directories are deleted because the lookup goes
        // through the directory ids.
        List<Integer> resourcesIds = directoryInfoDao.getResourceIdsByDirIds(subDirIds, null);// 根据目录id查询资源id
        isDeleteSuccess = directoryInfoDao.deleteDirectories(subDirIds);
        // When no resources are linked, the result is simply that of the directory deletion.
        if (isDeleteSuccess && resourcesIds != null && resourcesIds.size() > 0) {
            if (deleteDirOrResSetting.isDeleteResources) {
                isDeleteSuccess = deleteTypedResourceData(resourcesIds, dirType);
            }
            // This result replaces the one from deleteTypedResourceData, so the return value
            // reflects only the unlinking.
            isDeleteSuccess = directoryInfoDao.deleteDirResources(subDirIds, resourcesIds);
        }
        return isDeleteSuccess;
    }

    @Override
    @Transactional
    public boolean deleteDirsOrResources(DeleteDirOrResSetting deleteDirOrResSetting) {
        if (deleteDirOrResSetting == null) {
            return false;
        }
        // At least one of the directory-id and resource-id lists must be non-empty; otherwise the
        // method returns false.
        if ((deleteDirOrResSetting.ids == null || deleteDirOrResSetting.ids.size() == 0)
                && (deleteDirOrResSetting.resourceIds == null || deleteDirOrResSetting.resourceIds.size() == 0)) {
            return false;
        }
        DirectoryResourceType dirType = null;
        // With no parent, the ids are top-level directories, and the type comes from the last one
        // that exists.
        if (deleteDirOrResSetting.parentDirId == null) {// parentDirId=null删除目录
            for (int dirId : deleteDirOrResSetting.ids) {
                BasicDirInfo basicDirInfo = directoryInfoDao.getDirInfoById(dirId);
                if (basicDirInfo != null) {
                    dirType = basicDirInfo.dirType;
                }
            }
        } else {// parentDirId!=null删除目录或资源
            // With a parent, the type is taken from the parent. Every listed directory must be a
            // direct child of it, checked against the parent's child list, or a bad-request error
            // is thrown.
            BasicDirInfo basicDirInfo = directoryInfoDao.getDirInfoById(deleteDirOrResSetting.parentDirId);
            if (basicDirInfo != null) {
                dirType = basicDirInfo.dirType;
            }
            if (deleteDirOrResSetting.ids != null && deleteDirOrResSetting.ids.size() != 0) {
                DirectorySearchParameter searchParam = new DirectorySearchParameter();
                searchParam.parentDirId = deleteDirOrResSetting.parentDirId;
                Page<BasicDirInfo> directoryPage = directoryInfoDao.getDirectories(searchParam);
                List<Integer> dirIds = new ArrayList<Integer>();
                for (int i = 0; i < directoryPage.content.size(); i++) {
                    dirIds.add(directoryPage.content.get(i).id);
                }
                if (!dirIds.containsAll(deleteDirOrResSetting.ids)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRS_IS_NOT_IN_PARENTDIR));
                }
            }
        }
        // Before anything is deleted, checkDirType must accept the directories against the type
        // chosen above. After that, the same steps as deleteDirectories run: expand the ids,
        // collect linked resources, delete directories, then optionally delete resource data and
        // unlink.
        if (deleteDirOrResSetting.ids != null && deleteDirOrResSetting.ids.size() != 0) {
            MoveDirOrResSetting moveDirOrResSetting = new MoveDirOrResSetting();
            moveDirOrResSetting.subDirIds = deleteDirOrResSetting.ids;
            moveDirOrResSetting.type = dirType;
            boolean checkDirType = directoryInfoDao.checkDirType(moveDirOrResSetting);
            if (!checkDirType) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_MOVEDIR_DIRTYPE_IS_NOT_SAME));
            }
            List<Integer> subDirIds = directoryInfoDao.getSubDirIds(deleteDirOrResSetting.ids);
            List<Integer> resourcesIds = directoryInfoDao.getResourceIdsByDirIds(subDirIds, null);// 根据目录id查询资源id
            directoryInfoDao.deleteDirectories(subDirIds);
            if (resourcesIds != null && resourcesIds.size() > 0) {
                if (deleteDirOrResSetting.isDeleteResources) {
                    deleteTypedResourceData(resourcesIds, dirType);
                }
                directoryInfoDao.deleteDirResources(subDirIds, resourcesIds);
            }
        }
        // Loose resource ids are handled only when a parent is given; without a parent they are
        // ignored.
        if (deleteDirOrResSetting.parentDirId != null && deleteDirOrResSetting.resourceIds != null
                && deleteDirOrResSetting.resourceIds.size() > 0) {
            // Resource data is deleted before the membership check that follows.
            if (deleteDirOrResSetting.isDeleteResources) {
                deleteTypedResourceData(deleteDirOrResSetting.resourceIds, dirType);
            }
            List<Integer> selectDirIds = new ArrayList<Integer>();
            boolean checkAllAdd = false;
            selectDirIds.add(deleteDirOrResSetting.parentDirId);
            List<Integer> resourcesIds = directoryInfoDao.getResourceIdsByDirIds(selectDirIds, null);// 根据目录id查询资源id
            // If the parent has no linked resources, checkAllAdd stays false and the request is
            // rejected. Otherwise every requested id must already be linked to the parent; for
            // example, linked {3,4,7} with requested {4,9} is rejected.
            if (resourcesIds != null && resourcesIds.size() != 0) {
                checkAllAdd = resourcesIds.containsAll(deleteDirOrResSetting.resourceIds);
            }
            if (checkAllAdd) {
                directoryInfoDao.deleteDirResources(selectDirIds, deleteDirOrResSetting.resourceIds);
            } else {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRS_IS_NOT_IN_PARENTDIR));
            }
        }
        return true;
    }

    /**
     * 删除目录下的指定类型资源的相关数据表信息
     * 
     * @param resourcesIds
     * @param dirType 目录下的资源类型
     * @return
     */
    private boolean deleteTypedResourceData(List<Integer> resourcesIds, DirectoryResourceType dirType) {
        boolean isDeleteSuccess = false;
        // Each case deletes the resource rows, their tags and their permissions; SERVICE also
        // calls deleteMapInfo. A type with no case returns false, and a null type makes the enum
        // switch throw NullPointerException.
        switch (dirType) {
            case MAP:
                viewerMapDao.deleteMaps(resourcesIds);
                tagDao.deleteMapTags(resourcesIds);
                iportalPermissionDao.deleteMapPermission(resourcesIds);
                isDeleteSuccess = true;
                break;
            case SERVICE:
                serviceInfoDao.deleteServiceInfo(resourcesIds);
                tagDao.deleteServiceTags(resourcesIds);
                iportalPermissionDao.deleteServicePermission(resourcesIds);
                serviceInfoDao.deleteMapInfo(resourcesIds);
                isDeleteSuccess = true;
                break;
            case SCENE:
                sceneInfoDao.deleteSceneInfos(resourcesIds);
                tagDao.deleteSceneTags(resourcesIds);
                iportalPermissionDao.deleteScenePermissions(resourcesIds);
                isDeleteSuccess = true;
                break;
            default:
                break;
        }
        return isDeleteSuccess;
    }

    @Override
    public boolean updateDirName(BasicDirInfo info) {
        // A missing object or a missing name returns false without calling the DAO.
        if (info == null || info.dirName == null) {
            return false;
        }
        return directoryInfoDao.updateDirName(info);
    }

    @Override
    @Transactional
    public boolean addResourcesbyDirId(Integer dirId, List<Integer> resourceIds) {
        if (dirId == null || resourceIds == null || resourceIds.size() == 0) {
            return false;
        }
        boolean resourcesExistByType = false;
        // The directory's type picks the resource table used to confirm that the ids exist.
        BasicDirInfo basicDirInfo = directoryInfoDao.getDirInfoById(dirId);
        resourcesExistByType = resourcesExistByType(resourceIds, basicDirInfo.dirType);
        if (!resourcesExistByType) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        // The check is scoped by type, not by this directory, so a resource already filed in any
        // directory of this type is refused.
        boolean checkResourcesIsExistinDir = directoryInfoDao.checkResourcesIsExistinDir(resourceIds, basicDirInfo.dirType);
        if (checkResourcesIsExistinDir) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRRESOURCES_IS_IN_DIR));
        }
        // One link is inserted per id, in list order, and only after both checks pass.
        for (Integer resourceId : resourceIds) {
            directoryInfoDao.insertResourceIdbyDirId(dirId, resourceId);
        }
        return true;
    }

    /**
     * 校验资源 是否存在
     * 
     * @param resourceIds
     * @param dirType
     * @return
     */
    private boolean resourcesExistByType(List<Integer> resourceIds, DirectoryResourceType dirType) {
        boolean resourcesExistByType = false;
        // A type with no case leaves the result false, which the caller turns into a
        // resource-does-not-exist error.
        switch (dirType) {
            case MAP:
                resourcesExistByType = viewerMapDao.selectMapsIsExist(resourceIds);
                break;
            case SERVICE:
                resourcesExistByType = serviceInfoDao.selectServicesIsExist(resourceIds);
                break;
            case SCENE:
                resourcesExistByType = sceneInfoDao.selectScenesIsExist(resourceIds);
                break;
            default:
                break;
        }
        return resourcesExistByType;
    }

    @Override
    @Transactional
    public boolean deleteResources(Integer dirId, DeleteDirOrResSetting deleteDirOrResSetting) {
        if (dirId == null || deleteDirOrResSetting == null) {
            return false;
        }
        if (deleteDirOrResSetting.resourceIds == null || deleteDirOrResSetting.resourceIds.size() == 0) {
            return false;
        }

        boolean isDeleteResource = false;
        // The directory is read before unlinking so that its type is still known for the optional
        // data deletion.
        BasicDirInfo dirInfoById = directoryInfoDao.getDirInfoById(dirId);
        List<Integer> selectDirIds = new ArrayList<Integer>();
        selectDirIds.add(dirId);
        // If the DAO reports that unlinking failed, the method returns false and no resource data
        // is touched.
        isDeleteResource = directoryInfoDao.deleteDirResources(selectDirIds, deleteDirOrResSetting.resourceIds);
        if (!isDeleteResource) {
            return false;
        }

        // The outcome of the typed deletion is assigned but not used; true is returned either way.
        if (deleteDirOrResSetting.isDeleteResources) {
            isDeleteResource = deleteTypedResourceData(deleteDirOrResSetting.resourceIds, dirInfoById.dirType);
            return true;
        }

        return true;
    }

    @Override
    public Page<BasicDirInfo> getDirectories(DirectorySearchParameter searchParam) {
        Page<BasicDirInfo> directoryPage = directoryInfoDao.getDirectories(searchParam);
        // A null page from the DAO is replaced by an empty Page, so callers never receive null.
        if (directoryPage == null) {
            directoryPage = new Page<BasicDirInfo>();
        }
        return directoryPage;
    }

    @Override
    public DirectoryInfo getDirectoryInfo(Integer lastDirId, User currentuser) {
        if (lastDirId == null) {
            return null;
        }
        DirectoryInfo directoryInfo = new DirectoryInfo();
        directoryInfo.basicDirInfo = directoryInfoDao.getDirInfoById(lastDirId);
        // An unknown id becomes a bad-request error naming basicDirInfo, not a null result.
        if (directoryInfo.basicDirInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "basicDirInfo"));
        }
        DirectorySearchParameter searchParam = new DirectorySearchParameter();
        searchParam.parentDirId = lastDirId;
        // Only direct children are listed, found by searching with this directory as parent.
        directoryInfo.basicDirInfos = directoryInfoDao.getDirectories(searchParam).content;
        List<Integer> selectDirIds = new ArrayList<Integer>();// 根据目录id查询资源id
        selectDirIds.add(lastDirId);
        List<Integer> resourceIds = directoryInfoDao.getResourceIdsByDirIds(selectDirIds, null);
        Map<String, Object> searchParamMap = new HashMap<String, Object>();
        // Resources are queried only when the directory has linked ids; otherwise dirResources is
        // left unset.
        if (resourceIds != null && resourceIds.size() > 0) {
            searchParamMap.put("resourceIds", resourceIds);
            // The map keys are what the type-specific DAO queries read. groupIds is added only for
            // a non-null user, while currentUser is put in even when it is null.
            searchParamMap.put("currentUser", currentuser);
            if (currentuser != null) {
                List<Integer> groupIds = directoryInfoDao.getGroupIdsByCurrentUser(currentuser.name);
                searchParamMap.put("groupIds", groupIds);
            }
            // The directory's type picks which resource query fills dirResources.
            switch (directoryInfo.basicDirInfo.dirType) {
                case MAP:
                    directoryInfo.dirResources = directoryInfoDao.getMapsOfDirId(searchParamMap);
                    break;
                case SERVICE:
                    directoryInfo.dirResources = directoryInfoDao.getServicesOfDirId(searchParamMap);
                    break;
                case SCENE:
                    directoryInfo.dirResources = directoryInfoDao.getScenesOfDirId(searchParamMap);
                    break;
                default:
                    break;
            }
        }
        return directoryInfo;
    }

    @Override
    @Transactional
    public boolean moveDirectories(MoveDirOrResSetting moveDirOrResSetting) {

        // A null parent means the target is the top level (level 1), and the caller's type is
        // kept. Otherwise type and level come from the parent, so a parent at level 2 makes the
        // moved directories level 3.
        if (moveDirOrResSetting.parentDirId == null) {
            moveDirOrResSetting.dirLevel = 1;
        } else {
            BasicDirInfo parentDir = directoryInfoDao.getDirInfoById(moveDirOrResSetting.parentDirId);
            moveDirOrResSetting.type = parentDir.dirType;
            moveDirOrResSetting.dirLevel = parentDir.dirLevel + 1;
        }
        moveDirOrResSetting.updateTime = System.currentTimeMillis();

        if (moveDirOrResSetting.subDirIds != null && moveDirOrResSetting.subDirIds.size() > 0) {
            // The moved directories must match the target type. Their names must also not clash
            // with names already at the target level and parent, or a bad-request error is thrown.
            boolean checkDirType = directoryInfoDao.checkDirType(moveDirOrResSetting);
            if (!checkDirType) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_MOVEDIR_DIRTYPE_IS_NOT_SAME));
            }
            List<String> selectDirNames = directoryInfoDao.selectDirNames(moveDirOrResSetting.subDirIds);
            boolean verifyDirNameIsExist = directoryInfoDao.verifyDirNameIsExist(moveDirOrResSetting.dirLevel,
                    moveDirOrResSetting.parentDirId, selectDirNames, moveDirOrResSetting.type);
            if (verifyDirNameIsExist) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRNAME_IS_EXIST_IN_SAMEDIRLEVEL));
            }

            // 移动目录
            List<MoveDirOrResSetting> updateSettingList = new ArrayList<MoveDirOrResSetting>();
            // The list starts with the move itself, followed by one setting per directory that has
            // children anywhere below the moved ones. This lets every descendant's level follow
            // the new depth.
            updateSettingList.add(moveDirOrResSetting);
            List<MoveDirOrResSetting> subDirMoveSettings = buildSubDirMoveSettings(moveDirOrResSetting.dirLevel,
                    moveDirOrResSetting.subDirIds);
            updateSettingList.addAll(subDirMoveSettings);
            for (MoveDirOrResSetting updateSetting : updateSettingList) {
                // The maximum sibling weight is read before the move. The moved ids then take
                // weights after it in list order: a maximum of 4 and three ids give 5, 6 and 7.
                int maxWeight = directoryInfoDao.getMaxWeight(updateSetting.parentDirId, updateSetting.type,
                        updateSetting.dirLevel);
                directoryInfoDao.moveDirectory(updateSetting);
                int i = 1;
                for (int dirId : updateSetting.subDirIds) {
                    DirWeightSetting dirWeightSetting = new DirWeightSetting();
                    dirWeightSetting.dirId = dirId;
                    dirWeightSetting.weight = maxWeight + i;
                    dirWeightSetting.updateTime = System.currentTimeMillis();
                    directoryInfoDao.updateDirWeight(dirWeightSetting);
                    i++;
                }
            }

        }

        if (moveDirOrResSetting.resourceIds != null && moveDirOrResSetting.resourceIds.size() > 0) {
            // Each resource must already be filed in a directory of this type, and none may
            // already sit in the target parent. Only then are the links rewritten to the new
            // parent.
            boolean checkResourceIsExist = directoryInfoDao.checkResourceInDir(moveDirOrResSetting.resourceIds,
                    moveDirOrResSetting.type);// 检查资源是否已在目录中，不在则不移动
            if (!checkResourceIsExist) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRRESOURCES_IS_NOT_IN_DIR));
            }
            boolean checkResourcesIsExistinDir = directoryInfoDao.checkResourceIsExist(moveDirOrResSetting.resourceIds,
                    moveDirOrResSetting.parentDirId);
            if (checkResourcesIsExistinDir) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRRESOURCES_IS_IN_DIR));
            }
            directoryInfoDao.updateDirResources(moveDirOrResSetting);// 移动资源
        }

        return true;
    }

    /**
     * 构造需要移动下级目录的setting
     * 
     * @param dirLevel 本次移动目录的dirLevel
     * @param subDirIds 本次移动目录里的子目录dirId list
     * @return
     */
    private List<MoveDirOrResSetting> buildSubDirMoveSettings(Integer dirLevel, List<Integer> subDirIds) {
        // Walks the moved directories breadth-first, one level per pass. Each directory with
        // children yields a setting that names it as the parent, lists those children, and gives
        // them level dirLevel plus the pass number. Moving to level 2 therefore puts children at 3
        // and grandchildren at 4.
        List<MoveDirOrResSetting> settings = new ArrayList<MoveDirOrResSetting>();

        int maxLevel = directoryInfoDao.getMaxLevel();
        List<Integer> lastSubDirIds = new ArrayList<Integer>();
        lastSubDirIds.addAll(subDirIds);
        List<Integer> nextSubDirIds = new ArrayList<Integer>();
        // getMaxLevel bounds the number of passes. Once a pass finds no children, the lists stay
        // empty and the remaining passes do nothing.
        for (int i = 1; i <= maxLevel; i++) {
            for (int lastSubDirId : lastSubDirIds) {
                List<Integer> levelSubDirIds = directoryInfoDao.getSubDirIdsByParentId(lastSubDirId);
                if (levelSubDirIds != null && levelSubDirIds.size() > 0) {
                    nextSubDirIds.addAll(levelSubDirIds);
                    MoveDirOrResSetting moveDirOrResSetting = new MoveDirOrResSetting();
                    moveDirOrResSetting.dirLevel = dirLevel + i;
                    moveDirOrResSetting.parentDirId = lastSubDirId;

                    moveDirOrResSetting.subDirIds = levelSubDirIds;
                    moveDirOrResSetting.updateTime = System.currentTimeMillis();
                    settings.add(moveDirOrResSetting);
                }
            }
            // The children found in this pass become the parents for the next pass; the other list
            // is cleared for reuse.
            lastSubDirIds.clear();
            lastSubDirIds.addAll(nextSubDirIds);
            nextSubDirIds.clear();
        }

        return settings;
    }

    @Override
    public Page<DirectoryResource> getAvailableResourcesbyDirId(DirResSearchParameter searchParam) {
        Page<DirectoryResource> avilableResourcesbyDirId = null;
        // Group ids are looked up only when a user is present.
        if (searchParam.currentUser != null) {
            List<Integer> groupIds = directoryInfoDao.getGroupIdsByCurrentUser(searchParam.currentUser.name);
            searchParam.groupIds = groupIds;
        }
        // The type-specific query receives the ids of every resource already filed in a directory
        // of this type, along with the user and the user's groups.
        List<Integer> resourceIds = directoryInfoDao.getResourceIdsByDirIds(null, searchParam.type);// 获取所有已添加到目录的资源id
        searchParam.resourceIds = resourceIds;
        switch (searchParam.type) {
            case MAP:
                avilableResourcesbyDirId = directoryInfoDao.getAvailableMapsbyDirId(searchParam);
                break;
            case SERVICE:
                avilableResourcesbyDirId = directoryInfoDao.getAvailableServicesbyDirId(searchParam);
                break;
            case SCENE:
                avilableResourcesbyDirId = directoryInfoDao.getAvailableScenesbyDirId(searchParam);
                break;
            default:
                break;
        }
        // An unmatched type or a null result still yields an empty Page.
        if (avilableResourcesbyDirId == null) {
            avilableResourcesbyDirId = new Page<DirectoryResource>();
        }

        // These fields were filled here, and they are cleared on the caller's object before it is
        // attached to the page. The page therefore carries back only the caller's own criteria.
        searchParam.groupIds = null;
        searchParam.resourceIds = null;
        searchParam.currentUser = null;
        avilableResourcesbyDirId.setSearchParameter(searchParam);
        return avilableResourcesbyDirId;
    }

    @Override
    @Transactional
    public boolean updateDirWeight(DirWeightSetting dirWeightSetting) {
        // dirId is the directory being moved and originalDirId is the sibling whose place it
        // takes. Both must share level and type.
        BasicDirInfo sourceDir = directoryInfoDao.getDirInfoById(dirWeightSetting.dirId);
        BasicDirInfo targetDir = directoryInfoDao.getDirInfoById(dirWeightSetting.originalDirId);
        if (!sourceDir.dirLevel.equals(targetDir.dirLevel) || !sourceDir.dirType.equals(targetDir.dirType)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRS_IS_NOT_IN_SAME_PARENTDIR));
        } else if ((sourceDir.parentDirId == null && targetDir.parentDirId != null)
                || (sourceDir.parentDirId != null && !sourceDir.parentDirId.equals(targetDir.parentDirId))) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRS_IS_NOT_IN_SAME_PARENTDIR));
        }
        // This object is a lookup key (level, type and parent). buildWeightUpdates sets its weight
        // for each slot it resolves.
        BasicDirInfo basicDirInfo = new BasicDirInfo();
        basicDirInfo.dirLevel = sourceDir.dirLevel;
        basicDirInfo.dirType = sourceDir.dirType;
        basicDirInfo.parentDirId = sourceDir.parentDirId;
        List<DirWeightSetting> dirWeightSettings = new ArrayList<DirWeightSetting>();
        // When moving up, every weight from the target's to the source's is visited. For example,
        // with source 5 and target 2, weights 2, 3 and 4 become 3, 4 and 5, and the source becomes
        // 2.
        if (sourceDir.weight > targetDir.weight) {
            for (int sourWeight = targetDir.weight; sourWeight <= sourceDir.weight; sourWeight++) {
                dirWeightSetting.type = DirWeightSetting.DirReplaceType.before;
                List<DirWeightSetting> buildWeightUpdates = buildWeightUpdates(basicDirInfo, dirWeightSetting.type, sourceDir.weight,
                        targetDir.weight, sourWeight);
                dirWeightSettings.addAll(buildWeightUpdates);
            }
        } else {
            // When moving down, the range runs from the source's weight to the target's. With
            // source 2 and target 5, weights 3, 4 and 5 become 2, 3 and 4, and the source becomes
            // 5; equal weights leave the source unchanged.
            for (int sourWeight = sourceDir.weight; sourWeight <= targetDir.weight; sourWeight++) {
                dirWeightSetting.type = DirWeightSetting.DirReplaceType.after;
                List<DirWeightSetting> buildWeightUpdates = buildWeightUpdates(basicDirInfo, dirWeightSetting.type, sourceDir.weight,
                        targetDir.weight, sourWeight);
                dirWeightSettings.addAll(buildWeightUpdates);
            }
        }
        // All updates are built first, so that each lookup by weight sees the original weights.
        // Writes start only after every directory id has been resolved.
        for (DirWeightSetting dirweightSetting : dirWeightSettings) {
            directoryInfoDao.updateDirWeight(dirweightSetting);
        }
        return true;
    }

    /**
     * 构造待更新目录的权重参数
     * 
     * @param basicDirInfo
     * @param reversalWeightType 目录反转类型
     * @param sourceDirWeight 本次待移动目录的原权重
     * @param targetDirWeight 本次待移动目录后权重
     * @param originalWeight
     * @return
     */
    private List<DirWeightSetting> buildWeightUpdates(BasicDirInfo basicDirInfo, DirReplaceType reversalWeightType,
            Integer sourceDirWeight, Integer targetDirWeight, int originalWeight) {
        List<DirWeightSetting> dirWeightSettings = new ArrayList<DirWeightSetting>();
        // This mutates the shared key object; the directory is then found by level, type, parent
        // and this weight.
        basicDirInfo.weight = originalWeight;
        Integer sourWeightDirId = directoryInfoDao.getDirId(basicDirInfo);
        // A slot with no directory (null or 0) produces an empty list, so gaps in the weights are
        // skipped.
        if (sourWeightDirId != null && sourWeightDirId != 0) {
            // The directory at the source's weight is moved to the target weight. Every other
            // directory shifts one place toward the gap: up by one for before and down by one for
            // after.
            if (originalWeight == sourceDirWeight) {
                DirWeightSetting dirWeightSetting = new DirWeightSetting();
                dirWeightSetting.dirId = sourWeightDirId;
                dirWeightSetting.weight = (int) targetDirWeight;
                dirWeightSetting.updateTime = System.currentTimeMillis();
                dirWeightSettings.add(dirWeightSetting);
            } else {
                DirWeightSetting dirWeightSetting = new DirWeightSetting();
                dirWeightSetting.dirId = sourWeightDirId;
                if (reversalWeightType == DirReplaceType.before) {
                    dirWeightSetting.weight = originalWeight + 1;
                } else {
                    dirWeightSetting.weight = originalWeight - 1;
                }
                dirWeightSetting.updateTime = System.currentTimeMillis();
                dirWeightSettings.add(dirWeightSetting);
            }
        }
        return dirWeightSettings;
    }
}

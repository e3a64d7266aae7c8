/*
 * Manages registered service records and the rows that hang off them: tags, permissions, derived
 * maps and scenes, and the root URLs that services are scanned from. All storage goes through the
 * injected DAOs. Adding a service inserts the service row first and then writes the tags,
 * permissions, maps and scenes that are keyed by its id. Reads add tags or permission lists to DAO
 * results, and getServiceInfos clears its internal query fields from the search parameter before
 * attaching it to the returned page. Deletes check DELETE permission on every id before removing
 * anything, and root URL deletes also remove the services and rows found under those roots.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.BatchRegisterSetting;
import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.SceneInfoDao;
import com.torrerio.iportal.web.dao.ServiceInfoDao;
import com.torrerio.iportal.web.dao.ServiceRootUrlDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.dao.ViewerMapDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.AbstractServiceBatchRegister;
import com.torrerio.iportal.web.utils.BatchTaskRate;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.LayerAnalyzerUtils;
import com.torrerio.iportal.web.utils.ServiceBatchRegisterGenerator;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Holds no state of its own apart from the injected DAOs and the static localized logger.
 */
@Service("serviceInfoComponent")
public class ServiceInfoComponentImpl implements ServiceInfoComponent {

    /**
     * Log messages are resolved through the IPortalResource message bundle.
     */
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory
            .getLocLogger(ServiceInfoComponentImpl.class);

    @Autowired
    private ServiceInfoDao serviceInfoDao;

    @Autowired
    private ServiceRootUrlDao serviceRootUrlDao;

    @Autowired
    private TagDao tagDao;

    @Autowired
    private IportalPermissionDao permissionDao;

    @Autowired
    private ViewerMapDao viewerMapDao;

    @Autowired
    private SceneInfoDao sceneInfoDao;

    @Autowired
    private DirectoryInfoDao directoryInfoDao;

    @Override
    @Transactional
    public boolean addServiceInfo(ServiceInfo serviceInfo) {
        if (serviceInfo != null) {
            serviceInfoDao.insertServiceInfo(serviceInfo);
            tagDao.insertServiceTags(serviceInfo.getId(), serviceInfo.getUserName(), serviceInfo.getTags());
            permissionDao.insertServicePermissions(serviceInfo.getId(), serviceInfo.getAuthorizeSetting());
            insertMaps(serviceInfo);
            insertScenes(serviceInfo);
        }
        return true;
    }

    /**
     * Builds one ViewerMap per name in addedMapNames from the service's link page, proxied URL and
     * type. Each map is owned by the service's user and gets the same tags and permissions as the
     * service.
     */
    private void insertMaps(ServiceInfo serviceInfo) {
        // A null or empty name list means no maps are to be created.
        if (serviceInfo.addedMapNames == null || serviceInfo.addedMapNames.size() == 0) {
            return;
        }

        for (String mapName : serviceInfo.addedMapNames) {
            try {
                ViewerMap map = LayerAnalyzerUtils.buildMap(serviceInfo.linkPage, serviceInfo.proxiedUrl, mapName, serviceInfo.type, null);
                map.userName = serviceInfo.userName;
                viewerMapDao.insertMap(map);
                tagDao.insertMapTags(map.getId(), map.getUserName(), serviceInfo.tags);
                permissionDao.insertMapPermissions(map.getId(), serviceInfo.authorizeSetting);
            } catch (ClientProtocolException e) {
                logger.warn(e.getMessage(), e);
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
            }
        }
    }

    /**
     * Creates scenes the same way insertMaps creates maps, but each scene is read from the URL
     * chosen by getAnalysisUrl. Scene failures are logged and skipped in the same way.
     */
    private void insertScenes(ServiceInfo serviceInfo) {
        if (serviceInfo.addedSceneNames == null || serviceInfo.addedSceneNames.size() == 0) {
            return;
        }
        for (String sceneName : serviceInfo.addedSceneNames) {
            try {
                SceneInfo sceneInfo = LayerAnalyzerUtils.analysisRestScene(sceneName, getAnalysisUrl(serviceInfo), null);
                sceneInfo.userName = serviceInfo.userName;
                sceneInfoDao.insertSceneInfo(sceneInfo);
                tagDao.insertSceneTags(sceneInfo.id,sceneInfo.userName,serviceInfo.tags);
                permissionDao.insertScenePermissions(sceneInfo.id,serviceInfo.authorizeSetting);
            } catch (ClientProtocolException e) {
                logger.warn(e.getMessage(), e);
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
            }
        }
    }

    private String getAnalysisUrl(ServiceInfo serviceInfo) {
        // Uses the global portal setting. When a service proxy is configured and enabled, scenes
        // are analysed through the service's proxied URL; otherwise they are analysed through its
        // link page.
        IportalServiceProxy serviceProxy = IportalSettingManager.getInstance().getIportalSetting().serviceProxy;
        if (serviceProxy != null && serviceProxy.enable) {
            return serviceInfo.proxiedUrl;
        } else {
            return serviceInfo.linkPage;
        }
    }

    @Override
    public BatchTaskRate batchRegister(BatchRegisterSetting setting, User currentUser) {
        // The generator picks a register implementation from the setting. It is handed this
        // component so that it can call back into it, and the returned BatchTaskRate comes
        // straight from that register.
        AbstractServiceBatchRegister serviceBatchRegister = ServiceBatchRegisterGenerator.getInstance().generate(setting);
        serviceBatchRegister.setServiceInfoComponent(this);
        return serviceBatchRegister.batchRegister(setting, currentUser);
    }

    @Override
    @Transactional
    public Page<ServiceInfo> getServiceInfos(ServiceSearchParameter serchParameter) {
        Page<ServiceInfo> page = null;
        // Looks up the group ids of the current user by name before the query runs.
        if (serchParameter.currentUser != null) {
            serchParameter.groupIds = directoryInfoDao.getGroupIdsByCurrentUser(serchParameter.currentUser.name);
        }

        // A directory filter narrows the query to the SERVICE resources found in those
        // directories.
        if (serchParameter.dirIds != null && serchParameter.dirIds.length > 0) {
            List resourceIdsByDirIds = directoryInfoDao.getResourceIdsByDirIds(Arrays.asList(serchParameter.dirIds), BasicDirInfo.DirectoryResourceType.SERVICE);
            //如果文件夹为空，那么直接返回空结果
            if (resourceIdsByDirIds == null || resourceIdsByDirIds.size() <= 0) {
                // The early return clears the same internal fields as the normal path, so both
                // paths return the parameter in the same form.
                page = new Page<>();
                serchParameter.groupIds = null;
                serchParameter.resourceIds = null;
                serchParameter.currentUser = null;
                page.setSearchParameter(serchParameter);
                return page;
            }
            serchParameter.resourceIds = resourceIdsByDirIds;
        } else if (serchParameter.isNotInDir != null && serchParameter.isNotInDir) {
            //不在文件夹里面
            serchParameter.resourceIds = directoryInfoDao.getResourceIdsByDirIds(null, BasicDirInfo.DirectoryResourceType.SERVICE);
        }

        try {
            // A query failure is logged and treated as no results, so the caller gets an empty
            // page instead of an exception.
            page = serviceInfoDao.selectServiceInfos(serchParameter);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }

        if (page == null)
            page = new Page<>();
        if (page.content != null && page.content.size() > 0) {
            // Tags are loaded with one extra query per service on the page.
            for (ServiceInfo serviceInfo : page.content) {
                serviceInfo.setTags(tagDao.selectServiceTagsById(serviceInfo.getId()));
            }
        }
        // groupIds, resourceIds and currentUser were filled for the query only, so they are nulled
        // before the parameter goes back to the caller with the page.
        serchParameter.groupIds = null;
        serchParameter.resourceIds = null;
        serchParameter.currentUser = null;
        page.setSearchParameter(serchParameter);
        return page;
    }

    @Override
    @Transactional
    public Page<ServiceInfo> getServiceInfosByUser(ServiceSearchParameter searchParameter) {
        Page<ServiceInfo> serviceInfoPage = serviceInfoDao.selectServiceInfos(searchParameter);
        List<ServiceInfo> serviceInfos = serviceInfoPage.content;
        if (serviceInfos != null && serviceInfos.size() > 0) {
            for (ServiceInfo serviceInfo : serviceInfos) {
                List<IportalAuthorizeEntity> sharesets = new ArrayList<>();
                sharesets.addAll(permissionDao.selectServicePermission(serviceInfo.getId()));
                sharesets.addAll(permissionDao.selectServicePermissionGroup(serviceInfo.getId()));
                serviceInfo.setAuthorizeSetting(sharesets);
            }
        }

        searchParameter.currentUser = null;
        serviceInfoPage.setSearchParameter(searchParameter);
        return serviceInfoPage;
    }

    @Override
    public List<ServiceInfo> getServiceInfosByIsBatch(Boolean isBatch) {
        return serviceInfoDao.selectServiceInfosByIsBatch(isBatch);
    }

    @Override
    @Transactional
    //注意dao层方法选择顺序
    public boolean deleteServiceInfos(List<Integer> ids, User currentUser) {
        if (hasDeletePermission(ids, currentUser)) {
            // Tags, permissions and map info are removed only after the service delete reports
            // success; otherwise the method returns false and those rows are left in place.
            if (serviceInfoDao.deleteServiceInfo(ids)) {
                tagDao.deleteServiceTags(ids);
                permissionDao.deleteServicePermission(ids);
                serviceInfoDao.deleteMapInfo(ids);
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first id the user may not delete. For example, with ids [3, 7] where only 3 is
     * deletable, it returns false. An empty list returns true.
     */
    private boolean hasDeletePermission(List<Integer> ids, User currentUser) {
        for (int id : ids) {
            if (!permissionDao.isPermitEditServiceById(id, currentUser, IportalAuthorizeEntity.PermissionType.DELETE)) {
                return false;
            }
        }
        return true;
    }


    @Override
    @Transactional
    public ServiceInfo getServiceInfoById(Integer id) {
        ServiceInfo serviceInfo = serviceInfoDao.selectServiceInfoById(id);
        if (serviceInfo != null) {
            serviceInfo.setTags(tagDao.selectServiceTagsById(id));
            List<IportalAuthorizeEntity> sharesets = new ArrayList<>();
            sharesets.addAll(permissionDao.selectServicePermission(id));
            sharesets.addAll(permissionDao.selectServicePermissionGroup(id));
            serviceInfo.setAuthorizeSetting(sharesets);
        }
        return serviceInfo;
    }

    @Override
    @Transactional
    public boolean updateServiceInfo(Integer id, ServiceInfo info, User currentUser) {
        //先从权限信息中判断用户是否时拥有编辑权限的,有编辑权限才继续
        if (permissionDao.isPermitEditServiceById(id, currentUser, IportalAuthorizeEntity.PermissionType.READWRITE)) {
            serviceInfoDao.updateServiceInfo(info);
            // Tags are replaced rather than merged: the old set is deleted and the new set is
            // inserted under the name in info.
            tagDao.deleteServiceTags(id);
            tagDao.insertServiceTags(id, info.getUserName(), info.getTags());
            String ownerName = serviceInfoDao.selectUserName(id);
            if (currentUser.name.equals(ownerName)) {
                List<Integer> serviceIds = new ArrayList<Integer>();
                serviceIds.add(id);
                permissionDao.deleteServicePermission(serviceIds);
                permissionDao.insertServicePermissions(id, info.authorizeSetting);
            }
            return true;
        } else {
            // The warning names the service by the title passed in, not by the stored title.
            logger.warn(String.format("user %s has no permission to edit service %s.", currentUser.name, info.getResTitle()));
            return false;
        }
    }

    @Override
    @Transactional
    //注意dao层方法选择顺序
    public boolean deleteServiceInfo(Integer id, User currentUser) {
        List<Integer> ids = new ArrayList<>();
        ids.add(id);
        if (hasDeletePermission(ids, currentUser)) {
            if (serviceInfoDao.deleteServiceInfo(ids)) {
                tagDao.deleteServiceTags(ids);
                permissionDao.deleteServicePermission(ids);
                serviceInfoDao.deleteMapInfo(ids);
                return true;
            }
        }
        return false;
    }

    @Override
    public Boolean isEnable(Integer id) {
        return serviceInfoDao.isEnable(id);
    }

    @Override
    public Boolean isRegistered(String url) {
        return serviceInfoDao.isRegistered(url);
    }

    @Override
    public boolean updateEnable(List<Integer> ids, Boolean enable) {
        return serviceInfoDao.updateEnable(ids, enable);
    }

    @Override
    @Transactional
    public boolean updateShareSettings(List<Integer> serviceIds, List<IportalAuthorizeEntity> shareSettings, User currentUser) {
        // Returns false only for a missing user or an empty or null id list. Otherwise it returns
        // true, even when every id is skipped for lack of rights.
        if (serviceIds == null || serviceIds.size() == 0 || currentUser == null) {
            return false;
        }
        // One helper instance is reused for all ids in the loop.
        IportalPermissionUtils permissionUtils = new IportalPermissionUtils();
        for (Integer id : serviceIds) {
            String ownerName = serviceInfoDao.selectUserName(id);
            // Admins and the owner of the service may change its sharing. Other ids are logged and
            // skipped while the loop goes on.
            if (ArrayUtils.contains(currentUser.roles, "ADMIN") || currentUser.name.equals(ownerName)) {
                List<Integer> stringIds = new ArrayList<>();
                stringIds.add(id);
                // Default permissions for the owner are added to a copy of the list before the old
                // rows are replaced. Each id starts again from the given list.
                List<IportalAuthorizeEntity> idShareSettings = permissionUtils.addDefaultPermission(
                        shareSettings == null ? null : new ArrayList<>(shareSettings), ownerName);
                // Old permission rows for the id are deleted before the new list is inserted.
                permissionDao.deleteServicePermission(stringIds);
                permissionDao.insertServicePermissions(id, idShareSettings);
            } else {
                logger.warn(String.format("current user %s has no permission to edit service's(id is %d) sharesetting.", currentUser.name, id));
            }
        }
        return true;
    }

    @Override
    public List<IportalAuthorizeEntity> getShareSetting(Integer id) {
        // Returns only user-level permissions, without the group entries that getServiceInfoById
        // adds.
        return permissionDao.selectServicePermission(id);
    }

    @Override
    public Boolean isOffline(Integer serviceId) {
        return serviceInfoDao.isOffline(serviceId);
    }

    @Override
    public boolean updateOfflineById(Integer serviceId, Boolean offline) {
        return serviceInfoDao.updateOffline(serviceId, offline);
    }

    @Override
    public CheckStatus getCheckStatus(Integer serviceId) {
        return serviceInfoDao.selectCheckStatus(serviceId);
    }

    @Override
    @Transactional
    public boolean updateCheckStatus(List<Integer> serviceIds, CheckInfo checkInfo, User updatedUser) {
        // The same timestamp is written as both the create time and the update time of every
        // listed service, inside the same transaction as the status change.
        Long updateTime = System.currentTimeMillis();
        serviceInfoDao.updateServicesCreateTimeAndUpdateTime(serviceIds,updateTime,updateTime);
        return serviceInfoDao.updateCheckStatus(serviceIds, checkInfo, updatedUser);
    }

    @Override
    public boolean updateCheckStatusById(Integer serviceId, CheckInfo checkInfo, User updatedUser) {
        List<Integer> ids = new ArrayList<>();
        ids.add(serviceId);
        return serviceInfoDao.updateCheckStatus(ids, checkInfo, updatedUser);
    }

    @Override
    public Integer addServiceRootUrl(ServiceRootUrl rootUrl) {
        return serviceRootUrlDao.insertServiceRootUrl(rootUrl);
    }

    @Override
    public ServiceRootUrl getServiceRootUrlById(Integer id) {
        return serviceRootUrlDao.selectServiceRootUrlById(id);
    }

    @Override
    public ServiceRootUrl getServiceRootUrlByUrl(String rootUrl) {
        return serviceRootUrlDao.selectServiceRootUrlByUrl(rootUrl);
    }

    @Override
    @Transactional
    public ServiceRootUrl getOrCreateServiceRootUrl(String rootUrl, ServiceRootUrlStatus status) {
        // Creates a root URL only when no record with the same URL exists; an existing record is
        // returned unchanged, whatever status is passed in.
        ServiceRootUrl result = serviceRootUrlDao.selectServiceRootUrlByUrl(rootUrl);
        if (result == null) {
            result = new ServiceRootUrl();
            result.setRootUrl(rootUrl);
            result.setStatus(status);
            //新创建的时候都是在线的
            result.setOffline(false);
            // The DAO returns the new id, which is set on the object so that the caller gets a
            // complete record.
            Integer id = serviceRootUrlDao.insertServiceRootUrl(result);
            result.setId(id);
        }
        return result;
    }

    @Override
    public List<ServiceRootUrl> getAllServiceRootUrls() {
        return serviceRootUrlDao.selectServiceRootUrlByStatus(null);
    }

    @Override
    public boolean updateServiceRootUrlStatus(List<Integer> scanningIds, ServiceRootUrlStatus status) {
        return serviceRootUrlDao.updateServiceRootUrlStatus(scanningIds, status);
    }

    @Override
    @Transactional
    public boolean deleteServiceRootUrls(List<Integer> deletedRootUrlIds) {
        //删除根url也要删除他下面扫描出来的服务和服务关联的信息
        if (deletedRootUrlIds == null || deletedRootUrlIds.size() == 0) {
            return false;
        }
        // Dependent rows are deleted first, then the service rows, then the root URLs themselves.
        tagDao.deleteTagsByServiceRootUrlIds(deletedRootUrlIds);
        permissionDao.deletePermissionByServiceRootUrlIds(deletedRootUrlIds);
        serviceInfoDao.deleteMapInfoByRootUrlIds(deletedRootUrlIds);
        serviceInfoDao.deleteServiceInfosByRootUrlIds(deletedRootUrlIds);
        serviceRootUrlDao.deleteServiceRootUrl(deletedRootUrlIds);


        return true;
    }

    @Override
    public List<ServiceInfo> getServiceInfosByRootUrl(Integer rootUrlId) {
        return serviceInfoDao.selectServiceInfoByRootUrlId(rootUrlId);
    }

    @Override
    @Transactional
    public boolean updateRootUrlById(Integer id, String newUrl) {
        // Replaces the old root URL with the new one in the service addresses and the map
        // addresses, then in the root URL row. It returns true even when the id does not exist,
        // and in that case nothing changes.
        ServiceRootUrl serviceRootUrl = serviceRootUrlDao.selectServiceRootUrlById(id);
        if (serviceRootUrl != null) {
            String oldUrl = serviceRootUrl.getRootUrl();
            serviceInfoDao.updateServicesAddress(oldUrl, newUrl);
            viewerMapDao.updateMapsAddress(oldUrl, newUrl);
            serviceRootUrlDao.updateRootUrlById(id, newUrl);
        }
        return true;
    }

    @Override
    public Integer getServiceRootUrlCount() {
        return serviceRootUrlDao.selectServiceRootUrlCount();
    }

    @Override
    public boolean updateServiceRootUrlOffline(Integer id, boolean offline) {
        return serviceRootUrlDao.updateServiceRootUrlOffline(id, offline);
    }

    @Override
    public Boolean isRegistered(String linkPage, String layerName) {
        return serviceInfoDao.isRegistered(linkPage, layerName);
    }

    @Override
    public MapInfo getMapInfo(Integer serviceId, String layerName) {
        return serviceInfoDao.selectMapInfo(serviceId, layerName);
    }

    @Override
    public ServiceSceneInfo getServiceScene(Integer serviceId, String layerUrl) {
        return serviceInfoDao.selectServiceSceneInfo(serviceId, layerUrl);
    }

    @Override
    public List<Integer> getServicePermissionGroupIds(Integer serviceId, User user) {
        return permissionDao.selectServicePermissionGroupIds(serviceId,user);
    }

    @Override
    public List<IportalAuthorizeEntity> getServicePermissionGroups(Integer serviceId) {
        return permissionDao.selectServicePermissionGroup(serviceId);
    }

    @Override
    public Boolean getIsWritePermissionToServiceByUserCount(Integer serviceId, User user) {
        // A missing user or service id answers false without running a query.
        if(user == null || serviceId == null){
            return false;
        }
        return permissionDao.selectIsWritePermissionToResourceByUserCount(serviceId, GroupResourceEntity.GroupResourceType.SERVICE,user);
    }

    @Override
    public ServiceInfo getServiceFromProxyUrl(String url) {
        // Blank input returns null without loading anything.
        if(StringUtils.isBlank(url)){
            return null;
        }
        Map<Integer, String> allProxiedServices = serviceInfoDao.selectAllProxiedServices();
        String loweredUrl = url.toLowerCase();
        for(Map.Entry<Integer, String> entry: allProxiedServices.entrySet()){
            String serviceProxiedPrefix = StringUtils.substringBefore(entry.getValue(), "?");
            if(StringUtils.isNotBlank(serviceProxiedPrefix) && loweredUrl.contains(serviceProxiedPrefix.toLowerCase())){
                return serviceInfoDao.selectServiceInfoById(entry.getKey());
            }
        }
        return null;
    }

    @Override
    public boolean isPermitReadByServiceId(Integer serviceId, User user) {
        // Read access is checked through the same DAO method used for edit checks, with the READ
        // permission type.
        return permissionDao.isPermitEditServiceById(serviceId,user,IportalAuthorizeEntity.PermissionType.READ);
    }

    @Override
    public boolean isProxiedUrlAvailable(String proxiedUrl) {
        return serviceInfoDao.isProxiedUrlAvailable(proxiedUrl);
    }

    @Override
    public boolean updateServiceProxiedUrl(Integer id, String proxiedUrl) {
        return serviceInfoDao.updateServiceProxiedUrl(id,proxiedUrl);
    }
}

/*
 * Declares the service registry: registration singly or in batches, paged searches, enable,
 * offline and check status, sharing and permission groups, root URL records, and proxied-URL
 * lookups. Four methods carry @RequiredPermission, whose pattern holds a {serviceId} placeholder
 * tied by @PermissionParameter(name = "serviceId") to an id or id-list argument. Batch
 * registration returns a BatchTaskRate instead of a boolean. Root URLs are kept as their own
 * records, and services are linked to them through getServiceInfosByRootUrl and updateRootUrlById.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.BatchRegisterSetting;
import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.utils.BatchTaskRate;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.PermissionParameter;
import com.torrerio.services.security.RequiredPermission;
import com.torrerio.services.security.User;

import java.util.List;

public interface ServiceInfoComponent {


    boolean addServiceInfo(ServiceInfo serviceInfo);

    BatchTaskRate batchRegister(BatchRegisterSetting setting, User user);

    Page<ServiceInfo> getServiceInfos(ServiceSearchParameter param);

    Page<ServiceInfo> getServiceInfosByUser(ServiceSearchParameter param);

    List<ServiceInfo> getServiceInfosByIsBatch(Boolean isBatch);

    @RequiredPermission(
            key = "deleteServiceInfos",
            pattern = "iportal:services:{serviceId}:delete@{serviceId}"
    )
    boolean deleteServiceInfos(@PermissionParameter(name = "serviceId") List<Integer> ids,
                               User user);

    ServiceInfo getServiceInfoById(Integer serviceId);

    @RequiredPermission(
            key = "updateServiceInfos",
            pattern = "iportal:services:{serviceId}:delete@[service:{serviceId}]"
    )
    boolean updateServiceInfo(
            @PermissionParameter(name = "serviceId")
            Integer serviceId,
            ServiceInfo serviceInfo,
            User user);

    /**
     * Same key style and pattern as deleteServiceInfos, but the bound argument is a single Integer
     * (named serviceIds) rather than a list.
     */
    @RequiredPermission(
            key = "deleteServiceInfo",
            pattern = "iportal:services:{serviceId}:delete@{serviceId}"
    )
    boolean deleteServiceInfo(@PermissionParameter(name = "serviceId") Integer serviceIds,
                              User user);

    Boolean isEnable(Integer serviceId);

    Boolean isRegistered(String serviceType);

    /**
     * Overload of isRegistered that narrows the check by a server URL in addition to the service
     * type.
     */
    Boolean isRegistered(String serviceType, String serverUrl);

    boolean updateEnable(List<Integer> serviceIds, Boolean enable);

    /**
     * Both ids and shares are lists, but only ids is bound to the {serviceId} placeholder.
     */
    @RequiredPermission(
            key = "shareServiceInfo",
            pattern = "iportal:services:{serviceId}:delete@{serviceId}"
    )
    boolean updateShareSettings(
			@PermissionParameter(name = "serviceId") List<Integer> ids,
                                List<IportalAuthorizeEntity> shares,
                                User user);

    List<IportalAuthorizeEntity> getShareSetting(Integer resourceId);

    Boolean isOffline(Integer resourceId);

    boolean updateOfflineById(Integer resourceId, Boolean offline);

    CheckStatus getCheckStatus(Integer resourceId);

    /**
     * List and single-id forms of the same check-status update; both take the CheckInfo and the
     * acting user.
     */
    boolean updateCheckStatus(List<Integer> ids, CheckInfo param, User user);

    boolean updateCheckStatusById(Integer resourceId, CheckInfo param, User user);

    Integer addServiceRootUrl(ServiceRootUrl rootUrl);

    ServiceRootUrl getServiceRootUrlById(Integer id);

    ServiceRootUrl getServiceRootUrlByUrl(String url);

    /**
     * Takes a ServiceRootUrlStatus alongside the URL, whereas getServiceRootUrlByUrl takes the URL
     * alone.
     */
    ServiceRootUrl getOrCreateServiceRootUrl(String url, ServiceRootUrlStatus status);

    List<ServiceRootUrl> getAllServiceRootUrls();

    boolean deleteServiceRootUrls(List<Integer> idList);

    boolean updateServiceRootUrlStatus(List<Integer> idList, ServiceRootUrlStatus status);

    List<ServiceInfo> getServiceInfosByRootUrl(Integer rootURLId);

    boolean updateRootUrlById(Integer serviceInfoId, String rootUrl);

    Integer getServiceRootUrlCount();

    boolean updateServiceRootUrlOffline(Integer serviceInfoRootUrlId, boolean offline);


    MapInfo getMapInfo(Integer id, String name);

    ServiceSceneInfo getServiceScene(Integer id, String name);

    List<Integer> getServicePermissionGroupIds(Integer resourceId, User user);

    List<IportalAuthorizeEntity> getServicePermissionGroups(Integer resourceId);

    Boolean getIsWritePermissionToServiceByUserCount(Integer serviceId, User user);

    ServiceInfo getServiceFromProxyUrl(String proxiedUrl);

    boolean isPermitReadByServiceId(Integer serviceId, User user);

    boolean isProxiedUrlAvailable(String proxiedUrl);

    boolean updateServiceProxiedUrl(Integer usServiceId, String proxiedUrl);
}

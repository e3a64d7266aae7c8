package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * 授权操作数据
 */
public interface IportalPermissionDao {

    /**
     * 插入地图授权信息
     *
     * @param mapId
     * @param authorizeList 授权信息
     * @return
     */
    boolean insertMapPermissions(Integer mapId, List<IportalAuthorizeEntity> authorizeList);

    /**
     * 根据授权信息ID删除地图授权信息
     *
     * @param ids
     * @return
     */
    boolean deleteMapPermission(List<Integer> ids);

    /**
     * 根据地图信息查询该地图的授权信息
     *
     * @param mapId
     * @return
     */
    List<IportalAuthorizeEntity> selectMapPermission(Integer mapId);

    /**
     * 判断某用户对某地图是否有某种权限
     *
     * @param user
     * @param mapId
     * @param permissionType
     * @return
     */
    boolean isPermitEditMapById(Integer mapId, User user, IportalAuthorizeEntity.PermissionType permissionType);

    /**
     * 插入服务授权信息
     *
     * @param serviceId
     * @param serviceAuthorizeList
     * @return
     */
    boolean insertServicePermissions(Integer serviceId, List<IportalAuthorizeEntity> serviceAuthorizeList);

    /**
     * 根据授权信息ID删除服务授权信息
     *
     * @param ids
     * @return
     */
    boolean deleteServicePermission(List<Integer> ids);

    /**
     * 根据服务信息查询该服务的授权信息
     *
     * @param serviceId
     * @return
     */
    List<IportalAuthorizeEntity> selectServicePermission(Integer serviceId);

    /**
     * 判断某用户对某服务是否有某种权限
     *
     * @param user
     * @param serviceId
     * @param permissionType
     * @return
     */
    boolean isPermitEditServiceById(Integer serviceId, User user, IportalAuthorizeEntity.PermissionType permissionType);

    /**
     * 判断某用户对某场景是否有某种权限
     *
     * @param user
     * @param sceneId
     * @param permissionType
     * @return
     */
    boolean isPermitEditSceneById(Integer sceneId, User user, IportalAuthorizeEntity.PermissionType permissionType);

    /**
     * 根据地址id, 删除它下面服务的权限信息
     *
     * @param rootUrlIds
     * @return
     */
    boolean deletePermissionByServiceRootUrlIds(List<Integer> rootUrlIds);

    /**
     * Groups the current user may share resources with.
     */
    List<GroupBasicInfo> selectSharableGroupByCurrentUser(User user);

    /**
     * 查询地图共享的用户组
     *
     * @param mapId
     * @param user
     * @return
     */
    List<GroupBasicInfo> selectSharableGroupByMapId(Integer mapId, User user);

    /**
     * Ids of the groups a map is shared with, as visible to the given user.
     */
    List<Integer> selectMapPermissionGroupIds(Integer mapId, User user);

    /**
     * Group-type permission records of a map.
     */
    List<IportalAuthorizeEntity> selectMapPermissionGroup(Integer mapId);

    /**
     * 查询服务共享的用户组
     *
     * @param serviceId
     * @param user
     * @return
     */
    List<GroupBasicInfo> selectSharableGroupByServiceId(Integer serviceId, User user);

    /**
     * Ids of the groups a service is shared with, as visible to the given user.
     */
    List<Integer> selectServicePermissionGroupIds(Integer serviceId, User user);

    /**
     * Group-type permission records of a service.
     */
    List<IportalAuthorizeEntity> selectServicePermissionGroup(Integer serviceId);


    /**
     * Whether the user holds write permission for the given resource type in the given group.
     */
    Boolean selectIsWritePermissionToResourceByUserCount(Integer groupId, GroupResourceEntity.GroupResourceType type, User user);

    /**
     * 授予资源权限
     *
     * @param serviceId
     * @param authorizeList
     * @return
     */
    boolean insertDataPermissions(Integer serviceId, List<IportalDataAuthorizeEntity> authorizeList);

    /**
     * 查询资源是否有某个指定的权限
     *
     * @param dataId
     * @param user
     * @param permissionType
     * @return
     */
    boolean hasDataPermissionByUser(Integer dataId, User user, IportalDataAuthorizeEntity.DataPermissionType permissionType);

    /**
     * 根据授权信息id，删除资源授权
     *
     * @param ids
     * @return
     */
    boolean deleteDataPermission(List<Integer> ids);

    /**
     * 根据资源信息查询资源授权信息
     *
     * @param dataId
     * @return
     */
    List<IportalDataAuthorizeEntity> selectDataPermission(Integer dataId);

    /**
     * 查询资源分享的用户组信息
     */
    List<IportalDataAuthorizeEntity> selectDataPermissionGroup(Integer dataId);

    /**
     * 将场景资源分享授权
     *
     * @param sceneId
     * @param authorizeList
     * @return
     */
    boolean insertScenePermissions(Integer sceneId, List<IportalAuthorizeEntity> authorizeList);

    /**
     * 根据id删除场景所属授权
     *
     * @param ids
     * @return
     */
    boolean deleteScenePermissions(List<Integer> ids);

    /**
     * 某个用户对场景资源的授权信息
     *
     * @param sceneId
     * @return
     */
    List<IportalAuthorizeEntity> selectScenePermissionByUser(Integer sceneId);

    /**
     * 查询场景资源分享的用户组信息
     * 场景资源分享到用户组
     */
    List<IportalAuthorizeEntity> selectScenePermissionByGroup(Integer sceneId);

    /**
     * 查询地图共享到全站的授权Id
     *
     * @return
     */
    List<Integer> selectIdListByDataId();
}

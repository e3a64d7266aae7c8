package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;
import java.util.Map;

/**
 * 服务信息
 */
public interface ServiceInfoDao {

    /**
     * 插入一个新的服务信息，注意：加了父子级关系,若有子服务，同样需要单独插入
     *
     * @param serviceInfo 服务信息
     * @return 服务ID
     */
    Integer insertServiceInfo(ServiceInfo serviceInfo);

    /**
     * 列表更新服务
     * @param serviceInfos
     * @return
     */
    boolean updateServiceInfos(List<ServiceInfo> serviceInfos);

    /**
     * 根据serviceId删除服务，同时删除相关联的所有子服务
     * 注意：加了父子级关系
     *
     * @param serviceIds 服务ID
     * @return 是否删除成功
     */
    boolean deleteServiceInfo(List<Integer> serviceIds);

    /**
     * 根据mapInfoId删除地图信息
     *
     * @param mapId 地图信息ID
     * @return 是否删除成功
     */
    boolean deleteMapInfo(List<Integer> mapId);

    /**
     * 根据地址id删除该地址所属的所有地图信息
     *
     * @param rootUrlIds 地址集合
     * @return
     */
    boolean deleteMapInfoByRootUrlIds(List<Integer> rootUrlIds);

    /**
     * 根据服务ID获取服务信息
     * 注意：此方法根据用户信息进行数据的访问控制,添加了子级判断
     *
     * @param serviceId 服务ID
     * @return 服务信息
     */
    ServiceInfo selectServiceInfoById(Integer serviceId);

    /**
     * 通过serviceId判断是否是批量结果服务
     *
     * @param serviceId 服务id
     * @return boolean
     */
    Boolean isBatch(Integer serviceId);

    /**
     * 服务名称是否已经注册过
     *
     * @param serviceName 服务名称
     */
    Boolean isRegistered(String serviceName);

    /**
     * 服务是否已经注册过（判断服务名称和服务地址）
     *
     * @param serviceName 服务名称
     * @param url         服务地址
     * @return
     */
    Boolean isRegistered(String serviceName, String url);

    /**
     * 根据服务Id判断服务是否被执行过状态检测
     *
     * @param serviceId
     * @return
     */
    Boolean isEnable(Integer serviceId);

    /**
     * 根据地址id查询它下面的所有服务
     *
     * @param rootUrlId 地址id
     * @return
     */
    List<ServiceInfo> selectServiceInfoByRootUrlId(Integer rootUrlId);

    /**
     * 条件查询服务信息
     * 注意:此方法根据用户名查询当前用户的服务列表，如果userName为null,查询所有服务
     * 需要设置查询条件dateCreatedFrom,dateCreatedTo,
     * 及addressId=所属站点id
     * 如果需要查询子集,需要设置subset=true
     *
     * @param searchParameter 查询条件
     * @return 服务集合
     */
    Page<ServiceInfo> selectServiceInfos(ServiceSearchParameter searchParameter);

    /**
     * 更新检测状态
     *
     * @param serviceId
     * @param checkInfo
     * @param user
     * @return
     */
    boolean updateCheckStatus(List<Integer> serviceId, CheckInfo checkInfo, User user);


    /**
     * 根据服务ID判断当前服务是否掉线
     *
     * @param serviceId
     * @return
     */
    Boolean isOffline(Integer serviceId);

    /**
     * 根据服务ID更新服务的掉线状态
     *
     * @param serviceId
     * @param status
     * @return
     */
    boolean updateOffline(Integer serviceId, Boolean status);

    /**
     * 根据服务ids更新服务是否可用
     *
     * @param serviceIds
     * @param enable
     * @return
     */
    boolean updateEnable(List<Integer> serviceIds, Boolean enable);

    /**
     * 更新服务的所有信息
     *
     * @param svrInfo
     * @return
     */
    boolean updateServiceInfo(ServiceInfo svrInfo);

    /**
     * 根据是否是批处理来查找所有服务
     *
     * @param isBatch
     * @return
     */
    List<ServiceInfo> selectServiceInfosByIsBatch(Boolean isBatch);

    /**
     * 根据服务ID同步上一次检测结果
     *
     * @param serviceId serviceId
     * @return CheckStatus 属性检测结果
     */
    CheckStatus selectCheckStatus(Integer serviceId);

    /**
     * 根据serviceId查询其所属用户
     *
     * @param serviceId
     * @return
     */
    String selectUserName(Integer serviceId);

    /**
     * 通过所属地址ID集合删除对应的服务信息
     *
     * @param rootUrlIds
     * @return
     */
    boolean deleteServiceInfosByRootUrlIds(List<Integer> rootUrlIds);

    /**
     * 更新serviceUrl的地址信息
     *
     * @param oldAddress
     * @param newAddress
     * @return
     */
    boolean updateServicesAddress(String oldAddress, String newAddress);

    /**
     * 通过id()list,以及新的创建，更新时间来更新创建，更新时间
     *
     * @param ids
     * @param createTime
     * @param updateTime
     * @return
     */
    boolean updateServicesCreateTimeAndUpdateTime(List<Integer> ids, Long createTime, Long updateTime);

    /**
     * 查询所有服务集合，名字和对应id
     *
     * @return
     */
    Map<Integer, String> selectAllProxiedServices();

    /**
     *  判断是否是可用的地址
     * @param proxiedUrl
     * @return
     */
    boolean isProxiedUrlAvailable(String proxiedUrl);

    /**
     * 更新服务代理url
     * @param serviceId
     * @param proxiedUrl
     * @return
     */
    boolean updateServiceProxiedUrl(Integer serviceId, String proxiedUrl);

    /**
     * 查询服务的其中一个地图信息
     * @param serviceId
     * @param mapName
     * @return
     */
    MapInfo selectMapInfo(Integer serviceId, String mapName);

    /**
     * Scene info of one named scene within a service, counterpart of selectMapInfo.
     */
    ServiceSceneInfo selectServiceSceneInfo(Integer serviceId, String sceneName);

    /**
     * True only when every listed service id exists.
     */
    boolean selectServicesIsExist(List<Integer> ids);
}

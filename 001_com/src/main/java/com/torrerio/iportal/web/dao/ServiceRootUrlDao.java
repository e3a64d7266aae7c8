package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;

import java.util.List;

/**
 * 服务地址
 */
public interface ServiceRootUrlDao {
    /**
     * 新增服务地址
     * @param serviceRootUrl 服务地址
     * @return 服务地址id
     */
    Integer insertServiceRootUrl(ServiceRootUrl serviceRootUrl);

    /**
     * 删除服务地址
     * @param rootUrlIds 服务地址id集合
     * @return 是否删除成功
     */
    boolean deleteServiceRootUrl(List<Integer> rootUrlIds);

    /**
     * 根据id查询服务地址
     * @param rootUrlId 服务地址id
     * @return 服务地址
     */
    ServiceRootUrl selectServiceRootUrlById(Integer rootUrlId);

    /**
     * 根据地址名称查询服务地址
     * @param url 服务地址路径
     * @return 服务地址
     */
    ServiceRootUrl selectServiceRootUrlByUrl(String url);

    /**
     * 根据服务id查询服务地址
     * @param serviceId 服务id
     * @return 服务地址
     */
    ServiceRootUrl selectServiceRootUrlByServiceId(Integer serviceId);

    /**
     * 通过status  获取状态信息
     * @param status 状态
     * @return 服务地址信息
     */
    List<ServiceRootUrl> selectServiceRootUrlByStatus(ServiceRootUrlStatus status);

    /**
     * 根据服务地址id集合更新状态
     * @param rootUrlIds 服务地址id集合
     * @param status 状态
     * @return 是否更新成功
     */
    boolean updateServiceRootUrlStatus(List<Integer> rootUrlIds, ServiceRootUrlStatus status);


    /**
     * 更新地址名称
     * @param rootUrlId 服务地址id
     * @param newUrl 新地址
     * @return 是否更新成功
     */
    boolean updateRootUrlById(Integer rootUrlId, String newUrl);

    /**
     * 查询地址的总数
     * @return 总数
     */
    Integer selectServiceRootUrlCount();

    /**
     * 更新地址掉线状态
     * @param rootUrlId
     * @param offline
     * @return
     */
    boolean updateServiceRootUrlOffline(Integer rootUrlId, boolean offline);
}

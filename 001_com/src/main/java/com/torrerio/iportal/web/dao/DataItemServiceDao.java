package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;

import java.util.List;

/**
 * 数据条目服务的Dao
 */

public interface DataItemServiceDao {
  /**
   * 添加服务
   *
   * @param serviceInfo 服务信息
   * @return 是否添加成功
   */
  boolean addService(DataServiceInfo serviceInfo);

  /**
   * 更新服务状态
   *
   * @param serviceId
   * @param status
   * @return 是否更新成功
   */
  boolean updateServiceStatusByServiceID(String serviceId, DataItem.ServiceStatus status);

  /**
   * 删除服务，物理删除
   *
   * @param serviceId
   * @return
   */
  boolean deleteServiceByServiceID(String serviceId);

  /**
   * 获取所有服务ID
   *
   * @return
   */
  List<String> getDataItemServiceIDs();

  /**
   * 根据dataId获取对应所有的服务信息
   *
   * @param dataId
   * @return
   */
  List<DataServiceInfo> getDataServiceInfosByDataId(Integer dataId);

  /**
   * 根据dataid获得所有的serviceID列表
   *
   * @param dataid
   * @return
   */
  List<String> getServiceIDsBydataId(Integer dataid);

  /**
   * 根据服务id得到服务的信息
   *
   * @param serviceId
   * @return
   */
  DataServiceInfo getDataServiceInfoByServiceId(String serviceId);

  /**
   * 更新访问量
   * @param serviceId
   * @param count
   * @return
   */
  boolean updateAccessCount(String serviceId, long count);
}

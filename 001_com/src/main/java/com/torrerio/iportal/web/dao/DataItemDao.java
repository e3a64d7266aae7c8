/*
 * Declares the storage operations for data items: paged searches, insert, update and delete,
 * lookups between item ids and storage ids, updates to size, status and coordinate type, and
 * checks on ownership, existence and a user's used capacity.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * Data Item数据库操作接口
 */
public interface DataItemDao {

  /**
   * 查询数据条目。 后期维护人员注意。
   * 1、注意查询结果的data size，数据条目的data size没有更新，要根据file size更新。
   * 2、默认按update time倒序排列
   */
  Page<DataItem> selectDataItems(DataItemSearchParameter parameter);

  /**
   * 查询指定条件的数据条目
   */
  Page<DataItem> selectDataItem(DataItemSearchParameter searchParameter);

  /**
   * 插入数据条目
   */
  boolean insertDataItem(DataItem DataItem);

  /**
   * 删除指定ID集合中的数据条目
   */
  boolean deleteDataItem(List<Integer> ids);

  /**
   * 根据file id得到数据条目id
   */
  String getDataItemIdByStorageId(String id);

  /**
   * Goes the opposite way to getDataItemIdByStorageId, taking a data item id as a string and
   * giving back its storage id.
   */
  String getStorageIdByDataItemId(String dataItemId);

  /**
   * The size is a long, so values beyond the int range fit.
   */
  boolean updateDataSize(Integer dataItemId, long size);

  /**
   * update数据条目
   */
  boolean updateDataItem(DataItem dataItem);

  @Deprecated
  boolean updateServiceStatus(Integer dataItemId, DataItem.ServiceStatus serviceStatus);

  /**
   * 获取用户当前占用的容量
   */
  long getUserCurrentCapacity(String userName);

  /**
   * Checks authorship for a whole list of ids at once and gives one boolean for the batch.
   */
  boolean isAuthorByDataItemId(User user, List<Integer> ids);

  /**
   * 根据DataItemId查询对应数据条目的创建者
   */
  String selectCreatorByDataItemId(Integer dataItemId);

  /**
   * 根据dataId查询DataItem
   */
  DataItem getDataItemByDataID(Integer dataId);

  boolean updateCoordType(Integer dataItemId, DataItem.DataCoordType coordType);

  /**
   * 验证DataItem是否存在
   */
  boolean verifyDataIsExist(Integer[] dataItemIds);

  /**
   * Changes the stored-item status of one item by its data id.
   */
  boolean updateStatus(Integer dataId, StoredItemInfo.Status status);

}

/*
 * Declares the operations on data items. These cover paged searches driven by
 * DataItemSearchParameter; add, update and delete, often with the acting User; conversion between
 * data item ids and storage ids; size, status and capacity figures; share settings and permission
 * checks; and records of services published from an item, keyed by a service id string. No method
 * declares a checked exception.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * 数据目录的生命周期管理类
 *
 */
public interface DataItemComponent {

	/**
	 * 根据用户查询符合条件的数据
	 * 
	 * @param dataItemSearchParameter
	 * @return
	 */
	Page<DataItem> getDataItemsByUser(DataItemSearchParameter dataItemSearchParameter);

	/**
	 * 判断数据是否存在
	 * 
	 * @param dataIds
	 * @return
	 */
	boolean verifyDataIsExist(Integer[] dataIds);

	/**
	 * 批量获取数据信息
	 * 
	 * @param dataItemSearchParameter
	 * @return
	 */
	Page<DataItem> getDataItems(DataItemSearchParameter dataItemSearchParameter);

	/**
	 * Returns a Page like the two searches above, whereas getDataItemByDataId returns a single
	 * DataItem.
	 */
	Page<DataItem> getDataItem(DataItemSearchParameter dataItemSearchParameter);

	boolean addDataItem(DataItem dataItem);

	boolean deleteDataItem(List<Integer> dataIds, User currentUser);

	/**
	 * The two id lookups map in opposite directions, and both take the data item id as a String,
	 * while the other methods use Integer ids.
	 */
	String getDataItemIdByStorageId(String storageId);

	String getStorageIdByDataItemId(String dataItemId);

	/**
	 * Sizes are long, matching the long returned by getUserCurrentCapacity.
	 */
	boolean updateDataSize(Integer dataId, long size);

	/**
	 * Deprecated; updateServiceStatusByServiceID sets the same ServiceStatus type but keys it by a
	 * service id string instead of the data id.
	 */
	@Deprecated
	boolean updateServiceStatus(Integer dataId, DataItem.ServiceStatus serviceStatus);

	boolean updateDataItem(DataItem entity, User currentUser);

	long getUserCurrentCapacity(String userName);

	boolean updateShareSettings(List<Integer> resourceIds, List<IportalDataAuthorizeEntity> list, User currentUser);

	String getDataCreatorName(Integer dataId);

	boolean isAuthorByDataItemId(User currentUser, List<Integer> ids);

	List<IportalDataAuthorizeEntity> getShareSetting(Integer resourceId);

	List<IportalDataAuthorizeEntity> getDataPermissionGroup(Integer resourceId);

	boolean hasDataPermissionByUser(Integer resourceId, User currentUser, IportalDataAuthorizeEntity.DataPermissionType type);

	DataItem getDataItemByDataId(Integer dataId);

	public boolean isServiceIdAvailable(String serviceId);

	public boolean addService(DataServiceInfo serviceInfo);

	public boolean updateServiceStatusByServiceID(String serviceId, DataItem.ServiceStatus serviceStatus);

	public boolean deleteServiceByServiceID(String serviceId);

	public List<String> getServiceIDsBydataId(Integer dataId);

	public List<DataServiceInfo> getDataServiceInfosByDataId(Integer dataId);

	public DataServiceInfo getDataServiceInfoByServiceId(String serviceId);

	public boolean updateDataServiceAccessCountByServiceID(String serviceId, long accessCount);

	/**
	 * Uses StoredItemInfo.Status, the same enum that stored items carry.
	 */
	boolean updateStatus(Integer dataId, StoredItemInfo.Status status);
}

/*
 * Implements data item operations over several DAOs: it lists pages of items enriched with tags
 * and permission entries, adds, updates and deletes items together with their tag and permission
 * rows, edits share settings, and manages an item's published services. Writes that span tables
 * run in a fixed order, with the item row first and its tag and permission rows after. Updates
 * replace tags and permissions by deleting and then reinserting them. In the update paths, failed
 * authorization raises an HTTP 401 rather than returning false, and service records get their REST
 * address filled from monitor node data as they are read.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity.DataPermissionType;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.dao.DataItemDao;
import com.torrerio.iportal.web.dao.DataItemServiceDao;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据接口实现层
 */
@Service("dataItemComponent")
public class DataItemComponentImpl implements DataItemComponent {

    /**
     * The resource manager supplies both the localized logger and the localized unauthorized
     * message that updateDataItem throws.
     */
    private static ResourceManager resourceManager  = new ResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLoggerFactory locLoggerFactory    = new LocLoggerFactory(resourceManager);
    private static LocLogger logger                 = locLoggerFactory.getLocLogger(DataItemComponentImpl.class);

    /**
     * The DAOs are set only by Spring field injection, so they stay null if the class is built
     * with new outside the container.
     */
    @Autowired
    private DataItemDao dataItemDao;
    @Autowired
    private DataItemServiceDao dataItemServiceDao;
    @Autowired
    private IportalPermissionDao permissionDao;
    @Autowired
    private TagDao tagDao;
    @Autowired
    private DirectoryInfoDao directoryInfoDao;

    //满足个人数据查询条件，获取数据列表，带有分组权限信息和数据存储权限信息
    @Override
    public Page<DataItem> getDataItemsByUser(DataItemSearchParameter searchParameter) {
        Page<DataItem> data_unit_page = dataItemDao.selectDataItem(searchParameter);
        // A null page from the DAO becomes an empty Page, so the search parameter can still be
        // attached and returned.
        if(null == data_unit_page){
            data_unit_page = new Page<DataItem>();
        }
        List<DataItem> data_units = data_unit_page.content;
        if(null != data_units && data_units.size() != 0){
            for(DataItem di : data_units){
                List<IportalDataAuthorizeEntity> entity = new ArrayList<IportalDataAuthorizeEntity>();
                // User-level grants are placed before group-level grants in the merged list; both
                // DAO lists must be non-null, because addAll throws NullPointerException on null.
                List<IportalDataAuthorizeEntity> AuthorizeUserSettings = permissionDao.selectDataPermission(di.id);
                List<IportalDataAuthorizeEntity> AuthorizeGroupSettings = permissionDao.selectDataPermissionGroup(di.id);
                entity.addAll(AuthorizeUserSettings);
                entity.addAll(AuthorizeGroupSettings);
                di.authorizeSetting = entity;
                List<String> taglist = tagDao.selectDataTagsById(di.id);
                di.tags = taglist;
            }
        }
        // Clearing currentUser keeps the user object out of the returned page; it also changes the
        // caller's own parameter object.
        searchParameter.currentUser = null;
        data_unit_page.setSearchParameter(searchParameter);
        return data_unit_page ;
    }

    //获取数据列表，没有权限设置的数据写入默认权限
    @Override
    public Page<DataItem> getDataItem(DataItemSearchParameter searchParameter) {
        Page<DataItem> data_unit_page = dataItemDao.selectDataItems(searchParameter);
        if(null == data_unit_page){
            data_unit_page = new Page<DataItem>();

        }
        List<DataItem> data_units = data_unit_page.content;
        // One utility instance serves every item in the page.
        IportalPermissionUtils iportalPermissionUtils=new IportalPermissionUtils();
        if(null != data_units && data_units.size() != 0){
            for(DataItem di : data_units){
                List<IportalDataAuthorizeEntity> entity = new ArrayList<IportalDataAuthorizeEntity>();
                List<IportalDataAuthorizeEntity> AuthorizeUserSettings = permissionDao.selectDataPermission(di.id);
                List<IportalDataAuthorizeEntity> AuthorizeGroupSettings = permissionDao.selectDataPermissionGroup(di.id);
                entity.addAll(AuthorizeUserSettings);
                entity.addAll(AuthorizeGroupSettings);
                // An item with neither user nor group grants gets defaults computed from its
                // current authorizeSetting and owner name, and those defaults are written to the
                // permission table, so this read can insert rows. For example, an item with zero
                // user rows and zero group rows takes the default path, while one with a single
                // group row keeps that row unchanged.
                if (entity.size()>0){
                    di.authorizeSetting = entity;
                }else{
                    di.authorizeSetting=iportalPermissionUtils.addDataDefaultPermission(di.authorizeSetting,di.userName);
                    permissionDao.insertDataPermissions(di.id, di.authorizeSetting);
                }

                List<String> taglist = tagDao.selectDataTagsById(di.id);
                di.tags = taglist;
            }
        }
        searchParameter.currentUser = null;
        data_unit_page.setSearchParameter(searchParameter);
        return data_unit_page ;
    }

    @Override
    public boolean addDataItem(DataItem dataItem) {
        boolean success = false;
        if(dataItem != null){
            // 添加数据
            dataItemDao.insertDataItem(dataItem);
            // The new item's numeric id is looked up by storage id, so the storage id must
            // identify the row just inserted; a null or non-numeric id makes Integer.valueOf throw
            // NumberFormatException.
            Integer data_id = Integer.valueOf(dataItemDao.getDataItemIdByStorageId(dataItem.storageId));
            // 写入标签表
            tagDao.insertDataTags(data_id,dataItem.userName, dataItem.tags);
            // 写入权限表
            permissionDao.insertDataPermissions(data_id, dataItem.authorizeSetting);

            success = true;
        }
        // false is returned only for a null item.
        return success;
    }

    @Override
    public boolean deleteDataItem(List<Integer> dataIds, User currentUser) {

        // Permission is checked for every id before anything is deleted, so one missing DELETE
        // grant leaves all the items in place. Tag and permission rows are removed only when the
        // item delete reports true.
        if(checkDeletePermission(dataIds, currentUser)) {

            if (dataItemDao.deleteDataItem(dataIds)) {
                // 删除标签
                tagDao.deleteDataTags(dataIds);
                // 删除权限
                permissionDao.deleteDataPermission(dataIds);
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first id that lacks DELETE permission; an empty list passes and returns true. A
     * null element would throw NullPointerException when unboxed.
     */
    private boolean checkDeletePermission(List<Integer> dataIds, User currentUser) {
        for (int dataId : dataIds) {
            if (!permissionDao.hasDataPermissionByUser(dataId, currentUser, DataPermissionType.DELETE)) {
                return false;
            }
        }

        return true;
    }

    /**
     * These lookups and updates delegate straight to the DAOs and do no permission check of their
     * own.
     */
    @Override
    public String getDataItemIdByStorageId(String itemStorageId) {
        return dataItemDao.getDataItemIdByStorageId(itemStorageId);
    }

    @Override
    public String getStorageIdByDataItemId(String itemId) {
        return dataItemDao.getStorageIdByDataItemId(itemId);
    }

    @Override
    public boolean updateDataSize(Integer id, long size) {
        return dataItemDao.updateDataSize(id, size);
    }

    @Override
    public boolean updateDataItem(DataItem dataItem, User currentUser) {

        // The DELETE permission type gates updates here. A null user or a missing grant throws a
        // 401 HttpException, so this method never returns false.
        if(null != currentUser && hasDataPermissionByUser(dataItem.id, currentUser, DataPermissionType.DELETE)) {

            // 更新原信息
            dataItemDao.updateDataItem(dataItem);

            // 删除原标签
            List<Integer> id_list = new ArrayList<Integer>();
            // Tags and permissions are replaced wholesale: the old rows for this id are deleted
            // and then the item's current lists are inserted, so any entry absent from
            // dataItem.tags or authorizeSetting is dropped.
            id_list.add(dataItem.id);
            tagDao.deleteDataTags(id_list);

            // 添加新标签
            tagDao.insertDataTags(dataItem.id,dataItem.userName, dataItem.tags);

            // 删除原权限
            permissionDao.deleteDataPermission(id_list);

            // 赋予新权限
            permissionDao.insertDataPermissions(dataItem.id, dataItem.authorizeSetting);

            return true;
        }
        else {
            String errorMessage = resourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IS_NOT_AUTHORIZED, "user");
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, errorMessage);
        }
    }

    @Override
    public boolean updateServiceStatus(Integer id, DataItem.ServiceStatus serviceStatus) {
        return dataItemDao.updateServiceStatus(id, serviceStatus);
    }

    @Override
    public long getUserCurrentCapacity(String userName) {
        return dataItemDao.getUserCurrentCapacity(userName);
    }

    /**
     * 批量设置分享
     *
     * @param data_ids
     * @param authorizeSettings
     * @param currentUser
     * @return
     */
    @Override
    public boolean updateShareSettings(List<Integer> data_ids, List<IportalDataAuthorizeEntity> authorizeSettings, User currentUser) {
        boolean flag = false;
        // Returns false with no change when any argument is null; an empty id list also returns
        // false, because the loop never sets the flag.
        if(null != currentUser && null != authorizeSettings && null != data_ids){
            //如果不是管理员或者作者，没有权限
            if(!currentUser.isRole("ADMIN") && !isAuthorByDataItemId(currentUser, data_ids)){
                throw new HttpException(401, "no permission");
            }
            IportalPermissionUtils iportalPermissionUtils=new IportalPermissionUtils();
            // For ids 3 and 5, item 3 gets the passed settings plus item 3's creator defaults, and
            // item 5 gets them plus item 5's; each item's old rows are deleted before its new ones
            // are inserted.
            for (Integer data_id : data_ids) {
            // 删除原权限
            List<Integer> id_list = new ArrayList<Integer>();
            id_list.add(data_id);
                // Each loop pass adds the item's creator defaults to a fresh copy of the passed
                // settings, so one item's creator defaults do not carry into the next.
                List<IportalDataAuthorizeEntity> itemSettings= iportalPermissionUtils.addDataDefaultPermission(new ArrayList<IportalDataAuthorizeEntity>(authorizeSettings), getDataCreatorName(data_id));
            permissionDao.deleteDataPermission(id_list);
            // 赋予新权限
                permissionDao.insertDataPermissions(data_id, itemSettings);
                // The flag turns true after the first processed id and then stays true.
                flag = true;
            }
        }
        return flag;
    }

    /**
     *
     * 根据数据集新ID列表查询数据集是否为本人所创建
     *
     * @param currentUser
     * @param data_ids
     * @return
     */
    @Override
    public boolean isAuthorByDataItemId(User currentUser, List<Integer> data_ids) {
        return dataItemDao.isAuthorByDataItemId(currentUser, data_ids);
    }

    /**
     * 从数据分享表里面，根据数据资源ID查询数据分享权限设置
     *
     * @param data_id
     * @return
     */
    @Override
    public List<IportalDataAuthorizeEntity> getShareSetting(Integer data_id) {
        // Returns user-level grants only; getDataPermissionGroup supplies the group-level grants.
        return permissionDao.selectDataPermission(data_id);
    }

    /**
     * 从数据权限分组表里面，根据数据资源ID查询所有类型用户组（只读、修改、删除）的权限设置
     *
     * @param data_id
     * @return
     */
    @Override
    public List<IportalDataAuthorizeEntity> getDataPermissionGroup(Integer data_id) {
        return permissionDao.selectDataPermissionGroup(data_id);
    }

    //数据操作权限验证方法，根据数据资源id及用户名来验证数据资源的操作权限
    @Override
    public boolean hasDataPermissionByUser(Integer data_id, User user, DataPermissionType limit_authorize) {
        return permissionDao.hasDataPermissionByUser(data_id, user, limit_authorize);
    }

    /**
     * 获取数据的创建者姓名
     * @param data_id
     * @return creator
     */
    @Override
    public String getDataCreatorName(Integer data_id){
        return dataItemDao.selectCreatorByDataItemId(data_id);
    }

    @Override
    public Page<DataItem> getDataItems(DataItemSearchParameter searchParameter) {
        // The user's group ids are loaded into the search parameter before the query so the DAO
        // receives them; with no user, the existing groupIds value is left as it was.
        if (searchParameter.currentUser != null) {
            searchParameter.groupIds = directoryInfoDao.getGroupIdsByCurrentUser(searchParameter.currentUser.name);
        }
        Page<DataItem> data_unit_page = dataItemDao.selectDataItem(searchParameter);
        if(null == data_unit_page){
            data_unit_page = new Page<DataItem>();
        }

        List<DataItem> data_units = data_unit_page.content;
        if(null != data_units && data_units.size() != 0){
            // Unlike the other listings, only tags are attached here and no permission entries.
            for(DataItem di : data_units){

                List<String> taglist = tagDao.selectDataTagsById(di.id);
                di.tags = taglist;
            }
        }
        searchParameter.currentUser = null;
        data_unit_page.setSearchParameter(searchParameter);

        return data_unit_page ;
    }


    @Override
    public boolean isServiceIdAvailable(String serviceId) {
        // Checks against every existing service id; a null list from the DAO counts as no ids, so
        // any id is then reported as available.
        List<String> ids = dataItemServiceDao.getDataItemServiceIDs();
        if (null != ids) {
            return !ids.contains(serviceId);
        }
        return true;
    }

    @Override
    public DataItem getDataItemByDataId(Integer dataID) {
        return dataItemDao.getDataItemByDataID(dataID);
    }

    @Override
    public boolean addService(DataServiceInfo dataService) {
        return dataItemServiceDao.addService(dataService);
    }

    @Override
    public boolean updateServiceStatusByServiceID(String serviceID, DataItem.ServiceStatus serviceStatus) {
        return dataItemServiceDao.updateServiceStatusByServiceID(serviceID, serviceStatus);
    }

    @Override
    public List<String> getServiceIDsBydataId(Integer dataId) {
        return dataItemServiceDao.getServiceIDsBydataId(dataId);
    }

    @Override
    public boolean deleteServiceByServiceID(String serviceID) {
        return dataItemServiceDao.deleteServiceByServiceID(serviceID);
    }

    @Override
    public List<DataServiceInfo> getDataServiceInfosByDataId(Integer dataId) {
        // A null list is returned as null; each element has its address filled in place.
        List<DataServiceInfo> dataServiceInfos = dataItemServiceDao.getDataServiceInfosByDataId(dataId);
        if (null != dataServiceInfos) {
            for (DataServiceInfo dataServiceInfo : dataServiceInfos) {
                fillServiceAddress(dataServiceInfo);
            }
        }
        return dataServiceInfos;
    }

    private void fillServiceAddress(DataServiceInfo dataServiceInfo) {
        // The address is the node's address plus /services/<serviceID>/rest, so node address A
        // with service id map1 gives A/services/map1/rest. An unknown node gives an empty string
        // instead of null.
        MonitorNodeInfo monitorNodeInfo = MonitorNodesInfoUtils.getInstance().getMonitorNodeInfoById(dataServiceInfo.serviceNode);
        if (null == monitorNodeInfo) {
            dataServiceInfo.address = "";
        } else {
            dataServiceInfo.address = monitorNodeInfo.address + "/services/" + dataServiceInfo.serviceID + "/rest";
        }
    }

    @Override
    public DataServiceInfo getDataServiceInfoByServiceId(String serviceId) {
        DataServiceInfo dataServiceInfo =dataItemServiceDao.getDataServiceInfoByServiceId(serviceId);
        // A missing service stays null, and the address fill is skipped.
        if (null!=dataServiceInfo) {
            fillServiceAddress(dataServiceInfo);
        }
        return dataServiceInfo;
    }

    @Override
    public boolean verifyDataIsExist(Integer[] dataIds) {
        return dataItemDao.verifyDataIsExist(dataIds);
    }

    /**
     * The service and status updates below return the DAO's boolean unchanged.
     */
    @Override
    public boolean updateDataServiceAccessCountByServiceID(String serviceID, long count) {
        return dataItemServiceDao.updateAccessCount(serviceID, count);
    }

    @Override
    public boolean updateStatus(Integer id, StoredItemInfo.Status status) {
        return dataItemDao.updateStatus(id, status);
    }



}

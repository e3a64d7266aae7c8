/*
 * Implements the personal-space data operations: registering a data item, uploading, downloading
 * and replacing its content, editing its metadata, deleting it, and reporting its storage usage
 * and published-service state. Each item is a database record reached through DataItemComponent,
 * plus a blob in stream storage keyed by the record's storageId. Most entry points first load the
 * item through getPageDataItems and a permission check, then change the record and the stored
 * content together, with rollback when writing the content fails. The pendingDataItems map holds
 * the record as it was before a content update, keyed by storageId, so restoreUpdatedItem can
 * write it back if that update fails. doGetDataItems fills in size, status and service details
 * from stream storage and the service tables whenever items are read.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.DataCapacityInfo;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DataPublishInfo;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.iportal.web.utils.ServletContextUtil;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ServletContextUtils;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 个人空间数据资源接口
 * 包括：上传新数据，修改数据，下载数据，删除数据，得到数据信息，修改数据信息，获取数据列表
 */
public abstract class IportalDatasResourceBase extends IportalJaxrsResourceBase {

    private static TypedResourceManager<IPortalResource> resourceManager3 = new TypedResourceManager<IPortalResource>(IPortalResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(DatasContentResource.class, resourceManager3);
    //获得用户管理类
    private Manager securityManager = Manager.getInstance();
    //数据服务
    DataItemComponent dataItemComponent;
    //有服务标签的数据类型
    private Set<DataItem.DataItemType> serviceDataTypes = new HashSet<>();
    //能使用服务的数据类型
    private DataItem.DataItemType[] serviceDataTypeArray = {DataItem.DataItemType.WORKSPACE, DataItem.DataItemType.MBTILES, DataItem.DataItemType.SMTILES, DataItem.DataItemType.SVTILES, DataItem.DataItemType.TPK,DataItem.DataItemType.UGCV5};
    //更新的数据
    private Map<String, DataItem> pendingDataItems = new ConcurrentHashMap<>();
    //服务信息组件
    private ServiceInfoComponent serviceInfoComponent;
    //监控节点工具类
    private static MonitorNodesInfoUtils monitorNodesInfoUtils = MonitorNodesInfoUtils.getInstance();

    /**
     * Both components come from the interface context. serviceDataTypes is filled from
     * serviceDataTypeArray so that doGetDataItems, doUpdateDataItem and doAddDataItem can do set
     * lookups when they decide whether a data type can have services.
     */
    public IportalDatasResourceBase(){
        dataItemComponent = getInterfaceContext().getConfig(DataItemComponent.class);
        serviceInfoComponent = getInterfaceContext().getConfig(ServiceInfoComponent.class);
        serviceDataTypes.addAll(Arrays.asList(serviceDataTypeArray));
    }

    /**
     * Package-private variant that is given the data component directly. serviceInfoComponent is
     * not assigned here; proxyServiceAddresses reads it only when the service proxy is enabled.
     */
    IportalDatasResourceBase(DataItemComponent dataItemComponent){
        this.dataItemComponent = dataItemComponent;
        serviceDataTypes.addAll(Arrays.asList(serviceDataTypeArray));
    }

    /**
     * 根据上传的数据id获取上传的数据
     *
     * @param datasUri
     * @param response
     * @return
     */
    protected Object doDownloadData(HttpServletRequest datasUri, @Context HttpServletResponse response, Integer id) {
        // Loading the item goes through the DOWNLOAD permission check, which throws 401 when
        // access is denied. A record with a blank storageId has no stored content to stream, so it
        // is rejected too.
        DataItem dataItemById = doGetDownLoadDataItemById(datasUri, id);
        if (StringUtils.isBlank(dataItemById.storageId)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager3.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
        }
        // The returned resource streams the blob stored under storageId and uses the record's
        // fileName for the download.
        return new DownloadDataContentResource(ServletContextUtil.getHttpServletFileStreamStorageHelper(datasUri), dataItemById.storageId, dataItemById.fileName, dataItemById);
    }

    /**
     * 根据数据id上传一个新的数据
     *
     * @param datasUri
     * @param id
     * @return
     */
    protected PostResult doUploadData(HttpServletRequest datasUri, Integer id) {
        // The capacity check runs before any state changes. Passing 0 means the item's current
        // size is not credited back, so the whole request length counts against the remaining
        // quota.
        PostResult ps = new PostResult();
        String storageId = "";
        //检查上传容量，返回上传数据的大小
        long contentLength = checkUploadCapacity(datasUri, 0);

        //根据数据id获取数据实体类 返回指定的数据jsonDataItem数据信息
        DataItem dataItem = doGetDownLoadDataItemById(datasUri, id);

        // Content is written only when the record already has a storage id and the size update
        // succeeds. Otherwise the method goes on to mark the item OK without writing anything.
        if (StringUtils.isNotBlank(dataItem.storageId)) {
            //获取存储id实体类id
            storageId = dataItem.storageId;
            //判断存储大小
            if (doUpdateDataSize(id, contentLength)) {
                //数据状态修改为修改中
                try {
                    //修改数据状态
                    dataItemComponent.updateStatus(id, StoredItemInfo.Status.MODIFYING);
                    //写入上传的数据内容
                    new UploadDataContentResource(ServletContextUtil.getHttpServletFileStreamStorageHelper(datasUri), dataItem.storageId).set(datasUri);
                } catch (Exception e) {
                    // On a write failure the blob is removed and the record deleted, its status is
                    // set to DOEST_NOT_EXIST, and a 401 is raised. The final updateStatus(OK)
                    // below is then never reached.
                    rollBackUpload(datasUri, id, storageId);
                    //回滚修改数据状态
                    dataItemComponent.updateStatus(id, StoredItemInfo.Status.DOEST_NOT_EXIST);
                    throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                            resourceManager3.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IS_NOT_AUTHORIZED, "user"));
                }
            }
        }
        //修改数据状态
        dataItemComponent.updateStatus(id, StoredItemInfo.Status.OK);
        // The child id returned is the id that was requested; no new record is created here.
        ps.childID = String.valueOf(id);
        return ps;
    }

    /**
     * 判断当前用户的数据大小 如果超过限制的数据大小就抛异常
     *
     * @param httpServletRequest
     * @param dataItemSize
     * @return
     */
    private long checkUploadCapacity(HttpServletRequest httpServletRequest, long dataItemSize) {
        //存储空间信息类
        DataCapacityInfo capacityInfo = doGetUserDataCapacity();
        //上传数据的大小
        long contentLength = httpServletRequest.getContentLength();
        //剩余上传大小
        long remainCapacity;
        //判断请求地址是否为update或已有数据大小不为0
        if (httpServletRequest.getRequestURI().contentEquals("update") || dataItemSize != 0) {
            // The item's existing size is credited back because its old content will be replaced.
            // Example: max 100 MB, used 80 MB, item 10 MB gives 30 MB remaining, so a 25 MB body
            // passes. Without the credit only 20 MB would remain and the same body would be
            // refused.
            remainCapacity = capacityInfo.maxCapacity - capacityInfo.usedCapacity + dataItemSize;
        } else {
            //计算剩余上传大小
            remainCapacity = capacityInfo.maxCapacity - capacityInfo.usedCapacity;
        }
        //如果上传数据大小大于剩余上传大小就抛错
        if (contentLength > remainCapacity) {
            // Going over quota is reported as 401 Unauthorized, not as a payload-size status.
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager3.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IS_NOT_AUTHORIZED, "user"));
        }
        // The servlet API reports -1 when the length is unknown, and that value is returned
        // unchanged to callers such as doUpdateDataSize.
        return contentLength;
    }

    /**
     * 上传数据失败时进行回滚
     *
     * @param datasUri
     * @param id
     * @param storageId
     */
    protected void rollBackUpload(HttpServletRequest datasUri, Integer id, String storageId) {
        // The user is resolved before the log line so that the record deletion in the finally
        // block can pass it on.
        User user = checkUserIsNull();
        logger.warn("Data upload failed!");
        String[] storageIds = {storageId};
        // A failure to remove the blob is only logged. The finally block then still deletes the
        // database record, so the record never outlives the rollback.
        try {
            ServletContextUtil.getStreamStorage(datasUri).remove(storageIds);
        } catch (Exception e) {
            logger.warn(e.getMessage());
        } finally {
            //删除指定的数据
            List<Integer> ids = new ArrayList<>();
            ids.add(id);
            dataItemComponent.deleteDataItem(ids, user);
        }
    }

    /**
     * 查询指定用户的已经上传的数据实体的大小
     *
     * @return
     */
    protected DataCapacityInfo doGetUserDataCapacity() {
        //存储设置实体类
        DataCapacityInfo capacityInfo = new DataCapacityInfo();
        //获取当前用户信息
        User currentUser = getCurrentUser();
        //获得用户最大存储空间
        long maxLimit = getMaxUserCapacity();
        //判断最大存储大小
        if (maxLimit > 0) {
            // maxLimit is 0 when the setting can't be parsed. In that case maxCapacity keeps
            // whatever default DataCapacityInfo sets.
            capacityInfo.maxCapacity = maxLimit;
        }
        //根据指定用户名计算已经使用的存储空间
        capacityInfo.usedCapacity = dataItemComponent.getUserCurrentCapacity(currentUser.name);

        return capacityInfo;
    }

    /**
     * 获得用户的最大上传数据量
     *
     * @return
     */
    private long getMaxUserCapacity() {
        // The setting is in megabytes. For example "500" becomes 500 × 1024 × 1024 = 524,288,000
        // bytes. Long.parseLong throws NumberFormatException for null or non-numeric text, and
        // that maps to 0 here.
        try {
            //配置信息
            ServerConfiguration serverConfiguration = (ServerConfiguration) ServletContextUtils.getAttribute(getServletConfig().getServletContext(), "com.torrerio.server.ServerConfiguration");
            //配置的用户最大存储空间，单位为MB
            return Long.parseLong(serverConfiguration.getIportalSetting().uploadSetting.userMaxCapacity) * 1024 * 1024;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 更新数据大小
     *
     * @param id
     * @return
     */
    protected boolean doUpdateDataSize(Integer id, long dataItemSize) {
        // Returns whatever the component reports. doUploadData writes content only when this is
        // true.
        return dataItemComponent.updateDataSize(id, dataItemSize);
    }

    /**
     * 通过id查询数据的详细信息
     *
     * @param datasUri
     * @param id
     * @return
     */
    protected DataItem doGetDownLoadDataItemById(@Context HttpServletRequest datasUri, Integer id) {
        // The lookup runs first, so an empty id list gives 400 and a missing page gives 404 before
        // permissions are checked.
        Page<DataItem> pageItem = getPageDataItems(datasUri, new Integer[]{id});
        // 判断是否有下载权限？
        if (dataItemComponent.hasDataPermissionByUser(id, getCurrentUser(), IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD)) {
            // Only the first element is returned, because exactly one id was asked for.
            return pageItem.content.get(0);
        }
        throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager3.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IS_NOT_AUTHORIZED, "user"));
    }

    /**
     * 根据id查询数据的详细信息
     *
     * @param datasUri
     * @param ids
     * @return
     */
    protected Page<DataItem> getPageDataItems(@Context HttpServletRequest datasUri, Integer[] ids) {

        // The ids are cloned so the search parameter keeps its own array, separate from the
        // caller's.
        Integer[] dataItemIds = ids.clone();
        if (ArrayUtils.isEmpty(dataItemIds)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager3.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "ids"));
        }
        //数据检索类
        DataItemSearchParameter parameter = new DataItemSearchParameter();
        parameter.ids = dataItemIds;
        // queryDataItems attaches the current user and then enriches each result with storage and
        // service details.
        Page<DataItem> page = queryDataItems(datasUri, parameter);
        if (null == page || null == page.content || page.content.size() < 0) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager3.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        return page;
    }

    /**
     * 获取当前用户
     *
     * @return
     */
    protected User checkUserIsNull() {
        // Only delegates to getCurrentUser, which returns null when no one is logged in.
        return getCurrentUser();
    }

    /**
     * 判断实体类中是的用户名与当前用户的名字是否相同
     *
     * @param data
     * @param currentUser
     * @return
     */
    private boolean checkItemsOwnership(Page<DataItem> data, User currentUser) {
        // Every item must belong to the current user unless the user has the ADMIN role. One
        // foreign item makes the whole call fail with 401, so this either returns true or throws.
        int userCount = data.content.size();
        for (int i = 0; i < userCount; i++) {
            if (!data.content.get(i).userName.equals(currentUser.name) && !currentUser.isRole("ADMIN")) {
                throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                        resourceManager3.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
            }
        }
        return true;
    }

    /**
     * 判断指定数据删除的权限
     *
     * @param dataItem
     * @param currentUser
     * @return
     */
    protected boolean hasDeleteDataPermission(DataItem dataItem, User currentUser) {
        // Deletion is allowed for the owner, an ADMIN, or a user holding an explicit DELETE grant
        // on the item. This method never returns false; refusal is always thrown.
        if (!dataItem.userName.equals(currentUser.name) && !currentUser.isRole("ADMIN")
                && !dataItemComponent.hasDataPermissionByUser(dataItem.id, currentUser, IportalDataAuthorizeEntity.DataPermissionType.DELETE)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager3.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
        } else {
            return true;
        }
    }

    /**
     * 根据数据检索类 获取指定的数据
     *
     * @param datasUri
     * @param parameter
     * @return
     */
    private Page<DataItem> queryDataItems(HttpServletRequest datasUri, DataItemSearchParameter parameter) {
        // The current user is set on the parameter, so the component's query can take that user
        // into account.
        parameter.currentUser = getCurrentUser();
        return doGetDataItems(datasUri, parameter, dataItemComponent.getDataItems(parameter));
    }

    /**
     * 获取所有数据的信息
     *
     * @param dataItemSearchParameter
     * @param dataItems
     * @return
     */
    protected Page<DataItem> doGetDataItems(HttpServletRequest datasUri, DataItemSearchParameter dataItemSearchParameter, Page<DataItem> dataItems) {
        // Each item is looked up in stream storage one at a time. Items with no stored info are
        // left exactly as the database returned them.
        for (DataItem item : dataItems.content) {
            StoredItemInfo[] storedItemInfos = ServletContextUtil.getStreamStorage(datasUri).getStoredItemInfos(new String[]{item.storageId});
            if (ArrayUtils.isNotEmpty(storedItemInfos)) {
                // A size already in the record wins. The stored size is used only when the record
                // says 0.
                if (item.size == 0 ){
                    item.size = storedItemInfos[0].size;
                }
                // A stored status other than OK overrides the record, so MODIFYING or CREATED in
                // storage shows through. An OK stored status only fills in a missing record
                // status.
                if (storedItemInfos[0].status != StoredItemInfo.Status.OK || item.status == null){
                    item.status = storedItemInfos[0].status;
                }
                // 只有支持发布服务的数据类型才获取服务的状态与信息
                if (!serviceDataTypes.contains(item.type)) {
                    // Types that can't be published get an empty service list and
                    // DOES_NOT_INVOLVE, and no service query is made for them.
                    item.dataItemServices = new ArrayList<>();
                    item.serviceStatus = DataItem.ServiceStatus.DOES_NOT_INVOLVE;
                } else {
                    // Service addresses are rewritten to proxy form before the status is worked
                    // out from the same list.
                    item.dataItemServices = dataItemComponent.getDataServiceInfosByDataId(item.id);
                    proxyServiceAddresses(item.dataItemServices, item.userName, datasUri);
                    item.serviceStatus = computeServiceStatus(item.dataItemServices);
                }
            }
        }
        return dataItems;
    }

    /**
     * 根据访问地址来组装新的服务地址
     *
     * @param dataServiceInfos
     * @param userName
     * @param datasUri
     */
    private void proxyServiceAddresses(List<DataServiceInfo> dataServiceInfos, String userName, HttpServletRequest datasUri) {
        // Addresses are left unchanged when the list is empty or when the proxy setting is missing
        // or disabled.
        if (null != dataServiceInfos && dataServiceInfos.size() > 0) {
            IportalServiceProxy serviceProxy = IportalSettingManager.getInstance().getIportalSetting().serviceProxy;
            for (DataServiceInfo dataServiceInfo : dataServiceInfos) {
                if (serviceProxy == null || !serviceProxy.enable) {
                    //不开启
                } else {
                    ServiceSearchParameter parameters = new ServiceSearchParameter();
                    User owner = new User();
                    owner.name = userName;
                    parameters.pageSize = Integer.MAX_VALUE;
                    parameters.currentUser = owner;
                    // Every service owned by the item's user is fetched, with pageSize set to
                    // Integer.MAX_VALUE so a single page holds them all. This query runs again for
                    // each data service in the list.
                    Page<ServiceInfo> result = serviceInfoComponent.getServiceInfosByUser(parameters);

                    for (ServiceInfo info : result.content) {
                            // A match needs the same owner and a linkPage equal to the data
                            // service's address, ignoring case. Only the first match is used.
                            if (userName.equals(info.userName) && !StringUtils.isEmpty(dataServiceInfo.address)
                                    && dataServiceInfo.address.equalsIgnoreCase(info.linkPage)) {
                            // The placeholder in the proxied URL is swapped for the proxy root
                            // built from the server name the request came in on.
                            dataServiceInfo.address = StringUtils.replaceOnce(info.proxiedUrl, "${iportalProxyServiceRoot}",
                                    ServiceProxiedUrlUtils.getRealProxyServiceRoot(datasUri.getServerName(), null));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据datasServices计算datas的服务状态，逻辑如下：
     * 有一条正在发布的服务，则数据被标记为正在发布服务；
     * 有一条发布失败的服务，则数据被标记为发布服务失败；
     * 其余有服务的情况，则数据被标记为已经发布服务；
     * 没有任何服务，则上传的data状态更新为unpublished；
     */
    private DataItem.ServiceStatus computeServiceStatus(List<DataServiceInfo> dataItemServices) {
        // A null or empty list means no services have been published for the data.
        if (null == dataItemServices || dataItemServices.size() == 0) {
            return DataItem.ServiceStatus.UNPUBLISHED;
        }
        // The first PUBLISHING or PUBLISH_FAILED entry in list order decides the result. Example:
        // [PUBLISHED, PUBLISH_FAILED, PUBLISHING] gives PUBLISH_FAILED. Only a list whose entries
        // are all in other states gives PUBLISHED.
        for (DataServiceInfo service : dataItemServices) {
            if (service.serviceStatus.equals(DataItem.ServiceStatus.PUBLISHING)) {
                return DataItem.ServiceStatus.PUBLISHING;
            } else if (service.serviceStatus.equals(DataItem.ServiceStatus.PUBLISH_FAILED)) {
                return DataItem.ServiceStatus.PUBLISH_FAILED;
            }
        }
        return DataItem.ServiceStatus.PUBLISHED;
    }

    /**
     * 通过数据id获取数据信息
     *
     * @param datasUri
     * @param id
     * @return
     */
    protected DataItem doGetDataItemById(@Context HttpServletRequest datasUri, Integer id) {
        // Read access here rests on ownership or the ADMIN role, not on the DOWNLOAD grant that
        // doGetDownLoadDataItemById checks.
        User user = checkUserIsNull();
        Page<DataItem> item = getPageDataItems(datasUri, new Integer[]{id});
        if (checkItemsOwnership(item, user)) {
            return item.content.get(0);
        }
        return new DataItem();
    }

    /**
     * 获得指定数据的服务信息
     *
     * @param datasUri
     * @param dataItemId
     * @return
     * @throws MalformedURLException
     */
    protected DataPublishInfo doGetServiceInfo(HttpServletRequest datasUri, Integer dataItemId) throws MalformedURLException {
        //数据检索类
        DataItemSearchParameter parameter = new DataItemSearchParameter();
        parameter.ids = new Integer[]{dataItemId};
        // This lookup uses getDataItem without setting currentUser, and skips the storage and
        // service enrichment that queryDataItems applies.
        Page<DataItem> serviceInfos = dataItemComponent.getDataItem(parameter);
        if (null == serviceInfos || null == serviceInfos.content || serviceInfos.content.size() <= 0) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "no such data :" + dataItemId);
        }

        DataItem dataItem = serviceInfos.content.get(0);
        return doGetServiceInfo(datasUri, dataItem);
    }

    /**
     * 根据请求地址、数据id获得服务信息即服务地址与服务状态
     *
     * @param datasUri
     * @param dataItem
     * @return
     * @throws MalformedURLException
     */
    protected DataPublishInfo doGetServiceInfo(HttpServletRequest datasUri, DataItem dataItem) throws MalformedURLException {

        // An item without a serviceId is reported as MalformedURLException, which this method
        // declares.
        if (null == dataItem || StringUtils.isBlank(dataItem.serviceId)) {
            throw new MalformedURLException("serviceId is invalid.");
        }

        //服务发布信息
        DataPublishInfo dataPublishInfo = new DataPublishInfo();
        List<DataServiceInfo> dataServiceInfos = dataItemComponent.getDataServiceInfosByDataId(dataItem.id);
        if (null != dataServiceInfos && dataServiceInfos.size() > 0) {
            // Only the first data service is looked at. An address is built only when that service
            // is PUBLISHED and its monitor node is known; in every other case the address stays
            // unset while the status is still copied.
            if (DataItem.ServiceStatus.PUBLISHED.equals(dataServiceInfos.get(0).serviceStatus)) {
                String serviceAddress = getMonitorNodeAddress(dataServiceInfos.get(0).serviceNode);
                if (StringUtils.isBlank(serviceAddress)) {
                    dataPublishInfo.address = null;
                } else {
                    // Example: node address A with serviceID S gives A + "/services/" + S +
                    // "/rest".
                    dataPublishInfo.address = serviceAddress + "/services/" + dataServiceInfos.get(0).serviceID + "/rest";
                }
            }
            dataPublishInfo.serviceStatus = dataServiceInfos.get(0).serviceStatus;
        }
        return dataPublishInfo;
    }

    /**
     * 根据服务节点id查询监控节点的地址
     *
     * @param id
     * @return
     */
    private String getMonitorNodeAddress(String id) {
        // An unknown node id gives an empty string, which the caller turns into a null address.
        MonitorNodeInfo infoById = monitorNodesInfoUtils.getMonitorNodeInfoById(id);
        if (null != infoById) {
            return infoById.address;
        }
        return "";
    }

    /**
     * 更新指定数据的信息
     *
     * @param datasUri
     * @param dataId
     * @param editDataItem
     * @return
     */
    protected MethodResult doUpdateDataItem(HttpServletRequest datasUri, Integer dataId, DataItem editDataItem) {
        // MethodResult starts empty, so if the item has no userName nothing is updated and this
        // empty result is returned.
        User user = checkUserIsNull();
        MethodResult ps = new MethodResult();
        //通过数据id获取上传的数据
        DataItem dataItem = doGetDownLoadDataItemById(datasUri, dataId);
        // The DOWNLOAD permission check throws on refusal. The capacity check below credits the
        // item's current size back.
        if (null != dataItem) {
            //判断属于当前上传数据的数据量是否在最大的存储空间内
            long itemSize = checkUploadCapacity(datasUri, dataItem.size);
            if (StringUtils.isNotBlank(dataItem.userName)) {
                // Identity, size, storage, owner and service id always come from the stored record
                // and replace whatever the request body sent for them.
                editDataItem.id = dataItem.id;
                editDataItem.size = dataItem.size;
                editDataItem.storageId = dataItem.storageId;
                editDataItem.userName = dataItem.userName;
                editDataItem.serviceId = dataItem.serviceId;
                // A request that changes the type to one that can't be published forces
                // DOES_NOT_INVOLVE. Otherwise the stored service status is kept.
                if (!serviceDataTypes.contains(editDataItem.type)) {
                    editDataItem.serviceStatus = DataItem.ServiceStatus.DOES_NOT_INVOLVE;
                } else {
                    editDataItem.serviceStatus = dataItem.serviceStatus;
                }
                // A missing or non-positive modified time is replaced with the current time in
                // milliseconds.
                if (editDataItem.lastModfiedTime == null || editDataItem.lastModfiedTime <= 0) {
                    editDataItem.lastModfiedTime = System.currentTimeMillis();
                }
                // Default permissions for the stored owner are merged into the submitted
                // authorization setting.
                editDataItem.authorizeSetting = new IportalPermissionUtils().addDataDefaultPermission(editDataItem.authorizeSetting, dataItem.userName);
                //获取旧的图片位置
                String oldThumbPath = dataItem.thumbnail;
                // 记录新图片位置
                String newThumbPath = null;
                // 表示新上传了图片
                if (editDataItem.thumbnail != null && editDataItem.thumbnail.contains("_new")) {
                    // A thumbnail path containing "_new" marks a fresh upload. For example
                    // "a_new.png" is saved in the record as "a.png", while the "_new" path is kept
                    // for the file move after the update.
                    newThumbPath = editDataItem.thumbnail;
                    // 去除_new标记
                    editDataItem.thumbnail = editDataItem.thumbnail.replace("_new", "");
                }
                // Both thumbnail file operations below run only when the record update succeeds,
                // so a failed update leaves the files as they were.
                boolean ifUpdatesuccess = dataItemComponent.updateDataItem(editDataItem, user);
                if (ifUpdatesuccess) {
                    // 删除旧图片
                    if (oldThumbPath != null && oldThumbPath.contains("temp")) {
                        // The old thumbnail file is deleted only when its path contains "temp".
                        ListTool.deleteFile(oldThumbPath);
                    }
                    // 移除新图片标识
                    if (newThumbPath != null && newThumbPath.contains("_new")) {
                        // ListTool.replaceFile is given the "_new" path once the record points at
                        // the path without that marker.
                        ListTool.replaceFile(newThumbPath);
                    }
                }
                ps.setSucceed(ifUpdatesuccess);
                ps.setNewResourceID(String.valueOf(dataId));
                //存储id为空时数据信息异常
                if (StringUtils.isBlank(dataItem.storageId)) {
                    throw new HttpException("数据信息异常");
                }
            }
        }
        return ps;
    }

    /**
     * 更新指定数据的内容
     *
     * @param datasUri
     * @param dataId
     * @return
     */
    protected PostResult doUpdateData(HttpServletRequest datasUri, Integer dataId) {
        PostResult ps = new PostResult();
        String storageId = "";
        DataItem editDataItem = null;
        try {
            //获取要更新数据的详细信息
            DataItem itemById = doGetDownLoadDataItemById(datasUri, dataId);
            // The record is saved in pendingDataItems before its status changes, so a failure
            // while writing content can restore it. Items with no storage id are skipped, and the
            // method still reports the id.
            if (null != itemById && StringUtils.isNotBlank(itemById.storageId)) {
                //数据添加进去
                pendingDataItems.put(itemById.storageId, itemById);
                storageId = itemById.storageId;
                //修改数据状态为修改中
                dataItemComponent.updateStatus(dataId, StoredItemInfo.Status.MODIFYING);
                // The body of the request is streamed over the existing blob under the same
                // storage id.
                new UpdateDataContentResource(ServletContextUtil.getHttpServletFileStreamStorageHelper(datasUri), itemById.storageId)
                        .set(datasUri);
                //更新数据大小为上传内容的大小
                long contentLength = datasUri.getContentLength();
                // The size is updated only when the request reported a positive length; an unknown
                // length of -1 leaves the old size.
                if (contentLength > 0) {
                    doUpdateDataSize(dataId, contentLength);
                }
            }
            ps.childID = String.valueOf(dataId);
        } catch (Exception e) {
            // Failures are swallowed here: the status is reset to OK and the saved record is
            // restored, and the caller gets a result whose childID was never assigned.
            logger.warn("数据更新失败");
            //修改数据状态为可用中
            dataItemComponent.updateStatus(dataId, StoredItemInfo.Status.OK);
            restoreUpdatedItem(datasUri, storageId);
        }
        //修改数据状态为可用中
        dataItemComponent.updateStatus(dataId, StoredItemInfo.Status.OK);
        // The status is set to OK on both paths, so after a failure it is written twice.
        return ps;
    }

    /**
     * 更新失败时恢复原有的数据信息
     *
     * @param datasUri
     * @param storageId
     */
    private void restoreUpdatedItem(HttpServletRequest datasUri, String storageId) {
        // Only storage ids saved by doUpdateData are present in the map, so a failure before that
        // save finds nothing and restores nothing.
        if (pendingDataItems != null && pendingDataItems.get(storageId) != null) {
            DataItem item = pendingDataItems.get(storageId);
            User user = checkUserIsNull();
            // The saved record is written back as the current user, and its entry is then removed
            // from the map.
            dataItemComponent.updateDataItem(item, user);
            pendingDataItems.remove(storageId);
        }
    }

    /**
     * 删除指定的数据
     *
     * @param datasUri
     * @return
     */
    protected boolean doDeleteDataItems(HttpServletRequest datasUri, DataItem dataItem) {
        //获取当前用户
        User user = checkUserIsNull();
        // Stays false unless the record deletion succeeds.
        boolean ifSucceed = false;
        try {
            // A refused permission check throws, but the catch below turns that into a plain
            // false, so callers can't tell refusal apart from other failures.
            if (hasDeleteDataPermission(dataItem, user)) {
                List<Integer> ids = new ArrayList<>();
                ids.add(dataItem.id);
                // The database record is deleted first. The blob is removed only after that
                // succeeds, so a failed record delete leaves the content in place.
                ifSucceed = dataItemComponent.deleteDataItem(ids, user);
                if (ifSucceed) {
                    String[] deletestorageId = {dataItem.storageId};
                    ServletContextUtil.getHttpServletFileStreamStorageHelper(datasUri).remove(deletestorageId);
                }
            }
            return ifSucceed;
        } catch (Exception e) {
            // Any exception, including one from removing the blob after the record is gone, gives
            // false.
            return false;
        }
    }

    /**
     * 添加新的数据
     *
     * @param datasUri
     * @param dataItem
     * @return
     */
    protected PostResult doAddDataItem(HttpServletRequest datasUri, DataItem dataItem) {
        PostResult ps = new PostResult();
        String storageId = "";
        User user = getCurrentUser();
        // When no user is logged in, an empty PostResult is returned instead of raising an error.
        if (user == null) {
            return ps;
        }
        try {
            // Both fileName and type must be non-blank, or nothing is created and the result has
            // no child id.
            if (StringUtils.isNotBlank(dataItem.fileName)
                    && StringUtils.isNotBlank(dataItem.type.toString())) {
                //获取存储的id
                storageId = ServletContextUtil.getHttpServletFileStreamStorageHelper(datasUri).create();
                // A blank storage id from create() is only logged, and the next check then skips
                // creating the record.
                if (StringUtils.isBlank(storageId)) {
                    logger.warn("upload data failed.");
                }
                if (StringUtils.isNotBlank(storageId)) {
                    dataItem.userName = user.name;
                    dataItem.storageId = storageId;
                    // New items start as CREATED. Their service status is UNPUBLISHED when the
                    // type can be published and DOES_NOT_INVOLVE otherwise.
                    dataItem.status = StoredItemInfo.Status.CREATED;
                    if (!serviceDataTypes.contains(dataItem.type)) {
                        dataItem.serviceStatus = DataItem.ServiceStatus.DOES_NOT_INVOLVE;
                    } else {
                        dataItem.serviceStatus = DataItem.ServiceStatus.UNPUBLISHED;
                    }
                    dataItem.lastModfiedTime = System.currentTimeMillis();
                    dataItem.authorizeSetting = new IportalPermissionUtils().addDataDefaultPermission(dataItem.authorizeSetting, user.name);
                    dataItemComponent.addDataItem(dataItem);
                    // The database id is looked up again by storageId, because addDataItem gives
                    // no id back.
                    ps.childID = getDataItemIdByStorageId(storageId);
                }
            }
        } catch (IOException e) {
            // An IOException from creating the storage gives a null child id and no exception for
            // the caller.
            ps.childID = null;
        }
        return ps;
    }

    /**
     * 根据存储id获取数据表中的id
     *
     * @param storageId
     * @return
     */
    private String getDataItemIdByStorageId(String storageId) {
        return dataItemComponent.getDataItemIdByStorageId(storageId);
    }

    @Override
    protected User getCurrentUser() {
        // The user comes from the Shiro subject bound to the current thread. It is null when there
        // is no subject, no principal, or an empty principal name.
        User currentUser = null;
        String currentUserName = null;
        //获取当前的session存储的用户信息
        Subject subject = ThreadContext.getSubject();
        if (null != subject && null != subject.getPrincipal()) {
            currentUserName = subject.getPrincipal().toString();
        }
        if (StringUtils.isNotEmpty(currentUserName)) {
            // The principal's string form is used as the user name for the security manager
            // lookup.
            currentUser = securityManager.getUser(currentUserName);
        }
        return currentUser;
    }
}

/*
 * Exposes publish, republish, unpublish, update, delete and status operations for data items' map
 * and data services, each of which turns a data item plus stored service records into
 * DataServiceParameter objects and hands them to one shared DataPublisher. Supported item types
 * and accepted service-type names are fixed once in a static block. The public entry points return
 * early with an unsucceeded MethodResult on missing input or when the stored item is already
 * publishing. They throw HttpException for unsupported types or conflicting requests. Individual
 * publisher failures are usually logged rather than propagated.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DataPublisher;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.impl.DataPublisherImpl;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iserver.service.remotepublish.commontypes.PublisherStatus;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class DataPublishManagerResource extends IportalJaxrsResourceBase {
    private static TypedResourceManager<IPortalResource> resourceManager2 = new TypedResourceManager<>(
            IPortalResource.class);
    private static LocLogger logger2 = LogUtil.getLocLogger(DataPublishManagerResource.class, resourceManager2);
    /**
     * Filled with every DataItemType value in the static block, so checkSupportedType rejects only
     * a null type, since HashSet.contains(null) is false here.
     */
    private static Set<DataItem.DataItemType> supportedDataItemTypes = new HashSet<>();
    /**
     * Only the RESTDATA and RESTMAP names are keys, so getPublishDataServiceType accepts exactly
     * these two spellings.
     */
    private static Map<String, DataServiceParameter.DataServiceType> serviceTypesByName = new HashMap<>();
    private DataItemComponent dataItemComponent;
    private ServiceInfoComponent serviceInfoComponent;
    /**
     * Static, so all instances share one publisher; the public constructor re-sets its components
     * on every construction, and the last construction wins.
     */
    private static DataPublisher dataPublisher = new DataPublisherImpl();


    private final static String defaultAddress = "192.168.17.212";
    /**
     * Copied into the isLocalServicve flag of parameters built here; unPublishDataService leaves
     * that flag unset.
     */
    private static boolean localService = false;


    static {
        DataItem.DataItemType[] types = DataItem.DataItemType.values();
        supportedDataItemTypes.addAll(Arrays.asList(types));
        serviceTypesByName.put(DataServiceParameter.DataServiceType.RESTDATA.toString(),
                DataServiceParameter.DataServiceType.RESTDATA);
        serviceTypesByName.put(DataServiceParameter.DataServiceType.RESTMAP.toString(),
                DataServiceParameter.DataServiceType.RESTMAP);
    }

    /**
     * Components come from the interface context and are also pushed into the shared publisher,
     * which needs them before any publish call.
     */
    public DataPublishManagerResource() {
        dataItemComponent = getInterfaceContext().getConfig(DataItemComponent.class);
        serviceInfoComponent = getInterfaceContext().getConfig(ServiceInfoComponent.class);
        dataPublisher.setDataItemComponent(dataItemComponent);
        dataPublisher.setServiceInfoComponent(serviceInfoComponent);
    }

    /**
     * Sets only this instance's fields and does not touch the shared publisher's components.
     */
    protected DataPublishManagerResource(DataItemComponent dataItemComponent,
                                         ServiceInfoComponent serviceInfoComponent) {
        this.dataItemComponent = dataItemComponent;
        this.serviceInfoComponent = serviceInfoComponent;
    }

    /**
     * Returns an unsucceeded result without action for a null item or blank storageId, or when the
     * stored copy is already publishing. Otherwise it publishes each requested type and reports
     * success even if individual publishes failed.
     */
    public MethodResult publishDataService(HttpServletRequest request, DataItem dataItem) {
        MethodResult methodResult = new MethodResult();
        if (null == dataItem || StringUtils.isBlank(dataItem.storageId)) {
            return methodResult;
        }
        checkSupportedType(dataItem.type);
        // Status is read from the stored item looked up by id, not from the request body.
        DataItem item = dataItemComponent.getDataItemByDataId(dataItem.id);
        if (DataItem.ServiceStatus.PUBLISHING.toString().equalsIgnoreCase(item.serviceStatus.toString())) {
            return methodResult;
        }
        List<DataServiceParameter.DataServiceType> publishDataServiceTypes = getPublishDataServiceType(request);
        if (0 == publishDataServiceTypes.size()) {
            throw new HttpException("要发布的数据服务类型不能为空");
        }

        //判断该类型服务是否已经发布
        List<DataServiceParameter.DataServiceType> publishedServiceTypes = getPublishedServiceTypes(dataItem);
        if (publishedServiceTypes.size() > 0) {
            for (DataServiceParameter.DataServiceType serviceType : publishedServiceTypes) {
               if(publishDataServiceTypes.contains(serviceType)){
                   throw new HttpException("服务类型"+serviceType+"已经发布，不能重复发布");
               }
            }
        }

        for (DataServiceParameter.DataServiceType publishDataServiceType : publishDataServiceTypes) {
            DataServiceParameter parameter = new DataServiceParameter();
            // Each requested type gets its own freshly generated ID. The node is reused from the
            // item's first existing service, or null if it has none.
            parameter.serviceID = getServiceID(dataItem);
            parameter.serviceNode = getServiceNode(dataItem);
            parameter.serviceType =  publishDataServiceType;
            parameter.item = dataItem;
            parameter.isLocalServicve = localService ;
            // A failure for one type is only logged, so the remaining types are still attempted.
            try {
                dataPublisher.publish(parameter);
            } catch (Exception e) {
                logger2.warn("数据服务发布失败");
            }
        }
        methodResult.setSucceed(true);
        return methodResult;

    }

    /**
     * Returns the node of whichever service the collection's iterator yields first; null when the
     * list is null or empty.
     */
    private String getServiceNode(DataItem dataItem) {
        if(null!=dataItem.dataItemServices&&dataItem.dataItemServices.size()>0){
            Iterator<DataServiceInfo> iterator = dataItem.dataItemServices.iterator();
            if(iterator.hasNext()){
                return iterator.next().serviceNode;
            }
        }
        return null;
    }

    /**
     * May contain repeats if several listed services share a type; that does not change the
     * contains check in the caller.
     */
    private List<DataServiceParameter.DataServiceType> getPublishedServiceTypes(DataItem dataItem) {
        List<DataServiceParameter.DataServiceType> publishedServiceTypes = new ArrayList<>();
        if(null!=dataItem.dataItemServices&&dataItem.dataItemServices.size()>0){
            for (DataServiceInfo dataItemService : dataItem.dataItemServices) {
                publishedServiceTypes.add(dataItemService.serviceType);
            }
        }
        return publishedServiceTypes;
    }

    /**
     * Reuses the old service's ID, node and type, so the republished service replaces it in place.
     * An unknown oldServiceID is only logged, and the result is still marked succeeded.
     */
    public MethodResult rePublishDataService(HttpServletRequest request, DataItem dataItem, String oldServiceID) {
        MethodResult methodResult = new MethodResult();
        if (null == dataItem || StringUtils.isBlank(dataItem.storageId)) {
            return methodResult;
        }
        checkSupportedType(dataItem.type);
        DataItem localDataItem = dataItemComponent.getDataItemByDataId(dataItem.id);
        if (DataItem.ServiceStatus.PUBLISHING.toString().equalsIgnoreCase(localDataItem.serviceStatus.toString())) {
            return methodResult;
        }
        DataServiceInfo dataServiceInfo = dataItemComponent.getDataServiceInfoByServiceId(oldServiceID);
        if (null == dataServiceInfo) {
            logger2.warn("指定的务ID不存在" + oldServiceID);
        } else {
            DataServiceParameter parameter = new DataServiceParameter();
            parameter.serviceID = dataServiceInfo.serviceID;
            parameter.serviceNode = dataServiceInfo.serviceNode;
            parameter.serviceType = dataServiceInfo.serviceType;
            parameter.item = dataItem;
            parameter.isLocalServicve = localService;

            try {
                dataPublisher.rePublish(parameter);
            } catch (Exception e) {
                logger2.warn("数据服务发布失败");
            }
        }
        methodResult.setSucceed(true);
        return methodResult;
    }

    /**
     * Unlike publish, the publishing check uses the status on the passed-in item rather than a
     * stored copy.
     */
    public MethodResult unPublishDataService(HttpServletRequest request, DataItem dataItem, String serviceId) {
        MethodResult methodResult = new MethodResult();
        if (null == dataItem) {
            return methodResult;
        }
        checkSupportedType(dataItem.type);
        if (DataItem.ServiceStatus.PUBLISHING.toString().equalsIgnoreCase(dataItem.serviceStatus.toString())) {
            return methodResult;
        }
        DataServiceInfo dataServiceInfo = dataItemComponent.getDataServiceInfoByServiceId(serviceId);
        if (null == dataServiceInfo) {
            logger2.warn("指定服务ID不存在" + serviceId);
        } else {
            DataServiceParameter serviceParameter = new DataServiceParameter();
            serviceParameter.serviceID = dataServiceInfo.serviceID;
            serviceParameter.serviceNode = dataServiceInfo.serviceNode;
            serviceParameter.serviceType = dataServiceInfo.serviceType;
            serviceParameter.item = dataItem;
            // Only a publisher failure here yields an unsucceeded result; an unknown service ID
            // still counts as success.
            try {
                dataPublisher.unPublish(serviceParameter);
            } catch (Exception e) {
                logger2.warn("服务ID为 " + serviceId + "服务取消失败");
                return methodResult;
            }
        }

        methodResult.setSucceed(true);
        return methodResult;
    }


    /**
     * A blank or missing serviceType parameter defaults to RESTMAP alone. Otherwise the
     * comma-separated names are matched exactly, without trimming: "RESTDATA,RESTMAP" yields both
     * types, while "RESTDATA, RESTMAP" throws on " RESTMAP". Repeated names produce repeated
     * entries.
     */
    protected List<DataServiceParameter.DataServiceType> getPublishDataServiceType(HttpServletRequest request) {
        List<DataServiceParameter.DataServiceType> result = new ArrayList<>();
        String altSupportedTypes = request.getParameter("serviceType");

        if (StringUtils.isBlank(altSupportedTypes)) {
            result.add(DataServiceParameter.DataServiceType.RESTMAP);
            return result;
        }
        String[] types = altSupportedTypes.split(",");
        for (String type : types) {
            if (!serviceTypesByName.containsKey(type)) {
                throw new HttpException("不支持发布" + type + "类型的数据服务");
            }
            result.add(DataServiceParameter.DataServiceType.valueOf(type));
        }
        return result;
    }

    // 更新包含了删除：先删除旧服务，再重新发布
    protected boolean updateDataServiceManager(HttpServletRequest request, DataItem dataItem) {
        // Returns false only for an unsupported type or an item with no services; otherwise true,
        // even if deletes or republishes failed.
        boolean result = false;
        if (!supportedDataItemTypes.contains(dataItem.type)) {
            return result;
        }
        List<DataServiceInfo> dataServiceInfos = dataItemComponent.getDataServiceInfosByDataId(dataItem.id);
        if (null == dataServiceInfos || dataServiceInfos.size() == 0) {
            return result;
        }
        //delete service
        for (DataServiceInfo dataServiceInfo : dataServiceInfos) {
            dataItemComponent.updateServiceStatusByServiceID(dataServiceInfo.serviceID,
                    DataItem.ServiceStatus.PUBLISHING);
            DataServiceParameter parameter = createParameter(dataServiceInfo, dataItem, localService);
            try {
                dataPublisher.deleteService(parameter, false);
            } catch (Exception e) {
                logger2.warn("删除旧数据服务失败");
            }

        }
        // Status is set to publishing again because the delete pass may have changed it.
        for (DataServiceInfo dataServiceInfo : dataServiceInfos) {
            dataItemComponent.updateServiceStatusByServiceID(dataServiceInfo.serviceID,
                    DataItem.ServiceStatus.PUBLISHING);
            DataServiceParameter parameter = createParameter(dataServiceInfo, dataItem, localService);
            try {
                dataPublisher.rePublish(parameter);
            } catch (Exception e) {
                logger2.warn("数据服务更新失败");
            }
        }
        return true;
    }

    /**
     * No exception handling here, so a failing update stops the remaining services from being
     * updated.
     */
    private void updateServices(HttpServletRequest request, DataItem dataItem,
                                List<DataServiceInfo> dataServiceInfos ) {
        for (DataServiceInfo dataServiceInfo : dataServiceInfos) {
            DataServiceParameter parameter = createParameter(dataServiceInfo, dataItem, localService);
            dataPublisher.updateService(parameter);
        }
    }

    /**
     * Returns true only if, after the loop, no service IDs remain for the item in the store.
     * Exceptions from deleteService propagate and abort the loop.
     */
    protected boolean deleteDataService(HttpServletRequest request, DataItem dataItem,
                                        List<DataServiceInfo> dataServiceInfos) {

        boolean result = false;
        //如果服务状态是失败，只删除数据库的记录，不删除工作空间的记录
        for (DataServiceInfo dataServiceInfo : dataServiceInfos) {
            // A failed publish left nothing deployed, so only the stored record is removed and the
            // publisher is skipped.
            if (DataItem.ServiceStatus.PUBLISH_FAILED.equals(dataServiceInfo.serviceStatus)) {
                dataItemComponent.deleteServiceByServiceID(dataServiceInfo.serviceID);
                continue;
            }
            DataServiceParameter parameter = createParameter(dataServiceInfo, dataItem, localService);
            dataPublisher.deleteService(parameter, false);
        }
        List<String> serviceIds = dataItemComponent.getServiceIDsBydataId(dataItem.id);
        if (null == serviceIds || serviceIds.size() == 0) {
            result = true;
        }
        return result;
    }

    /**
     * Builds one status per stored service, in the store's order. Final states are answered
     * locally, and only in-progress services are queried from the publisher.
     */
    protected List<PublisherStatus> getDataServicesStatus(HttpServletRequest request, DataItem dataItem) {

        List<DataServiceInfo> dataServiceInfos = dataItemComponent.getDataServiceInfosByDataId(dataItem.id);
        List<PublisherStatus> publisherStatuses = new ArrayList<>();
        if (null == dataServiceInfos || dataServiceInfos.size() <= 0) {
           return publisherStatuses;
        }
        for (DataServiceInfo dataServiceInfo : dataServiceInfos) {
            PublisherStatus publisherStatus = new PublisherStatus();
            // Example: a failed service reports exist=true with progress 0.0, and a published one
            // reports exist=true with 1.0.
            if (DataItem.ServiceStatus.PUBLISH_FAILED.equals(dataServiceInfo.serviceStatus)) {
                publisherStatus.exist = true;
                publisherStatus.progress = 0.0;
            } else if (DataItem.ServiceStatus.PUBLISHED.equals(dataServiceInfo.serviceStatus)) {
                publisherStatus.exist = true;
                publisherStatus.progress = 1.0;
            } else {
                DataServiceParameter parameter = createParameter(dataServiceInfo, dataItem, localService);
                publisherStatus = dataPublisher.getDataServicesStatus(parameter);
            }
            publisherStatuses.add(publisherStatus);
        }
        return publisherStatuses;
    }

    /**
     * Copies identity, type and node from the stored service record, pairing it with the given
     * item and the local flag.
     */
    private DataServiceParameter createParameter(DataServiceInfo dataServiceInfo,DataItem dataItem,
                                                 boolean isLocalServicve) {
        DataServiceParameter parameter = new DataServiceParameter();
        parameter.serviceID = dataServiceInfo.serviceID;
        parameter.isLocalServicve = isLocalServicve;
        parameter.item = dataItem;
        parameter.serviceType = dataServiceInfo.serviceType;
        parameter.serviceNode = dataServiceInfo.serviceNode;
        return parameter;
    }

    /**
     * Responds with a 400 status and a localized message from the resource manager.
     */
    private void checkSupportedType(DataItem.DataItemType dataItemType) {
        if (!supportedDataItemTypes.contains(dataItemType)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager2.getMessage(IPortalResource.DATA_TYPE_NOT_SUPPORT_PUBLISH));
        }
    }

    /**
     * Draws 8 random characters from lowercase letters and digits and repeats until the component
     * reports the ID as available, so each returned ID is free at the time of the check.
     */
    public String getServiceID(DataItem dataItem) {
        Object serviceID = null;
        String serviceID2;
        do {
            serviceID2 = RandomStringUtils.random(8, "abcdefghijklmnopqrstuvwxyz0123456789");
        } while (!dataItemComponent.isServiceIdAvailable(serviceID2));
        return serviceID2;
    }
}

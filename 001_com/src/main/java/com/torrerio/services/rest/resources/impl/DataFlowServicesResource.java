/*
 * Publishes a data flow service through a management resource that declares HEAD and POST. The
 * constructor takes the data flow server from util and answers 400 when there is none. A POST body
 * is read as PublishDataFlowServiceParam and must have a non-blank serviceName. createChild then
 * passes that name through chineseSpelling, refuses it if getAllServiceNames already holds it, and
 * asks the server to add the service. It returns one PublishServiceResult whose address is built
 * from the request URL and the new service id.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.services.dataflow.interfaces.DataFlowServiceServer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.management.PublishDataFlowServiceParam;
import com.torrerio.services.rest.management.PublishServiceResult;
import com.torrerio.services.rest.management.ServiceType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 数据流发布的资源
 */
public class DataFlowServicesResource extends ManagerResourceBase {
    private static final ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private static final LocLogger logger = LogUtil.getLocLogger(DataFlowServicesResource.class, resourceManager);
    private DataFlowServiceServer dataFlowServiceServer;
    private ChineseSpelling chineseSpelling = new ChineseSpelling();

    public DataFlowServicesResource(Context context, Request request, Response response) throws Exception {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("HEAD", "POST"));
        dataFlowServiceServer = util.getDataFlowServiceServer();
        if (dataFlowServiceServer == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("DataFlowServicesResource.noDataFlowServiceServer"));
        }
    }

    @Override
    public Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, PublishDataFlowServiceParam.class);
    }

    @Override
    public PostResult createChild(Object objRequest) {
        PostResult result = new PostResult();
        PublishDataFlowServiceParam param = (PublishDataFlowServiceParam) objRequest;
        // The duplicate check below compares this converted name, not the raw param.serviceName,
        // so two different inputs that convert to the same string count as a repeat.
        String serviceName = chineseSpelling.getSpelling(param.serviceName);
        String serviceId;

        Set<String> allServiceNames = getAllServiceNames();
        if (allServiceNames.contains(serviceName)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("ManagerResourceBase.repeatedService"));
        }

        // A null or blank id from addService is treated as a failed creation and reported as 400,
        // so no result is ever built with an empty address.
        serviceId = dataFlowServiceServer.addService(serviceName, null);

        if (StringUtils.isBlank(serviceId)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("DataFlowServicesResource.createDataFlowServiceFailed"));
        }

        List<PublishServiceResult> content = new ArrayList<PublishServiceResult>();
        PublishServiceResult publishResult = new PublishServiceResult();
        publishResult.serviceAddress = buildBaseVariableMap() + serviceId;
        publishResult.serviceType = ServiceType.DATAFLOW;
        content.add(publishResult);

        result.childContent = content;
        return result;
    }

    public void checkRequestEntityObjectValid(Object object) {
        PublishDataFlowServiceParam param = (PublishDataFlowServiceParam) object;
        if (StringUtils.isBlank(param.serviceName)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("DataFlowServicesResource.dataFlowServiceNameNotNull"));
        }
    }

    @Override
    public boolean creatingResourceReturn() {
        return true;
    }

    /**
     * Keeps everything before the first "manager" in the request URL and appends "services/". If
     * "manager" does not occur, indexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    private String buildBaseVariableMap() {
        String resourceUrl = getRequest().getResourceRef().toString();
        int index = resourceUrl.indexOf("manager");
        return resourceUrl.substring(0, index) + "services/";
    }
}

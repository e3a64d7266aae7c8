/*
 * Registers data store machines and lists the registered ones. A POST reads a DataStoreMachine
 * body, gives it a fresh random name and stores it through the DataStoreMachineManager. If a
 * machine with the same host is already registered, nothing is stored and that machine's name is
 * reused. Either way the result points at the child resource under this URL. A GET returns one
 * child descriptor per registered machine, and both the GET and the host check re-read the
 * manager's list on each call.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.datacatalog.datastoreserver.DataCatalogServer;
import com.torrerio.datacatalog.datastoreserver.DataStoreMachineManager;
import com.torrerio.services.components.commontypes.DataStoreMachine;
import com.torrerio.services.components.commontypes.DataStoreMachineInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.util.ResourceManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * @title DatastoreMachinesResource
 * @describe 数据存储机器根资源: <br/>
 *           注册机器并返回对应的子资源地址，列举所有已注册机器
 */
public class DatastoreMachinesResource extends ManagerResourceBase {

    private DataStoreMachineManager dataStoreMachineManager;

    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    public DatastoreMachinesResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(this.util.supportedOperations("POST", "GET", "HEAD"));
        DataCatalogServer dataCatalogServer = util.getDataStoreServer();
        dataStoreMachineManager = dataCatalogServer.getDataStoreMachineManager();
    }

    @Override
    public Object getResourceContent() {
        // A null or empty machine list yields an empty list, not null.
        List<ChildResourceInfo> childResourceInfos = new ArrayList<ChildResourceInfo>();
        List<DataStoreMachineInfo> dataStoreMachineInfos = dataStoreMachineManager.getDataStoreMachineInfos();
        if (dataStoreMachineInfos != null && dataStoreMachineInfos.size() > 0) {
            for (DataStoreMachineInfo info : dataStoreMachineInfos) {
                ChildResourceInfo childResourceInfo = new ChildResourceInfo();
                childResourceInfo.name = info.name;
                // Child paths append the machine name directly, with no /name/ segment between.
                childResourceInfo.path = getRemainingURL() + "/" + info.name;
                childResourceInfo.resourceConfigID = info.name;
                childResourceInfos.add(childResourceInfo);
            }
        }
        return childResourceInfos;
    }

    @Override
    public Object getRequestEntityObject() {
        // Asks the base class to parse the request body as a DataStoreMachine.
        return super.getRequestEntityObject(DataStoreMachine.class);
    }

    @Override
    public PostResult createChild(Object requestEntityObject) throws HttpException {
        PostResult result = new PostResult();
        if (!(requestEntityObject instanceof DataStoreMachine)) {
            throw new HttpException(400, "DataStoreMachine can not be null");
        }
        DataStoreMachine dataStoreMachine = (DataStoreMachine) requestEntityObject;
        // Any name sent by the client is overwritten with a random UUID before the duplicate
        // check.
        dataStoreMachine.name = buildBaseVariableMap();
        // 同一主机已注册时不再重复添加
        if (!hostExists(dataStoreMachine.url)) {
            // A false return from the manager is reported as 400.
            boolean add = dataStoreMachineManager.addDataStoreMachine(dataStoreMachine);
            if (!add) {
                throw new HttpException(400, "add datastore failed");
            }
        } else {
            // Replaces the fresh UUID with the name of the first registered machine whose URL host
            // matches.
            dataStoreMachine.name = registeredMachineName(dataStoreMachine.url);
        }
        // When the host already exists nothing is stored, and the result points to the machine
        // already registered for that host.
        result.childID = getRemainingURL() + "/" + dataStoreMachine.name;
        // childID carries the full URL, while childUrl is only relative to this resource.
        result.childUrl = "/" + dataStoreMachine.name;
        return result;
    }

    private boolean hostExists(String url) {
        if (StringUtils.isEmpty(url)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                    .getMessage("DatastoreMachinesResource.checkRequestEntityObjectValid.argument.url.null"));
        }
        try {
            String host = new URL(url).getHost();
            List<String> hostList = Lists.newArrayList();
            List<DataStoreMachineInfo> dataStoreMachineInfos = dataStoreMachineManager.getDataStoreMachineInfos();
            if (dataStoreMachineInfos != null && dataStoreMachineInfos.size() > 0) {
                for (DataStoreMachineInfo dataStoreMachineInfo : dataStoreMachineInfos) {
                    URL url1 = new URL(dataStoreMachineInfo.url);
                    hostList.add(url1.getHost());
                }
            }
            if (hostList != null && hostList.size() > 0 && hostList.contains(host)) {
                return true;
            }
        } catch (MalformedURLException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "datastoreMachine address format error");
        }
        return false;
    }

    /**
     * Walks the registered machines in manager order and returns the name of the first host match,
     * or null when none matches.
     */
    private String registeredMachineName(String url) {
        try {
            String host = new URL(url).getHost();
            for (DataStoreMachineInfo info : dataStoreMachineManager.getDataStoreMachineInfos()) {
                if (host.equals(new URL(info.url).getHost())) {
                    return info.name;
                }
            }
        } catch (MalformedURLException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "datastoreMachine address format error");
        }
        return null;
    }

    /**
     * Null bodies and bodies of the wrong type get different localized 400 messages.
     */
    public void checkRequestEntityObjectValid(Object requestEntityObject) {
        if (requestEntityObject == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                    .getMessage("DatastoreMachinesResource.checkRequestEntityObjectValid.argument.null"));
        }

        if (!(requestEntityObject instanceof DataStoreMachine)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                    .getMessage("DatastoreMachinesResource.checkRequestEntityObjectValid.param.illegal"));
        }
    }

    /**
     * Returns a random UUID string, used as a new machine's name.
     */
    private String buildBaseVariableMap() {
        return UUID.randomUUID().toString();
    }
}

/*
 * Represents one registered data store machine, addressed by the datastoremachineName request
 * attribute. The constructor fetches the DataStoreMachineManager from the data catalog server and
 * resolves the machine name once. GET, DELETE and update all act on that same name through the
 * manager. Only GET and DELETE are declared as supported operations.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.datacatalog.datastoreserver.DataCatalogServer;
import com.torrerio.datacatalog.datastoreserver.DataStoreMachineManager;
import com.torrerio.services.components.commontypes.DataStoreMachine;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.data.Status;

public class DatastoreMachineResource extends ManagerResourceBase {

    private DataStoreMachineManager dataStoreMachineManager;

    /**
     * Shared by all instances; supplies localized error messages by key.
     */
    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    private String dataStoreMachineName;

    public DatastoreMachineResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(util.supportedOperations("GET", "DELETE"));
        DataCatalogServer dataCatalogServer = util.getDataStoreServer();
        dataStoreMachineManager = dataCatalogServer.getDataStoreMachineManager();
        // This is null when the route carries no name attribute, and the manager calls then
        // receive null.
        dataStoreMachineName = getDataStoreMachineName(request);
    }

    @Override
    public void update(Object object) {
        // The instanceof test also rejects null, so a missing body and a body of the wrong type
        // both give 400.
        if (!(object instanceof DataStoreMachine)) {
            throw new HttpException(400, "DataStoreMachine can not be null");
        }
        DataStoreMachine dataStoreMachine = (DataStoreMachine) object;
        dataStoreMachineManager.updateDataStoreMachine(dataStoreMachine);
    }

    @Override
    public void doDelete() throws HttpException {
        this.dataStoreMachineManager.deleteDataStoreMachine(this.dataStoreMachineName);
    }

    @Override
    public Object getResourceContent() {
        return dataStoreMachineManager.getDataStoreMachine(this.dataStoreMachineName);
    }

    /**
     * A null body and a body of another type get separate localized 400 messages.
     */
    public void checkRequestEntityObjectValid(Object requestEntityObject) {
        if (requestEntityObject == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                .getMessage("DatastoreNodesResource.checkRequestEntityObjectValid.argument.null"));
        }

        if (!(requestEntityObject instanceof DataStoreMachine)) {
            throw new HttpException(
                Status.CLIENT_ERROR_BAD_REQUEST,
                resourceManager.getMessage("DatastoreNodesResource.checkRequestEntityObjectValid.param.illegal"));
        }
    }

    public final String getDataStoreMachineName(Request request) {
        if (request == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("ManagementRestUtil.argument.request.null"));
        }

        Map<String, Object> attribute = request.getAttributes();
        String dataStoreMachineName = (String) attribute.get("datastoremachineName");
        if (dataStoreMachineName == null) {
            return null;
        }

        // 去掉名称末尾的扩展名
        String result = Reference.decode(dataStoreMachineName);
        // The first-dot check only decides whether to cut, and the cut itself is made at the last
        // dot. So m1.v2.json becomes m1.v2, and a name with no dot is kept whole.
        int index = result.indexOf('.');
        if (index != -1) {
            result = result.substring(0, result.lastIndexOf('.'));
        }
        return result;
    }
}

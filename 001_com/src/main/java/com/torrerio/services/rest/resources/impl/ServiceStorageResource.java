/*
 * Exposes the server's service storage configuration for reading with GET or HEAD and for
 * replacement with PUT. A PUT body is decoded as ServiceStorageInfo and validated. It is then
 * passed through GlobalSettingsUtils formatting with the formatEnabled flag and written back
 * through the server configuration.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.util.GlobalSettingsUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class ServiceStorageResource extends ManagerResourceBase {

    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private static OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
    static LocLogger logger = LogUtil.getOperationLocLogger(ServiceStorageResource.class, operationResourceManager);
    /**
     * Passed to formatServiceStorageInfo on each update. It starts as true and only the
     * package-private setFormatEnabled changes it.
     */
    private boolean formatEnabled = true;

    public ServiceStorageResource(Context appContext, Request request, Response response) {
        super(appContext, request, response);

        this.formatEnabled = true;
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
    }

    @Override
    public Object getResourceContent() {
        // The configuration is fetched on each call, so a GET reflects the latest stored storage
        // settings.
        ServerConfiguration configuration = util.getConfiguration();
        return configuration.getServiceStorageConfigInfo();
    }

    /**
     * Both a null entity and one of any other type are rejected with 400 Bad Request, each with
     * its own message.
     */
    public final void checkRequestEntityObjectValid(Object object) {
        if (object == null) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage("ServiceStorageResource.checkRequestEntityObjectValid.argument.null"));
        }
        if (!(object instanceof ServiceStorageInfo)) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage("ServiceStorageInfo.checkRequestEntityObjectValid.param.illegal"));
        }
    }

    @Override
    public final Object getRequestEntityObject() {
        return super.getRequestEntityObject(ServiceStorageInfo.class);
    }

    @Override
    public void update(Object entity) {
        // Entities of other types are ignored without error; validation normally rejects them
        // before this point.
        if (entity instanceof ServiceStorageInfo) {
            ServiceStorageInfo serviceStorageInfo = (ServiceStorageInfo) entity;
            ServerConfiguration configuration = util.getConfiguration();
            // The formatted result, not the decoded object, is what gets stored.
            serviceStorageInfo = GlobalSettingsUtils.formatServiceStorageInfo(serviceStorageInfo, formatEnabled);
            configuration.updateServiceStorageConfig(serviceStorageInfo);
        }
    }

    void setFormatEnabled(boolean formatEnabled) {
        this.formatEnabled = formatEnabled;
    }
}

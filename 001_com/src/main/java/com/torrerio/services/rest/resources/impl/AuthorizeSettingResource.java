/*
 * Reads and replaces the authorization setting of one service instance. The constructor takes the
 * instance name from the request URL and keeps a new InstanceInfo built from the matching
 * configured one. GET returns that object's setting. PUT validates the body and defaults its type,
 * checks edit permissions when the configuration is security-aware, hands the setting to the
 * security Manager and writes an operation log line. Whether the instance was found drives both
 * isResourceExist and isUpdate.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.SecurityServerConfiguration;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * Title:授权管理资源类
 * </p>
 * <p>
 * Description:授权管理资源类
 * </p>
 */
public class AuthorizeSettingResource extends ManagerResourceBase {

    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    /**
     * Set only by isResourceExist, so isUpdate reports false until that method has run.
     */
    private boolean resourceExist = false;
    private OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
    private LocLogger logger = LogUtil.getLocLogger(ProviderSettingResource.class, operationResourceManager);

    private InstanceInfo instanceInfo;
    private OperationLogBasicInfo opLogBasicInfo;

    public AuthorizeSettingResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
        opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
        buildBaseVariableMap();
    }

    private void buildBaseVariableMap() {
        List<InstanceInfo> allInstanceInfos = util.getConfiguration().getAllInstanceInfos();
        String instanceName = getInstanceName();
        for (InstanceInfo instanceInfo : allInstanceInfos) {
            if (instanceInfo.name.equals(instanceName)) {
                // Stops at the first name match; with no match instanceInfo stays null and the
                // resource reports as missing.
                this.instanceInfo = new InstanceInfo(instanceInfo);
                break;
            }
        }
    }

    private String getInstanceName() {
        int beginIndex = 0;
        int endIndex = 0;
        String remainPath = getRemainingURL();
        String URLPrefix = getRestContext().getRestConfig().getRootPath();
        // Makes the root path end in '/' before appending, so roots with and without a trailing
        // slash give the same prefix.
        if (!URLPrefix.endsWith("/")) {
            URLPrefix = URLPrefix + "/";
        }
        URLPrefix = URLPrefix + "instances/";
        beginIndex = remainPath.indexOf(URLPrefix);
        endIndex = remainPath.lastIndexOf('/');
        // The name is the text between the root path plus "instances/" and the last '/'. For
        // example, root "/m" and path "/m/instances/map-a/rest/authorize" give "map-a/rest".
        return remainPath.substring(beginIndex + URLPrefix.length(), endIndex);
    }

    @Override
    public final Object getResourceContent() {
        return instanceInfo.authorizeSetting;
    }

    @Override
    public Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, AuthorizeSetting.class);
    }

    public final void checkRequestEntityObjectValid(Object requestEntityObject) {
        if (requestEntityObject == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("AuthorizeSettingResource.checkRequestEntityObjectValid.argument.null"));
        } else if (!(requestEntityObject instanceof AuthorizeSetting)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("AuthorizeSettingResource.checkRequestEntityObjectValid.argument.type.error"));
        }
        // 给 type 默认值，如果设了 roles 则默认是PRIVATE，否则默认是PUBLIC
        AuthorizeSetting settingObject = (AuthorizeSetting) requestEntityObject;
        // The default is written into the request object itself, so update receives the completed
        // type. Null or empty roles give PUBLIC, any role gives PRIVATE, and an explicit type is
        // kept.
        if (settingObject.type == null) {
            if (settingObject.permittedRoles == null || settingObject.permittedRoles.length == 0) {
                settingObject.type = AuthorizeType.PUBLIC;
            } else {
                settingObject.type = AuthorizeType.PRIVATE;
            }
        }
    }

    @Override
    public final void update(Object requestEntityObject) {

        ServerConfiguration serverConfiguration = util.getConfiguration();
        // Edit permissions are checked only for a security-aware configuration; otherwise the
        // update goes ahead directly.
        if (serverConfiguration instanceof SecurityServerConfiguration) {
            List<String> instanceNames = new ArrayList<String>();
            instanceNames.add(this.instanceInfo.name);
            ((SecurityServerConfiguration) serverConfiguration).checkServicesEditPermissions(instanceNames);
        }

        try {
            Manager.getInstance().updateInstanceAuthorisation(this.instanceInfo.name, (AuthorizeSetting) requestEntityObject);
        } catch (RuntimeException e) {
            // Any runtime failure from the Manager becomes a 400 with the original as cause, and
            // the success line below is not logged.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("AuthorizeSettingResource.update.fail"), e);
        }

        logger.info(operationResourceManager.getMessage("AuthorizeSettingResource.update.succeed", this.instanceInfo.name) + opLogBasicInfo);
    }

    @Override
    public final boolean isResourceExist() {
        resourceExist = this.instanceInfo != null;
        return resourceExist;
    }

    @Override
    public boolean isUpdate() {
        return resourceExist;
    }

}

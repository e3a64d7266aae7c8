/*
 * Reads and updates the server's scheduled restart setting. GET and HEAD return the setting from
 * the server configuration. PUT parses the request body into a ScheduledRestartSetting and hands
 * it to the configuration. The resource always exists, so every PUT is handled as an update rather
 * than a create.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ScheduledRestartResource extends ManagerResourceBase {

    /**
     * Shared localized messages, used here for the bad-request error text.
     */
    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    private ManagementRestUtil     restUtil;

    public ScheduledRestartResource(Context context, Request request, Response response) {
        super(context, request, response);
        buildBaseVariableMap();
    }

    /**
     * Runs from the constructor, before any other method; the content, entity and update methods
     * all go through restUtil.
     */
    private void buildBaseVariableMap() {
        // 初始化 restUtil
        restUtil = new ManagementRestUtil(this.getRestContext());
        // 初始化允许的Method
        setSupportedOperations(restUtil.supportedOperations("GET", "HEAD", "PUT"));

    }

    @Override
    public final boolean isResourceExist() {
        return true;
    }

    @Override
    public Object getResourceContent() {
        return restUtil.getServerConfiguration().getScheduledRestartSetting();
    }

    public final void checkRequestEntityObjectValid(Object requestEntityObject) {
        // A null body, such as a PUT with no parseable entity, is rejected with 400 Bad Request.
        if (requestEntityObject == null) {
            HttpException exception = new HttpException(resourceManager.getMessage("param.null",
                    new String[] { "checkRequestEntityObjectValid", "providerSetting" }));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }
    }

    @Override
    public final Object getRequestEntityObject() {
        return restUtil.getRequestEntityObject(this, ScheduledRestartSetting.class);
    }

    // 是更新操作还是新建操作
    @Override
    public final boolean isUpdate() {
        // isResourceExist always returns true, so this is always true.
        return this.isResourceExist();
    }

    @Override
    public final void update(Object requestEntityObject) {
        // The cast relies on the entity coming from getRequestEntityObject, which parses the body
        // as ScheduledRestartSetting.
        restUtil.getConfiguration().updateScheduledRebootSetting((ScheduledRestartSetting) requestEntityObject);
    }

}

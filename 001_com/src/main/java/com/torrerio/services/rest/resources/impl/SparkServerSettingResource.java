/*
 * Serves the Spark server setting as a REST resource that accepts GET and PUT. GET returns
 * whatever the Spark server manager currently holds. PUT takes the request body as a
 * SparkServerSetting and passes it to the manager's update. The manager is fetched once in the
 * constructor from the inherited util helper. Error texts come from a shared resource manager,
 * looked up by message key.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class SparkServerSettingResource extends ManagerResourceBase {

    private SparkServerManager sparkServerManager;
    /**
     * Static and shared by every instance; it resolves the message keys used in the HttpException
     * texts below.
     */
    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    public SparkServerSettingResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Only these two verbs are registered, so the base class can turn away other methods
        // before reaching this class.
        addSupportedOperations(Arrays.asList(new String[]{"GET", "PUT"}));
        // This may be null; update checks for that before use.
        sparkServerManager = util.getSparkServerManager();
    }

    @Override
    public SparkServerSetting getResourceContent() {
        return sparkServerManager.getSparkServerSetting();
    }

    @Override
    public Object getRequestEntityObject() {
        return super.getRequestEntityObject(SparkServerSetting.class);
    }

    /**
     * Both failures answer 400 but use different message keys: a null body gets the
     * "argument.null" text, and an object of the wrong type gets the "param.illegal" text.
     */
    public void checkRequestEntityObjectValid(Object requestEntityObject) {
        if (requestEntityObject == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("SparkServerSettingResource.checkRequestEntityObjectValid.argument.null"));
        }
        if (requestEntityObject instanceof SparkServerSetting == false) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("SparkServerSettingResource.checkRequestEntityObjectValid.param.illegal"));
        }
    }

    @Override
    public void update(Object content) {
        // instanceof is false for null, so a null content also lands here and answers 400 with the
        // "param.illegal" message.
        if (content instanceof SparkServerSetting == false) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("SparkServerSettingResource.checkRequestEntityObjectValid.param.illegal"));
        }
        SparkServerSetting sparkServerSetting = (SparkServerSetting) content;
        // Runs after the type check, so a bad body gets 400 before a missing manager can produce
        // 500.
        if (this.sparkServerManager == null) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager.getMessage("SparkServerSettingResource.noSparkServer"));
        }
        this.sparkServerManager.updateSparkServerSetting(sparkServerSetting);
    }
}

/*
 * Exposes the server's email notifier settings for reading and replacing over GET, HEAD and PUT.
 * GET returns the setting object held by the configuration. PUT decodes the body as
 * EmailNotifierSetting, checks that it is non-null and of that type, and passes it to the
 * configuration's update call. Rejected input is answered with status 400 and a message from the
 * management resource manager.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.EmailNotifierSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * EmailNotifierResource
 */
public class EmailNotifierResource extends ManagerResourceBase {
    /**
     * Per-instance bundle for the validation messages; the operation manager and the logger below
     * are static and shared by every instance.
     */
    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private static OperationResourceManager operationResourceManager = ManagementResourceUtil
            .getOperationResourceManager();
    /**
     * Built from operationResourceManager, so that static field must be declared, and therefore
     * initialized, before this one.
     */
    static LocLogger locLogger = LogUtil.getOperationLocLogger(InstancesAuthorizeResource.class,
            operationResourceManager);

    /**
     * 构造函数
     * 
     * @param context
     *            Restlet的context
     * @param request
     *            Restlet的request
     * @param response
     *            Restlet的response
     */
    public EmailNotifierResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations(Method.GET.getName(),
                Method.HEAD.getName(), Method.PUT.getName()));
    }

    @Override
    public final Object getResourceContent() {
        return util.getConfiguration().getEmailNotifierSetting();
    }

    @Override
    public final Object getRequestEntityObject() {
        return getRequestEntityObject(EmailNotifierSetting.class);
    }

    /**
     * Null bodies and bodies of the wrong type are rejected with separate messages, both as 400;
     * only an EmailNotifierSetting passes.
     */
    public final void checkRequestEntityObjectValid(Object object) {
        if (object == null) {
            // 传入的邮件通知服务器对象用于更新目标地址对应邮件通知服务器配置信息时传入的对象不能为空对象。
            HttpException httpException = new HttpException(
                    resourceManager.getMessage("EmailNotifierResource.checkRequestEntityObjectValid.argument.null"));
            httpException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw httpException;
        }
        if (!(object instanceof EmailNotifierSetting)) {
            // 传入的邮件通知服务器对象不是邮件服务器配置的对象信息实体对象。
            HttpException httpException = new HttpException(resourceManager
                    .getMessage("EmailNotifierResource.checkRequestEntityObjectValid.argument.notEmailNotifierConfig"));
            httpException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw httpException;
        }
    }

    @Override
    public final void update(Object obj) {
        // The cast succeeds only for objects that pass the type test in
        // checkRequestEntityObjectValid.
        EmailNotifierSetting emailNotifierSetting = (EmailNotifierSetting) obj;
        util.getConfiguration().updateEmailNotifierSetting(emailNotifierSetting);
    }

}

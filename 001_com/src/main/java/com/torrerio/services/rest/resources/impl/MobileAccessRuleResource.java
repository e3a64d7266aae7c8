/*
 * Exposes the mobile app access-control settings kept in the server configuration through GET,
 * HEAD and PUT. GET returns the configuration's MobileAccessInfo as it is. For PUT,
 * checkRequestEntityObjectValid first rejects a missing body with 400, and the parsed
 * MobileAccessInfo is then handed to the ConfigWriter taken in the constructor.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.MobileAccessInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * <b>移动app管控信息设置资源，支持 GET、HEAD、PUT 三种方法。</b><br>
 * </p>
 * <p>
 * <b>GET请求</b>，该方法用于取得移动app管控配置信息。
 * </p>
 * <p>
 * <b>PUT请求</b>，该方法会对移动app管控配置信息进行修改。
 * </p>
 */
public class MobileAccessRuleResource extends ManagerResourceBase {
    /**
     * Source of the localized message used when the request body is missing.
     */
    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private ConfigWriter writer;
    private static ResourceManager sharedResourceManager = ManagementResourceUtil.getResourceManager();
    private static OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
    static LocLogger logger = LogUtil.getLocLogger(InterfaceSettingsResource.class, sharedResourceManager);
    static LocLogger operationLogger = LogUtil.getOperationLocLogger(InterfaceSettingsResource.class, operationResourceManager);

    /**
     * 构造方法
     *
     * @param context    Context 信息
     * @param request    Request 信息
     * @param response   Response 信息
     */
    public MobileAccessRuleResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Only GET, HEAD and PUT are declared as supported.
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
        // Set once here; update writes through it.
        writer = util.getServerConfiguration().getWriter();
    }

    @Override
    public Object getResourceContent() {
        // Read directly from the server configuration on each request, with no filtering.
        return util.getServerConfiguration().getMobileAccessInfo();
    }

    @Override
    public void update(Object requestEntity) {
            MobileAccessInfo mobileInfo = (MobileAccessInfo) requestEntity;
            // The cast relies on getRequestEntityObject having parsed the body as MobileAccessInfo
            // and on the null check having passed.
            writer.updateMobileAccessInfo(mobileInfo);
    }


    @Override
    public final Object getRequestEntityObject() {
        // Parses the request body into a MobileAccessInfo.
        return util.getRequestEntityObject(this, MobileAccessInfo.class);
    }

    public final void checkRequestEntityObjectValid(Object requestEntity) {
        if (requestEntity == null) {
            // The message is filled with this method's name and the expected entity type; null is
            // the only case rejected.
            String message = resourceManager.getMessage("ManagementRestUtil.argument.null", "checkRequestEntityObjectValid",
                    "MobileAccessInfo");
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, message);
        }
    }

}

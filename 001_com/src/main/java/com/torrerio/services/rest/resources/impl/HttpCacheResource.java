/*
 * Reads and sets the HTTP cache flag of the first web-application host in the server
 * configuration. GET and HEAD return its cacheEnabled value, and PUT takes a Boolean, stores it on
 * that host, persists the host info and writes an operation log entry. Both paths find the host
 * through getWebappHostInfo, which fails with a 500 when there is none.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * 控制 http 缓存是否启用。
 *
 */
public class HttpCacheResource extends ManagerResourceBase {
    /**
     * Shared static helpers: one gives the error texts, and the other gives the operation-log
     * texts used by the logger below.
     */
    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private static OperationResourceManager operationResourceManager = ManagementResourceUtil
            .getOperationResourceManager();
    private OperationLogBasicInfo opLogBasicInfo;
    static LocLogger logger = LogUtil.getOperationLocLogger(HttpCacheResource.class, operationResourceManager);

    public HttpCacheResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Operator details are taken from the request here and appended to each log line written
        // by update.
        opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
        initSupportedOperations();
    }

    /**
     * 返回当前http缓存开启状态 <br/>
     * 返回 true 表示开启状态，false 表示关闭状态。<br/>
     */
    @Override
    public Object getResourceContent() {
        return getWebappHostInfo().cacheEnabled;
    }

    private WebappHostInfo getWebappHostInfo() {
        // The host list is scanned in order, and the first WebappHostInfo wins. An empty list, or
        // a list with no such entry, fails with 500 and the same message.
        List<?> hostInfos = util.getServerConfiguration().getHostInfos();
        if (hostInfos.size() == 0) {
            HttpException ex = new HttpException(resourceManager.getMessage("HttpCacheResource.getResourceContent.hostInfo.null"));
            // 500
            ex.setErrorStatus(Status.SERVER_ERROR_INTERNAL);
            throw ex;
        }
        WebappHostInfo webappHostInfo = null;
        for (int i = 0; i < hostInfos.size(); i++) {
            if (hostInfos.get(i) instanceof WebappHostInfo) {
                webappHostInfo = (WebappHostInfo) hostInfos.get(i);
                break;
            }
        }
        if (null != webappHostInfo) {
            return webappHostInfo;
        } else {
            HttpException ex = new HttpException(resourceManager.getMessage("HttpCacheResource.getResourceContent.hostInfo.null"));
            // 500
            ex.setErrorStatus(Status.SERVER_ERROR_INTERNAL);
            throw ex;
        }
    }

    private void initSupportedOperations() {
        // PUT 用来开启或关闭缓存
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
    }

    @Override
    public final Object getRequestEntityObject() {
        // The request body is decoded as a Boolean through util.
        return util.getRequestEntityObject(this, Boolean.class);
    }

    @Override
    public final void checkRequestEntityObjectValid(Object content) {
        // A null body fails with 400.
        if (content == null) {
            HttpException ex = new HttpException(resourceManager.getMessage("HttpCacheResource.getResourceContent.hostInfo.null"));
            ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw ex;
        }
        // Any value other than a Boolean fails with 400 and the illegal-parameter message.
        if (!(content instanceof Boolean)) {
            HttpException ex = new HttpException(resourceManager.getMessage("HttpCacheResource.checkRequestEntityObjectValid.param.illegal"));
            ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw ex;
        }
    }

    @Override
    public final void update(Object content) {
        // Unboxing assumes a non-null Boolean, which is what checkRequestEntityObjectValid
        // requires.
        boolean openCache = (Boolean) content;
        WebappHostInfo webappHostInfo = getWebappHostInfo();
        // The flag is set on the host object, and that object is then handed to updateHostInfo so
        // the change is persisted.
        webappHostInfo.cacheEnabled = openCache;
        util.getConfiguration().updateHostInfo(webappHostInfo);
        // Logs the enabled or disabled message followed by the operator details.
        if (openCache) {
            logger.info(operationResourceManager.getMessage("HttpCacheResource.update.enabled") + opLogBasicInfo);
        } else {
            logger.info(operationResourceManager.getMessage("HttpCacheResource.update.unabled") + opLogBasicInfo);
        }
    }
}

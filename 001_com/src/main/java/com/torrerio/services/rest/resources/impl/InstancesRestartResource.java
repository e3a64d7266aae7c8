/*
 * Restarts every service instance through the management configuration when the resource is read,
 * then waits two seconds. It logs the operation together with the requester details taken at
 * construction and returns a restart result marked as succeeded.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.RestartInfo;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class InstancesRestartResource extends ManagerResourceBase {

	private static OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
    static LocLogger logger = LogUtil.getOperationLocLogger(InstancesRestartResource.class, operationResourceManager);

    private OperationLogBasicInfo operationLogInfo;

    public InstancesRestartResource(Context context, Request request, Response response) {
        super(context, request, response);
        operationLogInfo = ManagementUtil.getOpLogBasicInfo(request);
        List<String> supportedOperationList = new ArrayList<String>();
        // Only GET and HEAD are registered, so reading this resource is what triggers the restart.
        supportedOperationList.add("GET");
        supportedOperationList.add("HEAD");
        addSupportedOperations(supportedOperationList);
    }

    @Override
    public final Object getResourceContent() {
        RestartInfo restartInfo = new RestartInfo();
        // Marked succeeded before the restart because any failure below becomes an HTTP 500
        // instead of a returned result.
        restartInfo.succeed = true;
        try {
            new ManagementRestUtil(getRestContext()).getConfiguration().restartAllServiceInstances();

            // 重启后等待一段时间再返回
            Thread.sleep(2000);
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
        // The operation is logged only after the restart and the wait finished without an
        // exception.
        logger.info(operationResourceManager.getMessage("InstancesRestartResource.getResourceContent.restart") + operationLogInfo);
        return restartInfo;
    }

}

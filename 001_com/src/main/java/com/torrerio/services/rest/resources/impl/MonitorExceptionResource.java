/*
 * Returns one monitoring exception record, chosen by a numeric "id" path attribute, and marks it
 * as read when it is fetched. The constructor parses the id and loads the record once.
 * getResourceContent then asks the record manager to set READ if the record is not already read.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.api.MonitorRecordManager;
import com.torrerio.server.commontypes.MonitorExceptionContent;
import com.torrerio.server.commontypes.MonitorExceptionInfo;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class MonitorExceptionResource extends ManagerResourceBase {
    protected static ResourceManager resource = ManagementResourceUtil.getResourceManager();
    private MonitorRecordManager monitorRecordManager;
    private MonitorExceptionContent exceptionContent;
    Integer exceptionId;

    public MonitorExceptionResource(Context context, Request request, Response response) {

        super(context, request, response);
        setSupportedOperations(Arrays.asList("GET", "HEAD"));
        String id = (String) getRequest().getAttributes().get("id");
        // A suffix from the first dot on is dropped, so "42.json" becomes 42. An id that still is
        // not an integer fails construction with IllegalArgumentException.
        if (id.indexOf('.') != -1) {
            id = id.substring(0, id.indexOf('.'));
        }
        try {
            exceptionId = Integer.valueOf(id);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("exceptionId is not numberic!", e);
        }
        monitorRecordManager = util.getMonitorManager().getMonitorRecordManager();
        exceptionContent = monitorRecordManager.getExceptionInfoById(exceptionId);
    }

    @Override
    public final Object getResourceContent() {
        if (exceptionContent != null) {
            MonitorExceptionInfo exceptionInfo = new MonitorExceptionInfo();
            exceptionInfo.id = exceptionId;
            exceptionInfo.status = MonitorExceptionInfo.MonitorExceptionStatus.READ;
            // The stored status changes only for unread records. The returned record shows READ
            // only when updateExceptionStatus reports success, so a failed update returns the old
            // status.
            if (!exceptionContent.status.equals(MonitorExceptionInfo.MonitorExceptionStatus.READ)) {
                if (monitorRecordManager.updateExceptionStatus(exceptionInfo)) {
                    exceptionContent.status = exceptionInfo.status;
                }
            }
        }
        return exceptionContent;
    }

    @Override
    public boolean isResourceExist() {
        // Both the manager and a loaded record are required, so an unknown numeric id reports a
        // missing resource.
        if (monitorRecordManager != null && exceptionContent != null) {
            return true;
        }
        return false;
    }

}

/*
 * Returns the raw monitor records of one node over a time window. The window is either a named
 * timeRange ending now, applied by applyTimeRange, or explicit startTime and endTime values. The
 * optional contentType is passed through unchanged to selectMonitorRecords. The reply echoes the
 * window it used alongside the records.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.api.MonitorRecordManager;
import com.torrerio.server.commontypes.MonitorRecordQueryParameter;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.MonitorRecordsContent;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

public class MonitorNodeRecordsResource extends ManagerResourceBase {
    private static final String ARGUMENT_NOT_INVALID_NUMBER_KEY = "Argument.notInvalid.number";
    protected static final ResourceManager resource = ManagementResourceUtil.getResourceManager();

    private String nodeId;

    private MonitorRecordManager recordManager;

    /**
     * 3,600,000 ms; every span in applyTimeRange is a multiple of it.
     */
    private long HOUR_MILLIS = 60 * 60 * 1000;

    public MonitorNodeRecordsResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Arrays.asList(Method.GET.getName(), Method.HEAD.getName()));
        nodeId = (String) getRequest().getAttributes().get("id");
        recordManager = util.getMonitorManager().getMonitorRecordManager();
    }

    @Override
    public final Object getResourceContent() {
        // Reported as a 400 with a message here, while isResourceExist reports the same condition
        // as a missing resource.
        if (recordManager == null) {
            throw new HttpException(400,
                    resource.getMessage("MonitorNodeRecordResource.monitorNodesManager.null"));
        }
        MonitorRecordQueryParameter param = new MonitorRecordQueryParameter();
        param.nodeId = nodeId;
        if (getURLParameter().get("timeRange") != null) {
            // An unknown range name makes Enum.valueOf throw IllegalArgumentException.
            MonitorRecordsContent.MRTimeRange timeRange = MonitorRecordsContent.MRTimeRange.valueOf(getURLParameter().get("timeRange"));
            applyTimeRange(param, timeRange);
        } else {
            // Without timeRange both times are required, since Long.valueOf(null) also throws
            // NumberFormatException and so a missing value becomes a 400 as well.
            try {
                param.startTime = Long.valueOf(getURLParameter().get("startTime"));
            } catch (NumberFormatException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resource.getMessage(ARGUMENT_NOT_INVALID_NUMBER_KEY, "startTime"), e);
            }
            try {
                param.endTime = Long.valueOf(getURLParameter().get("endTime"));
            } catch (NumberFormatException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resource.getMessage(ARGUMENT_NOT_INVALID_NUMBER_KEY, "endTime"), e);
            }
        }
        // Left null when the request has no contentType.
        param.contentType = getURLParameter().get("contentType");
        MonitorRecordsContent inf = new MonitorRecordsContent();
        inf.startTime = param.startTime;
        inf.endTime = param.endTime;
        inf.records = recordManager.selectMonitorRecords(param);
        return inf;
    }

    /**
     * 依据查询时间范围tr设置查询参数的起止时间，结束时间取当前时间
     */
    private void applyTimeRange(MonitorRecordQueryParameter param, MonitorRecordsContent.MRTimeRange tr) {
        param.endTime = System.currentTimeMillis();
        switch (tr) {
            case DAY:
                param.startTime = param.endTime - 24 * HOUR_MILLIS;
                break;
            case WEEK:
                param.startTime = param.endTime - 24 * HOUR_MILLIS * 7;
                break;
            case MONTH:
                param.startTime = param.endTime - 24 * HOUR_MILLIS * 30;
                break;
            case YEAR:
                // YEAR is 360 days: 24 × 3,600,000 × 360 = 31,104,000,000 ms, computed in long
                // because HOUR_MILLIS is a long.
                param.startTime = param.endTime - 24 * HOUR_MILLIS * 360;
                break;
            case HOUR:
                param.startTime = param.endTime - HOUR_MILLIS;
                break;
        }
    }

    @Override
    public boolean isResourceExist() {
        // Exists only when a record manager is available and the node id is a monitored node.
        if (recordManager == null) {
            return false;
        }
        MonitorNodeInfo monitorNodeInfo = util.getMonitorManager().getMonitoredNodesManager().getMonitorNode(nodeId);
        return monitorNodeInfo != null;
    }
}

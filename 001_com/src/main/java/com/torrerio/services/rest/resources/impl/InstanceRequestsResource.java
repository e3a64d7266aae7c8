/*
 * Serves the access records of one instance's services as a REST resource. For non-HTML requests,
 * getResourceContent takes the query parameter, keeps its time window in fields and runs the
 * query. The query stores both the raw record list and a result object holding the records, the
 * returned count and a separately computed total. getCustomVariableMap builds the page variables,
 * and it lists users for the time window kept by an earlier getResourceContent on the same object.
 * If that call took the HTML branch or never ran, the window is still zero.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.commontypes.InstanceAccessQueryParameter;
import com.torrerio.server.commontypes.InstanceAccessRecord;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.RequestQueryResult;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;

import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;

/**
 * 某一实例的服务请求资源 REST资源Class。
 */
public class InstanceRequestsResource extends RequestsResourceBase {
    /**
     * 包含此实例下所有服务的请求记录
     */
    protected List<InstanceAccessRecord> totalRecordList;
    /**
     * 记录所有日志查询结果
     */
    protected RequestQueryResult requestQueryResult = null;
    private static LocLogger logger = LogUtil.getLocLogger(InstanceRequestsResource.class, resource);
    private long queryStartTime;
    private long queryEndTime;

    /**
     * Grouping choices for request statistics; the statistics subclass picks one from a URL
     * parameter.
     */
    enum StatisticsType {
        InstanceName, ComponentType
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param request 请求
     * @param response 响应
     */
    public InstanceRequestsResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    /**
     * 读取相应的资源内容。
     */
    @Override
    public Object getResourceContent() {
        // For HTML no query runs and an empty result is returned, so the time window fields are
        // not updated.
        if (isHtmlMediaTypeReturn()) {
            return new RequestQueryResult();
        }
        
        InstanceAccessQueryParameter requestParameter = getRequestParameter();
        // Kept so that getCustomVariableMap can ask for the users of the same time window.
        queryStartTime = requestParameter.startTime;
        queryEndTime = requestParameter.endTime;
        excuteQuery(requestParameter);

        return requestQueryResult;
    }

    /**
     * 根据查询条件进行查询，结果保存在totalRecordList和requestQueryResult 中。
     * @param pQueryParameter 查询条件
     */
    protected void excuteQuery(InstanceAccessQueryParameter pQueryParameter) {
        long startTime = System.currentTimeMillis();
        // The list and the result object are built from the same query, so currentCount always
        // equals the number of records returned.
        List<InstanceAccessRecord> ListResult = recordManager.getInstanceAccessRecord(pQueryParameter);
        totalRecordList = ListResult;
        requestQueryResult = new RequestQueryResult();
        requestQueryResult.records = ListResult.toArray(new InstanceAccessRecord[ListResult.size()]);
        requestQueryResult.currentCount = ListResult.size();
        // The total is counted only by time window and user name, not by the other query fields,
        // so it can be larger than currentCount.
        requestQueryResult.totalCount = recordManager.getTotalCount(pQueryParameter.startTime, pQueryParameter.endTime,
                pQueryParameter.userName);
        // The elapsed milliseconds cover both the record query and the count query.
        long costTime = System.currentTimeMillis() - startTime;
        JsonConverter jsonConverter = new JsonConverter();
        logger.debug("queryInstanceAccessRecord cost " + costTime + " ms. queryParameter :"
                + jsonConverter.toFormatedObject(pQueryParameter).toString() + ". result totalCount:"
                + requestQueryResult.totalCount + ". result currentCount:" + requestQueryResult.currentCount);
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        // Without a record manager there is nothing to query, so the request fails with HTTP 400.
        if (recordManager == null) {
            throw new HttpException(400, resource.getMessage("Sqlite.database.requests.notExist"));
        }
        Map<String, Object> customVariableMap = super.getCustomVariableMapWithContent();
        JsonConverter jsonConverter = new JsonConverter();
        // A fixed list of component types is passed to the page as a JSON string.
        String[] componentTypes = new String[] { "Map", "Data", "Realspace", "SpatialAnalyst",
                "TrafficTransferAnalyst", "TransportationAnalyst" };
        customVariableMap.put("componentTypes", jsonConverter.toFormatedObject(componentTypes).toString());
        customVariableMap.put("userNames", jsonConverter.toFormatedObject(recordManager.getUsers(queryStartTime, queryEndTime)).toString());
        // Server time in milliseconds as a string.
        customVariableMap.put("serverTime", String.valueOf(System.currentTimeMillis()));
        return customVariableMap;
    }
}

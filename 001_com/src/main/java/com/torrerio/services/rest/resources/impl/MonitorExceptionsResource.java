/*
 * Lists monitoring exception records page by page, filtered by optional URL query parameters.
 * getResourceContent turns the parameters it finds into a MonitorExceptionQueryParameter and
 * fetches one page from the record manager. Then, for each record whose node is not disused, it
 * replaces the alias with the current alias from the monitored-nodes manager. Each parameter is
 * URL-decoded as UTF-8 by decodeUrlParameter before it is parsed.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.api.MonitorRecordManager;
import com.torrerio.server.commontypes.MonitorExceptionContent;
import com.torrerio.server.commontypes.MonitorExceptionInfo;
import com.torrerio.server.commontypes.MonitorExceptionQueryParameter;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class MonitorExceptionsResource extends ManagerResourceBase {
    protected static ResourceManager resource = ManagementResourceUtil.getResourceManager();
    private MonitorRecordManager monitorRecordManager;

    public MonitorExceptionsResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Arrays.asList("GET", "HEAD"));
        monitorRecordManager = util.getMonitorManager().getMonitorRecordManager();
    }

    /**
     * Null or empty input gives null instead of an empty string.
     */
    private String decodeUrlParameter(String str) {
        String decodeStr = null;
        try {
            decodeStr = StringUtils.isEmpty(str) ? null : URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL), e);
        }
        return decodeStr;
    }

    @Override
    public final Object getResourceContent() {

        if (monitorRecordManager == null) {
            // A missing record manager is reported as a 400 error, not as a missing resource.
            throw new HttpException(400,
                    resource.getMessage("MonitorNodeExceptionsResource.monitorNodesManager.null"));
        }
        MonitorExceptionQueryParameter queryParameter = new MonitorExceptionQueryParameter();
        // 处理搜索参数
        if (this.getURLParameter().get("nodeIds") != null) {
            // nodeIds must be a JSON array of strings, for example ["n1","n2"], parsed with
            // fastjson.
            queryParameter.nodeIds = JSON.parseObject(decodeUrlParameter(this.getURLParameter().get("nodeIds")),
                    String[].class);
        }
        if (this.getURLParameter().get("endTime") != null) {
            queryParameter.endTime = Long.valueOf(decodeUrlParameter(this.getURLParameter().get("endTime")));
        }
        if (this.getURLParameter().get("startTime") != null) {
            queryParameter.startTime = Long.valueOf(decodeUrlParameter(this.getURLParameter().get("startTime")));
        }
        if (this.getURLParameter().get("status") != null) {
            // status must exactly match a MonitorExceptionStatus constant name, including case, or
            // valueOf throws IllegalArgumentException.
            queryParameter.status = MonitorExceptionInfo.MonitorExceptionStatus.valueOf(decodeUrlParameter(this
                    .getURLParameter().get("status")));
        }
        // Only a value that Boolean.valueOf reads as true, in any case, changes the query: it sets
        // isSearchDisused to null. False, other text or an absent parameter leaves the field's
        // default.
        if (this.getURLParameter().get("isSearchDisused") != null
                && Boolean.valueOf(decodeUrlParameter(this.getURLParameter().get("isSearchDisused")))) {
            queryParameter.isSearchDisused = null;
        }
        // currentPage gets no default here, while pageSize falls back to 10 when it is absent.
        if (this.getURLParameter().get("currentPage") != null) {
            queryParameter.currentPage = Integer.valueOf(decodeUrlParameter(this.getURLParameter().get("currentPage")));
        }
        if (this.getURLParameter().get("pageSize") != null) {
            queryParameter.pageSize = Integer.valueOf(decodeUrlParameter(this.getURLParameter().get("pageSize")));
        } else {
            queryParameter.pageSize = 10;
        }
        Page<MonitorExceptionContent> exceptionInfos = monitorRecordManager.getNodeExceptionInfos(queryParameter);
        if (exceptionInfos.content != null) {
            // The node lookup runs once per returned record. Records marked disused, or whose node
            // is no longer known, keep the alias stored with the record.
            for (Iterator<MonitorExceptionContent> ite = exceptionInfos.content.iterator(); ite.hasNext();) {
                MonitorExceptionContent node = ite.next();
                MonitorNodeInfo monitorNode = util.getMonitorManager().getMonitoredNodesManager()
                        .getMonitorNode(node.nodeId);
                if (!node.disused && monitorNode != null) {
                    node.alias = monitorNode.alias;
                }
            }
        }
        return exceptionInfos;
    }

    @Override
    public boolean isResourceExist() {
        if (monitorRecordManager != null) {
            return true;
        }
        return false;
    }

}

/*
 * Lists offline authorization records for mobile clients on top of OffLineResourceBase. The
 * constructor loads both the pending and the authorized records tagged MOBILE from the files
 * ManagementRestUtil names. Each GET reads the query parameters, sets the fromIndex/toIndex
 * window, and then lets the base class build the content.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 移动客户端的离线授权信息资源
 *
 */
public class MobileOffLineResource extends OffLineResourceBase {
    public MobileOffLineResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Only records tagged MOBILE are loaded, both from the pending file and from the
        // authorized file.
        toBeAuthorizedInfos = writer.loadUnauthorizedInfos(ManagementRestUtil.getUnAuthourityFile(), "MOBILE");
        authorizedInfos = writer.loadAuthorizedInfos(ManagementRestUtil.getAuthourityFile(), "MOBILE");
    }

    @Override
    public Object getResourceContent() {
        Map params = getParamMap();
        // Must run before doGetResourceContent so the index window is set for this request.
        parseIndexRange(params);
        return doGetResourceContent(params);
    }

    @Override
    public Map<String, Class> createArithParamClassMappings() {
        // Declares the expected type of each query parameter; the Integer casts in parseIndexRange
        // rely on these int entries.
        Map classMappings = new HashMap();
        classMappings.put("fromIndex", int.class);
        classMappings.put("toIndex", int.class);
        classMappings.put("queryModel", String.class);
        classMappings.put("pageIndex", int.class);
        return classMappings;
    }

    /**
     * 解析用于请求部分列表的参数
     *
     * @param paramMap 参数映射
     */
    private void parseIndexRange(Map<String, Object> paramMap) {
        Integer fromIndex = (Integer) paramMap.get("fromIndex");
        if (fromIndex != null) {
            this.fromIndex = fromIndex;
        } else {
            // With no fromIndex, the list starts at its first record.
            this.fromIndex = 0;
        }

        // Example: with no toIndex, fromIndex 0 gives Integer.MAX_VALUE and fromIndex -5 gives
        // Integer.MAX_VALUE - 5, because the sum is computed as a long and then clamped.
        Integer toIndex = (Integer) paramMap.get("toIndex");
        if (toIndex != null) {
            this.toIndex = toIndex;
        } else {
            // 未指定时不设上限，避免整数溢出
            this.toIndex = (int) Math.min((long) this.fromIndex + Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
        // Example: fromIndex 10 with toIndex 3 is rejected with 400; equal values are accepted.
        if (this.fromIndex > this.toIndex) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource
                    .getMessage("MobileOffLineResource.queryArgs.illegal"));
        }
    }
}

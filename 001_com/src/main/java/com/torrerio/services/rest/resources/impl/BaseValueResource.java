/*
 * Supports dataset resources that read a single point from the request URL. The constructor drops
 * DELETE from the supported operations. getCustomVariableMap adds a getMethod=true flag.
 * getPoint2D returns null whenever the URL carries a non-empty getMethod. Otherwise it parses x
 * and y into a Point2D and reports a 400 when either is missing or not a number.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.DataRestResource;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 基类，主要用于获取请求中对应的点Point2D
 */
public class BaseValueResource extends DatasetResource {

    public BaseValueResource(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
        // 这里需要排除DELETE
        List<String> supportedOperations = this.getSupportedOperations();
        // DELETE is removed from the list the parent reports, and the remaining operations are
        // registered again.
        supportedOperations.remove("DELETE");
        this.addSupportedOperations(supportedOperations);
    }

    /**
     * 添加getMethod标记。
     */
    @Override
    public Map getCustomVariableMap() {
        Map map = super.getCustomVariableMap();
        map.put("getMethod", "true");
        return map;
    }

    protected Point2D getPoint2D() {
        Map urlParameter = this.getURLParameter();
        // Any non-empty getMethod value, "true" or otherwise, returns null without reading x or y.
        if (urlParameter != null && StringUtils.isNotEmpty((CharSequence) urlParameter.get("getMethod"))) {
            if ("true".equals(urlParameter.get("getMethod"))) {
                return null;
            } else {
                return null;
            }
        }

        Point2D point = new Point2D();

        // Both x and y are required. A missing value gives a 400 with the grid-value message, and
        // an unparsable one gives the same 400 with the parse error attached.
        if (urlParameter == null || StringUtils.isEmpty((CharSequence) urlParameter.get("x")) || StringUtils.isEmpty((CharSequence) urlParameter.get("y"))) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, this.resourceManager.getMessage(DataRestResource.GRIDVALUERESOURCE_REQUESTENTITYPARAM_INVALID, new Object[0]));
        } else {
            try {
                point.x = Double.parseDouble((String) urlParameter.get("x"));
                point.y = Double.parseDouble((String) urlParameter.get("y"));
            } catch (Exception ex) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, this.resourceManager.getMessage(DataRestResource.GRIDVALUERESOURCE_REQUESTENTITYPARAM_INVALID, new Object[0]), ex);
            }
        }

        return point;
    }
}

/*
 * Image resource for map overviews. It accepts center, scale and viewBounds on top of the parent's
 * image parameters, skips local checks of those parameters, and tags the result as an OVERVIEW
 * image.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.commontypes.ImageResourceType;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class OverviewResource extends ImageResourceBase {

    public OverviewResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        // The parent's mappings are extended, not replaced, so the common image parameters still
        // parse.
        Map<String, Class> paramMap = super.createArithParamClassMappings();
        paramMap.put("center", Point2D.class);
        paramMap.put("scale", double.class);
        paramMap.put("viewBounds", Rectangle2D.class);
        return paramMap;
    }

    /**
     * Nothing is checked here: a missing center, scale or viewBounds is handled further down by
     * the service.
     */
    @Override
    protected void checkUrlParamValid(Map urlParamMapping) {
        // 参数可为空,由底层根据具体服务进行参数缺失处理。
    }

    @Override
    protected ImageResourceType getImageResourceType() {
        return ImageResourceType.OVERVIEW;
    }
}

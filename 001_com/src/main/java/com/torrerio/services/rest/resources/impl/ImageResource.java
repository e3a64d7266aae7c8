/*
 * Image resource built on ImageResourceBase. It supplies the mapping helper, adds the center,
 * scale and viewBounds URL parameters to the base mappings, checks viewBounds, and reports its
 * type as IMAGE.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.ImageResourceType;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.util.MappingUtil;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * <p>
 * 该资源实现对地图图片化文件的处理。
 */
public class ImageResource extends ImageResourceBase {

    public ImageResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected MappingUtil initMappingUtil() {
        return new MappingUtil(this, false, true);
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        // The base mappings are extended in place, so any parameters declared there remain.
        Map<String, Class> arithParamClass = super.createArithParamClassMappings();
        arithParamClass.put("center", Point2D.class);
        arithParamClass.put("scale", double.class);
        arithParamClass.put("viewBounds", Rectangle2D.class);
        return arithParamClass;
    }

    @Override
    protected void checkUrlParamValid(Map paramMap) {
        // viewBounds is optional. When it is present, both corners must be set and leftBottom must
        // not exceed rightTop on x or on y, though equal values pass. For example, leftBottom (10,
        // 0) with rightTop (5, 5) fails the x check with 400.
        if (paramMap.get("viewBounds") != null) {
            Rectangle2D rec = (Rectangle2D) paramMap.get("viewBounds");

            if (null == rec.leftBottom) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, mapMessage.getMessage(MapRestResource.boundsLeftBottomNull.name()));
            }
            if (null == rec.rightTop) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, mapMessage.getMessage(MapRestResource.boundsRightTopNull.name()));
            }
            if (rec.leftBottom.x > rec.rightTop.x) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, mapMessage.getMessage(MapRestResource.boundsXvalueError.name()));
            }
            if (rec.leftBottom.y > rec.rightTop.y) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, mapMessage.getMessage(MapRestResource.boundsYvalueError.name()));
            }
        }

    }

    @Override
    protected ImageResourceType getImageResourceType() {
        return ImageResourceType.IMAGE;
    }

}

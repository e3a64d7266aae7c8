/*
 * Serves the whole-image variant of the image resource. It reports ENTIREIMAGE as its type, adds
 * layerName as a String parameter to the inherited mappings, adds no URL parameter checks of its
 * own, and builds its mapping helper with a true flag.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.commontypes.ImageResourceType;
import com.torrerio.services.rest.util.MappingUtil;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 全图像资源类。
 */
public class EntireImageResource extends ImageResourceBase {
    /**
     * 创建整图像资源的实例。
     * 
     * @param context
     *            上下文对象。
     * @param request
     *            RESTlet请求对象。
     * @param response
     *            RESTlet响应对象。
     */
    public EntireImageResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> map = super.createArithParamClassMappings();
        map.put("layerName", String.class);
        return map;
    }

    /**
     * Has an empty body, so any URL parameter map is accepted at this step.
     */
    @Override
    protected void checkUrlParamValid(Map urlparamMap) {

    }

    @Override
    protected ImageResourceType getImageResourceType() {
        return ImageResourceType.ENTIREIMAGE;
    }

    @Override
    protected MappingUtil initMappingUtil() {
        return new MappingUtil(this, true);
    }

}

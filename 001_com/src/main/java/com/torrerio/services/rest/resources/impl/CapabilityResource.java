/*
 * Answers whether a named map supports one capability. The constructor allows only GET and HEAD,
 * resolves the map name from the request and looks up its map component. getResourceContent then
 * reads the "capability" URL parameter, converts it with MapCapability.valueOf, and asks the
 * component.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.rest.util.MappingUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * RESTful实现，map服务的资源类
 */
public class CapabilityResource extends ResourceBaseAdapter {

    private static final String capabilityKey = "capability";

    //要查询的map名称
    private String mapName;

    //map Component
    private Map mapComponent;

    //生成资源内容时使用的工具类
    private MappingUtil mappingUtil;

    public CapabilityResource(Context context, Request request,
                              Response response) {
        super(context, request, response);
        List<String> operationList = new ArrayList<String>();
        operationList.add("GET");
        operationList.add("HEAD");
        this.addSupportedOperations(operationList);
        this.mappingUtil = new MappingUtil(this);
        String mName = mappingUtil.getMapName(request);
        // A null or empty name becomes "", so trim is never called on null.
        if (StringUtils.isEmpty(mName)) {
            this.mapName = "";
        } else {
            this.mapName = mName.trim();
        }
        // Runs after mapName is set, so the lookup uses the trimmed name.
        this.mapComponent = this.mappingUtil.getMapComponent(mapName);
    }

    @Override
    public Object getResourceContent() {
        String capability = this.getURLParameter().get(capabilityKey);
        // A missing or empty capability parameter yields false rather than an error.
        if (StringUtils.isEmpty(capability)) {
            return false;
        }
        return mapComponent.support(mapName, MapCapability.valueOf(capability));
    }

}

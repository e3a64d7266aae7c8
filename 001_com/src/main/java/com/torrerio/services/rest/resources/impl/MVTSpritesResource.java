/*
 * Lists the sprite names available for a map's vector-tile style. The list is fetched once in the
 * constructor, and only when the map supports MBStyle.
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

public class MVTSpritesResource extends ResourceBaseAdapter {
    private MappingUtil mappingUtil;
    private String mapName;
    private Map map;
    private String[] spriteList;

    public MVTSpritesResource(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> supportedOperations = new ArrayList<String>();
        supportedOperations.add("GET");
        supportedOperations.add("HEAD");
        addSupportedOperations(supportedOperations);
        mappingUtil = new MappingUtil(this);
        String requestedMapName = mappingUtil.getMapName(request);
        // An empty map name becomes "", and any other name is trimmed for the component lookup,
        // while the capability check and listing below use the name as requested.
        if (StringUtils.isEmpty(requestedMapName)) {
            this.mapName = "";
        } else {
            this.mapName = requestedMapName.trim();
        }
        map = mappingUtil.getMapComponent(this.mapName);
        if (map != null && map.support(requestedMapName, MapCapability.MBStyle)) {
            spriteList = map.listMVTSprites(requestedMapName);
        }
    }

    @Override
    public Object getResourceContent() {
        return spriteList;
    }

    @Override
    public boolean isResourceExist() {
        // The resource exists only when the constructor fetched a non-null sprite list, so a
        // missing map or a map without MBStyle yields "not found".
        return spriteList != null;
    }
}

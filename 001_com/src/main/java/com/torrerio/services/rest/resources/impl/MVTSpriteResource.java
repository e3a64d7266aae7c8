/*
 * Serves one sprite of a map's vector-tile style, returning either its JSON description or the
 * sprite resource, depending on the negotiated media type. The constructor resolves the map
 * component and the sprite name from the request. Existence depends on the map supporting the
 * MBStyle capability.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.rest.util.MappingUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class MVTSpriteResource extends ResourceBaseAdapter {
    /**
     * Media subtypes that select the sprite JSON; any other subtype gets the sprite resource
     * itself.
     */
    private final static String[] spriteFormatSubtypes = {"rjson","json"};
    private MappingUtil mappingUtil;
    private String mapName;
    private Map map;
    private String spriteName;

    public MVTSpriteResource(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> supportedOperations = new ArrayList<String>();
        supportedOperations.add("GET");
        supportedOperations.add("HEAD");
        addSupportedOperations(supportedOperations);
        
        mappingUtil = new MappingUtil(this);
        String requestedMapName = mappingUtil.getMapName(request);
        // A missing or empty map name becomes "", and any other name is trimmed before the
        // component lookup.
        if (StringUtils.isEmpty(requestedMapName)) {
            this.mapName = "";
        } else {
            this.mapName = requestedMapName.trim();
        }
        map = mappingUtil.getMapComponent(this.mapName);
        spriteName = getSpriteName(request);
    }

    private String getSpriteName(Request request) {
        String spriteName = (String)request.getAttributes().get("spriteName");
        if (spriteName.indexOf('.')!= -1){
            spriteName = spriteName.substring(0,spriteName.lastIndexOf('.'));
        }
        return spriteName;
    }

    @Override
    public Object getResourceContent() {
    	Object spriteContent = null;
    	// The choice uses only the preferred variant's subtype. For example, "json" or "rjson"
    	// returns the JSON description, while an image subtype returns the sprite resource.
    	if (ArrayUtils.contains(spriteFormatSubtypes, getPreferredVariant().getMediaType().getSubType())) {
    		spriteContent = map.getMVTSpriteJson(mapName, spriteName);
        } else {
        	spriteContent = map.getMVTSpriteResource(mapName, spriteName);
        }     
        return spriteContent;
    }

    @Override
    public boolean isResourceExist() {
        return map != null && map.support(mapName, MapCapability.MBStyle);
    }
}

/*
 * Serves a map's sprite data for vector tile styles. It returns JSON when the URL postfix is rjson
 * or json, and the map's sprite resource otherwise. The sprite name comes from the URL and is null
 * when the route has none.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.Map;
import com.torrerio.services.rest.Template;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 矢量切片风格 Sprite 信息资源类，获得地图 Sprite 信息
 */
public class VectorTileSpriteResource extends VectorTileResourceBase {
    private String spriteName;
    private static final String[] jsonPostfixes = {"rjson", "json"};

    public VectorTileSpriteResource(InterfaceContext interfaceContext, Map map, String mapName, String spriteName) {
        super(interfaceContext, map, mapName);
        this.spriteName = spriteName;
    }

    public VectorTileSpriteResource(InterfaceContext interfaceContext, Map map, String mapName) {
        super(interfaceContext, map, mapName);
    }

    @GET
    @Produces("text/html")
    @Template(name = "vectortileSprite.ftl")
    public Object getMaps(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // The HTML template gets real content only when a sprite name is present; otherwise it
        // receives an empty placeholder object.
        if (StringUtils.isNoneBlank(this.spriteName)) {
            return this.doGetResourceContent(request, response);
        } else {
            return new Object();
        }

    }

    @Override
    protected Object doGetResourceContent(HttpServletRequest request, HttpServletResponse response) {
        Object result;
        // The postfix must match one of the two values exactly, case included; a missing postfix
        // selects the sprite resource.
        if (ArrayUtils.contains(jsonPostfixes, request.getAttribute("urlPostfix"))) {
            result = map.getMVTSpriteJson(mapName, this.spriteName);
        } else {
            result = map.getMVTSpriteResource(mapName, this.spriteName);
        }

        return result;

    }

}

/*
 * Exposes an operation that clears a named map's cache inside a rectangle. The constructor
 * resolves the map component from the request's map name and fails early when no name is given.
 * createArithParamClassMappings declares the expected parameters, and checkUrlParamValid rejects a
 * missing or inverted bounds rectangle with HTTP 400. isResourceExist requires the map to exist
 * and to support the Cache capability, and runArithMetic passes the bounds to the component's
 * clearCache. getCustomVariableMap supplies the map's default bounds as a URL-encoded JSON value.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.SimpleAlgorithmResultResourceBase;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ClearCacheResource extends SimpleAlgorithmResultResourceBase {

    /**
     * Message source for the error texts below; the keys passed to it are the names of
     * MapRestResource constants.
     */
    private ResourceManager         resourceManager = new ResourceManager(
                                                                    "resource/MappingResources");

    private String                  mapName;
    
    /**
     * Built with this resource so it can read the map name from the request and look up map
     * components by name.
     */
    private MappingUtil mappingUtil = new MappingUtil(this);
    
    /**
     * Set once in the constructor and used by runArithMetic and getCustomVariableMap;
     * isResourceExist looks the component up again instead of using this field.
     */
    private Map                    mapComponent;
    
    private static final String BOUNDS_PARAM = "bounds";
    
    public ClearCacheResource(Context context, Request request, Response response) {
        super(context, request, response);

        this.mapName = mappingUtil.getMapName(request);

        // Null and empty names are rejected before trimming, and the lookup uses the trimmed name.
        // A missing name makes construction fail with IllegalArgumentException rather than an HTTP
        // status.
        if (mapName != null && !mapName.equals("")) {
            this.mapName = mapName.trim();
            mapComponent = mappingUtil.getMapComponent(mapName);

        } else {
            throw new IllegalArgumentException(resourceManager.getMessage(
                                                                    MapRestResource.paramNull.name(), "mapName"));
        }

    }

    /**
     * 校验输入参数
     * @param urlParams
     */
    @Override
    protected void checkUrlParamValid(java.util.Map urlParams) {
        // Each check throws an HttpException with status 400 and its own message. The checks run
        // in this order: missing bounds key, missing left-bottom corner, missing right-top corner,
        // then inverted axes.
        if(!urlParams.containsKey(BOUNDS_PARAM)){
            HttpException exception = new HttpException(
                                               resourceManager
                                                              .getMessage(MapRestResource.ClearCacheResourceBoundsInparamsNotFound
                                                                                                        .name()));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        
        }
        
        Rectangle2D bounds = (Rectangle2D) urlParams.get(BOUNDS_PARAM);
        if (bounds.leftBottom == null) {
            HttpException exception = new HttpException(
                                               resourceManager
                                                              .getMessage(MapRestResource.boundsLeftBottomNull
                                                                                                        .name()));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }
        if (bounds.rightTop == null) {
            HttpException exception = new HttpException(
                                               resourceManager
                                                              .getMessage(MapRestResource.boundsRightTopNull
                                                                                                        .name()));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }
        // Only a strictly greater left x is rejected, so a zero-width box passes. Left 5 with
        // right 5 is accepted, while left 10 with right 5 is not. The y check below works the same
        // way.
        if (bounds.leftBottom.x > bounds.rightTop.x) {
            HttpException exception = new HttpException(
                                               resourceManager
                                                              .getMessage(MapRestResource.boundsXvalueError
                                                                                                        .name()));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }
        if (bounds.leftBottom.y > bounds.rightTop.y) {
            HttpException exception = new HttpException(
                                               resourceManager
                                                              .getMessage(MapRestResource.boundsYvalueError
                                                                                                        .name()));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }

    }
    
    /**
     * Declares each parameter name and the type its value is read as. bounds is the only one that
     * this class validates and uses.
     */
    protected java.util.Map<String, Class> createArithParamClassMappings() {
        java.util.Map map = new HashMap();
        map.put(BOUNDS_PARAM, Rectangle2D.class);
        map.put("scale", double.class);
        map.put("picWidth", int.class);
        map.put("pichHeight", int.class);
        return map;
    }

    
    @Override
    public boolean isResourceExist() {
        // Returns true only when the map exists and its component reports the Cache capability for
        // this map name.
        if (!mappingUtil.isMapExist(mapName)) {
            return false;
        }

        if (!mappingUtil.getMapComponent(mapName).support(mapName,
                MapCapability.Cache)) {
            return false;
        }

        return true;
    }
    
    @Override
    protected Object runArithMetic(java.util.Map<String, Object> atrithParamMapping) {
        Rectangle2D bounds = (Rectangle2D) atrithParamMapping.get(BOUNDS_PARAM);
        // The returned value is always true. A MapException from clearCache becomes a 400 that
        // carries the component's message.
        boolean result = true;
        try {
            mapComponent.clearCache(bounds);
        } catch (MapException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        return result;
    }

    @Override
    public java.util.Map<String, Object> getCustomVariableMap() {
        java.util.Map map = new HashMap();
        try {
            // Builds the default bounds as JSON text from the map's default parameters, then
            // URL-encodes it as UTF-8, so quotes become %22 and the spaces after some colons
            // become +. A MapException maps to 400 and an unsupported encoding maps to 500.
            Rectangle2D defaultMapBounds = mapComponent.getDefaultMapParameter(mapName).bounds; 
            map.put(BOUNDS_PARAM, URLEncoder.encode(
                        "{\"rightTop\":{\"y\":" + defaultMapBounds.getTop()
                         + ",\"x\": " + defaultMapBounds.getRight() + "},\"leftBottom\":{\"y\": "
                         + defaultMapBounds.getBottom() + ",\"x\":" + defaultMapBounds.getLeft() + "}}"
                         , "utf-8"));
            return map;

        } catch (MapException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }catch (UnsupportedEncodingException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
    }
    
}

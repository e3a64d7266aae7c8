/*
 * Reads and replaces the vector tile style of one layer in one map. The constructor registers GET,
 * PUT and HEAD, resolves the map and layer names from the request, and fetches the map component
 * once. GET asks that component for the style in the requested style type and tile output type.
 * PUT decodes the body into a VectorStyleQueryResult, rejects null, and passes its type and style
 * to updateVectorStyle. The resource counts as existing only when the map exists and supports
 * vector tiles.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.TileOutputType;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleQueryResult;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class VectorStyleResource extends ResourceBaseAdapter {
    private static final ResourceManager resourceManager = new ResourceManager("resource/MappingResources");
    private static final LocLogger logger = LogUtil.getLocLogger(
            VectorStylesResource.class, resourceManager);
    private static final String LAYER_NAME_KEY = "layername";
    private static final String TYPE_KEY = "type";
    private static final String TILE_URL_TEMPLATE_KEY = "tileURLTemplate";
    private final MappingUtil mappingUtil;
    private final String mapName;
    private final String layerName;
    private final com.torrerio.services.components.Map mapComponent;

    /**
     * 初始化 VectorStyleResource 类的新实例。
     *
     * @param context the context
     * @param request the request
     * @param response the response
     */
    public VectorStyleResource(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> supportedOperation = new ArrayList<String>();
        supportedOperation.add("GET");
        supportedOperation.add("PUT");
        supportedOperation.add("HEAD");
        addSupportedOperations(supportedOperation);
        this.mappingUtil = new MappingUtil(this);

        String tempMapname = mappingUtil.getMapName(request);
        // A missing map name is logged and replaced by the empty string so the final field is
        // still set; isResourceExist then reports whether such a map exists.
        if (StringUtils.isEmpty(tempMapname)) {
            logger.warn(resourceManager.getMessage(MapRestResource.paramNull.name(), "mapName"));
            mapName = "";
        } else {
            // Surrounding spaces are trimmed, so " world " is looked up as "world".
            mapName = tempMapname.trim();
        }
        layerName = getLayerName(request);
        // Resolved once here and reused by both GET and PUT.
        mapComponent = mappingUtil.getMapComponent(mapName);
    }

    private String getLayerName(Request request) {
        // The layer name comes from the current request's "layername" attribute and is normalised
        // by LayersResourceUtil. The request argument itself is not read.
        String paramStr = (String) getRequest().getAttributes().get(LAYER_NAME_KEY);
        return LayersResourceUtil.getLayerName(paramStr);
    }

    @Override
    public Object getResourceContent() {
        java.util.Map<String, String> parameters = getURLParameter();
        VectorStyleQueryResult queryResult = null;
        try {
            String type = parameters.get(TYPE_KEY);
            String tileURLTemplate = parameters.get(TILE_URL_TEMPLATE_KEY);
            // Without a type parameter the style is requested as cartoCSS. A given type must match
            // a VectorStyleType constant name exactly.
            VectorStyleType styleType = StringUtils.isNotBlank(type) ? VectorStyleType.valueOf(type) : VectorStyleType.cartoCSS;
            VectorStyle vectorStyle = mapComponent.getVectorStyle(new VectorStyleParameter(mapName, new String[] { layerName }, styleType,
                    parseTileOutputType(tileURLTemplate)));
            queryResult = new VectorStyleQueryResult();
            // The response pairs the style rendered as a string with the type the style reports,
            // the same two fields that update reads from a PUT body.
            queryResult.style = vectorStyle.toStyleString();
            queryResult.type = vectorStyle.getVectorStyleType();
        } catch (MapException e) {
            // Failures from the map component become 500 responses carrying the MapException
            // message and cause.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }

        return queryResult;
    }
    
    private TileOutputType parseTileOutputType(String tileOutputType){
        // Matching is case-insensitive, so "viewbounds" selects ViewBounds. A blank or
        // unrecognised value also falls back to ViewBounds.
        if(StringUtils.isBlank(tileOutputType)){
            return TileOutputType.ViewBounds;
        }
        for(TileOutputType type : TileOutputType.values()){
            if(tileOutputType.equalsIgnoreCase(type.name())){
                return type;
            }
        }
        return TileOutputType.ViewBounds;
    }

    @Override
    public boolean isResourceExist() {
        if (!mappingUtil.isMapExist(mapName)) {
            return false;
        }
        // Both checks matter: a map that exists but lacks the VectorTile capability is reported as
        // not existing. The component is fetched again here rather than taken from the field.
        return mappingUtil.getMapComponent(mapName).support(mapName, MapCapability.VectorTile);
    }

    public void update(Object entityObj) {
        VectorStyleQueryResult vectorStyle = (VectorStyleQueryResult) entityObj;
        try {
            // Only type and style come from the body; the map and layer are fixed by the URL
            // through the constructor.
            mapComponent.updateVectorStyle(mapName, layerName, vectorStyle.type ,vectorStyle.style);
        } catch (MapException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
    }

    @Override
    public final Object getRequestEntityObject() {
        VectorStyleQueryResult result = null;
        // The decoder is chosen by the media type of the request body.
        Decoder decoder = getAdaptedDecoder(getRequestEntityVariant().getMediaType());
        String entity = getRequest().getEntityAsText();
        try {
            result = decoder.toObject(entity, VectorStyleQueryResult.class);
        } catch (Exception e) {
            // Any failure while decoding, whatever its kind, becomes a 400 "invalid entity!"
            // response carrying the original exception.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "invalid entity!", e);
        }
        return result;
    }

    public boolean isUpdate() {
        return true;
    }

    public void checkRequestEntityObjectValid(Object entityObj) {
        if (entityObj == null) {
            // A null entity is rejected with 400, so update never receives null from this check.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "entity obj null!");
        }
    }

    public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        if (method == null) {
            throw new IllegalArgumentException();
        }
        // Only PUT describes a body: a single field "vectorStyle" mapped to List and flagged
        // indiscerptible. Every other method gets null, and a null method throws
        // IllegalArgumentException.
        if (method.equals(Method.PUT)) {
            RequestEntityParamInfo requestEntityParamInfo = new RequestEntityParamInfo();
            java.util.Map<String, Class> fieldMap = new HashMap<>();
            fieldMap.put("vectorStyle", List.class);
            requestEntityParamInfo.indiscerptible = true;
            requestEntityParamInfo.fieldMapping = fieldMap;
            return requestEntityParamInfo;
        } else {
            return null;
        }
    }
}

/*
 * Serves the layer list of one map, taken from the map component's default map parameter. The
 * constructor loads the list once through getResourceContent, which also stores it in the rest
 * context's ResourceStatusManager under this resource's sign. That snapshot backs child lookup and
 * child descriptions. PUT decodes a list of Layer and replaces only the map's first layer when the
 * names match, then saves the map and refreshes the stored status. Adding content (POST) is always
 * rejected with 400.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.ResourceStatusManager;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.StaticResource;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class LayersResource extends StaticResource {

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    /**
     * One logger shared by all instances, with messages localised to the JVM default locale.
     */
    private static LocLogger logger = locLoggerFactory.getLocLogger(LayersResource.class);
    /**
     * Message bundle for logs and errors, looked up by the names of MapRestResource constants.
     */
    private ResourceManager resourceManager = new ResourceManager("resource/MappingResources");

    /**
     * Snapshot taken in the constructor; it stays null when getResourceContent finds no rest
     * context or status manager.
     */
    private List<Layer> layers = null;
    private MappingUtil mappingUtil;
    /**
     * Map name captured at construction and used only by update; the other methods re-read it from
     * the request through getCurrentMapName.
     */
    private String mapName;

    public LayersResource(Context context, Request request, Response response) {
        super(context, request, response);
        mappingUtil = new MappingUtil(this);
        List<String> options = new ArrayList<String>();
        options.add("GET");
        options.add("PUT");
        options.add("HEAD");
        addSupportedOperations(options);
        // Runs before mapName is assigned, which is harmless because the loading path reads the
        // map name from the request itself.
        loadLayers();
        mapName = mappingUtil.getMapName(request);
    }

    private String getCurrentMapName() {
        return mappingUtil.getMapName(getRequest());
    }

    /**
     * 加载当前地图的图层列表
     */
    @SuppressWarnings("unchecked")
    private void loadLayers() {
        layers = (ArrayList<Layer>) getResourceContent();
    }

    @Override
    public Object getRequestEntityObject() {
        // The decoder is chosen by the request's media type. A missing or empty body, or the
        // literal text "null", yields null, which update treats as a no-op. Any decode failure
        // becomes a 400.
        Decoder decoder = getAdaptedDecoder(getRequestEntityVariant().getMediaType());
        String entityData = getRequest().getEntityAsText();
        if (entityData == null || entityData.equals("") || entityData.equals("null")) {
            return null;
        }
        try {
            return decoder.toList(entityData, Layer.class);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
    }

    @Override
    public void checkRequestEntityObjectValid(Object entityObject) {
    }

    @Override
    public PostResult createChild(Object requestData) {
        return null;
    }

    @Override
    public Object getChildResourceStatus(String childResourceUrl) {
        // The URL must contain "http" and a '/', otherwise a localised IllegalArgumentException is
        // thrown before the snapshot is consulted.
        if (childResourceUrl == null || childResourceUrl.indexOf("http") == -1
                || childResourceUrl.indexOf('/') == -1) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    MapRestResource.paramUnvalid.name(), "childResourceUrl"));
        }
        if (layers == null)
            return null;
        int lastIndex;
        lastIndex = childResourceUrl.lastIndexOf('/');
        // The name is the last path segment cut at its first dot, e.g. ".../layers/Roads.json"
        // gives "Roads" and "a.b.json" gives "a".
        String name = childResourceUrl.substring(lastIndex + 1);
        if (name.indexOf('.') != -1) {
            name = name.substring(0, name.indexOf('.'));
        }

        Layer targetLayer = null;
        Layer layer = null;
        // The loop does not stop at a hit, so when several layers share the name, the last one is
        // returned; no match returns null.
        for (int i = 0; i < layers.size(); i++) {
            layer = layers.get(i);
            if (layer != null && layer.name.equals(name)) {
                targetLayer = layer;
            }
        }
        return targetLayer;
    }

    /**
     * GET 操作时 RestContext.getResourceStatusManager().putResourceStatus(resourceSign, resourceStatus)
     */
    @Override
    public Object getResourceContent() {
        // Returns null, after a warning, when the rest context or its status manager is missing.
        // Otherwise it fetches the live list and stores it under the resource sign. A failed store
        // is logged only at debug, and the list is still returned.
        Object resourceContent = null;
        RestContext restContext = getRestContext();
        if (restContext == null) {
            logger.warn(resourceManager
                    .getMessage(MapRestResource.resourceGetRestContextNull.name()));
        } else {
            ResourceStatusManager resourceStatusManager = restContext.getResourceStatusManager();
            if (resourceStatusManager == null) {
                logger.warn(resourceManager
                        .getMessage(MapRestResource.restContextGetResourceStatusManagerNull.name()));
            } else {
                String resourceSign = getResourceSign(getRemainingURL());
                resourceContent = getRealtimeResourceStatus();
                if (!resourceStatusManager.putResourceStatus(resourceSign, resourceContent)) {
                    logger.debug(resourceManager
                            .getMessage(MapRestResource.LayersResourceGetResourceContentSaveResourceStatusManagerFail.name()));
                }
            }
        }
        return resourceContent;
    }

    /**
     * 获取实时资源状态信息，即图层列表
     * 
     * @return Layer的列表
     */
    protected Object getRealtimeResourceStatus() {
        // Any exception while reading the default map parameter is turned into a 404 that names
        // the requested map.
        Map mapComponent = this.mappingUtil.getMapComponent(getCurrentMapName());
        try {
            MapParameter mapParameter = mapComponent.getDefaultMapParameter(getCurrentMapName());
            return mapParameter.layers;
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(
                    MapRestResource.paramMapNameNotExist.name(), getCurrentMapName()), e);
        }
    }

    @Override
    protected boolean isResourceExistForRealtime() {
        // Existence follows the map named in the current request, not the cached layer list.
        return mappingUtil.isMapExist(getCurrentMapName());
    }

    /**
     * 该子资源不支持添加内容（即不支持 POST 操作）
     */
    @Override
    public void addResourceContent(Object entity) {
        // Every call throws, so content can never be added through this resource.
        HttpException e = new HttpException(resourceManager.getMessage(MapRestResource.LayersResourceAddResourceContentNotSupported.name()));
        e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
        throw e;
    }

    @Override
    public boolean isAddContent() {
        return false;
    }

    @Override
    public RequestEntityParamInfo getRequestEntityParamInfo(Method requestMethod) {
        // For PUT the entity is described as a single indivisible field "layers" of type List.
        // Other methods get null.
        if (requestMethod.equals(Method.PUT)) {
            RequestEntityParamInfo requestEntityParamInfo = new RequestEntityParamInfo();
            java.util.Map fieldMapping = new HashMap<String, Class<?>>();
            fieldMapping.put("layers", List.class);
            requestEntityParamInfo.indiscerptible = true;
            requestEntityParamInfo.fieldMapping = fieldMapping;
            return requestEntityParamInfo;
        }
        return null;
    }

    @Override
    public List<ChildResourceInfo> getChildResourceInfos() {
        // Only non-null layers with a name produce an entry. The path is the remaining URL plus
        // "/" plus the name, e.g. ".../layers" and "Roads" give ".../layers/Roads". Media types
        // are set only when a resource config with ID "layer" is found.
        List<ChildResourceInfo> cris = new ArrayList<ChildResourceInfo>();
        if (layers == null) {
            return cris;
        }
        ChildResourceInfo childResourceInfo = null;
        for (Layer layer : layers) {
            if (layer != null && layer.name != null) {
                childResourceInfo = new ChildResourceInfo();
                childResourceInfo.name = layer.name;
                childResourceInfo.path = getRemainingURL() + "/" + layer.name;
                childResourceInfo.resourceConfigID = "layer";
                childResourceInfo.resourceType = ResourceType.StaticResource;
                ResourceConfig resourceConfig = getRestContext().getResourceManager()
                        .getAllResourceConfigs().findResourceConfigByID(childResourceInfo.resourceConfigID);
                if (resourceConfig != null) {
                    childResourceInfo.supportedMediaTypes = getSupportedMediaTypes(resourceConfig);
                }
                cris.add(childResourceInfo);
            }
        }
        return cris;
    }

    @Override
    public boolean isUpdate() {
        return true;
    }

    @Override
    public void update(Object requestData) throws HttpException {


        // A null entity (empty body) leaves the map untouched and skips the status refresh.
        if (requestData == null) {
            return;
        }

        Map mapComponent = this.mappingUtil.getMapComponent(this.mapName);
        try {
            MapParameter mapParameter = mapComponent.getDefaultMapParameter(this.mapName);

            // Only index 0 is considered. A null first layer is answered with 400.
            Layer oldLayer = mapParameter.layers.get(0);
            if (oldLayer == null) {
                throw new HttpException(400, "Map not found.");
            }

            // When the first request element is not a Layer, the map parameter is saved unchanged.
            Object oldRequestLayer = ((List<?>) requestData).get(0);

            if (oldRequestLayer instanceof Layer) {
                Layer layer = (Layer) oldRequestLayer;
                // The replacement must carry the same name as the current first layer, so a PUT
                // cannot rename it.
                if (!layer.name.equals(oldLayer.name)) {
                    throw new HttpException(400, "Not found Map to update.");
                }



                mapParameter.layers.set(0, layer);
            }
            // The whole default map parameter is written back. A MapException from the get or the
            // update becomes a 400 with its message.
            mapComponent.updateMap(mapParameter);

        } catch (MapException e) {
            throw new HttpException(400, e.getMessage());
        }
        //更新资源状态集合信息。
        getResourceContent();
    }
}

/*
 * Serves a REST resource holding sets of temporary map layers, kept in the temporary-object
 * repository under the key "tempLayers". The constructor resolves the map name and, for GET only,
 * loads the keys already stored so that createExtraChildResourceTypeMapping can expose each one as
 * a child. For POST, getRequestEntityObject decodes the body into a list of Layer,
 * checkRequestEntityObjectValid rejects unique-value themes with repeated values, and createChild
 * stores a layer set and reports its id and URL. With an empty body createChild stores the map's
 * default layers; a single UGC layer is rendered once so the engine's layer parameters are stored;
 * a single Geotrellis image layer is stored as sent. getCustomVariableMap gives page rendering the
 * current layers as JSON and their sub-layer names.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.ThemeRange;
import com.torrerio.services.components.commontypes.ThemeUnique;
import com.torrerio.services.components.commontypes.ThemeUniqueItem;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.CatalogListResourceBase;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class TempLayersSetResource extends CatalogListResourceBase {
    /**
     * One static conveyor built on the JVM default locale, so every instance logs in the server's
     * locale rather than the client's.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
            messageConveyor);

    private static LocLogger logger = loggerFactory
            .getLocLogger(TempLayersSetResource.class);

    /**
     * Localized message source for the warning and error texts below, read from the
     * "resource/MappingResources" bundle.
     */
    private ResourceManager resourceManager = new ResourceManager(
            "resource/MappingResources");

    /**
     * Stays null unless a GET finds at least one stored key, so readers must check for null before
     * use.
     */
    private Set<String> tempLayersKeys;

    private MappingUtil mappingUtil;

    /**
     * Set once in the constructor and used by the non-empty branch of createChild; the empty-body
     * branch and getCustomVariableMap read the name from the request again instead.
     */
    private String mapName;

    public TempLayersSetResource(Context context, Request request,
            Response response) {
        super(context, request, response);
        List<String> allowedMethods = new ArrayList<String>();
        allowedMethods.add("GET");
        allowedMethods.add("HEAD");
        allowedMethods.add("POST");
        // mappingUtil must exist before the map name is read and before loadTempLayersKeys runs,
        // because both depend on it or on the request.
        mappingUtil = new MappingUtil(this);
        addSupportedOperations(allowedMethods);
        //获取mapName
        mapName = mappingUtil.getMapName(request);
        loadTempLayersKeys();
    }

    @Override
    protected Map<String, String> createExtraChildResourceTypeMapping() {
        // Each non-empty key maps to the "tempLayers" child type; for example keys {"a1", ""} give
        // {"a1" -> "tempLayers"}. With no keys loaded the map is empty.
        Map<String, String> map = new HashMap<String, String>();
        if (tempLayersKeys != null && tempLayersKeys.size() > 0) {
            Iterator<String> iterator = tempLayersKeys.iterator();
            // The index only bounds the loop; the iterator supplies the keys, one per pass.
            for (int i = 0; i < tempLayersKeys.size(); i++) {
                String key = iterator.next();
                if (key != null && !key.equals("")) {
                    map.put(key, "tempLayers");
                }
            }
        }
        return map;
    }

    @Override
    public boolean isResourceExist() {
        // Reads the name from the current request rather than the field, and the resource counts
        // as existing only if that map exists.
        String mapName = mappingUtil.getMapName(getRequest());
        return mappingUtil.isMapExist(mapName);
    }

    private void loadTempLayersKeys() {
        if (!Method.GET.equals(getRequest().getMethod())) { // 只在GET请求时查询缓存中的tempLayers
            return;
        }
        // A repository that was never set up is not an error here: a warning is logged and the
        // keys stay null, so no child resources are listed.
        TempObjRepository objRepository = this.getRestContext()
                .getTempObjRepository();
        if (objRepository == null) {
            logger.warn(resourceManager
                    .getMessage(MapRestResource.repositoryNotInited.name()));
            return;
        }
        // Each stored key is cast to String. An empty result leaves tempLayersKeys null rather
        // than an empty set.
        List<?> keySets = objRepository.getAllStatusKeys("tempLayers");
        if (keySets.size() > 0) {
            tempLayersKeys = new HashSet<String>();
            for (Object key : keySets) {
                tempLayersKeys.add((String) key);
            }
        }
    }

    // 解析请求参数
    @Override
    public Object getRequestEntityObject() throws HttpException {
        Object result = null;
        // The decoder is chosen by the media type of the request entity, so the same body can
        // arrive as any format the base class supports.
        Decoder decoder = getAdaptedDecoder(getRequestEntityVariant().getMediaType());
        String entityText = getRequest().getEntityAsText();

        try {
            // An absent body, an empty one, or the literal text "null" all give null, which
            // createChild treats as a request for the map's default layers.
            if (entityText != null && !entityText.equals("")
                    && !entityText.equals("null")) {
                result = decoder.toList(entityText, Layer.class);
                return result;
            }
        } catch (Exception e) {
            // Any decoding failure becomes a 400 that carries the decoder's message.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    e.getMessage(), e);
        }

        return null;
    }

    // 分层设色中属性字段值重复检查,重复抛异常
    public void checkRequestEntityObjectValid(Object entityObject)
            throws HttpException {
        // A null entity, meaning an empty body, has nothing to check.
        if (entityObject == null) {
            return;
        }

        List<Layer> layers = (List<Layer>) entityObject;
        for (Layer layer : layers) {
            // Only top-level layers that have the UGC type and are UGCMapLayer instances are
            // checked; any other layer passes unchecked.
            if (layer != null && isUGCMapLayer(layer)) {
                LayerCollection subLayers = ((UGCMapLayer) layer).subLayers;
                if (subLayers == null) {
                    continue;
                }

                for (int i = 0; i < subLayers.size(); i++) {
                    Layer subLayer = subLayers.get(i);
                    if (subLayer == null
                            || !(subLayer instanceof UGCThemeLayer)) {
                        continue;
                    }
                    UGCThemeLayer themeLayer = (UGCThemeLayer) subLayer;
                    // Only unique-value themes are checked. Range and other themes pass, and so do
                    // sub-layers that are not UGCThemeLayer.
                    if (themeLayer.theme instanceof ThemeUnique
                            && hasRepeatedUniqueValues(((ThemeUnique) themeLayer.theme).items)) {
                        String info = "themeUniqueLayer of " + subLayer.name
                                + " contains repeated single values ";
                        throw new HttpException(400,
                                info);
                    }
                }
            }
        }
    }

    // 属性字段值重复时,返回true
    private boolean hasRepeatedUniqueValues(ThemeUniqueItem[] items) {
        // Null items and items with a null unique value are counted apart, so they never count as
        // repeats. For example "a", "b", "a", null gives a set of 2 plus a count of 1, which is 3
        // against a length of 4, so the method returns true.
        Set<String> set = new HashSet<String>();
        int count = 0;
        for (ThemeUniqueItem item : items) {
            if (item != null && item.unique != null) {
                set.add(item.unique);
            } else {
                count++;
            }
        }
        if (set.size() + count == items.length) {
            return false;
        }
        return true;
    }

    private boolean isUGCMapLayer(Layer layer) {
        // Both the type value and the runtime class must agree before the caller casts to
        // UGCMapLayer.
        if (LayerType.UGC.equals(layer.type) && layer instanceof UGCMapLayer) {
            return true;
        }
        return false;
    }

    // 插入图层，以及创建子资源
    public PostResult createChild(Object entityObject) {
        PostResult result = new PostResult();
        TempObjRepository objRepository = this.getRestContext()
                .getTempObjRepository();
        // The hold time comes from the URL parameters, with the configured default passed to
        // HttpUtil.
        double defaultHoldTime = this.getRestContext().getRestConfig()
                .getDefaultHoldTime();
        Map<String, String> holdTimeParameter = this.getURLParameter();
        double holdTime = HttpUtil.getTempObjHoldTime(defaultHoldTime,
                holdTimeParameter);
        // 请求体为空时，获取此图所有图层
        if (entityObject == null) {
            // This branch takes the map name from the "mapName" request attribute, trimmed and
            // decoded, rather than from the field.
            String mapName = getMapNameFromRequest();
            // On failure nothing is saved and the caller gets a 500 error.
            try {
                MapParameter mapParameter = this.getMapComponent(mapName)
                        .getDefaultMapParameter(mapName);
                List<Layer> layers = mapParameter.layers;
                // The map's default layers are stored unchanged and also returned as the child
                // content.
                String childId = objRepository.save("tempLayers", layers,
                        holdTime);
                // The child URL is the remaining URL plus "/" and the new id, for example
                // ".../tempLayers" and "x1" give ".../tempLayers/x1".
                String childUrl = getRemainingURL() + "/" + childId;
                result.childUrl = childUrl;
                result.childContent = layers;
                result.childID = childId;
            } catch (Exception e) {
                logger.warn(e.getMessage(), e);
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
            }
        } else if (entityObject instanceof ArrayList) {
            String childId = null;
            try {
                // A new MapParameter is built from the map's default one, and its layers,
                // returnImage and cacheEnabled are then overridden for this render.
                MapParameter mapParameter = new MapParameter(this.getMapComponent(mapName)
                        .getDefaultMapParameter(mapName));
                ArrayList<Layer> inputLayers = (ArrayList<Layer>) entityObject;
                // Both checks need exactly one layer, so a list of two or more layers of any type
                // falls to the 400 branch below.
                boolean isUGCLayers = isUGCSingleLayer(inputLayers);
                boolean isGIILayers = isGeotrellisImageLayer(inputLayers);
                if (isUGCLayers) {//ugc图层，需要调包含调用模型
                    // The single input layer takes the map's name and every sub-layer name is
                    // cleared before rendering.
                    Layer inputLayer = inputLayers.get(0);
                    inputLayer.name = mapName;
                    LayerCollection layers = inputLayer.subLayers;
                    for (int i = 0; i < layers.size(); i++) {
                        layers.get(i).name = null;
                    }
                    mapParameter.layers = inputLayers;
                    // No image is requested and caching is off; the call is made to get back the
                    // engine's filled-in mapParam.layers.
                    mapParameter.returnImage = false;
                    mapParameter.cacheEnabled = false;
                    ImageOutputOption option = new ImageOutputOption();
                    MapImage mapImage = getMapComponent(mapName).getMapImage(mapParameter, option);
                    if (mapImage != null && mapImage.mapParam != null) {
                        List<Layer> returnLayers = mapImage.mapParam.layers;
                        // Returned layers are paired with input layers by index i, and sub-layers
                        // by index j. When both sides hold a range theme at the same place, the
                        // client's rangeParameter is copied onto the returned theme so the stored
                        // set keeps it.
                        for (int i = 0; i < returnLayers.size(); i++) {
                            Layer newLayer = returnLayers.get(i);
                            Layer oldLayer = inputLayers.get(i);
                            for (int j = 0; newLayer.subLayers != null && j < newLayer.subLayers.size(); j++) {
                                Layer newSubLayer = newLayer.subLayers.get(j);
                                if (newSubLayer instanceof UGCThemeLayer) {
                                    UGCThemeLayer themeLayer = (UGCThemeLayer) newSubLayer;
                                    if (themeLayer.theme instanceof ThemeRange) {
                                        ThemeRange range = (ThemeRange) themeLayer.theme;
                                        if (oldLayer.subLayers != null && j < oldLayer.subLayers.size() && oldLayer.subLayers.get(j) != null) {
                                            Layer oldSubLayer = oldLayer.subLayers.get(j);
                                            if (oldSubLayer instanceof UGCThemeLayer && ((UGCThemeLayer) oldSubLayer).theme instanceof ThemeRange) {
                                                range.rangeParameter = ((ThemeRange) ((UGCThemeLayer) oldSubLayer).theme).rangeParameter;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The engine's returned layers are stored, not the raw input.
                        childId = objRepository.save("tempLayers", mapImage.mapParam.layers, holdTime);
                    } else {
                        // A render that gives no map parameters is reported to the client as a
                        // 400.
                        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                                .getMessage(MapRestResource.TempLayersSetResourceCreateChildParamLayerError.name()));
                    }
                } else if (isGIILayers) {
                    // Geotrellis image layers skip rendering and are stored exactly as sent.
                    childId = objRepository.save("tempLayers", entityObject, holdTime);
                } else {
                    //非ugc引擎不去支持
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                            .getMessage(MapRestResource.TempLayersSetResourceCreateChildMapserviceNotUGCEngine.name()));
                }
            } catch (MapException e2) {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, e2.getMessage(), e2);
            }
            String childUrl = getRemainingURL() + "/" + childId;
            result.childUrl = childUrl;
            // childContent is the request entity even in the UGC case, where the repository holds
            // the rendered layers instead.
            result.childContent = entityObject;
            result.childID = childId;
        }
        return result;
    }

    //判断子资源图层是否是geotrellis栅格图层
    private boolean isGeotrellisImageLayer(ArrayList<Layer> layers) {
        // Exactly one layer of type GEOTRELLISIMAGELAYER is required; an empty list gives false.
        if (layers != null && layers.size() == 1 && layers.get(0).type == LayerType.GEOTRELLISIMAGELAYER) {
            return true;
        }
        return false;
    }

    private boolean isUGCSingleLayer(ArrayList<Layer> layers) {
        // Exactly one layer of type UGC is required; a list of two or more gives false.
        if ((layers != null) && (layers.size() == 1) && (layers.get(0).type == LayerType.UGC)) {
            return true;
        }
        return false;
    }

    private com.torrerio.services.components.Map getMapComponent(String mapName) {
        return mappingUtil.getMapComponent(mapName);
    }

    private String getMapNameFromRequest() {
        String mapName = null;
        // The name is trimmed and then percent-decoded, so " World%20Map " becomes "World%20Map"
        // and then "World Map".
        mapName = (String) getRequest().getAttributes().get("mapName");
        mapName = mapName.trim();
        mapName = Reference.decode(mapName);
        return mapName;
    }

    @Override
    public Map getCustomVariableMap() {
        Map<String, Object> customVariableMap = new HashMap<String, Object>();
        // Entries from the parent come first, so the "currentLayers" and "subLayerNames" keys put
        // below replace any parent entries of the same name.
        if (super.getCustomVariableMap() != null) {
            customVariableMap.putAll(super.getCustomVariableMap());
        }
        String mapName = getMapNameFromRequest();
        // The current layers are serialized to formatted JSON for the page template.
        List<Layer> inLayers = mappingUtil.getCurrentLayers(mapName);
        String currentLayers = new JsonConverter().toFormatedObject(inLayers).toString();
        customVariableMap.put("currentLayers", currentLayers);

        List<String> subLayers = new ArrayList<String>();
        // Only second-level names are collected, from the sub-layers of each current layer; null
        // layers, null sub-layer lists and null names are skipped.
        if (inLayers != null && inLayers.size() > 0) {
            for (int i = 0; i < inLayers.size(); i++) {
                Layer layer = inLayers.get(i);
                if (layer == null || layer.subLayers == null) {
                    continue;
                }
                LayerCollection newSubLayers = layer.subLayers;
                int size = newSubLayers.size();
                for (int j = 0; j < size; j++) {
                    Layer subLayer = newSubLayers.get(j);
                    if (subLayer != null && subLayer.name != null) {
                        subLayers.add(subLayer.name.replace("#", "."));
                    }
                }
            }
        }
        customVariableMap.put("subLayerNames", subLayers);
        return customVariableMap;
    }
}

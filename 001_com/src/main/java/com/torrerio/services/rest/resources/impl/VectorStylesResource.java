/*
 * Serves a vector style for the map named in the request, in the style format chosen by the "type"
 * URL parameter. The constructor resolves the map component and URL parameters once, then picks a
 * Stage from the static stageFactories table. getResourceContent and isResourceExist both delegate
 * to that stage. CartoCSSStage asks the map component for a style string. MBSStage builds a
 * MapBox_GL style and corrects its JSON with VectorStyleUtil, and WebMap3Stage takes that result,
 * edits the JSON and runs addRestLayers. getCustomVariableMap reports two capability flags for the
 * map.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.TileOutputType;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleQueryResult;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.rest.util.VectorStyleUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.UTF8;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class VectorStylesResource extends ResourceBaseAdapter {
    private static final ResourceManager resourceManager = new ResourceManager("resource/MappingResources");

    private static final LocLogger logger = LogUtil.getLocLogger(VectorStylesResource.class, resourceManager);

    /**
     * URL parameter holding a JSON array of layer names; only CartoCSSStage reads it.
     */
    private static final String layerNamesParam = "layerNames";

    private static final String typeParam = "type";

    /**
     * When this parameter equals "true" in any case, only the style string is returned instead of
     * the whole query result.
     */
    private static final String styleOnlyParam = "styleonly";

    /**
     * Names a TileOutputType for the MapBox_GL style, matched by parseTileOutputType.
     */
    private static final String tileUrlTemplateParam = "tileURLTemplate";

    /**
     * When "true" in any case, MBSStage passes true to correctMVTStyle.
     */
    private static final String extendedTileJsonParam = "extendedtilejson";

    private final MappingUtil mappingUtil;

    private final String mapName;

    private final Map mapComponent;

    /**
     * Read once in the constructor, and every stage reads its own parameters from this map.
     */
    private java.util.Map<String, String> urlParameters;

    private VectorStyleType styleType;

    /**
     * Raw "type" parameter. A blank value means no explicit type, which affects both the HTML
     * shortcut in getResourceContent and the capability check in isResourceExist.
     */
    private String typeName;

    private Stage stage;

    /**
     * Maps each style type to a factory that takes the resource, because the stage classes are
     * inner classes and need an outer instance to reach the map component and parameters.
     */
    private static java.util.Map<VectorStyleType, Function<VectorStylesResource, Stage>> stageFactories;

    static {
        stageFactories = new HashMap<>();
        stageFactories.put(VectorStyleType.MapBox_GL, (given0 -> given0.createMBSStage()));
        stageFactories.put(VectorStyleType.cartoCSS, (given0 -> given0.createCartoCSSStage()));
        stageFactories.put(VectorStyleType.WebMap3, (given0) -> given0.createWebMap3Stage());
    }

    public VectorStylesResource(Context context, Request request,
                                Response response) {
        super(context, request, response);
        List<String> operations = new ArrayList<>();
        operations.add("GET");
        operations.add("HEAD");
        addSupportedOperations(operations);
        this.mappingUtil = new MappingUtil(this);
        String mapNameInRequest = this.mappingUtil.getMapName(request);
        // A missing map name is logged and kept as an empty string, so mapComponent is still
        // looked up and isResourceExist decides later whether the map exists.
        if (StringUtils.isEmpty(mapNameInRequest)) {
            logger.warn(
                resourceManager.getMessage(MapRestResource.paramNull.name(), "mapName"));
            this.mapName = "";
        } else {
            this.mapName = mapNameInRequest.trim();
        }
        this.mapComponent = this.mappingUtil.getMapComponent(this.mapName);
        this.urlParameters = getURLParameter();
        this.typeName = this.urlParameters.get(typeParam);
        // The type value must equal a VectorStyleType constant name exactly, since valueOf is
        // case-sensitive; a blank value falls back to cartoCSS.
        this.styleType = StringUtils.isNotBlank(this.typeName) ?
            VectorStyleType.valueOf(this.typeName) :
            VectorStyleType.cartoCSS;
        // The stage is built here once per request, so later calls on this resource share it.
        this.stage = stageFactories.get(this.styleType).apply(this);
    }

    @Override
    public Object getResourceContent() {
        try {
            // With no explicit type and an HTML preferred media subtype, an empty style is
            // returned without asking the stage.
            if (StringUtils.isBlank(this.typeName) && StringUtils
                .equalsIgnoreCase(getPreferredVariant().getMediaType().getSubType(), "html")) {
                VectorStyleQueryResult result = new VectorStyleQueryResult();
                result.style = "";
                return result;
            }

            boolean styleonly = "true".equalsIgnoreCase(urlParameters.get(
                styleOnlyParam));
            VectorStyleQueryResult style = stage.getStyle();
            return styleonly ? style.style : style;
        } catch (MapException e) {
            // Map failures become HTTP 500 carrying the component's message.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
    }

    /**
     * Matches the parameter against TileOutputType names, ignoring case. Blank or unmatched values
     * give ViewBounds, so "viewbounds" yields ViewBounds and "abc" also yields ViewBounds.
     */
    private TileOutputType parseTileOutputType(String templateStr) {
        if (StringUtils.isBlank(templateStr)) {
            return TileOutputType.ViewBounds;
        }
        TileOutputType[] outputTypes = TileOutputType.values();
        for (TileOutputType type : outputTypes) {
            if (templateStr.equalsIgnoreCase(type.name())) {
                return type;
            }
        }

        return TileOutputType.ViewBounds;
    }


    @Override
    public boolean isResourceExist() {
        // A missing map is reported before any stage is consulted.
        if (!this.mappingUtil.isMapExist(this.mapName)) {
            return false;
        }

        // Without a type, the default cartoCSS stage is not checked. With one, the stage's
        // capability decides: VectorTile for cartoCSS, and MBStyle for MapBox_GL and for WebMap3,
        // which inherits that check.
        if (StringUtils.isNotBlank(typeName)) {
            return this.stage.checkSupportForIsResourceExist();
        }
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public java.util.Map<String, Object> getCustomVariableMap() {
        // The base map may be null, so a fresh one is made before the flags are added.
        java.util.Map<String, Object> currentMap = super.getCustomVariableMap();
        if (currentMap == null) {
            currentMap = Maps.newHashMap();
        }
        // Flags are stored as the strings "true" or "false"; mvtSupported comes from
        // MVTCapabilities and cartoCSSSupported from VectorTile.
        currentMap.put("mvtSupported", String.valueOf(this.mapComponent
            .support(this.mapName, MapCapability.MVTCapabilities)));
        currentMap.put("cartoCSSSupported", String.valueOf(this.mapComponent.support(this.mapName,
            MapCapability.VectorTile)));
        return currentMap;
    }

    /**
     * Strategy for one style type: the existence check and the style building vary by type, while
     * the enclosing resource keeps the shared state.
     */
    private interface Stage {
        boolean checkSupportForIsResourceExist();

        VectorStyleQueryResult getStyle() throws MapException;
    }

    private Stage createWebMap3Stage() {
        return new WebMap3Stage();
    }

    // Adds a raster layer, backed by the REST map source, for every map sub layer
    // that has no matching layer in the style JSON.
    private void addRestLayers(JSONObject styleJson) throws MapException {
        // Only the first layer of the default map parameter is considered. A null or empty list
        // yields null, and anything that is not a UGCMapLayer leaves the style JSON unchanged.
        MapParameter mapParameter = this.mapComponent.getDefaultMapParameter(this.mapName);
        List<Layer> layers = mapParameter.layers;
        @Nullable
        Layer rootLayer = Iterables.getFirst(MoreObjects.firstNonNull(layers, Collections.emptyList()),
            null);

        if (!(rootLayer instanceof UGCMapLayer)) {
            return;
        }
        UGCMapLayer ugcRootLayer = (UGCMapLayer) rootLayer;
        // Sub layers that are not UGCLayer are dropped and the rest are reversed, so the walk
        // below pairs style layers, taken in array order, with sub layers starting from the last
        // one in subLayers.
        List<UGCLayer> glayers =
            ugcRootLayer.subLayers.getLayers().stream().filter((given) -> given instanceof UGCLayer)
                .map((given) -> (UGCLayer) given).collect(Collectors.toList());
        Collections.reverse(glayers);
        JSONArray onlyGSLayers = styleJson.getJSONArray("layers");
        List<JSONObject> resultLayers = new ArrayList<>();

        Function<JSONObject, String> getLayerType = (given) -> given.getString("type");
        Function<JSONObject, String> getLayerId = (given) -> given.getString("id");
        // Lower-cased ids of every object entry in the style's layers, used only to keep generated
        // raster ids from colliding with existing ones.
        Set<String> onlyGSLayerIds = onlyGSLayers.stream().filter((given) -> given instanceof JSONObject)
            .map((given) -> JSONObject.class.cast(given)).map((given) -> getLayerId.apply(given))
            .map((e) -> e.toLowerCase(Locale.ENGLISH)).collect(Collectors.toSet());

        Predicate<JSONObject> isBGLayer = (given) -> "background".equals(getLayerType.apply(given));

        // Cursor into the style layers. It only moves forward, so each style layer is copied into
        // resultLayers exactly once, either in the loop below or in the trailing loop.
        int curJsonIdx = 0;
        // Source id shared by all generated raster layers; map "China" gives "China_rest-map".
        String restMapSourceId = this.mapName + "_rest-map";
        for (UGCLayer layer : glayers) {
            boolean naiveInserted = false;
            // Background layers are copied wherever the cursor finds them. Other layers are
            // claimed by the current sub layer while their id starts with its name
            // (case-sensitive), and the first layer that does not match ends the walk for this sub
            // layer. For sub layer "Roads", ids "Roads_line" and "Roads_label" are both claimed.
            while (curJsonIdx < onlyGSLayers.size()) {
                JSONObject curJsonLayer = onlyGSLayers.getJSONObject(curJsonIdx);
                if (isBGLayer.apply(curJsonLayer)) {
                    resultLayers.add(curJsonLayer);
                    curJsonIdx++;
                    continue;
                } else {
                    String layerId = getLayerId.apply(curJsonLayer);
                    if (StringUtils.startsWith(layerId, layer.name)) {
                        resultLayers.add(curJsonLayer);
                        curJsonIdx++;
                        naiveInserted = true;
                        continue;
                    } else {
                        break;
                    }
                }
            }

            // A sub layer with no claimed style layer gets a raster layer in its place, drawn from
            // the REST map source.
            if (!naiveInserted) {
                JSONLayer jsonLayer = new JSONLayer();
                jsonLayer.type = "raster";

                String id = layer.name.toLowerCase(Locale.ENGLISH);
                String finalId = id;
                int appendedIdx = 1;
                // Appends _1, _2 and so on until the id is unused: sub layer "Roads" with existing
                // ids "roads" and "roads_1" gets "roads_2".
                while (onlyGSLayerIds.contains(finalId)) {
                    finalId = id + "_" + appendedIdx;
                    appendedIdx++;
                }
                jsonLayer.id = finalId;

                // The raster layer names the sub layer as rootName/subName, for example
                // "World/Roads".
                jsonLayer.layers = ugcRootLayer.name + "/" + layer.name;
                jsonLayer.source = restMapSourceId;

                resultLayers.add(jsonLayer.toJsonObject());
            }
        }
        // Style layers left after the last sub layer keep their order at the end.
        while (curJsonIdx < onlyGSLayers.size()) {
            resultLayers.add(onlyGSLayers.getJSONObject(curJsonIdx));
            curJsonIdx++;
        }
        // Because every style layer is copied once, the sizes differ only when at least one raster
        // layer was generated, and only then is the REST source registered.
        if (resultLayers.size() != onlyGSLayers.size()) {
            // The map URL is the host reference, the REST root path, "/maps/" and the URL-encoded
            // map name, joined with no separator.
            String mapUrl = StringUtils.join(new String[]{this.getRequest().getHostRef().toString(),
                    this.getRestContext().getRestConfig().getRootPath(), "/maps/",
                    UTF8.encodeUrl(this.mapName)});

            JSONSource sourceRep = new JSONSource();
            sourceRep.type = "supermap-rest-map";
            sourceRep.url = mapUrl;

            JSONObject sources = styleJson.getJSONObject("sources");
            sources.put(restMapSourceId, sourceRep.toJsonObject());
        }
    }

    private class CartoCSSStage implements Stage {

        @Override
        public boolean checkSupportForIsResourceExist() {
            // The cartoCSS style requires the VectorTile capability.
            return VectorStylesResource.this.mapComponent.support(VectorStylesResource.this.mapName,
                MapCapability.VectorTile);
        }

        @Override
        public VectorStyleQueryResult getStyle() throws MapException {
            // When present, layerNames must be a JSON array of strings; a blank value passes null
            // layer names to getVectorStyle.
            String layerNameParamStr = VectorStylesResource.this.urlParameters.get(layerNamesParam);
            String[] layerNames = null;
            if (StringUtils.isNotBlank(layerNameParamStr)) {
                try {
                    List<String> tempList = JsonConverter.parseJsonToList(layerNameParamStr,
                        String.class);
                    layerNames = tempList.toArray(new String[tempList.size()]);
                } catch (JSONException e) {
                    // Malformed layer-name JSON surfaces as IllegalArgumentException rather than
                    // MapException, so the 500 mapping in getResourceContent does not apply to it.
                    throw new IllegalArgumentException(e);
                }
            }

            VectorStyle vectorStyle = VectorStylesResource.this.mapComponent.getVectorStyle(VectorStylesResource.this.mapName,
                layerNames, VectorStylesResource.this.styleType);
            VectorStyleQueryResult result = new VectorStyleQueryResult();
            result.style = vectorStyle.toStyleString();
            result.type = vectorStyle.getVectorStyleType();
            return result;
        }

    }

    private class MBSStage implements Stage {

        @Override
        public boolean checkSupportForIsResourceExist() {
            return VectorStylesResource.this.mapComponent.support(VectorStylesResource.this.mapName,
                MapCapability.MBStyle);
        }

        @Override
        public VectorStyleQueryResult getStyle() throws MapException {
            String tileForMVTTemplateStr = VectorStylesResource.this.urlParameters
                .get(tileUrlTemplateParam);

            // Layer names are passed as null and the type is fixed to MapBox_GL; the tile output
            // type comes from the tileURLTemplate parameter through parseTileOutputType.
            VectorStyleParameter styleParameter = new VectorStyleParameter(VectorStylesResource.this.mapName,
                null, VectorStyleType.MapBox_GL, VectorStylesResource.this.parseTileOutputType(tileForMVTTemplateStr));
            VectorStyle vectorStyle = VectorStylesResource.this.mapComponent.getVectorStyle(styleParameter);
            Request request = VectorStylesResource.this.getRequest();
            // Host reference plus REST root path, handed to VectorStyleUtil as its prefix path.
            String stylePrefixPath = StringUtils.join(new String[]{request.getHostRef().toString(),
                    VectorStylesResource.this.getRestContext().getRestConfig().getRootPath()});

            JSONObject jsonObject = vectorStyle.toJsonObject();

            VectorStyleUtil vectorStyleUtil = new VectorStyleUtil(VectorStylesResource.this.mapName,
                stylePrefixPath, VectorStylesResource.this.mapComponent);
            vectorStyleUtil.correctMVTStyle(jsonObject,
                "true".equalsIgnoreCase(VectorStylesResource.this.urlParameters.get(extendedTileJsonParam)));

            // A null JSON object yields a null style string instead of failing here.
            String styleString = jsonObject == null ? null : jsonObject.toJSONString();
            VectorStyleQueryResult result = new VectorStyleQueryResult();
            result.style = styleString;
            result.type = vectorStyle.getVectorStyleType();
            return result;
        }

    }

    /**
     * Reuses the MBSStage capability check and MapBox_GL style, then edits the resulting JSON.
     */
    private class WebMap3Stage extends VectorStylesResource.MBSStage {

        private WebMap3Stage() {
            super();
        }

        @Override
        public VectorStyleQueryResult getStyle() throws MapException {
            VectorStyleQueryResult style = super.getStyle();
            // The base style string is parsed again with fastjson so the version field can be set
            // and addRestLayers can edit the sources.
            JSONObject styleJson = JSON.parseObject(style.style);
            styleJson.put("version", "3.0.0");
            addRestLayers(styleJson);
            style.style = styleJson.toJSONString();
            // The type is overwritten so the result reports WebMap3 instead of the type the base
            // stage set.
            style.type = VectorStyleType.WebMap3;
            return style;
        }

    }

    private Stage createCartoCSSStage() {
        return new CartoCSSStage();
    }

    private Stage createMBSStage() {
        return new MBSStage();
    }

}

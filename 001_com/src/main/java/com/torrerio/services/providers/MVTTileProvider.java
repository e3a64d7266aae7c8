/*
 * Serves Mapbox vector tiles, Mapbox GL style JSON, sprites and SDF fonts from a tileset that a
 * config file describes. Before any request, either the setting constructor or setProviderContext
 * must run. Both call loadConfig, which builds the MVTFilesTileset and then derives the default
 * MapParameter from its metadata. Every later request reads that tileset field. A tile request
 * becomes a Tile key through one of three addressing modes chosen in resolveOutputType, and that
 * key is looked up in the tileset. A style request returns the tileset's style JSON, in one
 * overload with each source's tile URLs rewritten.
 */
package com.torrerio.services.providers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.components.commontypes.LocalTileLayer;
import com.torrerio.services.components.commontypes.MVTStyle;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileOutputType;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.resource.ARMPResource;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.impl.MVTFilesTileset;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class MVTTileProvider extends AbstractVectorTileProviderBase {

    private static ResourceManager resourceManager = new TypedResourceManager(ARMPResource.class);

    private static LocLogger logger = LogUtil.getLocLogger(MVTTileProvider.class, resourceManager);

    /**
     * Built by loadTileset and read by every tile, style, sprite, font and extent method, so it
     * stays null until a config has loaded.
     */
    private MVTFilesTileset tileset;

    private MVTTileProviderSetting setting;

    /**
     * Leaves setting and tileset unset, so setProviderContext must be called before any request.
     */
    public MVTTileProvider() {
    }

    public MVTTileProvider(MVTTileProviderSetting setting) {
        this.setting = setting;
        loadConfig();
    }

    @Override
    public void setProviderContext(ProviderContext providerContext) {
        // A process in the SOLE_EXTEND_MODULE start mode is rejected before any config is read.
        if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
            throw new IllegalArgumentException("The License of " + ProductTypeUtil.getProductType().name() + " is not found. Please makde sure the license is correctly configured");
        }
        // A config object of another type is ignored, so a setting already given by the
        // constructor is kept; the call fails only when no setting is present at all.
        Object providerSetting = providerContext.getConfig(MVTTileProviderSetting.class);
        if (providerSetting instanceof MVTTileProviderSetting) {
            this.setting = (MVTTileProviderSetting) providerSetting;
        }
        if (setting == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(ARMPResource.INVALID_CONFIG_TYPE));
        }
        loadConfig();
    }

    private void loadConfig() {
        // The configured path is resolved against the application path, and the result must name
        // an existing regular file, so a directory also raises IllegalArgumentException.
        String configFilePath = Tool.getApplicationPath(setting.configFilePath);
        File configFile = new File(configFilePath);
        if (configFile.exists() && configFile.isFile()) {
            // Order matters here: initMapParameter reads the metadata of the tileset that
            // loadTileset has just built.
            loadTileset(configFile);
            initMapParameter();
        } else {
            throw new IllegalArgumentException("ConfigFile not exist.");
        }
    }

    private void loadTileset(File configFile) {
        tileset = new MVTFilesTileset();
        tileset.fromConfigFile(configFile);
    }

    private void initMapParameter() {
        MapParameter mapParameter = getMapParameter(tileset.getMetaData());
        addDefaultLayer(mapParameter);
        this.defaultMapParameter = mapParameter;
    }

    /**
     * The default layer takes a copy of the map's bounds and the map's name, and it is visible.
     */
    private void addDefaultLayer(MapParameter mapParameter) {
        LocalTileLayer defaultLayer = new LocalTileLayer();
        defaultLayer.bounds = new Rectangle2D(mapParameter.bounds);
        defaultLayer.name = mapParameter.name;
        defaultLayer.visible = true;
        // Any layer list the metadata produced is replaced, not appended to, leaving exactly one
        // layer.
        mapParameter.layers = new ArrayList<>();
        mapParameter.layers.add(defaultLayer);
    }

    @Override
    public boolean support(String mapName, MapCapability capability) {
        // mapName is not consulted; only the MVT capabilities and MB style are claimed.
        if (MapCapability.MVTCapabilities.equals(capability) || MapCapability.MBStyle.equals(capability)) {
            return true;
        }
        return false;
    }

    @Override
    public byte[] getMVTTile(VectorTileParameter vectorTileParameter) {
        Tile tile = null;
        TileOutputType tileOutputType = resolveOutputType(vectorTileParameter);
        switch (tileOutputType) {
            case ZXY: {
                // x and y are parsed with Long.valueOf, so non-numeric text throws
                // NumberFormatException; the resolution is looked up by z in the tileset's
                // per-level resolution table.
                tile = new Tile(Long.valueOf(vectorTileParameter.x), Long.valueOf(vectorTileParameter.y), tileset.getCacheOutputWithResolutions().get(vectorTileParameter.z), null);
                break;
            }
            case ScaleXY: {
                // The resolution is computed from the requested scale, this provider's dpi and the
                // coordinate unit of the request's projection.
                tile = new Tile(Long.valueOf(vectorTileParameter.x), Long.valueOf(vectorTileParameter.y), TileTool.scaleToResolution(vectorTileParameter.scale, dpi, vectorTileParameter.prjCoordSys.coordUnit), null);
                break;
            }
            case ViewBounds: {
                // Here the tileset metadata itself picks the tile that covers the view bounds for
                // the given viewer.
                tile = tileset.getMetaData().tile(vectorTileParameter.viewBounds, vectorTileParameter.viewer, null);
                break;
            }
        }

        // A missing tile, or one with a negative column or row, yields null rather than an error.
        if (tile == null || tile.x < 0 || tile.y < 0) {
            return null;
        }
        ImageTileInfo tileInfo = tileset.get(tile);
        // Null is also returned when the tileset has no entry for the tile, or the entry carries
        // no data.
        return tileInfo != null && tileInfo.tileData != null ? tileInfo.tileData : null;
    }

    private TileOutputType resolveOutputType(VectorTileParameter vectorTileParameter) {
        // Checks run in order, so a non-blank z wins even when scale, x and y are also set. For
        // example, z blank, scale 0.5, x "4" and y "7" gives ScaleXY, while scale 0 falls through
        // to ViewBounds.
        if (!StringUtils.isBlank(vectorTileParameter.z)) {
            return TileOutputType.ZXY;
        } else if (Double.valueOf(vectorTileParameter.scale) > 0 && !StringUtils.isBlank(vectorTileParameter.x) && !StringUtils.isBlank(vectorTileParameter.y)) {
            return TileOutputType.ScaleXY;
        } else {
            return TileOutputType.ViewBounds;
        }
    }

    @Override
    public void dispose() {
        // Closes the tileset that loadConfig opened.
        tileset.close();
    }

    @Override
    public VectorStyle getVectorStyle(String mapName, String layerName[], VectorStyleType vectorStyleType) {
        // mapName and layerName are not used: MapBox_GL gets the whole tileset style, and any
        // other type throws NotSupportedException.
        if (VectorStyleType.MapBox_GL == vectorStyleType) {
            return new MVTStyle(getStyleJson());
        }
        throw new NotSupportedException();
    }

    @Override
    public VectorStyle getVectorStyle(VectorStyleParameter vectorStyleParameter) {
        if (VectorStyleType.MapBox_GL == vectorStyleParameter.type) {
            JSONObject styleJSON = getStyleJson();
            // Tile URLs in the style are rewritten for the requested output form before the style
            // is wrapped.
            replaceSourcesJSONData(styleJSON, vectorStyleParameter.tileURLTemplate);
            return new MVTStyle(styleJSON);
        }
        throw new NotSupportedException();
    }

    /**
     * Each source's tiles array is replaced by a new array of rewritten URLs in the same order; a
     * source with a null value or without a tiles array is skipped.
     */
    private void replaceSourcesJSONData(JSONObject styleJSON, TileOutputType tileURLTemplate) {
        // Expects the style to carry a sources object, and expects each non-null entry in it to be
        // a JSON object.
        JSONObject sourcesJSON = (JSONObject) styleJSON.get("sources");
        Set<String> keys = sourcesJSON.keySet();
        for (String key : keys) {
            Object value = sourcesJSON.get(key);
            if (value == null) {
                continue;
            }
            JSONObject jsonObject = (JSONObject) value;
            JSONArray tiles = new JSONArray();
            JSONArray tilesNodeArray = (JSONArray) jsonObject.get("tiles");
            if (tilesNodeArray == null) {
                continue;
            }
            for (int i = 0; i < tilesNodeArray.size(); i++) {
                // Index i keeps each rewritten URL at the same position as its source URL.
                tiles.add(i, MVTTileProviderUtil.replaceTileJson(tilesNodeArray.getString(i), tileURLTemplate));
            }
            jsonObject.put("tiles", tiles);
        }
    }

    private JSONObject getStyleJson() {
        return tileset.getMVTStyleJson();
    }

    @Override
    public String[] listMVTSprites(MapParameter mapParameter) {
        // Sprite, sprite JSON, sprite resource and font requests pass straight to the tileset, and
        // the MapParameter argument is not used.
        return tileset.listMVTSprites();
    }

    @Override
    public String getMVTSpriteJson(MapParameter mapParameter, String name) {
        return tileset.getMVTSpriteJson(name);
    }

    @Override
    public byte[] getMVTSpriteResource(MapParameter mapParameter, String name) {
        return tileset.getMVTSpriteResource(name);
    }

    @Override
    public byte[] getSDFFonts(String fonts, String range) {
        return tileset.getSDFFonts(fonts, range);
    }

    @Override
    public Rectangle2D getProjectionExtent(String mapName) {
        // mapName is not used; the extent is always the index bounds from the tileset metadata.
        return tileset.getMetaData().indexBounds;
    }
}

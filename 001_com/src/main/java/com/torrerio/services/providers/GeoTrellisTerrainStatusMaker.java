/*
 * Builds scene and data descriptions for DEM terrain layers held in a GeoTrellis reader set. Both
 * public methods hand off to private builders. Each builder reads the reader set's layer names
 * and, when no settings are given, falls back to one setting per stored layer. Each builder
 * rejects any setting whose layer IDs name no stored layer. Scene building resolves each setting
 * to a concrete layer ID and asks the reader set for bounds, a level count and a tile size, while
 * data building only validates and copies the data name. Any failure inside either builder is
 * rethrown as an IllegalStateException carrying a localized init-failed message.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.components.commontypes.TerrainCacheType;
import com.torrerio.services.components.commontypes.TerrainLayer;
import com.torrerio.services.providers.resource.GeoTrellisTerrainProviderResource;
import com.torrerio.services.providers.util.GeotrellisReaderSet;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.List;

import scala.collection.immutable.Range;

class GeoTrellisTerrainStatusMaker {

    private static final ResourceManager resources = new ResourceManager(GeoTrellisTerrainProviderResource.class);
    /**
     * Source of layer names, bounds and sample sizes; assigned once by the constructor and read by
     * every builder.
     */
    private GeotrellisReaderSet readerSet;

    public GeoTrellisTerrainStatusMaker(GeotrellisReaderSet readerSet) {
        this.readerSet = readerSet;
    }

    public List<SceneInfo> makeSceneInfos(GeoTrellisTerrainSetting[] layerConfigs) throws IOException {
        return createSceneInfos(layerConfigs);
    }

    public List<RealspaceDataInfo> makeDataInfos(GeoTrellisTerrainSetting[] layerConfigs) throws IOException {
        return createDataInfos(layerConfigs);
    }

    private List<SceneInfo> createSceneInfos(GeoTrellisTerrainSetting[] layerConfigs) {
        List<SceneInfo> sceneInfos = Lists.newArrayList();
        try {
            List<String> layerNames = readerSet.layerNames();
            // A null or empty settings array means every stored layer is published under its own
            // name via createSettings; if the reader set holds no layers, the result is an empty
            // list.
            if (layerConfigs == null || layerConfigs.length == 0) {
                layerConfigs = createSettings(layerNames);
            }
            for (GeoTrellisTerrainSetting layerConfig : layerConfigs) {
                List<String> layerIds = layerConfig.getLayerIds();
                // At least one listed ID must exist in the reader set; the first listed ID that
                // exists is used below.
                if (layerIds == null || layerIds.isEmpty() || !containsAvailableLayer(layerIds)) {
                    throw new IllegalStateException("config error ,no avaliable layerId configured");
                }
                // Default before the search below; for example IDs [a, b] with only b stored
                // resolve to b.
                String layerId = layerIds.get(0);
                for (String id : layerIds) {
                    if (layerNames.contains(id)) {
                        layerId = id;
                        break;
                    }
                }
                Rectangle2D bounds = readerSet.getDefaultBounds(layerId);
                // indices of the attribute store's layer-ID sequence runs from 0 up to but
                // excluding its size, so end() equals that size: with 5 stored layer IDs, level
                // becomes 5 and the tile size below is read at level 4.
                Range indices = readerSet.attributeStore().layerIds().indices();
                //实例化layer
                TerrainLayer layer = new TerrainLayer();
                layer.name = layerId;
                layer.layer3DType = Layer3DType.TerrainFileLayer;
                layer.cacheType = TerrainCacheType.DEM;

                layer.bounds = bounds;

                layer.level = indices.end();
                layer.visible = true;
                layer.caption = layerConfig.getDataName();

                layer.tileSize = readerSet.readSampleSize(layerId, layer.level - 1);

                SceneInfo sceneInfo = new SceneInfo();
                // The scene takes the caption, which is the setting's data name, so default
                // settings yield scenes named after their layer.
                sceneInfo.name = layer.caption;
                sceneInfo.layers = Lists.newArrayList();
                sceneInfo.layers.add(layer);
                sceneInfos.add(sceneInfo);

            }
        }catch (Exception e) {
            // This also catches the configuration IllegalStateException thrown above, so callers
            // only ever see the init-failed message with the original exception as its cause.
            throw new IllegalStateException(resources.getMessage(GeoTrellisTerrainProviderResource.GEOTRELLISTERRAINPROVIDER_PROVIDER_INIT_FAILED), e);
        }
        return sceneInfos;
    }

    /**
     * 当没有配置realspaceDataInfos标签时
     * 或者realspaceDataInfos标签为空时，RealspaceDataName取图层名
     */
    private List<RealspaceDataInfo> createDataInfos(GeoTrellisTerrainSetting[] layerConfigs) {
        List<RealspaceDataInfo> dataInfos = Lists.newArrayList();
        try {
            List<String> layerNames = readerSet.layerNames();
            if (layerConfigs == null || layerConfigs.length == 0) {
                layerConfigs = createSettings(layerNames);
            }
            for (GeoTrellisTerrainSetting layerConfig : layerConfigs) {
                List<String> layerIds = layerConfig.getLayerIds();
                if (layerIds == null || layerIds.isEmpty() || !containsAvailableLayer(layerIds)) {
                    throw new IllegalStateException("config error ,no avaliable layerId configured");
                }
                // Unlike scene building, no layer ID is resolved here; the entry carries only the
                // configured data name and the DEM type.
                RealspaceDataInfo dataInfo = new RealspaceDataInfo();
                dataInfo.dataName = layerConfig.getDataName();
                dataInfo.dataType = RealspaceDataType.DEM;
                dataInfos.add(dataInfo);
            }
        }catch (Exception e) {
            throw new IllegalStateException(resources.getMessage(GeoTrellisTerrainProviderResource.GEOTRELLISTERRAINPROVIDER_PROVIDER_INIT_FAILED), e);
        }
        return dataInfos;
    }

    /**
     * True as soon as any listed ID appears among the stored layer names, so an empty list yields
     * false; the names are fetched from the reader set again on every call.
     */
    private boolean containsAvailableLayer(List<String> layerIds) {
        List<String> layerNames = readerSet.layerNames();
        for (String layerId : layerIds) {
            if (layerNames.contains(layerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates one setting per stored layer, in the reader set's order, whose single layer ID and
     * data name are both that layer name; an empty name list gives an empty array.
     */
    private GeoTrellisTerrainSetting[] createSettings(List<String> layerNames) {
        GeoTrellisTerrainSetting[] settings = new GeoTrellisTerrainSetting[layerNames.size()];
        for (int i = 0; i < layerNames.size(); i++) {
            String layerName = layerNames.get(i);
            GeoTrellisTerrainSetting setting = new GeoTrellisTerrainSetting();
            setting.setLayerIds(Lists.newArrayList(layerName));
            setting.setDataName(layerName);
            settings[i] = setting;
        }
        return settings;
    }
}

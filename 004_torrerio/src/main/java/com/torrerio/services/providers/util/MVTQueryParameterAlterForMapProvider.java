/*
 * Implements the vector tile query contract for a map service. The constructor loads the default
 * map parameter for the named map and walks each layer tree, collecting nested UGCLayer instances
 * into a flat list. Lookups by layer name scan that list for the first UGC layer with that name
 * and read its dataset info, so filters are grouped by the layer's dataset and names not in the
 * list are skipped. A layer counts as a region label when it is a theme layer on a region dataset
 * whose theme is a label theme.
 */
package com.torrerio.services.providers.util;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.ThemeType;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.MapProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 处理地图服务的数据裁剪查询
 *
 */
public class MVTQueryParameterAlterForMapProvider implements MVTQueryParameterAlter{

    private MapParameter mapParameter;

    /**
     * Flat list of UGC layers in depth-first order; only sub-layers are collected, never the
     * top-level layers themselves.
     */
    protected List<Layer> layers;

    public MVTQueryParameterAlterForMapProvider(VectorTileParameter vectorTileParameter, MapProvider mapProvider) {
        this.mapParameter = mapProvider.getDefaultMapParameter(vectorTileParameter.name);

        layers = new ArrayList<>();
        for(Layer layer: mapParameter.layers) {
            collectUgcLayers(layer, layers);
        }
    }

    /**
     * 递归把地图中各个图层的ugclayers取出来，存放到list中（存放引用，不是重新创建的对象）
     */
    private void collectUgcLayers(Layer layer, List<Layer> ugcLayers) {
        // A layer without sub-layers ends the recursion; a non-UGC sub-layer is not added, but its
        // own sub-layers are still searched.
        if(layer.subLayers == null){
            return;
        }
        for(int i = 0; i < layer.subLayers.size(); i ++){
            Layer subLayer = layer.subLayers.get(i);
            if(subLayer instanceof UGCLayer){
                ugcLayers.add(subLayer);
            }
            if (subLayer.subLayers != null) {
                collectUgcLayers(subLayer, ugcLayers);
            }
        }
    }

    @Override
    public Map<String, Set<String>> getMergeQueryParameter(QueryParameterSet pcs) {
        Map<String,Set<String>> datasetQueryParameters = Maps.newHashMap();

        // Layers on the same dataset fold into one entry, so that dataset can be queried once with
        // all its filters: two layers on Roads with filters a and b give {Roads=[a, b]}.
        for(int i = 0; i < pcs.queryParams.length; i ++){
            QueryParameter temp = pcs.queryParams[i];
            String datasetName = getDataSetNameByLayerName(temp.name);
            if(datasetName == null){
                //说明图层不是ugcLayer类型或者图层不存在
                continue;
            }
            Set<String> filter;
            if(!datasetQueryParameters.containsKey(datasetName)){
                filter = Sets.newHashSet();
                datasetQueryParameters.put(datasetName, filter);
            }else{
                filter = datasetQueryParameters.get(datasetName);
            }
            filter.add(temp.attributeFilter);
        }

        return datasetQueryParameters;
    }

    @Override
    public String getDataSetNameByLayerName(String layerName) {
        UGCLayer ugcLayer = findUgcLayerByName(layerName);
        if(ugcLayer == null){
            return null;
        }
        return ugcLayer.datasetInfo.name;
    }

    private UGCLayer findUgcLayerByName(String layerName) {
        // Returns the first match in depth-first order, so when names repeat, the earliest
        // collected layer wins.
        for(Layer layer: this.layers){
            if(!(layer instanceof UGCLayer)){
                continue;
            }
            UGCLayer ugcLayer = (UGCLayer)layer;
            if(ugcLayer.name.equals(layerName)){
                return ugcLayer;
            }
        }
        return null;
    }

    @Override
    public boolean isRegionLabelTHeme(String layerName) {
        UGCLayer ugcLayer = findUgcLayerByName(layerName);
        if(ugcLayer == null){
            return false;
        }
        // Only theme layers can be region labels; all three conditions must hold, and a theme
        // layer without a theme gives false.
        if((ugcLayer instanceof UGCThemeLayer)){
            UGCThemeLayer ugcThemeLayer = (UGCThemeLayer)ugcLayer;
            return DatasetType.REGION.equals(ugcThemeLayer.datasetInfo.type)
                    && ugcThemeLayer.theme != null
                    && ThemeType.LABEL.equals(ugcThemeLayer.theme.type);
        }
        return false;
    }

    @Override
    public String fillQueryFilter(String datasetName, QueryParameter temp) {
        return datasetName;
    }

    /**
     * 根据数据集名返回数据源的名字
     */
    @Override
    public String getDataSourceNameByDataSetName(String datasetName){
        // Returns the datasource of the first collected layer whose dataset has the given name, or
        // null when no layer matches.
        for(int i = 0; i < this.layers.size(); i ++){
            Layer layer = this.layers.get(i);
            DatasetInfo datasetInfo = ((UGCLayer) layer).datasetInfo;
            if(datasetInfo != null && layer instanceof UGCLayer && Objects.equals(datasetInfo.name, datasetName)){
                return ((UGCLayer) layer).datasetInfo.dataSourceName;
            }
        }
        return null;
    }

    @Override
    public String getDisplayFilterByLayerName(String layerName) {
        UGCLayer ugcLayer = findUgcLayerByName(layerName);
        if(ugcLayer == null){
            return null;
        }
        // Null when the layer exists but has no display filter, as well as when no such layer
        // exists.
        return ugcLayer.displayFilter;
    }
}

/*
 * Produces encoded vector tile bytes for one tile. If the provider builds MVT tiles itself, its
 * bytes are returned directly. Otherwise the inherited generate runs, with this class overriding
 * queryFeatures and getRecordSet, and the resulting record sets are encoded through
 * MVTConverterFactory. For providers that merge query results by dataset info, label theme layers
 * over region datasets get an extra point recordset, named after the dataset with an "_ip" suffix
 * and built from the centers of the region geometries, and getRecordSet matches those layers to it
 * by prefix. The dataset infos needed for this are collected once in the constructor.
 */
package com.torrerio.services.components.vectortile;

import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ThemeType;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.VectorRecordSet;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.MVTSupportedProvider;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.MergeQueryResultByDatasetInfoSupported;
import com.torrerio.services.components.spi.TiledVectorProvider;
import com.torrerio.services.rest.encoders.MVTConverterFactory;

import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;

public class MVTTileGenerator extends AbstractVectorTileGenerator {

    /**
     * Dataset infos of label theme layers over region datasets, keyed by dataset name; filled in
     * the constructor and read by appendIpRecordsets.
     */
    private Map<String, DatasetInfo> datasetInfos = Maps.newHashMap();

    public MVTTileGenerator(VectorTileParameter vectorTileParameter, MapProvider mapProvider) {
        super(vectorTileParameter, mapProvider);

        // Only top-level layers and their direct sublayers are scanned. Every layer must have a
        // non-null subLayers, and a later layer with the same dataset name replaces an earlier
        // entry.
        List<Layer> layers = mapProvider.getDefaultMapParameter(vectorTileParameter.name).layers;
        for (Layer l : layers) {
            if (isLabelRegionThemeLayer(l)) {
                UGCThemeLayer ugcThemeLayer = (UGCThemeLayer) l;
                datasetInfos.put(ugcThemeLayer.datasetInfo.name, ugcThemeLayer.datasetInfo);
            }
            for (Layer subLayer : l.subLayers.getLayers()) {
                if (isLabelRegionThemeLayer(subLayer)) {
                    UGCThemeLayer ugcThemeLayer = (UGCThemeLayer) subLayer;
                    datasetInfos.put(ugcThemeLayer.datasetInfo.name, ugcThemeLayer.datasetInfo);
                }
            }
        }
    }

    @Override
    public VectorTileData generate() {
        // A provider that builds MVT tiles itself bypasses querying entirely; the returned data
        // carries only tileData and no recordsets.
        if (mapProvider instanceof MVTSupportedProvider) {
            VectorTileData vectorTileData = new VectorTileData();
            vectorTileData.tileData = ((MVTSupportedProvider) mapProvider).getMVTTile(vectorTileParameter);
            return vectorTileData;
        }

        VectorTileData vectorTileData = super.generate();
        // Tiled vector providers get the base result as it is, without renaming or encoding here.
        if (mapProvider instanceof TiledVectorProvider) {
            return vectorTileData;
        }
        if (mapProvider instanceof MergeQueryResultByDatasetInfoSupported) {
            for (final VectorRecordSet record : vectorTileData.recordsets) {
                // Names are resolved against the sublayers of the first top-level layer only; a
                // record whose name has no sublayer there, or whose layer has no dataset info,
                // keeps its name. Example: dataset Roads on data source World renames the record
                // to "Roads@World".
                UGCLayer ugcLayer = (UGCLayer) (mapProvider.getDefaultMapParameter(vectorTileParameter.name).layers).get(0).subLayers.get(record.layerName);
                if (ugcLayer != null) {
                    DatasetInfo datasetInfo = ugcLayer.datasetInfo;
                    if (datasetInfo != null) {
                        if (StringUtils.isNotBlank(datasetInfo.dataSourceName)) {
                            record.layerName = datasetInfo.name + '@' + datasetInfo.dataSourceName;
                        } else {
                            record.layerName = datasetInfo.name;
                        }
                    }
                }
            }
        }
        // Non-empty record sets are encoded to bytes; otherwise existing tileData is kept, or
        // replaced by an empty array when it is null or empty, so the returned tileData is never
        // null.
        if (ArrayUtils.isNotEmpty(vectorTileData.recordsets)) {
            //需要将recordsets数据编码为bytes格式
            vectorTileData.tileData = new MVTConverterFactory().createConverter(vectorTileData, vectorTileParameter)
                    .convert().toByteArray();
        } else {
            vectorTileData.tileData = ArrayUtils.isEmpty(vectorTileData.tileData) ? ArrayUtils.EMPTY_BYTE_ARRAY : vectorTileData.tileData;
        }
        return vectorTileData;
    }

    /**
     * Runs a single query per tile, with no further rounds for large results, unlike
     * DefaultVectorTileGenerator. Merge-capable providers are called with an extra true flag, and
     * their recordsets get the label point copies appended before conversion.
     */
    @Override
    protected List<VectorRecordSet> queryFeatures(Rectangle2D tileBounds, Rectangle tileViewer, QueryParameterSet queryParameterSet, List<VectorTileLayer> excuteQueryLayers) {
        List<VectorRecordSet> results = Lists.newArrayList();
        QueryResult queryResult;
        if (mapProvider instanceof MergeQueryResultByDatasetInfoSupported) {
            queryResult = ((MergeQueryResultByDatasetInfoSupported) mapProvider).queryByBounds(vectorTileParameter.name, tileBounds, queryParameterSet, true);
            queryResult.recordsets = appendIpRecordsets(queryResult.recordsets);
        } else {
            queryResult = mapProvider.queryByBounds(vectorTileParameter.name, tileBounds, queryParameterSet);
        }
        results.addAll(new ExpandLayersHandler(vectorTileParameter.returnAttributes,
                vectorTileParameter.returnCutEdges,
                pixelGeometryConverter, coordinateType)
                .addQueryResult(queryResult, tileBounds, tileViewer)
                .toVectorRecordSets());
        return results;
    }

    @Override
    protected VectorRecordSet getRecordSet(String layerName, List<VectorRecordSet> recordsetList) {
        //标签专题图层对应的点数据记录集，名称以 数据集名_ip 开头
        String name = vectorTileParameter.name;
        // Label region theme layers are matched by prefix to the appended point recordsets; all
        // other layers are matched by dataset name or exact layer name below.
        boolean label = false;
        if (mapProvider.getDefaultMapParameter(name) != null) {
            label = this.isLabelRegionThemeLayerByName(mapProvider.getDefaultMapParameter(name).layers, layerName);
        }
        for (VectorRecordSet record : recordsetList) {
            if (label) {
                if (mapProvider.getDefaultMapParameter(name) == null) {
                    continue;
                }
                Layer layer = findLayerByName(mapProvider.getDefaultMapParameter(name).layers, layerName);
                if (layer instanceof UGCLayer && ((UGCLayer) layer).datasetInfo != null) {
                    // The prefix is the dataset name up to its first '@' plus "_ip". Example:
                    // dataset "Roads@World" gives "Roads_ip", which matches "Roads_ip@World" from
                    // appendIpRecordsets; the first record starting with the prefix is returned.
                    String prefix = String.format("%s_ip", StringUtils.split(((UGCLayer) layer).datasetInfo.name, "@")[0]);
                    if (label && record.layerName.startsWith(prefix)) {
                        return record;
                    }
                }
            } else {
                if (mapProvider instanceof MergeQueryResultByDatasetInfoSupported) {
                    if (mapProvider.getDefaultMapParameter(name) == null) {
                        continue;
                    }
                    Layer layer = findLayerByName(mapProvider.getDefaultMapParameter(name).layers, layerName);
                    if (layer instanceof UGCLayer && ((UGCLayer) layer).datasetInfo != null) {
                        DatasetInfo ugcLayerDatasetInfo = ((UGCLayer) layer).datasetInfo;
                        // Any "@dataSource" suffix on the record name is stripped before
                        // comparing. On a match, the record is renamed in place to
                        // name@dataSource, or just the name when the data source name is blank.
                        String recordName = record.layerName.contains("@") ? record.layerName.substring(0, record.layerName.indexOf("@")) : record.layerName;
                        if (ugcLayerDatasetInfo.name.equals(recordName)) {
                            record.layerName = StringUtils.isNotBlank(ugcLayerDatasetInfo.dataSourceName) ? ugcLayerDatasetInfo.name + "@" + ugcLayerDatasetInfo.dataSourceName : ugcLayerDatasetInfo.name;
                            return record;
                        }
                    }
                } else if (layerName.equals(record.layerName)) {
                    return record;
                }
            }
        }

        // Reached when nothing matches; for a merge-capable provider whose map has no default
        // parameters, every record is skipped, so the result is null.
        return null;
    }

    /**
     * True only for a UGCThemeLayer whose dataset type is REGION and whose theme is a LABEL theme;
     * such a layer's datasetInfo must be non-null.
     */
    private boolean isLabelRegionThemeLayer(Layer layer) {
        if (layer instanceof UGCThemeLayer) {
            UGCThemeLayer ugcThemeLayer = (UGCThemeLayer) layer;
            if (DatasetType.REGION.equals(ugcThemeLayer.datasetInfo.type) &&
                    ugcThemeLayer.theme != null && ThemeType.LABEL.equals(ugcThemeLayer.theme.type)) {
                return true;
            }
        }
        return false;
    }

    private Recordset[] appendIpRecordsets(Recordset[] recordsets) {
        // Point copies are added only for MVTTile requests and only when the constructor found
        // label region layers; otherwise the input array is returned unchanged.
        if (!TileType.MVTTile.equals(vectorTileParameter.tileType)) {
            return recordsets;
        }
        List<Recordset> result = Lists.newArrayList();
        if (this.datasetInfos.isEmpty()) {
            return recordsets;
        }
        for (Recordset recordset : recordsets) {
            if (this.datasetInfos.containsKey(recordset.datasetName)) {
                // Only recordsets whose datasetName equals a collected dataset name get a copy;
                // its name gains "_ip" and, when the data source name is not blank, "@" plus that
                // name.
                Recordset r = new Recordset(recordset);
                DatasetInfo datasetInfo = this.datasetInfos.get(recordset.datasetName);
                r.datasetName = StringUtils.isNotBlank(datasetInfo.dataSourceName) ? datasetInfo.name.concat("_ip").concat("@").concat(datasetInfo.dataSourceName) : datasetInfo.name.concat("_ip");
                if (ArrayUtils.isNotEmpty(recordset.features)) {
                    r.features = new Feature[recordset.features.length];
                    for (int i = 0; i < recordset.features.length; i++) {
                        Feature srcFeature = recordset.features[i];
                        // Each feature is copied, and a copy with a geometry gets a single-point
                        // geometry at the region's center, keeping the geometry's id and
                        // projection; features without geometry are copied as they are.
                        Feature feature = new Feature(srcFeature);
                        if (srcFeature.geometry != null) {
                            //生成点数据，通过原始的区域数据生成
                            Geometry pointGeometry = new Geometry();
                            pointGeometry.id = srcFeature.geometry.id;
                            pointGeometry.type = GeometryType.POINT;
                            // One part holding one point, matching the single-element points
                            // array.
                            pointGeometry.parts = new int[]{1};
                            pointGeometry.points = new Point2D[]{srcFeature.geometry.getCenter()};
                            pointGeometry.prjCoordSys = srcFeature.geometry.prjCoordSys;
                            feature.geometry = pointGeometry;
                        }
                        r.features[i] = feature;
                    }
                }
                result.add(r);
            }
        }
        // Copies go after all original recordsets, in input order. Example: [Countries, Rivers]
        // with Countries collected on data source World gives [Countries, Rivers,
        // Countries_ip@World].
        return result.isEmpty() ? recordsets : ArrayUtils.addAll(recordsets, result.toArray(new Recordset[result.size()]));
    }

    /**
     * Same test as isLabelRegionThemeLayer, applied to the layer found by name anywhere in the
     * layer tree.
     */
    private boolean isLabelRegionThemeLayerByName(List<Layer> layers, String layerName) {
        Layer layer = findLayerByName(layers, layerName);
        if (layer instanceof UGCThemeLayer) {
            UGCThemeLayer ugcThemeLayer = (UGCThemeLayer) layer;
            if (DatasetType.REGION.equals(ugcThemeLayer.datasetInfo.type) &&
                    ugcThemeLayer.theme != null && ThemeType.LABEL.equals(ugcThemeLayer.theme.type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search that checks a layer's sublayers before the layer itself, so a sublayer
     * sharing its parent's name is found first; returns null when no name matches, and every
     * layer's name must be non-null.
     */
    private Layer findLayerByName(List<Layer> layers, String layerName) {
        for (Layer layer : layers) {
            if (layer.subLayers != null && layer.subLayers.size() > 0) {
                Layer result = findLayerByName(layer.subLayers.getLayers(), layerName);
                if (result != null) {
                    return result;
                }
            }
            if (layer.name.equals(layerName)) {
                return layer;
            }
        }
        return null;
    }

}

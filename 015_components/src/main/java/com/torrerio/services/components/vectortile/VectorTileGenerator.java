/*
 * Builds the vector tile for one request from a map provider: a TiledVectorProvider answers the
 * whole request itself; otherwise layers visible at the request scale are grouped by buffer width,
 * each group is queried over the view bounds grown by that buffer, and layers still missing are
 * queried again while results hit the expected count. Each feature's geometry is clipped to the
 * query bounds and turned into pixel or map coordinates by one shared VectorGeometryConverter. The
 * constructor derives resolution and top-left origin once, and these drive both the buffer sizes
 * and the conversion.
 */
package com.torrerio.services.components.vectortile;

import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorGeometry;
import com.torrerio.services.components.commontypes.VectorRecordSet;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.TiledVectorProvider;
import com.torrerio.services.util.GeometryClipper;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 简要说明：矢量瓦片生成器。根据数据请求参数和映射的矢量图层，查询生成矢量瓦片。
 * </p>
 * 
 */
public class VectorTileGenerator {

    /**
     * Used only to test whether a layer's minScale or maxScale is zero, meaning that bound is
     * unset.
     */
    private static final double EQUAL_TOLERANCE = 1e-20;

    /**
     * Requested as expectCount on every query; a totalCount reaching it triggers a follow-up query
     * for layers that returned nothing.
     */
    private static final int EXPECT_COUNT = 10000;
    /**
     * Fields whose lower-cased name contains this text feed a feature's searchValues.
     */
    private static final String NAME_FIELD = "name";
    /*
     * 矢量瓦片请求参数
     */
    private VectorTileParameter parameter;
    /*
     * 矢量瓦片请求的矢量图层数据源
     */
    private MapProvider provider;
    /*
     * 地图分辨率
     */
    private double resolution;
    /*
     * 地图范围左上角点
     */
    private Point2D origin;
    /*
     * 几何要素变换对象
     */
    private VectorGeometryConverter geometryConverter;

    /*
     * 矢量数据坐标系类型(默认为Pixel)
     */
    private CoordinateType coordinateType = CoordinateType.Pixel;

    /**
     * 矢量瓦片生成器构造方法
     * 
     * @param parameter 矢量瓦片数据请求参数
     * @param provider 矢量图层数据源
     */
    public VectorTileGenerator(VectorTileParameter parameter, MapProvider provider) {
        this.parameter = parameter;
        this.provider = provider;
        // Map units per pixel across the view: a 2560-unit-wide view over a 256-pixel viewer gives
        // 10.
        this.resolution = parameter.viewBounds.width() / parameter.viewer.getWidth();
        this.origin = new Point2D(parameter.viewBounds.getLeft(), parameter.viewBounds.getTop());
        this.geometryConverter = new VectorGeometryConverter(resolution, origin,
                parameter.compressTolerance);
        // Replaces the Pixel default with the request's type; a null type fails the Pixel check
        // later and takes the map-unit branch.
        this.coordinateType = parameter.coordinateType;
    }

    /*
     * 按图层名称获取矢量数据集
     */
    private VectorRecordSet findRecordSet(String layerName, List<VectorRecordSet> recordsets) {
        for (VectorRecordSet recordset : recordsets) {
            // Returns the first recordset whose layerName, taken from the dataset name, equals the
            // layer's name, or null.
            if (layerName.equals(recordset.layerName)) {
                return recordset;
            }
        }

        return null;
    }

    /**
     * 生成矢量瓦片
     * 
     * @return VectorTileData 矢量瓦片数据
     */
    public VectorTileData generate() {

        // A tiled provider produces the tile directly, bypassing grouping, querying and
        // conversion.
        if (provider instanceof TiledVectorProvider) {
            return ((TiledVectorProvider) provider).getVectorTile(parameter);
        }
        // 根据缓冲宽度，对 layers 进行分组，并过滤掉无效的 layer
        Map<Integer, List<VectorTileLayer>> groups = new HashMap<>();
        List<String> layerIds = new ArrayList<>();
        // Layer names are prepended, so layerIds holds the visible layers in reverse request
        // order.
        collectVisibleLayers(groups, layerIds);

        // 查询并转换生成矢量数据集
        List<VectorRecordSet> vectorRecordSets = queryLayerRecordSets(groups);
        // A null from any provider query makes the whole tile null rather than partially filled.
        if (vectorRecordSets == null) {
            return null;
        }
        List<VectorRecordSet> recordSets = new ArrayList<>();
        // Output order follows layerIds; layers that produced no features are simply missing.
        for (String layerId : layerIds) {
            VectorRecordSet recordSet = findRecordSet(layerId, vectorRecordSets);
            if (recordSet != null) {
                recordSets.add(recordSet);
            }
        }
        // 构造结果数据
        VectorTileData result = new VectorTileData();
        result.recordsets = recordSets.toArray(new VectorRecordSet[recordSets.size()]);

        return result;
    }

    /*
     * 查询并转换生成矢量数据集
     */
    private List<VectorRecordSet> queryLayerRecordSets(Map<Integer, List<VectorTileLayer>> groups) {
        List<VectorRecordSet> vectorRecordSets = new ArrayList<>();
        for (Map.Entry<Integer, List<VectorTileLayer>> group : groups.entrySet()) {

            int expandPixels = group.getKey();
            List<VectorTileLayer> layers = group.getValue();

            // 构造查询参数
            QueryParameter[] queryParams = new QueryParameter[layers.size()];
            for (int i = 0; i < layers.size(); i++) {
                QueryParameter qp = new QueryParameter();
                VectorTileLayer layer = layers.get(i);
                qp.name = layer.name;
                qp.fields = layer.fields;
                queryParams[i] = qp;
            }
            // 缓冲后的查询范围
            double expandUnit = expandPixels * parameter.viewBounds.width() / parameter.viewer.getWidth();
            Rectangle2D queryBounds = new Rectangle2D(parameter.viewBounds.getLeft() - expandUnit,
                    parameter.viewBounds.getBottom() - expandUnit, parameter.viewBounds.getRight() + expandUnit,
                    parameter.viewBounds.getTop() + expandUnit);
            // 缓冲后的视图像素范围
            Rectangle viewSize = new Rectangle(-expandPixels, -expandPixels, parameter.viewer.getWidth() + expandPixels,
                    parameter.viewer.getWidth() + expandPixels);
            QueryParameterSet queryParamSet = new QueryParameterSet();

            // Attributes are fetched only when the request asks for them; otherwise geometry
            // alone.
            if (parameter.returnAttributes) {
                queryParamSet.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
            } else {
                queryParamSet.queryOption = QueryOption.GEOMETRY;
            }

            queryParamSet.expectCount = EXPECT_COUNT;
            queryParamSet.queryParams = queryParams;
            queryParamSet.ignoreTotalCount = true;

            QueryResult queryResult = provider.queryByBounds(parameter.name, queryBounds, queryParamSet);

            // A null first result aborts the whole generation.
            if (queryResult == null) {
                return null;
            }
            addRecordSets(vectorRecordSets, queryResult, queryBounds, viewSize);

            List<String> servedLayers = new ArrayList<>();
            // While a result reaches EXPECT_COUNT, layers that returned any features are marked
            // served and the query is repeated for the rest; with layers A and B, if only A had
            // features the next query asks for B alone.
            while (queryResult.totalCount >= EXPECT_COUNT) {
                for (Recordset recordset : queryResult.recordsets) {
                    if (recordset.features.length > 0) {
                        servedLayers.add(recordset.datasetName);
                    }
                }
                // 重新构造查询参数
                List<QueryParameter> queryParamList = new ArrayList<>();
                for (VectorTileLayer layer : layers) {
                    boolean existLayer = servedLayers.contains(layer.name);
                    if (!existLayer) {
                        QueryParameter qp = new QueryParameter();
                        qp.name = layer.name;
                        qp.fields = layer.fields;
                        queryParamList.add(qp);
                    }
                }
                if (queryParamList.size() > 0) {
                    queryParamSet.queryParams = queryParamList
                            .toArray(new QueryParameter[queryParamList.size()]);
                } else {
                    // Every layer already served, so no further query is needed.
                    break;
                }
                queryResult = provider.queryByBounds(parameter.name, queryBounds, queryParamSet);
                // A null follow-up result is handled like a null first query.
                if (queryResult == null) {
                    return null;
                }
                addRecordSets(vectorRecordSets, queryResult, queryBounds, viewSize);
            }
        }

        return vectorRecordSets;
    }

    /*
     * 转换矢量数据集并添加到集合中
     */
    private void addRecordSets(List<VectorRecordSet> vectorRecordSets, QueryResult queryResult,
            Rectangle2D bounds, Rectangle viewSize) {
        for (Recordset recordset : queryResult.recordsets) {
            // Recordsets with null or empty features are skipped, as are those whose features were
            // all clipped away.
            if (null != recordset.features && recordset.features.length != 0) {
                VectorRecordSet vectorRecordSet = convertRecordset(recordset, bounds, viewSize);
                if (vectorRecordSet.features.length > 0) {
                    // Inserting at the front reverses arrival order; generate later reorders by
                    // layerIds anyway.
                    vectorRecordSets.add(0, vectorRecordSet);
                }
            }
        }
    }

    /*
     * 矢量数据集转换
     */
    private VectorRecordSet convertRecordset(Recordset recordset, Rectangle2D bounds,
            Rectangle viewSize) {
        VectorRecordSet vectorRecordSet = new VectorRecordSet();
        if (ArrayUtils.isNotEmpty(recordset.fields)) {
            // Field arrays are cloned only when non-empty, leaving the fields null otherwise.
            vectorRecordSet.fields = recordset.fields.clone();
        }
        if (ArrayUtils.isNotEmpty(recordset.fieldTypes)) {
            vectorRecordSet.fieldTypes = recordset.fieldTypes.clone();
        }
        List<VectorFeature> features = new ArrayList<>(recordset.features.length);
        for (Feature feature : recordset.features) {
            // Features without geometry are dropped, as are those convertFeature rejects.
            if (null != feature.geometry) {
                VectorFeature vectorFeature = convertFeature(feature, bounds, viewSize);
                if (null != vectorFeature) {
                    features.add(vectorFeature);
                }
            }
        }
        vectorRecordSet.features = features.toArray(new VectorFeature[features.size()]);
        vectorRecordSet.layerName = recordset.datasetName;
        return vectorRecordSet;
    }

    /*
     * 按分组缓冲宽度把图层做分组
     */
    private void collectVisibleLayers(Map<Integer, List<VectorTileLayer>> groups, List<String> layerIds) {
        VectorTileLayer layer;
        int expandPixels;
        for (VectorTileLayer parameterLayer : parameter.layers) {
            if (isLayerVisible(parameterLayer)) {
                layer = parameterLayer;
                expandPixels = layer.expandPixels;
                // Layers sharing an expandPixels value share one query over the same buffered
                // bounds.
                if (!groups.containsKey(expandPixels)) {
                    groups.put(expandPixels, new ArrayList<VectorTileLayer>());
                }

                groups.get(expandPixels).add(layer);
                layerIds.add(0, layer.name);
            }
        }
    }

    /*
     * 判断图层在当前比例尺下是否可见
     */
    private boolean isLayerVisible(VectorTileLayer parameterLayer) {
        // 获取比例尺
        double scale = parameter.scale;
        // 与图层的最大最小比例尺比较
        boolean isVisible = true;
        // A zero minScale or maxScale imposes no limit; otherwise the scale must lie strictly
        // between them: with bounds 1e-6 and 1e-3, scale 5e-4 is visible and scale exactly 1e-3 is
        // hidden.
        if (!isEqualWithTolerance(0.0, parameterLayer.minScale) && scale <= parameterLayer.minScale) {
            isVisible = false;
        } else if (!isEqualWithTolerance(0.0, parameterLayer.maxScale) && scale >= parameterLayer.maxScale) {
            isVisible = false;
        } else {
            isVisible = true;
        }
        return isVisible;
    }

    private boolean isEqualWithTolerance(double value1, double value2) {
        return Tool.equal(value1, value2, EQUAL_TOLERANCE);
    }

    /*
     * 转换要素对象
     */
    private VectorFeature convertFeature(Feature feature, Rectangle2D bounds, Rectangle viewSize) {
        VectorGeometry geo = clipAndConvertGeometry(feature.geometry, bounds);
        // A geometry that clips or simplifies to no points drops the whole feature.
        if (null == geo || geo.pointsLength() == 0) {
            return null;
        }
        VectorFeature vectorFeature = new VectorFeature();
        vectorFeature.id = feature.getID();
        vectorFeature.geometry = geo;
        if (parameter.returnAttributes && !ArrayUtils.isEmpty(feature.fieldValues)) {
            Map<String, String> propertyMap = new HashMap<>();
            List<String> searchValues = new ArrayList<>();
            // Names and values are read as parallel arrays of equal length; a repeated field name
            // keeps its last value in the map.
            for (int i = 0; i < feature.fieldNames.length; i++) {
                String fieldName = feature.fieldNames[i];
                String fieldValue = feature.fieldValues[i];
                propertyMap.put(fieldName, fieldValue);
                // The match ignores case and accepts substrings: fields NAME, ID and EnName
                // contribute the NAME and EnName values, joined as "a,b".
                if (fieldName.toLowerCase().contains(NAME_FIELD)) {
                    searchValues.add(fieldValue);
                }
            }
            vectorFeature.attributes = propertyMap;
            vectorFeature.searchValues = StringUtils
                    .join(searchValues.toArray(new String[searchValues.size()]), ",");
        }
        return vectorFeature;
    }

    /*
     * 按查询范围裁剪几何对象，并转换为适合矢量瓦片的几何对象
     */
    private VectorGeometry clipAndConvertGeometry(Geometry geometry, Rectangle2D bounds) {

        GeometryClipper.ClipResult clipResult = GeometryClipper.clip(geometry, bounds);

        // Nothing left inside the query bounds, so the caller drops the feature.
        if (clipResult.geometry.points.length == 0) {
            return null;
        }

        // 依据参数类型，选择变换方式
        VectorGeometry vectorGeometry = null;
        int[] cutEdges = clipResult.cutEdges;
        // Clip cut edges reach the converter only when the request asks for them, so otherwise
        // none are remapped or kept as forced points.
        if (!parameter.returnCutEdges) {
            cutEdges = null;
        }
        // Pixel requests get integer coordinates from the view's top-left corner; any other type
        // keeps map units.
        if (CoordinateType.Pixel.equals(coordinateType)) {
            vectorGeometry = geometryConverter.convertToPixelGeometry(clipResult.geometry, cutEdges);
        } else {
            vectorGeometry = geometryConverter.convertToMapGeometry(clipResult.geometry, cutEdges);
        }

        // Clears any cut edges on the converted geometry when the request did not ask for them.
        if (!parameter.returnCutEdges) {
            vectorGeometry.cutEdges = null;
        }

        return vectorGeometry;
    }
}

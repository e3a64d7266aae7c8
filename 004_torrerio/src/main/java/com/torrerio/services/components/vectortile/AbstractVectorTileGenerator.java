/*
 * Builds vector tile data for one request, either by handing the whole parameter to a provider
 * that serves vector tiles itself or by querying features layer by layer. In the query path,
 * visible layers are grouped by their expandPixels value. Each group gets one query over the view
 * bounds widened by that many pixels, converted to map units. The results are then reordered to
 * the reverse of the request's layer order. Subclasses supply the feature query and the lookup of
 * a record set by layer name, while geometry conversion uses the view's top-left corner and the
 * map-units-per-pixel scale.
 */
package com.torrerio.services.components.vectortile;

import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.ProjectionType;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorRecordSet;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.TiledVectorProvider;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public abstract class AbstractVectorTileGenerator implements VectorTileGenerator {

    /**
     * Tolerance passed to Tool.equal when testing whether a layer's scale limit is zero.
     */
    private static final double EPSILON = 1e-20;
    /**
     * Upper bound on the features requested by each grouped query.
     */
    public static final	int MAX_FEATURE_COUNT = 10000;
    private static final String NAME_FIELD="name";
    protected VectorTileParameter vectorTileParameter;
    protected MapProvider mapProvider;
    private double pixelScale;
    private Point2D origin;
    protected VectorGeometryConverter pixelGeometryConverter;
    protected CoordinateType coordinateType = CoordinateType.Pixel;

    public AbstractVectorTileGenerator(VectorTileParameter vectorTileParameter,
            MapProvider mapProvider) {
        this.vectorTileParameter = vectorTileParameter;
        this.mapProvider = mapProvider;
        // Map units per pixel along x; a view 1000 units wide on a 256-pixel viewer gives 3.90625.
        pixelScale = vectorTileParameter.viewBounds.width() / vectorTileParameter.viewer.getWidth();
        // Top-left corner of the view, the reference point for pixel coordinates.
        origin = new Point2D(vectorTileParameter.viewBounds.getLeft(), vectorTileParameter.viewBounds.getTop());
        pixelGeometryConverter = new VectorGeometryConverter(pixelScale, origin,vectorTileParameter.compressTolerance);
        // Replaces the Pixel default with the request's own coordinate type.
        coordinateType = vectorTileParameter.coordinateType;
    }

    @Override
    public VectorTileData generate() {
        if (mapProvider instanceof TiledVectorProvider) {
            // The provider builds the tile itself, so the layer visibility, buffering and ordering
            // below are skipped.
            return ((TiledVectorProvider) mapProvider).getVectorTile(vectorTileParameter);
        } else {
            Map<Integer, List<VectorTileLayer>> layersGroup = new HashMap<Integer, List<VectorTileLayer>>();
            List<String> layerNames = new ArrayList<String>();
            collectLayers(layersGroup, layerNames);

            VectorTileData vectorTileData = new VectorTileData();
            List<VectorRecordSet> recordSets = queryLayerFeatures(layersGroup);
            // When no group returns features, the result holds empty record sets and empty tile
            // bytes rather than null.
            if (recordSets.isEmpty()) {
                vectorTileData.recordsets = new VectorRecordSet[0];
                vectorTileData.tileData = ArrayUtils.EMPTY_BYTE_ARRAY;
                return vectorTileData;
            }

            // An insertion-ordered set keeps the layerNames order and drops a record set equal to
            // one already added.
            Set<VectorRecordSet> results = Sets.newLinkedHashSet();
            // layerNames runs opposite to the request's layer list, so the output starts with the
            // last visible layer; names with no matching record set are skipped.
            for (String layerName : layerNames) {
                VectorRecordSet recordSet = getRecordSet(layerName, recordSets);
                if (recordSet != null) {
                    results.add(recordSet);
                }
            }
            vectorTileData.recordsets = results.toArray(new VectorRecordSet[results.size()]);
            return vectorTileData;
        }
    }

    protected abstract VectorRecordSet getRecordSet(String layerName, List<VectorRecordSet> recordSets);

    protected Rectangle2D convertClipBounds(Rectangle2D viewBounds) {
        // The default projection of the named map, used as the source system for the conversion.
        PrjCoordSys prjCoordSys = mapProvider.getDefaultMapParameter(vectorTileParameter.name).prjCoordSys;
        // Converts only when the request names a projection that differs from the map's; with no
        // request projection the bounds pass through unchanged.
        if (vectorTileParameter.prjCoordSys != null && !vectorTileParameter.prjCoordSys.equals(prjCoordSys)) {
            return CoordinateConversionTool.convert(viewBounds, prjCoordSys, vectorTileParameter.prjCoordSys);
        }
        return viewBounds;
    }

    private void collectLayers(Map<Integer, List<VectorTileLayer>> layersGroup, List<String> layerNames) {
        for (VectorTileLayer layer : vectorTileParameter.layers) {
            if (isLayerVisible(layer)) {
                // Layers with the same expandPixels share one list and therefore one query.
                if (!layersGroup.containsKey(layer.expandPixels)) {
                    layersGroup.put(layer.expandPixels, new ArrayList<VectorTileLayer>());
                }
                layersGroup.get(layer.expandPixels).add(layer);
                // Inserting at the front reverses the order: visible layers a, b, c give the names
                // c, b, a.
                layerNames.add(0, layer.name);
            }
        }
    }

    protected abstract List<VectorRecordSet> queryFeatures(Rectangle2D clipBounds, Rectangle targetBounds, QueryParameterSet queryParameterSet, List<VectorTileLayer> value);

    private List<VectorRecordSet> queryLayerFeatures(Map<Integer, List<VectorTileLayer>> layersGroup) {
        List<VectorRecordSet> recordSets = new ArrayList<VectorRecordSet>();
        for (Map.Entry<Integer, List<VectorTileLayer>> entry : layersGroup.entrySet()) {
            int bufferPixels = entry.getKey();
            List<VectorTileLayer> layers = entry.getValue();
            QueryParameter[] queryParams = new QueryParameter[layers.size()];
            for (int i = 0; i < layers.size(); i++) {
                QueryParameter queryParam = new QueryParameter();
                VectorTileLayer layer = layers.get(i);
                queryParam.name = layer.name;
                queryParam.fields = layer.fields;
                queryParams[i] = queryParam;
            }
            // Converts the pixel buffer to map units; 16 pixels with 1000 units over 256 pixels
            // gives 62.5 units on each side.
            double buffer = bufferPixels * vectorTileParameter.viewBounds.width() / vectorTileParameter.viewer.getWidth();
            Rectangle2D clipBounds = new Rectangle2D(vectorTileParameter.viewBounds.getLeft() - buffer, vectorTileParameter.viewBounds.getBottom() - buffer,
                    vectorTileParameter.viewBounds.getRight() + buffer, vectorTileParameter.viewBounds.getTop()
                            + buffer);
            // For a geographic system, or a projected one with a real projection, the widened box
            // is clamped to that system's index bounds, so the buffer cannot push it past them.
            if (vectorTileParameter.prjCoordSys != null
                    && (vectorTileParameter.prjCoordSys.type == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE || (vectorTileParameter.prjCoordSys.projection != null && vectorTileParameter.prjCoordSys.projection.type != ProjectionType.PRJ_NONPROJECTION))) {
                Rectangle2D bound = CoordinateConversionTool.getIndexBounds(vectorTileParameter.prjCoordSys);
                clipBounds.leftBottom.x = (clipBounds.getLeft() < bound.getLeft() ? bound.getLeft() : clipBounds.getLeft());
                clipBounds.leftBottom.y = (clipBounds.getBottom() < bound.getBottom() ? bound.getBottom() : clipBounds.getBottom());
                clipBounds.rightTop.x = (clipBounds.getRight() > bound.getRight() ? bound.getRight() : clipBounds.getRight());
                clipBounds.rightTop.y = (clipBounds.getTop() > bound.getTop() ? bound.getTop() : clipBounds.getTop());
            }
            // Pixel window of the query result, from minus the buffer to the viewer width plus the
            // buffer; the viewer width is used for both axes.
            Rectangle targetBounds = new Rectangle(-bufferPixels, -bufferPixels, vectorTileParameter.viewer.getWidth() + bufferPixels, vectorTileParameter.viewer.getWidth()
                    + bufferPixels);
            QueryParameterSet queryParameterSet = new QueryParameterSet();
            if (vectorTileParameter.returnAttributes) {
                queryParameterSet.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
            } else {
                queryParameterSet.queryOption = QueryOption.GEOMETRY;
            }
            // Caps results at MAX_FEATURE_COUNT and skips the total-count query.
            queryParameterSet.expectCount = MAX_FEATURE_COUNT;
            queryParameterSet.queryParams = queryParams;
            queryParameterSet.ignoreTotalCount = true;//不做总数查询
            queryParameterSet.resampleExpectCount = -1;
            queryParameterSet.prjCoordSys = vectorTileParameter.prjCoordSys;
            // Each group's records are appended in map iteration order; generate reorders them by
            // layer name afterwards.
            List<VectorRecordSet> vectorRecordSets = queryFeatures(convertClipBounds(clipBounds), targetBounds, queryParameterSet, layers);
            recordSets.addAll(vectorRecordSets);
        }
        return recordSets;
    }

    private boolean isLayerVisible(VectorTileLayer layer) {
        boolean isVisible = true;
        double scale = vectorTileParameter.scale;
        double layerMinScale = layer.minScale;
        double layerMaxScale = layer.maxScale;
        // A limit of zero means no limit; otherwise the layer is hidden at or below minScale and
        // at or above maxScale. With limits 1e-6 and 1e-3, a scale of 1e-4 shows and a scale of
        // 1e-3 hides.
        if (!scalesEqual(0, layerMinScale) && scale <= layerMinScale) {
            isVisible = false;
        } else if (!scalesEqual(0, layerMaxScale) && scale >= layerMaxScale) {
            isVisible = false;
        }
        return isVisible;
    }

    private boolean scalesEqual(double scaleOne, double scaleTwo) {
        return Tool.equal(scaleOne, scaleTwo, EPSILON);
    }


}

/*
 * Builds one Mapbox vector tile, as protobuf bytes, from a VectorTileParameter and the helpers
 * passed to the constructor. generate asks getVisibleLayers for layers, which keeps the layers
 * visible at the request scale and bundles them into one QueryParameterSet. getMVTLayers then
 * queries layers that have a display filter one at a time. The remaining layers are merged by
 * dataset into OR'ed attribute filters and queried once per dataset. A layer whose query throws is
 * logged and left out, so the tile can hold fewer layers than were requested.
 */
package com.torrerio.services.providers.util;

import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;
import com.wdtinc.mapbox_vector_tile.VectorTile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class DefaultMVTGenerator {
    protected VectorTileParameter vectorTileParameter;
    protected MVTLayerQuery mvtLayerGenerator;
    protected static final LocLogger logger = LogUtil.getLocLogger(DefaultMVTGenerator.class);
    protected MVTQueryParameterAlter queryParameterAlter;
    protected QueryExpectCountGetter queryExpectCountGetter;
    protected DefaultPrjCoordSysGetter defaultPrjCoordSysGetter;

    public DefaultMVTGenerator(VectorTileParameter vectorTileParameter, MVTQueryParameterAlter queryParameterAlter,
                               MVTLayerQuery mvtLayerGenerator,
                               QueryExpectCountGetter queryExpectCountGetter, DefaultPrjCoordSysGetter defaultPrjCoordSysGetter) {
        this.vectorTileParameter = vectorTileParameter;
        this.queryParameterAlter = queryParameterAlter;
        this.mvtLayerGenerator = mvtLayerGenerator;
        this.queryExpectCountGetter = queryExpectCountGetter;
        this.defaultPrjCoordSysGetter = defaultPrjCoordSysGetter;
    }

    /**
     * Layers are added in the order getMVTLayers returns them: display-filtered layers first, then
     * merged datasets. If no layer is visible, the built tile has no layers.
     */
    public byte[] generate() {
        VectorTile.Tile.Builder tile = VectorTile.Tile.newBuilder();
        List<VectorTile.Tile.Layer> layers = getVisibleLayers();
        for (VectorTile.Tile.Layer layer : layers) {
            tile.addLayers(layer);
        }
        return tile.build().toByteArray();
    }

    /**
     * A zero minScale or maxScale means that bound is open, and both bounds are exclusive. For
     * example, with minScale 0.001 and maxScale 0, a scale of 0.002 is visible but 0.001 is not.
     * The initial true is always overwritten by one of the branches.
     */
    private boolean isLayerVisible(VectorTileLayer vectorTileLayer) {
        double scale = vectorTileParameter.scale;
        boolean visibility = true;
        if (isApproximatelyEqual(0.0, vectorTileLayer.minScale) || scale > vectorTileLayer.minScale) {
            if (isApproximatelyEqual(0.0, vectorTileLayer.maxScale) || scale < vectorTileLayer.maxScale) {
                visibility = true;
            } else {
                visibility = false;
            }
        } else {
            visibility = false;
        }
        return visibility;
    }

    /**
     * Only used to test whether a scale bound is zero, with the class tolerance of 1e-20.
     */
    private boolean isApproximatelyEqual(double leftValue, double rightValue) {
        return Tool.equal(leftValue, rightValue, scaleTolerance);
    }


    private List<VectorTile.Tile.Layer> getVisibleLayers() {
        List<VectorTile.Tile.Layer> mvtLayers = new ArrayList<VectorTile.Tile.Layer>();
        VectorTileLayer[] allLayers = vectorTileParameter.layers;
        List<QueryParameter> queryParas = new ArrayList<QueryParameter>();
        // Only the name and fields of each visible layer reach the query; the layer order is kept.
        for (int i = 0; i < allLayers.length; i++) {
            if (isLayerVisible(allLayers[i])) {
                QueryParameter para = new QueryParameter();
                VectorTileLayer vectorTileLayer = allLayers[i];
                para.name = vectorTileLayer.name;
                para.fields = vectorTileLayer.fields;
                queryParas.add(para);
            }
        }
        Rectangle2D viewerBounds = vectorTileParameter.viewBounds;
        QueryParameterSet queryParmeterSet = new QueryParameterSet();
        // Without returnAttributes, only geometry is requested, so the tile features carry no
        // attribute values.
        if (vectorTileParameter.returnAttributes) {
            queryParmeterSet.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
        } else {
            queryParmeterSet.queryOption = QueryOption.GEOMETRY;
        }
        queryParmeterSet.queryParams = queryParas.toArray(new QueryParameter[queryParas.size()]);
        queryParmeterSet.ignoreTotalCount = true;
        queryParmeterSet.resampleExpectCount = -1;
        // The total count is skipped and resampleExpectCount is fixed at -1, while the expected
        // count comes from the injected getter.
        queryParmeterSet.expectCount = queryExpectCountGetter.getExpectCount();
        // This may be null; getMVTLayers then falls back to the data-info coordinate system.
        queryParmeterSet.prjCoordSys = vectorTileParameter.prjCoordSys;
        // The viewer width in pixels is passed on as the tile size.
        mvtLayers.addAll(getMVTLayers(viewerBounds, queryParmeterSet, vectorTileParameter.viewer.getWidth()));
        return mvtLayers;
    }


    /**
     * 获取数据集在viewer范围内的mvt数据
     *
     * @param viewBounds 请求范围
     * @param para       查询参数集
     * @param tileSize   视图宽度（像素）
     * @return mvt图层列表
     */
    protected List<VectorTile.Tile.Layer> getMVTLayers(Rectangle2D viewBounds, QueryParameterSet para,
                                                           int tileSize) {
        // Both sets are filled from every visible layer before any filtering or merging. Every
        // getMVTLayer call receives the full sets, and duplicate dataset names collapse to one
        // entry.
        Set<String> queriedDatasetDataSets = Sets.newHashSet();
        Set<String> queriedRegionLabelTHemeDatasets = Sets.newHashSet();
        for (QueryParameter queryParam : para.queryParams) {
            String datasetName = queryParameterAlter.getDataSetNameByLayerName(queryParam.name);
            if (queryParameterAlter.isRegionLabelTHeme(queryParam.name)) {
                queriedRegionLabelTHemeDatasets.add(datasetName);
            } else {
                queriedDatasetDataSets.add(datasetName);
            }
        }
        PrjCoordSys viewerPrjCoordSys = para.prjCoordSys;
        if (viewerPrjCoordSys == null) {
            viewerPrjCoordSys = defaultPrjCoordSysGetter.getDataInfoPrjCoordSys();
        }

        // Built from viewBounds with the Rectangle2D constructor and shared by every getMVTLayer
        // call below.
        Rectangle2D bounds = new Rectangle2D(viewBounds);
        List<VectorTile.Tile.Layer> mvtLayers = new ArrayList<VectorTile.Tile.Layer>();
        // 对有显示过滤的图层用过滤的结果查询
        List<QueryParameter> otherParams = new ArrayList<QueryParameter>();
        for (QueryParameter p : para.queryParams) {
            String filter = queryParameterAlter.getDisplayFilterByLayerName(p.name);
            // A layer with a display filter is queried on its own, with the filter as the last
            // argument. Note that p.name is overwritten in place with the dataset name.
            if (filter != null) {
                String datasetName = queryParameterAlter.getDataSetNameByLayerName(p.name);
                p.name = datasetName;
                String dataSourceName = queryParameterAlter.getDataSourceNameByDataSetName(datasetName);
                try {
                    List<VectorTile.Tile.Layer> layers = mvtLayerGenerator
                            .getMVTLayer(queriedDatasetDataSets, queriedRegionLabelTHemeDatasets, bounds, dataSourceName, defaultPrjCoordSysGetter.getDataInfoPrjCoordSys(),
                                    tileSize, para, datasetName, viewerPrjCoordSys, p,
                                    filter);
                    if (layers != null) {
                        mvtLayers.addAll(layers);
                    }
                } catch (Exception exception) {
                    logger.error(exception.getMessage(), exception);
                }

            } else {
                otherParams.add(p);
            }
        }
        // Only the unfiltered parameters are kept, so that the merge below does not query
        // display-filtered layers a second time.
        para.queryParams = otherParams.toArray(new QueryParameter[otherParams.size()]);
        /**
         * 合并查询条件相同的数据集
         */
        para.queryParams = toQueryParameters(queryParameterAlter.getMergeQueryParameter(para));
        para.standardize();
        /**
         * 查询并组装mvt layers
         */
        for (QueryParameter p : para.queryParams) {
            // Works on a new QueryParameter built from p, so fillQueryFilter edits go to that
            // object rather than to the entry in para.queryParams.
            QueryParameter parameter = new QueryParameter(p);
            try {
                String datasetname = parameter.name;
                // The name returned here, not the original parameter name, is used to look up the
                // data source and is passed as the dataset name. The display filter argument is
                // always null on this path.
                String dataSegName = queryParameterAlter.fillQueryFilter(datasetname, parameter);
                String datasetSource = null;
                String dataSourceName = queryParameterAlter.getDataSourceNameByDataSetName(dataSegName);
                List<VectorTile.Tile.Layer> layers = mvtLayerGenerator.getMVTLayer(queriedDatasetDataSets, queriedRegionLabelTHemeDatasets, bounds, dataSourceName, defaultPrjCoordSysGetter.getDataInfoPrjCoordSys(), tileSize, para, dataSegName, viewerPrjCoordSys, parameter, datasetSource);
                if (layers != null) {
                    mvtLayers.addAll(layers);
                }
            } catch (Exception exception) {
                logger.error(exception.getMessage(), exception);
            }
        }
        return mvtLayers;
    }

    /**
     * Each map entry becomes one parameter. For example, "Roads" with {"A=1", "B=2"} gives
     * attributeFilter "(A=1) or (B=2)", in the set's iteration order. If the set holds a null, no
     * attribute filter is set, so the dataset is queried without one.
     */
    private QueryParameter[] toQueryParameters(Map<String, Set<String>> queryFilters) {
        List<QueryParameter> queryParameters = new ArrayList<QueryParameter>();
        for (Map.Entry<String, Set<String>> entry : queryFilters.entrySet()) {
            String name = entry.getKey();
            Set<String> filters = entry.getValue();
            QueryParameter queryParameter = new QueryParameter();
            queryParameter.name = name;
            if (!filters.contains(null)) {
                queryParameter.attributeFilter = "(" + StringUtils.join(filters, ") or (") + ")";
            }
            queryParameters.add(queryParameter);
        }
        return queryParameters.toArray(new QueryParameter[queryParameters.size()]);
    }

    /**
     * Tolerance for the zero checks on minScale and maxScale in isLayerVisible.
     */
    private static final double scaleTolerance = 1e-20;
}

/*
 * Builds one serialized Mapbox vector tile by reading Recordset objects from the subclass and
 * converting them with MVTUGCLayerConverter. generate, buildLayers and the grouping by dataset
 * follow the same steps as the GeoTools generator, but each dataset is fetched through
 * getRecordset over slightly padded view bounds. A failed conversion only drops that dataset's
 * layers. Subclasses supply the dataset lookups, coordinate systems and record source; the
 * instance holds only the tile parameter.
 */
package com.torrerio.services.providers.util;

import com.google.common.collect.Sets;
import com.torrerio.data.Recordset;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.util.LogUtil;
import com.wdtinc.mapbox_vector_tile.VectorTile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.opengis.geometry.MismatchedDimensionException;
import org.slf4j.cal10n.LocLogger;

public abstract class AbstractMVTUGCGenerator {
    private static final LocLogger logger = LogUtil.getLocLogger(AbstractMVTUGCGenerator.class);
    private VectorTileParameter vectorTileParameter;

    public AbstractMVTUGCGenerator(VectorTileParameter vectorTileParameter) {
        this.vectorTileParameter = vectorTileParameter;
    }

    public byte[] generate() {
        VectorTile.Tile.Builder builder = VectorTile.Tile.newBuilder();
        List<VectorTile.Tile.Layer> layers = buildLayers();
        for (VectorTile.Tile.Layer vectorLayer : layers) {
            builder.addLayers(vectorLayer);
        }
        VectorTile.Tile tile = builder.build();
        return tile.toByteArray();
    }

    private List<VectorTile.Tile.Layer> buildLayers() {
        List<VectorTile.Tile.Layer> allLayers = new ArrayList<>();
        VectorTileLayer[] vectorTileLayers = this.vectorTileParameter.layers;
        QueryParameter[] queryParams = new QueryParameter[vectorTileLayers.length];
        for (int i = 0; i < vectorTileLayers.length; i++) {
            QueryParameter queryParam = new QueryParameter();
            VectorTileLayer vectorTileLayer = vectorTileLayers[i];
            queryParam.name = vectorTileLayer.name;
            queryParam.fields = vectorTileLayer.fields;
            queryParams[i] = queryParam;
        }
        // The view bounds object itself is the clip rectangle and must not be null, since
        // queryLayers reads its width.
        Rectangle2D clipBounds = vectorTileParameter.viewBounds;
        QueryParameterSet queryParameterSet = new QueryParameterSet();
        if (this.vectorTileParameter.returnAttributes) {
            queryParameterSet.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
        } else {
            queryParameterSet.queryOption = QueryOption.GEOMETRY;
        }
        queryParameterSet.queryParams = queryParams;
        queryParameterSet.ignoreTotalCount = true;
        queryParameterSet.resampleExpectCount = -1;
        queryParameterSet.expectCount = getExpectCount();
        queryParameterSet.prjCoordSys = vectorTileParameter.prjCoordSys;
        List<VectorTile.Tile.Layer> vectorLayers = queryLayers(clipBounds, queryParameterSet, this.vectorTileParameter.viewer.getWidth());
        allLayers.addAll(vectorLayers);
        return allLayers;
    }

    private List<VectorTile.Tile.Layer> queryLayers(Rectangle2D clipBounds, QueryParameterSet queryParameterSet, int expectPixelWidth) {
        Map<String, Set<String>> mergeQueryParameter = getMergeQueryParameter(queryParameterSet);
        Set<String> normalDatasetNames = Sets.newHashSet();
        Set<String> regionLabelDatasetNames = Sets.newHashSet();
        for (QueryParameter queryParam : queryParameterSet.queryParams) {
            String queryDatasetName = getDataSetNameByLayerName(queryParam.name);
            boolean isRegionLabelTHeme = isRegionLabelTHeme(queryParam.name);
            if (isRegionLabelTHeme) {
                regionLabelDatasetNames.add(queryDatasetName);
            } else {
                normalDatasetNames.add(queryDatasetName);
            }
        }
        // The merge map was read before this replacement and the layer names were sorted into the
        // two sets first, so both still reflect the per-layer parameters.
        queryParameterSet.queryParams = buildQueryParameters(mergeQueryParameter);

        queryParameterSet.standardize();
        // This target system goes to the converter; the clip and search rectangles carry no
        // coordinate system.
        PrjCoordSys targetPrjCoordSys = queryParameterSet.prjCoordSys;
        if (targetPrjCoordSys == null) {
            targetPrjCoordSys = getPrjCoordSys();
        }
        List<VectorTile.Tile.Layer> layers = new ArrayList<>();
        for (QueryParameter param : queryParameterSet.queryParams) {
            QueryParameter qParam = new QueryParameter(param);
            // Pads the search box by one five-hundredth of the view width on every side,
            // vertically too, so the search reaches slightly past the clip rectangle. Example: a
            // view 1000 wide and 600 high gives a padding of 2, so the search box is 1004 by 604.
            double paddingBuffer = clipBounds.width()/500;
            Rectangle2D searchBounds = new Rectangle2D(clipBounds.getLeft()-paddingBuffer,
                    clipBounds.getBottom()-paddingBuffer,clipBounds.getRight()+paddingBuffer,clipBounds.getTop()+paddingBuffer);
            // The padding is recomputed per dataset but always comes out the same; a null
            // Recordset skips the dataset.
            Recordset searchResult = getRecordset(searchBounds, qParam, true);
            if (null != searchResult) {
                try {
                    String queryDatasetName = fillQueryFilter(qParam.name, qParam);
                    List<VectorTile.Tile.Layer> queriedLayers = null;
                    String dataSourceName = getDataSourceNameByDataSetName(queryDatasetName);
                    // The converter gets the unpadded clipBounds while being fed records from the
                    // padded search.
                    MVTUGCLayerConverter mvtUgcLayerConverter = new MVTUGCLayerConverter(normalDatasetNames,
                            regionLabelDatasetNames, clipBounds, dataSourceName, targetPrjCoordSys, expectPixelWidth);
                    // The map's system from getMapPrjCoordSys() and the dataset's from
                    // getPrjCoordSys() are passed as source systems; the third argument is null.
                    queriedLayers = mvtUgcLayerConverter.generateMVT(searchResult, true, null, getMapPrjCoordSys(),getPrjCoordSys());
                    if (null != queriedLayers) {
                        layers.addAll(queriedLayers);
                    }
                } catch (MismatchedDimensionException  e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        return layers;
    }

    /**
     * Null filter handling and the " or " join of bracketed filters are as in the GeoTools generator.
     */
    private QueryParameter[] buildQueryParameters(Map<String, Set<String>> mergeQueryParameter) {
        List<QueryParameter> queryParameters = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : mergeQueryParameter.entrySet()) {
            String queryDatasetName = entry.getKey();
            Set<String> attributeFilters = entry.getValue();
            QueryParameter queryParameter = new QueryParameter();
            queryParameter.name = queryDatasetName;
            if (!attributeFilters.contains(null)) {
                queryParameter.attributeFilter = "(" + StringUtils.join(attributeFilters, ") or (") + ")";
            }
            queryParameters.add(queryParameter);
        }
        return queryParameters.toArray(new QueryParameter[queryParameters.size()]);
    }

    /**
     * Same collection as in the GeoTools generator: filters gather per dataset in a set, equal
     * ones collapse, and a stored null later removes that dataset's filter.
     */
    protected void merageAttributeFilter(Map<String, Set<String>> mergeQueryParameter, QueryParameter queryParam, String queryDatasetName) {
        Set<String> queryParameters = null;
        if (!mergeQueryParameter.containsKey(queryDatasetName)) {
            queryParameters = Sets.newHashSet();
            mergeQueryParameter.put(queryDatasetName, queryParameters);
        } else {
            queryParameters = mergeQueryParameter.get(queryDatasetName);
        }
        queryParameters.add(queryParam.attributeFilter);
    }

    protected abstract int getExpectCount();

    /**
     * The keys of the returned map alone decide which datasets are fetched.
     */
    protected abstract Map<String, Set<String>> getMergeQueryParameter(QueryParameterSet queryParameterSet);

    protected abstract String getDataSetNameByLayerName(String layerName);

    protected abstract boolean isRegionLabelTHeme(String name);

    protected abstract PrjCoordSys getPrjCoordSys();

    protected abstract PrjCoordSysType getDatasetPrjCoordSysType();

    /**
     * Returns one dataset's records within searchBounds, or null to skip that dataset.
     */
    protected abstract Recordset getRecordset(Rectangle2D searchBounds, QueryParameter qParam, boolean isExpectOut);

    protected abstract String fillQueryFilter(String datasetName, QueryParameter queryParameter);

    protected static final String REGION_THEME_LABEL_POSTFIX = "_ip";

    protected abstract String getDataSourceNameByDataSetName(String datasetName);

    /**
     * Uses the engine's own PrjCoordSys type rather than the one getPrjCoordSys returns, and is
     * read once per dataset conversion.
     */
    protected abstract com.torrerio.data.PrjCoordSys getMapPrjCoordSys();
}

/*
 * Builds one serialized Mapbox vector tile from GeoTools-backed datasets. generate calls
 * buildLayers, which turns each requested VectorTileLayer into a QueryParameter and fixes the
 * shared query settings. queryLayers then groups the layers by dataset through the subclass hooks,
 * runs one query per dataset through a GeoToolsQueryHelper and an MVTLayerConverter, and gathers
 * every returned layer. The converter factory and thread pool are instance state handed to each
 * converter, so setThreadPool must be called before generate or every converter gets a null pool.
 */
package com.torrerio.services.providers.util;

import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.BoundsWithPrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.providers.GeoToolsDataProviderException;
import com.torrerio.services.util.LogUtil;
import com.wdtinc.mapbox_vector_tile.VectorTile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.StringUtils;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.slf4j.cal10n.LocLogger;

/**
 * 基于 geoTools 数据源生成 mvt Generator
 */
public abstract class AbstractMVTByGeoToolsGenerator {
    private static final LocLogger logger = LogUtil.getLocLogger(AbstractMVTByGeoToolsGenerator.class);
    private VectorTileParameter vectorTileParameter;
    /**
     * Default factory, kept by the one-argument constructor and replaced by the two-argument one.
     */
    protected MVTLayerConverterFactory mvtLayerConverterFactory = (normalDatasetNames, regionLabelDatasetNames, expectPixelWidth, clipedBounds, dataSourceName, prjCoordSys) ->
            new MVTLayerConverter(normalDatasetNames, regionLabelDatasetNames, expectPixelWidth, clipedBounds, dataSourceName, prjCoordSys);
    /**
     * Null until setThreadPool is called; passed as-is to every converter built in queryLayers.
     */
    private ExecutorService threadPool;

    public AbstractMVTByGeoToolsGenerator(VectorTileParameter vectorTileParameter,
                                          MVTLayerConverterFactory mvtLayerConverterFactory) {
        this.vectorTileParameter = vectorTileParameter;
        this.mvtLayerConverterFactory =mvtLayerConverterFactory;
    }

    public AbstractMVTByGeoToolsGenerator(VectorTileParameter vectorTileParameter) {
        this.vectorTileParameter = vectorTileParameter;

    }

    public void setThreadPool(ExecutorService threadPool) {
        this.threadPool = threadPool;
    }

    /**
     * Layers go into the tile in the order queryLayers returns them; with no results an empty tile
     * is still serialized.
     */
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
        // One QueryParameter per requested layer, carrying only its name and fields; no attribute
        // filter is set here.
        QueryParameter[] queryParams = new QueryParameter[vectorTileLayers.length];
        for (int i = 0; i < vectorTileLayers.length; i++) {
            QueryParameter queryParam = new QueryParameter();
            VectorTileLayer vectorTileLayer = vectorTileLayers[i];
            queryParam.name = vectorTileLayer.name;
            queryParam.fields = vectorTileLayer.fields;
            queryParams[i] = queryParam;
        }
        // Copies the view bounds into a new Rectangle2D given as left, bottom, right, top.
        Rectangle2D clipBounds = new Rectangle2D(this.vectorTileParameter.viewBounds.getLeft(), this.vectorTileParameter.viewBounds.getBottom(),
                this.vectorTileParameter.viewBounds.getRight(), this.vectorTileParameter.viewBounds.getTop());
        QueryParameterSet queryParameterSet = new QueryParameterSet();
        if (this.vectorTileParameter.returnAttributes) {
            queryParameterSet.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
        } else {
            queryParameterSet.queryOption = QueryOption.GEOMETRY;
        }
        queryParameterSet.queryParams = queryParams;
        // Total counting is skipped, and the record cap for every query comes from getExpectCount.
        queryParameterSet.ignoreTotalCount = true;
        queryParameterSet.resampleExpectCount = -1;
        queryParameterSet.expectCount = getExpectCount();
        queryParameterSet.prjCoordSys = this.vectorTileParameter.prjCoordSys;
        // The viewer's pixel width becomes the converter's expected pixel width.
        List<VectorTile.Tile.Layer> vectorLayers = queryLayers(clipBounds, queryParameterSet, this.vectorTileParameter.viewer.getWidth());
        allLayers.addAll(vectorLayers);
        return allLayers;
    }


    private List<VectorTile.Tile.Layer> queryLayers(Rectangle2D clipBounds, QueryParameterSet queryParameterSet, int expectPixelWidth) {
        // The merge map must be read from the per-layer parameters before they are replaced below;
        // each key is a dataset name whose set holds the filters of that dataset's layers.
        Map<String, Set<String>> mergeQueryParameter = getMergeQueryParameter(queryParameterSet);
        Set<String> normalDatasetNames = Sets.newHashSet();
        Set<String> regionLabelDatasetNames = Sets.newHashSet();
        // Each layer's dataset goes to the region-label or normal set according to its layer name,
        // so a dataset used by both kinds of layer lands in both sets.
        for (QueryParameter queryParam : queryParameterSet.queryParams) {
            String queryDatasetName = getDataSetNameByLayerName(queryParam.name);
            boolean isRegionLabelTHeme = isRegionLabelTHeme(queryParam.name);
            if (isRegionLabelTHeme) {
                regionLabelDatasetNames.add(queryDatasetName);
            } else {
                normalDatasetNames.add(queryDatasetName);
            }
        }
        // From here on there is one parameter per dataset instead of one per layer, so each
        // dataset is queried once.
        queryParameterSet.queryParams = buildQueryParameters(mergeQueryParameter);

        queryParameterSet.standardize();
        QueryOption queryOption = queryParameterSet.queryOption;
        PrjCoordSys targetPrjCoordSys = queryParameterSet.prjCoordSys;
        // Without a requested system, the target is the same one used for the clip bounds and the
        // converter.
        if (targetPrjCoordSys == null) {
            targetPrjCoordSys = getPrjCoordSys();
        }
        List<VectorTile.Tile.Layer> layers = new ArrayList<>();
        for (QueryParameter param : queryParameterSet.queryParams) {
            QueryParameter qParam = new QueryParameter(param);
            GeoToolsQueryHelper queryHelper = getQueryHelper(qParam, true);
            // A null helper skips the dataset without error.
            if (null != queryHelper) {
                try {
                    // The dataset name that fillQueryFilter returns, not qParam.name, decides
                    // which data source the converter is given.
                    String queryDatasetName = fillQueryFilter(qParam.name, qParam);
                    BoundsWithPrjCoordSys clipedBounds = null;
                    // The clip rectangle is tagged with getPrjCoordSys(), not with the target
                    // system.
                    if (null != clipBounds) {
                        clipedBounds = new BoundsWithPrjCoordSys(clipBounds, getPrjCoordSys());
                    }
                    List<VectorTile.Tile.Layer> queriedLayers = null;
                    String dataSourceName = getDataSourceNameByDataSetName(queryDatasetName);
                    MVTLayerConverter mvtLayerConverter = this.mvtLayerConverterFactory.newConverter(normalDatasetNames,
                            regionLabelDatasetNames, expectPixelWidth, clipedBounds, dataSourceName, getPrjCoordSys());

                    mvtLayerConverter.setThreadPool(this.threadPool);

                    queriedLayers = queryHelper.handlerQueryResult(mvtLayerConverter, clipedBounds, qParam, queryOption,
                            queryParameterSet.startRecord, queryParameterSet.expectCount, targetPrjCoordSys);
                    if (null != queriedLayers) {
                        layers.addAll(queriedLayers);
                    }
                } catch (IOException | MismatchedDimensionException | FactoryException e) {
                    logger.error(e.getMessage(), e);
                    throw new GeoToolsDataProviderException(e.getMessage());
                }
            }
        }
        return layers;
    }

    /**
     * Joins each dataset's filters with " or ", each filter in brackets. For example, {"a=1","b=2"}
     * gives "(a=1) or (b=2)". If any layer on the dataset
     * had a null filter, the whole filter is left unset and the query returns all records.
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
        // The array follows the map's iteration order, which sets the order of the queries and of
        // the layers in the tile.
        return queryParameters.toArray(new QueryParameter[queryParameters.size()]);
    }

    /**
     * Collects one layer's filter under its dataset, creating the set on first use. Equal filters
     * collapse, and a null filter is stored as null, which later drops the dataset's filter
     * entirely. Example: layers on D with "x>1", "x>1" and null give {"x>1", null}, so D is
     * queried unfiltered.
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

    /**
     * Record cap written to expectCount for every dataset query.
     */
    protected abstract int getExpectCount();

    /**
     * Must map dataset names to filter sets, for instance by calling merageAttributeFilter per
     * layer; its keys alone decide which datasets are queried.
     */
    protected abstract Map<String, Set<String>> getMergeQueryParameter(QueryParameterSet queryParameterSet);

    protected abstract String getDataSetNameByLayerName(String layerName);

    protected abstract boolean isRegionLabelTHeme(String name);

    protected abstract PrjCoordSys getPrjCoordSys();

    /**
     * Returning null skips the dataset; the base always passes true for querySubDataset.
     */
    protected abstract GeoToolsQueryHelper getQueryHelper(QueryParameter queryParam, boolean querySubDataset);

    /**
     * The returned name is used to look up the data source for the converter.
     */
    protected abstract String fillQueryFilter(String datasetName, QueryParameter queryParameter);

    protected static final String REGION_THEME_LABEL_POSTFIX = "_ip";

    protected abstract String getDataSourceNameByDataSetName(String datasetName);

    /**
     * Creates the converter for each dataset query; queryLayers passes it the source system from
     * getPrjCoordSys().
     */
    public interface MVTLayerConverterFactory {
        MVTLayerConverter newConverter(Set<String> normalDatasetNames, Set<String> regionLabelDatasetNames, int expectPixelWidth, BoundsWithPrjCoordSys clipedBounds, String dataSourceName, PrjCoordSys prjCoordSys);
    }
}

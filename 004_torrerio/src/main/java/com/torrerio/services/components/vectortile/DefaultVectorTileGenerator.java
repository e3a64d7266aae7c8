/*
 * Builds vector-tile record sets by querying the map provider for one tile's bounds and converting
 * each query result through ExpandLayersHandler. queryFeatures first queries with the caller's
 * parameter set. While the result reports at least 10000 records, it re-queries only the layers
 * that came back without features, rewriting queryParams on that same parameter set each round.
 * getRecordSet then picks a converted record set by exact layer name.
 */
package com.torrerio.services.components.vectortile;

import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorRecordSet;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.MapProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.ArrayUtils;

public class DefaultVectorTileGenerator extends AbstractVectorTileGenerator {

    public DefaultVectorTileGenerator(VectorTileParameter vectorTileParameter, MapProvider mapProvider) {
        super(vectorTileParameter, mapProvider);
    }

    @Override
    protected List<VectorRecordSet> queryFeatures(Rectangle2D tileBounds, Rectangle tileViewer, QueryParameterSet queryParameterSet, List<VectorTileLayer> excuteQueryLayers) {
        List<VectorRecordSet> results = Lists.newArrayList();
        QueryResult queryResult = mapProvider.queryByBounds(vectorTileParameter.name, tileBounds, queryParameterSet);
        results.addAll(new ExpandLayersHandler(vectorTileParameter.returnAttributes,
                vectorTileParameter.returnCutEdges,
                pixelGeometryConverter, coordinateType)
                .addQueryResult(queryResult, tileBounds, tileViewer)
                .toVectorRecordSets());

        // Names of layers that already returned features; once a name is here the layer is never
        // queried again, so each later round asks only for layers still empty.
        Set<String> ignoreDataSet = Sets.newHashSet();
        // A total of 10000 or more starts another round. Example: layers A, B and C, and a first
        // result of 12000 records with features only for A: the next round queries B and C alone.
        // If that round returns 10500 records with features for B, the third round queries only C.
        while (queryResult.totalCount >= 10000) {
            List<QueryParameter> list = new ArrayList<>();
            for (VectorTileLayer vectorTileLayer : excuteQueryLayers) {
                if (ignoreDataSet.contains(vectorTileLayer.name)) {
                    continue;
                }
                boolean hasNotFeature = true;
                for (Recordset recordset : queryResult.recordsets) {
                    if (recordset.datasetName.equals(vectorTileLayer.name) && !ArrayUtils.isEmpty(recordset.features)) {
                        hasNotFeature = false;
                        break;
                    }
                }
                if (hasNotFeature) {
                    QueryParameter queryParameter = new QueryParameter();
                    queryParameter.name = vectorTileLayer.name;
                    queryParameter.fields = vectorTileLayer.fields;
                    list.add(queryParameter);
                } else {
                    ignoreDataSet.add(vectorTileLayer.name);
                }
            }

            // Every remaining layer already had features, so there is nothing left to ask for.
            if (list.isEmpty()) {
                break;
            }
            // This overwrites the caller's queryParams, so after the loop the set holds only the
            // last round's layers.
            queryParameterSet.queryParams = list.toArray(new QueryParameter[list.size()]);
            queryResult = mapProvider.queryByBounds(vectorTileParameter.name, tileBounds, queryParameterSet);
            // Each round's record sets are appended after those of earlier rounds, with the first
            // query's record sets at the front.
            results.addAll(new ExpandLayersHandler(vectorTileParameter.returnAttributes,
                    vectorTileParameter.returnCutEdges,
                    pixelGeometryConverter, coordinateType)
                    .addQueryResult(queryResult, tileBounds, tileViewer)
                    .toVectorRecordSets());
        }
        return results;
    }

    @Override
    protected VectorRecordSet getRecordSet(String layerName, List<VectorRecordSet> recordsetList) {
        for (VectorRecordSet record : recordsetList) {
            if (layerName.equals(record.layerName)) {
                return record;
            }
        }
        return null;
    }
}

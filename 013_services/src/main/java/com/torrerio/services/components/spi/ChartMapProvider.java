package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.ChartFeatureInfoSpec;
import com.torrerio.services.components.commontypes.ChartQueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.List;

/**
 * A map provider whose maps hold charts (nautical charts): it describes their feature classes and
 * queries their features.
 */
public interface ChartMapProvider {

    List<ChartFeatureInfoSpec> getChartFeatureInfoSpecs();

    /**
     * Queries the named chart layers of the map.
     */
    QueryResult queryChart(String mapName, String[] chartLayerNames, ChartQueryParameterSet chartQueryParams);

    /**
     * The same query, kept to the given bounds.
     */
    QueryResult queryChart(String mapName, String[] chartLayerNames, ChartQueryParameterSet chartQueryParams,
            Rectangle2D bounds);
}

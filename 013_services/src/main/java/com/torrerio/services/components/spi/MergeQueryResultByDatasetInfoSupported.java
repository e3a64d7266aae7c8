package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * A map provider that can merge the results of the layers over one dataset into one recordset
 * when it queries by bounds.
 */
public interface MergeQueryResultByDatasetInfoSupported {

    /**
     * When mergeResultByDatasetInfo is true, layers that share a dataset give one recordset
     * between them instead of one each.
     */
    QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParameterSet,
            boolean mergeResultByDatasetInfo);
}

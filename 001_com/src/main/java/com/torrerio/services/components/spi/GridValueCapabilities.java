package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GridValue;
import com.torrerio.services.components.commontypes.GridValues;
import com.torrerio.services.components.commontypes.ImageValue;
import com.torrerio.services.components.commontypes.ImageValues;
import com.torrerio.services.components.commontypes.Point2D;

/**
 * A data provider that reads the cell values of its grid and image datasets.
 */
public interface GridValueCapabilities {

    /**
     * Point forms return one cell's value, and geometry forms return the values within the
     * geometry. Grid methods read grid datasets and image methods read image datasets.
     */
    GridValue getGridValue(String datasourceName, String datasetName, Point2D point2D);

    GridValues getGridValues(String datasourceName, String datasetName, Geometry geometry);

    ImageValue getImageValue(String datasourceName, String datasetName, Point2D point2D);

    ImageValues getImageValues(String datasourceName, String datasetName, Geometry geometry);
}

package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.util.List;

/**
 * A data provider that returns the features of a query in a coordinate system the caller names.
 */
public interface GetFeatureSupportDynamicProj {

    /**
     * prjCoordSys is the system of the returned features. maxFeatures caps the count, apart from
     * queryParam.
     */
    List<Feature> getFeature(String datasourceName, QueryParameter queryParam, int maxFeatures, PrjCoordSys prjCoordSys);
}

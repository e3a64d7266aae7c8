/*
 * Holds a GetFeature query restricted by a bounding box and converts it into bounds parameters for
 * the data layer.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * <code>BoundsQuery</code>对应getFeature请求中的bbox条件(GetFeature Request )
 */
public class BoundsQuery extends NormalQuery {

    public Rectangle2D bbox;

    @Override
    public GetFeatureParameters toGetFeatureParameters() {
        GetFeatureParameters.BoundsParameters boundsParameters = new GetFeatureParameters.BoundsParameters();

        boundsParameters.datasourceName = this.datasourceName;
        boundsParameters.fields = this.fields;
        boundsParameters.attributeFilter = this.attributeFilter;
        // The bbox becomes the search bounds; the other fields are copied unchanged from the
        // inherited query state.
        boundsParameters.bounds = this.bbox;
        boundsParameters.datasetName = this.datasetName;
        boundsParameters.maxFeatures = this.maxFeatures;

        return boundsParameters;
    }
}

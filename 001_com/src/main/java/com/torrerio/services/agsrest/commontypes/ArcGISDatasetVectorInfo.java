/*
 * Vector dataset info with an added integer id.
 */
package com.torrerio.services.agsrest.commontypes;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;

public class ArcGISDatasetVectorInfo extends DatasetVectorInfo {
    private static final long serialVersionUID = 1L;
    public int id;

    public ArcGISDatasetVectorInfo() {
        super();
    }

    /**
     * The base constructor copies the inherited fields and then the id is carried over, so copy()
     * returns this subtype with its id kept.
     */
    public ArcGISDatasetVectorInfo(ArcGISDatasetVectorInfo datasetVectorInfo) {
        super(datasetVectorInfo);
        this.id = datasetVectorInfo.id;
    }

    @Override
    public DatasetInfo copy() {
        return new ArcGISDatasetVectorInfo(this);
    }
    

}

/*
 * Declares reading and deleting features in a named datasource and dataset, with each feature
 * picked out by a string ID.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;

import java.util.List;

public interface StringIDGetFeatureEnabled {
    List<Feature> getFeature(String datasourceName, String datasetName, String[] ids, String[] fields);

    /**
     * Takes the same kind of string IDs as getFeature and reports the outcome of the delete as an
     * EditResult.
     */
    EditResult deleteFeatures(String datasourceName, String datasetName, String[] ids);
}

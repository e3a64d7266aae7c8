/*
 * Declares the edits a queued message can apply to a named dataset in a named datasource: add,
 * update, delete by ID, clear all, and batch add. Of these, only batch add returns no result.
 */
package com.torrerio.services.messagebus;

import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;

import java.util.List;

public interface DataProxyService {
    public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures);

    public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures);

    public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids);

    public boolean clearFeatures(String datasourceName, String datasetName);

    public void batchAddFeatures(String datasourceName, String datasetName, List<Feature> features);
}

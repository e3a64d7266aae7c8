package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Feature;

import java.util.List;

/**
 * A data provider that adds many features in one batch, without an edit result per feature.
 */
public interface BatchEditCapability {

    /**
     * Returns nothing: no per-feature result or new ids come back.
     */
    void batchAddFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures);
}

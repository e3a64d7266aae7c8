package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.FeatureMetadata;

/**
 * A data provider that keeps metadata (creation and edit records) for the features of its datasets.
 */
public interface FeatureMetadataCapabilities {

    boolean supportFeatureMetadatas(String datasourceName, String datasetName);

    /**
     * id is the feature's id; supportFeatureMetadatas tells whether the dataset keeps metadata at
     * all.
     */
    FeatureMetadata getFeatureMetadata(String datasourceName, String datasetName, int id);
}

/*
 * Dataset builder whose new datasets are created with the REGION type.
 */
package com.torrerio.annotation;

import com.torrerio.data.DatasetType;

public class DatasetRegionBuilder extends DatasetVectorBuilder {
    @Override
    protected DatasetType getDatasetType() {
        return DatasetType.REGION;
    }
}

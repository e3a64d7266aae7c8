/*
 * Single-method contract that accepts or rejects one big-data file share dataset description.
 */
package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;

public interface DatasetValidater {
    boolean validate(BigDataFileShareDatasetInfo info);
}

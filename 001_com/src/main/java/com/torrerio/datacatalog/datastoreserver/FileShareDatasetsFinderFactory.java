/*
 * Picks the BigDataFileShareDatasetsFinder implementation for a given file share type.
 */
package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.BigDataFileShareType;

public interface FileShareDatasetsFinderFactory {
    public BigDataFileShareDatasetsFinder getFinder(BigDataFileShareType fileShareType);

}

/*
 * Chooses the cache reader from the writer's storage type: Compact storage gets
 * CompactUGCV5CacheReader, and every other type gets OriginalUGCV5CacheReader.
 */
package com.torrerio.services.tilesource.ugcv5;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.tilesource.UGCCacheWriter;
import com.torrerio.services.tilesource.UGCV5CacheReader;

public class UGCV5CacheReaderFactory {
    public static UGCV5CacheReader newInstance(UGCCacheWriter cacheWriter, OutputFormat tileFormat) {
        StorageType storageType = cacheWriter.getStorageType();
        // A null storage type makes this enum switch throw NullPointerException.
        switch (storageType) {
            case Compact:
                return new CompactUGCV5CacheReader(cacheWriter, tileFormat);
            default:
                return new OriginalUGCV5CacheReader(cacheWriter, tileFormat);
        }
    }
}

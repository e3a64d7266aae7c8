package com.torrerio.services.components.impl;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.tilesource.UGCV5MetaData;
import com.torrerio.services.tilesource.UGCV5TileSourceInfo;

import org.junit.Test;

/**
 * The metadata the tile store factory gives a job's store.
 */
public class DefaultTileStoreFactoryTest {

    @Test
    public void aJobStoringIntoAPlainUGCV5SourceGetsUGCV5MetaData() {
        UGCV5TileSourceInfo source = new UGCV5TileSourceInfo();
        source.setStorageType(StorageType.Compact);
        JobBuildConfig config = new JobBuildConfig();
        config.storeConfig = source;

        UGCV5MetaData metaData = (UGCV5MetaData) DefaultTileStoreFactory.createMetaData(config);

        assertEquals(StorageType.Compact, metaData.storageType);
    }
}

package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.StorageType;

/**
 * The metadata of a V5 map cache: that of an image tileset, and how the cache stores its tiles.
 */
public class UGCV5MetaData extends ImageMetaData {

    /**
     * How the cache stores its tiles; left null by the no-argument constructor.
     */
    public StorageType storageType;

    public UGCV5MetaData() {
    }

    public UGCV5MetaData(ImageMetaData metaData, StorageType storageType) {
        super(metaData);
        this.storageType = storageType;
    }

    @Override
    public UGCV5MetaData copy() {
        // Image metadata is copied through the superclass copy constructor, and the storage type
        // value is kept as is.
        return new UGCV5MetaData(this, storageType);
    }
}

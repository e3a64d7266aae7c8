package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.StorageType;

/**
 * Metadata of a UGC 5 cache tileset: an image tileset plus how its tiles are stored.
 */
public class UGCV5MetaData extends ImageMetaData {
    public StorageType storageType;

    public UGCV5MetaData() {
        super();
    }

    public UGCV5MetaData(UGCV5MetaData that) {
        super(that);
        this.storageType = that.storageType;
    }

    public UGCV5MetaData(ImageMetaData that, StorageType storageType) {
        super(that);
        this.storageType = storageType;
    }

    @Override
    public UGCV5MetaData copy() {
        return new UGCV5MetaData(this);
    }
}

package com.torrerio.services.components.commontypes;

public enum BigDataFileShareDatasetInfoType {
    /**
     * Upper-case names, including INDEXEDHDFS and TIFFILE as single words; valueOf needs this
     * exact spelling.
     */
    CSV,
    UDB,
    UDBX,
    INDEXEDHDFS,
    TIFFILE
}

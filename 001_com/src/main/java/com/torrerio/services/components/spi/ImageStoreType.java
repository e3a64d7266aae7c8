/*
 * Names three kinds of image store: MBTILES, FASTDFS and FILE.
 */
package com.torrerio.services.components.spi;

public enum ImageStoreType {
    MBTILES,
    FASTDFS,
    FILE
}

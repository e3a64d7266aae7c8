/*
 * The three kinds of tile storage the code tells apart.
 */
package com.torrerio.services.components;

public enum TileStoreType {
    MBTILES,FASTDFS,HAZELCAST;
}

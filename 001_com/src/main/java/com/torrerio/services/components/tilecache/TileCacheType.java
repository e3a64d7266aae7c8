/*
 * Lists the tile cache kinds by name: NONE, MBTiles, FastDFS and Hazelcast.
 */
package com.torrerio.services.components.tilecache;

public enum TileCacheType {
    NONE, MBTiles, FastDFS,  Hazelcast;
}

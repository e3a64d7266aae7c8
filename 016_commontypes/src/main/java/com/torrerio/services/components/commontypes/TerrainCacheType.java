package com.torrerio.services.components.commontypes;

/**
 * Mixed-case names are kept as they stand; serialized by name.
 */
public enum TerrainCacheType {
    DEM,
    TIN,
    MultiTin
}

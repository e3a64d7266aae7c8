package com.torrerio.services.components.commontypes;

/**
 * How tiles are stored in a cache: one file per tile, or compacted into bundle files.
 */
public enum StorageType {
    /**
     * Mixed-case names are kept as they stand, and name() returns them so.
     */
    Original,
    Compact
}

package com.torrerio.services.components.commontypes;

/**
 * Reordering changes ordinal() but not the serialized name.
 */
public enum SpatialRefType {
    SPATIALREF_EARTH_LONGITUDE_LATITUDE,
    SPATIALREF_EARTH_PROJECTION
}

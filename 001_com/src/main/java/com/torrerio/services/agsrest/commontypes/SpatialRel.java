/*
 * Spatial relationship names, with a converter from the component-level SpatialQueryMode that maps
 * six named modes to their counterparts and returns null when there is no relationship.
 */
package com.torrerio.services.agsrest.commontypes;

import com.torrerio.services.components.commontypes.SpatialQueryMode;

public enum SpatialRel {
    esriSpatialRelIntersects,
    esriSpatialRelContains,
    esriSpatialRelCrosses,
    esriSpatialRelTouches,
    esriSpatialRelWithin,
    esriSpatialRelOverlaps;

    /**
     * Overloads the built-in valueOf(String); for example, CROSS returns esriSpatialRelCrosses.
     * Both null and NONE return null, so callers must check the result before using it.
     */
    public static SpatialRel valueOf(SpatialQueryMode spatialMode) {
        if (spatialMode == null || spatialMode.equals(SpatialQueryMode.NONE)) {
            return null;
        }
        if (spatialMode.equals(SpatialQueryMode.INTERSECT)) {
            return esriSpatialRelIntersects;
        } else if (spatialMode.equals(SpatialQueryMode.CONTAIN)) {
            return esriSpatialRelContains;
        } else if (spatialMode.equals(SpatialQueryMode.CROSS)) {
            return esriSpatialRelCrosses;
        } else if (spatialMode.equals(SpatialQueryMode.TOUCH)) {
            return esriSpatialRelTouches;
        } else if (spatialMode.equals(SpatialQueryMode.WITHIN)) {
            return esriSpatialRelWithin;
        } else if (spatialMode.equals(SpatialQueryMode.OVERLAP)) {
            return esriSpatialRelOverlaps;
        }
        // Any other SpatialQueryMode constant also returns null, the same as NONE.
        return null;
    }
}

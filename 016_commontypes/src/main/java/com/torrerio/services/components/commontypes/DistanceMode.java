package com.torrerio.services.components.commontypes;

/**
 * How a distance is measured: on the ellipsoid (geodesic) or in the plane of the coordinates.
 */
public enum DistanceMode {
    Geodesic,
    Planar
}

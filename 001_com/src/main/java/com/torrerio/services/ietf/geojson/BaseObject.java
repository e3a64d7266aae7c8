package com.torrerio.services.ietf.geojson;

/**
 * A GeoJSON object (RFC 7946): a geometry, a feature or a feature collection.
 */
public abstract class BaseObject {
}

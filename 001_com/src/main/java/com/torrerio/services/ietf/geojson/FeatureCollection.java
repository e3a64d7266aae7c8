package com.torrerio.services.ietf.geojson;

/**
 * A GeoJSON feature collection.
 */
public class FeatureCollection extends BaseObject {
    public String type = "FeatureCollection";

    public Feature[] features;
}

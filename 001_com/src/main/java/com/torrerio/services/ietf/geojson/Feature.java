package com.torrerio.services.ietf.geojson;

import java.util.Map;

/**
 * A GeoJSON feature: a geometry with its properties.
 */
public class Feature extends BaseObject {
    public String type = "Feature";

    public Object id;

    public Geometry geometry;

    public Map<String, Object> properties;
}

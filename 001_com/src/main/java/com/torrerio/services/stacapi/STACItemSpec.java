package com.torrerio.services.stacapi;

import com.torrerio.services.ietf.geojson.Geometry;

import java.util.HashMap;
import java.util.Map;

/**
 * A STAC item: one image of a collection as a GeoJSON feature (id, geometry, bbox, properties),
 * with its collection and assets. Fields left null are cleared by the search's field filter.
 */
public class STACItemSpec extends STACBaseSpec {
    private static final long serialVersionUID = -4286357587010626400L;
    private String id;//required
    /**
     * Defaults to "Feature". Unlike a catalog or collection, an item's type can be set.
     */
    private String type = "Feature";//required
    private Geometry geometry;//required
    private double[][] bbox;
    private String collection;
    /**
     * Starts as an empty map, but setProperties and the field filter may leave it null.
     */
    private HashMap<String, Object> properties = new HashMap<>();//required
    private Map<String, STACAssetSpec> assets;//required

    public STACItemSpec() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public double[][] getBbox() {
        return bbox;
    }

    public void setBbox(double[][] bbox) {
        this.bbox = bbox;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public HashMap<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(HashMap<String, Object> properties) {
        // The map is kept as given, null included. The caller's later changes show in the item.
        this.properties = properties;
    }

    /**
     * Creates the property map when it was cleared.
     */
    public void putProperty(String key, Object value) {
        // Only this method recreates a cleared map; getProperties still returns null until then.
        if (properties == null) {
            properties = new HashMap<>();
        }
        properties.put(key, value);
    }

    public Map<String, STACAssetSpec> getAssets() {
        return assets;
    }

    public void setAssets(Map<String, STACAssetSpec> assets) {
        this.assets = assets;
    }
}

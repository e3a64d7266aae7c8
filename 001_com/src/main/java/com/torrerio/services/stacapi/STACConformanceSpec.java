package com.torrerio.services.stacapi;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * The conformance classes the image service answers to: STAC API core, collections, item search
 * and its fields, sort, query and context parts, and OGC API Features core and GeoJSON.
 */
public class STACConformanceSpec implements Serializable {
    private static final long serialVersionUID = -6062530932566305950L;
    /**
     * Arrays.asList gives a fixed-size list: set works, but add and remove throw
     * UnsupportedOperationException. To change the size, call setConformsTo. Every new instance
     * starts with these ten classes.
     */
    private List<String> conformsTo = Arrays.asList(
            "https://api.stacspec.org/v1.0.0/core",
            "https://api.stacspec.org/v1.0.0/collections",
            "https://api.stacspec.org/v1.0.0/ogcapi-features",
            "https://api.stacspec.org/v1.0.0/item-search",
            "https://api.stacspec.org/v1.0.0/item-search#fields",
            "https://api.stacspec.org/v1.0.0/item-search#sort",
            "https://api.stacspec.org/v1.0.0/item-search#query",
            "https://api.stacspec.org/v1.0.0/item-search#context",
            "http://www.opengis.net/spec/ogcapi-features-1/1.0/conf/core",
            "http://www.opengis.net/spec/ogcapi-features-1/1.0/conf/geojson");

    public List<String> getConformsTo() {
        return conformsTo;
    }

    public void setConformsTo(List<String> conformsTo) {
        this.conformsTo = conformsTo;
    }
}

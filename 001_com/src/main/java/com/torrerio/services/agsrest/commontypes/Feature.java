/*
 * Feature as an attribute name-to-value map plus a geometry; the values are untyped Objects.
 */
package com.torrerio.services.agsrest.commontypes;

import java.util.Map;

public class Feature {
    public Map<String, Object> attributes;
    public ArcGISGeometry geometry;
}

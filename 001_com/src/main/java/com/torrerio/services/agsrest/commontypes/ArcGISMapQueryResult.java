/*
 * Serializable query hit made of the source layer id and name, the display field and its value, an
 * attribute map, and a geometry with its type.
 */
package com.torrerio.services.agsrest.commontypes;

import java.io.Serializable;
import java.util.Map;

/**
 * arcgis的地图查询结果组件
 */
public class ArcGISMapQueryResult implements Serializable {

    private static final long serialVersionUID = -1243786033209776352L;

    public int layerId;

    public String layerName;

    public String displayFieldName;

    public String value;

    public Map<String, String> attributes;

    public ArcGISGeometryType geometryType;

    public ArcGISGeometry geometry;

}

package com.torrerio.iportal.web.commontypes;

/**
 * 要素类：图层上的一个要素，style 为要素自身的样式（JSON 字符串），优先于图层样式
 */
public class Feature {
    private String id;

    private FeatureAttribute attributes;

    private Geometry geometry;

    private String style;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public FeatureAttribute getAttributes() {
        return attributes;
    }

    public void setAttributes(FeatureAttribute attributes) {
        this.attributes = attributes;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}

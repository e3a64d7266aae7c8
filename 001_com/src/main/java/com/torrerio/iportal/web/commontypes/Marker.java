/*
 * Describes a marker as an id, its feature attributes, a geometry, an icon string and an integer
 * width and height. Each field is private and is read or written only through a plain getter or
 * setter.
 */
package com.torrerio.iportal.web.commontypes;

public class Marker {

    private String id;

    private FeatureAttribute attributes;

    private Geometry geometry;

    private String icon;
    
    /**
     * These are primitive ints, so an unset width or height reads as 0, not null.
     */
    private int width;
    
    private int height;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
    
    

}

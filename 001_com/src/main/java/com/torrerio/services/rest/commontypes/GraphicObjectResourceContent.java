/*
 * Adds a dynamic token string to a graphic object for use as resource content.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.GeoGraphicObject;

public class GraphicObjectResourceContent extends GeoGraphicObject {
    private static final long serialVersionUID = 1L;

    public String dynamicToken;

    public GraphicObjectResourceContent() {
        // Only this no-argument constructor sets the token to empty; the copying constructor
        // leaves it null.
        this.dynamicToken = "";
    }

    public GraphicObjectResourceContent(GeoGraphicObject geoGraphicObject) {
        super(geoGraphicObject);
    }
}

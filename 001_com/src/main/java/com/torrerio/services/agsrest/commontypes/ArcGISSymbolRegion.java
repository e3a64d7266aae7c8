/*
 * Fill symbol for regions, made of a color array and a polygon-specific outline type, with type
 * and style stored in the base class fields.
 */
package com.torrerio.services.agsrest.commontypes;

public class ArcGISSymbolRegion extends ArcGISSymbol {
    public int[] color;
    public ArcGISOutLinePolygon outLine;

    public ArcGISSymbolRegion(int[] color, String type, String style, ArcGISOutLinePolygon outLine) {
        this.color = color;
        this.type = type;
        this.style = style;
        this.outLine = outLine;
    }
}

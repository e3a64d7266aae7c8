/*
 * Line symbol pairing a color array and a stroke width with the inherited type and style; the
 * constructor keeps the caller's array reference as given.
 */
package com.torrerio.services.agsrest.commontypes;

public class ArcGISSymbolLine extends ArcGISSymbol {
    public int[] color;
    public double width;

    public ArcGISSymbolLine(int[] color, double width, String type, String style) {
        this.color = color;
        this.width = width;
        this.type = type;
        this.style = style;
    }
}

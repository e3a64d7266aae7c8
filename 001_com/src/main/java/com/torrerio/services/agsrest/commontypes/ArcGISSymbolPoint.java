/*
 * Point marker symbol with color, size, angle, x and y offsets and an outline, plus the inherited
 * type and style. The constructor takes every field by position, so neighbouring int arguments can
 * be swapped without a compile error.
 */
package com.torrerio.services.agsrest.commontypes;

public class ArcGISSymbolPoint extends ArcGISSymbol {
    public int[] color;
    public int size;
    public int angle;
    public int xoffset;
    public int yoffset;
    public ArcGISOutLine outLine;

    public ArcGISSymbolPoint(int[] color, int size, int angle, int xoffset, int yoffset, String type, String style, ArcGISOutLine outLine) {
        this.color = color;
        this.size = size;
        this.angle = angle;
        this.xoffset = xoffset;
        this.yoffset = yoffset;
        this.type = type;
        this.style = style;
        this.outLine = outLine;
    }
}

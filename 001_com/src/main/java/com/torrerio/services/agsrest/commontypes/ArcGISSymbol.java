/*
 * Base symbol holding the type and style strings, which each subclass constructor sets directly.
 */
package com.torrerio.services.agsrest.commontypes;

public class ArcGISSymbol {
    public String type;
    public String style;
}

/*
 * Renderer whose default symbol is picked by a kind string: point, line or region.
 */
package com.torrerio.services.agsrest.commontypes;

public class ArcGISRenderer {
    public String type;
    public String label;
    public String description;
    public ArcGISSymbol symbol;

    /**
     * setType only chooses the symbol and is not stored; the type parameter fills the type field.
     */
    public ArcGISRenderer(String setType, String type,String label,String description) {
        this.type = type;
        this.label = label;
        this.description = description;

        // Each branch uses fixed colors and sizes, for example a size-4 circle with a width-1
        // outline for points. Any other kind, null included, gets an empty base symbol.
        if ("point".equals(setType)) {
            ArcGISOutLine outLine = new ArcGISOutLine(new int[]{71, 113, 97, 255}, 1.0);
            this.symbol = new ArcGISSymbolPoint(new int[]{71, 113, 97, 255}, 4, 0, 0, 0, "esriSMS", "esriSMSCircle", outLine);
        } else if ("line".equals(setType)) {
            this.symbol = new ArcGISSymbolLine(new int[]{110, 76, 86, 255}, 1.0, "esriSLS", "esriSLSSolid");
        } else if ("region".equals(setType)) {
            ArcGISOutLinePolygon outLinePolygon = new ArcGISOutLinePolygon(new int[]{74, 92, 67, 255}, 0.38, "esriSLS", "esriSLSSolid");
            this.symbol = new ArcGISSymbolRegion(new int[]{224, 207, 226, 255}, "esriSFS", "esriSFSSolid", outLinePolygon);
        } else {
            this.symbol = new ArcGISSymbol();
        }
    }
}

/*
 * Drawing settings made of transparency, labeling text and a renderer that is chosen from the
 * dataset type.
 */
package com.torrerio.services.agsrest.commontypes;

import com.torrerio.services.components.commontypes.DatasetType;

public class ArcGISDrawingInfo {
    public int transparency;

    public String labelingInfo;

    public ArcGISRenderer renderer;

    public ArcGISDrawingInfo() {

    }

    public ArcGISDrawingInfo(DatasetType datasetType, int transparency, String labelingInfo) {
        this.transparency = transparency;
        this.labelingInfo = labelingInfo;
        // Points, lines and regions, in 2D or 3D, get the matching simple renderer. Any other type
        // passes a single space, which gives an empty default symbol, and a null type throws
        // NullPointerException here.
        switch (datasetType) {
        case POINT:
        case POINT3D:
            this.renderer = new ArcGISRenderer("point","simple", "","");
            break;
        case LINE:
        case LINE3D:
            this.renderer = new ArcGISRenderer("line","simple", "","");
            break;
        case REGION:
        case REGION3D:
            this.renderer = new ArcGISRenderer("region","simple","","");
            break;
        default:
            this.renderer = new ArcGISRenderer(" ","simple","","");
        }
    }
}

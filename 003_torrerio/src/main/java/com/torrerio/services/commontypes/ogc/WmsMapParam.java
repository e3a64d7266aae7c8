package com.torrerio.services.commontypes.ogc;

import java.io.Serializable;

/**
 * WMS GetMap 请求的出图参数。
 */
public class WmsMapParam implements Serializable {
    private static final long serialVersionUID = 1L;

    public String layers = "";

    public String styles = "";

    /**
     * Defaults ask for a 256 x 256 PNG in EPSG:4326, not transparent.
     */
    public String srs = "EPSG:4326";

    public String format = "image/png";

    public int imageWidth = 256;

    public int imageHeight = 256;

    public boolean transparent;
}

package com.torrerio.services.tilesource;

import java.io.Serializable;

/**
 * One scale of an OSGB cache: its value, its caption (the level number) and the width of its tiles.
 */
public class OsgbScale implements Serializable {

    private static final long serialVersionUID = 1L;

    public double value;

    public int caption;

    public double tileWidth;

    /**
     * Fields are public and stay at zero until a caller sets them.
     */
    public OsgbScale() {
    }
}

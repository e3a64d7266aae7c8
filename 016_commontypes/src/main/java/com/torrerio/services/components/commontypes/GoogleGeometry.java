package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * The geometry of a Google-style place search result: its location.
 */
public class GoogleGeometry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The point location; it stays null for results that are not points.
     */
    public ThirdPartyLocation location;
}

package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * One place of a Google-style place search: its name and geometry (the geometry is there from
 * the start; its location is set when the feature is a point).
 */
public class GoogleSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    /**
     * Never null on a new result, so a caller can set its location directly.
     */
    public GoogleGeometry geometry = new GoogleGeometry();
}

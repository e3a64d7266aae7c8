package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * One place found by a Google-style place search: the matching name and its geometry.
 */
public class GoogleSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public GoogleGeometry geometry = new GoogleGeometry();
}

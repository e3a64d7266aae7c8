package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * One vector tile: either its encoded bytes (tileData) or the record sets of its layers.
 */
public class VectorTileData implements Serializable {

    private static final long serialVersionUID = 1L;

    public byte[] tileData;

    public VectorRecordSet[] recordsets;

    /**
     * There is no copy constructor or equals, so equality is by identity.
     */
    public VectorTileData() {
    }
}

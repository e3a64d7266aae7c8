package com.torrerio.services.components.commontypes;

/**
 * Request for a 3D line symbol: a line of the line library (line3dID), a model of its inline marker library (modelID), or the material of one stroke (strokeID) of a base line symbol (baseLineID), as smbolLine3DItemType says.
 */
public class SymbolLine3DResourceParameter extends ResourceParameter3D {

    private static final long serialVersionUID = 1L;

    /**
     * Selects which id fields apply; any id not set stays 0.
     */
    public SymbolLine3DItemType smbolLine3DItemType;

    public int line3dID;

    public int modelID;

    public int baseLineID;

    public int strokeID;
}

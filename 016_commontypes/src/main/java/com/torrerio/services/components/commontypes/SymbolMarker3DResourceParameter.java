package com.torrerio.services.components.commontypes;

/**
 * Request for a 3D marker symbol of the workspace's marker library, by its ID.
 */
public class SymbolMarker3DResourceParameter extends ResourceParameter3D {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 when unset; the id is not checked here.
     */
    public int markerID;
}

package com.torrerio.services.components.commontypes;

/**
 * Request for a 3D fill symbol of the workspace's fill library, by its ID.
 */
public class SymbolFill3DResourceParameter extends ResourceParameter3D {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 when unset; the id is not checked here.
     */
    public int fill3dID;
}

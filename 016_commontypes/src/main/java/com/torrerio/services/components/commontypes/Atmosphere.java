package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * The atmosphere of a 3D scene.
 */
public class Atmosphere implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean visible;

    public Atmosphere() {
    }

    /**
     * atmosphere must not be null.
     */
    public Atmosphere(Atmosphere atmosphere) {
        this.visible = atmosphere.visible;
    }
}

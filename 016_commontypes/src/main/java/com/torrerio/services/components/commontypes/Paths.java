package com.torrerio.services.components.commontypes;

import java.util.ArrayList;

/**
 * The paths a network analysis found, in the order of its requests.
 */
public class Paths extends ArrayList<Path> {

    /**
     * Adds nothing to ArrayList, so it may hold null elements.
     */
    private static final long serialVersionUID = 1L;

    public Paths() {
    }
}

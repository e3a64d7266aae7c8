/*
 * Serializable bare x/y coordinate pair with no spatial reference attached.
 */
package com.torrerio.services.agsrest.commontypes;

import java.io.Serializable;

public class ArcPointNoPrj implements Serializable {

    private static final long serialVersionUID = 1L;
    public double x;
    public double y;
}

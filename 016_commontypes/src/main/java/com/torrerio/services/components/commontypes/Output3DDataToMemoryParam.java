package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * Request to render 3D data of a bounds at a scale into images of a size (pixels) in a format.
 */
public class Output3DDataToMemoryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    public OutputFormat format;

    public Rectangle2D bounds;

    public double scale;

    public int size;

    /**
     * After this constructor, format and bounds are null and scale and size are zero.
     */
    public Output3DDataToMemoryParam() {
    }
}

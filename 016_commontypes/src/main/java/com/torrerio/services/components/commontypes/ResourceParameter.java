package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * Request for the image of a map resource such as a symbol: its type, style, size in pixels and output option.
 */
public class ResourceParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mapName;

    public ResourceType type;

    public Style style;

    public int width;

    public int height;

    public ImageOutputOption outputOption;

    public ResourceParameter() {
    }
}

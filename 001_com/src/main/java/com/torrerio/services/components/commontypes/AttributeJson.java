package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * The attribute description file of an S3M cache (its JSON read as is): the layers and their fields.
 */
public class AttributeJson implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until the file is read into it, and no accessor guards it.
     */
    public LayerInfo[] layerInfos;
}

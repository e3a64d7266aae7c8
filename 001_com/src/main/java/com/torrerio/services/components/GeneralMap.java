package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.SimpleMapParameter;

/**
 * General map component: map images and their URLs from a simple map parameter.
 */
public interface GeneralMap extends ComponentContextAware {

    /**
     * Both methods take the same parameter: this one returns a URL, and outputImage returns the
     * image bytes.
     */
    String outputURL(SimpleMapParameter simpleMapParameter);

    byte[] outputImage(SimpleMapParameter simpleMapParameter);
}

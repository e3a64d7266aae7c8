package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * The rendering rule of an image service request (ImageServiceParameter.imageRenderingRule). The
 * image providers that read its members are not in the build yet.
 */
public class RenderingRule implements Serializable {
    private static final long serialVersionUID = 1L;
}

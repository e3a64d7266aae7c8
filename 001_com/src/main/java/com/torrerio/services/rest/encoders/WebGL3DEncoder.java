/*
 * Renders a value through the webGL3D.ftl template for the application/webgl3d media type, leaving
 * the rendering to TemplateEncoder.getRepresentation.
 */
package com.torrerio.services.rest.encoders;

import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

public class WebGL3DEncoder extends TemplateEncoder {

    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        return supportedMediaTypes(new String[]{"application/webgl3d"});
    }

    @Override
    public Representation toRepresentation(MediaType mediaType, Object value) {
        return getRepresentation(mediaType, value, "webGL3D.ftl");
    }

}

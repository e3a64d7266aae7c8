/*
 * Renders a value through the tianditu.ftl template for the application/tdt and
 * application/tianditu media types, leaving the rendering to TemplateEncoder.getRepresentation.
 */
package com.torrerio.services.rest.encoders;

import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

public class TianDiTuEncoder extends TemplateEncoder {

    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        return supportedMediaTypes(new String[]{"application/tdt", "application/tianditu"});
    }

    @Override
    public Representation toRepresentation(MediaType mediaType, Object value) {
        return getRepresentation(mediaType, value, "tianditu.ftl");
    }

}

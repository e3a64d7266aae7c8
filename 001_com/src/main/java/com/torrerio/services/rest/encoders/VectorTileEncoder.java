/*
 * Renders a value through the vectorTileForMap.ftl template for the application/vt and
 * application/vectortile media types, leaving the rendering to TemplateEncoder.getRepresentation.
 */
package com.torrerio.services.rest.encoders;

import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

public class VectorTileEncoder extends TemplateEncoder {

    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        return supportedMediaTypes(new String[]{"application/vt","application/vectortile"});
    }

    @Override
    public Representation toRepresentation(MediaType mediaType, Object value) {
        return getRepresentation(mediaType, value, "vectorTileForMap.ftl");
    }
}

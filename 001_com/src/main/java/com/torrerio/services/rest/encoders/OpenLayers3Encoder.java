/*
 * Renders obj through the openlayers3ForMap.ftl template with the inherited getRepresentation, for
 * the single media type application/ol3.
 */
package com.torrerio.services.rest.encoders;

import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

/**
 * OpenLayers3Encoder
 *
 */
public class OpenLayers3Encoder extends TemplateEncoder{
    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        return supportedMediaTypes( "application/ol3" );
    }

    @Override
    public Representation toRepresentation( MediaType mediaType, Object obj ) {
        // The requested media type is passed through to the template rendering unchanged.
        return getRepresentation( mediaType, obj, "openlayers3ForMap.ftl" );
    }
}

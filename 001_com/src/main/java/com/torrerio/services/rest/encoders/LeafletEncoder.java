/*
 * Renders obj through the leafletForMap.ftl template with the inherited getRepresentation, for the
 * application/ilt and application/leaflet media types.
 */
package com.torrerio.services.rest.encoders;

import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

/**
 * LeafletEncoder
 *
 */
public class LeafletEncoder extends TemplateEncoder{
    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        return supportedMediaTypes( "application/ilt", "application/leaflet" );
    }

    @Override
    public Representation toRepresentation( MediaType mediaType, Object obj ) {
        // Both supported media types use this same template.
        return getRepresentation( mediaType, obj, "leafletForMap.ftl" );
    }
}

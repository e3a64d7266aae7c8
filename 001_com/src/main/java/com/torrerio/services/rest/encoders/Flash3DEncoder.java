/*
 * Serves the "application/flash3d" media type by passing content to the TemplateEncoder base,
 * which renders it with the flash3DForMap.ftl template.
 */
package com.torrerio.services.rest.encoders;

import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

public class Flash3DEncoder extends TemplateEncoder {

	@Override
	protected List<MediaType> createSupportedMediaTypes() {
		return supportedMediaTypes(new String[] { "application/flash3d" });
	}

	@Override
	public Representation toRepresentation(MediaType mediaType, Object content) {
		return getRepresentation(mediaType, content, "flash3DForMap.ftl");
	}
	
}

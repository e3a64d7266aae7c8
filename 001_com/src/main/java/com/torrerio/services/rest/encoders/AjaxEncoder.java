/*
 * Serves the "application/ajax" media type by handing content to the TemplateEncoder base, which
 * renders it with the ajaxForMaps.ftl template.
 */
package com.torrerio.services.rest.encoders;

import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

public class AjaxEncoder extends TemplateEncoder {

	@Override
	protected List<MediaType> createSupportedMediaTypes() {
		return supportedMediaTypes(new String[] { "application/ajax" });
	}

	@Override
	public Representation toRepresentation(MediaType mediaType, Object content) {
		return getRepresentation(mediaType, content, "ajaxForMaps.ftl");
	}
}

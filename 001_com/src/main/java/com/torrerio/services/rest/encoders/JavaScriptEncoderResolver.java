/*
 * Encodes a JavaScript source string as a UTF-8 string representation, supporting the single media
 * type application/javascript.
 */
package com.torrerio.services.rest.encoders;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * JS对象编码器
 * 
 *
 */
public class JavaScriptEncoderResolver extends Encoder {

	@Override
	protected final List<MediaType> createSupportedMediaTypes() {
		List<MediaType> li = new ArrayList<MediaType>();
		li.add( new MediaType( "application/javascript" ) );
		return li;
	}

	@Override
	public final Representation toRepresentation(MediaType mediaType, Object obj) {
		// The cast assumes obj is a String, and any other type throws ClassCastException.
		String javascriptCode = ( String )obj;

		Representation re = new StringRepresentation(javascriptCode);
		re.setCharacterSet(CharacterSet.UTF_8);
		// The representation is given the requested media type, not a fixed one.
		re.setMediaType(mediaType);
		return re;
	}	

}

/*
 * Jersey servlet whose JAX-RS application is the nested MapViewerJaxrsApplication, referred to
 * through its Class object rather than a string literal, so a rename keeps the reference valid.
 * The nested application registers the same encoders, exception mappers, static resource and JSON
 * decoder as IportalWebJaxrsApplication, but no index resource.
 */
package com.torrerio.iportal.web.rest;

import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.rest.ScNotModifiedExceptionMapper;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.TemplateEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

public class MapViewerJaxrsServletForJersey extends JaxrsServletForJersey {

	private static final long serialVersionUID = 2015030617L;

	public MapViewerJaxrsServletForJersey() {
		super();
	}

	@Override
	protected String getJaxrsApplicationName() {
		// For a nested class, getName returns the binary name with a $ before
		// MapViewerJaxrsApplication, which is the form Class.forName expects.
		return MapViewerJaxrsApplication.class.getName();

	}

	public static class MapViewerJaxrsApplication extends JaxrsApplication {
		public MapViewerJaxrsApplication(@Context ServletConfig config) {
			super(config);
		}

		/**
		 * @see com.torrerio.services.rest.JaxrsApplication#loadClassByComponents()
		 */
		@Override
		protected Set<Class<?>> loadClassByComponents() {
			// A new HashSet is built on every call; it keeps no order, so the grouping comments
			// below only aid reading.
			Set<Class<?>> set = new HashSet<Class<?>>();
			// encoders
			set.add(TemplateEncoder.class);
			set.add(JsonEncoder.class);
			set.add(RJsonEncoder.class);
			set.add(XMLEncoder.class);
			set.add(JsonpEncoder.class);
			// providers
			set.add(IllegalArgumentExceptionMapper.class);
			set.add(IllegalStateExceptionMapper.class);
			set.add(HttpExceptionMapper.class);
			set.add(ScNotModifiedExceptionMapper.class);
			// resources
			set.add(JaxrsStaticResource.class);
			// decoders
			set.add(JsonDecoder.class);
			return set;
		}

	}
}

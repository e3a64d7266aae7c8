/*
 * Sets up the JAX-RS application for the apps web module. The container passes its servlet
 * configuration to the base application, which asks loadClassByComponents for the component
 * classes to register. The returned set holds several kinds of class: the root resource that
 * routes to the map and scene viewers, response encoders for templates, JSON, JSONP and XML, a
 * JSON request decoder, mappers that turn exceptions into HTTP responses, and a static-resource
 * handler.
 */
package com.torrerio.iportal.apps.rest;

import com.torrerio.iportal.apps.rest.resources.impl.IportalAppsIndexResource;
import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.JaxrsApplication;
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

public class IportalAppsJaxrsApplication extends JaxrsApplication {
	public IportalAppsJaxrsApplication(@Context ServletConfig servletConfig) {
		super(servletConfig);
	}

	/**
	 * A new HashSet is built on every call, so duplicates collapse and the order of the add calls
	 * has no effect on registration.
	 */
	@Override
	protected Set<Class<?>> loadClassByComponents() {
		Set<Class<?>> classes = new HashSet<Class<?>>();
		classes.add(IportalAppsIndexResource.class);
		classes.add(TemplateEncoder.class);
		classes.add(JsonEncoder.class);
		classes.add(RJsonEncoder.class);
		classes.add(XMLEncoder.class);
		classes.add(JsonpEncoder.class);
		classes.add(IllegalArgumentExceptionMapper.class);
		classes.add(IllegalStateExceptionMapper.class);
		classes.add(HttpExceptionMapper.class);
		classes.add(ScNotModifiedExceptionMapper.class);
		classes.add(JaxrsStaticResource.class);
		classes.add(JsonDecoder.class);
		return classes;
	}
}

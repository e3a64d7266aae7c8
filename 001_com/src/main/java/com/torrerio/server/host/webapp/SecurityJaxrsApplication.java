/*
 * Supplies the JAX-RS component classes for the security web application: its resource, response
 * encoders, exception mappers, a static resource and request decoders. The class is found by name
 * from SecurityJaxrsServletForJersey.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.decoders.FlexRequestEntityDecoder;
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

public class SecurityJaxrsApplication extends JaxrsApplication {

	/**
	 * Takes the injected servlet configuration and passes it unchanged to JaxrsApplication.
	 */
	public SecurityJaxrsApplication(@Context ServletConfig servletConfig) {
		super(servletConfig);
	}

	@Override
	protected Set<Class<?>> loadClassByComponents() {
		// A HashSet keeps no order, so nothing here may rely on the order of registration. A class
		// left out of this set is not part of the application, so a new resource, encoder, decoder
		// or mapper must be added here.
		Set<Class<?>> set = new HashSet<Class<?>>();

		set.add(SecurityResource.class);

		// Encoders:
		set.add(TemplateEncoder.class);
		set.add(JsonEncoder.class);
		set.add(RJsonEncoder.class);
		set.add(XMLEncoder.class);
		set.add(JsonpEncoder.class);

		// Exception Mapper
		set.add(IllegalArgumentExceptionMapper.class);
		set.add(IllegalStateExceptionMapper.class);
		set.add(HttpExceptionMapper.class);

		set.add(JaxrsStaticResource.class);

		// decoder
		set.add(FlexRequestEntityDecoder.class);
		set.add(JsonDecoder.class);

		return set;
	}
}

/*
 * Names the classes that form the JAX-RS application which IportalWebJaxrsServletForJersey refers
 * to by a string class name. These are an index resource, the template, JSON, RJSON, XML and JSONP
 * encoders, four exception mappers, a static resource and a JSON decoder.
 */
package com.torrerio.iportal.web.rest;

import com.torrerio.iportal.web.rest.resources.impl.IportalWebIndexResource;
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

public class IportalWebJaxrsApplication extends JaxrsApplication{
	public IportalWebJaxrsApplication(@Context ServletConfig config) {
		super(config);
	}

	@Override
	protected Set<Class<?>> loadClassByComponents() {
		// Each call builds a fresh set, so a caller's changes to one result do not reach the next.
		// Because it is a set, adding a class twice has no effect, and the order of the adds does
		// not matter.
		Set<Class<?>> set = new HashSet<Class<?>>();
		set.add(IportalWebIndexResource.class);
		set.add(TemplateEncoder.class);
		set.add(JsonEncoder.class);
		set.add(RJsonEncoder.class);
		set.add(XMLEncoder.class);
		set.add(JsonpEncoder.class);
		set.add(IllegalArgumentExceptionMapper.class);
		set.add(IllegalStateExceptionMapper.class);
		set.add(HttpExceptionMapper.class);
		set.add(ScNotModifiedExceptionMapper.class);
		set.add(JaxrsStaticResource.class);
		set.add(JsonDecoder.class);
		return set;
	}
}

/*
 * Sets up the Jersey application that serves licence information. The constructor hands the
 * injected servlet configuration to JaxrsApplication, and loadClassByComponents supplies the
 * classes Jersey registers: the licence resource, the JSON, RJSON and XML encoders, four exception
 * mappers, the static resource and the JSON decoder. FetchLicInfoJaxrsServletForJersey finds this
 * class by its fully qualified name string, so renaming or moving it breaks that lookup.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.ScNotModifiedExceptionMapper;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

public class FetchLicInfoJaxrsApplication extends JaxrsApplication {

	public FetchLicInfoJaxrsApplication(@Context ServletConfig config) {
		super(config);
	}

	/**
	 * 重加载调用的Jersey类
	 */
	@Override
	protected Set<Class<?>> loadClassByComponents() {
		// A HashSet is returned, so a class added twice is registered once.
		Set<Class<?>> classes = new HashSet<Class<?>>();
		classes.add(FetchLicInfoResource.class);
		classes.add(JsonEncoder.class);
		classes.add(RJsonEncoder.class);
		classes.add(XMLEncoder.class);
		classes.add(IllegalArgumentExceptionMapper.class);
		classes.add(IllegalStateExceptionMapper.class);
		classes.add(HttpExceptionMapper.class);
		classes.add(ScNotModifiedExceptionMapper.class);
		classes.add(JaxrsStaticResource.class);
		classes.add(JsonDecoder.class);
		return classes;
	}
}

/*
 * Tells the JAX-RS runtime which classes make up the geoprocessing REST service. These are the
 * root resource, the JSON, RJSON, XML, template and JSONP encoders, the request decoders, the
 * exception mappers and the static resource. getClasses builds a new set on each call, and the
 * servlet configuration goes to the base application.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.ScNotModifiedExceptionMapper;
import com.torrerio.services.rest.decoders.FlexRequestEntityDecoder;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.TemplateEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

/**
 * 地理处理 REST 服务的应用类。
 */
public class GeoprocessingApplication extends JaxrsApplication {

  public GeoprocessingApplication(@Context ServletConfig config) {
    // The servlet configuration is injected by the runtime and passed on unchanged to
    // JaxrsApplication.
    super(config);
  }

  @Override
  public Set<Class<?>> getClasses() {
    // A HashSet ignores registration order, so adding or removing a class here never depends on
    // where it sits in the list.
    Set<Class<?>> classes = new HashSet<>();
    classes.add(GeoprocessingRootResource.class);
    classes.add(JsonEncoder.class);
    classes.add(RJsonEncoder.class);
    classes.add(XMLEncoder.class);
    classes.add(TemplateEncoder.class);
    classes.add(JsonpEncoder.class);
    classes.add(IllegalArgumentExceptionMapper.class);
    classes.add(IllegalStateExceptionMapper.class);
    classes.add(HttpExceptionMapper.class);
    classes.add(ScNotModifiedExceptionMapper.class);
    classes.add(JaxrsStaticResource.class);
    classes.add(FlexRequestEntityDecoder.class);
    classes.add(JsonDecoder.class);
    return classes;
  }
}

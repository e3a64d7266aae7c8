/*
 * JAX-RS application for the service-listing servlet. It overrides the class loading of its base
 * class with a fixed set. That set holds the listing resource, JSON, JSONP, XML and template
 * encoders, a JSON decoder, a static resource and four exception mappers.
 */
package com.torrerio.server.host.webapp;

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

public class ListServicesJaxrsApplication extends JaxrsApplication {
    public ListServicesJaxrsApplication(@Context ServletConfig sc){
        super(sc);
    }

    @Override
    protected Set<Class<?>> loadClassByComponents() {
        // A HashSet, so adding the same class twice registers it once, and registration order is
        // not kept.
        Set<Class<?>> classes = new HashSet<Class<?>>();
        // The only resource class here that serves the service list; the rest handle encoding,
        // decoding, static content and errors.
        classes.add(ListServiceResource.class);

        classes.add(JsonEncoder.class);
        classes.add(RJsonEncoder.class);
        classes.add(XMLEncoder.class);
        classes.add(TemplateEncoder.class);
        classes.add(JsonpEncoder.class);
        // These mappers turn the listed exception types into HTTP responses for this application.
        classes.add(IllegalArgumentExceptionMapper.class);
        classes.add(IllegalStateExceptionMapper.class);
        classes.add(HttpExceptionMapper.class);
        classes.add(ScNotModifiedExceptionMapper.class);
        classes.add(JaxrsStaticResource.class);
        classes.add(JsonDecoder.class);

        return classes;
    }
}

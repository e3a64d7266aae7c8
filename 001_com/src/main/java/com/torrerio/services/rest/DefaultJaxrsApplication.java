package com.torrerio.services.rest;

import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

/**
 * Jersey application with the default encoders, decoder and exception mappers; a subclass adds
 * its resource classes to the set getClasses returns.
 */
public class DefaultJaxrsApplication extends JaxrsApplication {

    public DefaultJaxrsApplication(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    /**
     * An override replaces this set. A subclass that keeps these components must add to the set
     * super returns.
     */
    @Override
    protected Set<Class<?>> loadClassByComponents() {
        // A HashSet keeps no order and drops repeats, so registration order cannot be relied on.
        Set<Class<?>> classes = new HashSet<Class<?>>();
        classes.add(JsonEncoder.class);
        classes.add(RJsonEncoder.class);
        classes.add(XMLEncoder.class);
        classes.add(JsonpEncoder.class);
        classes.add(JsonDecoder.class);
        classes.add(IllegalArgumentExceptionMapper.class);
        classes.add(IllegalStateExceptionMapper.class);
        classes.add(HttpExceptionMapper.class);
        classes.add(ScNotModifiedExceptionMapper.class);
        return classes;
    }
}

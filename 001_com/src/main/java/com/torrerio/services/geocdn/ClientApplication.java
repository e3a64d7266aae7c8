/*
 * Registers the JAX-RS classes the tile-receiving client runs with: one root resource, five
 * encoders (JSON, RJson, XML, template, JSONP), one JSON decoder, four exception mappers and a
 * static-resource handler. Only the component set is overridden here; the rest of the
 * application's behaviour comes from the JaxrsApplication base.
 */
package com.torrerio.services.geocdn;

import com.torrerio.services.geocdn.rest.resources.ClientRootResource;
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

public class ClientApplication extends JaxrsApplication {
    public ClientApplication() {
        super(null);
    }

    @Override
    protected Set<Class<?>> loadClassByComponents() {
        // A new HashSet is built on every call, so callers get their own copy; its iteration order
        // is not the order the classes are added below, and a class added twice would appear once.
        final Set<Class<?>> set = new HashSet<Class<?>>();
        set.add(ClientRootResource.class);
        set.add(JsonEncoder.class);
        set.add(RJsonEncoder.class);
        set.add(XMLEncoder.class);
        set.add(TemplateEncoder.class);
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

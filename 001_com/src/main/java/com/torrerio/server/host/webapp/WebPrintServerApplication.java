/*
 * Declares the JAX-RS classes the web print REST endpoint serves: the same encoders, decoders,
 * exception mappers and static resource as the big data application, plus WebPrintRootResource as
 * the entry resource. getClasses takes a freshly built common set and adds the root resource to
 * it. Each call therefore returns an independent set that the caller may change.
 */
package com.torrerio.server.host.webapp;

import com.google.common.collect.Sets;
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
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;
import com.torrerio.services.rest.resources.impl.WebPrintRootResource;

import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

/**
 * webprint 服务器组件
 */
public class WebPrintServerApplication extends JaxrsApplication {

    public WebPrintServerApplication(@Context ServletConfig config) {
        super(config);
    }

    @Override
    public Set<Class<?>> getClasses() {
        Set<Class<?>> set = getCommonClasses();
        set.add(WebPrintRootResource.class);
        return set;
    }

    /**
     * Returns a new hash set per call. Order is not kept, and a class listed twice collapses to
     * one entry. Being protected, it can be overridden to alter the shared providers.
     */
    protected Set<Class<?>> getCommonClasses() {
        Set<Class<?>> commonClasses = Sets.newHashSet();
        commonClasses.add(JsonEncoder.class);
        commonClasses.add(RJsonEncoder.class);
        commonClasses.add(XMLEncoder.class);
        commonClasses.add(TemplateEncoder.class);
        commonClasses.add(JsonpEncoder.class);
        commonClasses.add(IllegalArgumentExceptionMapper.class);
        commonClasses.add(IllegalStateExceptionMapper.class);
        commonClasses.add(HttpExceptionMapper.class);
        commonClasses.add(ScNotModifiedExceptionMapper.class);
        commonClasses.add(JaxrsStaticResource.class);
        commonClasses.add(FlexRequestEntityDecoder.class);
        commonClasses.add(JsonDecoder.class);
        return commonClasses;
    }

}

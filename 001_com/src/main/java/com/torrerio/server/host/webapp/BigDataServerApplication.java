/*
 * Declares the JAX-RS classes the big data REST endpoint serves: a shared set of response
 * encoders, request decoders, exception mappers and a static resource, plus BigDataRootResource as
 * the entry resource. getClasses starts from getCommonClasses and adds the root resource. The
 * common set is rebuilt on every call, so the returned set can be changed without affecting later
 * calls.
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
import com.torrerio.services.rest.resources.impl.BigDataRootResource;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;

import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

/**
 * 大数据服务器组件
 */
public class BigDataServerApplication extends JaxrsApplication {

    public BigDataServerApplication(@Context ServletConfig config) {
        super(config);
    }

    @Override
    public Set<Class<?>> getClasses() {
        Set<Class<?>> set = getCommonClasses();
        set.add(BigDataRootResource.class);
        return set;
    }

    /**
     * Builds a new hash set on each call, so iteration order is not insertion order and a class
     * added twice keeps a single entry.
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

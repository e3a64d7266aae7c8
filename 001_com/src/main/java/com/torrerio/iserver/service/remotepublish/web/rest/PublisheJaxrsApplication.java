/*
 * Gives the JAX-RS runtime a fixed set of classes for the publishing service: the resource that
 * handles publish calls, encoders for response formats, exception mappers, a static resource and a
 * JSON decoder. PublisherJaxrsServletForJersey names this class by a string, so a rename or move
 * needs that string changed too.
 */
package com.torrerio.iserver.service.remotepublish.web.rest;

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

/**
 * 发布工具的jaxrs application
 */
public class PublisheJaxrsApplication extends JaxrsApplication{

    /**
     * The runtime injects the servlet config, and it goes to the base class unchanged.
     */
    public PublisheJaxrsApplication(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    @Override
    protected Set<Class<?>> loadClassByComponents() {
        // A new set is built on each call, and a class added twice is registered only once.
        Set<Class<?>> classes = new HashSet<>();
        classes.add(PublisherResource.class);
        //编码
        classes.add(TemplateEncoder.class);
        classes.add(JsonEncoder.class);
        classes.add(RJsonEncoder.class);
        classes.add(XMLEncoder.class);
        classes.add(JsonpEncoder.class);
        //异常映射
        classes.add(IllegalArgumentExceptionMapper.class);
        classes.add(IllegalStateExceptionMapper.class);
        classes.add(HttpExceptionMapper.class);
        classes.add(ScNotModifiedExceptionMapper.class);
        //静态资源
        classes.add(JaxrsStaticResource.class);
        //解码
        classes.add(JsonDecoder.class);
        return classes;
    }
}

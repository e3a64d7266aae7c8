/*
 * JAX-RS application limited to a fixed set of classes: the setup check resource, a static
 * resource, encoders for templates, JSON, RJSON, XML and JSONP, a JSON decoder and exception
 * mappers. It supplies these classes through its loadClassByComponents override. The servlet in
 * this package selects this application by class name.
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

/**
 * 安装检查用的 JAX-RS 应用，只注册 SetupCheckResource 及相关编解码器和异常映射
 */
public class SetupCheckJaxrsApplication extends JaxrsApplication {
    public SetupCheckJaxrsApplication(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    /**
     * Builds a new set on each call. Any further resource, encoder or mapper must be added here to
     * be registered by this application. The set is a HashSet, so no order is implied.
     */
    @Override
    protected Set<Class<?>> loadClassByComponents() {
        Set<Class<?>> classSet = new HashSet<Class<?>>();
        classSet.add(SetupCheckResource.class);
        classSet.add(TemplateEncoder.class);
        classSet.add(JsonEncoder.class);
        classSet.add(RJsonEncoder.class);
        classSet.add(XMLEncoder.class);
        classSet.add(JsonpEncoder.class);
        classSet.add(IllegalArgumentExceptionMapper.class);
        classSet.add(IllegalStateExceptionMapper.class);
        classSet.add(HttpExceptionMapper.class);
        classSet.add(ScNotModifiedExceptionMapper.class);
        classSet.add(JaxrsStaticResource.class);
        classSet.add(JsonDecoder.class);
        return classSet;
    }
}

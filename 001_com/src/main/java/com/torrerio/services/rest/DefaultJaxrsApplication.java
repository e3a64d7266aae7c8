package com.torrerio.services.rest;

import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

/**
 * 资源类之外总带上系统级的 Provider（config/rest/jaxrsSysClasses.xml 中列出的编码器、解码器和异常映射）的
 * JAX-RS 应用；子类在 getClasses 返回的集合中加入自己的资源类。
 */
public class DefaultJaxrsApplication extends JaxrsApplication {

    public DefaultJaxrsApplication(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    @Override
    public Set<Class<?>> getClasses() {
        Set<Class<?>> classes = super.getClasses();
        addSysProvider(classes);
        return classes;
    }
}

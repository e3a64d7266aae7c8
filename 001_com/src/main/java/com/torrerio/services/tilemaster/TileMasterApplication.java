/*
 * Sets up the JAX-RS application for the tile master service: it lists the resource, encoder,
 * decoder, exception-mapper and static-resource classes to register, and reports singleton objects
 * from the base class together with a static list shared by all instances. Objects placed in that
 * list through setSingletons are kept one per class, so a later call with an object of the same
 * class replaces the earlier one.
 */
package com.torrerio.services.tilemaster;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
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
import com.torrerio.services.rest.resources.impl.TileMasterRootResource;
import com.torrerio.services.rest.resources.impl.TileStoragesJaxrsResouce;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TileMasterApplication extends JaxrsApplication {
    //jaxrs 其他资源
    protected static List<Object> singletons = Lists.newLinkedList();

    public TileMasterApplication() {
        super(null);
    }

    /**
     * Builds a fresh set on each call, so a caller may change the result without touching later
     * results.
     */
    protected Set<Class<?>> loadClassByComponents() {
        Set<Class<?>> classSet = new HashSet<>();
        //资源类
        classSet.add(TileMasterRootResource.class);
        classSet.add(TileStoragesJaxrsResouce.class);
        //编码类
        classSet.add(JsonEncoder.class);
        classSet.add(RJsonEncoder.class);
        classSet.add(XMLEncoder.class);
        classSet.add(TemplateEncoder.class);
        classSet.add(JsonpEncoder.class);
        //异常
        classSet.add(IllegalArgumentExceptionMapper.class);
        classSet.add(IllegalStateExceptionMapper.class);
        classSet.add(HttpExceptionMapper.class);
        classSet.add(ScNotModifiedExceptionMapper.class);
        //静态资源
        classSet.add(JaxrsStaticResource.class);
        //解码类
        classSet.add(JsonDecoder.class);
        return classSet;
    }

    @Override
    public Set<Object> getSingletons() {
        // The static list outlives any one application instance and is read on every call; because
        // the result is a hash set, an object equal to one already added is kept once and no order
        // is kept.
        Set<Object> sets = Sets.newHashSet();
        sets.addAll(super.getSingletons());
        sets.addAll(singletons);
        return sets;
    }

    /**
     * Sets the shared object of its class: a server started again in the same JVM assembles a new
     * master, whose resource takes the place of the one before.
     */
    public static void setSingletons(Object object) {
        // Classes are compared exactly, so an object of a subclass does not replace one of its
        // parent class.
        singletons.removeIf(singleton -> singleton.getClass() == object.getClass());
        singletons.add(object);
    }

}

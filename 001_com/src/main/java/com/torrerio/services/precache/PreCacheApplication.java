/*
 * Lists the JAX-RS classes the pre-cache REST service registers. These are the PreCacheRoot
 * resource, the JsonEncoder, RJsonEncoder, XMLEncoder, TemplateEncoder and JsonpEncoder encoders,
 * and four default exception mappers. Static file serving and a JSON request decoder are added
 * too. PreCacheServlet selects this application by its canonical class name.
 */
package com.torrerio.services.precache;

import com.torrerio.services.precache.resources.PreCacheRoot;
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

public class PreCacheApplication extends JaxrsApplication {
    
    public PreCacheApplication() {
        super(null);
    }
    
    @SuppressWarnings("rawtypes")
    @Override
    protected Set<Class<?>> loadClassByComponents() {
        // A new set is built on every call, so changing the returned set does not affect later
        // calls. Because it is a set, adding a class twice has no effect.
        Set<Class<?>> classes = new HashSet<Class<?>>();
        
        classes.add(PreCacheRoot.class);
        
        //加入相关的Encoder
        classes.add(JsonEncoder.class);
        classes.add(RJsonEncoder.class);
        classes.add(XMLEncoder.class);
        classes.add(TemplateEncoder.class);
        classes.add(JsonpEncoder.class);
        //加入默认的异常处理
        classes.add(IllegalArgumentExceptionMapper.class);
        classes.add(IllegalStateExceptionMapper.class);
        classes.add(HttpExceptionMapper.class);
        classes.add(ScNotModifiedExceptionMapper.class);
        //加入静态文件支持
        classes.add(JaxrsStaticResource.class);
        //解码器
        classes.add(JsonDecoder.class);
        return classes;
    }
    
}

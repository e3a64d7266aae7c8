/*
 * ProviderContext that holds one configuration object set by the client and hands it back cast to
 * the requested type; it offers no providers or properties.
 */
package com.torrerio.services.cluster.client;

import com.torrerio.services.cluster.resource.ClusterClientResource;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

/*
    客户端用来设置，获取provider中需要的上下文.
 */
public class DefaultProviderContext
    implements ProviderContext
{
    private Object config = null;
    private static ResourceManager resourceManager = new ResourceManager("resource/client");

    public void setConfig(Object config){
        this.config = config;
    }

    @Override
    public <T> T getConfig(Class<T> clz) {
        if(clz==null){
            throw new IllegalArgumentException(
                resourceManager.getMessage(ClusterClientResource.clusterClientArgumentNull.name(), "clz"));
        }
        // A null config casts to null; a config of another type makes cast throw
        // ClassCastException.
        return clz.cast(this.config);
    }

    @Override
    public <T> List<T> getProviders(Class<T> clz) {
        // Returns null rather than an empty list.
        return null;
    }

    @Override
    public String getProperty(String propertyName) {
        return null;
    }
}

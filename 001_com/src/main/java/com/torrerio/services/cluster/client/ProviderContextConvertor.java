/*
 * Declares one method that converts a ServiceInfo into the ProviderContext for its kind of
 * service.
 */
package com.torrerio.services.cluster.client;

import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.ProviderContext;

/*
   Provider上下文转换器，把ServiceInfo对象，转换成具体某一类服务对应的ProviderContext
 */
public interface ProviderContextConvertor
{
    public ProviderContext convert(ServiceInfo serviceInfo);
}

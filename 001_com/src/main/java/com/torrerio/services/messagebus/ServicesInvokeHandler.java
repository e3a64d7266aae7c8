/*
 * Forwards each call made on a proxy to the DataProxyService set through setProxyService, using
 * reflection.
 */
package com.torrerio.services.messagebus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 代理接口调用句柄
 *
 */
class ServicesInvokeHandler implements InvocationHandler {
    private DataProxyService service = null;

    public ServicesInvokeHandler() {
    }

    @Override
    public Object invoke(Object o, Method method, Object[] objects)
            throws Throwable {
        if (service != null){
            return method.invoke(service, objects);
        }else
        {
            // Until a service is set, every proxied call does nothing and returns null.
            return null;
        }
    }

    public void setProxyService(Object obj ) {
        this.service = (DataProxyService) obj;
    }
}

/*
 * Dynamic-proxy handler that answers every call on the proxy with the result of the injected
 * BeanInstanceContainer's getAll, whatever the method or arguments.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.BeanInstanceContainer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class GetAllBeansHandler implements InvocationHandler {

    private BeanInstanceContainer beanInstanceContainer;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        // Neither method nor args is consulted. The container must be set before the proxy is
        // first called.
        return beanInstanceContainer.getAll();
    }

    /**
     * @param beanInstanceContainer the beanInstanceContainer to set
     */
    public void setBeanInstanceContainer(BeanInstanceContainer beanInstanceContainer) {
        this.beanInstanceContainer = beanInstanceContainer;
    }
}

/*
 * Keeps one dynamic proxy per service name so callers can hold a proxy before its service exists;
 * registerService later plugs the real object into that proxy's handler, after which calls reach
 * it.
 */
package com.torrerio.services.messagebus;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务代理对象管理,基于Proxy实现
 *
 */
public final class ServicesProxyUtil {
    /**
     * Maps each service name to its proxy; only touched inside the synchronized static methods.
     */
    private static Map<String,Object> registry = new HashMap<String,Object>();
    private ServicesProxyUtil(){

    }

    /**
     * 注册proxy到相应的handler
     */
    public synchronized  static  <T> void registerService(String serviceNmae,Class<T> classType, T service){
        // Proxy can only implement interfaces, so other class types are ignored.
        if (classType.isInterface()){
            ServicesInvokeHandler handler = (ServicesInvokeHandler) Proxy.getInvocationHandler(getDelegate(serviceNmae,classType));
            handler.setProxyService(service);
        }
    }


    /**
     * 获取指定名称的代理服务对象，不存在时创建
     * @param serviceNmae 服务名称
     * @param classType 代理实现的接口类型
     * @param <T> 接口类型
     * @return 代理服务对象
     */
    @SuppressWarnings({"unchecked"})
    public synchronized  static  <T>  T getDelegate(String serviceNmae,Class<T> classType)
    {
        Object proxy=null;
        if (!registry.containsKey(serviceNmae)){
            // Created once per name; later calls with the same name return this same proxy.
            proxy = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{classType}, new ServicesInvokeHandler());
            registry.put(serviceNmae,proxy);
        }else{
            proxy = registry.get(serviceNmae);
        }
        return (T)proxy;
    }
}

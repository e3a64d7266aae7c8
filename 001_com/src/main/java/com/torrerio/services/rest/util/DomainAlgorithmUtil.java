package com.torrerio.services.rest.util;

import com.torrerio.services.rest.commontypes.DomainResourceConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 运行领域构件的算法：按资源配置中的构件 bean 名从 bean 表中取出构件实例，以参数表中的 arg0、arg1……
 * 依次作为实参调用配置的领域方法，返回方法的结果。
 */
public class DomainAlgorithmUtil {

    private Map beans;

    public DomainAlgorithmUtil(Map beans) {
        this.beans = beans;
    }

    public Object runDomainAlgorithm(DomainResourceConfig config, Map<String, Object> arithParamMap) {
        Object domainInstance = beans == null ? null : beans.get(config.getDomainInstanceBeanName());
        if (domainInstance == null) {
            // A null bean map or an unknown bean name throws, with the bean name as the message.
            throw new IllegalStateException(config.getDomainInstanceBeanName());
        }
        Method method = config.getDomainMethod();
        Object[] args = new Object[method.getParameterTypes().length];
        for (int i = 0; i < args.length; i++) {
            // Arguments are taken by position: arg0 for the first parameter, arg1 for the second.
            // A missing key passes null, and Method.invoke rejects null for a primitive parameter.
            args[i] = arithParamMap == null ? null : arithParamMap.get("arg" + i);
        }
        try {
            return method.invoke(domainInstance, args);
        } catch (InvocationTargetException e) {
            // Unwraps the exception thrown inside the domain method, so callers see its own
            // message.
            throw new IllegalStateException(e.getCause().getMessage(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}

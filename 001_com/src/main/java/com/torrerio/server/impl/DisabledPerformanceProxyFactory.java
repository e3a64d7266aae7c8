/*
 * Proxy factory for when invocation statistics are off. newProxy ignores the interfaces and
 * returns the delegate itself, so calls reach the component without interception. A single shared
 * instance is used.
 */
package com.torrerio.server.impl;

import com.torrerio.services.util.InvokeStatisticsUtil;

final class DisabledPerformanceProxyFactory implements InvokeStatisticsUtil.ProxyFactory {

    static final InvokeStatisticsUtil.ProxyFactory INSTANCE = new DisabledPerformanceProxyFactory();

    private DisabledPerformanceProxyFactory() {
    }

    @Override
    public Object newProxy(Class<?>[] interfaces, Object delegate) {
        // 返回原始组件，不做代理
        return delegate;
    }
}

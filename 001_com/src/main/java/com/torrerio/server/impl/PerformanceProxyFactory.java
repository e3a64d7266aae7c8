/*
 * Wraps service objects in JDK dynamic proxies that time each interface call and append the result
 * to the current thread's RequestPerformanceRecord. PerformanceStatistics creates this factory,
 * sets its builder and turns recording on and off. Each proxy gets its own InvocationInfoFactory
 * from the builder when it is created, so setInfoFactoryBuilder must run before newProxy.
 */
package com.torrerio.server.impl;

import com.torrerio.services.util.InvokeStatisticsUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 将目标对象包装为可以记录性能的代理
 */
class PerformanceProxyFactory implements InvokeStatisticsUtil.ProxyFactory {
	/**
	 * Read by every handler on each call; while false, calls pass through untimed.
	 */
	private boolean recording;
    private InvocationInfoFactoryBuilder infoFactoryBuilder;

    @Override
    public Object newProxy(final Class<?>[] interfaces, Object target) {
        // 如果target已经是代理对象，直接返回该对象，防止重复包装
        if (Proxy.isProxyClass(target.getClass())
                && Proxy.getInvocationHandler(target) instanceof PerformanceProxyHandler) {
            // Returns target as is when it is already one of these proxies, so wrapping twice adds
            // no second timing layer.
            return target;
        }
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return Proxy.newProxyInstance(cl, interfaces, new PerformanceProxyHandler(target, this.infoFactoryBuilder
                .newInvocationInfoFactory()));
    }

    void setInfoFactoryBuilder(InvocationInfoFactoryBuilder builder) {
        this.infoFactoryBuilder = builder;
    }

    void stopRecording() {
    	this.recording = false;
    }
    void startRecording() {
    	this.recording = true;
    }
    /**
     * 在代理模式中使用的handler
     */
    private class PerformanceProxyHandler implements InvocationHandler {
        private Object target;
        private String targetClassName;
        private InvocationInfoFactory infoFactory;

        PerformanceProxyHandler(Object target, InvocationInfoFactory factory) {
            this.target = target;
            this.targetClassName = target.getClass().getName();
            this.infoFactory = factory;
        }

        @Override
		public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            RequestPerformanceRecord record = PerformanceStatistics.currentRecord.get();
            // A call is not timed when recording is off or the thread has no record, for example
            // outside beginRequest and endRequest.
            boolean needJump = !recording || record == null;
            boolean noException = false;
            long start = 0;
            int index = -1;
            try {
            	if (needJump) {
                    PerformanceStatistics.currentRecord.remove();
                } else {
                    // The index is taken before the call, so it follows the order in which calls
                    // start even though infos are added as calls end: an outer call gets 0 and a
                    // nested call 1, yet infos holds 1 before 0.
                    index = record.infoCount++;
                    start = System.currentTimeMillis();
                }

                Object result = method.invoke(target, args);
                noException = true;
                return result;
            } catch (InvocationTargetException e) {
                // 抛出目标方法的原始异常
                throw e.getTargetException();
            } finally {
            	if (!needJump) {
                    // Runs in finally so failed calls are recorded too, with error true and the
                    // cost in milliseconds.
                    InvocationInfo info = infoFactory.newInvocationInfo(System.currentTimeMillis() - start, method,
                            !noException, targetClassName);
                    info.index = index;
                    PerformanceStatistics.addInvocationInfo(info);
                }
            }
        }
    }
}

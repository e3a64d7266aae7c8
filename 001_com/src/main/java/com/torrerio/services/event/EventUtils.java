/*
 * Keeps one proxy per listener interface and hands it out as the event delegate; a method called
 * on that proxy is fanned out through ListenerInvokeHandler. Registration and removal both fetch
 * or lazily create the proxy first, then reach its handler to change the listener list. init and
 * dipose only forward to the handler's shared thread pool.
 */
package com.torrerio.services.event;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * 事件辅助类
 * <p>
 * 按事件监听器接口维护一个代理对象，调用代理的方法时，
 * 会将该调用放入各个已注册监听器的队列，由线程池异步触发。
 */
public final class EventUtils {
	
	/**
	 * Keyed by interface class and guarded by the class lock, which every method that touches it
	 * holds.
	 */
	private static Map<Class<?>, Object> delegates = new HashMap<Class<?>, Object>();

	private EventUtils() {
		
	}
	
	/**
	 * 注册事件监听器，当触发方法时，会将该任务扔到某个队列执行线程里进行执行
	 * @param type 事件监听器的接口类，必须是接口类
	 * @param l 事件监听器
	 */
	public static synchronized <T> void registerEventListener(Class<T> type, T l) {
		// Non-interface types are ignored without error, because Proxy can only implement
		// interfaces.
		if (type.isInterface()) {
			InvocationHandler handler = Proxy.getInvocationHandler(getDelegate(type));
			((ListenerInvokeHandler) handler).addListener(l);
		}
	}
	
	/**
	 * 移除事件监听器
	 * @param l 事件监听器
	 */
	public static synchronized <T> void removeListener(Class<T> type, T l) {
		if (type.isInterface()) {
			InvocationHandler handler = Proxy.getInvocationHandler(getDelegate(type));
			((ListenerInvokeHandler) handler).remove(l);
		}
	}
	
	/**
	 * 所有的事件通道都会触发该代理
	 */
	@SuppressWarnings("unchecked")
	public static synchronized <T> T getDelegate(Class<T> type) {
		Object delegate = null;
		// The first request for a type creates and caches the proxy, so later registrations and
		// event calls reach the same handler.
		if (!delegates.containsKey(type)) {
			delegate = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), 
					new Class<?>[] {type}, new ListenerInvokeHandler());
			delegates.put(type, delegate);
		}
		else {
			delegate = delegates.get(type);
		}
		
		return (T) delegate;
	}
	
	public static void dipose() {
		ListenerInvokeHandler.dispose();
	}
	
	public static void init() {
		ListenerInvokeHandler.init();
	}	
	
}

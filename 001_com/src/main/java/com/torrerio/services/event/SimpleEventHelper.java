/*
 * Creates event delegates that call every listener synchronously on the caller's thread, unlike
 * the queued delivery of the package's other handler. createDelegate builds a proxy backed by the
 * nested handler, which keeps listeners in an identity set. The static add and remove methods
 * accept only proxies whose handler is that nested class and otherwise do nothing. Object methods
 * on a delegate are answered by invokeObjectMethod, which the asynchronous handler also uses.
 */
package com.torrerio.services.event;

import com.torrerio.services.util.IdentityHashSet;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 即时的事件，注册监听器。触发后立即执行。
 */
public class SimpleEventHelper {
	
	private SimpleEventHelper(){
		
	}
	
	private static ResourceManager resources = ResourceManager.getCommontypesResource();
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resources);
	/**
	 * Logger whose messages are resolved through the common types resource bundle; it records
	 * listener failures.
	 */
	static LocLogger logger = loggerFactory.getLocLogger(SimpleEventHelper.class);

	@SuppressWarnings("unchecked")
	public static <T> T createDelegate(Class<T> clz){
		return (T) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), 
				new Class<?>[]{clz}, new ListenerInvokeHandler<T>(clz));
	}
	
	public static <T> boolean addListener(T invoker, T listener){
		if (!Proxy.isProxyClass(invoker.getClass())){
			return false;
		}
		// A delegate is refused as its own listener, because each call would re-enter the same
		// delegate without end.
		if (System.identityHashCode(invoker) == System.identityHashCode(listener)){
			return false;
		}
		InvocationHandler invocationHandler = Proxy.getInvocationHandler(invoker);
		// Inside this class the name means the nested handler, so delegates made by EventUtils are
		// rejected here.
		if (!(invocationHandler instanceof ListenerInvokeHandler)){
			return false;
		}
		return asListenerHandler(invocationHandler).addListener(listener);
	}
	
	@SuppressWarnings("unchecked")
	private static <T> ListenerInvokeHandler<T> asListenerHandler(InvocationHandler invocationHandler) {
		return (ListenerInvokeHandler<T>) invocationHandler;
	}	
	
	public static <T> void removeListener(T invoker, T listener){
		if(!Proxy.isProxyClass(invoker.getClass())){
			return;
		}
		InvocationHandler invocationHandler = Proxy.getInvocationHandler(invoker);
		if (!(invocationHandler instanceof ListenerInvokeHandler)){
			return;
		}
		asListenerHandler(invocationHandler).removeListener(listener);
	}	
	
	public static <T> void removeAllListener(T invoker){
		if(!Proxy.isProxyClass(invoker.getClass())){
			return;
		}
		InvocationHandler invocationHandler = Proxy.getInvocationHandler(invoker);
		if (!(invocationHandler instanceof ListenerInvokeHandler)){
			return;
		}
		asListenerHandler(invocationHandler).removeAllListener();
	}		

	/** hashCode, equals and toString of a delegate answer for the delegate itself. */
	static Object invokeObjectMethod(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if ("hashCode".equals(name)){
			return System.identityHashCode(proxy);
		}
		if ("equals".equals(name)){
			return proxy == args[0];
		}
		// Any other Object method that reaches here gets the toString form; for example, an
		// identity hash of 255 gives the proxy class name followed by "@ff".
		return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
	}

	private static class ListenerInvokeHandler<T> implements InvocationHandler {
		
		public ListenerInvokeHandler(Class<T> targetClass){
			this.targetClass = targetClass;
		}
		
		private Class<T> targetClass;
		
		private IdentityHashSet<T> listeners = new IdentityHashSet<T>();

		@Override
		public Object invoke(final Object proxy, final Method method, final Object[] args){
			if (method.getDeclaringClass() == Object.class){
				return invokeObjectMethod(proxy, method, args);
			}
			IterableUtil.Visitor<T> vistor = new IterableUtil.Visitor<T>(){
				@Override
				public boolean visit(T element) {
					try {
						// Listener exceptions arrive wrapped in InvocationTargetException and are
						// only logged at debug level, so they never reach the code that raised the
						// event.
						method.invoke(element, args);
					} catch (IllegalArgumentException e) {
						logger.debug(e.getMessage(), e);
					} catch (IllegalAccessException e) {
						logger.debug(e.getMessage(), e);
					} catch (InvocationTargetException e) {	
						logger.debug(e.getMessage(), e);
					}	
					return false;
				}
			};
			IterableUtil.iterate(listeners, vistor);
			// Returns null for delegate methods, so they should return void or an object type.
			return null;
		}
		
		
		public boolean addListener(T listener){
			boolean result = true;
			try {
				// cast rejects a listener that does not implement the delegate's interface, and
				// the method then returns false instead of throwing.
				T element = targetClass.cast(listener);
				result = listeners.add(element);
			}
			catch(ClassCastException ex){
				result = false;
			}
			return result;
		} 
		
		public void removeListener(T listener){
			listeners.remove(listener);
		}
		
		public void removeAllListener(){
			listeners.clear();
		}
		
	}
	
}

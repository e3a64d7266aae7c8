/*
 * Exposes local objects over Java RMI and hands out proxies to objects bound by other cluster
 * members, using Spring's RmiServiceExporter and RmiProxyFactoryBean. Every binding lives under a
 * path "members/<member>/..." appended to baseUrl, with objects under "objects", listeners under
 * "listeners" and one CallbackService under "callbackservice". The constructor exports that
 * CallbackService. addCallback exports a local listener and then calls the target member's
 * CallbackService, whose doAddCallback finds the object and interface recorded by rebind and
 * invokes the named method with a proxy back to the listener. Exporters are kept by path so unbind
 * and unexportServices can destroy them.
 */
package com.torrerio.server.rpc;

import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.remoting.rmi.RmiProxyFactoryBean;
import org.springframework.remoting.rmi.RmiServiceExporter;

public class RegistryImpl implements Registry {

	private java.rmi.registry.Registry registry;
	/**
	 * createProxy inserts no separator, so baseUrl B and path members/m/objects/X yield the URL B
	 * + "members/m/objects/X".
	 */
	private String baseUrl;
	private String memberName;

	private static final String HOST_KEY = "host";
	private static final String MEMBERS_KEY = "members";
	private static final String OBJECTS_KEY = "objects";
	private static final String LISTENERS_KEY = "listeners";
	private static final String CALLBACK_SERVICE_KEY = "callbackservice";

	/**
	 * incrementAndGet makes the first listener id 1.
	 */
	private AtomicLong callbackIdCounter = new AtomicLong(0);
	/**
	 * Keyed by object name: rebind fills this map, doAddCallback reads it and unbind clears it.
	 */
	private Map<String, Object> exportedObjects = Maps.newConcurrentMap();
	private Map<String, Class<?>> exportedInterfaces = Maps.newConcurrentMap();
	private Map<String, RmiServiceExporter> exporters = Maps.newConcurrentMap();

	public RegistryImpl(java.rmi.registry.Registry registry, String baseUrl) {
		// The default member name is "host", the same name get(Class) always targets.
		this(registry, baseUrl, HOST_KEY);
	}

	public RegistryImpl(java.rmi.registry.Registry registry, String baseUrl, String memberName) {
		this.registry = registry;
		this.baseUrl = baseUrl;
		this.memberName = memberName;
		// Done at construction so other members can inject callbacks at once; a failed export is
		// only printed and construction continues.
		exportCallbackService();
	}

	private void exportCallbackService() {
		try {
			String path = MEMBERS_KEY + '/' + memberName + '/' + CALLBACK_SERVICE_KEY;
			exportService(path, CallbackService.class, new CallbackService() {
				@Override
				public void addCallback(String objectName, String listenerPath, MethodInfo methodInfo) {
					doAddCallback(objectName, listenerPath, methodInfo);
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void doAddCallback(String objectName, String listenerPath, MethodInfo methodInfo) {
		// If objectName was never bound, serviceInterface is null and getMethod throws; the catch
		// below only prints it.
		Object serviceObject = exportedObjects.get(objectName);
		Class<?> serviceInterface = exportedInterfaces.get(objectName);
		try {
			// 只允许调用对象接口上声明的注册回调方法
			Method method = serviceInterface.getMethod(methodInfo.name, methodInfo.paramType);
			// For example, a void addListener(FooListener) method qualifies, while String
			// find(FooListener) or void setSize(int) are rejected.
			if (!isCallbackMethod(method)) {
				throw new IllegalArgumentException(methodInfo.name);
			}
			// The argument is a new RMI proxy to listenerPath, so calls the object makes on it
			// reach the member that exported the listener.
			method.invoke(serviceObject, createProxy(listenerPath, methodInfo.paramType));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean isCallbackMethod(Method method) {
		Class<?> returnType = method.getReturnType();
		if (!void.class.equals(returnType) && !Void.class.equals(returnType)) {
			return false;
		}
		Class<?>[] parameterTypes = method.getParameterTypes();
		return parameterTypes.length == 1 && parameterTypes[0].isInterface();
	}

	@Override
	public <T> T get(String memberName, String objectName, Class<T> serviceInterface) {
		// Member "m" and object "X" give the path members/m/objects/X.
		String serviceUrl = MEMBERS_KEY + '/' + memberName + '/' + OBJECTS_KEY + '/' + objectName;
		T t = createProxy(serviceUrl, serviceInterface);
		ClassLoader classLoader = serviceInterface.getClassLoader();
		Class<?>[] classes = new Class<?>[] {serviceInterface};
		InjectionCallbackHandler<T> handler = new InjectionCallbackHandler<>(t, serviceInterface, this, memberName, objectName);
		Object proxy = Proxy.newProxyInstance(classLoader, classes, handler);
		return serviceInterface.cast(proxy);
	}

	@Override
	public <T> T get(Class<T> serviceInterface) {
		// Always targets "host", whatever this instance's own memberName is.
		String memberName = HOST_KEY;
		String objectName = serviceInterface.getName();
		return get(memberName, objectName, serviceInterface);
	}

	private <T> T createProxy(String serviceName, Class<T> serviceInterface) {
		RmiProxyFactoryBean proxyFactoryBean = new RmiProxyFactoryBean();
		proxyFactoryBean.setServiceUrl(baseUrl + serviceName);
		proxyFactoryBean.setServiceInterface(serviceInterface);
		proxyFactoryBean.afterPropertiesSet();
		Object object = proxyFactoryBean.getObject();
		return serviceInterface.cast(object);
	}

	@Override
	public <T> void rebind(String objectName, Class<T> serviceInterface, T service) throws RemoteException {
		// Uses this instance's memberName, so objects are only bound under the local member.
		String path = MEMBERS_KEY + '/' + memberName + '/' + OBJECTS_KEY + '/' + objectName;
		// Exporting first leaves both maps unchanged if the export throws.
		exportService(path, serviceInterface, service);
		exportedObjects.put(objectName, service);
		exportedInterfaces.put(objectName, serviceInterface);
	}

	@Override
	public <T> void unbind(Class<T> serviceInterface) {
		unbind(serviceInterface.getName());
	}

	@Override
	public <T> void unbind(String objectName) {
		String path = MEMBERS_KEY + '/' + memberName + '/' + OBJECTS_KEY + '/' + objectName;
		unexportService(path);
		exportedObjects.remove(objectName);
		exportedInterfaces.remove(objectName);
	}

	/** Unexports every service exported here (the callback service, bound objects and listeners). */
	public void unexportServices() {
		for (String path : exporters.keySet()) {
			unexportService(path);
		}
	}

	private void unexportService(String path) {
		// Removing before destroying means each exporter is destroyed at most once; an unknown
		// path does nothing.
		RmiServiceExporter exporter = exporters.remove(path);
		if (exporter != null) {
			try {
				exporter.destroy();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private <T> void exportService(String path, Class<T> serviceInterface, T service) throws RemoteException {
		RmiServiceExporter exporter = new RmiServiceExporter();
		exporter.setServiceName(path);
		exporter.setService(service);
		exporter.setServiceInterface(serviceInterface);
		exporter.setRegistry(registry);
		// Lets rebind of an existing path replace the registry entry rather than fail.
		exporter.setReplaceExistingBinding(true);
		exporter.afterPropertiesSet();
		// Recorded only after afterPropertiesSet succeeds.
		exporters.put(path, exporter);
	}

	public void addCallback(String memberName, String objectName, Method method, Object listener) {
		// 将本地监听器导出，再通知目标成员把它注入到指定对象
		String listenerPath = MEMBERS_KEY + '/' + this.memberName + '/' + LISTENERS_KEY + '/' + callbackIdCounter.incrementAndGet();
		// The method must have at least one parameter; its first parameter type is the interface
		// the listener is exported as.
		Class parameterType = method.getParameterTypes()[0];
		try {
			exportService(listenerPath, parameterType, listener);
		} catch (RemoteException e) {
			e.printStackTrace();
			// Returning here means the remote member is never asked to inject a listener that was
			// not exported.
			return;
		}
		CallbackService callbackService = getCallbackService(memberName);
		MethodInfo methodInfo = new MethodInfo();
		methodInfo.name = method.getName();
		methodInfo.paramType = method.getParameterTypes()[0];
		// The target member resolves objectName in its own maps, so the object must have been
		// bound there with rebind.
		callbackService.addCallback(objectName, listenerPath, methodInfo);
	}

	private CallbackService getCallbackService(String memberName) {
		// A new proxy is built on every call, with no caching.
		String serviceUrl = MEMBERS_KEY + '/' + memberName + '/' + CALLBACK_SERVICE_KEY;
		return createProxy(serviceUrl, CallbackService.class);
	}

	@Override
	public <T> T get(String memberName, Class<T> serviceInterface) {
		return get(memberName, serviceInterface.getName(), serviceInterface);
	}

	@Override
	public <T> void rebind(Class<T> serviceInterface, T service) throws RemoteException {
		String objectName = serviceInterface.getName();
		rebind(objectName, serviceInterface, service);
	}
}

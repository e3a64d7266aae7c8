package com.torrerio.services.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * <p>
 * 用于统计的 InvocationHandler 创建工具
 * </p>
 *
 */
@SuppressWarnings("unchecked")
public final class InvokeStatisticsUtil {

	private static ProxyFactory factory;

	private InvokeStatisticsUtil() {

		// 工具类private
	}

	/**
	 * 利用 InvocationHandlerFactory 进行包装
	 *
	 * @param interfaze
	 * @param api
	 * @return
	 */
	public static <T> T wrapForStatistics(Class<T> interfaze, T api) {

		// Dynamic proxies can only implement interfaces, so a class argument is rejected before
		// the factory is consulted.
		if (!interfaze.isInterface()) {
			throw new IllegalStateException(interfaze.getCanonicalName() + " is not a interface.");
		}
		// Without a factory, set through setInvocationHandlerFactory, the original object is
		// returned unwrapped.
		if (factory == null) {
			return api;
		}
		Object proxy = factory.newProxy(new Class<?>[] {interfaze}, api);
		return interfaze.cast(proxy);
	}

	/**
	 * Set a factory to create invocation handler
	 *
	 * @param factory
	 */
	public static void setInvocationHandlerFactory(ProxyFactory factory) {

		InvokeStatisticsUtil.factory = factory;
	}

	/**
	 * 利用 InvocationHandlerFactory 进行包装，返回的代理类会实现所有接口
	 *
	 * @param interfaze
	 * @param api
	 * @return
	 */
	public static Object wrapAllInterfaceForStatistics(Class<?> interfaze, Object api) {

		if (factory == null) {
			return api;
		}
		Class<?>[] interfaces = collectInterfaces(interfaze);
		// A class with no interfaces anywhere in its superclass chain is returned as is, because
		// there would be nothing for a proxy to implement.
		if (ArrayUtils.isEmpty(interfaces)) { return api; }

		Object proxy = factory.newProxy(interfaces, api);
		return proxy;
	}

	static Class<?>[] collectInterfaces(Class<?> interfaze) {

		// Despite the name, this is the superclass. Interfaces declared on interfaces themselves
		// are not walked upward.
		Class<?> superInterface = interfaze.getSuperclass();
		// 接口及 Object 本身没有父类
		if (superInterface == null || Object.class.equals(superInterface)) { return interfaze.getInterfaces(); }

		Class<?>[] aInterface = interfaze.getInterfaces();
		Class<?>[] superClassInterface = collectInterfaces(superInterface);

		Class<?>[] fullInterfaces = mergeInterfaces(aInterface, superClassInterface);
		return fullInterfaces;
	}

	private static Class<?>[] mergeInterfaces(Class<?>[]... aInterfaces) {

		List<Class<?>> tempInterfaces = new ArrayList<Class<?>>();
		for (Class<?>[] aclazz : aInterfaces) {
			for (Class<?> clazz : aclazz) {

				// The list is kept free of duplicates, so an interface declared at several levels
				// is passed to the proxy once. The class's own interfaces come first.
				if (!tempInterfaces.contains(clazz)) {
					tempInterfaces.add(clazz);
				}
			}
		}
		return tempInterfaces.toArray(new Class<?>[tempInterfaces.size()]);
	}

	/**
	 * @return the factory
	 */
	public static ProxyFactory getInvocationHandlerFactory() {

		return factory;
	}

	/**
	 * <p>
	 * 用于创建统计中使用的 InvocationHandler
	 * </p>
	 *
	 */
	public static interface ProxyFactory {

		/**
		 * 新代理对象
		 *
		 * @param interfaces 需要实现的接口列表
		 * @param target 被代理的对象
		 * @return 新的代理对象
		 */
		Object newProxy(Class<?>[] interfaces, Object target);
	}

}

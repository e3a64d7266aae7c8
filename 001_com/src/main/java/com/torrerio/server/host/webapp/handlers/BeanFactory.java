/*
 * Builds a name-to-object registry from a Spring XML context. Each BeanInfo definition is read
 * from the context. A HandlerInfo entry that is not standalone becomes an AbstractHandler, created
 * reflectively from its type name, with its child entries registered recursively and passed to a
 * constructor that takes a List. Every other entry contributes the object its getBean returns.
 * Created handlers get their priority and a reference back to this factory, so they can look up
 * other registered beans by type. dispose empties the registry and disposes each Disposable value.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.FinallyCallUtil;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.util.ClassUtils;

public class BeanFactory {
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.Handlers");
	private static LocLogger logger = LogUtil.getLocLogger(AbstractHandler.class, resourceManager);
	/**
	 * A ConcurrentHashMap rejects null keys and values, so registry with a null name or object
	 * throws NullPointerException; registerBean stores only non-null handlers.
	 */
	Map<String, Object> beans = new ConcurrentHashMap<String, Object>();
	public static final String BEAN_NAME_WORKER_MANAGER = "com.torrerio.server.api.WorkersInfoContainer";
	public static final String BEAN_NAME_WORKER_CONFIGURATION = "com.torrerio.server.api.MultiWorkerConfiguration";
	public static final String BEAN_NAME_WORKER_WORKSPACEINFOGETTER = "com.torrerio.server.api.WorkspaceInfoGetter";

	/**
	 * Spring's file-system context strips one leading slash and resolves the rest against the
	 * working directory. On systems other than Windows an extra slash is therefore prefixed, so
	 * "/opt/a.xml" becomes "//opt/a.xml" and stays absolute.
	 */
	public BeanFactory(File file) {
		String path = file.getAbsolutePath();
		if (!SystemUtils.IS_OS_WINDOWS) {
			path = "/" + path;
		}
		ApplicationContext context = new FileSystemXmlApplicationContext(path);
		registerBeans(context, beans);
	}

	public BeanFactory(String path) {
		ApplicationContext context = new ClassPathXmlApplicationContext(path);
		registerBeans(context, beans);
	}

	/**
	 * Scans the values linearly; when several beans share a type, which one is returned depends on
	 * the map's iteration order.
	 */
	public <T> T getBean(Class<T> clazz) {
		if (clazz == null) {
			throw new IllegalArgumentException("clz null");
		}

		{
			Collection<Object> values = beans.values();
			for (Object object : values) {
				if (clazz.isInstance(object)) {
					return clazz.cast(object);
				}
			}
		}

		return null;
	}

	/**
	 * Returns null when the name is absent or the bean is not of the requested type; a null clazz
	 * returns the bean unchecked.
	 */
	public <T> T getBean(String name, Class<T> clazz) {
		Object object = beans.get(name);

		return castBean(object, clazz);
	}

	/**
	 * Replaces any bean already stored under the same name.
	 */
	public <T> void registry(String name, T t) {
		beans.put(name, t);
	}

	private <T> T castBean(Object bean, Class<T> clazz) {
		if (bean == null) {
			return null;
		}
		if (clazz == null) {
			return (T) bean;
		}
		if (clazz.isAssignableFrom(bean.getClass())) {
			return clazz.cast(bean);
		}
		return null;
	}

	/**
	 * The context is only scanned for BeanInfo beans once it is known to contain a HandlerInfo.
	 */
	private void registerBeans(ApplicationContext context, Map<String, Object> beans) {
		// 仅当配置中存在HandlerInfo时才注册
		String[] handlerNames = context.getBeanNamesForType(HandlerInfo.class);
		if (handlerNames == null || handlerNames.length == 0) {
			return;
		}

		String[] beanNames = context.getBeanNamesForType(BeanInfo.class);
		registerBeansByNames(beanNames, context, beans);
	}

	/**
	 * Names already present are skipped, since a bean may have been registered earlier as the
	 * child of another handler.
	 */
	private void registerBeansByNames(String[] names, ApplicationContext context, Map<String, Object> beans) {
		if (names == null || names.length == 0) {
			return;
		}
		for (String name : names) {
			if (beans.containsKey(name)) {
				continue;
			}
			final BeanInfo info = context.getBean(name, BeanInfo.class);
			if (info == null) {
				continue;
			}
			// The context bean name is copied onto the info first, because registerBean keys the
			// map by that name and does nothing when it is null.
			info.setName(name);
			registerBean(info, context, beans);
		}
	}

	void registerBean(BeanInfo info, ApplicationContext context, Map<String, Object> beans) {
		String type = info.getType();
		String name = info.getName();
		if (name == null) {
			return;
		}
		if (beans.get(name) != null) {
			return;
		}
		Object handler = null;
		if (info instanceof HandlerInfo) {
			if (((HandlerInfo) info).isStandalone()) {
				handler = info.getBean();
			} else {
				HandlerInfo handlerInfo = (HandlerInfo) info;
				List<String> childs = handlerInfo.getChilds();
				List<Object> handlers = new ArrayList<Object>();
				// Children are collected in the order they are listed, and any that do not resolve
				// are dropped; if the list ends up empty, createHandler falls back to the
				// no-argument constructor.
				if (childs != null && childs.size() > 0) {
					for (String s : childs) {
						Object child = beans.get(name);
						if (child == null) {
							BeanInfo child1 = context.getBean(s, BeanInfo.class);
							child1.setName(s);
							registerBean(child1, context, beans);
							child = beans.get(s);
						}
						if (child != null) {
							handlers.add(child);
						}
					}
				}

				// createHandler returns null on any reflection failure; nothing is then stored
				// under this name.
				AbstractHandler createHandler = createHandler(name, type, handlers);
				if (createHandler != null) {
					createHandler.setPriority(handlerInfo.getPriority());
					createHandler.setBeanFactory(this);
				}
				handler = createHandler;
			}
		} else {
			handler = info.getBean();
		}
		if (handler != null) {
			beans.put(name, handler);
		}
	}

	/**
	 * Returns null when the class cannot be loaded, when its PropertyRequirements do not match, or
	 * when it has no accessible no-argument constructor. Each failure is logged only at debug
	 * level.
	 */
	static Object createInstance(String name, String className) {
		Class<?> clazz = loadClass(name, className);
		if (clazz == null) {
			return null;
		}
		if (!checkPropertyRequirements(name, clazz)) {
			return null;
		}
		Object handler = null;
		try {
			handler = clazz.newInstance();
		} catch (InstantiationException e) {
			logger.debug(resourceManager.getMessage(Resource.HandlerClassInstantiationException.name(), className));
		} catch (IllegalAccessException e) {
			logger.debug(resourceManager.getMessage(Resource.HandlerClassNoPublicDefaultConstructor.name(), className));
		}
		return handler;
	}

	/**
	 * With no children, it uses the public no-argument constructor and discards any instance that
	 * is not an AbstractHandler. With children, the class must be an AbstractHandler subtype with
	 * a public constructor taking a List.
	 */
	AbstractHandler createHandler(String name, String type, List<Object> handlers) {
		if (handlers == null || handlers.size() == 0) {
			Object instance = createInstance(name, type);
			if (instance instanceof AbstractHandler) {
				return (AbstractHandler) instance;
			}
			return null;
		}

		Class<?> clazz = loadClass(name, type);
		if (clazz == null || !AbstractHandler.class.isAssignableFrom(clazz)) {
			return null;
		}

		AbstractHandler handler = null;
		try {
			@SuppressWarnings("rawtypes")
			Constructor constructor = clazz.getConstructor(List.class);
			handler = (AbstractHandler) constructor.newInstance(handlers);

		}
		catch (NoSuchMethodException e) {
			logger.debug(resourceManager.getMessage(Resource.HandlerClassNoListConstrutor.name(), type));
		} catch (InvocationTargetException e) {
			logger.debug(resourceManager.getMessage(Resource.HandlerClassInvocationTargetException.name(), type, e.getMessage()));
		} catch (IllegalAccessException e) {
			logger.debug(resourceManager.getMessage(Resource.HandlerClassNoPublicListConstructor.name(), type));
		} catch (InstantiationException e) {
			logger.debug(resourceManager.getMessage(Resource.HandlerClassInstantiationException.name(), type));
		}

		return handler;
	}

	/**
	 * Returns true only when PropertyMatcher.match returns normally for the class's annotation;
	 * getAnnotation yields null for a class without one.
	 */
	static boolean checkPropertyRequirements(String name, Class<?> clazz) {
		PropertyRequirements pr = clazz.getAnnotation(PropertyRequirements.class);
		try {
			PropertyMatcher.match(pr);
			return true;
		} catch (PropertyMatcher.MatchPropertyException ex) {
			logger.debug(resourceManager.getMessage("BeanFactory.checkPropertyRequirements.exception", name, ex.getMessage()), ex);
		} catch (PropertyMatcher.MatchPropertyFailedException ex) {
			logger.debug(resourceManager.getMessage("BeanFactory.checkPropertyRequirements.failed", name, ex.getName(), ex.getValue(), ex.getPattern()));
		}
		return false;
	}

	/**
	 * Loads through the thread's context class loader, so classes visible to the web application
	 * are found; both a missing class and a linkage error give null.
	 */
	private static Class<?> loadClass(String name, String className) {
		Class<?> clazz = null;
		try {
			clazz = ClassUtils.forName(className, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException ex) {
			logger.debug(resourceManager.getMessage(Resource.HandlerClassNotFoundException.name(), className));
		} catch (LinkageError ex) {
			logger.debug(resourceManager.getMessage(Resource.HandlerClassLinkageError.name(), className, ex.getMessage()));
		}
		return clazz;

	}

	/**
	 * Each entry is removed through the iterator before its value is disposed, so the registry is
	 * empty afterwards.
	 */
	public void dispose() {
		IterableUtil.iterate(beans.entrySet(), new IterableUtil.ModifVisitor<Map.Entry<String, Object>>() {
			@Override
			public boolean visit(Iterator<Map.Entry<String, Object>> iter, Map.Entry<String, Object> entry) {
				disposeEntry(iter, entry);
				return false;
			}
		});
	}

	private void disposeEntry(Iterator<Map.Entry<String, Object>> iter, final Map.Entry<String, Object> entry) {
		iter.remove();
		final Object value = entry.getValue();
		if (value instanceof Disposable) {
			FinallyCallUtil.call(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					((Disposable) value).dispose();
					return null;
				}
			});
		}
	}
}

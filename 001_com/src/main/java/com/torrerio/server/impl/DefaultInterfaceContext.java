/*
 * Builds the component list and interface configuration for one request. The URL constructor reads
 * an XML configuration and takes the component and interface names from the request path. It then
 * creates each configured component by reflection, with its enabled providers. The other
 * constructor takes ready-made components instead. Each ComponentContextAware component receives a
 * DefaultComponentContext holding its provider instances and the shared configuration properties.
 * Providers are cached by name, so one referenced by several components, or nested in other
 * providers, is created once per context. Callers then read components by type with getComponents
 * and the interface configuration with getConfig.
 */
package com.torrerio.server.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.HostType;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.ItemNotFoundException;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.impl.XMLConfigImpl;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.util.ResourceManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 默认的接口上下文类
 *
 */
public class DefaultInterfaceContext implements InterfaceContext {

	/**
	 * 接口对应的组件对象列表
	 */
	private List<Object> components = new ArrayList<Object>();
	
	/**
	 * 接口对应的配置项
	 */
	private Config config = null;
	
	/**
	 * Provider Instance cache
	 */
	private Map<String, Object> providerCache = new HashMap<String, Object>();
	
	/**
	 * Set from the interface name found in the URL, or passed to the first constructor; getConfig
	 * reads its config object.
	 */
	private InterfaceSetting interfaceSetting = null;
	
	/**
	 * Reloaded from config on every addComponent call; getProvider and copyProperties read it, so
	 * it must be set before any provider is built.
	 */
	private Map<String, String> properties;

	/**
	 * 本地化字符串资源管理对象
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.impl.ServiceBeanBuilder");

	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

	private static LocLogger logger = loggerFactory.getLocLogger(DefaultComponentContext.class);

	/**
	 * 构造函数
	 * 
	 * @param iSetting
	 *            接口配置项
	 * @param components
	 *            组件对象列表
	 */
	public DefaultInterfaceContext(InterfaceSetting iSetting, List<Object> components) {
		// The list is copied, so later changes to the caller's list do not reach this context; on
		// null the empty list from the field initialiser stays.
		this.interfaceSetting = iSetting;
		if (components != null) {
			this.components = new ArrayList<Object>();
			this.components.addAll(components);
		}
	}

	/**
	 * 构造函数
	 * 
	 * @param configFileName
	 *            配置文件全路径
	 * @param url
	 *            请求URL
	 */
	public DefaultInterfaceContext(String configFileName, URL url) throws InvalidConfigException,
			ItemNotFoundException {
		if (configFileName == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument
					.name(), "filePath"));
		}
		if (url == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument
					.name(), "url"));
		}
		// config must be set here, before addComponent and getProvider run, since both read it.
		this.config = new XMLConfigImpl(configFileName);
		// 获取所有的HostInfo信息
		List<HostInfo> hostInfos = config.getHostInfos();
		String uri_base = null;

		// Only the first WEBAPP host with a non-null uriBase counts; with none, uri_base stays
		// null and the path is read without a base prefix.
		if (hostInfos != null) {
			for (HostInfo hostInfo : hostInfos) {
				if (hostInfo != null && HostType.WEBAPP.equals(hostInfo.hostType)
						&& hostInfo.uriBase != null) {
					uri_base = hostInfo.uriBase;
					break;
				}
			}
		}

		// 从请求URL中获取组件和接口信息
		String componentName = null;
		String interfaceName = null;

		try {
			// getPath gives only the decoded path, so any query string or fragment is ignored.
			String path = url.toURI().getPath(); // path:
													// /services/mapping/suzhou/data.json
			if (path.startsWith("/")) {
				path = path.substring(1);
			}
			// With fewer than three segments both names stay null and are passed as null to the
			// config lookups below.
			String[] names = path.split("/"); // names: services mapping suzhou
												// data.json
			if (names.length >= 3) {
				// 未匹配到uri_base时，索引停在倒数第二段
				int componentIndex;
				// Scanning starts at segment 0 (the index is 1 when uri_base is null) and stops
				// before the last two, so a component and an interface segment always remain after
				// the index.
				for (componentIndex = null != uri_base ? 0 : 1; null != uri_base && componentIndex < names.length - 2; componentIndex++) {
					String name = names[componentIndex];
					if (uri_base.indexOf("/" + name) != -1) {
						componentIndex += uri_base.split("/").length - 1;
						break;
					}
				}

				// An index past the end of names throws here, and the catch below reports it as an
				// illegal URL format.
				componentName = names[componentIndex];
				interfaceName = names[componentIndex + 1];
			}
		} catch (Exception e) {
			// Every failure in the parsing block, including a malformed URI from toURI, becomes an
			// IllegalArgumentException that keeps the cause.
			throw new IllegalArgumentException(resourceManager
					.getMessage(Resource.IllegalUrlFormat.name()), e);
		}
		// 拼装接口上下文中的组件对象列表各组件对象
		List<ComponentSetting> componentSettings = config.getComponentSettings(componentName);
		// The single-setting lookup is tried only when the list lookup returns null, not when it
		// returns an empty list.
		if (componentSettings != null) {
			for (ComponentSetting componentSetting : componentSettings) {
				if (componentSetting != null) {
					addComponent(componentSetting);
				}
			}
		} else {
			ComponentSetting componentSetting = config.getComponentSetting(componentName);
			if (componentSetting != null) {
				addComponent(componentSetting);
			}
		}
		// 设置当前接口的配置项对象
		this.interfaceSetting = config.getInterfaceSetting(interfaceName);
	}

	/**
	 * Builds one component: resolves its provider names to settings, obtains each enabled provider
	 * through getProvider, wraps them in a DefaultComponentContext and instantiates the component
	 * type. If the component class cannot be created it is skipped, but its providers are already
	 * built and cached.
	 */
	private void addComponent(ComponentSetting componentSetting) {
		// 所有属性共有，一起获取
		properties = config.getProperties();
		// 根据组件配置名称获取配置项对象
		List<ProviderSetting> providerSettings = config.getProviderSettings(componentSetting.providers);
		// 创建新的对象，并放入组件列表中
		List<Object> providerBeans = new ArrayList<Object>();
		if (providerSettings != null) {
			for (ProviderSetting providerSetting : providerSettings) {
				// Disabled providers are left out of this component's list; nested providers
				// resolved in getProvider are not checked for enabled.
				if (providerSetting.enabled) {
					providerBeans.add(getProvider(providerSetting));
				}
			}
		}
		// create new componentContext object, prepare for create component
		// object
		DefaultComponentContext componentContext = new DefaultComponentContext(componentSetting,
				providerBeans, properties);
		// createInstance returns null when the class is missing or has no usable no-argument
		// constructor, after logging a warning.
		Object componentObject = createInstance(componentSetting.type);
		if (componentObject != null) {
			// A component that does not implement ComponentContextAware is still added, but
			// without a context.
			if (componentObject instanceof ComponentContextAware) {
				((ComponentContextAware) componentObject).setComponentContext(componentContext);
			}
			this.components.add(componentObject);
		}
	}

	/**
	 * Nested providers are resolved first, depth-first, so each inner instance exists before the
	 * outer context is built. A null result from a failed instantiation is cached too, and later
	 * lookups of that name return null without retrying.
	 */
	private Object getProvider(ProviderSetting providerSetting) {
		Object pvdObject = null;
		if (!providerCache.containsKey(providerSetting.name)) {
			List<Object> innerProviders = null;
			if (providerSetting.innerProviders != null) {
				innerProviders = new ArrayList<Object>();
				for (String innerProviderRef : providerSetting.innerProviders) {
					ProviderSetting innerProviderSetting = config
							.getProviderSetting(innerProviderRef);
					if (innerProviderSetting != null) {
						innerProviders.add(getProvider(innerProviderSetting));
					}
				}
			}
			DefaultProviderContext providerContext = new DefaultProviderContext(providerSetting,
					innerProviders, properties);
			// prop object is shared between all of components and providers,
			// DefaultProviderContext will copy it
			providerContext.setProperties(copyProperties());
			pvdObject = createInstance(providerSetting.type);
			if (pvdObject instanceof ProviderContextAware) {
				((ProviderContextAware) pvdObject).setProviderContext(providerContext);
			}
			providerCache.put(providerSetting.name, pvdObject);
		} else {
			pvdObject = providerCache.get(providerSetting.name);
		}
		return pvdObject;
	}

	/**
	 * Shallow copy of the shared properties; it needs properties to be set already, which
	 * addComponent does before calling getProvider.
	 */
	private Map<String, String> copyProperties() {
		Map<String, String> prop = new HashMap<String, String>();
		prop.putAll(this.properties);
		return prop;
	}

	/**
	 * 装载组件对象类
	 * 
	 * @param typeName
	 *            类全名
	 * @return 类
	 */
	private Class loadClass(String typeName) {
		// A null or empty name returns null without logging anything.
		if (typeName != null && typeName.length() > 0) {
			try {
				return Class.forName(typeName);
			} catch (ClassNotFoundException e) {
				logger.warn(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * 创建组件实例
	 * 
	 * @param className
	 *            组件类型全名
	 * @return 组件实例
	 */
	private Object createInstance(String className) {
		Class componentClass = loadClass(className);
		if (componentClass != null) {
			return instantiate(componentClass);
		}
		return null;
	}

	/**
	 * 利用指定的类，生成组件实例
	 * 
	 * @param componentClass
	 *            组件类
	 * @return 组件实例
	 */
	private Object instantiate(Class componentClass) {
		Object component = null;
		try {
			// Needs an accessible no-argument constructor; any exception, including one thrown by
			// the constructor, is logged and yields null.
			component = componentClass.newInstance();
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}
		return component;
	}

	/**
	 * 设置组件对象列表
	 * 
	 * @param components
	 *            组件对象列表
	 */
	protected final void setComponents(List<Object> components) {
		// A null argument keeps the current list; otherwise the given list is copied.
		if (components != null) {
			this.components = new ArrayList<Object>();
			this.components.addAll(components);
		}
	}

	/**
	 * 设置接口配置项对象
	 * 
	 * @param iSetting
	 *            接口配置项
	 */
	protected final void setInterfaceSetting(InterfaceSetting iSetting) {
		this.interfaceSetting = iSetting;
	}

	@Override
	public final <T> List<T> getComponents(Class<T> clz) {
		if (clz == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument
					.name(), "clz"));
		}
		List<T> componentList = new ArrayList<T>();
		if (this.components != null) {
			for (Object component : this.components) {
				if (component != null && clz.isAssignableFrom(component.getClass())) {
					componentList.add(clz.cast(component));
				}
			}
		}
		return componentList;
	}

	@Override
	public <T> T getConfig(Class<T> clz) {
		if (clz == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument
					.name(), "clz"));
		}
		// Throws ClassCastException if the stored config is not a clz instance; returns null when
		// no setting or config is present.
		if (this.interfaceSetting != null && this.interfaceSetting.config != null) {
			return clz.cast(this.interfaceSetting.config);
		}
		return null;
	}

}

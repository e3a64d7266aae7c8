/*
 * Builds and hands out data providers for the data component. setDataProviderSettings replaces the
 * settings and rebuilds the shared provider list. For each setting, findImplementation finds an
 * implementation class by the setting's class name, and initProviders constructs it reflectively
 * with that setting. getProviders and getProvider read the list, filtering by type and by
 * selectors, while setProviders appends to it directly.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.resource.DataImplResource;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.DataProviderSetting;
import com.torrerio.services.components.spi.ProviderInfo;
import com.torrerio.services.components.spi.ProviderInfoResolver;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.ServiceDiscovery;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 数据组件上下文类，管理数据访问提供者的配置信息
 */
@Deprecated
public class DataContext implements ComponentContext {
	/**
	 * 设置数据组件的配置信息
	 * 
	 * @param config 数据组件配置信息
	 */
	public void setConfig(DataConfig config) {
		this.config = config;
	}

	/**
	 * 返回数据组件的配置信息
	 * 
	 * @return 数据组件配置信息
	 */
	public DataConfig getConfig() {
		return config;
	}

	/**
	 * 得到某个类型的服务类信息
	 *
	 * @param clz 服务类
	 * @return 服务类信息
	 */
	@Override
	public <T> T getConfig(Class<T> clz) {
		// A set config that is not an instance of clz throws ClassCastException from cast. An
		// unset config gives null.
		if (clz == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(DataImplResource.ARGUMENT_CLZ_NULL));
		}
		if (config != null) {
			return clz.cast(config);
		}
		return null;
	}

	/**
	 * 设置数据组件的配置信息
	 * 
	 * @param settings 数据配置信息list
	 */
	public void setDataProviderSettings(List<DataProviderSetting> settings) {
		// The settings are replaced, and providers built earlier are discarded before the
		// providers are built again.
		providerSettings.clear();
		providers.clear();
		providerSettings.addAll(settings);
		initProviders();
	}

	private void initProviders() {
		Object objRet;
		// Each setting is handled on its own: a failure is logged as a warning and the loop moves
		// on, so one bad setting yields no provider but leaves the others intact.
		for (DataProviderSetting setting : providerSettings) {
			objRet = null;
			try {
				// The lookup uses the setting's runtime class name, so a subclass of a listed
				// setting type finds no implementation unless it is listed itself.
				String strImp = findImplementation(setting.getClass().getName());
				if (strImp != null) {
					// getDeclaredConstructor needs a parameter of exactly the setting's runtime
					// class. A constructor declared with a supertype parameter is not found and
					// ends in NoSuchMethodException.
					Constructor<?> constructor = Class.forName(strImp).getDeclaredConstructor(setting.getClass());
					if (constructor != null) {
						objRet = constructor.newInstance(setting);
					}
					// An instance that is not a DataProvider is dropped without any log entry.
					if (objRet instanceof DataProvider) {
						providers.add((DataProvider) objRet);
					}
				} else {
					logger.warn(DataImplResource.DATACONTEXT_INIT_ARGUMENTTYPE_OBJECTNOTFOUND,
							(Object) setting.getClass().getName());
				}
			} catch (InstantiationException e) {
				logger.warn(DataImplResource.DATACONTEXT_INIT_INITIALIZE_FAILED, (Object) e.getMessage());
			} catch (IllegalAccessException e) {
				logger.warn(DataImplResource.DATACONTEXT_INIT_INITIALIZE_FAILED, (Object) e.getMessage());
			} catch (ClassNotFoundException e) {
				logger.warn(DataImplResource.DATACONTEXT_INIT_OBJECT_NOTEXIST, (Object) e.getMessage());
			} catch (IllegalArgumentException e) {
				logger.warn(DataImplResource.DATACONTEXT_INIT_ARGUMENT_ILLEGAL, (Object) e.getMessage());
			} catch (SecurityException e) {
				logger.warn(DataImplResource.DATACONTEXT_INIT_INITIALIZE_FAILED, (Object) e.getMessage());
			} catch (InvocationTargetException e) {
				logger.warn(DataImplResource.DATACONTEXT_INIT_INITIALIZE_FAILED, (Object) e.getMessage());
			} catch (NoSuchMethodException e) {
				logger.warn(DataImplResource.DATACONTEXT_INIT_INITIALIZE_FAILED, (Object) e.getMessage());
			}
		}
	}

	/**
	 * 返回数据服务提供者列表
	 * 
	 * @return 数据服务提供者列表
	 */
	public List<DataProvider> getProviders() {
		// A new list is returned on each call, so callers can change it without touching the held
		// providers.
		List<DataProvider> dataProviders = new ArrayList<>();
		if (providers != null) {
			dataProviders.addAll(providers);
		}
		return dataProviders;
	}

	@Override
	public <T> List<T> getProviders(Class<T> clz) {
		if (clz == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(DataImplResource.ARGUMENT_CLZ_NULL));
		}
		List<T> filterList = new ArrayList<>();
		if (providers != null) {
			// Filtering works by trying the cast. Example: with providers [A, B] where only A
			// implements clz, the result is [A], and B's ClassCastException is logged at info
			// level.
			for (Object provider : providers) {
				try {
					filterList.add(clz.cast(provider));
				} catch (Exception e) {
					logger.info(e.getMessage());
				}
			}
		}
		return filterList;
	}

	private String findImplementation(String paramType) {
		// Discovery runs anew for every setting. The first ProviderInfo whose paramType equals the
		// name wins, and no match gives null.
		List<ProviderInfo> providerInfos = new ServiceDiscovery().discover(new ProviderInfoResolver(),
				"META-INF/extensions/providers");
		String implementation = null;
		for (ProviderInfo providerInfo : providerInfos) {
			if (paramType.equals(providerInfo.getParamType())) {
				implementation = providerInfo.getImplementation();
				break;
			}
		}
		return implementation;
	}

	/**
	 * Get a service provider from the component context, satisfying the specified
	 * implementation class and selectors.
	 * 
	 * @param clz       The provider interface.
	 * @param selectors The selector collection.
	 * @return The selected provider.
	 */
	@Override
	public <T> T getProvider(Class<T> clz, List<ProviderSelector> selectors) {
		if (clz == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(DataImplResource.ARGUMENT_CLZ_NULL));
		}
		List<Object> providerList = new ArrayList<Object>();
		T result = null;
		// A provider is kept only if every selector accepts it. A null or empty selector list
		// keeps them all.
		for (Object provider : getProviders(clz)) {
			if (selectors != null) {
				boolean selected = true;
				for (ProviderSelector selector : selectors) {
					if (!selector.select(provider)) {
						selected = false;
						break;
					}
				}
				if (selected) {
					providerList.add(provider);
				}
			} else {
				providerList.add(provider);
			}
		}
		// Example: three matches and a random value of 7 pick index 7 % 3 = 1. No match leaves the
		// result null.
		if (providerList.size() > 0) {
			// Picks one match at random, which spreads load across equal providers. This relies on
			// the random value being non-negative.
			result = clz.cast(providerList.get(Tool.getRandom() % providerList.size()));
		}
		return result;
	}

	/**
	 * get the property by key
	 * 
	 * @param key property key
	 * @return property value of key
	 */
	@Override
	public String getProperty(String key) {
		return properties.get(key);
	}

	public void setProperties(java.util.Map<String, String> properties) {
		// Merges into the existing map, adding or overwriting keys but never removing them. A null
		// or empty map changes nothing.
		if (properties != null && properties.size() > 0) {
			this.properties.putAll(properties);
		}
	}

	public void setProviders(List<DataProvider> dataProviders) {
		// Appends without clearing. A later setDataProviderSettings call discards these providers
		// too.
		providers.addAll(dataProviders);

	}

	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.DataImplResource");
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
	private static LocLogger logger = loggerFactory.getLocLogger(DataContext.class);

	private DataConfig config = null;
	private List<DataProvider> providers = new ArrayList<DataProvider>();
	private List<DataProviderSetting> providerSettings = new ArrayList<DataProviderSetting>();
	private java.util.Map<String, String> properties = new HashMap<String, String>();

}

/*
 * Keeps a data service configuration, a list of data providers and a string property map, and
 * hands providers out by type. setDataProviderSettings replaces the settings and providers, then
 * builds each provider by finding an implementation class for the setting's class name through
 * service discovery and calling its constructor with the setting. getProviders(Class) filters the
 * stored providers by type, and getProvider narrows them by the selectors before picking one at
 * random. setProviders appends to the same list, so a later setDataProviderSettings call discards
 * providers added that way.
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
 * 数据服务的上下文。内容包括数据服务的配置信息和加载可用的数据源。
 * @see DataConfig 
 * @see DataProvider 
 * 
 * @deprecated 
 */
 @Deprecated
public class DataContext implements ComponentContext
{
	// 成员变量，实现代码中使用，不是潜在的被SPI加载。
		//system variables
	private DataConfig config = null;
	private List<DataProvider> providers = new ArrayList<DataProvider>();
	private List<DataProviderSetting> providerSettings = new ArrayList<DataProviderSetting>();
	
		//log variables
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.components.DataImplResource");
	private static LocLoggerFactory	loggerFactory	= new LocLoggerFactory(resourceManager);
	private static LocLogger		logger			= loggerFactory.getLocLogger(DataContext.class);
		
	/**
	 * 构造函数。
	 */
	public DataContext() {

	}

	/**
	 * 设置运行配置。
	 *
	 * @param config 运行配置
	 */
	public void setConfig(DataConfig config) {
		this.config = config;
	}

	/**
	 * 获取运行配置。
	 *
	 * @return 运行配置
	 */
	public DataConfig getConfig() {
		return this.config;
	}

	/**
	 * 设置数据提供者配置项给服务数据上下文。
	 * @param providerSettings 数据提供者配置
	 */
	public void setDataProviderSettings(List<DataProviderSetting> providerSettings) {
		// Replaces the settings wholesale and drops the providers built from the earlier ones.
		this.providerSettings.clear();
		this.providers.clear();
		this.providerSettings.addAll(providerSettings);
		loadProviders();
	}

	//通过ProviderSetting加载DataProvider。需要该类的具体子类提供DataProvider构造支持。
	private void loadProviders() {
		// setting
		for (DataProviderSetting providerSetting : this.providerSettings) {
			Object dataProvider = null;
			Constructor<?> ctor = null;
			try {
				// The lookup key is the setting's runtime class name, so a subclass of a setting
				// type needs its own discovery entry.
				String implementClassName = findProviderImplementation(providerSetting.getClass().getName());
				if (null != implementClassName) {
					// getDeclaredConstructor matches the parameter type exactly, so the
					// implementation must declare a constructor taking this setting class itself;
					// one taking a supertype raises NoSuchMethodException, which is logged and the
					// setting skipped.
					ctor = Class.forName(implementClassName).getDeclaredConstructor(providerSetting.getClass());
					if (null != ctor) {
						dataProvider = ctor.newInstance(providerSetting);
					}
					// An instance that is not a DataProvider is dropped without a log entry.
					if (dataProvider instanceof DataProvider) {
						providers.add((DataProvider) dataProvider);
					}
				} else {
					logger.warn(DataImplResource.DATACONTEXT_INIT_ARGUMENTTYPE_OBJECTNOTFOUND,
											providerSetting.getClass().getName());
					// 找不到实现类时停止加载后续配置项
					break;
				}
			} catch (InstantiationException e) {
				// Each reflective failure is logged and the loop goes on to the next setting,
				// unlike the missing-implementation case.
				logger.warn(DataImplResource.DATACONTEXT_INIT_INITIALIZE_FAILED, e.getMessage());
			} catch (IllegalAccessException e) {
				logger.warn(DataImplResource.DATACONTEXT_INIT_INITIALIZE_FAILED, e.getMessage());
			} catch (ClassNotFoundException e) {
				// 找不加载类的异常
				logger.warn(DataImplResource.DATACONTEXT_INIT_OBJECT_NOTEXIST, e.getMessage());
			} catch (IllegalArgumentException e) {
				// 参数非法异常
				logger.warn(DataImplResource.DATACONTEXT_INIT_ARGUMENT_ILLEGAL, e.getMessage());
			} catch (SecurityException e) {
				// 安全异常
				logger.warn(DataImplResource.DATACONTEXT_INIT_INITIALIZE_FAILED, e.getMessage());
			} catch (InvocationTargetException e) {
				logger.warn(DataImplResource.DATACONTEXT_INIT_INITIALIZE_FAILED, e.getMessage());
			} catch (NoSuchMethodException e) {
				logger.warn(DataImplResource.DATACONTEXT_INIT_INITIALIZE_FAILED, e.getMessage());
			}  
		}
	}

	/**
	 * 获取数据上下文中的数据提供者。
	 * @return 数据提供者集合。
	 */
	public List<DataProvider> getProviders() {
		// Returns a copy, so callers can change the list without touching the stored providers.
		List<DataProvider> providers = new ArrayList<DataProvider>();
		if (this.providers != null) {
			providers.addAll(this.providers);
		}
		return providers;
	}

	//配置文件中参数与具体的Provider实现类对应，使用ServiceDiscovery加载。
	private String findProviderImplementation(String paramterType) {
		String implementation = null;
		// Discovery runs on every call, so once per setting while loading; the first entry whose
		// parameter type equals the name wins, and null means none matched.
		List<ProviderInfo> providerInfos = new ServiceDiscovery().discover(new ProviderInfoResolver(),
																									 "META-INF/extensions/providers");
		for (ProviderInfo sp : providerInfos) {
			if (paramterType.equals(sp.getParamType())) {
				implementation = sp.getImplementation();
				break;
			}
		}
		return implementation;
	}

	@Override
	public <T> T getConfig(Class<T> clz) {
		// clz.cast throws ClassCastException when the stored config is not of the requested type;
		// a null config returns null for any type.
		if (clz == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(DataImplResource.ARGUMENT_CLZ_NULL));
        }
		if (this.config != null) {
			return clz.cast(this.config);
		} else {
			return null;
		}
	}

	/**
	 * 随机从providers中选择一个泛型实例。
	 * 参数 selectors 是过滤器，对返回的 provider 进行过滤，selectors 中所有 ProviderSelector，
	 * select(provider) 返回为 true
	 * 
	 * @param clz 指定的数据提供者类型
	 * @param selectors 数据提供者过滤的选择器
	 * @return 返回根据指定类型和过滤的条件得到泛型数据提供者实例
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProvider(Class<T> clz, List<ProviderSelector> selectors) {
		if (clz == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(DataImplResource.ARGUMENT_CLZ_NULL));
        }
		List<Object> objList = new ArrayList<Object>();
		Object t = null;
		// Candidates are the providers castable to clz; with selectors, one is kept only if every
		// selector accepts it, and an empty selector list keeps all of them.
		for (Object provider : getProviders(clz)) {
			if (selectors != null) {
				boolean rejected = false;
				for (final ProviderSelector selector : selectors) {
					if (!selector.select(provider)) {
						rejected = true;
						break;
					}
				}
				if (!rejected) {
					objList.add(provider);
				}
			} else {
				objList.add(provider);
			}
		}
		if (objList.size() > 0) {
			// The cast applies to the random value before the modulo: with three candidates a
			// value of 7 picks index 1; with no candidates the result is null.
			t = objList.get((int) Tool.getRandom() % objList.size());
		}
		return (T) t;
	}

	/**
	 * 获取数据上下文中指定类型的数据提供者集合。返回的集合不会修改原集合中的内容。
	 * @param <T> 数据提供者的范型类型，必须派生自DataProvider。
	 * @param clz 指定类型。
	 * @return 指定类型的数据提供者集合。
	 */
	@Override
	public <T> List<T> getProviders(Class<T> clz) {
		if (clz == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(DataImplResource.ARGUMENT_CLZ_NULL));
        }
		List<T> providers = new ArrayList<T>();
		if (this.providers != null) {
			for (Object provider : this.providers) {
				try {
					// Class.cast throws ClassCastException for providers of another type; it is
					// caught and logged at info level, so those providers are skipped instead of
					// failing the call.
					T v = clz.cast(provider);
					providers.add(v);
				} catch (Exception e) {
					logger.info(e.getMessage());
				}
			}
		}
		return providers;
	}

	/**
	 * 设置属性项。
	 * @param properties 属性项
	 */
	public void setProperties(java.util.Map<String, String> properties) {
		// Null or empty maps are ignored; keys already present are overwritten by the new values.
		if (null != properties && properties.size() >0){
		this.properties.putAll(properties);
		}
	}
   
	/**
	 * 设置providers集合。
	 * @param providers 提供者集合
	 */
	public void setProviders( List<DataProvider> providers ) {
		this.providers.addAll(providers);
	}
	
	
	/**
	 * 获取属性项。
	 * @param key 属性项名字
	 * @return 返回与该属性项名字对应的属性值
	 */
	public String getProperty(String key){
		// Returns null for a key that was never set.
		return this.properties.get(key);
	}
   
   
	private java.util.Map<String, String> properties = new HashMap<String, String>();
	
}

/*
 * Holds what one provider sees at runtime: its ProviderSetting, the provider objects nested in it,
 * and a map of string properties. getConfig casts the setting's config object to the requested
 * type, getProviders casts each nested provider, and getProperty looks up a trimmed key. The
 * constructors and setters copy incoming lists and maps into collections this object owns.
 */
package com.torrerio.server.impl;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 默认的RuntimeProvider上下文类
 * 
 */
public final class DefaultProviderContext implements ProviderContext {

	/**
	 * 当前RuntimeProvider配置项
	 */
	private ProviderSetting setting = null;

	/**
	 * 嵌套的RuntimeProvider
	 */
	private List<Object> providers = null;

	/**
	 * properties 
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	/**
	 * 本地化字符串资源管理对象
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.impl.ServiceBeanBuilder");

	/**
	 * 构造函数
	 * 
	 * @param providerSetting
	 *            provider配置项
	 */
	public DefaultProviderContext(ProviderSetting providerSetting, Map<String, String> properties) {
		// With no nested providers the list stays null, and getProviders then returns an empty
		// list.
		this(providerSetting, null, properties);
	}

	/**
	 * 构造函数
	 * 
	 * @param providerSetting
	 *            provider配置项
	 * @param providers
	 *            需要嵌套provider对象列表
	 */
	public DefaultProviderContext(ProviderSetting providerSetting, List<Object> providers, Map<String, String> properties) {
		this.setting = providerSetting;
		// A null list leaves providers null; getProviders treats that as empty.
		if (providers != null) {
			this.providers = new ArrayList<Object>();
			this.providers.addAll(providers);
		}
		this.setProperties(properties);
	}

	/**
	 * Clears the old list, which this object owns, before replacing it with a copy or with null.
	 */
	protected void setProviders(List<Object> providers) {
		if (this.providers != null) {
			this.providers.clear();
		}
		this.providers = null;
		if (providers != null) {
			this.providers = new ArrayList<Object>();
			this.providers.addAll(providers);
		}
	}

	/**
	 * 获取configuration item
	 * 
	 * @return 返回configuration item
	 */
	@Override
	public <T> T getConfig(Class<T> clz) {
		if (clz == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument
					.name(), "clz"));
		}
		if (this.setting != null && this.setting.config != null) {
			return clz.cast(this.setting.config);
		}
		return null;
	}

	/**
	 * A null setting is ignored and the previous one is kept.
	 */
	public void setConfig(ProviderSetting providerSetting) {
		if (providerSetting == null) {
			return;
		}
		this.setting = providerSetting;
	}

	/**
	 * 该函数获取runtime provider配置项中定义的组件内部配置的嵌套的组件。
	 * 由于嵌套的组件的类型只有在配置文件中配置了由框架中的解释
	 * 器进行完整性的检查，因此不需要在该函数中进行类型匹配，即使在类型不匹配是框架中的解释器初始没有检查到，在后续进行函数调用的时候同样会发生类型不匹配异常。
	 */
	@Override
	public <T> List<T> getProviders(Class<T> clz) {
		List<T> providers = new ArrayList<T>();
		if (this.providers != null) {
			for (Object provider : this.providers) {
				// A null element passes the cast; the first element of another type throws
				// ClassCastException and no list is returned.
				providers.add(clz.cast(provider));
			}
		}
		return providers;
	}

	/**
	 * Clearing first means null leaves the map empty and no key from an earlier call survives.
	 */
	public void setProperties(Map<String, String> properties) {
		this.properties.clear();
		if(properties == null) return;
		this.properties.putAll(properties);
	}

	@Override
	public String getProperty(String propname) {
		if(propname == null) return null;
		// Only the lookup key is trimmed; stored keys are used as given, so "a " finds "a" but not
		// " a".
		propname = propname.trim();
		return properties.get(propname);
	}

}

/*
 * Finds layer extension plugins through the JDK ServiceLoader. Lookups are keyed by the plugin
 * name stored in a parameter map under PLUGIN_NAME.name, and each call reloads the providers.
 */
package com.torrerio.mapping;

import com.torrerio.data.Parameter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

public class LayerExtensionPluginFactory {
	/**
	 * Its name field is the map key for the plugin name that getPlugin reads and createUGCInstance
	 * writes.
	 */
	public static final Parameter<String> PLUGIN_NAME = new Parameter<String>("layer extension plugin name", String.class, "layer extension plugin name", true, null);
	
	public static final Parameter<String> DB_TABLE_NAME = new Parameter<String>("layer extension database table name", String.class, "layer extension database table name", true, null);

	public String[] getParamtersInfo() {
		return new String[] { PLUGIN_NAME.name };
	}

	/**
	 * Returns the names of every provider found, in ServiceLoader iteration order; it is empty if
	 * none are registered.
	 */
	public static String[] getPlugins() {
		ServiceLoader<LayerExtensionPlugin> serviceLoader = ServiceLoader.load(LayerExtensionPlugin.class);
		List<String> list = new ArrayList<String>();
		Iterator<LayerExtensionPlugin> i = serviceLoader.iterator();
		LayerExtensionPlugin plugin = null;
		while (i.hasNext()) {
			plugin = i.next();
			list.add(plugin.getPluginName());
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Returns the first provider whose name equals the requested one. Returns null if no provider
	 * matches or the name key is absent.
	 */
	public static LayerExtensionPlugin getPlugin(java.util.Map<String, Serializable> params) throws IOException {
		String pluginName = (String) params.get(PLUGIN_NAME.name);
		ServiceLoader<LayerExtensionPlugin> serviceLoader = ServiceLoader.load(LayerExtensionPlugin.class);
		Iterator<LayerExtensionPlugin> i = serviceLoader.iterator();
		LayerExtensionPlugin plugin=null;
		while (i.hasNext()) {
			plugin = i.next();
			if (plugin.getPluginName().equals(pluginName)) {
				return plugin;
			}
		}
		return null;

	}

	@SuppressWarnings("rawtypes")
	protected static <T> T lookup(Parameter param, java.util.Map<Parameter, Serializable> params, Class<T> target) throws IOException {
		Object o = param.find(params);
		if (o == null) {
			return (T) param.getDefaultValue();
		}
		return (T) o;
	}
}

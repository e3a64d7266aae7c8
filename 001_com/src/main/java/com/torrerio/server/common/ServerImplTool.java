/*
 * Static helpers used when building the server from its configuration. They copy provider and
 * component settings, fill the settings' replaceable config values from global properties, check
 * component licences, and parse comma-separated lists and "component/interface" instance names.
 * Setting copies get their config object rebuilt from its XML node form. Global properties are
 * applied through ConfigClass and ReplaceableSetting, so existing non-empty values are kept and
 * the contextPath placeholder is expanded.
 */
package com.torrerio.server.common;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.Component;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTransformUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;

import org.apache.commons.lang.StringUtils;

/**
 * 实现ServerImpl的静态工具类，提供通用方法.
 */
public class ServerImplTool {
	public static final char SEPARATOR_CHAR = ',';

	private ServerImplTool() {

	}

	/**
	 * 深拷贝ProviderSetting
	 *
	 */
	public static ProviderSetting deepCopyProviderSetting(ProviderSetting providerSetting) {
		// copy() runs first and then only its config is replaced, so every other field is whatever
		// copy() produced.
		ProviderSetting copy = providerSetting.copy();
		copy.config = copyConfig(copy.config);
		return copy;
	}

	/**
	 * 深拷贝ComponentSetting
	 *
	 */
	public static ComponentSetting deepCopyComponentSetting(ComponentSetting componentSetting) {
		ComponentSetting copy = componentSetting.copy();
		copy.config = copyConfig(copy.config);
		return copy;
	}

	private static Object copyConfig(Object config) {
		if (config == null) {
			return null;
		}
		Class clz = config.getClass();
		// The config is written to a node under the alias "config" with its own class, then read
		// back with the same alias and class into an object of that class.
		return XMLTransformUtils.fromNode(XMLTransformUtils.toNode(config, new String[] { "config" },
				new Class[] { clz }), new String[] { "config" }, new Class[] { clz });
	}

	/**
	 * 把属性中的占位符/{contextPath}替换为contextPath（一般为/iserver）
	 * 
	 */
	public static void setReplaceableFieldWithGlobalProperty(ProviderSetting pa,
			Map<String, String> globalProperty) {
		applyGlobalProperties(pa.config, globalProperty);
	}

	/**
	 * 用全局属性设置ComponentSetting配置中的可替换项
	 * 
	 */
	public static void setReplaceableFieldWithGlobalProperty(ComponentSetting ca,
			Map<String, String> globalProperty) {
		applyGlobalProperties(ca.config, globalProperty);
	}

	/**
	 * 判断组件是否合法
	 *
	 */
	public static boolean isComponentLegal(ComponentSetting componentSetting) {
		// Express licences allow every component type without further checks.
		if (ServerLicenseChecker.isExpress()) {
			return true;
		}
		boolean isLegal = true;
		// Type names are compared ignoring case, and any type not named here is legal.
		if ("com.torrerio.services.components.impl.RealspaceImpl"
				.equalsIgnoreCase(componentSetting.type)) {
			isLegal = LicenseChecker.isAllowed(LicenseType.SPACE) ? true : false;
		} else if ("com.torrerio.services.components.impl.TransportationAnalystImpl"
				.equalsIgnoreCase(componentSetting.type)) {
			// The enterprise and professional editions are passed with the network module to
			// LicenseChecker.isAllowed, which decides the result. The spatial branch below does
			// the same with the spatial module.
			List<LicenseType> types = new ArrayList<LicenseType>();
			types.add(LicenseType.ENTERPRISE);
			types.add(LicenseType.PROFESSIONAL);
			isLegal = LicenseChecker.isAllowed(types, LicenseType.NETWORK) ? true : false;
		} else if ("com.torrerio.services.components.impl.SpatialAnalystImpl"
				.equalsIgnoreCase(componentSetting.type)) {
			List<LicenseType> types = new ArrayList<LicenseType>();
			types.add(LicenseType.ENTERPRISE);
			types.add(LicenseType.PROFESSIONAL);
			isLegal = LicenseChecker.isAllowed(types, LicenseType.SPATIAL) ? true : false;
		}
		return isLegal;
	}

	private static void applyGlobalProperties(Object object, Map<String, String> globalProperty) {
		if (object == null) {
			return;
		}
		Class<?> clz = object.getClass();
		ConfigClass cc = new ConfigClass(clz);
		for (ReplaceableSetting setting : cc.getReplaceableFields()) {
			// A property name missing from the map passes null; setValue then keeps a non-empty
			// existing value or writes the context path.
			setting.setValue(object, globalProperty.get(setting.getPropertyName()));
		}

	}

	/**
	 * 根据Component类来判断它的类型
	 *
	 */
	public static String getComponentType(Class<?> componentClass) {
		Component component = Tool.getAnnotation(componentClass, Component.class);
		String type = null;
		// An annotation with an empty type falls back to the simple class name, so an unannotated
		// class MapImpl gives "MapImpl".
		if (component != null && !StringUtils.isEmpty(component.type())) {
			type = component.type();
		} else {
			type = componentClass.getSimpleName();
		}
		return type;
	}

	/**
	 * 根据组件接口的类来判断组件对外提供的协议
	 *
	 */
	public static String[] getProtocolsFromInterfaceClass(Class<?> interfaceClass) {
		final Protocol p = Tool.getAnnotation(interfaceClass, Protocol.class);
		List<String> values = new ArrayList<String>();
		if (p != null) {
			final String[] names = p.names();
			if (names != null) {
				for (String name : names) {
					// Empty names are dropped and the rest trimmed; if none are left, the
					// interface's simple name is the only protocol.
					if (StringUtils.isNotEmpty(name)) {
						values.add(name.trim());
					}
				}
			}
		}
		return values.size() == 0 ? new String[] { interfaceClass.getSimpleName() } : values
				.toArray(new String[values.size()]);
	}

	/**
	 * 根据实例名称得到组件名称集合
	 *
	 */
	public static Set<String> getComponentNamesFromInstanceNames(
			Collection<String> instanceNames) {
		final Set<String> components = new HashSet<String>();

		for (final String instanceName : instanceNames) {
			// StringUtils.split treats adjacent separators as one and drops empty tokens, so only
			// names with exactly two parts count. "map/rpc" and "map//rpc" add "map", while
			// "config" and "map/rpc/x" add nothing.
			String[] strings = StringUtils.split(instanceName, '/');
			if (strings != null && strings.length == 2) {
				components.add(strings[0]);
			}
		}
		return components;
	}

	/**
	 * 根据实例名称去掉接口名称
	 *
	 */
	public static String removeInterfaceNames(String instanceNames, Collection<String> interfaceNames) {
		String[] names = StringUtils.split(instanceNames, SEPARATOR_CHAR);
		if (names == null || names.length == 0) {
			// A null or empty list gives an empty string.
			return "";
		} else {
			List<String> list = new ArrayList<String>(Arrays.asList(names));
			// removeAll drops every occurrence, so "rpc,file,rpc,json" minus [rpc] gives
			// "file,json", with the order kept.
			list.removeAll(interfaceNames);
			return StringUtils.join(list, SEPARATOR_CHAR);
		}
	}

	/**
	 * 如果instanceNames是''、getCenter/rpc、config、getCenter/rpc?format=xml
	 * 其中的一个，返回的组件实例名称集合中仅包含getCenter。
	 *
	 */
	public static Set<String> getComponentNamesFromInstanceNames(String[] instanceNames) {
		return getComponentNamesFromInstanceNames(Arrays.asList(instanceNames));
	}

	/**
	 * 传入getCenter/rpc、SuperMap/rpc类似的instanceNames，将返回包含rpc的接口名称集合
	 *
	 */
	public static Set<String> getInterfaceNamesFromInstanceNames(String[] instanceNames) {
		final Set<String> interfaceNames = new HashSet<String>();

		// Uses the same splitting rule as for component names but keeps the second part, so
		// "map/rpc" gives "rpc".
		for (final String instanceName : Arrays.asList(instanceNames)) {
			String[] strings = StringUtils.split(instanceName, '/');
			if (strings != null && strings.length == 2) {
				interfaceNames.add(strings[1]);
			}
		}
		return interfaceNames;
	}

	/**
	 * 给定instanceNames和interfaceNames 从instanceNames中移除interfaceNames
	 *
	 * @param interfaceNames
	 * @param instanceNames
	 * @return 移除后剩下的interfaceNames，使用逗号","分隔
	 */
	public static String removeInterfaceNames(String instanceNames, String[] interfaceNames) {
		return removeInterfaceNames(instanceNames, Arrays.asList(interfaceNames));
	}

	/**
	 * 在instanceNames集合中添加interfaceNames集合，并去除重复项
	 *
	 * @param interfaceNames
	 * @return 添加后的结果，使用逗号","分隔
	 */
	public static String addInterfaceNames(String instanceNames, Collection<String> interfaceNames) {
		String[] names = StringUtils.split(instanceNames, SEPARATOR_CHAR);
		Set<String> set;
		if (names == null || names.length == 0) {
			set = new HashSet<String>(interfaceNames.size());
		} else {
			set = new HashSet<String>(Arrays.asList(names));
		}
		// Going through a HashSet removes duplicates but loses order, so "rpc,file" plus [file,
		// json] gives the three names in set iteration order.
		set.addAll(interfaceNames);
		return StringUtils.join(set, SEPARATOR_CHAR);

	}

	/**
	 * 在instanceNames集合中添加interfaceNames集合，并去除重复项
	 *
	 * @param interfaceNames
	 * @return 添加后的结果，使用逗号","分隔
	 */
	public static String addInterfaceNames(String instanceNames, String[] interfaceNames) {
		return addInterfaceNames(instanceNames, Arrays.asList(interfaceNames));
	}

	/**
	 * 根据组件名称聚合实例(interface)名称。比如存在一些实例名称为
	 * SuperMap/rpc、SuperMap/file、Rail/rpc、Rail/rpc?format=xml, 则返回SuperMap ->
	 * (rpc,file), Rail->(rpc,rpc?format=xml);
	 *
	 */
	public static Map<String, Collection<String>> groupInterfaceNameByComponentName(
			String[] instanceNames) {
		final Map<String, Collection<String>> componentNameToInterfaceNames = new HashMap<String, Collection<String>>();

		for (final String instanceName : instanceNames) {
			String[] strings = StringUtils.split(instanceName, '/');
			// Uses the same two-part rule, grouping by the first part into sets so repeated
			// interfaces collapse: map/rpc, map/rpc and map/file give map -> {rpc, file}.
			if (strings != null && strings.length == 2) {
				Collection<String> interfaceNames = componentNameToInterfaceNames.get(strings[0]);
				if (interfaceNames == null) {
					interfaceNames = new HashSet<String>();
					componentNameToInterfaceNames.put(strings[0], interfaceNames);
				}
				interfaceNames.add(strings[1]);
			}
		}
		return componentNameToInterfaceNames;
	}

	/**
	 * 用于destroy解析配置文件时生成的HttpServlet。
	 *
	 */
	public static void destroyHttpServlet(Object servlet) {
		// Anything other than an HttpServlet, null included, is ignored.
		if (servlet instanceof HttpServlet) {
			HttpServlet httpServlet = (HttpServlet) servlet;
			httpServlet.destroy();
		}

	}

	/**
	 * 从具体的providerSettingNames获取ProviderSetting集合
	 *
	 * @param providerNames
	 *            具体的ProviderSetting的值或者ProviderSetting的类型(type值与name值)，使用逗号","分隔
	 * @param config
	 *            已经从配置文件中加载的数据
	 */
	public static List<ProviderSetting> getProviderSettings(String providerNames, Config config) {
		String[] sptedNames = StringUtils.split(providerNames, SEPARATOR_CHAR);
		List<ProviderSetting> providerSettings = new ArrayList<ProviderSetting>();

		// Exact lookups for each name come first in the list, followed by all settings the group
		// lookup returns for each name, in the order the names appear.
		for (String name : sptedNames) {
			ProviderSetting ps = config.getProviderSetting(name);
			if (ps != null) {
				providerSettings.add(ps);
			}
		}
		for (String name : sptedNames) {
			List pss = config.getProviderSettings(name);
			if (pss != null) {
				providerSettings.addAll(pss);
			}
		}
		return providerSettings;
	}
}

/*
 * Static helpers for provider and component settings: deep copying, filling replaceable config
 * fields from a map of global properties, and checking the license a component type needs.
 * Substitution goes through ConfigClass, which lists a config class's replaceable fields, and
 * ReplaceableSetting.setValue, which writes each value.
 */
package com.torrerio.server.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.XMLTransformUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * server impl 的工具类，包括多种方法，复制配置文件和属性替换等
 * 
 * 
 */
public class ServerImplTool {

	private ServerImplTool() {}

	/**
	 * 深度复制提供程序配置对象
	 * 主要包括提供程序设置的配置信息复制
	 * 
	 * @param setting
	 *            提供程序设置
	 * @return 复制后的对象
	 */
	public static ProviderSetting deepCopyProviderSetting(ProviderSetting setting) {
		// The setting is copied first, then its config is replaced by a copy made through an XML
		// round trip.
		ProviderSetting copied = setting.copy();
		copied.config = copyConfig(copied.config);
		return copied;
	}

	/**
	 * 深度复制部件配置对象
	 * 主要包括部件配置的配置信息复制
	 * @param setting
	 *            部件设置
	 * @return 复制的对象
	 */
	public static ComponentSetting deepCopyComponentSetting(ComponentSetting setting) {
		ComponentSetting copied = setting.copy();
		copied.config = copyConfig(copied.config);
		return copied;
	}


	/**
	 * 复制配置信息
	 * @param config
	 * 			  配置对象
	 * @return 复制后的配置对象，如果{@code config}为null,则为null
	 */
	private static Object copyConfig(Object config) {
		if (config == null) {
			return null;
		}

		Class<?> clz = config.getClass();
		// The runtime class is used both to write and to read back the node under the element name
		// config, so the result keeps the concrete class.
		return XMLTransformUtils.fromNode(XMLTransformUtils.toNode(config, new String[] { "config" },
				new Class[] { clz }), new String[] { "config" }, new Class[] { clz });
	}


	/**
	 * 替换提供程序配置对象中{@link ReplaceableField}标记的字段
	 * @param providerSetting
	 * 			提供程序设置
	 * @param globalProperties
	 * 			  全局替换属性
	 */
	public static void setReplaceableFieldWithGlobalProperty(ProviderSetting providerSetting,
			Map<String, String> globalProperties) {
		Object config = providerSetting.config;
		applyGlobalProperties(config, globalProperties);

	}

	/**
	 * 替换部件配置对象中{@link ReplaceableField}标记的字段
	 * @param componentSetting
	 * 			部件配置
	 * @param globalProperties
	 * 			全局替换属性
	 */
	public static void setReplaceableFieldWithGlobalProperty(ComponentSetting componentSetting,
			Map<String, String> globalProperties) {
		Object config = componentSetting.config;
		applyGlobalProperties(config, globalProperties);
	}

	/**
	 * 判断部件是否合法
	 */
	public static boolean isComponentLegal(ComponentSetting component){
		boolean isLegal = false;
		// Types are compared ignoring case against fixed implementation class names; any other
		// type, including null, is legal without a license check.
		if("com.torrerio.services.components.impl.DataImpl".equalsIgnoreCase(component.type)){
			//Data需要企业版
			isLegal = LicenseChecker.isAllowed(LicenseType.ENTERPRISE);
		}else if("com.torrerio.services.components.impl.RealspaceImpl".equalsIgnoreCase(component.type)){
			//realspace需要space板
			isLegal = LicenseChecker.isAllowed(LicenseType.SPACE);
		}else if("com.torrerio.services.components.impl.TransportationAnalystImpl".equalsIgnoreCase(component.type)){
			//交通网络分析需要企业版或专业版，并需要网络分析模块
			List<LicenseType> licenseTypeList = new ArrayList<LicenseType>();
			licenseTypeList.add(LicenseType.ENTERPRISE);
			licenseTypeList.add(LicenseType.PROFESSIONAL);
			isLegal = LicenseChecker.isAllowed(licenseTypeList, LicenseType.NETWORK);
		}else if("com.torrerio.services.components.impl.SpatialAnalystImpl".equalsIgnoreCase(component.type)){
			//空间分析需要企业版或专业版，并需要空间分析模块
			List<LicenseType> licenseTypeList = new ArrayList<LicenseType>();
			licenseTypeList.add(LicenseType.ENTERPRISE);
			licenseTypeList.add(LicenseType.PROFESSIONAL);
			isLegal = LicenseChecker.isAllowed(licenseTypeList, LicenseType.SPATIAL);
		}
		else{
			isLegal = true;
		}
		return isLegal;
	}

	/**
	 * 把实体对象中{@link ReplaceableField}的字段替换其字段值
	 * 
	 * @param config
	 * 			  待操作的配置对象
	 * @param globalProperties
	 * 			全局替换属性
	 */
	private static void applyGlobalProperties(Object config, Map<String, String> globalProperties) {
		// A null config is left alone.
		if (config == null) {
			return;
		}

		Class<?> clz = config.getClass();
		ConfigClass replaceableConfig = new ConfigClass(clz);
		for (ReplaceableSetting availableField : replaceableConfig.getReplaceableFields()) {
			// A map value is used only when the field is null or empty; otherwise the current
			// value is kept. Example: no matching key and a field holding /{contextPath}/services
			// gives /iserver/services when the iserver.contextpath system property is unset.
			availableField.setValue(config, globalProperties.get(availableField.getPropertyName()));
		}
	}

}

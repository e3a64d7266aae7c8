package com.torrerio.server.config;

import java.util.List;

public interface ServiceConfig {

	/**
	 * File names below are built from SERVICE_FILE_PREFIX; changing the prefix renames every
	 * service and interface file together, for example USER_SERVICE_FILE_NAME becomes
	 * "iserver-services.xml".
	 */
	public static final String SYSTEM_FILE_NAME = "iserver-system.xml";
	public static final String SERVICE_FILE_PREFIX = "iserver-services";
	public static final String USER_SERVICE_FILE_NAME = SERVICE_FILE_PREFIX + ".xml";
	/**
	 * The CONTROLER spelling is part of the constant names and the file names; renaming either
	 * changes which files are looked up.
	 */
	public static final String CONTROLER_SERVICE_FILE_NAME = SERVICE_FILE_PREFIX + "-controler.xml";
	public static final String INTERFACE_FILE_NAME = SERVICE_FILE_PREFIX + "-interfaces.xml";
	/**
	 * Resolves to "iserver-services-interfaces-controler.xml".
	 */
	public static final String CONTROLER_INTERFACE_FILE_NAME = SERVICE_FILE_PREFIX + "-interfaces-controler.xml";
	
	/**
	 * 根据 providerId 获取某一集合内的 provider 信息
	 * @param providerId
	 * @return
	 */
	public ProviderSettingSet getProviderSettingSet(String providerId);
	/**
	 * 根据 providerId 获取某一单个provider 信息
	 * @param providerId
	 * @return
	 */
	public ProviderSetting getProviderSetting(String providerId);

	/**
	 * 获取设定一个 provider 的主配置项，和用户配置项合并后的 provider 列表。
	 * @param providerId
	 * @return
	 */
	public List<ProviderSetting> getProviderSettings(String providerId);
	
	/**
	 * 根据 componentSetId 获取某一集合的 component 信息
	 * @param componentSetId
	 * @return
	 */
	public ComponentSettingSet getComponentSettingSet(String componentSetId);
	
	/**
	 * 根据 service name 或 interface type 获取其配置信息。
	 * @param serviceName
	 * @return
	 */
	public InterfaceSetting getInterfaceSetting(String serviceName);

	/**
	 * 获取实际上生效中的 component 列表。
	 * @return
	 */
	public List<ComponentSetting> listComponentSettings();
	
	/**
	 * 获取实际上生效中的 componentSet 列表。
	 * @return
	 */
	public List<ComponentSettingSet> listComponentSettingSets();

	/**
	 * 获取主配置的 provider 列表。
	 * @return
	 */
	public List<ProviderSetting> listProviderSettings();
	/**
	 * Lists every configured interface setting; getInterfaceSetting looks up a single one by
	 * service name or interface type.
	 */
	public List<InterfaceSetting> listInterfaceSettings();
	public List<ProviderSettingSet> listProviderSettingSets();
	/**
	 * 根据component的Name获得component配置列表
	 * @param componentName
	 * @return
	 */
	public List<ComponentSetting> getComponentSettings(String componentName);
	
	/**
	 * 获取对应Component对象
	 * @param componentName
	 * @return
	 */
	public ComponentSetting getComponentSetting(String componentName);
}

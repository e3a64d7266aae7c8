/*
 * Forwards each configuration change received through ConfigReceiver straight to a ConfigWriter,
 * one writer call per handler method with the arguments passed unchanged. Adds, updates and
 * removals of interface, component, provider and provider-set settings are therefore stored by the
 * writer alone, and this class does no filtering, validation or ordering of its own.
 */
package com.torrerio.agent;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;

/**
 * handler for save to configuration file.
 */
class SaveConfigHandler implements ConfigReceiver.ConfigHandler
{

	/**
	 * Receives every call; with a null writer each handler method throws NullPointerException.
	 */
	private ConfigWriter configWriter;
	
	public SaveConfigHandler(ConfigWriter configWriter) 
	{
		this.configWriter = configWriter;
	}
	
	@Override
	public void addInterfaceSetting(InterfaceSetting setting)
	{
		this.configWriter.addInterfaceSetting(setting);
	}

	@Override
	public void addComponentSetting(ComponentSetting component)
	{
		this.configWriter.addComponentSetting(component);
	}

	@Override
	public void addProviderSettingSet(ProviderSettingSet providerSettingSet)
	{
		this.configWriter.addProviderSettingSet(providerSettingSet);
	}

	@Override
	public void addProviderSetting(ProviderSetting providerSetting)
	{
		this.configWriter.addProviderSetting(providerSetting);
	}

	/**
	 * Update methods name the existing entry by path, which the writer interprets.
	 */
	@Override
	public void updateInterfaceSetting(String path, InterfaceSetting setting)
	{
		this.configWriter.updateInterfaceSetting(path, setting);
	}

	@Override
	public void updateComponentSetting(String path, ComponentSetting setting)
	{
		this.configWriter.updateComponentSetting(path, setting);
	}

	@Override
	public void updateProviderSettingSet(String path, ProviderSettingSet setting)
	{
		this.configWriter.updateProviderSettingSet(path, setting);
	}

	@Override
	public void updateProviderSetting(String path, ProviderSetting setting)
	{
		this.configWriter.updateProviderSetting(path, setting);
	}

	/**
	 * Removal passes only the path; what an unknown path does is left to the writer.
	 */
	@Override
	public void removeInterfaceSetting(String path)
	{
		this.configWriter.removeInterfaceSetting(path);
	}

	@Override
	public void removeComponentSetting(String path)
	{
		this.configWriter.removeComponentSetting(path);
	}

	@Override
	public void removeProviderSettingSet(String path)
	{
		this.configWriter.removeProviderSettingSet(path);
	}

	@Override
	public void removeProviderSetting(String path)
	{
		this.configWriter.removeProviderSetting(path);
	}
}

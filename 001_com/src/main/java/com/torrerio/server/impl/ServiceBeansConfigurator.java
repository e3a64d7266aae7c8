/*
 * Applies a Config to a ServiceBeansManager, either in full or as a difference. loadConfig sets
 * global properties first, then registers providers sorted by inner-provider references, then
 * provider sets, interfaces, components and component sets. updateConfig asks ConfigUpdateUtil to
 * compare the manager's current config with the new one. It then handles providers before provider
 * sets, interfaces and components, in that order. A provider rejected with InvalidConfigException
 * is logged and the remaining settings are still applied.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.common.ConfigUpdateUtil;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

public class ServiceBeansConfigurator {

	/**
	 * Uses the ServiceBeanBuilder message bundle, so messages such as ProviderCreateFailed resolve
	 * from the same resources.
	 */
	private static ResourceManager resource = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");

	private static LocLogger logger = LogUtil.getLocLogger(ServiceBeansConfigurator.class, ServiceBeansConfigurator.resource);


	private ServiceBeansManager manager;

	public ServiceBeansConfigurator(ServiceBeansManager manager) {
		this.manager = manager;
	}

	/**
	 * Reorders the list in place so that a provider listed in another's innerProviders is moved
	 * ahead of it. Example: [A with innerProviders {B}, B]: compare(A, B) returns 1 because A
	 * lists B, so they swap to [B, A].
	 */
	protected static void sortProvidersByDependence(List<ProviderSetting> providerSettings) {
		Comparator<ProviderSetting> comparator = new Comparator<ProviderSetting>() {
			@Override
			public int compare(ProviderSetting x, ProviderSetting y) {

				String[] xDeps = x.innerProviders == null ? new String[0] : x.innerProviders;
				String[] yDeps = y.innerProviders == null ? new String[0] : y.innerProviders;

				// Returns -1 when y lists x, 1 when x lists y, and 0 when neither or both lack
				// inner providers, so unrelated settings keep their positions.
				if (xDeps.length == 0 && yDeps.length == 0) {
					return 0;
				} else if (ArrayUtils.contains(yDeps, x.name)) {
					return -1;
				} else if (ArrayUtils.contains(xDeps, y.name)) {
					return 1;
				} else {
					return 0;
				}
			}
		};
		int size = providerSettings.size();
		// 按依赖关系两两比较交换
		for (int i = 0; i < size; i++) {
			for (int j = i + 1; j < size; j++) {
				ProviderSetting prev = providerSettings.get(i);
				ProviderSetting next = providerSettings.get(j);
				if (comparator.compare(prev, next) > 0) {
					providerSettings.set(i, next);
					providerSettings.set(j, prev);
				}
			}
		}
	}

	public void loadConfig(Config config) {
		// 获取到所有的全局设置先。
		manager.updateGlobalProperties(config.getProperties());
		// sort for inner provider reference
		List<ProviderSetting> providerSettings = new LinkedList<ProviderSetting>(config.listProviderSettings());
		sortProvidersByDependence(providerSettings);
		for (ProviderSetting provider : providerSettings) {
			try {
				manager.addProviderSetting(provider);
			} catch (InvalidConfigException e) {
				// Guards against a null entry in the list when building the log message.
				logger.warn(Resource.ProviderCreateFailed, (provider == null ? null : provider.name), e.getMessage());
			}
		}

		for (ProviderSettingSet providerSettingSet : config.listProviderSettingSets()) {
			manager.addProviderSettingSet(providerSettingSet);
		}

		for (InterfaceSetting interfaceSetting : config.listInterfaceSettings()) {
			manager.addInterfaceSetting(interfaceSetting);
		}

		for (ComponentSetting componentSetting : config.listComponentSettings()) {
			manager.addComponentSetting(componentSetting);
		}

		for (ComponentSettingSet componentSettingSet : config.listComponentSettingSets()) {
			manager.addComponentSettingSet(componentSettingSet);
		}
	}

	/**
	 * 更新配置项，新改配置文件和之前的配置项比较，找出变化的部分
	 */
	public void updateConfig(Config config) {
		// The previous config is read before any change, so the comparison is made against the
		// state the manager held before this update.
		Config previousConfig = manager.getConfig();
		// 以之前的配置为基础，进行更新操作
		ConfigUpdateUtil updateUtil = new ConfigUpdateUtil(previousConfig, config);
		// Provider 最具有依赖性
		updateProviderSettings(config, updateUtil);
		// Provider sets follow single providers, so that newly added providers are already
		// registered when sets are added or updated.
		updateProviderSettingSets(config, updateUtil);
		// interface 是依赖于 provider 的，所以在 provider 之后
		updateInterfaceSettings(config, updateUtil);
		// component 是依赖于 provider 的，所以在 provider 之后
		updateComponentSettings(config, updateUtil);
		updateComponentSettingSets(config, updateUtil);
	}

	/**
	 * Each update step has the same shape: names in the true list are added from the new config,
	 * names in the false list are removed in one call, and the remaining updated names are
	 * replaced.
	 */
	private void updateComponentSettingSets(Config config, ConfigUpdateUtil updateUtil) {
		List<String> changes = updateUtil.getChangeComponentSetNames(true);
		List<String> deletes = updateUtil.getChangeComponentSetNames(false);
		List<String> updates = updateUtil.getUpdatedComponentSetNames();

		// 首先添加关联的变化部分
		for (String add : changes) {
			manager.addComponentSettingSet(config.getComponentSettingSet(add));
		}

		// 其次移除删掉的部分
		manager.removeComponentSettingSet(deletes.toArray(new String[deletes.size()]));

		// 最后更新一部分
		for (String update : updates) {
			manager.updateComponentSettingSet(update, config.getComponentSettingSet(update));
		}
	}

	/**
	 * Same add, remove and update sequence as for component sets, applied to single components
	 * before the sets that follow it.
	 */
	private void updateComponentSettings(Config config, ConfigUpdateUtil updateUtil) {
		List<String> changes = updateUtil.getChangeComponentNames(true);
		List<String> deletes = updateUtil.getChangeComponentNames(false);
		List<String> updates = updateUtil.getUpdatedComponentNames();

		// 首先添加关联的变化部分
		for (String add : changes) {
			manager.addComponentSetting(config.getComponentSetting(add));
		}

		// 其次移除删掉的部分
		manager.removeComponentSetting(deletes.toArray(new String[deletes.size()]));

		// 最后更新一部分
		for (String update : updates) {
			manager.updateComponentSetting(update, config.getComponentSetting(update));
		}
	}

	/**
	 * Runs after the provider steps, so interfaces added or updated here see the new providers.
	 */
	private void updateInterfaceSettings(Config config, ConfigUpdateUtil updateUtil) {
		List<String> changes = updateUtil.getChangeInterfaceSettingNames(true);
		List<String> deletes = updateUtil.getChangeInterfaceSettingNames(false);
		List<String> updates = updateUtil.getUpdatedInterfaceNames();
		// 首先添加关联的变化部分

		for (String add : changes) {
			manager.addInterfaceSetting(config.getInterfaceSetting(add));
		}

		// 其次移除删掉的部分
		manager.removeInterfaceSetting(deletes.toArray(new String[deletes.size()]));
		// 最后更新一部分
		for (String update : updates) {
			manager.updateInterfaceSetting(update, config.getInterfaceSetting(update));
		}
	}

	private void updateProviderSettingSets(Config config, ConfigUpdateUtil updateUtil) {
		// 获取相关的变化部分
		List<String> changes = updateUtil.getChangeProviderSetNames(true);
		List<String> deletes = updateUtil.getChangeProviderSetNames(false);
		List<String> updates = updateUtil.getUpdatedProviderSetNames();

		// 首先添加关联的变化部分
		for (String add : changes) {
			manager.addProviderSettingSet(config.getProviderSettingSet(add));
		}

		// 其次移除删掉的部分
		manager.removeProviderSettingSet(deletes.toArray(new String[deletes.size()]));

		// 最后更新一部分
		for (String update : updates) {
			manager.updateProviderSettingSet(update, config.getProviderSettingSet(update));
		}
	}

	/**
	 * 动态更新 Provider 配置项
	 */
	private void updateProviderSettings(Config config, ConfigUpdateUtil updateUtil) {
		// 获取相关的变化部分
		List<String> changes = updateUtil.getChangeProviderNames(true);
		List<String> updates = updateUtil.getUpdateProviderNames();
		List<String> deletes = updateUtil.getChangeProviderNames(false);
		// 首先拷贝一份待修改的部分
		// sort for inner provider reference
		List<ProviderSetting> providerSettings = new LinkedList<ProviderSetting>();
		// collectProviderSettings skips names with no setting in the new config, so those names
		// are neither added nor updated.
		providerSettings.addAll(collectProviderSettings(config, changes));
		providerSettings.addAll(collectProviderSettings(config, updates));
		sortProvidersByDependence(providerSettings);
		for (ProviderSetting setting : providerSettings) {
			// The changes list is checked first, so a name found in both lists is added and not
			// updated.
			if (changes.contains(setting.name)) {
				try {
					manager.addProviderSetting(setting);
				} catch (InvalidConfigException e) {
					logger.warn(Resource.ProviderCreateFailed, setting.name, e.getMessage());
				}
			} else if (updates.contains(setting.name)) {
				try {
					manager.updateProviderSetting(setting.name, setting);
				} catch (InvalidConfigException e) {
					logger.warn(Resource.ProviderCreateFailed, setting.name, e.getMessage());
				}
			}
		}

		// 其次移除删掉的部分
		manager.removeProviderSetting(deletes.toArray(new String[deletes.size()]));

	}

	private Collection<ProviderSetting> collectProviderSettings(Config config, List<String> providers) {
		List<ProviderSetting> settings = new LinkedList<>();
		for (String provider : providers) {
			ProviderSetting providerSetting = config.getProviderSetting(provider);
			if (providerSetting != null) {
				settings.add(providerSetting);
			}
		}
		return settings;
	}
}

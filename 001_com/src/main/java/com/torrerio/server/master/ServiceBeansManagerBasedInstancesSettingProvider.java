/*
 * Derives an InstancesSetting from the service beans manager's config. Component and provider
 * settings are deep-copied with global properties filled in, and provider data paths are also
 * rewritten. In each component's provider list, a name that is only a provider set is replaced by
 * the names of that set's providers. Components are then pruned. A component is dropped when none
 * of its interfaces is known or when any provider is unknown, and a kept component lists only its
 * known interfaces.
 */
package com.torrerio.server.master;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.server.api.InstancesSettingProvider;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.common.BeanNameUtils;
import com.torrerio.server.common.PublishedDataUtil;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.NamedCollection;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceBeansManagerBasedInstancesSettingProvider implements InstancesSettingProvider {

	private ServiceBeansManager serviceBeansManager;

	@Override
	public InstancesSetting getInstancesSetting() {
		Config config = getConfig();
		Map<String, String> globalProperties = serviceBeansManager.getGlobalProperties();
		NamedCollection interfaceSettings = new NamedCollection()
			.set(config.listInterfaceSettings());
		NamedCollection<ComponentSetting> componentSettings = new NamedCollection<ComponentSetting>()
			.set(transformComponentSettings(config.listComponentSettings(), globalProperties));
		NamedCollection<ProviderSetting> providerSettings = new NamedCollection<ProviderSetting>()
			.set(transformProviderSettings(config.listProviderSettings(), globalProperties));
		NamedCollection<ProviderSettingSet> providerSettingSets = new NamedCollection<ProviderSettingSet>()
			.set(config.listProviderSettingSets());

		// Edits here act on the copies made by the transform functions, not on the config's own
		// settings.
		for (ComponentSetting setting : componentSettings.values()) {
			String[] providers = BeanNameUtils.split(setting.providers);
			List<String> providerList = Lists.newLinkedList();
			for (String provider : providers) {
				// Provider names win over set names; a name that is neither is kept and later
				// removes the component in filterComponents.
				if (!providerSettings.contains(provider) && providerSettingSets.contains(provider)) {
					// For example, providers [a, grp] with a a provider and set grp holding p1 and
					// p2 become [a, p1, p2].
					for (ProviderSetting toBeCopied : providerSettingSets.get(provider).settings) {
						providerList.add(toBeCopied.name);
					}
				} else {
					providerList.add(provider);
				}
			}
			setting.providers = BeanNameUtils.join(providerList);
		}

		InstancesSetting instancesSetting = InstancesSetting.from(interfaceSettings, componentSettings, providerSettings);
		return filterComponents(instancesSetting);
	}

	private InstancesSetting filterComponents(InstancesSetting toBeFiltered) {
		// Names are collected and removed after the loop so the collection is not changed while it
		// is iterated.
		Set<String> toBeRemoved = Sets.newHashSetWithExpectedSize(toBeFiltered.componentSettings.size());
		for (ComponentSetting componentSetting : toBeFiltered.componentSettings.values()) {
			String[] interfaceNames = BeanNameUtils.split(componentSetting.interfaceNames);
			Set<String> filtered = Sets.newHashSetWithExpectedSize(interfaceNames.length);
			for (String interfaceName : interfaceNames) {
				if (toBeFiltered.interfaceSettings.contains(interfaceName)) {
					filtered.add(interfaceName);
				}
			}
			// With no known interface the component is dropped at once and its providers are not
			// checked.
			if (filtered.isEmpty()) {
				toBeRemoved.add(componentSetting.name);
				continue;
			} else {
				// The kept names come from a HashSet, so duplicates vanish and their order can
				// change.
				componentSetting.interfaceNames = BeanNameUtils.join(filtered);
			}

			String[] providerNames = BeanNameUtils.split(componentSetting.providers);
			for (String providerName : providerNames) {
				// One unknown provider is enough to drop the whole component.
				if (!toBeFiltered.providerSettings.contains(providerName)) {
					toBeRemoved.add(componentSetting.name);
					break;
				}
			}
		}
		toBeFiltered.componentSettings.remove(toBeRemoved);
		// Rebuilt from the pruned collections so the result reflects the removals.
		return InstancesSetting.from(toBeFiltered.interfaceSettings, toBeFiltered.componentSettings, toBeFiltered.providerSettings);
	}

	private List<ProviderSetting> transformProviderSettings(List<ProviderSetting> list, final Map<String,
		String> globalProperties) {
		// Lists.transform is a lazy view, so the function runs, and copies again, on each element
		// access.
		return Lists.transform(list, new Function<ProviderSetting, ProviderSetting>() {
			@Override
			public ProviderSetting apply(ProviderSetting input) {
				ProviderSetting cp = ServerImplTool.deepCopyProviderSetting(input);
				ServerImplTool.setReplaceableFieldWithGlobalProperty(cp, globalProperties);
				PublishedDataUtil.replaceDataPath(cp.config);
				return cp;
			}
		});
	}

	private List<ComponentSetting> transformComponentSettings(List<ComponentSetting> list, final Map<String, String> globalProperties) {
		return Lists.transform(list, new Function<ComponentSetting, ComponentSetting>() {
			@Override
			public ComponentSetting apply(ComponentSetting input) {
				ComponentSetting cp = ServerImplTool.deepCopyComponentSetting(input);
				ServerImplTool.setReplaceableFieldWithGlobalProperty(cp, globalProperties);
				return cp;
			}
		});
	}

	private Config getConfig() {
		return serviceBeansManager.getConfig();
	}

	public void setServiceBeansManager(ServiceBeansManager serviceBeansManager) {
		this.serviceBeansManager = serviceBeansManager;
	}
}

/*
 * Persists configuration changes: most callbacks pass the changed object or name straight to the
 * ConfigWriter given at construction. Global property updates are the one case that reads back
 * from the ServerConfiguration, and they keep only the named keys from its current property map.
 * Batch removals call the writer once per name, in list order. Service instance updates pass on
 * only component settings and component setting sets, each under its own name.
 */
package com.torrerio.server.config;

import com.google.common.base.Predicate;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Writes configuration changes through the {@link ConfigWriter}.
 */
public class SaveConfigurationListener extends AbstractServerConfigurationListener implements ServerConfigurationListener {
	/**
	 * Set once by the constructor and never reassigned here. Every forwarding handler below calls
	 * it, so a null writer makes those calls throw NullPointerException.
	 */
	private ConfigWriter configWriter;

	public SaveConfigurationListener(ConfigWriter configWriter) {
		this.configWriter = configWriter;
	}

	/**
	 * Wraps the single name in a one-element varargs array, so a single update takes exactly the
	 * same filtering and write path as a batch.
	 */
	public void onGlobalPropertyUpdated(ServerConfiguration configuration, String propertyName) {
		onGlobalPropertiesUpdated(configuration, propertyName);
	}

	/**
	 * Takes no values as arguments and reads the configuration's current global properties
	 * instead, so the new values must already be stored there when this is called.
	 */
	public void onGlobalPropertiesUpdated(ServerConfiguration configuration, final String... propertyNames) {
		Map<String, String> allProperties = configuration.getGlobalProperties();

		// ArrayUtils.isEmpty is true for a null or zero-length array, so a missing property map or
		// an empty name list means nothing is written.
		if (allProperties == null || ArrayUtils.isEmpty(propertyNames)) {
			return;
		}

		// propertyNames is final so the anonymous class can capture it. ArrayUtils.contains
		// compares with equals and scans the whole name array for each key tested.
		Predicate<String> predicate = new Predicate<String>() {
			@Override
			public boolean apply(String input) {
				return ArrayUtils.contains(propertyNames, input);
			}
		};

		// Guava filterKeys returns a live filtered view, not a copy. For example, properties {a=1,
		// b=2, c=3} with names [a, x] give {a=1}: x is not a key in the map, so it contributes
		// nothing, and b and c are filtered out.
		Map<String, String> updatedProperties = Maps.filterKeys(allProperties, predicate);

		configWriter.updateGlobalProperties(updatedProperties);

	}

	/**
	 * Passes the names straight to the writer; unlike the update path, it reads nothing from the
	 * configuration.
	 */
	public void onGlobalPropertiesRemoved(ServerConfiguration configuration, String... propertyNames) {
		configWriter.removeGlobalProperties(propertyNames);
	}

	@Override
	public void onClusterSettingUpdated(ClusterSetting clusterSetting) {
		configWriter.updateClusterSetting(clusterSetting);
	}

	/**
	 * reporters must not be null, because reporters.size() is called on it first. The elements are
	 * copied into a new ArrayList sized to the input, so later changes to the caller's list do not
	 * reach the config built here.
	 */
	public void onClusterReportersUndated(List<? extends ReporterSetting> reporters) {
		ClusterReporterConfig originReporterSetting = new ClusterReporterConfig();
		originReporterSetting.reporters = new ArrayList<>(reporters.size());
		originReporterSetting.reporters.addAll(reporters);

		// The writer receives a second ClusterReporterConfig built from the first one by the
		// constructor that takes a ClusterReporterConfig, not the object holding the list built
		// above.
		ClusterReporterConfig newReporterConfig = new ClusterReporterConfig(originReporterSetting);
		configWriter.updateClusterReporter(newReporterConfig);
	}

	public void onClusterControllableSettingUpdated(ClusterControllableSetting clusterSetting) {

	}

	@Override
	public void onWebappHostInfoUpdated(WebappHostInfo webappHostInfoSetting) {

	}

	@Override
	public void onHarLogConfigUpdated(HarLogConfig harLogConfig) {
		configWriter.updateHarLogConfig(harLogConfig);
	}

	@Override
	public void onEmailNotifierSettingUpdated(EmailNotifierSetting emailNotifierSetting) {
		configWriter.updateEmailNotifierSetting(emailNotifierSetting);
	}

	@Override
	public void onScheduledRebootSettingUpdated(ScheduledRestartSetting scheduledRestartSetting) {
		configWriter.updateScheduledRebootSetting(scheduledRestartSetting);
	}

	@Override
	public void onMessageQueueConfigUpdated(MessageQueueConfig messageQueueConfig) {
		configWriter.updateMessageQueueConfig(messageQueueConfig);
	}

	@Override
	public void onStorageSettingAdded(StorageSetting storageSetting) {
		configWriter.addStorageSetting(storageSetting);
	}

	@Override
	public void onStorageSettingRemoved(String storageName) {
		configWriter.removeStorageSetting(storageName);
	}

	/////////////  method of cluster manager ///////

	public void onClusterServiceConfigUpdated(ClusterServiceConfig clusterServiceConfig) {
		configWriter.updateClusterServiceConfig(clusterServiceConfig);
	}

	public void onClusterMemberInfoUpdated(ClusterMemberInfo info) {
		configWriter.updateClusterMemberInfo(info);
	}

	public void onHostInfoUpdated(HostInfo hostInfo) {
		configWriter.updateHostInfo(hostInfo);
	}

	public void onAddProviderSetting(ProviderSetting providerSetting) {
		configWriter.addProviderSetting(providerSetting);
	}

	public void onAddProviderSettingSet(ProviderSettingSet providerSettingSet) {
		configWriter.addProviderSettingSet(providerSettingSet);
	}

	public void onAddComponentSetting(ComponentSetting componentSetting) {
		configWriter.addComponentSetting(componentSetting);
	}

	public void onAddComponentSettingSet(ComponentSettingSet componentSettingSet) {
		configWriter.addComponentSettingSet(componentSettingSet);
	}

	public void onAddInterfaceSetting(InterfaceSetting interfaceSetting) {
		configWriter.addInterfaceSetting(interfaceSetting);
	}

	/**
	 * Passes the old name and the new setting unchanged, so in a rename (old name a, setting named
	 * b) the writer receives both names and resolves them.
	 */
	public void onEditProviderSetting(String oldSettingName, ProviderSetting providerSetting) {
		configWriter.updateProviderSetting(oldSettingName, providerSetting);
	}

	public void onEditProviderSettingSet(String oldSettingName, ProviderSettingSet providerSettingSet) {
		configWriter.updateProviderSettingSet(oldSettingName, providerSettingSet);
	}

	public void onEditComponentSetting(String oldSettingName, ComponentSetting componentSetting) {
		configWriter.updateComponentSetting(oldSettingName, componentSetting);
	}

	public void onEditComponentSettingSet(String oldSettingName, ComponentSettingSet componentSettingSet) {
		configWriter.updateComponentSettingSet(oldSettingName, componentSettingSet);
	}

	public void onEditInterfaceSetting(String oldSettingName, InterfaceSetting interfaceSetting) {
		configWriter.updateInterfaceSetting(oldSettingName, interfaceSetting);
	}

	public void onRemoveProviderSetting(String providerSettingName) {
		configWriter.removeProviderSetting(providerSettingName);
	}

	public void onRemoveProviderSettingSet(String providerSettingSetName) {
		configWriter.removeProviderSettingSet(providerSettingSetName);
	}

	public void onRemoveComponentSetting(String componentSettingName) {
		configWriter.removeComponentSetting(componentSettingName);
	}

	public void onRemoveComponentSettingSet(String componentSettingSetName) {
		configWriter.removeComponentSettingSet(componentSettingSetName);
	}

	public void onRemoveInterfaceSetting(String interfaceSettingName) {
		configWriter.removeInterfaceSetting(interfaceSettingName);
	}

	/**
	 * Removes one name per writer call, in list order. An empty list writes nothing, a null list
	 * throws NullPointerException, and a duplicate name is passed to the writer twice.
	 */
	public void onRemoveProviders(List<String> providerNames) {
		for (String providerName : providerNames) {
			configWriter.removeProviderSetting(providerName);
		}
	}

	/**
	 * Same per-name loop as onRemoveProviders, here for provider setting sets.
	 */
	public void onRemoveProviderSets(List<String> providerSetNames) {
		for (String providerSetName : providerSetNames) {
			configWriter.removeProviderSettingSet(providerSetName);
		}
	}

	public void onRemoveComponents(List<String> componentNames) {
		for (String componentName : componentNames) {
			configWriter.removeComponentSetting(componentName);
		}
	}

	public void onRemoveComponentSets(List<String> componentSetNames) {

		for (String componentSetName : componentSetNames) {
			configWriter.removeComponentSettingSet(componentSetName);
		}

	}

	public void onRemoveInterfaces(List<String> interfaceNames) {
		for (String interfaceName : interfaceNames) {
			configWriter.removeInterfaceSetting(interfaceName);
		}
	}

	/**
	 * Each element is matched by type. ComponentSetting and ComponentSettingSet are written back
	 * with their own name field as the old name, so they are updated in place rather than renamed.
	 * Any other type, and null elements (which fail instanceof), are skipped without error.
	 */
	public void onUpdateServiceInstances(List<Object> instances) {
		for (Object instance : instances) {
			if (instance instanceof ComponentSetting) {
				ComponentSetting setting = (ComponentSetting) instance;
				configWriter.updateComponentSetting(setting.name, setting);
			} else if (instance instanceof ComponentSettingSet) {
				ComponentSettingSet setting = (ComponentSettingSet) instance;
				configWriter.updateComponentSettingSet(setting.name, setting);
			}
		}
	}

	@Override
	public void onServiceTokenUpdated(String newServiceToken) {
		configWriter.updateServiceToken(newServiceToken);

	}

	@Override
	public void onProxyAliasesSettingUpdated(ProxyAliasesSetting proxyAliasesSetting) {
		configWriter.updateProxyAliasesSetting(proxyAliasesSetting);
	}

	@Override
	public void onIportalSettingUpdated(IportalSetting iportalSetting) {
		configWriter.updateIportalSetting(iportalSetting);
	}

	@Override
	public void onRelayServiceSetting(RelayServiceSetting relayServiceSetting) {
		configWriter.updateRelayServiceSetting(relayServiceSetting);
	}
}

/*
 * Compares a local Config with a remote Config to find items present on only one side and items
 * whose settings differ. This covers components, component sets, providers, provider sets,
 * interfaces and the service instances derived from them. Items are matched by name: the
 * find-missing methods take a direction flag, and the find-changed methods walk local items and
 * compare each with the same-named remote one using equals. Changes cascade, so a provider set
 * counts as changed when a member provider is missing or changed, and a component counts as
 * changed when one of its providers or provider sets changed. Component sets in turn depend on
 * their member components. listNewInstances turns these results into enabled InstanceInfo entries,
 * keeping only pairs that buildInstanceInfos also derives from the remote config. Nothing is
 * cached, so each method recomputes what it depends on from the two configs.
 */
package com.torrerio.server.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 本地配置与远端配置比较实用类
 * 
 * 对远端配置项与本地配置项之间的增量、减量与变更内容进行扫描
 * 
 * <p>
 * 实现了对所有配置项的比较
 * 
 * 
 */
final class ConfigUpdateUtil {
	/**
	 * Both configs are kept as given and only read through their list and get methods.
	 */
	private Config localConfig;
	private Config remoteConfig;

	/**
	 * Message bundle used only for the class-not-found warnings in isImplementationValid.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.impl.ServiceBeanBuilder");

	private static IMessageConveyor messageConveyor = new MessageConveyor(
			Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
			messageConveyor);
	private static LocLogger logger = loggerFactory
			.getLocLogger(ConfigUpdateUtil.class);

	ConfigUpdateUtil(Config localConfig, Config remoteConfig) {
		this.localConfig = localConfig;
		this.remoteConfig = remoteConfig;
	}

	/*
	 * 查找远端配置中相对本地配置缺省的组件项
	 */
	List<String> findMissingComponentSettings(boolean findRemoteStart) {
		List<String> missingComponentNames = new ArrayList<String>();
		List<ComponentSetting> temp = null;
		String name = null;
		ComponentSetting setting = null;
		// With findRemoteStart true, lists remote component names with no local counterpart; with
		// false, local names absent remotely. E.g. remote {a,b} and local {b,c} give [a] for true
		// and [c] for false.
		if (findRemoteStart) {
			temp = this.remoteConfig.listComponentSettings();
		} else {
			temp = this.localConfig.listComponentSettings();
		}

		// Each name from the chosen side is looked up on the other, and a null lookup marks it
		// missing; duplicate names in the source list are reported once per occurrence.
		for (ComponentSetting cSetting : temp) {
			name = cSetting.name;
			setting = null;
			if (findRemoteStart) {
				setting = this.localConfig.getComponentSetting(name);
			} else {
				setting = this.remoteConfig.getComponentSetting(name);
			}

			if (setting == null) {
				missingComponentNames.add(name);
			}

		}

		return missingComponentNames;
	}

	/*
	 * 查找远端配置中相对本地配置缺省的组件集项
	 */
	List<String> findMissingComponentSettingSets(boolean findRemoteStart) {
		List<String> missingComponentSettingSetNames = new ArrayList<String>();
		List<ComponentSettingSet> temp = null;
		String name = null;
		ComponentSettingSet setting = null;

		// Same direction rule as findMissingComponentSettings, applied to component setting sets.
		if (findRemoteStart) {
			temp = this.remoteConfig.listComponentSettingSets();
		} else {
			temp = this.localConfig.listComponentSettingSets();
		}

		for (ComponentSettingSet cSetting : temp) {
			name = cSetting.name;
			setting = null;
			if (findRemoteStart) {
				setting = this.localConfig.getComponentSettingSet(name);
			} else {
				setting = this.remoteConfig.getComponentSettingSet(name);
			}

			if (setting == null) {
				missingComponentSettingSetNames.add(name);
			}
		}
		return missingComponentSettingSetNames;
	}

	/*
	 * 查找远端配置中相对本地配置缺省的提供者项
	 */
	List<String> findMissingProviderSettings(boolean findRemoteStart) {
		List<String> missingProviderSettingNames = new ArrayList<String>();
		List<ProviderSetting> temp = null;
		String name = null;
		ProviderSetting setting = null;
		// Same direction rule as findMissingComponentSettings, applied to provider settings.
		if (findRemoteStart) {
			temp = this.remoteConfig.listProviderSettings();
		} else {
			temp = this.localConfig.listProviderSettings();
		}

		for (ProviderSetting cSetting : temp) {
			name = cSetting.name;
			setting = null;
			if (findRemoteStart) {
				setting = this.localConfig.getProviderSetting(name);
			} else {
				setting = this.remoteConfig.getProviderSetting(name);
			}

			if (setting == null) {
				missingProviderSettingNames.add(name);
			}
		}

		return missingProviderSettingNames;
	}

	/*
	 * 查找远端配置中相对本地配置缺省的提供者集项
	 */
	List<String> findMissingProviderSettingSets(boolean findRemoteStart) {
		List<String> missingProviderSetSettingNames = new ArrayList<String>();
		List<ProviderSettingSet> temp = null;
		String name = null;
		ProviderSettingSet setting = null;
		// Same direction rule as findMissingComponentSettings, applied to provider setting sets.
		if (findRemoteStart) {
			temp = this.remoteConfig.listProviderSettingSets();
		} else {
			temp = this.localConfig.listProviderSettingSets();
		}

		for (ProviderSettingSet cSetting : temp) {
			name = cSetting.name;
			setting = null;
			if (findRemoteStart) {
				setting = this.localConfig.getProviderSettingSet(name);
			} else {
				setting = this.remoteConfig.getProviderSettingSet(name);
			}

			if (setting == null) {
				missingProviderSetSettingNames.add(name);
			}
		}

		return missingProviderSetSettingNames;
	}

	/*
	 * 查找远端配置中相对本地配置缺省的接口项
	 */
	List<String> findMissingInterfaceSettings(boolean findRemoteStart) {
		List<String> missingInterfaceSettingNames = new ArrayList<String>();
		List<InterfaceSetting> temp = null;
		String name = null;
		InterfaceSetting setting = null;
		// Same direction rule as findMissingComponentSettings, applied to interface settings.
		if (findRemoteStart) {
			temp = this.remoteConfig.listInterfaceSettings();
		} else {
			temp = this.localConfig.listInterfaceSettings();
		}

		for (InterfaceSetting cSetting : temp) {
			name = cSetting.name;
			setting = null;
			if (findRemoteStart) {
				setting = this.localConfig.getInterfaceSetting(name);
			} else {
				setting = this.remoteConfig.getInterfaceSetting(name);
			}

			if (setting == null) {
				missingInterfaceSettingNames.add(name);
			}
		}

		return missingInterfaceSettingNames;
	}

	/*
	 * 查找远端配置中相对本地配置缺省的服务项
	 */
	List<String> findMissingInstances(boolean findRemoteStart) {
		List<String> missingInstanceNames = new ArrayList<String>();
		// Instances are derived rather than stored, so both configs are expanded first and
		// compared by their "component/interface" names.
		List<InstanceInfo> remoteInstances = buildInstanceInfos(this.remoteConfig);
		List<InstanceInfo> localInstances = buildInstanceInfos(this.localConfig);
		List<InstanceInfo> temp = null;
		String name = null;
		boolean found = false;

		if (findRemoteStart) {
			temp = remoteInstances;
		} else {
			temp = localInstances;
		}

		for (InstanceInfo cl : temp) {
			name = cl.name;
			found = false;
			// The flag picks which side must lack the name: true keeps remote instances missing
			// locally, false keeps local instances missing remotely.
			if (findRemoteStart && !containsInstanceName(localInstances, name)) {
				found = true;
			} else if (!findRemoteStart
					&& !containsInstanceName(remoteInstances, name)) {
				found = true;
			}

			if (found) {
				missingInstanceNames.add(name);
			}
		}
		return missingInstanceNames;
	}

	static List<InstanceInfo> buildInstanceInfos(Config config) {
		// Pairs every named component and component set with every interface named in its
		// interfaceNames, keeping a pair only when the classes validate. Each result is named
		// "<component>/<interface>". E.g. component c1 listing i1 and i2, where only i1 validates,
		// yields the single instance c1/i1.
		List<InstanceInfo> result = new ArrayList<InstanceInfo>();
		List<ComponentSetting> cList = config.listComponentSettings();
		List<ComponentSettingSet> csList = config.listComponentSettingSets();
		List<InterfaceSetting> iList = config.listInterfaceSettings();
		InstanceInfo inst = null;
		ComponentSettingSet csSetting = null;
		for (ComponentSetting cl : cList) {
			// Unnamed entries are skipped because the name is needed both for the lookup in
			// isImplementationValid and for the instance name.
			if (cl == null || cl.name == null) {
				continue;
			}

			for (InterfaceSetting il : iList) {
				if (!isImplementationValid(config, cl, il)) {
					continue;
				}

				// A null interfaceNames means the component offers no interface; otherwise
				// Tool.abstractContains decides whether il.name is listed.
				if (cl.interfaceNames != null
						&& Tool.abstractContains(cl.interfaceNames, il.name)) {
					inst = new InstanceInfo();
					inst.name = cl.name + "/" + il.name;
					inst.componentName = cl.name;
					inst.interfaceName = il.name;
					result.add(inst);
				}
			}
		}

		for (ComponentSettingSet csl : csList) {
			if (csl == null || csl.name == null) {
				continue;
			}

			for (InterfaceSetting il : iList) {
				// The set is re-read by name from config; a set whose stored entry has no member
				// settings never yields an instance.
				csSetting = config.getComponentSettingSet(csl.name);
				if (csSetting == null || csSetting.settings == null
						|| csSetting.settings.size() == 0) {
					continue;
				}

				boolean csCanSetAsInterface = false;
				// A component set qualifies for an interface when at least one member component
				// validates against it; the loop stops at the first match.
				for (ComponentSetting cSetting2 : csSetting.settings) {
					csCanSetAsInterface = isImplementationValid(config,
							cSetting2, il);
					if (csCanSetAsInterface) {
						break;
					}
				}

				if (!csCanSetAsInterface) {
					continue;
				}

				if (csl.interfaceNames != null
						&& Tool.abstractContains(csl.interfaceNames, il.name)) {
					// Set-backed instances fill componentSetName instead of componentName, which
					// is how callers can tell the two kinds apart.
					inst = new InstanceInfo();
					inst.name = csl.name + "/" + il.name;
					inst.componentSetName = csl.name;
					inst.interfaceName = il.name;
					result.add(inst);
				}
			}
		}

		return result;
	}

	private static boolean isImplementationValid(Config config,
			ComponentSetting cl, InterfaceSetting il) {
		// Re-reads the component by name from config, so the type checked is that of the config's
		// own entry.
		ComponentSetting c = config.getComponentSetting(cl.name);
		String com = c.type;
		String inter = il.type;
		Class<?> componentClass;
		Class<?> interfaceClass;
		try {
			// Both type names are loaded through the thread context class loader; a class that
			// cannot be loaded is logged as a warning and counts as no match.
			componentClass = Thread.currentThread().getContextClassLoader()
					.loadClass(com);
		} catch (ClassNotFoundException e) {
			logger.warn(resourceManager.getMessage(
					Resource.ComponentClassNotFound.name(), com));
			return false;
		}
		try {
			interfaceClass = Thread.currentThread().getContextClassLoader()
					.loadClass(inter);
		} catch (ClassNotFoundException e) {
			logger.warn(resourceManager.getMessage(
					Resource.InterfaceClassNotFound.name(), inter));
			return false;
		}
		// With both classes loaded, the result is whatever
		// InterfaceAssembleValidator.checkComponentMatch reports.
		return new InterfaceAssembleValidator().checkComponentMatch(componentClass,
				interfaceClass);
	}

	/*
	 * 查找远端服务配置集合中与本地相对应提供者配置实例发生变化的提供者项名称
	 */
	List<String> findChangedProviderSettings() {
		List<String> changedProviderSettingNames = new ArrayList<String>();
		List<ProviderSetting> localPSettings = this.localConfig
				.listProviderSettings();
		List<ProviderSetting> remotePSettings = this.remoteConfig
				.listProviderSettings();
		ProviderSetting remoteProviderSetting = null;

		// Only names present on both sides are compared; an item on one side only is reported by
		// findMissingProviderSettings instead.
		for (ProviderSetting setting : localPSettings) {
			if (setting == null) {
				continue;
			}
			remoteProviderSetting = findProviderSetting(setting.name,
					remotePSettings);
			if (remoteProviderSetting == null) {
				continue;
			}

			// What counts as a change is decided solely by ProviderSetting.equals.
			if (!remoteProviderSetting.equals(setting)) {
				changedProviderSettingNames.add(setting.name);
			}
		}
		return changedProviderSettingNames;
	}

	/*
	 * 查找远端服务配置集合中与本地相对应提供者集组件配置实例发生变化的提供者集项名称
	 */
	List<String> findChangedProviderSettingSets() {
		List<String> changedProviderSetSettingNames = new ArrayList<String>();
		List<ProviderSettingSet> localPSSettings = this.localConfig
				.listProviderSettingSets();
		List<ProviderSettingSet> remotePSSettings = this.remoteConfig
				.listProviderSettingSets();
		ProviderSettingSet remotePSSetting = null;
		List<String> remoteMissingProviderSettings = null;
		List<String> localMissingProviderSettings = null;
		List<String> changedProviderSettings = null;

		// Missing lists in both directions and the changed provider list are computed once up
		// front, so each member test below is a plain list search.
		remoteMissingProviderSettings = findMissingProviderSettings(true);
		localMissingProviderSettings = findMissingProviderSettings(false);
		changedProviderSettings = findChangedProviderSettings();

		for (ProviderSettingSet setting : localPSSettings) {
			remotePSSetting = findProviderSettingSet(setting.name,
					remotePSSettings);
			if (remotePSSetting == null) {
				continue;
			}

			// A set whose own entry differs is reported at once, and its members are not
			// inspected.
			if (!remotePSSetting.equals(setting)) {
				changedProviderSetSettingNames.add(setting.name);
				continue;
			}

			/*
			 * 当组件实例发生变化时，将更新到此组件更新配置组中
			 */
			if (setting.settings == null) {
				continue;
			}

			for (ProviderSetting componentSetting : setting.settings) {
				if (componentSetting == null
						|| componentSetting.name == null) {
					continue;
				}
				// A set that is equal on both sides is still reported when any member provider is
				// missing on either side or changed. E.g. set ps1 holding p1 and p2, with p2
				// changed remotely, yields ps1; the break adds the set only once.
				if (localMissingProviderSettings
						.contains(componentSetting.name)
						|| remoteMissingProviderSettings
								.contains(componentSetting.name)
						|| changedProviderSettings
								.contains(componentSetting.name)) {
					changedProviderSetSettingNames.add(setting.name);
					break;
				}
			}

		}

		return changedProviderSetSettingNames;
	}

	/*
	 * 查找远端服务配置集合中与本地相对应组件集组件配置实例发生变化的组件集项名称
	 */
	List<String> findChangedComponentSettingSets() {
		List<String> changedComponentSetSettingNames = new ArrayList<String>();
		List<ComponentSettingSet> localCSettings = this.localConfig
				.listComponentSettingSets();
		List<ComponentSettingSet> remoteCSettings = this.remoteConfig
				.listComponentSettingSets();
		ComponentSettingSet remoteCSetting = null;
		List<String> changedComponentSettings = null;
		List<String> remoteMissingComponentSettings = null;
		List<String> localMissingComponentSettings = null;

		// findChangedComponentSettings itself computes provider and provider-set changes, so this
		// call walks the whole dependency chain.
		changedComponentSettings = findChangedComponentSettings();
		remoteMissingComponentSettings = findMissingComponentSettings(true);
		localMissingComponentSettings = findMissingComponentSettings(false);

		for (ComponentSettingSet setting : localCSettings) {
			remoteCSetting = findComponentSettingSet(setting.name,
					remoteCSettings);
			if (remoteCSetting == null) {
				continue;
			}

			// No continue follows here, so the member check below still runs for a set whose own
			// entry already differs.
			if (!remoteCSetting.equals(setting)) {
				changedComponentSetSettingNames.add(setting.name);
			}

			/*
			 * 当组件实例发生变化时，将更新到此组件更新配置组中
			 */
			if (setting.settings == null) {
				continue;
			}
			for (ComponentSetting componentSetting : setting.settings) {
				if (componentSetting == null
						|| componentSetting.name == null) {
					continue;
				}
				// A member component missing on either side or changed marks the enclosing set,
				// checked in the same way as for provider sets.
				if (remoteMissingComponentSettings
						.contains(componentSetting.name)
						|| localMissingComponentSettings
								.contains(componentSetting.name)
						|| changedComponentSettings
								.contains(componentSetting.name)) {
					changedComponentSetSettingNames.add(setting.name);
					break;
				}
			}
		}
		return changedComponentSetSettingNames;
	}

	/*
	 * 查找远端服务配置集合中与本地相对应组件配置实例发生变化的组件项名称
	 */
	List<String> findChangedComponentSettings() {
		List<String> changedComponentSettingNames = new ArrayList<String>();
		List<ComponentSetting> localCSettings = this.localConfig
				.listComponentSettings();
		List<ComponentSetting> remoteCSettings = this.remoteConfig
				.listComponentSettings();
		ComponentSetting pSetting = null;
		List<String> changedProviderSettingSets = null;
		List<String> changedProviderSettings = null;

		// Provider-level changes are gathered first because a component whose own entry is equal
		// may still depend on a changed provider or provider set.
		changedProviderSettingSets = findChangedProviderSettingSets();
		changedProviderSettings = findChangedProviderSettings();

		for (ComponentSetting setting : localCSettings) {
			pSetting = findComponentSetting(setting.name, remoteCSettings);
			if (pSetting == null) {
				continue;
			}

			if (!pSetting.equals(setting)) {
				changedComponentSettingNames.add(setting.name);
			} else {
				// Providers are read from the remote entry; null means the component has no
				// provider dependencies to check.
				if (pSetting.providers == null) {
					continue;
				}
				String[] Psplit = null;
				// providers is a comma-separated list matched exactly without trimming; e.g.
				// "p1,ps2" is checked as p1 and ps2, while "p1, ps2" looks for " ps2".
				Psplit = pSetting.providers.split(",");
				for (String provider : Psplit) {
					if (changedProviderSettingSets.contains(provider)
							|| changedProviderSettings.contains(provider)) {
						changedComponentSettingNames.add(setting.name);
						break;
					}
				}
			}

		}

		return changedComponentSettingNames;
	}

	/*
	 * 查找远端服务配置集合中与本地相对应接口配置实例发生变化的接口项名称
	 */
	List<String> findChangedInterfaceSettings() {
		List<String> changedInterfaceSettingNames = new ArrayList<String>();
		List<InterfaceSetting> localISettings = this.localConfig
				.listInterfaceSettings();
		List<InterfaceSetting> remoteISettings = this.remoteConfig
				.listInterfaceSettings();
		InterfaceSetting remoteInterfaceSetting = null;

		// Same rule as for providers: only names present on both sides are compared, using
		// InterfaceSetting.equals.
		for (InterfaceSetting setting : localISettings) {
			remoteInterfaceSetting = findInterfaceSetting(setting.name,
					remoteISettings);

			if (remoteInterfaceSetting == null) {
				continue;
			}

			if (!remoteInterfaceSetting.equals(setting)) {
				changedInterfaceSettingNames.add(setting.name);
			}
		}
		return changedInterfaceSettingNames;
	}

	/*
	 * 查找远端服务配置集合中与本地相对应接口配置所对应的所有组件/组件集项目实例
	 */
	List<InstanceInfo> listNewInstances() {
		List<InstanceInfo> instances = new ArrayList<InstanceInfo>();
		List<String> changedComponentSettingNames = null;
		List<String> changedComponentSettingSetNames = null;
		List<InterfaceSetting> iSettings = null;
		List<String> changedInterfaceSettingNames = null;
		List<String> updatedInstanceNames = new ArrayList<String>();
		InstanceInfo inst = null;

		// findChangedComponentSettingSets repeats the component-level scan internally, so the
		// configs are walked several times per call.
		changedComponentSettingNames = findChangedComponentSettings();
		changedComponentSettingSetNames = findChangedComponentSettingSets();
		changedInterfaceSettingNames = findChangedInterfaceSettings();

		/*
		 * 处理发生变化的组件与组件集，需要重新生成服务实例
		 */
		iSettings = this.remoteConfig.listInterfaceSettings();
		// Remote instances act as the filter: a pair is emitted only if buildInstanceInfos derives
		// it from the remote config.
		List<InstanceInfo> remoteInstances = buildInstanceInfos(this.remoteConfig);
		// First pass: each changed component or component set is tried against each remote
		// interface, and every emitted name is recorded in updatedInstanceNames for the second
		// pass.
		for (InterfaceSetting setting : iSettings) {
			// 为发生变化的组件生成该接口的服务实例
			for (String componentName : changedComponentSettingNames) {
				// A changed component is paired only with interfaces it lists and can implement.
				if (!containsInstanceName(remoteInstances, componentName + "/"
						+ setting.name)) {
					continue;
				}
				inst = new InstanceInfo();
				inst.name = componentName + "/" + setting.name;
				inst.componentName = componentName;
				inst.interfaceName = setting.name;
				inst.enabled = true;
				updatedInstanceNames.add(inst.name);
				instances.add(inst);
			}

			// 为发生变化的组件集生成该接口的服务实例
			for (String componentSetName : changedComponentSettingSetNames) {
				if (!containsInstanceName(remoteInstances, componentSetName + "/"
						+ setting.name)) {
					continue;
				}
				inst = new InstanceInfo();
				inst.name = componentSetName + "/" + setting.name;
				inst.componentSetName = componentSetName;
				inst.interfaceName = setting.name;
				inst.enabled = true;
				updatedInstanceNames.add(inst.name);
				instances.add(inst);
			}
		}

		/*
		 * 处理发生变化的接口
		 */
		List<ComponentSetting> cSettings = this.remoteConfig
				.listComponentSettings();
		// Second pass: for each changed interface, every remote component and then every component
		// set is paired with it. Pairs already produced by the first pass, or not among the remote
		// instances, are skipped. E.g. with changed component c1 and changed interface i1, c1/i1
		// is emitted once, from the first pass.
		for (ComponentSetting setting : cSettings) {
			for (String interfaceName : changedInterfaceSettingNames) {
				// The InstanceInfo is created before the skip test only so its name can be
				// checked; skipped ones are discarded.
				inst = new InstanceInfo();
				inst.name = setting.name + "/" + interfaceName;
				// 如果前面已经被加入过，则跳过，不用重复加入
				if (updatedInstanceNames.contains(inst.name)
						|| !containsInstanceName(remoteInstances, inst.name)) {
					continue;
				}
				inst.componentName = setting.name;
				inst.interfaceName = interfaceName;
				inst.enabled = true;
				instances.add(inst);
			}
		}

		List<ComponentSettingSet> cSettingSets = this.remoteConfig
				.listComponentSettingSets();
		// Same as the component loop above, except that the instance records the set in
		// componentSetName.
		for (ComponentSettingSet setting : cSettingSets) {
			for (String interfaceName : changedInterfaceSettingNames) {
				inst = new InstanceInfo();
				inst.name = setting.name + "/" + interfaceName;
				// 如果前面已经被加入过，则跳过，不用重复加入
				if (updatedInstanceNames.contains(inst.name)
						|| !containsInstanceName(remoteInstances, inst.name)) {
					continue;
				}
				inst.componentSetName = setting.name;
				inst.interfaceName = interfaceName;
				inst.enabled = true;
				instances.add(inst);
			}
		}

		// Entries from the first pass come first, grouped by remote interface order, followed by
		// those added for changed interfaces.
		return instances;
	}

	private boolean containsInstanceName(List<InstanceInfo> iList, String ref) {
		// Linear search on exact name; entries with a null name never match.
		for (InstanceInfo ins : iList) {
			if (ins.name != null && ins.name.equals(ref)) {
				return true;
			}
		}
		return false;
	}

	private ComponentSettingSet findComponentSettingSet(String name,
			List<ComponentSettingSet> list) {
		// Returns the first entry with an equal name, so later duplicates are never seen; a null
		// or empty list gives null.
		if (list == null || list.size() == 0) {
			return null;
		}

		for (ComponentSettingSet cs : list) {
			if (cs.name.equals(name)) {
				return cs;
			}
		}
		return null;
	}

	private ComponentSetting findComponentSetting(String name,
			List<ComponentSetting> list) {
		// Same first-match lookup as findComponentSettingSet, for component settings.
		if (list == null || list.size() == 0) {
			return null;
		}

		for (ComponentSetting cs : list) {
			if (cs.name.equals(name)) {
				return cs;
			}
		}
		return null;
	}

	private InterfaceSetting findInterfaceSetting(String name,
			List<InterfaceSetting> list) {
		// Same first-match lookup as findComponentSettingSet, for interface settings.
		if (list == null || list.size() == 0) {
			return null;
		}

		for (InterfaceSetting cs : list) {
			if (cs.name.equals(name)) {
				return cs;
			}
		}
		return null;
	}

	private ProviderSettingSet findProviderSettingSet(String name,
			List<ProviderSettingSet> list) {
		// Same first-match lookup as findComponentSettingSet, for provider setting sets.
		if (list == null || list.size() == 0) {
			return null;
		}

		for (ProviderSettingSet cs : list) {
			if (cs.name.equals(name)) {
				return cs;
			}
		}
		return null;
	}

	private ProviderSetting findProviderSetting(String name,
			List<ProviderSetting> list) {
		// Same first-match lookup as findComponentSettingSet, for provider settings.
		if (list == null || list.size() == 0) {
			return null;
		}

		for (ProviderSetting cs : list) {
			if (cs.name.equals(name)) {
				return cs;
			}
		}
		return null;
	}
}

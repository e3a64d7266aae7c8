/*
 * Holds interface, component and provider settings together with the instance list derived from
 * them, and builds sub-settings, splits, merges and differences from that data. Every factory path
 * (from, subSettingByInstanceNames, subSettingByProvider, merge, refresh) ends in init. init keeps
 * only components with at least one enabled interface and prunes interfaces and providers to those
 * still referenced. It then rebuilds the sorted instance names and the summary text that toString
 * returns. diff compares two settings by building per-component sub-settings from each and
 * comparing them with equals, which ignores sequence and the summary.
 */
package com.torrerio.server.commontypes;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.server.common.BeanNameUtils;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.CollectionUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 表示配置了实例名称、接口、服务部件、服务提供者等信息的配置信息类。
 */
public class InstancesSetting implements Serializable, Cloneable {
	private static final long serialVersionUID = 1424335858451702726L;
	/**
	 * 实例名称列表。
	 */
	public InstanceNameCollection instanceNames = new InstanceNameCollection();
	/**
	 * 接口信息列表。
	 */
	public NamedCollection<InterfaceSetting> interfaceSettings = new NamedCollection<InterfaceSetting>();
	/**
	 * 部件信息列表。
	 */
	public NamedCollection<ComponentSetting> componentSettings = new NamedCollection<ComponentSetting>();
	/**
	 * 服务提供者信息列表。
	 */
	public NamedCollection<ProviderSetting> providerSettings = new NamedCollection<ProviderSetting>();
	/**
	 * 序列信息。
	 */
	public Sequence sequence;

	/**
	 * 全量配置信息中获取由指定服务提供者提供服务的实例配置。
	 * 
	 * @param providerNames
	 *            服务提供者名称列表。
	 * @return 使用指定服务提供者提供服务的实例配置。
	 */
	public InstancesSetting subSettingByProvider(String[] providerNames) {
		List<ComponentSetting> comps = Lists.newLinkedList();
		for (ComponentSetting comp : this.componentSettings.toList()) {
			// A component is kept when any one of its comma-separated providers appears in
			// providerNames; for example, providers "a,b" with providerNames {"b"} is kept.
			// Providers reached only through innerProviders are not matched here.
			if (containsAny(split(comp.providers), providerNames)) {
				comps.add(comp);
			}
		}
		// from runs init, which drops interfaces and providers that the kept components do not
		// use; setSequence then stores a clone of this sequence, if there is one.
		return from(new NamedCollection<InterfaceSetting>().set(this.interfaceSettings.toList()), new NamedCollection<ComponentSetting>().set(comps),
				new NamedCollection<ProviderSetting>().set(this.providerSettings.toList())).setSequence(this.sequence);
	}

	/**
	 * 全量配置信息中获取部分实例配置，用于派生新的配置信息。
	 * 
	 * @param instanceNames
	 *            新的配置信息中实例名称列表。
	 * @return 指定实例相关的配置信息。
	 */
	public InstancesSetting subSettingByInstanceNames(String[] instanceNames) {
		return subSettingByInstanceNames(Arrays.asList(instanceNames));
	}

	/**
	 * 全量配置信息中获取部分实例配置，用于派生新的配置信息。
	 * 
	 * @param instanceName
	 *            新的配置信息中的一个实例名称。
	 * @param restInstanceNames
	 *            新的配置信息中其余的实例名称。
	 * @return 指定实例相关的配置信息。
	 */
	public InstancesSetting subSettingByInstanceNames(String instanceName, String... restInstanceNames) {
		// Order does not matter, because only the component part of each name is used: ("a/x",
		// "b/y") becomes ["b/y", "a/x"].
		return restInstanceNames.length == 0 ? this.subSettingByInstanceNames(new String[] { instanceName }) : this
				.subSettingByInstanceNames(ArrayUtils.add(restInstanceNames, instanceName));
	}

	/**
	 * The name must contain '/'; otherwise indexOf gives -1 and substring throws. For example,
	 * "roads/wms" gives "roads".
	 */
	private String getComponentNameFromInstanceName(String instanceName) {
		return instanceName.substring(0, instanceName.indexOf('/'));
	}

	/**
	 * Returns true at the first element of the second array found in the first; an empty second
	 * array gives false.
	 */
	private boolean containsAny(String[] instances, String[] instanceNames) {
		for (String s : instanceNames) {
			if (ArrayUtils.contains(instances, s))
				return true;
		}
		return false;
	}

	/**
	 * The new instance has no sequence; callers that need one chain setSequence.
	 */
	public static InstancesSetting from(NamedCollection<InterfaceSetting> interfaceSettings, NamedCollection<ComponentSetting> componentSettings,
			NamedCollection<ProviderSetting> providerSettings) {
		return new InstancesSetting().init(interfaceSettings, componentSettings, providerSettings);
	}

	/**
	 * Replaces all state from the three collections and returns this so calls can chain. A
	 * component whose enabled interface list is empty is dropped along with its instances.
	 */
	public InstancesSetting init(NamedCollection<InterfaceSetting> interfaceSettings, NamedCollection<ComponentSetting> componentSettings, NamedCollection<ProviderSetting> providerSettings) {
		// 获取所有实例中涉及到的接口IDs、服务提供者IDs
		Set<String> usingInterfaceIds = Sets.newHashSet();
		Set<String> usingProviderIds = Sets.newHashSet();
		Set<String> compNames = Sets.newHashSet();
		InstanceNameCollection instanceNames = new InstanceNameCollection();
		List<ComponentSetting> settings = Lists.newArrayListWithCapacity(componentSettings.size());
		for (ComponentSetting setting : componentSettings.toList()) {
			// Enabled means listed minus disabled: interfaceNames "wms,wmts" with disabled "wmts"
			// gives {"wms"}, so one instance (component, wms) is created.
			String[] ifs = getEnabledInterfaceNames(setting);
			if (ArrayUtils.isEmpty(ifs))
				continue;
			for (String ifName : ifs) {
				InstanceName instanceName = new InstanceName(setting.name, ifName);
				instanceNames.add(instanceName);
			}
			// The assignments go to the copy, so the stored component lists exactly its enabled
			// interfaces and no disabled ones; a later refresh on this result therefore yields the
			// same instances.
			ComponentSetting compSetting = setting.copy();
			compSetting.interfaceNames = BeanNameUtils.join(ifs);
			compSetting.disabledInterfaceNames = "";
			settings.add(compSetting);
			compNames.add(setting.name);
			CollectionUtils.addAll(usingInterfaceIds, ifs);
			// A provider counts as used if an included component lists it or reaches it through
			// innerProviders, so nested providers survive the pruning below.
			CollectionUtils.addAll(usingProviderIds, expandByInnerProviders(providerSettings, split(setting.providers)));
		}
		this.componentSettings = new NamedCollection<ComponentSetting>().set(settings);
		// remain receives the ids collected above, narrowing interfaces and providers to what the
		// enabled components reference.
		this.interfaceSettings = new NamedCollection<InterfaceSetting>().set(interfaceSettings.toList()).remain(usingInterfaceIds);
		this.providerSettings = new NamedCollection<ProviderSetting>().set(providerSettings.toList()).remain(usingProviderIds);
		this.instanceNames = instanceNames;
		// 排序
		Collections.sort(this.instanceNames);
		// 计算日志文本
		StringBuilder builder = new StringBuilder();
		// The summary has one line per category, each "label:" plus the sorted names and a CRLF,
		// in the order instances, interfaces, components, providers.
		append(builder, "instances", this.instanceNames.toStringArray());
		append(builder, "interfaces", this.interfaceSettings.names());
		append(builder, "components", this.componentSettings.names());
		append(builder, "providers", this.providerSettings.names());
		this.summaryString = builder.toString();
		return this;
	}

	private InstancesSetting append(StringBuilder builder, String label, String[] names) {
		builder.append(label).append(':').append(BeanNameUtils.join(sort(names))).append("\r").append("\n");
		return this;
	}

	/**
	 * Sorts a copy so the caller's array keeps its order; null or empty input is returned as is.
	 */
	private String[] sort(String[] instanceNames) {
		if (ArrayUtils.isEmpty(instanceNames))
			return instanceNames;
		String[] sorted = instanceNames.clone();
		Arrays.sort(sorted);
		return sorted;
	}

	/**
	 * Worklist walk over innerProviders. visited keeps a cycle such as p1→p2→p1 from looping
	 * forever. With p1 inner {p2} and p2 inner {p3}, input {p1} gives {p1,p2,p3}. An id with no
	 * setting stays in the result but is not expanded.
	 */
	private static String[] expandByInnerProviders(NamedCollection<ProviderSetting> providerSettings, String[] providerIds) {
		Set<String> results = Sets.newHashSet(Arrays.asList(providerIds));
		Set<String> visited = Sets.newHashSet();
		Set<String> toExpand = Sets.newHashSet(providerIds);
		while (!toExpand.isEmpty()) {
			String id = Iterables.getFirst(toExpand, null);
			toExpand.remove(id);
			if (!visited.contains(id)) {
				visited.add(id);
				ProviderSetting ps = providerSettings.get(id);
				if (ps != null && !ArrayUtils.isEmpty(ps.innerProviders)) {
					List<String> innerProviders = Arrays.asList(ps.innerProviders);
					results.addAll(innerProviders);
					toExpand.addAll(innerProviders);
				}
			}
		}
		return results.toArray(new String[results.size()]);
	}

	private static String[] getEnabledInterfaceNames(ComponentSetting setting) {
		return getEnabledInterfaceNames(setting.interfaceNames, setting.disabledInterfaceNames);
	}

	/**
	 * Set difference, so duplicates collapse and the original order is not kept.
	 */
	private static String[] getEnabledInterfaceNames(String interfaceNames, String disabledInterfaceNames) {
		Set<String> set = Sets.newHashSet(split(interfaceNames));
		Set<String> remove = Sets.newHashSet(split(disabledInterfaceNames));
		set.removeAll(remove);
		return CollectionUtils.toArray(set);
	}

	/**
	 * 按逗号分割字符串。源字符串为null或空串时返回空数组。
	 * 
	 * @param text
	 *            要分割的字符串。
	 * @return 分割后的字符串数组，但绝不会为null。
	 */
	public static String[] split(String text) {
		// StringUtils.split drops empty tokens, so "a,,b" gives ["a","b"].
		return StringUtils.isEmpty(text) ? ArrayUtils.EMPTY_STRING_ARRAY : StringUtils.split(text, ',');
	}

	/**
	 * 如果该配置信息包含多个实例，则分割该配信息。分割后，属于同一服务部件的实例将被放置到一个子配置中。
	 * 
	 * @return 子配置信息清单。
	 */
	public InstancesSetting[] split() {
		// Each pass takes any remaining instance and builds the sub-setting for its component,
		// which holds every enabled interface of that component. All of that component's instances
		// are then removed at once: {a/x, a/y, b/z} yields two sub-settings, in no fixed order.
		Set<String> instanceNames = Sets.newHashSet(this.instanceNames.toStringList());
		List<InstancesSetting> settings = Lists.newLinkedList();
		while (!instanceNames.isEmpty()) {
			String first = instanceNames.iterator().next();
			InstancesSetting sub = subSettingByInstanceNames(first);
			instanceNames.removeAll(sub.instanceNames.toStringList());
			settings.add(sub);
		}
		return settings.toArray(new InstancesSetting[settings.size()]);
	}

	/**
	 * Compares only the four collections; sequence and summaryString are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof InstancesSetting))
			return false;
		InstancesSetting other = (InstancesSetting) obj;
		return new EqualsBuilder().append(this.instanceNames, other.instanceNames).append(this.componentSettings, other.componentSettings).append(this.interfaceSettings, other.interfaceSettings)
				.append(this.providerSettings, other.providerSettings).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this.instanceNames).append(this.componentSettings).append(this.interfaceSettings).append(this.providerSettings).toHashCode();
	}

	/**
	 * Set only by init, so a bare new InstancesSetting returns null from toString until init or
	 * refresh runs.
	 */
	private String summaryString;

	@Override
	public String toString() {
		return summaryString;
	}

	@Override
	public InstancesSetting clone() {
		InstancesSetting clone;
		try {
			// super.clone copies summaryString and the sequence reference; the lines below then
			// replace the collections and sequence. The catch cannot trigger, because the class
			// implements Cloneable.
			clone = (InstancesSetting) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
		// 深度克隆，只需克隆内部非基本的其他类型的字段。
		clone.componentSettings = new NamedCollection<ComponentSetting>().set(this.componentSettings.toList());
		clone.interfaceSettings = new NamedCollection<InterfaceSetting>().set(this.interfaceSettings.toList());
		clone.providerSettings = new NamedCollection<ProviderSetting>().set(this.providerSettings.toList());
		clone.instanceNames = this.instanceNames.clone();
		// A null sequence stays null in the clone.
		if (this.sequence != null)
			clone.sequence = this.sequence.clone();
		return clone;
	}

	/**
	 * 计算当前InstanceSetting与指定InstanceSetting的差异。
	 * 
	 * @param other
	 *            另一个InstanceSetting。
	 * @return 两者的差异信息。
	 */
	public InstancesSettingDifference diff(InstancesSetting other) {
		InstancesSettingDifference diff = new InstancesSettingDifference();
		// Equal settings return with every array at its empty default.
		if (this.equals(other))
			return diff.same(true);
		diff.same(false);
		calculateUpdated(diff, other);
		// 新增的实例名称
		diff.addedInstanceNames = other.instanceNames.clone();
		diff.addedInstanceNames.removeAll(this.instanceNames);
		// 移除的实例名称
		diff.removedInstanceNames = ArrayUtils.removeElements(this.instanceNames.toStringArray(), other.instanceNames.toStringArray());
		// 移除的接口信息、更新的接口信息
		NamedCollectionDifference ifsDiff = this.interfaceSettings.diff(other.interfaceSettings);
		diff.removedInterfaceNames = ifsDiff.removed.names();
		diff.updatedInterfaceNames = ifsDiff.updated.names();
		// 移除的提供者、更新的提供者
		NamedCollectionDifference pvdDiff = this.providerSettings.diff(other.providerSettings);
		diff.removedProviderNames = pvdDiff.removed.names();
		diff.updatedProviderNames = pvdDiff.updated.names();
		// Lets the loop below mark components whose providers changed, even if the component
		// setting itself did not change.
		final Set<String> updatedProviders = Sets.newHashSet(diff.updatedProviderNames);
		// 移除的部件、新增的部件、更新的部件
		NamedCollectionDifference compsDiff = this.componentSettings.diff(other.componentSettings);
		diff.removedComponentNames = compsDiff.removed.names();
		diff.addedComponentNames = compsDiff.added.names();
		final Set<String> potentialUpdatedComps = Sets.newHashSet(compsDiff.updated.names());
		// 受服务提供者变动影响的部件
		Iterables.find(other.componentSettings.toList(), new Predicate<ComponentSetting>() {
			@Override
			public boolean apply(ComponentSetting comp) {
				String[] providers = BeanNameUtils.split(comp.providers);
				if (ArrayUtils.isNotEmpty(providers) && org.apache.commons.collections.CollectionUtils.containsAny(Arrays.asList(providers), updatedProviders)) {
					potentialUpdatedComps.add(comp.name);
				}
				return false;
			}
		}, null);
		// Components updated in their own settings and those affected by providers are merged
		// through a set, so a component counted both ways appears once.
		diff.updatedComponentNames = potentialUpdatedComps.toArray(new String[potentialUpdatedComps.size()]);
		return diff;
	}

	/**
	 * For each shared instance, takes this setting's sub-setting for its component and compares it
	 * with other's sub-setting for the same instance names. On a mismatch, every instance of that
	 * component here is listed. With a/x and a/y here and only a changed a/x in other, both a/x
	 * and a/y are marked updated.
	 */
	private void calculateUpdated(InstancesSettingDifference diff, InstancesSetting other) {
		List<String> commonNames = Lists.newLinkedList(ClassUtils.transformToCollection(
				org.apache.commons.collections.CollectionUtils.intersection(other.instanceNames.toStringList(), this.instanceNames.toStringList()), String.class));
		List<String> updated = Lists.newArrayListWithExpectedSize(commonNames.size());
		while (!commonNames.isEmpty()) {
			InstancesSetting curr = subByInstanceName(commonNames.get(0));
			// curr always contains the instance at index 0, so each pass shrinks the list and the
			// loop ends.
			commonNames.removeAll(curr.instanceNames.toStringList());
			if (!curr.equals(other.subSettingByInstanceNames(curr.instanceNames.toStringArray()))) {
				updated.addAll(curr.instanceNames.toStringList());
			}
		}
		diff.updatedInstanceNames = updated.toArray(new String[updated.size()]);
	}

	private InstancesSetting subByInstanceName(String instanceName) {
		return this.subSettingByInstanceNames(new String[] { instanceName });
	}

	/**
	 * 全量配置信息中获取部分实例配置，用于派生新的配置信息。
	 * 
	 * @param instanceNames
	 *            新的配置信息中实例名称列表。
	 * @return 指定实例相关的配置信息。
	 */
	public InstancesSetting subSettingByInstanceNames(Iterable<String> instanceNames) {
		// 根据指定的实例清单获取相关的服务部件清单
		List<String> comps = Lists.newLinkedList();
		// Only component names matter, so asking for "a/x" returns all enabled interfaces of
		// component a, including a/y.
		for (String instance : instanceNames) {
			comps.add(getComponentNameFromInstanceName(instance));
		}
		// 根据指定的服务部件清单获取相关的服务接口清单、服务提供者清单、存在的实例清单。
		NamedCollection<InterfaceSetting> interfaceSettings = new NamedCollection<InterfaceSetting>().set(this.interfaceSettings.toList());
		NamedCollection<ComponentSetting> componentSettings = new NamedCollection<ComponentSetting>().set(this.componentSettings.toList());
		// Interfaces and providers are passed in full; init in from prunes them to what the kept
		// components use.
		componentSettings.remain(comps);
		return InstancesSetting.from(interfaceSettings, componentSettings, new NamedCollection<ProviderSetting>().set(this.providerSettings.toList())).setSequence(this.sequence);
	}

	/**
	 * A null argument leaves the current sequence in place rather than clearing it; otherwise a
	 * clone is stored, not the argument itself.
	 */
	public InstancesSetting setSequence(Sequence sequence) {
		if (sequence != null)
			this.sequence = sequence.clone();
		return this;
	}

	/**
	 * Reruns init on the current public collections, for example after they were edited,
	 * recomputing instances and the summary; the sequence is kept.
	 */
	public void refresh() {
		this.init(this.interfaceSettings, this.componentSettings, this.providerSettings);
	}
	
	/**
	 * This setting's entries go in first, then other's through addAllQuietly. The result passes
	 * through init and has no sequence, because from sets none.
	 */
	public InstancesSetting merge(InstancesSetting other) {
		NamedCollection<InterfaceSetting> interfaceSettings = new NamedCollection<InterfaceSetting>().set(this.interfaceSettings.toList());
		interfaceSettings.addAllQuietly(other.interfaceSettings);
		NamedCollection<ComponentSetting> componentSettings = new NamedCollection<ComponentSetting>().set(this.componentSettings.toList());
		componentSettings.addAllQuietly(other.componentSettings);
		NamedCollection<ProviderSetting> providerSettings = new NamedCollection<ProviderSetting>().set(this.providerSettings.toList());
		providerSettings.addAllQuietly(other.providerSettings);
		return from(interfaceSettings, componentSettings, providerSettings);
	}
}

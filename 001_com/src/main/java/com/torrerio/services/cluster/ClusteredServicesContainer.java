/*
 * Holds two snapshots of service descriptions, one for the cluster and one local, and regroups
 * both whenever either is replaced. Each update wraps the incoming ServiceInfo list in new
 * ClusteredServiceItems. rebuildGroups then recomputes the groups from both snapshots and
 * publishes them with a single volatile write. Readers hand out new group and item objects built
 * from the stored ones rather than the stored lists.
 */
package com.torrerio.services.cluster;

import com.torrerio.services.components.commontypes.ClusteredServiceGroup;
import com.torrerio.services.components.commontypes.ClusteredServiceItem;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.util.IdentityHashSet;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.NullSupportStringComparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ClusteredServicesContainer {
	/**
	 * Replaced as a whole and never modified in place. rebuildGroups works on copies, so readers
	 * can iterate a snapshot without seeing changes.
	 */
	private volatile List<ClusteredServiceItem> services = Collections
			.emptyList();

	private volatile List<ClusteredServiceItem> localeServices = Collections
			.emptyList();

	// 分组结果
	private volatile List<ClusteredServiceGroup> serviceGroups = Collections
			.emptyList();

	public void availableServicesChanged(String type,
			List<ServiceInfo> serviceArray) {
		this.services = copy(serviceArray);
		rebuildGroups();
	}

	public void updateLocaleServices(List<ServiceInfo> services) {
		this.localeServices = copy(services);
		rebuildGroups();
	}

	public static List<ClusteredServiceItem> copy(
			List<? extends ServiceInfo> serviceInfos) {
		List<ClusteredServiceItem> serviceItems = new LinkedList<ClusteredServiceItem>();
		// A null list throws NullPointerException here.
		for (ServiceInfo item : serviceInfos) {
			serviceItems.add(new ClusteredServiceItem(item));
		}
		return serviceItems;
	}

	private void rebuildGroups() {
		List<ClusteredServiceGroup> serviceGroups = new LinkedList<ClusteredServiceGroup>();

		// 先进行localeServices的合并，以localeService中的item为基准，找到可以合并的items
		List<ClusteredServiceItem> mergeBases = new LinkedList<ClusteredServiceItem>(
				this.localeServices);
		List<ClusteredServiceItem> serviceItems = new LinkedList<ClusteredServiceItem>(
				this.services);
		// The sort sets the order in which cluster items are added to each local group.
		Collections.sort(serviceItems,
				new Comparator<ClusteredServiceItem>() {
					@Override
					public int compare(ClusteredServiceItem o1,
							ClusteredServiceItem o2) {
						return NullSupportStringComparator.doCompare(
								o1.serverId, o2.serverId);
					}
				});
		IdentityHashSet<ClusteredServiceItem> mergedItems = new IdentityHashSet<ClusteredServiceItem>();

		// Phase one: each local item starts its own group and collects every cluster item it
		// matches. A cluster item can join several local groups because none is removed between
		// bases.
		for (ClusteredServiceItem item : mergeBases) {
			ClusteredServiceGroup group = new ClusteredServiceGroup();
			group.mergeBase = item;
			List<ClusteredServiceItem> items = findMergeable(serviceItems, group);
			mergedItems.addAll(items);
			serviceGroups.add(group);
		}

		// Removes every item matched in phase one so phase two does not group it again.
		IdentityHashSet<ClusteredServiceItem> remainServices = new IdentityHashSet<ClusteredServiceItem>(
				serviceItems);
		remainServices.removeAll(mergedItems);
		serviceItems.clear();
		serviceItems.addAll(remainServices);

		// Phase two: the first remaining item's server supplies the bases, and all of that
		// server's items leave the list. Each base then gathers matches from other servers only.
		// Example: remaining A1, B1, B2 with A1 matching B1; round one yields group A1 with B1,
		// leaving B2, which forms its own empty group in round two. Each round removes at least
		// one server's items, so the loop ends.
		while (!serviceItems.isEmpty()) { // 在不与本地Item合并前提下，循环对不同server的item进行合并
			final String serverId = serviceItems.get(0).serverId;
			mergeBases.clear();
			IterableUtil.iterate(serviceItems,
					new IterableUtil.ModifVisitor<ClusteredServiceItem>() {
						@Override
						public boolean visit(Iterator<ClusteredServiceItem> it,
								ClusteredServiceItem item) {
							if (item.serverId.equals(serverId)) {
								mergeBases.add(item);
								it.remove();
							}
							return false;
						}
					});

			for (ClusteredServiceItem item : mergeBases) {
				ClusteredServiceGroup group = new ClusteredServiceGroup();
				group.mergeBase = item;
				mergedItems.addAll(findMergeable(serviceItems, group));
				serviceGroups.add(group);
			}

			// 清除本轮循环中已经合并过的item
			remainServices = new IdentityHashSet<ClusteredServiceItem>(
					serviceItems);
			remainServices.removeAll(mergedItems);
			serviceItems.clear();
			serviceItems.addAll(remainServices);

		}
		// Assigned only after the rebuild completes, so a reader sees the whole old grouping or
		// the whole new one.
		this.serviceGroups = serviceGroups;
	}

	private List<ClusteredServiceItem> findMergeable(
			List<ClusteredServiceItem> serviceItems, ClusteredServiceGroup group) {
		List<ClusteredServiceItem> ret = new LinkedList<ClusteredServiceItem>();

		ClusteredServiceItem item = group.mergeBase;
		for (ClusteredServiceItem entry : serviceItems) {
			String[] sourceAdditions = item.additions;
			String[] targetAdditions = entry.additions;

			// Items match when type and protocol are equal and at least one addition string
			// appears in both arrays. For example, ["a","b"] and ["b"] match. A null additions
			// array on either side never matches.
			if (!item.type.equals(entry.type)
					|| !item.protocol.equals(entry.protocol)) {
				continue;
			}
			if (sourceAdditions == null || targetAdditions == null) {
				continue;
			}

			boolean match = false;
			for (String sourceAdd : sourceAdditions) {
				for (String targetAdd : targetAdditions) {
					if (targetAdd.equals(sourceAdd)) {
						match = true;
						break;
					}
				}
				if (match) {
					break;
				}
			}
			if (match) {
				group.mergedItems.add(entry);
				ret.add(entry);
			}
		}
		return ret;
	}

	public List<ClusteredServiceGroup> getClusteredServiceGroups() {
		List<ClusteredServiceGroup> list = new LinkedList<ClusteredServiceGroup>();
		for (ClusteredServiceGroup group : this.serviceGroups) {
			list.add(new ClusteredServiceGroup(group));
		}
		return list;
	}

	/**
	 * Local items come first in the result, then cluster items, each as a new object built from
	 * the stored one.
	 */
	public List<ClusteredServiceItem> getItemsByMemberId(final String serverId) {
		LinkedList<ClusteredServiceItem> ret = new LinkedList<ClusteredServiceItem>();
		collectItemsByServerId(ret, this.localeServices, serverId);
		collectItemsByServerId(ret, this.services, serverId);
		return ret;
	}

	private void collectItemsByServerId(
			final List<ClusteredServiceItem> output,
			List<ClusteredServiceItem> input, final String serverId) {

		IterableUtil.iterate(input,
				new IterableUtil.Visitor<ClusteredServiceItem>() {
					@Override
					public boolean visit(ClusteredServiceItem item) {
						if (item.serverId.equals(serverId)) {
							output.add(new ClusteredServiceItem(item));
						}
						return false;
					}
				});
	}
}

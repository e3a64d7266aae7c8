/*
 * Serves per-member cluster load for GET and HEAD requests, optionally filtered by the
 * componentName and interfaceName URL parameters. The constructor reads once whether clustering is
 * enabled. getResourceContent takes the member list from MonitorFactory, narrows it by member id
 * when one is given, and builds one ClusterMemberLoad per member. Each load's historical access
 * counts are the sum of those of its matching services. getCustomVariableMap walks the same member
 * list and publishes sorted, distinct component, interface and full service names plus the cluster
 * flag.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.impl.monitor.ClusterMemberLoad;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.util.IterableUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.springframework.util.StringUtils;

public class ClusterLoadResource extends ManagerResourceBase {
	/**
	 * Copied into every ClusterMemberLoad built by getMembersServicesLoad; it has no other use
	 * here.
	 */
	private static final int INTERVAL = 1;
	/**
	 * Stays false when there is no configuration or no cluster setting; getCustomVariableMap
	 * exposes it as a string.
	 */
	private boolean clusterEnabled = false;

	public ClusterLoadResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(util.supportedOperations("GET", "HEAD"));
		buildBaseVariableMap();
	}

	/**
	 * Runs from the constructor, so clusterEnabled is fixed for the life of the resource.
	 */
	private void buildBaseVariableMap() {
		ServerConfiguration serverConfiguration = util.getConfiguration();
		if (serverConfiguration == null) {
			return;
		}

		ClusterSetting clusterSetting = serverConfiguration.getClusterSetting();
		if (clusterSetting != null) {
			clusterEnabled = clusterSetting.enabled;
		}
	}

	@Override
	public Object getResourceContent() {
		String componentName = getURLParameter().get("componentName");
		String interfaceName = getURLParameter().get("interfaceName");
		// A null member id keeps every member, so the list holds one load per known member.
		return getMembersServicesLoad(componentName, interfaceName, null);
	}

	protected List<ClusterMemberLoad> getMembersServicesLoad(String componentName, String interfaceName, String memberID) {
		List<ClusterMemberLoad> resList = new ArrayList<ClusterMemberLoad>();
		List<Member> memberList = getMembersById(memberID);
		for (Member member : memberList) {
			ClusterMemberLoad temp = buildMemberLoad(member, componentName, interfaceName);
			temp.interval = INTERVAL;

			resList.add(temp);
		}

		return resList;
	}

	/**
	 * Filters are trimmed first, so a whitespace-only filter becomes empty and StringUtils.isEmpty
	 * treats it as absent.
	 */
	private ClusterMemberLoad buildMemberLoad(Member member, String componentName, String interfaceName) {
		componentName = componentName != null ? componentName.trim() : null;
		interfaceName = interfaceName != null ? interfaceName.trim() : null;

		ClusterMemberLoad res = new ClusterMemberLoad();
		res.memberId = member.id;
		res.ip = member.ip;
		res.port = member.port;
		res.averageTime = member.averageTime;
		res.currentCount = member.currentCount;
		// Member-level fields are copied first, so a member without services still yields a load
		// whose historicalAccessCounts stays null.
		if(member.services == null || member.services.length == 0) {
			return res;
		}
		for (int i = 0; i < member.services.length; i++) {
			ServiceInfo info = member.services[i];
			// Services without history would add nothing to the sums, so they are skipped before
			// any name parsing.
			if (info.historicalCounts == null || info.historicalCounts.length == 0) {
				continue;
			}
			int componentNameBeginIndex = info.name.indexOf("_");
			if (componentNameBeginIndex == -1) {
				continue;
			}
			// The text after the first underscore, with '^' read as '/', gives component then
			// interface. For example, a_comp^iface becomes comp/iface, so paths[0] is comp and
			// paths[1] is iface.
			String name = info.name.substring(componentNameBeginIndex + 1).replace('^', '/');
			String[] paths = name.split("/");
			if(paths.length < 2) {
				continue;
			}
			// A service is kept in four cases: no filter is given; only a component filter is
			// given and it equals paths[0]; only an interface filter is given and it equals
			// paths[1]; or both are given and the whole name equals component/interface. A name
			// with a third segment therefore never matches when both filters are set.
			boolean matchComponentName = (StringUtils.isEmpty(componentName) && StringUtils.isEmpty(interfaceName)) || (paths[0].equals(componentName) && StringUtils.isEmpty(interfaceName));
			boolean matchInterfaceName = (StringUtils.isEmpty(componentName) && paths[1].equals(interfaceName)) || name.equals(componentName + "/" + interfaceName);
			if (!matchComponentName && !matchInterfaceName) {
				continue;
			}
			// The sum array grows to the longest history seen and adds element by element, so
			// histories [1,2] and [3,4,5] give [4,6,5].
			if(res.historicalAccessCounts == null) {
				res.historicalAccessCounts = new int[info.historicalCounts.length];
			} else if (res.historicalAccessCounts.length < info.historicalCounts.length) {
				res.historicalAccessCounts = Arrays.copyOf(res.historicalAccessCounts, info.historicalCounts.length);
			}
			for ( int t = 0; t < info.historicalCounts.length; t++ ){
				res.historicalAccessCounts[t] += info.historicalCounts[t];
			}
		}
		return res;
	}

	private List<Member> getMembersById(final String memberID) {
		List<Member> memberList = MonitorFactory.getInstance().getMembers();
		if (memberID == null) {
			return memberList;
		}
		// Removes every member whose id differs from memberID through the iterator, which alters
		// the list that getMembers returned.
		IterableUtil.iterate(memberList, new IterableUtil.ModifVisitor<Member>() {
			@Override
			public boolean visit(Iterator<Member> it, Member member) {
				if (!member.id.equals(memberID)) {
					it.remove();
				}
				return false;
			}
		});
		return memberList;
	}

	@Override
	public Map<String, Object> getCustomVariableMap() {
		List<Member> memberList = getMembersById(null);
		List<String> componentNames = new ArrayList<String>();
		List<String> interfaceNames = new ArrayList<String>();
		List<String> instanceNames = new ArrayList<String>();
		for (Member member : memberList) {
			// Unlike buildMemberLoad, this loop also lists services with no historical counts, so
			// the choices can include names that have no load data.
			for (int i = 0; member.services != null && i < member.services.length; i++) {
				ServiceInfo info = member.services[i];
				int componentNameBeginIndex = info.name.indexOf("_");
				if (componentNameBeginIndex != -1) {
					String name = info.name.substring(componentNameBeginIndex + 1).replace('^', '/');
					String[] paths = name.split("/");
					if (paths.length < 2) {
						continue;
					}
					// The contains checks keep each list free of duplicates before sorting puts it
					// in alphabetical order.
					if(!componentNames.contains(paths[0])) {
						componentNames.add(paths[0]);
					}
					if(!interfaceNames.contains(paths[1])) {
						interfaceNames.add(paths[1]);
					}
					if(!instanceNames.contains(name)) {
						instanceNames.add(name);
					}
				}
			}
		}

		Collections.sort(componentNames);
		Collections.sort(interfaceNames);
		Collections.sort(instanceNames);
		Map<String, Object> customVariableMap = new HashMap<String, Object>();
		// The base variables go in first, so the four keys below overwrite any entries with the
		// same names.
		customVariableMap.putAll(super.getCustomVariableMapWithContent());
		customVariableMap.put("componentNames", componentNames);
		customVariableMap.put("interfaceNames", interfaceNames);
		customVariableMap.put("instanceNames", instanceNames);
		customVariableMap.put("clusterEnabled", Boolean.toString(clusterEnabled));

		return customVariableMap;
	}
}

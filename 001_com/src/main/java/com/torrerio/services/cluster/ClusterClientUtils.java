/*
 * Decides, on the client side, which cached services to treat as unavailable and whether an
 * address points at this node. filterServiceInfos asks selectServiceInfos for the services named
 * in controversy records, then returns copies of the cached entries, with matching names marked
 * invalid. The static uid, set through setUID, holds this node's host_port key; isLocalService and
 * both isLocalCluster overloads compare against it and return false until it is set. uriRoot is
 * only stored and read back here.
 */
package com.torrerio.services.cluster;

import com.torrerio.services.components.commontypes.ControversialInfo;
import com.torrerio.services.components.commontypes.ServiceInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * 客户端使用及缓存工具类
 * 
 */

public class ClusterClientUtils {

	/**
	 * The host_port key of this node: host h with port 8090 gives h_8090. It is static, so every
	 * caller shares one value.
	 */
	private static String uid = null;

	private static String uriRoot = null;

	/**
	 * 
	 * 过滤客户端缓存的 ServiceInfo 列表，将两种协议都发生的服务标注为不可用
	 * 
	 * param cached 客户端缓存的 ServiceInfo 列表
	 * 
	 * param controversialInfos 两种协议都发生的服务
	 * 
	 * param name 客户端瞬时访问的服务名
	 * 
	 * param serverId 本客户端的 serverId
	 * 
	 * return 存在需要过滤的服务时返回过滤后的 ServiceInfo 列表，否则返回未过滤的客户端缓存列表
	 * 
	 */

	public List<ServiceInfo> filterServiceInfos(List<ServiceInfo> cached, List<ControversialInfo> controversialInfos, String name, String serverId) {

		List<ServiceInfo> result = new ArrayList<ServiceInfo>();

		// This list is empty when controversialInfos is null or no record matches serverId.
		List<ServiceInfo> filterServiceList = selectServiceInfos(controversialInfos, serverId, name);

		// When there is nothing to filter, the cached list itself is returned, not a copy, so the
		// caller gets back the same instance.
		if (filterServiceList.size() > 0) {
			for (ServiceInfo serviceInfo : cached) {
				// Each entry is copied into a new ServiceInfo before marking, so flags are set on
				// the copy and the caller's cached objects are left alone.
				ServiceInfo temp = new ServiceInfo(serviceInfo);
				// Entries that are already invalid are added unchanged.
				if (temp.isValid) {
					markInvalidServices(temp, filterServiceList);
				}

				result.add(temp);
			}

		} else {
			result = cached;
		}

		return result;

	}

	/**
	 * 
	 * 将客户端服务不可用的服务标注
	 * 
	 * param serviceInfo 客户端服务信息
	 * 
	 * param controversialInfos 产生争议服务 List
	 * 
	 */

	private void markInvalidServices(ServiceInfo serviceInfo, List<ServiceInfo> controversialInfos) {
		for (ServiceInfo tmpInfo : controversialInfos) {
			// Names must match exactly here, and two null names count as equal. This differs from
			// the substring test in containsNameMatch. The loop carries on after a match, which
			// only sets the same flag again.
			if (StringUtils.equals(tmpInfo.name, serviceInfo.name)) {
				serviceInfo.isValid = false;
			}
		}

	}

	/**
	 * 
	 * 返回产生争议的服务信息
	 * 
	 * param controversialList 产生争议服务相关信息
	 * 
	 * param serverId 服务注册到哪个 serverManager，不为 null 时只返回该 serverId 对应的服务信息
	 * 
	 * param name 服务名称
	 * 
	 * return 产生争议的服务列表
	 * 
	 */
	private List<ServiceInfo> selectServiceInfos(List<ControversialInfo> controversialList, String serverId, String name) {
		List<ServiceInfo> services = new ArrayList<ServiceInfo>();
		if (controversialList == null) {
			return services;
		}

		for (ControversialInfo info : controversialList) {
			if (serverId != null && !info.id.equals(serverId)) {
				continue;
			}
			ServiceInfo[] firstResults = info.firstResults;
			ServiceInfo[] secondResults = info.secondResults;
			boolean result = false;
			// If the name appears among the second results, the first results are selected;
			// otherwise the second results are. For example, name "map" with secondResults holding
			// "worldmap" selects firstResults.
			if (containsNameMatch(name, secondResults)) {
				services.addAll(Arrays.asList(firstResults));
				result = true;
			}
			if (!result) {
				services.addAll(Arrays.asList(secondResults));
			}

			// When a serverId is given, only the first record with that id is used.
			if (serverId != null) {
				return services;
			}

		}

		return services;
	}

	/**
	 * 
	 * 判断否是含有特定名称的服务
	 * 
	 * param name 服务名称
	 * 
	 * param serviceInfos 服务信息集合
	 * 
	 * return 服务名称name在serviceInfos中，则返回true； name为空或者serviceInfos中不含name则返回false
	 * 
	 */
	private boolean containsNameMatch(String name, ServiceInfo[] serviceInfos) {
		// The match is by substring, so name "map" matches a service named "worldmap". A null or
		// empty name never matches.
		if (StringUtils.isNotEmpty(name)) {
			for (ServiceInfo serviceInfo : serviceInfos) {
				if (serviceInfo != null && StringUtils.isNotEmpty(serviceInfo.name) && serviceInfo.name.contains(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * 判断是否是本地 serviceInfo
	 * 
	 * param serviceInfo 服务信息
	 * 
	 * return 是本地 serviceInfo,则返回true
	 * 
	 */

	public static boolean isLocalService(ServiceInfo serviceInfo) throws MalformedURLException {
		boolean result = false;
		if (serviceInfo != null && serviceInfo.address != null) {
			if (isNonRmiProtocol(serviceInfo.protocol)) {
				// new URL throws MalformedURLException for an unparseable address, and this method
				// passes it on. getPort returns -1 when the address has no explicit port, so the
				// key becomes host_-1.
				URL address = new URL(serviceInfo.address);
				String host = address.getHost();
				int port = address.getPort();
				StringBuffer temp = new StringBuffer(host).append("_").append(port);
				if (temp.toString().equals(uid)) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * 
	 * 判断是否是非 rmi 协议
	 * 
	 * param protocol 协议名称
	 * 
	 */
	private static boolean isNonRmiProtocol(String protocol) {
		boolean result = true;
		// The comparison ignores case, so "rmi" counts as RMI too. RMI services are never reported
		// as local.
		if (protocol.equalsIgnoreCase("RMI")) {
			result = false;
		}
		return result;
	}

	/**
	 * 
	 * 判断集群地址是否就是本机（host_port 与本机标识相同）
	 * 
	 * param address 集群地址
	 * 
	 */
	public static boolean isLocalCluster(String address) {
		// A null, empty or unparseable address counts as not local instead of throwing.
		if (StringUtils.isEmpty(address)) {
			return false;
		}
		try {
			return isLocalCluster(new URL(address));
		} catch (MalformedURLException e) {
			return false;
		}
	}

	public static boolean isLocalCluster(URL url) {
		// This builds the same host_port key as isLocalService, so a URL without an explicit port
		// yields host_-1.
		return (url.getHost() + "_" + url.getPort()).equals(uid);
	}

	public static void setUID(String id) {
		uid = id;
	}

	public static String getUriRoot() {
		return uriRoot;
	}

	public static void setUriRoot(String root) {
		uriRoot = root;
	}

}

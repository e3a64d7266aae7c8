package com.torrerio.services.cluster;

import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.List;

/**
 * 轮询算法，依次返回符合条件的服务。
 */
public class RoundRobinBalancer extends AbstractBalancer {

	// 记录上次被选中服务索引
	private int index = -1;

	@Override
	public ServiceInfo getMinLoadService(List<ServiceInfo> serviceInfos, String serviceType, String version) {
		List<ServiceInfo> services = getMatchedServices(serviceInfos, serviceType, version);
		if (services.isEmpty()) {
			return null;
		}
		//遍历服务队列，选择索引对应的服务
		++index;  //移至下一服务
		// The index is kept across calls whose lists may differ in size, so it is wrapped against
		// the current list size. An empty matched list yields no service.
		if (index >= services.size()) { //末尾时，设置为首元素
			index = 0;
		}
		return services.get(index);
	}
}

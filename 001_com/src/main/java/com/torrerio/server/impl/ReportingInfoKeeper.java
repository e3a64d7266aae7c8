/*
 * Builds the ServiceInfo entries to report for initialized service instances and pushes the full
 * set to a ServiceInfoListener when it changes. Entries are added in onInstanceInited, dropped on
 * remove, update or disable, and rebuilt by workspaceUpdated; server configuration callbacks
 * supply the service token and base address each entry carries. infosByName is guarded by a
 * read-write lock, while instancesByName keeps the instances needed to rebuild entries. Nothing is
 * pushed until both a token and a base address are known; the call that supplies the second of
 * them pushes everything gathered so far.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.Tool;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 保存要上报的服务信息，并在变化时通知监听器
 */
class ReportingInfoKeeper extends AbstractServerConfigurationListener
		implements ServicesContainer.Listener {
	/**
	 * Keyed by instance name; the same key is appended to baseAddress to form each entry's
	 * address.
	 */
	private Map<String, ServiceInfo> infosByName = new HashMap<String, ServiceInfo>();
	private Map<String, ServiceInstance> instancesByName = new HashMap<String, ServiceInstance>();
	private String contextPath;
	/**
	 * Ends with '/', as built in onWebappHostInfoUpdated.
	 */
	private volatile String baseAddress;
	/**
	 * Never null: setServiceInfoListener swaps null for the no-op listener.
	 */
	private ServiceInfoListener listener = NullListener.INSTANCE;
	private String serviceToken;
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();

	ReportingInfoKeeper(String contextPath) {
		this.contextPath = contextPath;
	}

	@Override
	public void onServiceTokenUpdated(String serviceToken) {
		// Empty or unchanged tokens are ignored, so they trigger no push.
		if (StringUtils.isEmpty(serviceToken)
				|| serviceToken.equals(this.serviceToken)) {
			return;
		}
		this.serviceToken = serviceToken;
		this.updateServiceTokens();
		this.notifyListener();
	}

	/**
	 * 
	 * @param path
	 * @param info
	 * @return 更新前不存在, 或新的ServiceInfo与旧的不同时返回true
	 */
	private boolean putInfo(String path, ServiceInfo info) {
		ServiceInfo old;
		this.writeLock.lock();
		try {
			old = infosByName.put(path, info);
		} finally {
			this.writeLock.unlock();
		}
		// False only when an equal info replaced an existing one; for a first put it is true.
		return old == null || !old.equals(info);
	}

	/**
	 * 
	 * @param path
	 * @return 被删除的ServiceInfo
	 */
	private ServiceInfo removeInfo(String path) {
		this.writeLock.lock();
		try {
			return infosByName.remove(path);
		} finally {
			this.writeLock.unlock();
		}
	}

	private void updateServiceTokens() {
		this.writeLock.lock();
		try {
			for (ServiceInfo info : infosByName.values()) {
				info.serviceToken = serviceToken;
			}
		} finally {
			this.writeLock.unlock();
		}
	}

	private void updateAddresses() {
		this.writeLock.lock();
		try {
			for (Map.Entry<String, ServiceInfo> entry : infosByName.entrySet()) {
				ServiceInfo info = entry.getValue();
				String serviceName = entry.getKey();
				// Entries added before a base address was known get their address rewritten here.
				info.address = baseAddress + serviceName;
			}
		} finally {
			this.writeLock.unlock();
		}
	}

	@Override
	public void onWebappHostInfoUpdated(WebappHostInfo hostInfo) {
		if (hostInfo == null) {
			return;
		}
		int port = hostInfo.port;
		if (port < 0) {
			// A negative port falls back to 8090.
			port = 8090;
		}

		String protocol = hostInfo.protocolScheme;
		if (StringUtils.isEmpty(protocol)) {
			protocol = "http";
		}
		StringBuilder sb = new StringBuilder(protocol);
		sb.append("://");
		sb.append(Tool.getLocalHostIP());
		sb.append(':').append(port).append(contextPath);
		sb.append(hostInfo.uriBase);
		if (sb.charAt(sb.length() - 1) != '/') {
			sb.append('/');
		}
		String address = sb.toString();
		// An unchanged address causes no rewrite and no push.
		if (address.equals(baseAddress)) {
			return;
		}
		this.baseAddress = address;
		this.updateAddresses();
		this.notifyListener();
	}

	@Override
	public void onInstanceInited(ServiceInstance instance) {
		// Per the putInfo contract, notification happens on a first put or a changed replacement,
		// but not when an existing entry is replaced by an equal one.
		if (this.putInstanceInfo(instance)) {
			this.notifyListener();
		}
	}

	/**
	 * 
	 * @param instance
	 * @return 当前实例上没有组件时返回false
	 */
	private boolean putInstanceInfo(ServiceInstance instance) {
		// Instances without a component are neither kept nor reported.
		if (instance.getComponent() == null) {
			return false;
		}
		this.instancesByName.put(instance.getName(), instance);
		ServiceInfo info = new ServiceInfo();
		List<String> contentNames = instance.getComponentContentNames();
		if (contentNames != null) {
			info.additions = contentNames
					.toArray(new String[contentNames.size()]);
			info.digests = instance.getComponentContentDigests(contentNames);
		}
		// Load and weight are fixed at 100 for every entry.
		info.load = 100;
		info.weight = 100;
		info.address = baseAddress + instance.getName();
		// Example: instance name a/b gives Tool.serverSign followed by _a^b.
		info.name = Tool.serverSign + '_'
				+ instance.getName().replace("/", "^");
		info.type = instance.getType();
		info.serviceToken = this.serviceToken;
		// Takes the first protocol, so getProtocol() must return at least one element.
		info.protocol = instance.getProtocol()[0];
		return this.putInfo(instance.getName(), info);
	}

	private void removeInstance(String instanceName) {
		this.instancesByName.remove(instanceName);
		ServiceInfo removeInfo = this.removeInfo(instanceName);
		// Pushes only when an entry was actually removed.
		if (removeInfo != null) {
			this.notifyListener();
		}
	}

	private void notifyListener() {
		if (StringUtils.isNotEmpty(serviceToken)
				&& StringUtils.isNotEmpty(baseAddress)) {
			listener.onServiceInfoUpdated(this.getServiceInfos());
		}
	}

	void setServiceInfoListener(ServiceInfoListener listener) {
		this.listener = listener == null ? NullListener.INSTANCE
				: listener;
	}

	@Override
	public void onRemoveInstance(ServiceInstance instance) {
		this.removeInstance(instance.getName());
	}

	@Override
	public void onUpdateInstance(ServiceInstance old, ServiceInstance newOne) {
		// Only removes the old entry; the new instance is reported once onInstanceInited puts it.
		this.onRemoveInstance(old);
	}

	public void workspaceUpdated() {
		// Rebuilds the entry of every kept instance, then pushes once whether or not anything
		// changed, still subject to the token and address check.
		IterableUtil.iterate(this.instancesByName.entrySet(),
				new IterableUtil.Visitor<Map.Entry<String, ServiceInstance>>() {

					@Override
					public boolean visit(Map.Entry<String, ServiceInstance> target) {
						putInstanceInfo(target.getValue());
						return false;
					}
				});
		this.notifyListener();
	}

	ServiceInfo[] getServiceInfos() {
		this.readLock.lock();
		try {
			Collection<ServiceInfo> values = infosByName.values();
			// Copies the values under the read lock, so the listener gets an array that later map
			// changes do not alter in size.
			return values.toArray(new ServiceInfo[values.size()]);
		} finally {
			this.readLock.unlock();
		}
	}

	abstract static class ServiceInfoListener {
		abstract void onServiceInfoUpdated(ServiceInfo[] services);
	}

	private static class NullListener extends ServiceInfoListener {
		@Override
		void onServiceInfoUpdated(ServiceInfo[] services) {
		}

		static final NullListener INSTANCE = new NullListener();
	}

	@Override
	public void onInstanceInitedFailed(ServiceInstance si) {
		// 初始化失败的实例不做任何处理
	}

	@Override
	public void onInstanceDisabled(String... serviceNames) {
		if (ArrayUtils.isEmpty(serviceNames)) {
			return;
		}

		for (String name : serviceNames) {
			// Disabled instances leave both maps, so they are not reported again until
			// onInstanceInited puts them back.
			this.removeInstance(name);
		}
	}

	@Override
	public void onInstanceEnabled(String... serviceNames) {
		// do nothing
	}
	
	@Override
	public void onAddInstance(ServiceInstance si) {
		
	}
}

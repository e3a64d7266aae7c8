/*
 * Keeps service instances by name, delays their initialization until a ServletConfig arrives, and
 * routes requests to them by name. Instances are stored twice, and both maps change together under
 * the write lock. The first is a HashMap guarded by a read/write lock, used for membership, size
 * and pending lookups. The second is a ConcurrentHashMap used for lock-free lookups while serving.
 * Servlets of initialized instances are kept in a third map. A listener delegate is told about
 * additions, updates, removals, init results and enable changes.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServiceRequest;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.FinallyCallUtil;
import com.torrerio.services.util.IterableUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;

public class DefaultServicesContainer implements ServicesContainer {

	private volatile ServletConfig servletConfig;

	private Map<String, ServiceInstance> instances = new HashMap<String, ServiceInstance>();

	private ConcurrentHashMap<String, ServiceInstance> concurrentInstances = new ConcurrentHashMap<String, ServiceInstance>();

	/**
	 * Names queued for initialization before init(config) arrives; initPendingInstances drains
	 * them once.
	 */
	private List<String> pendingNames = new ArrayList<String>();

	private AtomicBoolean initialized = new AtomicBoolean(false);

	private ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

	private Lock readLock = readWriteLock.readLock();

	private Lock writeLock = readWriteLock.writeLock();

	private String path;

	/**
	 * Servlets of initialized instances, keyed by instance name; getServlets returns a copy.
	 */
	private ConcurrentHashMap<String, Object> servlets = new ConcurrentHashMap<String, Object>();

	public DefaultServicesContainer() {

	}

	public DefaultServicesContainer(String path) {
		this.path = path;
	}

	/**
	 * A null config is ignored, and the container stays uninitialized. initialized is set before
	 * the pending names are drained, so later additions initialize at once.
	 */
	public void init(ServletConfig config) {
		if (config != null) {
			this.servletConfig = config;
			this.initialized.set(true);
			this.initPendingInstances(config);
		}
	}

	public void addService(ServiceInstance instance) {
		addService(instance, true);
	}

	/**
	 * An existing instance with the same name is replaced and reported as an update; it is not
	 * disposed here.
	 */
	public void addService(ServiceInstance instance, boolean initInstance) {
		ServiceInstance oldInstance = null;
		final String name = instance.getName();
		try {
			writeLock.lock();
			oldInstance = instances.put(name, instance);
			concurrentInstances.put(name, instance);
		} finally {
			writeLock.unlock();
		}

		// Listeners run after the lock is released.
		if (oldInstance == null) {
			listener.onAddInstance(instance);
		} else {
			listener.onUpdateInstance(oldInstance, instance);
		}

		if (initInstance) {
			// Before init only the name is queued. If the instance is removed before init,
			// initPendingInstances skips it.
			if (!this.initialized.get()) {
				pendingNames.add(name);
				return;
			}
			this.initInstance(instance);
		}
	};

	@Override
	public void initService(ServiceInstance instance) {
		if (this.initialized.get()) {
			this.initInstance(instance);
		} else {
			pendingNames.add(instance.getName());
		}
	}

	public boolean contains(String instanceName) {
		try {
			readLock.lock();
			return instances.containsKey(instanceName);
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public ServiceInstance getService(String instanceName) {
		return concurrentInstances.get(instanceName);
	}

	public ServiceInstance removeService(String instanceName) {

		ServiceInstance instance = null;
		try {
			writeLock.lock();
			// The null check keeps null away from the ConcurrentHashMaps, which reject null keys.
			// The HashMap accepts a null key.
			if (instanceName != null) {
				servlets.remove(instanceName);
				concurrentInstances.remove(instanceName);
			}
			instance = instances.remove(instanceName);

		} finally {
			writeLock.unlock();
			// The removed instance is reported after unlocking and is not disposed here.
			if (instance != null) {
				listener.onRemoveInstance(instance);
			}
		}
		return instance;
	}

	@Override
	public void service(ServiceRequest request, HttpServletResponse response) throws ServletException, IOException {
		String serviceName = request.getServiceName();
		// An empty name or an unknown service leaves the response untouched.
		if (serviceName.equals("")) {
			return;
		}
		ServiceInstance instance = this.getService(serviceName);
		// 如果没有找到对应的实例，请求不处理
		if (instance == null) {
			return;
		}

		// For example, path /svc and service foo dispatch to /svc/foo before the instance serves
		// the request.
		request.dispatcher(this.getPath() + "/" + serviceName);
		instance.service(request, response);
	}

	public int size() {
		try {
			readLock.lock();
			return instances.size();
		} finally {
			readLock.unlock();
		}
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 初始化当前容器里等待初始化的服务实例。
	 * 
	 * @param config
	 */
	private void initPendingInstances(ServletConfig config) {
		if (config == null) {
			return;
		}
		List<ServiceInstance> pendingInstances = null;
		// Instances are collected under the read lock and initialized after it is released, so a
		// slow servlet init does not block writers.
		try {
			pendingInstances = new ArrayList<ServiceInstance>();
			readLock.lock();
			// Names removed from the container since queuing are skipped.
			for (String name : pendingNames) {
				ServiceInstance pending = instances.get(name);
				if (pending != null) {
					pendingInstances.add(pending);
				}
			}

			pendingNames.clear();
		} finally {
			readLock.unlock();
		}

		for (ServiceInstance instance : pendingInstances) {
			initInstance(instance);
		}
	}

	void initInstance(ServiceInstance instance) {
		// The servlet is recorded whenever the instance exposes one, whatever the init result.
		boolean init = instance.init(servletConfig);
		Servlet servlet = instance.getServlet();

		if (servlet != null) {
			servlets.put(instance.getName(), servlet);
		}

		if (init) {
			listener.onInstanceInited(instance);
		} else {
			listener.onInstanceInitedFailed(instance);
		}
	}

	/**
	 * 检查启用状态并通知监听器。
	 * 
	 * @param enabled
	 * @param instancesName
	 */
	public List<String> checkEnabledUpdateAndNotify(boolean enabled, String... instancesName) {
		// Returns the given names whose instance already has the requested flag; unknown and null
		// names are ignored. Listeners receive every given name, but only when that list is
		// non-empty. For example, enabled=true with a enabled and b disabled returns [a] and calls
		// onInstanceEnabled(a, b). No enabled flag is changed here.
		List<String> noUpdates = new ArrayList<String>();
		if (ArrayUtils.isEmpty(instancesName)) {
			return noUpdates;
		}
		for (String instanceName : instancesName) {
			if (instanceName == null) {
				continue;
			}
			ServiceInstance instance = this.getService(instanceName);
			if (instance != null && enabled == instance.isEnabled()) {
				noUpdates.add(instanceName);
			}
		}
		if (noUpdates.size() == 0) {
			return noUpdates;
		}
		notifyEnabledChanged(enabled, instancesName);
		return noUpdates;
	}

	void notifyEnabledChanged(boolean enabled, String... instancesName) {
		if (enabled) {
			listener.onInstanceEnabled(instancesName);
		} else {
			listener.onInstanceDisabled(instancesName);
		}
	}

	public void destroyAllInstance() {
		// Dispose callables are collected and the maps are cleared under the write lock.
		// FinallyCallUtil runs the disposals only after the lock is released.
		final List<Callable<Void>> disposeCallables = new LinkedList<Callable<Void>>();
		try {
			writeLock.lock();
			servlets.clear();
			IterableUtil.iterate(instances.values(), new IterableUtil.Visitor<ServiceInstance>() {
				@Override
				public boolean visit(ServiceInstance instance) {
					disposeCallables.add(new DisposeInstanceCallable(instance));
					return false;
				}
			});

			this.concurrentInstances.clear();
			instances.clear();
		} finally {
			writeLock.unlock();
			FinallyCallUtil.call(disposeCallables.toArray(new Callable[disposeCallables.size()]));
		}
	}

	static class DisposeInstanceCallable implements Callable<Void> {

		private ServiceInstance instance;

		DisposeInstanceCallable(ServiceInstance instance) {
			this.instance = instance;
		}

		@Override
		public Void call() {
			this.instance.dispose();
			return null;
		}
	}

	@Override
	public Map<String, Object> getServlets() {
		return new HashMap<String, Object>(servlets);
	}

	public List<ServiceInstance> getAllInstances() {
		// 返回新的列表
		return new ArrayList<ServiceInstance>(this.concurrentInstances.values());
	}

	public void addListener(Listener listener) {
		SimpleEventHelper.addListener(this.listener, listener);
	}

	public void removeListener(Listener listener) {
		SimpleEventHelper.removeListener(this.listener, listener);
	}

	/**
	 * A delegate created by SimpleEventHelper. addListener and removeListener register with it,
	 * and the container calls it as a single Listener.
	 */
	private Listener listener = SimpleEventHelper.createDelegate(Listener.class);
}

/*
 * Holds a list of provider objects and a Status for each, looked up by type or by provider.
 * Statuses are keyed by the string form of the provider's hashCode, so providers with equal hash
 * codes share one Status.
 */
package com.torrerio.server.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扩展组件providers管理及维护容器
 */
class ProviderContainer {
	private List<Object> providers = new ArrayList<Object>();
	private Map<String, Status> statuses = new HashMap<String, Status>();

	protected ProviderContainer() {
	}

	/**
	 * A null list is ignored; otherwise the list is replaced, new providers get a fresh Status,
	 * and existing statuses, including those of dropped providers, are kept.
	 */
	public void setProviders(List<Object> list) {
		if (list != null) {
			this.providers.clear();
			this.providers.addAll(list);
			for (Object provider : this.providers) {
				if (provider != null
						&& !this.statuses.containsKey(String.valueOf(provider
								.hashCode()))) {
					this.statuses
							.put(String.valueOf(provider.hashCode()),
									new Status());
				}
			}
		}
	}

	public <T> List<T> getProviders(Class<T> clazz) {
		List<T> results = new ArrayList<T>();
		if (this.providers != null) {
			for (Object p : this.providers) {
				// Null entries and objects not of the requested type are left out; the result is a
				// new list each call.
				if (p != null && clazz.isInstance(p)) {
					results.add(clazz.cast(p));
				}
			}
		}
		return results;
	}

	protected void updateStatus(Object provider, Status status) {
		String key = String.valueOf(provider.hashCode());
		this.statuses.put(key, status);
	}

	/**
	 * Creates and stores a default Status on first lookup, so the result is never null.
	 */
	protected Status getStatus(Object provider) {
		String key = String.valueOf(provider.hashCode());
		Status status = this.statuses.get(key);
		if (status == null) {
			status = new Status();
			this.statuses.put(key, status);
		}
		return status;
	}

	protected void remove(Object provider) {
		String key = String.valueOf(provider.hashCode());
		this.statuses.remove(key);
	}
}

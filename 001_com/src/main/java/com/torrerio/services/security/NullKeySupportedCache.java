/*
 * Wraps a Shiro cache so that null keys are tolerated. get, put and remove with a null key return
 * null without calling the delegate; every other call passes straight through.
 */
package com.torrerio.services.security;

import java.util.Collection;
import java.util.Set;

import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheException;

class NullKeySupportedCache<K, V> implements Cache<K, V> {

	private Cache<K, V> delegate;

	public NullKeySupportedCache(Cache<K, V> delegate) {
		this.delegate = delegate;
	}

	@Override
	public V get(K key) throws CacheException {
		return key == null ? null : delegate.get(key);
	}

	@Override
	public V put(K key, V value) throws CacheException {
		// A put with a null key stores nothing, so a later get with a null key still returns null.
		return key == null ? null : delegate.put(key, value);
	}

	@Override
	public V remove(K key) throws CacheException {
		return key == null ? null : delegate.remove(key);
	}

	@Override
	public void clear() throws CacheException {
		delegate.clear();
	}

	@Override
	public int size() {
		return delegate.size();
	}

	@Override
	public Set<K> keys() {
		return delegate.keys();
	}

	@Override
	public Collection<V> values() {
		return delegate.values();
	}
}

/*
 * Keeps one MapCacheProvider per map, created on first use, and routes tile reads and cache clears
 * to it. Those per-request calls share the read lock. close and rebuildProviders take the write
 * lock and dispose providers, so no provider is disposed in the middle of a request. The container
 * registers with a V5MapCacheINFMonitor for its cache path. When INF files are added or updated,
 * every provider is disposed so that the next request builds a fresh one.
 */
package com.torrerio.services.providers;

import com.torrerio.data.processing.MapCacheProvider;
import com.torrerio.data.processing.StorageType;
import com.torrerio.data.processing.Tile;
import com.torrerio.data.processing.TileFormat;
import com.torrerio.data.processing.TileSize;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.providers.util.CommontypesConversion;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class MapCacheProviderContainer {
	/**
	 * Keyed by map. Under the read lock, access is guarded by synchronizing on this map; elsewhere
	 * the write lock guards it.
	 */
	private Map<com.torrerio.mapping.Map, MapCacheProvider> providers = new HashMap<com.torrerio.mapping.Map, MapCacheProvider>();

	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	private AtomicBoolean open = new AtomicBoolean(true);

	private V5MapCacheINFMonitor monitor;

	private Listener listener = new Listener();

	private StorageType storageType = StorageType.Original;
	private boolean ignoreHashcode;
	private String cachePath;

	class Listener implements V5MapCacheINFMonitor.V5CacheINFListener {
		public void onINFAdded(List<String> infPaths) {
			rebuildProviders();
		}

		/**
		 * Removals leave the existing providers in place.
		 */
		public void onINFRemoved(List<String> infPaths) {
		}

		@Override
		public void onINFUpdated(List<String> infPaths) {
			rebuildProviders();
		}
	}

	public MapCacheProviderContainer(StorageType storageType, boolean ignoreHashcodeWhenUseCache, String cachePath) {
		this.storageType = storageType;
		this.ignoreHashcode = ignoreHashcodeWhenUseCache;
		// The monitor is shared per cache path and registered with this container, and close
		// undoes both that registration and the listener.
		this.monitor = V5MapCacheINFMonitor.getInstance(cachePath, this);
		this.monitor.addListener(this.listener);
		this.cachePath = cachePath;
	}

	Tile[] getTiles2(com.torrerio.mapping.Map map, Rectangle2D clip, com.torrerio.data.Rectangle2D bound,
			double resolution, boolean triggerGC, TileSize tileSize, TileFormat tileFormat,
			boolean triggerCacheBuilding) {
		// The read lock is shared, so getProvider guards its lookups and puts into the HashMap
		// by synchronizing on the map itself.
		lock.readLock().lock();
		try {
			MapCacheProvider provider = getProvider(map, clip);
			// A non-null clip has just replaced this provider's index bounds, while a null clip
			// keeps the bounds set earlier.
			Tile[] tiles = provider.getTiles(bound, resolution, triggerGC,
					tileSize, tileFormat, false);

			return tiles;
		} finally {
			lock.readLock().unlock();
		}
	}

	void clearCache(Rectangle2D clip, com.torrerio.mapping.Map map, Rectangle2D bounds) {
		if (map == null) {
			return;
		}
		lock.readLock().lock();
		try {
			// Here bounds, not clip, sets the provider's index bounds, and the converted clip is
			// the area cleared for this map's name.
			MapCacheProvider provider = getProvider(map, bounds);
			com.torrerio.data.Rectangle2D dataclip = CommontypesConversion
					.getUGORectangle2D(clip);
			provider.clear(map.getName(), dataclip, true);
		} finally {
			lock.readLock().unlock();
		}
	}

	private MapCacheProvider getProvider(com.torrerio.mapping.Map map, Rectangle2D clip) {
		MapCacheProvider provider = null;
		synchronized (providers) {
			provider = providers.get(map);

			if (provider == null) {
				provider = createProvider(map);
				providers.put(map, provider);
			} else {
				// An existing provider is reattached to the map object passed in.
				provider.setMap(map);
			}
		}

		// Index bounds are set outside the synchronized block, on a provider that other readers
		// may be using.
		if (clip != null) {
			com.torrerio.data.Rectangle2D ugBordersRectangle2D = CommontypesConversion
					.getUGORectangle2D(clip);
			provider.setIndexBounds(ugBordersRectangle2D);
		}

		return provider;
	}

	private MapCacheProvider createProvider(com.torrerio.mapping.Map map) {
		MapCacheProvider provider;
		provider = new MapCacheProvider();
		provider.setMap(map);
		// Every provider writes to this container's cache path, with its storage type and
		// hash-code setting.
		provider.setOutputFolder(this.cachePath);
		provider.setStorageType(this.storageType);
		provider.setHashCodeIgnored(this.ignoreHashcode);

		return provider;
	}

	void close() {
		// Taking the write lock waits for in-flight reads to finish before any provider is
		// disposed.
		lock.writeLock().lock();
		try {
			open.set(false);
			disposeProviders();
			monitor.removeListener(listener);
			V5MapCacheINFMonitor.remove(cachePath, this);
		} finally {
			lock.writeLock().unlock();
		}
	}

	private void disposeProviders() {
		Iterator<Entry<com.torrerio.mapping.Map, MapCacheProvider>> iterator = providers.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<com.torrerio.mapping.Map, MapCacheProvider> entry = iterator.next();
			MapCacheProvider item = entry.getValue();
			if (item != null) {
				item.dispose();// dispose 和 close 有什么不同，需要研究一下
			}
		}
		providers.clear();
	}

	private void rebuildProviders() {
		try {
			lock.writeLock().lock();
			Map<com.torrerio.mapping.Map, MapCacheProvider> providers = new HashMap<com.torrerio.mapping.Map, MapCacheProvider>();
			Set<Entry<com.torrerio.mapping.Map, MapCacheProvider>> entries = this.providers.entrySet();
			int count = entries.size();
			// With no providers there is nothing to dispose, and the finally block still releases
			// the lock.
			if (count == 0) {
				return;
			}

			Iterator<Entry<com.torrerio.mapping.Map, MapCacheProvider>> iterator = entries.iterator();

			while (iterator.hasNext()) {
				Entry<com.torrerio.mapping.Map, MapCacheProvider> entry = iterator.next();
				MapCacheProvider oldItem = entry.getValue();

				oldItem.dispose();
			}
			// The local map is never filled, so this.providers ends empty and getProvider creates
			// fresh providers on the next request.
			this.providers.clear();
			this.providers.putAll(providers);
		} finally {
			lock.writeLock().unlock();
		}
	}

}

/*
 * Keeps a process-wide registry of named tile sources. Each entry pairs a TileSourceInfo with an
 * ObjectReferencePair that holds the connected TileSource and the objects using it. Callers
 * acquire a source by name or by an equal info and later call remove with the same reference; when
 * the count reaches zero the source is disconnected and its entry dropped. Sources added with put
 * also hold the container itself as a reference, while sources made on demand from an info get a
 * random untitled name. Every mutating method takes the one container lock, and the map is
 * concurrent for lock-free readers such as names.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 瓦片数据源的Container需要提供的服务：<br>
 * 1. 根据瓦片源命名，获取 TileSourceInfo；<br>
 * 2. 根据瓦片源命名或 TileSourceInfo，获取 TileSource，并维护其引用关系
 * 
 */
public class TileSourceContainer {
	private static final String UNTITLED_PREFIX = "untitled_";
	private static ResourceManager resourceManager = new ResourceManager("resource/TileSource");
	private static LocLogger logger = LogUtil.getLocLogger(TileSourceContainer.class, resourceManager);
	/**
	 * A static singleton that setInstance may replace, for example with a subclass built through
	 * the protected constructor; callers that cached the old instance keep using it.
	 */
	private static TileSourceContainer instance = new TileSourceContainer();

	protected TileSourceContainer() {
	}

	public static void setInstance(TileSourceContainer newInstance) {
		instance = newInstance;
	}

	/**
	 * 获取 TileSourceContainer 实例
	 * 
	 * @return
	 */
	public static TileSourceContainer getInstance() {
		return instance;
	}

	private ReentrantLock lock = new ReentrantLock();
	private Map<String, TileSourceEntity> tileSources = new ConcurrentHashMap<String, TileSourceEntity>();

	public String[] names() {
		Set<String> names = tileSources.keySet();
		// A snapshot of the names at this moment; later additions or removals are not reflected in
		// the returned array.
		return names.toArray(new String[names.size()]);
	}

	public TileSourceInfo getTileSourceInfo(String name) {
		TileSourceEntity entity = tileSources.get(name);
		if (entity == null) {
			return null;
		}
		return entity.tileSourceInfo;
	}

	/**
	 * 通过 tilesource 的命名、元数据信息建立 tilesource 容器与其关系
	 * 
	 * @param name
	 *            (required) TileSource 命名
	 * @param tileSourceInfo
	 *            (required) TileSource 源信息
	 */
	public void put(String name, TileSourceInfo tileSourceInfo) {
		if (name == null) {
			throw new IllegalArgumentException("TileSourceContainer name null");
		}

		if (tileSourceInfo == null) {
			throw new IllegalArgumentException("TileSourceContainer tileSourceInfo null");
		}

		lock.lock();
		try {
			// A duplicate name is rejected before any connection is made, because createEntity
			// connects at once.
			if (tileSources.containsKey(name)) {
				throw new IllegalArgumentException("tilesource named " + name + " exists yet in TileSourceContainer");
			}
			TileSourceEntity entity = createEntity(name, tileSourceInfo);
			// The container registers itself as a reference, so removals by other users never
			// bring the count to zero; the named source stays until delete or destroy.
			entity.tileSourceRefPair.add(this);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Moves an entry to a fresh untitled name and returns that name, or null if storageID is
	 * unknown; the TileSource and its references move unchanged.
	 */
	public String renameRandomly(String storageID) {
		String newStorageID = fetchUntitledTileSourceName();
		lock.lock();
		try {
			Map<String, TileSourceEntity> tilesources = this.getTilesources();
			if (!tilesources.containsKey(storageID)) {
				return null;
			}
			// Put comes before remove, so lock-free readers never see the entry missing under both
			// names.
			tilesources.put(newStorageID, tilesources.get(storageID));
			tilesources.remove(storageID);
			return newStorageID;
		} finally {
			lock.unlock();
		}
	}

	protected Map<String, TileSourceEntity> getTilesources() {
		return tileSources;
	}

	/**
	 * 根据瓦片源命名获取 TileSource
	 * 
	 * @param name
	 *            (required) TileSource 源命名
	 * @param reference
	 *            (required) TileSource 源使用者
	 * @return 根据 TileSource 源命名获取到的 TileSource 源
	 */
	public TileSource<?> get(String name, Object reference) {
		if (name == null) {
			throw new IllegalArgumentException("tilesource name null");
		}
		lock.lock();
		try {
			// Returns null for an unknown name or an entry without info.
			return acquireTileSource(name, reference);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 根据瓦片数据源元数据信息获取 TileSource
	 * 
	 * @param tilesourceInfo
	 *            (required) TileSource 源元数据
	 * @param reference
	 *            (required) TileSource 源使用者
	 * @return 根据 TileSource 源元数据获取到的 TileSource 源
	 */
	public <T extends TileSourceInfo> TileSource<T> get(T tilesourceInfo, Object reference) {
		if (tilesourceInfo == null) {
			throw new IllegalArgumentException("tilesourceInfo  null");
		}
		if (tilesourceInfo.getType() == null) {
			throw new IllegalArgumentException("tilesourceInfo type null");
		}
		if (reference == null) {
			throw new IllegalArgumentException("reference  null");
		}

		lock.lock();
		try {
			// Matching uses TileSourceInfo.equals, so two equal infos share one connected
			// TileSource; every entry is scanned, so the cost grows with the number of sources.
			TileSourceEntity entity = findEntityByInfo(tilesourceInfo);
			if (entity == null) {
				// A new source gets a random untitled name and no container reference, so its
				// entry is dropped once all of its users call remove.
				entity = createEntity(TileSourceContainer.fetchUntitledTileSourceName(), tilesourceInfo);
			}
			entity.tileSourceRefPair.add(reference);
			return (TileSource<T>) entity.tileSourceRefPair.obj;
		} finally {
			lock.unlock();
		}
	}

	public static boolean isUntitledName(String tilesourceName) {
		return !StringUtils.isEmpty(tilesourceName) && tilesourceName.startsWith(UNTITLED_PREFIX);
	}

	/**
	 * 移除 TileSource 的引用关系
	 * 
	 * @param tilesource
	 *            (required) TileSource
	 * @param reference
	 *            (required) TileSource 的使用者
	 */
	public void remove(TileSource<?> tilesource, Object reference) {
		lock.lock();
		try {
			String name = findNameBySource(tilesource);
			if (name == null) {
				logger.debug(resourceManager.getMessage("TileSourceContainer.remove.name.null"));
				return;
			}

			TileSourceEntity entity = tileSources.get(name);
			if (entity == null) {
				return;
			}

			ObjectReferencePair<TileSource<?>, Object> pair = entity.tileSourceRefPair;
			pair.remove(reference);

			// At zero users the source is disconnected; the finally block clears the pair and
			// drops the name even if disConnect throws, so a failing source does not stay
			// registered.
			if (pair.getReferenceSize() == 0) {
				try {
					pair.obj.disConnect();
				} finally {
					entity.tileSourceRefPair = null;
					tileSources.remove(name);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 删除给定名字的 TileSource，并断开其连接
	 * 
	 * @param name
	 */
	public void delete(String name) {
		if (name == null) {
			throw new IllegalArgumentException("TileSourceContainer name null");
		}
		lock.lock();
		try {
			// Removes the entry whatever references remain; holders keep a TileSource object that
			// is now disconnected.
			TileSourceEntity entity = tileSources.remove(name);
			if (entity != null && entity.tileSourceRefPair != null && entity.tileSourceRefPair.obj != null) {
				entity.tileSourceRefPair.obj.disConnect();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 销毁所有 TileSource
	 */
	public void destroy() {
		lock.lock();
		try {
			// Disconnects each entry that has a live source, skipping entries without a pair or
			// source, then empties the map.
			for (Map.Entry<String, TileSourceEntity> entry : tileSources.entrySet()) {
				TileSourceEntity entity = entry.getValue();
				if (entity == null || entity.tileSourceRefPair == null || entity.tileSourceRefPair.obj == null) {
					continue;

				}
				entity.tileSourceRefPair.obj.disConnect();
			}
			tileSources.clear();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A source whose connection fails is still returned and stored, as remote sources reconnect
	 * once they become available; a type without a provider is refused.
	 */
	protected <T extends TileSourceInfo> TileSource<T> connectTileSource(T tilesourceInfo) {
		try {
			TileSource<T> tilesource = new TileSource<T>();
			if (!tilesource.connect(tilesourceInfo) && tilesource.getProvider() == null) {
				throw new IllegalStateException("tilesource provider not found");
			}

			return tilesource;
		} catch (Exception e) {
			throw new IllegalStateException(resourceManager.getMessage("TileSourceContainer.openTileSource.exception",
					e.getMessage()), e.getCause());
		}

	}

	/**
	 * Matches on the identity of the TileSource object and returns the first name holding it, or
	 * null.
	 */
	private String findNameBySource(TileSource<?> tilesource) {
		for (Map.Entry<String, TileSourceEntity> entry : tileSources.entrySet()) {
			if (entry == null || entry.getValue() == null || entry.getValue().tileSourceRefPair == null
					|| entry.getValue().tileSourceRefPair.obj != tilesource) {
				continue;
			}

			return entry.getKey();
		}

		return null;
	}

	private TileSourceEntity findEntityByInfo(TileSourceInfo tileSourceInfo) {
		for (TileSourceEntity entity : tileSources.values()) {
			if (entity == null || entity.tileSourceInfo == null) {
				continue;
			}
			if (tileSourceInfo.equals(entity.tileSourceInfo)) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * The caller holds the lock. A null pair means the entry has no live source, so one is
	 * connected before the reference is added.
	 */
	private TileSource<?> acquireTileSource(String tilesourceName, Object reference) {
		TileSourceEntity entity = tileSources.get(tilesourceName);
		if (entity == null || entity.tileSourceInfo == null) {
			return null;
		}

		if (entity.tileSourceRefPair == null) {
			TileSource<?> tilesource = connectTileSource(entity.tileSourceInfo);
			entity.tileSourceRefPair = new ObjectReferencePair<TileSource<?>, Object>(tilesource);
		}
		entity.tileSourceRefPair.add(reference);
		return entity.tileSourceRefPair.obj;
	}

	/**
	 * Connects before inserting, so a connection error propagates and nothing is stored; put into
	 * the map overwrites an existing name, which is why put checks for duplicates first.
	 */
	private TileSourceEntity createEntity(String name, TileSourceInfo tileSourceInfo) {
		TileSourceEntity entity = new TileSourceEntity();
		entity.tileSourceInfo = tileSourceInfo;
		TileSource<?> source = connectTileSource(tileSourceInfo);
		entity.tileSourceRefPair = new ObjectReferencePair<TileSource<?>, Object>(source);

		tileSources.put(name, entity);
		return entity;
	}

	/**
	 * 生成未命名数据源的名称，引用数减为0时该数据源被移除。
	 */
	public static String fetchUntitledTileSourceName() {
		// Produces names made of untitled_ and a random UUID, which isUntitledName recognises by
		// the prefix.
		String uuid = UUID.randomUUID().toString();
		return UNTITLED_PREFIX + uuid;
	}

	static class TileSourceEntity {
		public TileSourceInfo tileSourceInfo;
		public ObjectReferencePair<TileSource<?>, Object> tileSourceRefPair;
	}

	/**
	 * Finds the entry holding this exact TileSource and calls refresh on each of its users that is
	 * a RefreshableTilesetProvider; other users are ignored, and no container lock is taken.
	 */
	public void refreshTilesetProvider(TileSource<?> tilesource) {
		for (Map.Entry<String, TileSourceEntity> entry : tileSources.entrySet()) {
			if (entry == null || entry.getValue() == null || entry.getValue().tileSourceRefPair == null
					|| entry.getValue().tileSourceRefPair.obj != tilesource) {
				continue;
			}
			List<Object> referenceList = entry.getValue().tileSourceRefPair.referenceList;
			if (referenceList == null) {
				continue;
			}
			for (Object ref : referenceList) {
				if (ref != null && ref instanceof RefreshableTilesetProvider) {
					((RefreshableTilesetProvider) ref).refresh();
				}
			}
		}
	}

}

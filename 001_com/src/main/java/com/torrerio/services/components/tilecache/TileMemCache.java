/*
 * Wraps an LRUCache of tile bytes behind the public onOff switch. While it is off, every call does
 * nothing and get returns an empty array.
 */
package com.torrerio.services.components.tilecache;

/**
 * 内存缓存
 * <p>
 * 用于管理内存缓存对象、缓存量的增减等。
 */
public class TileMemCache {

	private LRUCache<Tile, byte[]> cache;

	public Boolean onOff = true;

	public TileMemCache(int capacity) {
		this.cache = new LRUCache<Tile, byte[]>(capacity);
	}

	public void clear() {
		if (!this.onOff) {
			return;
		}
		this.cache.clear();
	}

	public void put(Tile tile, byte[] data) {
		if (!this.onOff) {
			return;
		}

		// Null or empty data is never stored.
		if (null == data || data.length <= 0) {
			return;
		}

		this.cache.put(tile, data);
	}

	public byte[] get(Tile tile) {
		if (!this.onOff) {
			return new byte[0];
		}

		return this.cache.get(tile);
	}
}

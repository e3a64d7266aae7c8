package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface CacheWriterListener extends java.util.EventListener {

	void writTile(CacheTileParameter arg0, CompactTileParameter arg1);
}

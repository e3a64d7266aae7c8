package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface CacheWriterListener extends java.util.EventListener {

	void writTile(com.torrerio.data.processing.CacheTileParameter arg0, com.torrerio.data.processing.CompactTileParameter arg1);
}

package com.torrerio.tilestorage;

/**
 * Stand-in for the native engine's Java API: engine work goes through TileVersionNative.
 */
public class TileVersion extends com.torrerio.data.InternalHandleDisposable {

	public TileVersion() {
	}
}

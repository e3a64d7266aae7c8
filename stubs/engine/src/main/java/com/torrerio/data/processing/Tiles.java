package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: engine work goes through TilesNative.
 */
public class Tiles extends com.torrerio.data.InternalHandleDisposable {

	public Tiles() {
	}

	public Tiles(long arg0) {
		setHandle(TilesNative.jni_New(arg0), true);
	}

	public int getCount() {
		return TilesNative.jni_GetCount(getHandle());
	}

	public Tile get(int arg0) {
		return TilesNative.jni_Get(getHandle(), arg0);
	}
}

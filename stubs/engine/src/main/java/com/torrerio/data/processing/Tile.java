package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: engine work goes through TileNative.
 */
public class Tile extends com.torrerio.data.InternalHandleDisposable {

	public Tile() {
	}

	public com.torrerio.data.Rectangle2D getBounds() {
		return TileNative.jni_GetBounds(getHandle());
	}

	public int getColumn() {
		return TileNative.jni_GetColumn(getHandle());
	}

	public byte[] getData() {
		return TileNative.jni_GetData(getHandle());
	}

	public int getRow() {
		return TileNative.jni_GetRow(getHandle());
	}

	public double getScale() {
		return TileNative.jni_GetScale(getHandle());
	}
}

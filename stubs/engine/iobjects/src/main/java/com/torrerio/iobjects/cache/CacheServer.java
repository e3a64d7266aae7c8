package com.torrerio.iobjects.cache;

import com.torrerio.iobjects.layer.LayerGeotoolsGroup;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

/**
 * Stand-in for the engine family's vector tile server over a GeoTools layer group: engine work
 * goes through CacheServerNative.
 */
public class CacheServer {
	/** Global bounds counted from the left top corner. */
	public static final int GLOBAL_BOUND_MODE_LEFTTOP = 1;

	private final long handle;

	public CacheServer(LayerGeotoolsGroup group) {
		this(group, 0);
	}

	public CacheServer(LayerGeotoolsGroup group, int globalBoundMode) {
		handle = CacheServerNative.jni_New(com.torrerio.data.InternalHandle.getHandle(group), globalBoundMode);
	}

	public Envelope getGlobalBounds() {
		return CacheServerNative.jni_GetGlobalBounds(handle);
	}

	public double[] getScaleDenominator() {
		return CacheServerNative.jni_GetScaleDenominator(handle);
	}

	public byte[] getTile(Coordinate tileIndex) {
		return CacheServerNative.jni_GetTile(handle, tileIndex);
	}

	public void buildStyle(String outputPath) {
		CacheServerNative.jni_BuildStyle(handle, outputPath);
	}
}

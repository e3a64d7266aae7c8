package com.torrerio.mapping;

import org.junit.Test;

import com.torrerio.data.processing.MapCacheBuilder;

/**
 * Both tests pass only while the native engine library cannot be loaded.
 */
public class MapMainTest {

	/** Rendering a workspace's map opens the workspace in the native engine, which is absent. */
	@Test(expected = UnsatisfiedLinkError.class)
	public void mainReachesTheNativeEngine() {
		Map.main(new String[] { "world.smwu", "World", "256", "256", "world.png" });
	}

	@Test(expected = UnsatisfiedLinkError.class)
	public void cacheBuilderReachesTheNativeEngine() {
		new MapCacheBuilder().build();
	}
}

package com.torrerio.ui;

import static org.junit.Assert.fail;

import org.junit.Test;

public class ControlsTest {

	/** Each control loads the native engine library when its class is initialised. */
	@Test
	public void controlsLoadTheNativeHostAtTheirStaticInitialiser() {
		// Separate tries, so SceneControl is still checked after MapControl fails to load.
		try {
			new MapControl();
			fail("MapControl was created without the native engine");
		} catch (UnsatisfiedLinkError e) {
			// expected: libWrapj is not here
		}
		try {
			new SceneControl();
			fail("SceneControl was created without the native engine");
		} catch (UnsatisfiedLinkError e) {
			// expected: libWrapj is not here
		}
	}
}

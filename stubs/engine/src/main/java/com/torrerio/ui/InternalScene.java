package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.realspace.Scene from this package.
 */
class InternalScene extends com.torrerio.realspace.Scene {
	private InternalScene() {
	}

	public static com.torrerio.realspace.Scene createInstance(long arg0, SceneControl arg1, javax.swing.Timer timer) {
		return com.torrerio.realspace.Scene.createInstance(arg0, arg1, timer);
	}
}

package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.ui.SceneControl from this package.
 */
class InternalSceneControl extends com.torrerio.ui.SceneControl {
	private InternalSceneControl() {
	}

	public static long getHandle(com.torrerio.ui.SceneControl sceneControl) {
		return com.torrerio.ui.SceneControl.getHandle(sceneControl);
	}
}

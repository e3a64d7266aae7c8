package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.ui.MapControl from this package.
 */
class InternalMapControl extends com.torrerio.ui.MapControl {
	private InternalMapControl() {
	}

	public static void clearEdit(com.torrerio.ui.MapControl arg0) {
		com.torrerio.ui.MapControl.clearEditToolPack(arg0);
	}

	public static boolean isPanButtonDown(com.torrerio.ui.MapControl arg0) {
		return com.torrerio.ui.MapControl.isPanButtonDown(arg0);
	}

	public static void mapControlInvalidate(com.torrerio.ui.MapControl arg0) {
		com.torrerio.ui.MapControl.mapControlInvalidate(arg0);
	}

	public static void refreshEx(com.torrerio.ui.MapControl arg0, com.torrerio.data.Rectangle2D arg1) {
		com.torrerio.ui.MapControl.refreshEx(arg0, arg1);
	}

	public static void setEditEnvironment(com.torrerio.ui.MapControl arg0) {
		com.torrerio.ui.MapControl.setEditEnvironment(arg0);
	}
}

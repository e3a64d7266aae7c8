package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.ui.MapControl from this package.
 */
class InternalMapControl extends com.torrerio.ui.MapControl {
	private InternalMapControl() {
	}

	public static void clearEdit(com.torrerio.ui.MapControl mapControl) {
		com.torrerio.ui.MapControl.clearEditToolPack(mapControl);
	}

	public static boolean isPanButtonDown(com.torrerio.ui.MapControl mapControl) {
		return com.torrerio.ui.MapControl.isPanButtonDown(mapControl);
	}

	public static void mapControlInvalidate(com.torrerio.ui.MapControl mapControl) {
		com.torrerio.ui.MapControl.mapControlInvalidate(mapControl);
	}

	public static void refreshEx(com.torrerio.ui.MapControl mapControl, com.torrerio.data.Rectangle2D rect) {
		com.torrerio.ui.MapControl.refreshEx(mapControl, rect);
	}

	public static void setEditEnvironment(com.torrerio.ui.MapControl mapControl) {
		com.torrerio.ui.MapControl.setEditEnvironment(mapControl);
	}
}

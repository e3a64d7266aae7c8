package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.Colors from this package.
 */
class InternalColors extends com.torrerio.data.Colors {
	private InternalColors() {
	}

	public static void changeHandle(com.torrerio.data.Colors arg0, long arg1) {
		com.torrerio.data.Colors.changeHandle(arg0, arg1);
	}

	public static com.torrerio.data.Colors createInstance(long arg0, boolean arg1) {
		return com.torrerio.data.Colors.createInstance(arg0, arg1);
	}
}

package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.TextStyle from this package.
 */
class InternalTextStyle extends com.torrerio.data.TextStyle {
	private InternalTextStyle() {
	}

	public static com.torrerio.data.TextStyle createInstance(long arg0) {
		return com.torrerio.data.TextStyle.createInstance(arg0);
	}
}

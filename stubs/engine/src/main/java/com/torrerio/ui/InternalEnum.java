package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.Enum from this package.
 */
class InternalEnum extends com.torrerio.data.Enum {
	private InternalEnum() {
		super(0, 0);
	}

	public static int getUGCValue(com.torrerio.data.Enum arg0) {
		return com.torrerio.data.Enum.getUGCValue(arg0);
	}

	public static boolean isDefined(Class arg0, int arg1) {
		return com.torrerio.data.Enum.isDefined(arg0, arg1);
	}

	public static com.torrerio.data.Enum parseUGCValue(Class arg0, int arg1) {
		return com.torrerio.data.Enum.parseUGCValue(arg0, arg1);
	}

	public static com.torrerio.data.Enum parse(Class arg0, int arg1) {
		return com.torrerio.data.Enum.parse(arg0, arg1);
	}
}

package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.Enum from this package.
 */
class InternalProcessingEnum extends com.torrerio.data.Enum {
	private InternalProcessingEnum() {
		super(0, 0);
	}

	public static int getUGCValue(com.torrerio.data.Enum value) {
		return com.torrerio.data.Enum.getUGCValue(value);
	}

	public static com.torrerio.data.Enum parseUGCValue(Class arg0, int arg1) {
		return com.torrerio.data.Enum.parseUGCValue(arg0, arg1);
	}
}

package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.ColorDictionary from this package.
 */
class InternalColorDict extends com.torrerio.data.ColorDictionary {
	private InternalColorDict() {
	}

	public static void changeHandle(com.torrerio.data.ColorDictionary arg0, long arg1) {
		com.torrerio.data.ColorDictionary.changeHandle(arg0, arg1);
	}

	public static com.torrerio.data.ColorDictionary createInstance(long arg0) {
		return com.torrerio.data.ColorDictionary.createInstance(arg0);
	}
}

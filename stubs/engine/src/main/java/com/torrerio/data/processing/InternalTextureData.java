package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.TextureData from this package.
 */
class InternalTextureData extends com.torrerio.data.TextureData {
	private InternalTextureData() {
	}

	public static com.torrerio.data.TextureData createInstance(long arg0) {
		return com.torrerio.data.TextureData.internalCreateInstance(arg0);
	}
}

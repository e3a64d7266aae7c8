package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.QueryParameter from this package.
 */
class InternalQueryParameter extends com.torrerio.data.QueryParameter {
	private InternalQueryParameter() {
	}

	public static com.torrerio.data.QueryParameter createInstance(long queryParameterHandle) {
		return com.torrerio.data.QueryParameter.createInstance(queryParameterHandle);
	}

	public static void identicalJavaObject(com.torrerio.data.QueryParameter arg0, com.torrerio.data.QueryParameter arg1) {
		com.torrerio.data.QueryParameter.identicalJavaObject(arg0, arg1);
	}
}

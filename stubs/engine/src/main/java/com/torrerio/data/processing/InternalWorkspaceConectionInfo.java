package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.WorkspaceConnectionInfo from this package.
 */
class InternalWorkspaceConectionInfo extends com.torrerio.data.WorkspaceConnectionInfo {
	private InternalWorkspaceConectionInfo() {
	}

	public static com.torrerio.data.WorkspaceConnectionInfo createInstance(long arg0) {
		return com.torrerio.data.WorkspaceConnectionInfo.createInstance(arg0);
	}
}

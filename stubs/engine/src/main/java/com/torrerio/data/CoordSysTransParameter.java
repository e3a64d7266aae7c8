package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes
 * through CoordSysTransParameterNative.
 */
public class CoordSysTransParameter extends InternalHandleDisposable {

	public CoordSysTransParameter() {
	}

	public CoordSysTransParameter(long arg0, boolean arg1) {
		setHandle(arg0, arg1);
	}

	public void clearHandle() {
		setHandle(0);
	}
}

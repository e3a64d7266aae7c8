package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through DomainNative.
 */
public class Domain extends com.torrerio.data.InternalHandleDisposable {

	public Domain() {
	}

	public static com.torrerio.data.Domain CreateInstance(long arg0, com.torrerio.data.DomainType arg1) {
		return DomainNative.jni_CreateInstance(arg0, arg1);
	}

	public boolean check(Object arg0) {
		return DomainNative.jni_Check(getHandle(), arg0);
	}
}

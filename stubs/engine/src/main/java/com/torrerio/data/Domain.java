package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through DomainNative.
 */
public class Domain extends InternalHandleDisposable {

	public Domain() {
	}

	public static Domain CreateInstance(long arg0, DomainType arg1) {
		return DomainNative.jni_CreateInstance(arg0, arg1);
	}

	public boolean check(Object arg0) {
		return DomainNative.jni_Check(getHandle(), arg0);
	}

	public String getDescription() {
		return DomainNative.jni_GetDescription(getHandle());
	}

	public String getName() {
		return DomainNative.jni_GetName(getHandle());
	}

	public DomainType getType() {
		return (DomainType) Enum.parseUGCValue(DomainType.class, DomainNative.jni_GetType(getHandle()));
	}

	public FieldType getValueType() {
		return DomainNative.jni_GetValueType(getHandle());
	}
}

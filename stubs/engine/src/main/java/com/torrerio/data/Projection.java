package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through ProjectionNative.
 */
public class Projection extends InternalHandleDisposable {

	public Projection() {
	}

	public Projection(ProjectionType arg0) {
		setHandle(ProjectionNative.jni_New(arg0), true);
	}

	public String getName() {
		return ProjectionNative.jni_GetName(getHandle());
	}

	public ProjectionType getType() {
		return ProjectionNative.jni_GetType(getHandle());
	}

	public void setName(String value) {
		ProjectionNative.jni_SetName(getHandle(), value);
	}

	public void setType(ProjectionType value) {
		ProjectionNative.jni_SetType(getHandle(), value);
	}

	public void setType(Object value) {
		ProjectionNative.jni_SetType(getHandle(), value);
	}
}

package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through ProjectionNative.
 */
public class Projection extends com.torrerio.data.InternalHandleDisposable {

	public Projection() {
	}

	public Projection(com.torrerio.data.ProjectionType arg0) {
		setHandle(ProjectionNative.jni_New(arg0), true);
	}

	public String getName() {
		return ProjectionNative.jni_GetName(getHandle());
	}

	public Object getType() {
		return ProjectionNative.jni_GetType(getHandle());
	}

	public void setName(String arg0) {
		ProjectionNative.jni_SetName(getHandle(), arg0);
	}

	public void setType(com.torrerio.data.ProjectionType arg0) {
		ProjectionNative.jni_SetType(getHandle(), arg0);
	}

	public void setType(Object arg0) {
		ProjectionNative.jni_SetType(getHandle(), arg0);
	}
}

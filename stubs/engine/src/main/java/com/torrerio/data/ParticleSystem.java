package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through ParticleSystemNative.
 */
public class ParticleSystem extends InternalHandleDisposable {

	public ParticleSystem() {
	}

	public ParticleSystem(long arg0) {
		setHandle(ParticleSystemNative.jni_New(arg0), true);
	}
}

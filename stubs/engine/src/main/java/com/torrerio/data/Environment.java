package com.torrerio.data;

import java.io.File;

/**
 * Stand-in for the native engine's Java API: loads the native engine library (libWrapj.so) from
 * the folder that LibraryBinPath finds, or from java.library.path when it finds none. Without the
 * library LoadWrapJ raises UnsatisfiedLinkError, as does every native call.
 */
public class Environment {
	private static boolean m_isLoaded = false;
	private static double m_maxEqualZeroPrecision = 1.0E-10;

	private Environment() {
	}

	/** Values whose magnitude is below this count as zero. */
	public static double getMaxEqualZeroPrecision() {
		return m_maxEqualZeroPrecision;
	}

	public static void setMaxEqualZeroPrecision(double value) {
		m_maxEqualZeroPrecision = value;
	}

	public static int getOMPNumThreads() {
		return EnvironmentNative.jni_GetOMPNumThreads();
	}

	public static void setMapInflated(boolean value) {
		EnvironmentNative.jni_SetMapInflated(value);
	}

	public static synchronized void LoadWrapJ() {
		if (m_isLoaded) {
			return;
		}
		String binPath = LibraryBinPath.getBinPath();
		if (binPath != null && binPath.length() > 0) {
			System.load(new File(binPath, "libWrapj.so").getAbsolutePath());
		} else {
			System.loadLibrary("Wrapj");
		}
		m_isLoaded = true;
	}
}

package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ClassificationOperatorNative {
	private ClassificationOperatorNative() {
	}

	public static native void jni_AddLabelsToS3MFile(String osgbFilePath, String outputFolder, int[] labelsArray);

	public static native void jni_Delete(long handle);

	public static native long jni_ExtractInfos(String strFileName);

	public static native long jni_GenerateTrainingSet(String filePathName);

	public static native double[] jni_GetArrNormals(long handle);

	public static native double[] jni_GetArrVertices(long handle);

	public static native int[] jni_GetLables(long handle);

	public static native long jni_New();
}

package com.torrerio.data;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;

import com.torrerio.License;
import com.torrerio.ProductType;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library for Toolkit; every
 * method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ToolkitNative {
	private ToolkitNative() {
	}

	public static native License jni_VerifyLicense(ArrayList<ProductType> products);

	public static native ArrayList<ProductType> jni_ManagerProducts(ArrayList<ProductType> products);

	public static native ArrayList<ProductType> jni_GetChartProducts();

	public static native ArrayList<ProductType> jni_GetSpaceProducts();

	public static native ArrayList<ProductType> jni_GetSpace3DEffectProducts();

	public static native ArrayList<ProductType> jni_GetRealspaceSpatialAnalystProducts();

	public static native int jni_GetChartLicenseState();

	public static native int jni_CheckChartLicenseState();

	public static native void jni_UpdateStatus();

	public static native void jni_SetMappingRuntimeLicenseMode(boolean value);

	public static native void jni_SetSpaceRuntimeLicenseMode(boolean value);

	public static native boolean jni_GetHandleBooleanValue(long handle);

	public static native void jni_SetHandleBooleanValue(long handle, boolean value);

	public static native int jni_GetHandleIntValue(long handle);

	public static native void jni_SetHandleIntValue(long handle, int value);

	public static native double jni_GetHandleDoubleValue(long handle);

	public static native void jni_SetHandleDoubleValue(long handle, double value);

	public static native Dataset jni_ToManageDataset(Workspace workspace, long handle);

	public static native DatasetGroup jni_ToManageDatasetGroup(Workspace workspace, long handle);

	public static native void jni_CopyFileToTempFile(String source, String tempFolder, String[] names);

	public static native void jni_CopyPictureToTempFile(String source, String tempFolder, String[] names);

	public static native String jni_GetLastError();

	public static native void jni_Draw(Geometry geometry, Resources resources, Graphics graphics);

	public static native void jni_DrawToPNG(Geometry geometry, Resources resources, String fileName, Dimension size);

	public static native void jni_ExtractCacheFile(String cacheFile, String outputFolder);

	public static native void jni_ExtractCacheFile(String cacheFile, String outputFolder, String password);

	public static native byte[] jni_ExtractCacheFile2(String cacheFile, String password);

	public static native byte[] jni_ExtractCacheFiles(String[] cacheFiles, String password);

	public static native byte[] jni_ExtractCacheFiles2(String cacheFile, String password);

	public static native byte[] jni_ExtractAttributeValue(String path, ArrayList<FieldDefine> fieldDefines, String[] fields, String password);

	public static native long jni_creatStandardMargin(long datasourceHandle, String datasetName, long standardMarginHandle);

	public static native boolean jni_ExtractCache2DFile(String cacheFile, String outputFolder);
}

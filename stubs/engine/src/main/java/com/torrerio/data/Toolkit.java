package com.torrerio.data;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import com.torrerio.License;
import com.torrerio.ProductType;

/**
 * Stand-in for the native engine's Java API: helpers shared by the engine packages (reached through
 * their InternalToolkit* bridges). Number and string helpers work in Java; licence, handle and
 * cache-file work goes through ToolkitNative.
 */
public class Toolkit {
	public static final double DBL_MAX_VALUE = Double.MAX_VALUE;
	public static final double DBL_MIN_VALUE = -Double.MAX_VALUE;
	public static final float FLT_MAX_VALUE = Float.MAX_VALUE;
	public static final float FLT_MIN_VALUE = -Float.MAX_VALUE;

	private static final double EQUAL_ZERO_PRECISION = 1.0E-10;

	protected Toolkit() {
	}

	public static boolean isZero(double value) {
		return isZero(value, -EQUAL_ZERO_PRECISION, EQUAL_ZERO_PRECISION);
	}

	public static boolean isZero(double value, double min, double max) {
		return value > min && value < max;
	}

	public static boolean isEscape(int keyCode, boolean isMapControl) {
		return keyCode == KeyEvent.VK_ESCAPE;
	}

	protected static String[] splitString(String source, String separator) {
		if (source == null || source.length() == 0) {
			return new String[0];
		}
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		while ((index = source.indexOf(separator, start)) >= 0) {
			parts.add(source.substring(start, index));
			start = index + separator.length();
		}
		if (start < source.length()) {
			parts.add(source.substring(start));
		}
		return parts.toArray(new String[parts.size()]);
	}

	protected static String joinString(String[] sources, String separator) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; sources != null && i < sources.length; i++) {
			if (i > 0) {
				builder.append(separator);
			}
			builder.append(sources[i]);
		}
		return builder.toString();
	}

	/** The trial products, as the licence API lists them. */
	public static Collection<ProductType> getTrialProductTypes() {
		return License.getTrialLicenses();
	}

	protected static License verifyLicense(ArrayList<ProductType> products) {
		return ToolkitNative.jni_VerifyLicense(products);
	}

	protected static ArrayList<ProductType> managerProducts(ArrayList<ProductType> products) {
		return ToolkitNative.jni_ManagerProducts(products);
	}

	protected static ArrayList<ProductType> getChartProducts() {
		return ToolkitNative.jni_GetChartProducts();
	}

	protected static ArrayList<ProductType> getSpaceProducts() {
		return ToolkitNative.jni_GetSpaceProducts();
	}

	protected static ArrayList<ProductType> getSpace3DEffectProducts() {
		return ToolkitNative.jni_GetSpace3DEffectProducts();
	}

	protected static ArrayList<ProductType> getRealspaceSpatialAnalystProducts() {
		return ToolkitNative.jni_GetRealspaceSpatialAnalystProducts();
	}

	protected static int getChartLicenseState() {
		return ToolkitNative.jni_GetChartLicenseState();
	}

	protected static int CheckChartLicenseState() {
		return ToolkitNative.jni_CheckChartLicenseState();
	}

	protected static void updateStatus() {
		ToolkitNative.jni_UpdateStatus();
	}

	protected static void setMappingRuntimeLicenseMode(boolean value) {
		ToolkitNative.jni_SetMappingRuntimeLicenseMode(value);
	}

	protected static void setSpaceRuntimeLicenseMode(boolean value) {
		ToolkitNative.jni_SetSpaceRuntimeLicenseMode(value);
	}

	protected static boolean getHandleBooleanValue(long handle) {
		return ToolkitNative.jni_GetHandleBooleanValue(handle);
	}

	protected static void setHandleBooleanValue(long handle, boolean value) {
		ToolkitNative.jni_SetHandleBooleanValue(handle, value);
	}

	protected static int getHandleIntValue(long handle) {
		return ToolkitNative.jni_GetHandleIntValue(handle);
	}

	protected static void setHandleIntValue(long handle, int value) {
		ToolkitNative.jni_SetHandleIntValue(handle, value);
	}

	protected static double getHandleDoubleValue(long handle) {
		return ToolkitNative.jni_GetHandleDoubleValue(handle);
	}

	protected static void setHandleDoubleValue(long handle, double value) {
		ToolkitNative.jni_SetHandleDoubleValue(handle, value);
	}

	protected static Dataset toManageDataset(Workspace workspace, long handle) {
		return ToolkitNative.jni_ToManageDataset(workspace, handle);
	}

	protected static Dataset toMangedDataset(Workspace workspace, long handle) {
		return toManageDataset(workspace, handle);
	}

	protected static DatasetGroup toManageDatasetGroup(Workspace workspace, long handle) {
		return ToolkitNative.jni_ToManageDatasetGroup(workspace, handle);
	}

	protected static DatasetGroup toMangedDatasetGroup(Workspace workspace, long handle) {
		return toManageDatasetGroup(workspace, handle);
	}

	protected static void copyFileToTempFile(String source, String tempFolder, String... names) {
		ToolkitNative.jni_CopyFileToTempFile(source, tempFolder, names);
	}

	protected static void copyPictureToTempFile(String source, String tempFolder, String... names) {
		ToolkitNative.jni_CopyPictureToTempFile(source, tempFolder, names);
	}

	public static String getLastError() {
		return ToolkitNative.jni_GetLastError();
	}

	public static void draw(Geometry geometry, Resources resources, Graphics graphics) {
		ToolkitNative.jni_Draw(geometry, resources, graphics);
	}

	public static void drawToPNG(Geometry geometry, Resources resources, String fileName, Dimension size) {
		ToolkitNative.jni_DrawToPNG(geometry, resources, fileName, size);
	}

	public static void extractCacheFile(String cacheFile, String outputFolder) {
		ToolkitNative.jni_ExtractCacheFile(cacheFile, outputFolder);
	}

	public static void extractCacheFile(String cacheFile, String outputFolder, String password) {
		ToolkitNative.jni_ExtractCacheFile(cacheFile, outputFolder, password);
	}

	public static byte[] extractCacheFile2(String cacheFile, String password) {
		return ToolkitNative.jni_ExtractCacheFile2(cacheFile, password);
	}

	public static byte[] extractCacheFiles(String[] cacheFiles, String password) {
		return ToolkitNative.jni_ExtractCacheFiles(cacheFiles, password);
	}

	public static byte[] extractCacheFiles2(String cacheFile, String password) {
		return ToolkitNative.jni_ExtractCacheFiles2(cacheFile, password);
	}

	public static byte[] extractAttributeValue(String path, ArrayList<FieldDefine> fieldDefines, String[] fields, String password) {
		return ToolkitNative.jni_ExtractAttributeValue(path, fieldDefines, fields, password);
	}

	public static boolean extractCache2DFile(String cacheFile, String outputFolder) {
		return ToolkitNative.jni_ExtractCache2DFile(cacheFile, outputFolder);
	}
}

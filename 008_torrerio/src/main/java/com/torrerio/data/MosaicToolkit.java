/*
 * Static helpers that check their arguments and then forward them to MosaicToolkitNative, for
 * image mosaic datasets and single image files. They list the files a mosaic references (all of
 * them, by rectangle, or by region), check and build pyramids, read the pixel values under a
 * point, and read file info and text encoding. No state is kept between calls; each method builds
 * its native arguments from the caller's objects. The three file-listing methods share one native
 * entry point and differ only in whether they pass a bounds array, a region handle, or neither.
 * Argument problems surface as IllegalArgumentException with a message from InternalResource.
 */
package com.torrerio.data;

import java.awt.Point;
import java.io.File;
import java.util.HashMap;

/**
 * [zh_CN]影像镶嵌集工具类。
 * 
 */
public class MosaicToolkit {

	// ///
	// / <summary>获取影像镶嵌集的所有数据集路径</summary>
	// / <param name="datasetMosaic">指定的影像镶嵌集</param>
	// / <returns>所有数据集路径</returns>
	// / <exception cref="IllegalArgumentException">参数datasetMosaic的Handle为0（没有绑定本机地址），抛出异常</exception>

	public static HashMap<Integer, String> getAllFiles(DatasetMosaic datasetMosaic, Boolean containsOverviews) {

		HashMap<Integer, String> allFiles = null;

		// The call is refused before it reaches native code when the mosaic handle is zero.
		if (datasetMosaic.getHandle() == 0) {
			String message = InternalResource.loadString("handle", //$NON-NLS-1$
					"Global_InvalidConstructorArgument", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// Passing null bounds and a zero region handle applies no spatial filter; getFilesByBounds
		// and getFilesByGeoRegion fill one of these two slots instead.
		allFiles = MosaicToolkitNative.jni_GetMosaicFilePaths(datasetMosaic.getHandle(), containsOverviews, null, 0);

		return allFiles;
	}

	// ///
	// / <summary>从影像镶嵌集按指定范围提取数据集path和脚点id</summary>
	// / <param name="datasetMosaic">从该影像镶嵌集中查找范围内的影像文件</param>
	// / <param name="extractBounds">给定范围</param>
	// / <param name="containsOverviews">是否包含金字塔文件</param>
	// / <returns>{镶嵌数据集中数据res的id, 镶嵌集中数据filepath}</returns>
	// / <exception cref="IllegalArgumentException">参数datasetMosaic的Handle为0（没有绑定本机地址），抛出异常</exception>
	// / <exception cref="IllegalArgumentException">参数extractBounds的值为空，抛出异常</exception>

	public static HashMap<Integer, String> getFilesByBounds(DatasetMosaic datasetMosaic, Rectangle2D extractBounds,
			Boolean containsOverviews) {

		HashMap<Integer, String> filesByBounds = null;

		if (datasetMosaic.getHandle() == 0) {
			String message = InternalResource.loadString("handle", //$NON-NLS-1$
					"Global_InvalidConstructorArgument", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// Only emptiness is tested here; a null extractBounds fails with NullPointerException on
		// this call.
		if (extractBounds.isEmpty()) {
			String message = InternalResource.loadString("extractBounds", //$NON-NLS-1$
					"GeometryShouldNotBeEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// extract bounds [left, bottom, right, top] 0 1 2 3
		double[] extractBoundsDoubles = new double[] { extractBounds.getLeft(), extractBounds.getBottom(),
				extractBounds.getRight(), extractBounds.getTop() };

		// The bounds array fills the rectangle slot and the region slot stays 0, so only the
		// rectangle filters the result.
		filesByBounds = MosaicToolkitNative.jni_GetMosaicFilePaths(datasetMosaic.getHandle(), containsOverviews,
				extractBoundsDoubles, 0);

		return filesByBounds;
	}

	// ///
	// / <summary>从影像镶嵌集按指定多边形范围提取数据集path和脚点id</summary>
	// / <param name="datasetMosaic">从该影像镶嵌集中查找范围内的影像文件</param>
	// / <param name="extractRegion">给定范围</param>
	// / <param name="containsOverviews">是否包含金字塔文件</param>
	// / <returns>{镶嵌数据集中数据res的id, 镶嵌集中数据filepath}</returns>
	// / <exception cref="IllegalArgumentException">参数datasetMosaic的Handle为0（没有绑定本机地址），抛出异常</exception>
	// / <exception cref="IllegalArgumentException">参数extractRegion的Handle为0（没有绑定本机地址），抛出异常</exception>

	public static HashMap<Integer, String> getFilesByGeoRegion(DatasetMosaic datasetMosaic, GeoRegion extractRegion,
			Boolean containsOverviews) {

		HashMap<Integer, String> filesByGeoRegion = null;

		if (datasetMosaic.getHandle() == 0) {
			String message = InternalResource.loadString("handle", //$NON-NLS-1$
					"Global_InvalidConstructorArgument", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// The region also needs a nonzero handle, because only its handle, not its geometry, is
		// passed on.
		if (extractRegion.getHandle() == 0) {
			String message = InternalResource.loadString("handle", //$NON-NLS-1$
					"Global_InvalidConstructorArgument", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// Here the rectangle slot is null and the region handle carries the filter.
		filesByGeoRegion = MosaicToolkitNative.jni_GetMosaicFilePaths(datasetMosaic.getHandle(), containsOverviews,
				null, extractRegion.getHandle());

		return filesByGeoRegion;

	}

	// ///
	// / <summary>判断path对应的镶嵌数据集所有的img的金字塔是否建立</summary>
	// / <param name="path">镶嵌集文件路径</param>
	// / <returns>是否建立了金字塔</returns>

	public static boolean hasPyramid(String path) {

		// Null and empty paths are rejected before any File is built.
		if (path == null || path.isEmpty()) {
			String message = InternalResource.loadString("String", //$NON-NLS-1$
					"Global_StringIsEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		} else {
			// 文件路径是否存在
			File pathFile = new File(path);

			// A directory is an invalid argument, while a path that does not exist yields false
			// without calling native code.
			if (pathFile.isDirectory()) {
				String message = InternalResource.loadString("String", //$NON-NLS-1$
						"Global_PathIsNotValid", "data_resources");
				throw new IllegalArgumentException(message);
			} else if (!pathFile.exists()) {

				return false;
			} else {
				return MosaicToolkitNative.jni_HasPyramid(path);
			}
		}
	}

	// ///
	// / <summary>给Mosaic数据集的所有数据文件建立金字塔</summary>
	// / <param name="path">数据文件路径。可以是单张影像路径，也可以是mosaic数据集路径。</param>
	// / <param name="type">金字塔数据建立的重采样方式</param>
	// / <returns>true表示建立金字塔成功</returns>

	public static boolean buildPyramid(String path, PyramidResampleType type) {

		if (path == null || path.isEmpty()) {
			String message = InternalResource.loadString("String", //$NON-NLS-1$
					"Global_StringIsEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		} else {
			File pathFile = new File(path);

			// Unlike hasPyramid, there is no existence check: a missing file is passed on, and the
			// native result decides the return value.
			if (pathFile.isDirectory()) {
				String message = InternalResource.loadString("String", //$NON-NLS-1$
						"Global_PathIsNotValid", "data_resources");
				throw new IllegalArgumentException(message);
			} else {
				// The resample type is turned into its native integer code; a null type throws
				// NullPointerException here.
				return MosaicToolkitNative.jni_BuildPyramid(path, type.getUGCValue());
			}
		}
	}

	// ///
	// / <summary>获取Mosaic集合记录点所在的影像像素值</summary>
	// / <param name="datasetMosaic">一个影像镶嵌集</param>
	// / <param name="queryPoint">查询像素值测试点</param>
	// / <returns>镶嵌集合记录点所在的影像像素值</returns>

	public static MosaicPixelValues getValue(DatasetMosaic datasetMosaic, Point2D queryPoint) {

		if (datasetMosaic.getHandle() == 0) {
			String message = InternalResource.loadString("handle", //$NON-NLS-1$
					"Global_InvalidConstructorArgument", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// The null check runs first, so the point's own isEmpty test is only reached for a real
		// point; an empty point is refused like a missing one.
		if (queryPoint == null || queryPoint.isEmpty()) {

			String message = InternalResource.loadString("point2D", //$NON-NLS-1$
					"Point2DsIsEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		}

		double[] pointDouble = { queryPoint.x, queryPoint.y };

		// A fixed 15-slot output buffer: footprint id at 0, pixel format code at 1, pixel column
		// and row at 2 and 3, band count at 4, and band values from 5 onward.
		double[] valueDoubles = new double[15];

		MosaicPixelValues outValue = new MosaicPixelValues();

		String filePath = MosaicToolkitNative.jni_GetValue(datasetMosaic.getHandle(), pointDouble, valueDoubles);

		// If the native call returns a null, empty or one-character path, the method returns null
		// and the buffer is never read.
		if (filePath == null || filePath.length() <= 1) {
			return null;
		}
		outValue.m_filePath = filePath;
		outValue.m_footPrintID = (int) valueDoubles[0];
		int pixelFormat = (int) valueDoubles[1];
		// The native pixel format code is mapped back to the PixelFormat constant with the same
		// value.
		outValue.m_pixelFormat = (PixelFormat)Enum.parseUGCValue(PixelFormat.class, pixelFormat);
		// The pixel location is truncated to ints; for example 120.0 and 45.0 give Point(120, 45).
		outValue.m_location = new Point((int) valueDoubles[2], (int) valueDoubles[3]);
		outValue.m_bandCount = (int) valueDoubles[4];
		// Value Band Index First 5 Position in the Array.

		outValue.m_dBandValues = new double[outValue.m_bandCount];

		// Band values are copied from offset 5; with a band count of 3, slots 5, 6 and 7 become
		// m_dBandValues[0], [1] and [2].
		for (int i = 0; i < outValue.m_bandCount; i++) {
			outValue.m_dBandValues[i] = valueDoubles[i + 5];
		}

		return outValue;
	}

	// ///
	// / <summary>获取影像图像信息</summary>
	// / <param name="path">图像路径</param>
	// / <returns>图像信息字符串</returns>

	public static String getFileInfo(String path) {

		// A null or empty path returns null rather than throwing, unlike the pyramid methods.
		if (path == null || path.length() < 1) {
			return null;
		}
		return MosaicToolkitNative.jni_GetFileInfo(path);
	}

	// / <summary>获取文本文件（如影像文件列表）的字符编码名</summary>
	// / <param name="file">文件</param>
	// / <returns>编码名，如 "UTF-8"</returns>

	public static String getFileEncode(java.io.File file) {
		// Relative files are resolved against the JVM working directory before the path is passed
		// to native code.
		return MosaicToolkitNative.jni_GetFileEncode(file.getAbsolutePath());
	}
}

package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through DatasetGridNative.
 */
public class DatasetGrid extends Dataset {

	public DatasetGrid() {
	}

	public DatasetGrid(long arg0, Object arg1) {
		setHandle(DatasetGridNative.jni_New(arg0, arg1), true);
	}

	public boolean buildPyramid() {
		return DatasetGridNative.jni_BuildPyramid(getHandle());
	}

	public BlockSizeOption getBlockSizeOption() {
		return DatasetGridNative.jni_GetBlockSizeOption(getHandle());
	}

	public Object getClipRegion() {
		return DatasetGridNative.jni_GetClipRegion(getHandle());
	}

	public boolean getHasPyramid() {
		return DatasetGridNative.jni_GetHasPyramid(getHandle());
	}

	public int getHeight() {
		return DatasetGridNative.jni_GetHeight(getHandle());
	}

	public double getMaxValue() {
		return DatasetGridNative.jni_GetMaxValue(getHandle());
	}

	public double getMinValue() {
		return DatasetGridNative.jni_GetMinValue(getHandle());
	}

	public NetCDFVarInfo getNetCDFVarInfo() {
		return DatasetGridNative.jni_GetNetCDFVarInfo(getHandle());
	}

	public double getNoValue() {
		return DatasetGridNative.jni_GetNoValue(getHandle());
	}

	public PixelFormat getPixelFormat() {
		return DatasetGridNative.jni_GetPixelFormat(getHandle());
	}

	public int getWidth() {
		return DatasetGridNative.jni_GetWidth(getHandle());
	}

	public void setColorTable(Colors value) {
		DatasetGridNative.jni_SetColorTable(getHandle(), value);
	}

	public Point2D gridToXY(java.awt.Point point) {
		return DatasetGridNative.jni_GridToXY(getHandle(), point);
	}

	public java.awt.Point xyToGrid(Point2D point) {
		return DatasetGridNative.jni_XYToGrid(getHandle(), point);
	}

	public double getValue(int column, int row) {
		return DatasetGridNative.jni_GetValue(getHandle(), column, row);
	}

	public void setNoValue(double value) {
		DatasetGridNative.jni_SetNoValue(getHandle(), value);
	}
}

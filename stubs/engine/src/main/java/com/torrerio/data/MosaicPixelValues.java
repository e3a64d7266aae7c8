package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through MosaicPixelValuesNative.
 */
public class MosaicPixelValues extends InternalHandleDisposable {

	protected int m_bandCount;

	protected double[] m_dBandValues;

	protected String m_filePath;

	protected int m_footPrintID;

	protected java.awt.Point m_location;

	protected PixelFormat m_pixelFormat;

	public MosaicPixelValues() {
	}
}

package com.torrerio.data.processing;

import java.util.EventObject;

/**
 * 切片完成后产生的事件
 */
public class TileReadyEvent extends EventObject {
	private int m_Row;
	private int m_Col;

	private int m_Length;
	private double m_Scale;
	private byte[] m_arrData;

	/**
	 * 切片完成后的事件构造
	 *
	 * @param source 事件源
	 * @param row    切片行号
	 * @param col    切片的列号
	 * @param scale  切片的比例尺
	 * @param arrData    切片完成的数据流
	 */
	public TileReadyEvent(Object source, int row, int col, double scale, byte[] arrData) {
		super(source);
		m_Row = row;
		m_Col = col;

		m_Scale = scale;
		// A null arrData throws NullPointerException here. The length is fixed at this point, and
		// the array is kept without copying, so getData returns the caller's own array.
		m_Length = arrData.length;
		m_arrData = arrData;
	}

	/** 获取切片行号 **/
	public int getRow() {
		return m_Row;
	}

	/** 获取切片列号 **/
	public int getCol() {
		return m_Col;
	}

	/** 获取切片是的比例尺 **/
	public double getScale() {
		return m_Scale;
	}

	/** 获取切片流数据的长度 **/
	public int getLength() {
		return m_Length;
	}

	/** 获取切片流数据 **/
	public byte[] getData() {
		return m_arrData;
	}

}

/*
 * Holds one tile's scale, row, column, bounds and path, all set once by the constructor and read
 * through getters; the scale is a boxed Double and may be null.
 */
package com.torrerio.data.processing;

import com.torrerio.data.Rectangle2D;

public class CacheTileParameter {
	private int m_row;
	private int m_col;
	private Double m_scale;
	private Rectangle2D m_bounds;
	private String m_path;
	public CacheTileParameter(Double scale, int row, int col, Rectangle2D bound, String path)
	{
		m_scale=scale;
		m_row = row;
		m_col = col;
		m_bounds = bound;
		m_path = path;	
	}
	public Double getTileScale()
	{
		return m_scale;
	}
	public int getTileRow()
	{
		return m_row;
	}
	public int getTileCol()
	{
		return m_col;
	}
	public Rectangle2D getTileBounds()
	{
		return m_bounds;
	}
	public String getTilePath()
	{
		return m_path;
	}
}

package com.torrerio.data.processing;

import com.torrerio.data.Rectangle2D;

/**
 * 场景缓存瓦片信息
 */
public class TileInfos {
	/**
	 * Plain holder with no checks. Name and bounds are null until set, and the rectangle is kept
	 * by reference.
	 */
	private String m_tileName;
	private Rectangle2D m_tileBounds;

	/**
	 * 设置瓦片的名称信息
	 *
	 * @param value 瓦片的名称信息
	 */
	public void setName(String value) {
		m_tileName = value;
	}

	/**
	 * 获取瓦片的名称信息
	 *
	 * @return 瓦片的名称信息
	 */
	public String getName() {
		return m_tileName;
	}

	/**
	 * 获取瓦片的区域信息
	 *
	 * @return 瓦片的区域信息
	 */
	public Rectangle2D getBounds() {
		return m_tileBounds;
	}

	/**
	 * 设置瓦片的区域信息
	 *
	 * @param value 瓦片的区域信息
	 */
	public void setBounds(Rectangle2D value) {
		m_tileBounds = value;
	}
}

/*
 * Paints a map in pure Java into a BufferedImage sized from the map, with no native graphics
 * target (handle 0). Size, view bounds and projection are read from the map once at construction
 * and returned unchanged afterwards. The native drawing and buffer-copy operations do nothing
 * here, except the single-geometry draw, which always throws.
 */
package com.torrerio.mapping;

import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometry;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Rectangle2D;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class MapPainterEx extends MapPainter {

	private Dimension m_size;
	private Rectangle2D m_bounds;
	/**
	 * This is separate from the base class's private buffer field; every override here uses only
	 * this one.
	 */
	private BufferedImage m_bufferImage;

	/**
	 * Later changes to the map's size, bounds or projection are not seen by this painter.
	 */
	MapPainterEx(Map map) {
		super(map, 0);
		m_size = map.getImageSize();
		m_bounds = map.getViewBounds();
		m_prjCoordSys = map.getPrjCoordSys();
	}

	@Override
	public Graphics getGraphics() {
		if (m_graphics == null) {
			// ARGB, so pixels that are never painted stay transparent.
			m_bufferImage = new BufferedImage(m_size.width, m_size.height,
					BufferedImage.TYPE_INT_ARGB);
			m_graphics = m_bufferImage.getGraphics();
		}
		return m_graphics;
	}

	@Override
	public Image getImage() {
		return m_bufferImage;
	}

	@Override
	public Dimension getImageSize() {
		return m_size;
	}

	@Override
	public Rectangle2D getMapDrawingBounds() {
		return m_bounds;
	}

	@Override
	public PrjCoordSys getMapDrawingPrj() {
		return m_prjCoordSys;
	}

	@Override
	void realeaseGraphics() {
		// Only the Graphics is disposed; getImage still returns the old image until the next
		// getGraphics replaces it with a new one.
		if (m_graphics != null) {
			m_graphics.dispose();
			m_graphics = null;
		}
	}

	@Override
	public void drawGeometry(Geometry geometry) {
		// Throws for every geometry, not only GeoMap.
		throw new IllegalArgumentException();

	}

	@Override
	public void drawGeometry(Iterable<Geometry> geometries, GeoStyle style) {

	}

	@Override
	public void drawLabel(ArrayList<Geometry> geos,
			ArrayList<String> strLabels, Theme theme) {

	}

	@Override
	void copyBufferImageToUGC() {

	}

	@Override
	public void dispose() {
		this.clearHandle();
	}
}

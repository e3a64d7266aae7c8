/*
 * Wraps a native layer-painter handle and a separate native graphics handle so Java code can paint
 * a map view. getGraphics lazily creates the buffer image and its Java2D Graphics together, and
 * getImage returns null until that has succeeded. copyBufferImageToUGC pushes the buffer image
 * back to native code, so it must run before realeaseGraphics, which nulls the buffer and makes
 * the copy do nothing. The drawing methods hand geometry, style and theme handles straight to
 * native calls.
 */
package com.torrerio.mapping;

import com.torrerio.data.GeoMap;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometry;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Rectangle2D;
import com.torrerio.ui.InternalBufferImage;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;

public class MapPainter extends InternalHandle {

	/**
	 * Native drawing target, passed to every draw and buffer-image call alongside the painter
	 * handle.
	 */
	protected long graphicsHandle;
	/**
	 * Created together with m_graphics in getGraphics; null before that and after
	 * realeaseGraphics.
	 */
	private InternalBufferImage m_bufferImage = null;
	protected Graphics m_graphics = null;
	/**
	 * Cache for getMapDrawingPrj; subclasses may fill it up front.
	 */
	protected PrjCoordSys m_prjCoordSys = null;

	/**
	 * The painter handle is derived from the map's native handle, while graphicsHandle is kept as
	 * given.
	 */
	MapPainter(Map map, long graphicsHandle) {

		this.setHandle(LayerPainterNative
				.jni_GetLayerPainterHandle(getHandle(map)));
		this.graphicsHandle = graphicsHandle;
	}

	MapPainter(long painterHandle, long graphicsHandle) {
		this.setHandle(painterHandle);
		this.graphicsHandle = graphicsHandle;
	}

	public Graphics getGraphics() {
		if (m_graphics == null) {
			long handle = LayerPainterNative
					.jni_GetBufferImageHandle(graphicsHandle);
			// A zero handle leaves both fields null, so this call returns null and the next call
			// tries again.
			if (handle != 0) {
				m_bufferImage = new InternalBufferImage(handle, true);
				m_graphics = m_bufferImage.getInternalImage().getGraphics();
			}

		}
		return m_graphics;
	}

	public Image getImage() {

		// Null until getGraphics has created the buffer, and again after realeaseGraphics.
		if (m_bufferImage != null) {
			return m_bufferImage.getInternalImage();
		} else {
			return null;
		}
	}

	public Dimension getImageSize() {
		Dimension dimension = new Dimension();
		int[] values = new int[2];
		// Native code fills values[0] with the width and values[1] with the height.
		LayerPainterNative.jni_GetBufferImageSize(graphicsHandle, values);
		dimension.height = values[1];
		dimension.width = values[0];
		return dimension;
	}

	void realeaseGraphics() {
		// The Graphics is disposed before the image it draws into.
		if (m_graphics != null) {
			m_graphics.dispose();
			m_graphics = null;
		}

		if (m_bufferImage != null) {
			m_bufferImage.dispose();
			m_bufferImage = null;
		}
	}

	public void drawGeometry(Geometry geometry) {
		// A GeoMap is rejected with an IllegalArgumentException that carries no message.
		if (geometry instanceof GeoMap) {
			throw new IllegalArgumentException();
		}
		LayerPainterNative.jni_DrawGeometry(getHandle(), graphicsHandle,
				getHandle(geometry));
		// Using geometry after the native call keeps it referenced until that call has returned.
		com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(geometry);

	}

	public void drawGeometry(Iterable<Geometry> geometries, GeoStyle style) {

		ArrayList<Geometry> list = new ArrayList<Geometry>();
		for (Geometry geo : geometries) {
			// Nulls and geometries whose handle is 0 are skipped, e.g. [a, null, b] yields two
			// handles; an empty input still passes a zero-length array.
			if (geo != null && getHandle(geo) != 0) {
				list.add(geo);
			}
		}
		long[] handles = new long[list.size()];
		for (int i = 0; i < handles.length; i++) {
			handles[i] = getHandle(list.get(i));
		}
		// A null style is passed to native code as handle 0.
		long styleHandle = 0;
		if (style != null) {
			styleHandle = getHandle(style);
		}
		LayerPainterNative.jni_DrawGeometries(getHandle(), graphicsHandle,
				handles, styleHandle);
		com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(style);
		// The filtered list is kept referenced so every geometry whose handle was sent stays
		// reachable until the call returns.
		com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(list);
	}

	public void drawLabel(ArrayList<Geometry> geos, ArrayList<String> strLabels,
			Theme theme) {
		// One handle per entry of geos, in the same order, sent with strLabels as given.
		long[] handles = new long[geos.size()];
		for (int i = 0; i < handles.length; i++) {
			handles[i] = getHandle(geos.get(i));
		}
		LayerPainterNative.DrawLabel(getHandle(), graphicsHandle,handles, strLabels,
				getHandle(theme), true);

	}

	public Rectangle2D getMapDrawingBounds() {

		Rectangle2D bounds = null;
		// A zero handle means dispose has already run, so an IllegalStateException is thrown.
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getBounds()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		double[] rect2Ds = new double[4];
		LayerPainterNative.jni_GetDrawingBounds(getHandle(), rect2Ds);
		// Native code fills four doubles, which go to the Rectangle2D constructor in that order.
		bounds = new Rectangle2D(rect2Ds[0], rect2Ds[1], rect2Ds[2], rect2Ds[3]);
		return bounds;
	}

	public PrjCoordSys getMapDrawingPrj() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getPrjCoordSys()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}

		// Cached once native code returns a non-zero handle; a zero handle returns null and is
		// retried on the next call.
		if (m_prjCoordSys == null) {
			long prjHandle = LayerPainterNative.jni_GetMapPrjCoordSys(getHandle());
			if (prjHandle != 0L) {
				m_prjCoordSys = InternalPrjCoordSys.createInstance(prjHandle,
						false);
			}

		}
		return m_prjCoordSys;
	}

	void copyBufferImageToUGC() {
		if (m_bufferImage != null) {
			// The memory image is synced first, then copied by its own handle; a zero handle skips
			// the copy.
			m_bufferImage.setMemoryImageToUGC();
			long bufferImageHandle = InternalHandle.getHandle(m_bufferImage);
			if (bufferImageHandle != 0) {
				LayerPainterNative.jni_CopyBufferImageToUGC(graphicsHandle,
						bufferImageHandle);
			}

		}
	}

	public void dispose() {
		// Only the painter handle is cleared; the buffer image and graphics are released by
		// realeaseGraphics.
		this.clearHandle();

	}
}

package com.torrerio.ui;

import com.torrerio.data.IDisposable;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.Serializable;
import java.net.URL;

import javax.swing.JComponent;

public class MapControl extends JComponent
		implements IDisposable, Serializable {

	/*
	 * Loads and caches the mouse cursors used by the map control and
	 * provides getters and setters for each of them.
	 */
	public static class Cursors {
		/**
		 * Every cursor field starts out null and is filled on first use by its getter, or earlier
		 * by a setter. The fields are static, so one set of cursors is shared by all map controls.
		 */
		private static Cursor m_busy = null;// 等待工作状态
		private static Cursor m_arrow = null;
		private static Cursor m_marginPanLeft = null;
		private static Cursor m_marginPanRight = null;
		private static Cursor m_marginPanTop = null;
		private static Cursor m_marginPanBottom = null;
		private static Cursor m_marginPanTopLeft = null;
		private static Cursor m_marginPanTopRight = null;
		private static Cursor m_marginPanBottomRightt = null;
		private static Cursor m_marginPanBottomLeft = null;
		private static Cursor m_zoomFree = null;
		private static Cursor m_pan2 = null;
		private static Cursor m_zoomFree2 = null;
		private static Cursor m_select = null;
		private static Cursor m_pan = null;
		private static Cursor m_zoonOut = null;
		private static Cursor m_zoonIn = null;
		private static Cursor m_selectRegion = null;
		private static Cursor m_selectLine = null;
		private static Cursor m_select2 = null;
		private static Cursor m_line = null;
		private static Cursor m_point = null;
		private static Cursor m_selectCircle = null;
		private static Cursor m_polyline = null;
		private static Cursor m_circle = null;
		private static Cursor m_roundRectangle = null;
		private static Cursor m_circle2P = null;
		private static Cursor m_circle3P = null;
		private static Cursor m_ellipse = null;
		private static Cursor m_ellipseArc = null;
		private static Cursor m_arc3P = null;
		private static Cursor m_curve = null;
		private static Cursor m_rectangle = null;
		private static Cursor m_obliqueEllipse = null;

		private static Cursor m_createBSpline;
		private static Cursor m_createFreePolyline;
		private static Cursor m_createCardinal;
		private static Cursor m_createMap;
		private static Cursor m_swipeLeft = null;
		private static Cursor m_swipeTop = null;
		private static Cursor m_swipeRight = null;
		private static Cursor m_swipeBottom = null;
		private static Cursor m_swipeHorizontal = null;
		private static Cursor m_swipeVertical = null;

		/**
		 * This prefix is added to every file name before either location is searched, so changing
		 * it moves both the on-disk and the bundled lookup.
		 */
		private static String imagePath = "";

		/**
		 * There are no instances; everything is reached through the static members.
		 */
		private Cursors() {

		}

		// Prefers an image file under Mapping/Resources next to the classes,
		// falling back to the bundled resource; hotspot is (7, 7).
		private static Cursor setCursorFromFile(String fileName)
		{
			Cursor cursor = null;
			Toolkit toolkit = Toolkit.getDefaultToolkit();

			// The class's own .class resource is looked up only to learn the directory or archive
			// it was loaded from.
			String classFile = Cursors.class.getResource(
					"/com/torrerio/ui/MapControl.class").getFile();
			int index = classFile
					.indexOf("com/torrerio/ui/MapControl.class");
			// Cutting at the package path leaves the classpath root. For example, a file part of
			// "/app/classes/com/torrerio/ui/MapControl.class" becomes "/app/classes/", and the
			// next lines turn it into "/app/classes/Mapping/Resources/busy.gif".
			classFile = classFile.substring(0, index);
			Image image = null;
			classFile += "Mapping/Resources/" + fileName;
			File f = new File(classFile);
			// An image on disk under Mapping/Resources wins over the bundled one, so a cursor can
			// be replaced by putting a file there. When the classes come from a jar, the computed
			// path points inside the archive URL and normally no such file exists, so the bundled
			// image is used.
			if (f.exists()) {
				image = toolkit.createImage(classFile);
			} else {

				// The fallback resolves against the classpath, so it also finds images packed in a
				// jar.
				URL temURL = Cursors.class
						.getResource("/com/torrerio/ui/image/mappingImage/"
								+ fileName);
				// If neither location has the file, the image stays null and the method returns
				// null instead of throwing.
				if (temURL != null) {
					image = toolkit.createImage(temURL);
				}
			}

			if (image != null) {
				cursor = toolkit.createCustomCursor(image, new Point(7, 7), "");
			}
			return cursor;
		}

		/**
		 * This does the same two-step lookup as the one-argument overload, but the caller gives
		 * the hotspot (x, y) in image pixels.
		 */
		private static Cursor setCursorFromFile(String fileName, int x, int y)
		{
			Cursor cursor = null;
			Toolkit toolkit = Toolkit.getDefaultToolkit();

			String classFile = Cursors.class.getResource(
					"/com/torrerio/ui/MapControl.class").getFile();
			int index = classFile
					.indexOf("com/torrerio/ui/MapControl.class");
			classFile = classFile.substring(0, index);
			Image image = null;
			classFile += "Mapping/Resources/" + fileName;
			File f = new File(classFile);
			if (f.exists()) {
				image = toolkit.createImage(classFile);
			} else {
				URL fileURL = Cursors.class
						.getResource("/com/torrerio/ui/image/mappingImage/"
								+ fileName);

				if (fileURL != null) {
					image = toolkit.createImage(fileURL);
				}
			}

			if (image != null) {
				// Toolkit.createCustomCursor throws IndexOutOfBoundsException when the hotspot
				// lies outside the cursor bounds, so x and y must fit inside the image. The same
				// holds for the fixed (7, 7) in the other overload.
				cursor = toolkit.createCustomCursor(image, new Point(x, y), "");
			}
			return cursor;
		}

		public static Cursor getBusy() {
			// A null result is not cached. While an image cannot be found, every call to this or
			// any other getter here searches both locations again and returns null.
			if (null == m_busy) {
				m_busy = setCursorFromFile(imagePath + "busy.gif");
			}
			return m_busy;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setBusy(Cursor value) {
			// Null is rejected because a stored null would only make the getter load the default
			// image again on its next call. The message text comes from the mapping resource
			// bundle. Once a cursor is set here, the getter returns it and no image file is read.
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_busy = value;
		}

		public static Cursor getArrow() {
			if (null == m_arrow) {
				// The arrow is built from null.gif with its hotspot at the top-left corner (0, 0).
				m_arrow = setCursorFromFile(imagePath + "null.gif", 0, 0);
			}

			return m_arrow;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setArrow(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_arrow = value;
		}

		public static Cursor getMarginPanLeft() {
			if (null == Cursors.m_marginPanLeft) {
				// Margin-pan hotspots lean toward the pan direction. x is 0 for left and 30 for
				// right, and y is 0 for top and 30 for bottom. The left cursor uses y 15, while
				// top and bottom use x 10.
				m_marginPanLeft = setCursorFromFile(imagePath + "marginPanLeft.gif",
						0, 15);
			}

			return m_marginPanLeft;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setMarginPanLeft(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_marginPanLeft = value;
		}

		public static Cursor getMarginPanRight() {
			if (null == Cursors.m_marginPanRight) {

				m_marginPanRight = setCursorFromFile(imagePath + "marginPanRight.gif",
						30, 10);
			}

			return m_marginPanRight;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setMarginPanRight(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_marginPanRight = value;
		}

		public static Cursor getMarginPanTop() {
			if (null == Cursors.m_marginPanTop) {

				m_marginPanTop = setCursorFromFile(imagePath + "marginPanTop.gif", 10,
						0);
			}

			return m_marginPanTop;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setMarginPanTop(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_marginPanTop = value;
		}

		public static Cursor getMarginPanBottom() {
			if (null == Cursors.m_marginPanBottom) {

				m_marginPanBottom = setCursorFromFile(imagePath
						+ "marginPanBottom.gif", 10, 30);
			}

			return m_marginPanBottom;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setMarginPanBottom(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_marginPanBottom = value;
		}

		public static Cursor getMarginPanTopLeft() {
			if (null == Cursors.m_marginPanTopLeft) {

				// Unlike the other margin-pan cursors, the top-left corner uses the default (7, 7)
				// hotspot.
				m_marginPanTopLeft = setCursorFromFile(imagePath
						+ "marginPanTopLeft.gif");
			}

			return m_marginPanTopLeft;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setMarginPanTopLeft(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_marginPanTopLeft = value;
		}

		public static Cursor getMarginPanTopRight() {
			if (null == Cursors.m_marginPanTopRight) {

				m_marginPanTopRight = setCursorFromFile(imagePath
						+ "marginPanTopRight.gif", 30, 0);
			}

			return m_marginPanTopRight;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setMarginPanTopRight(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_marginPanTopRight = value;
		}

		public static Cursor getMarginPanBottomRight() {
			if (null == Cursors.m_marginPanBottomRightt) {

				m_marginPanBottomRightt = setCursorFromFile(imagePath
						+ "marginPanBottomRight.gif", 30, 30);
			}
			return m_marginPanBottomRightt;

		}

		public static Cursor getMarginPanBottomLeft() {
			if (null == Cursors.m_marginPanBottomLeft) {

				m_marginPanBottomLeft = setCursorFromFile(imagePath
						+ "marginPanBottomLeft.gif", 0, 30);
			}

			return m_marginPanBottomLeft;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setMarginPanBottomLeft(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_marginPanBottomLeft = value;
		}

		public static Cursor getZoomFree() {
			if (null == Cursors.m_zoomFree) {
				m_zoomFree = setCursorFromFile(imagePath+"zoomfree.gif");
			}
			return m_zoomFree;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setZoomFree(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_zoomFree = value;
		}

		public static Cursor getZoomFree2() {
			if (null == Cursors.m_zoomFree2) {
				// This loads the same zoomfree.gif as getZoomFree but keeps its own field, so the
				// two getters return separate Cursor objects and setting one does not change the
				// other.
				m_zoomFree2 = setCursorFromFile(imagePath+"zoomfree.gif");
			}
			return m_zoomFree2;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setZoomFree2(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_zoomFree2 = value;
		}

		public static Cursor getPan() {
			if (null == Cursors.m_pan) {
				m_pan = setCursorFromFile(imagePath+"pan.gif");
			}
			return Cursors.m_pan;
		}

		public static void setPan(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_pan = value;
		}

		public static Cursor getPan2() {
			if (null == Cursors.m_pan2) {
				// This uses the same image and default hotspot as getPan but is cached separately,
				// so setPan does not affect this cursor.
				m_pan2 = setCursorFromFile(imagePath+"pan.gif");
			}
			return Cursors.m_pan2;
		}

		public static void setPan2(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_pan2 = value;
		}

		public static Cursor getZoomIn() {
			if (null == Cursors.m_zoonIn) {
				m_zoonIn = setCursorFromFile(imagePath+"zoomin.gif");
			}
			return Cursors.m_zoonIn;
		}

		public static void setZoomIn(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_zoonIn = value;
		}

		public static Cursor getZoomOut() {
			if (null == Cursors.m_zoonOut) {
				m_zoonOut = setCursorFromFile(imagePath+"zoomout.gif");
			}
			return Cursors.m_zoonOut;
		}

		public static void setZoomOut(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_zoonOut = value;
		}

		public static Cursor getSelect() {
			if (null == Cursors.m_select) {
				// The select cursor puts its hotspot at (4, 5) instead of the default (7, 7).
				m_select = setCursorFromFile(imagePath + "select.gif", 4, 5);
			}
			return Cursors.m_select;
		}

		public static void setSelect(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_select = value;
		}

		public static Cursor getSelect2() {
			if (null == Cursors.m_select2) {
				// This uses the same image and (4, 5) hotspot as getSelect but is cached
				// separately, so setSelect does not affect this cursor.
				m_select2 = setCursorFromFile(imagePath + "select.gif", 4, 5);
			}
			return Cursors.m_select2;
		}

		public static void setSelect2(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_select2 = value;
		}

		public static Cursor getSelectCircle() {
			if (null == Cursors.m_selectCircle) {
				// The hotspot is the top-left corner (0, 0), like the region and line select
				// cursors.
				m_selectCircle = setCursorFromFile(imagePath + "selectCircle.gif", 0,0);
			}
			return Cursors.m_selectCircle;

		}

		public static void setSelectCircle(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}
			m_selectCircle = value;
		}

		public static Cursor getSelectRegion() {
			if (null == Cursors.m_selectRegion) {
				m_selectRegion = setCursorFromFile(imagePath + "selectregion.gif", 0, 0);
			}
			return Cursors.m_selectRegion;
		}

		public static void setSelectRegion(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_selectRegion = value;
		}

		public static Cursor getSelectLine() {
			if (null == Cursors.m_selectLine) {
				m_selectLine = setCursorFromFile(imagePath + "selectLine.gif", 0, 0);
			}
			return Cursors.m_selectLine;
		}

		public static void setSelectLine(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_selectLine = value;
		}

		public static Cursor getCreatePoint() {
			if (null == Cursors.m_point) {
				m_point = setCursorFromFile(imagePath + "createPoint.gif");
			}
			return Cursors.m_point;
		}

		public static void setCreatePoint(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_point = value;
		}

		public static Cursor getCreateLine() {
			if (null == Cursors.m_line) {
				m_line = setCursorFromFile(imagePath + "createline.gif");
			}
			return Cursors.m_line;
		}

		public static void setCreateLine(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_line = value;
		}

		public static Cursor getCreatePolyline() {
			if (null == Cursors.m_polyline) {
				m_polyline = setCursorFromFile(imagePath + "createPolyLine.gif");
			}
			return Cursors.m_polyline;
		}

		public static void setCreatePolyline(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_polyline = value;
		}

		public static Cursor getCreateEllipseArc() {
			if (null == Cursors.m_ellipseArc) {
				m_ellipseArc = setCursorFromFile(imagePath + "createEllipseArc.gif");
			}
			return Cursors.m_ellipseArc;
		}

		public static void setCreateEllipseArc(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_ellipseArc = value;
		}

		public static Cursor getCreateArc3P() {
			if (null == Cursors.m_arc3P) {
				m_arc3P = setCursorFromFile(imagePath + "createArc3p.gif");
			}
			return Cursors.m_arc3P;
		}

		public static void setCreateArc3P(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_arc3P = value;
		}

		public static Cursor getCreateCurve() {
			if (null == Cursors.m_curve) {
				m_curve = setCursorFromFile(imagePath + "createCurve.gif");
			}
			return Cursors.m_curve;
		}

		public static void setCreateCurve(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_curve = value;
		}

		public static Cursor getCreateRectangle() {
			if (null == Cursors.m_rectangle) {
				m_rectangle = setCursorFromFile(imagePath + "createRectangle.gif");
			}
			return Cursors.m_rectangle;
		}

		public static void setCreateRectangle(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_rectangle = value;
		}

		public static Cursor getCreateRoundRectangle() {
			if (null == Cursors.m_roundRectangle) {
				m_roundRectangle = setCursorFromFile(imagePath
						+ "createRoundRectangle.gif");
			}
			return Cursors.m_roundRectangle;
		}

		public static void setCreateRoundRectangle(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_roundRectangle = value;
		}

		public static Cursor getCreateCircle() {
			if (null == Cursors.m_circle) {
				m_circle = setCursorFromFile(imagePath + "createCircle.gif");
			}
			return Cursors.m_circle;
		}

		public static void setCreateCircle(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_circle = value;
		}

		public static Cursor getCreateCircle2P() {
			if (null == Cursors.m_circle2P) {
				m_circle2P = setCursorFromFile(imagePath + "createCircle2p.gif");
			}
			return Cursors.m_circle2P;
		}

		public static void setCreateCircle2P(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_circle2P = value;
		}

		public static Cursor getCreateCircle3P() {
			if (null == Cursors.m_circle3P) {
				m_circle3P = setCursorFromFile(imagePath + "createCircle3p.gif");
			}
			return Cursors.m_circle3P;
		}

		public static void setCreateCircle3P(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_circle3P = value;
		}

		public static Cursor getCreateEllipse() {
			if (null == Cursors.m_ellipse) {
				m_ellipse = setCursorFromFile(imagePath + "createEllipse.gif");
			}
			return Cursors.m_ellipse;
		}

		public static void setCreateEllipse(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_ellipse = value;
		}

		public static Cursor getCreateObliqueEllipse() {
			if (null == Cursors.m_obliqueEllipse) {
				m_obliqueEllipse = setCursorFromFile(imagePath
						+ "createObliqueEllipse.gif");
			}
			return Cursors.m_obliqueEllipse;
		}

	}

}

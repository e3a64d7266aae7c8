package com.torrerio.ui;
import com.torrerio.data.EditHistory;
import com.torrerio.data.EditType;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometry;
import com.torrerio.data.IDisposable;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JComponent;

public class MapControl extends JComponent implements IDisposable, Serializable {

	/**
	 * A value of 0 is treated as disposed; most public methods throw IllegalStateException in that
	 * case.
	 */
	private long m_handle;
	private InternalBufferImage m_bufferImage = null;

	/**
	 * Listener lists are left out of serialization and created on first add, so each may be null;
	 * fire methods check for that.
	 */
	transient Vector m_actionCursorChangingListeners;
	transient Vector m_trackingListeners;
	transient Vector m_trackedListeners;
	transient Vector m_redoneListeners;
	transient Vector m_undoneListeners;
	transient Vector m_paintListeners;


	private boolean m_bNeedOndraw = false;
	private GeoStyle m_defaultEditStyle = null;
	private GeoStyle m_trackingZoomAndSelectStyle = null;
	private GeoPoint m_lastPoint = new GeoPoint();
	private double m_lastLength;
	private double m_lastArea;// Area
	private double m_lastAzimuth;
	private double m_lastAngle;
	private boolean m_hasDrawn = false;

    
	private boolean m_bPanButtonDown = false;
	private boolean m_unrefreshable = false;
	
    private boolean m_isFirstPaint;

	
	/**
	 * Handles arrive with an offset of 10; a first handle below 10 (or -1) yields an empty handle
	 * array and part index -1. A handle type that fails to parse is passed on as null.
	 */
	static void editHandleFinishCallBack(MapControl obj, int editHandleType, int[] handle, double x, double y) {
		if (obj != null) {
			EditHandleEvent e = null;

			EditHandleType type = null;
			try {
				type = (EditHandleType) InternalEnum.parse(EditHandleType.class, editHandleType);
			}
			catch (Exception e2) {
				type = null;
			}

			int index = -1;

			Geometry[] geoArray = obj.getEditGeometries();
			if (handle.length > 0 && handle[0] != -1) {
				// Per-part point counts of the first edit geometry, so geoArray must be non-empty
				// whenever handle[0] is not -1.
				int[] pointInFacetArray = InternalMappingGeometry.getSpatialData2(InternalHandle.getHandle(geoArray[0]));
				int totalCount = 0;
				int[] tmp = new int[handle.length];
				// Only handle[0] picks the part; every handle is shifted by the same amount. For
				// counts {4, 5} and handle[0] = 16: 16 - 10 = 6 is not below 4 but is below 9, so
				// index = 1 and 16 becomes 6 - 4 = 2. If no part matches, index stays -1 and tmp
				// stays all zeros.
				if (handle[0] - 10 >= 0) {
					// find the part that holds the handle and make the handles relative to that part
					for (int i = 0; i < pointInFacetArray.length; i++) {
						totalCount += pointInFacetArray[i];
						if (handle[0] - 10 < totalCount) {
							index = i;
							for (int j = 0; j < tmp.length; j++) {
								tmp[j] = handle[j] - 10 - (totalCount - pointInFacetArray[i]);
							}
							break;
						}
					}
					e = new EditHandleEvent(obj, x, y, type, false, tmp, index, geoArray);
				}
				else {
					e = new EditHandleEvent(obj, x, y, type, false, new int[] {}, -1, geoArray);
				}
			}
			else {
				e = new EditHandleEvent(obj, x, y, type, false, new int[] {}, -1, geoArray);
			}

			obj.fireEditHandleFinish(e);
		}
	}

	
	/**
	 * New listeners go to the front, and fire methods walk from the last index down, so listeners
	 * are called in the order they were added. Adding the same listener twice has no effect. The
	 * same pattern holds for every listener list below.
	 */
	public synchronized void addActionCursorChangingListener(ActionCursorChangingListener listener) {
		if (m_actionCursorChangingListeners == null) {
			m_actionCursorChangingListeners = new Vector();
		}
		if (!m_actionCursorChangingListeners.contains(listener)) {
			m_actionCursorChangingListeners.insertElementAt(listener, 0);
		}
	}

	
	public synchronized void removeActionCursorChangingListener(ActionCursorChangingListener listener) {
		if (m_actionCursorChangingListeners != null && m_actionCursorChangingListeners.contains(listener)) {
			m_actionCursorChangingListeners.remove(listener);
		}
	}

	protected void fireActionCursorChanging(ActionCursorChangingEvent e) {
		if (m_actionCursorChangingListeners != null) {
			Vector listeners = m_actionCursorChangingListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {
				ActionCursorChangingListener listener = (ActionCursorChangingListener) listeners.elementAt(i);
				listener.actionCursorChanging(e);
			}
		}
	}

	
	public synchronized void addTrackingListener(TrackingListener listener) {
		if (m_trackingListeners == null) {
			m_trackingListeners = new Vector();
		}
		if (!m_trackingListeners.contains(listener)) {
			m_trackingListeners.insertElementAt(listener, 0);
		}
	}

	
	public synchronized void removeTrackingListener(TrackingListener listener) {
		if (m_trackingListeners != null && m_trackingListeners.contains(listener)) {
			m_trackingListeners.remove(listener);
		}
	}

	
	protected void fireTracking(TrackingEvent e) {
		// These values are cached so fireTracked can report the figures of the last tracking step;
		// tracked events are built with zeros and filled from here.
		m_lastPoint.setX(e.getX());
		m_lastPoint.setY(e.getY());
		m_lastAngle = e.getAngle();
		m_lastArea = e.getArea();
		m_lastAzimuth = e.getCurrentAzimuth();
		m_lastLength = e.getTotalLength();
		if (m_trackingListeners != null) {
			Vector listeners = m_trackingListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {
				TrackingListener listener = (TrackingListener) listeners.elementAt(i);
				listener.tracking(e);
			}
		}
	}

	
	private double computeAzimuth(double x, double y) {
		double azimuth = 0.0D;
		if (m_lastPoint.getX() == -1.7976931348623157E+308D && m_lastPoint.getY() == -1.7976931348623157E+308D) {
			if (m_lastPoint.getY() >= y) {
				azimuth = Math.asin((m_lastPoint.getX() - x) / Math.sqrt((m_lastPoint.getX() - x) * (m_lastPoint.getX() - x) - (m_lastPoint.getY() - y)
						* (m_lastPoint.getY() - y)))
						/ Math.PI * 180.0D - 90.0D;
			}
			else {
				if (m_lastPoint.getX() > x) {
					azimuth = 0
							- (Math.asin((m_lastPoint.getX() - x) / Math.sqrt((m_lastPoint.getX() - x) * (m_lastPoint.getX() - x) - (m_lastPoint.getY() - y)
									* (m_lastPoint.getY() - y)))
									/ Math.PI * 180.0D - 90) + 360;
				}
				else {
					azimuth = 270 - Math.asin((m_lastPoint.getX() - x) / Math.sqrt((m_lastPoint.getX() - x) * (m_lastPoint.getX() - x) - (m_lastPoint.getY() - y)
							* (m_lastPoint.getY() - y)))
							/ Math.PI * 180.0D;
				}
			}
		}
		return azimuth;
	}

	
	/**
	 * Called from native code. The tracking geometry wraps a native object the wrapper must not
	 * dispose, so listeners should not keep it past the event.
	 */
	static void trackingCallBack(MapControl obj, double x, double y, double length, double totalLength, double angle, double area, double azimuth) {
		if (obj != null) {
			TrackingEvent e = null;

			Geometry geo = null;

			long handle = MapControlNative.jni_getTrackingGeometry(obj.m_handle);
			if (handle != 0) {
				geo = InternalMappingGeometry.createInstance2(handle);
				InternalHandleDisposable.setIsDisposable(geo, false);
			}

			double lastAzimuth = azimuth;
			e = new TrackingEvent(obj, x, y, length, angle, lastAzimuth, area, totalLength, geo);

			obj.fireTracking(e);
		}
	}

	
	public synchronized void addTrackedListener(TrackedListener listener) {
		if (m_trackedListeners == null) {
			m_trackedListeners = new Vector();
		}
		if (!m_trackedListeners.contains(listener)) {
			m_trackedListeners.insertElementAt(listener, 0);
		}
	}

	
	public synchronized void removeTrackedListener(TrackedListener listener) {
		if (m_trackedListeners != null && m_trackedListeners.contains(listener)) {
			m_trackedListeners.remove(listener);
		}
	}

	
	/**
	 * Overwrites whatever the event carried with the values cached by the latest fireTracking, so
	 * it is only meaningful after at least one tracking event.
	 */
	protected void fireTracked(TrackedEvent e) {
		e.setAngle(m_lastAngle);
		e.setArea(m_lastArea);
		e.setAzimuth(m_lastAzimuth);
		e.setLength(m_lastLength);

		if (m_trackedListeners != null) {
			Vector listeners = m_trackedListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {
				TrackedListener listener = (TrackedListener) listeners.elementAt(i);
				listener.tracked(e);
			}
		}
	}

	static void trackedCallBack(MapControl obj) {
		if (obj != null) {
			TrackedEvent e = null;
			Geometry geo = null;

			long handle = MapControlNative.jni_getTrackGeometry(obj.m_handle);
			if (handle != 0) {
				geo = InternalMappingGeometry.createInstance2(handle);
				InternalHandleDisposable.setIsDisposable(geo, false);
			}
			e = new TrackedEvent(obj, geo, 0.0, 0.0, 0.0, 0.0);
			// Text-creation actions never raise the tracked event here.
			if (!obj.getAction().equals(Action.CREATE_ALONG_LINE_TEXT) && !obj.getAction().equals(Action.CREATETEXT)) {
				obj.fireTracked(e);
			}
		}
	}
	
	
	public synchronized void addRedoneListener(RedoneListener listener) {
		if (m_redoneListeners == null) {
			m_redoneListeners = new Vector();
		}
		if (!m_redoneListeners.contains(listener)) {
			m_redoneListeners.insertElementAt(listener, 0);
		}
	}

	
	public synchronized void removeRedoneListener(RedoneListener listener) {
		if (m_redoneListeners != null && m_redoneListeners.contains(listener)) {
			m_redoneListeners.remove(listener);
		}
	}

	/**
	 * A custom-edit EditHistoryEvent goes only to listeners that are also CustomRedoListener. Any
	 * other event casts every registered listener to RedoneListener.
	 */
	protected void fireRedone(EventObject e) {
		if (m_redoneListeners != null) {
			Vector listeners = m_redoneListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {
				if (e instanceof EditHistoryEvent) {
					if (listeners.elementAt(i) instanceof CustomRedoListener) {
						CustomRedoListener listener = (CustomRedoListener) listeners.elementAt(i);
						listener.redone((EditHistoryEvent) e);
					}
				}
				else {
					RedoneListener listener = (RedoneListener) listeners.elementAt(i);
					listener.redone(e);
				}
			}
		}
	}

	/**
	 * Listeners are notified before the edit history records the redo (flag false), so they see
	 * the state before customEditModify runs.
	 */
	static void redoneCallBack(MapControl obj, int type, int[] ids) {
		if (obj != null) {
			EditType editType = (EditType) InternalEnum.parseUGCValue(EditType.class, type);
			if (editType == EditType.CUSTOM) {
				EditHistoryEvent e = new EditHistoryEvent(obj, editType, ids);
				obj.fireRedone(e);

				EditHistory customEditHistory = obj.getEditHistory();
				if (customEditHistory != null) {
					customEditHistory.customEditModify(e.getModifyIDs(), false);
				}
			}
			else {
				EventObject e = new EventObject(obj);
				obj.fireRedone(e);
			}
		}
	}

	
	public synchronized void addUndoneListener(UndoneListener listener) {
		if (m_undoneListeners == null) {
			m_undoneListeners = new Vector();
		}
		if (!m_undoneListeners.contains(listener)) {
			m_undoneListeners.insertElementAt(listener, 0);
		}
	}

	
	public synchronized void removeUndoneListener(UndoneListener listener) {
		if (m_undoneListeners != null && m_undoneListeners.contains(listener)) {
			m_undoneListeners.remove(listener);
		}
	}

	protected void fireUndone(EventObject e) {
		if (m_undoneListeners != null) {
			Vector listeners = m_undoneListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {
				if (e instanceof EditHistoryEvent) {
					if (listeners.elementAt(i) instanceof CustomUndoListener) {
						CustomUndoListener listener = (CustomUndoListener) listeners.elementAt(i);
						listener.undone((EditHistoryEvent) e);
					}
				}
				else {
					UndoneListener listener = (UndoneListener) listeners.elementAt(i);
					listener.undone(e);
				}
			}
		}
	}

	/**
	 * Same order as redoneCallBack, but customEditModify gets true for undo.
	 */
	static void undoneCallBack(MapControl obj, int type, int[] ids) {
		if (obj != null) {
			EditType editType = (EditType) InternalEnum.parseUGCValue(EditType.class, type);
			if (editType == EditType.CUSTOM) {
				EditHistoryEvent e = new EditHistoryEvent(obj, editType, ids);
				obj.fireUndone(e);

				EditHistory customEditHistory = obj.getEditHistory();
				if (customEditHistory != null) {
					customEditHistory.customEditModify(e.getModifyIDs(), true);
				}

			}
			else {
				EventObject e = new EventObject(obj);
				obj.fireUndone(e);
			}
		}
	}

	
	public synchronized void addPaintListener(PaintListener listener) {
		if (m_paintListeners == null) {
			m_paintListeners = new Vector();
		}
		if (!m_paintListeners.contains(listener)) {
			m_paintListeners.insertElementAt(listener, 0);
		}
	}

	
	public synchronized void removePaintListener(PaintListener listener) {
		if (m_paintListeners != null && m_paintListeners.contains(listener)) {
			m_paintListeners.remove(listener);
		}
	}

	protected void firePaint(Graphics g) {
		if (m_paintListeners != null) {
			Vector listeners = m_paintListeners;
			int count = listeners.size();
			PaintMapControlEvent e = new PaintMapControlEvent(this, g);
			for (int i = count - 1; i >= 0; i--) {
				PaintListener listener = (PaintListener) listeners.elementAt(i);
				listener.paint(e);
			}
		}
	}

	
	@Override
	protected void paintComponent(Graphics g) {
        // On the first paint with a parent, a 256 x 256 buffer skips drawing and schedules one
        // more repaint. The flag is cleared, so this happens at most once.
        if(getParent() != null && m_isFirstPaint && m_bufferImage != null) {
            if (m_bufferImage.getHeight() == 256 && m_bufferImage.getWidth() == 256) {
                m_isFirstPaint = false;
                repaint();
                return;
            }
            
        }
        if (m_handle != 0) {
            // Native rendering into the buffer happens only when a redraw was requested. Later
            // paints reuse the buffer image without calling onDraw.
            if (m_bNeedOndraw) {
                setCursor(true);
                m_bNeedOndraw = false;
                // The refresh flag is turned off for just one draw, then the request is cleared.
                if (m_unrefreshable) {
                    MapControlNative.jni_MapSetRefreshFlag(m_handle, false);
                    m_unrefreshable = false;
                }
                onDraw();
                setCursor(false);
                m_hasDrawn = true;
            }
            // Nothing from the buffer is drawn until onDraw has completed at least once.
            if (m_hasDrawn) {
                g.drawImage(m_bufferImage.getMemoryImage(), 0, 0, null);
            }
        }
        else {
            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        // Paint listeners run after the map image or white fill, so what they draw ends up on top.
        // They run even when no handle exists.
        this.firePaint(g);
    }

	
	public void setDefaultEditGeoStyle(GeoStyle style) {

		// Checks run in order: disposed control, null style, then disposed style.
		if (m_handle == 0) {
			throw new IllegalStateException(InternalMappingResource.loadString("setDefaultEditGeoStyle(GeoStyle style)", "Handle_ObjectHasBeenDisposed"
					, "ui_mapping_resources"));
		}
		if (style == null) {
			throw new IllegalArgumentException(InternalMappingResource.loadString("style", "Global_ArgumentNull", "ui_mapping_resources"));
		}
		long styleHandle = InternalHandle.getHandle(style);
		if (styleHandle == 0) {
			throw new IllegalArgumentException(InternalMappingResource.loadString("GeoStyle style", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources"));
		}
		MapControlNative.jni_SetDefaultEditGeoStyle(m_handle, styleHandle);
		// Touches style after the native call, so the Java object stays referenced until that call
		// has returned.
		InternalHandleDisposable.makeSureNativeObjectLive(style);
	}

	
	public GeoStyle getDefaultEditGeoStyle() {

		if (m_handle == 0) {
			throw new IllegalStateException(InternalMappingResource.loadString("getDefaultEditGeoStyle()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources"));
		}
		// The wrapper is created on first request and returned on every later call; if the native
		// side has no style, null is returned and the lookup is tried again next time.
		if (m_defaultEditStyle == null) {
			long styleHandle = MapControlNative.jni_GetDefaultEditGeoStyle(m_handle);
			if (styleHandle != 0) {
				m_defaultEditStyle = InternalMappingGeoStyle.createInstance(styleHandle);
			}
		}
		return m_defaultEditStyle;
	}

	
	public void setTrackingZoomAndSelectStyle(GeoStyle style) {

		if (m_handle == 0) {
			throw new IllegalStateException(InternalMappingResource.loadString("setTrackingZoomAndSelectStyle(GeoStyle style)", "Handle_ObjectHasBeenDisposed"
					, "ui_mapping_resources"));
		}

		if (style == null) {
			throw new IllegalArgumentException(InternalMappingResource.loadString("style", "Global_ArgumentNull", "ui_mapping_resources"));
		}
		long styleHandle = InternalHandle.getHandle(style);
		if (styleHandle == 0) {
			throw new IllegalArgumentException(InternalMappingResource.loadString("GeoStyle style", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources"));
		}
		MapControlNative.jni_SetTrackingZoomAndSelectStyle(m_handle, styleHandle);
		InternalHandleDisposable.makeSureNativeObjectLive(style);
	}

	
	public GeoStyle getTrackingZoomAndSelectStyle() {

		if (m_handle == 0) {
			throw new IllegalStateException(InternalMappingResource.loadString("getTrackingZoomAndSelectStyle()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources"));
		}
		// Cached the same way as the default edit style.
		if (m_trackingZoomAndSelectStyle == null) {
			long styleHandle = MapControlNative.jni_GetTrackingZoomAndSelectStyle(m_handle);
			if (styleHandle != 0) {
				m_trackingZoomAndSelectStyle = InternalMappingGeoStyle.createInstance(styleHandle);
			}
		}
		return m_trackingZoomAndSelectStyle;
	}

	
	/**
	 * Reads the field directly and does not check for 0, so it can return 0 after disposal.
	 */
	protected static long getHandle(MapControl mapControl) {
		long handle = mapControl.m_handle;
		return handle;
	}

	
	public long gethandle() {
		long handle = m_handle;
		return handle;
	}

	
	protected static boolean isPanButtonDown(MapControl mapControl) {
		boolean isDown = mapControl.m_bPanButtonDown;
		return isDown;
	}

	public static class Cursors {
		private static Cursor m_busy = null;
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
		private static Cursor m_polygon = null;
		private static Cursor m_text = null;
		private static Cursor m_alongLineText = null;
		private static Cursor m_parallel = null;
		private static Cursor m_pie = null;
		private static Cursor m_parallelogram = null;
		private static Cursor m_cross = null;
		private static Cursor m_rotation = null;
		private static Cursor m_roundRectangle = null;
		private static Cursor m_circle2P = null;
		private static Cursor m_circle3P = null;
		private static Cursor m_ellipse = null;
		private static Cursor m_ellipseArc = null;
		private static Cursor m_arc3P = null;
		private static Cursor m_curve = null;
		private static Cursor m_rectangle = null;
		private static Cursor m_beam = null;
		private static Cursor m_move = null;
		private static Cursor m_northSouth = null;
		private static Cursor m_westEast = null;
		private static Cursor m_northeastSouthwest = null;
		private static Cursor m_northwestSoutheast = null;
		private static Cursor m_snapPoint = null;
		private static Cursor m_snapVertex = null;
		private static Cursor m_snapMidpoint = null;
		private static Cursor m_snapLine = null;
		private static Cursor m_obliqueEllipse = null;
		private static Cursor m_snapVertical = null;
		private static Cursor m_snapParallel = null;
		private static Cursor m_moveRotationBase = null;
		private static Cursor m_rectangleSelect = null;
		private static Cursor m_createNorthArrow = null;
		private static Cursor m_createMapScale = null;
		private static Cursor m_createGeoLegend = null;

	}

}

package com.torrerio.ui;

import com.torrerio.data.GeoCompound;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.GeoText;
import com.torrerio.data.Geometry;
import com.torrerio.data.IDisposable;
import com.torrerio.data.Point2D;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.TextPart;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.SnapSetting;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.Serializable;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * <p>
 * 地图控件接口类。
 * </p>
 * <p>
 * 提供一个地图显示接口——MapControl，该接口包括地图的装入，状态读取，地图操作，几何对象的创建和编辑，对象的修改，地图选图，量算等功能。
 * </p>
 */
public class MapControl extends JComponent implements IDisposable, Serializable {
	private Map m_map;

	private InternalBufferImage m_bufferImage = null;
	private long m_handle;
	private boolean m_bNeedOndraw = false;
	private GeoStyle m_trackingStyle = null;
	private GeoStyle m_assistantLineStyle = null;

	private TrackMode m_trackMode = null;
	private InteractionMode m_interactionMode = null;
	private VectorizationSetting m_vectorlizationSetting = null;
	private SnapSetting m_snapSetting = null;
	private GeoStyle m_assistantRegionStyle = null;
	private Workspace m_workspace;

	Action m_beforeAction;

	private double m_lastLength;
	private double m_lastAngle;
	private double m_lastAzimuth;
	private double m_lastArea;

	private boolean m_bPanButtonDown = false;// 平移按钮的状态。

	private boolean m_unrefreshable = false;// 控件大小是否为0，0。
	private Timer m_timerZoomRefresh;
	private Timer m_timerPanMap;
	private boolean m_bRollingWheelWithoutDelay = false;// 是否无延时图层刷新

	private ReentrantLock m_lock;

	public void doMouseDown(MouseEvent mouseEvent) {
		// Focus is taken so key events reach the control. The action at press is kept for
		// comparison on release.
		requestFocusInWindow();
		m_beforeAction = getAction();
		// A left click in CREATETEXT fires Tracked with an empty text part at the click point so
		// listeners can fill in the text. Text is added only if a listener set non-empty text.
		if (mouseEvent.getButton() == MouseEvent.BUTTON1 && getAction().equals(Action.CREATETEXT)) {

			if (m_handle != 0 && m_bufferImage != null) {
				long bufHandle = InternalHandle.getHandle(m_bufferImage);
				if (bufHandle != 0) {
					GeoText geoText = new GeoText();
					geoText.getTextStyle().setSizeFixed(false);
					geoText.getTextStyle().setFontName("");
					Point2D pnt = getMap().pixelToMap(mouseEvent.getPoint());
					TextPart txtPart = new TextPart("", pnt);
					geoText.addPart(txtPart);
					fireTracked(new TrackedEvent(this, geoText, m_lastLength,
							m_lastAngle, m_lastAzimuth, m_lastArea));

					if (!geoText.getText().equals("")) {
						String value = geoText.getPart(0).getText();
						GeoText newGeoText = new GeoText();
						newGeoText.setTextStyle(geoText.getTextStyle());

						TextPart newTextPart = new TextPart(value, pnt);
						newGeoText.addPart(newTextPart);
						MapControlNative.jni_AddText(m_handle, bufHandle, InternalHandle.getHandle(newGeoText));
						newGeoText.dispose();
					}
				}
			}
		} else if (mouseEvent.getButton() == MouseEvent.BUTTON2) {
			// The middle button switches to PAN for this press only. The native layer is sent
			// BUTTON1 so a middle drag pans like a left drag, and doMouseUp restores
			// m_beforeAction.
			setAction(Action.PAN);
			int flag = getMouseFlag(mouseEvent);

			if (m_handle != 0 && m_bufferImage != null) {
				long bufHandle = InternalHandle.getHandle(m_bufferImage);
				if (bufHandle != 0) {
					MapControlNative.jni_mousePressed(m_handle, bufHandle, MouseEvent.BUTTON1, flag, mouseEvent.getX(), mouseEvent.getY());
					if (getAction().equals(Action.PAN) && mouseEvent.getButton() == MouseEvent.BUTTON2) {
						m_bPanButtonDown = true;
						InternalMappingMap.setCanRefreshTrackingLayer(m_map, false);
					} else {
						InternalMappingMap.setCanRefreshTrackingLayer(m_map, true);
					}
				}
			}
		} else {
			int flag = getMouseFlag(mouseEvent);
			if (m_handle != 0 && m_bufferImage != null) {
				long bufHandle = InternalHandle.getHandle(m_bufferImage);
				if (bufHandle != 0) {
					Map map = getMap();
					// Dynamic projection is switched off only for the native press of along-line
					// text, then switched back on.
					if (getAction().equals(Action.CREATE_ALONG_LINE_TEXT) && map != null && map.isDynamicProjection()) {
						map.setDynamicProjection(false);
						MapControlNative.jni_mousePressed(m_handle, bufHandle, mouseEvent.getButton(), flag, mouseEvent.getX(), mouseEvent.getY());
						map.setDynamicProjection(true);
					} else {
						MapControlNative.jni_mousePressed(m_handle, bufHandle, mouseEvent.getButton(), flag, mouseEvent.getX(), mouseEvent.getY());
					}
					if (getAction().equals(Action.PAN) && mouseEvent.getButton() == MouseEvent.BUTTON1) {
						m_bPanButtonDown = true;
						InternalMappingMap.setCanRefreshTrackingLayer(m_map, false);
					} else {
						InternalMappingMap.setCanRefreshTrackingLayer(m_map, true);
					}
				}
			}
		}
	}

	public void doMouseMove(MouseEvent mouseEvent) {
		setCursor(false);

		int flag = getMouseFlag(mouseEvent);

		if (m_handle != 0 && m_bufferImage != null) {
			long bufHandle = InternalHandle.getHandle(m_bufferImage);
			if (bufHandle != 0) {
				MapControlNative.jni_mouseMoved(m_handle, bufHandle, flag, mouseEvent.getX(), mouseEvent.getY());
				// While a pan button is held, tracking layer refresh is switched off again after
				// every move.
				if (m_bPanButtonDown) {
					InternalMappingMap.setCanRefreshTrackingLayer(m_map, false);
				}
			}
		}
		setCursor(false);
		repaint();
	}

	public void doMouseUp(MouseEvent mouseEvent) {
		if (m_handle != 0 && m_bufferImage != null) {
			long bufHandle = InternalHandle.getHandle(m_bufferImage);
			if (bufHandle != 0) {
				// The pan state ends on any release once both handles are valid.
				m_bPanButtonDown = false;
				if (mouseEvent.getButton() == MouseEvent.BUTTON3) {
					if (getAction().equals(Action.CREATE_ALONG_LINE_TEXT)) {
						long trackHandle = MapControlNative.jni_getTrackGeometry(m_handle);
						Geometry geo = null;
						if (trackHandle != 0) {
							// Marked not disposable because it wraps the control's current track
							// geometry.
							geo = InternalMappingGeometry.createInstance2(trackHandle);
							InternalHandleDisposable.setIsDisposable(geo, false);

							GeoText geoText = new GeoText();
							geoText.getTextStyle().setSizeFixed(false);
							geoText.getTextStyle().setFontName("");

							Point2D pnt = getMap().pixelToMap(mouseEvent.getPoint());
							TextPart txtPart = new TextPart("", pnt);
							geoText.addPart(txtPart);

							// Part 0 is the text and part 1 the track line. Listeners edit part 0,
							// which is read back below after the local geoText is disposed.
							GeoCompound geoCompound = new GeoCompound();
							geoCompound.addPart(geoText);
							geoCompound.addPart(geo);

							geoText.dispose();

							fireTracked(new TrackedEvent(this, geoCompound, m_lastLength, m_lastAngle, m_lastAzimuth, m_lastArea));

							if (!((GeoText) geoCompound.getPart(0)).getText().equals("")) {
								GeoText newGeoText = new GeoText();
								newGeoText.setTextStyle(((GeoText) geoCompound.getPart(0)).getTextStyle());

								TextPart newTextPart = new TextPart(((GeoText) geoCompound.getPart(0)).getText(), pnt);
								newGeoText.addPart(newTextPart);
								MapControlNative.jni_AddText(m_handle, bufHandle, InternalHandle.getHandle(newGeoText));
								newGeoText.dispose();
							}
						}
					}
					if (getAction().equals(Action.VERTEXADD) || getAction().equals(Action.VERTEXEDIT)) {
						int value = InternalEnum.getUGCValue(m_trackMode);
						// Sends the current track mode to the native layer again after a right
						// click during vertex add or edit.
						MapControlNative.jni_SetAction(m_handle, 100, value);
					}

				} else if (mouseEvent.getButton() == MouseEvent.BUTTON2) {
					int flag = getMouseFlag(mouseEvent);

					if (bufHandle != 0) {
						// The release is also sent as BUTTON1 to match the press sent in
						// doMouseDown.
						MapControlNative.jni_mouseReleased(m_handle, bufHandle, MouseEvent.BUTTON1, flag, mouseEvent.getX(), mouseEvent.getY());
					}
					if (getAction().equals(Action.PAN)) {
						InternalMappingMap.setCanRefreshTrackingLayer(m_map, false);
					} else {
						InternalMappingMap.setCanRefreshTrackingLayer(m_map, true);
					}
					setAction(m_beforeAction);
				} else {
					int flag = getMouseFlag(mouseEvent);
					MapControlNative.jni_mouseReleased(m_handle, bufHandle, mouseEvent.getButton(), flag, mouseEvent.getX(), mouseEvent.getY());
					if (getAction().equals(Action.PAN)) {
						InternalMappingMap.setCanRefreshTrackingLayer(m_map, false);
					} else {
						InternalMappingMap.setCanRefreshTrackingLayer(m_map, true);
					}
				}
			}
			// Fires only when the action at release differs from the one at press. A middle-button
			// pan restores the action first, so it normally fires nothing.
			if (!getAction().equals(m_beforeAction)) {
				fireActionChanged(new ActionChangedEvent(this, m_beforeAction, getAction()));
			}
			repaint();
		}
	}

	// 处理鼠标滚轮消息
	public void doMouseWheel(MouseWheelEvent mouseWheelEvent) {
		// Wheel zoom is ignored while a pan button is held.
		if (m_handle != 0 && m_bufferImage != null && !m_bPanButtonDown) {
			// With delayed refresh, a false flag means a zoom refresh timer is pending, so it is
			// stopped before the restart. Rapid wheel steps therefore keep pushing the refresh
			// back.
			if (!m_bRollingWheelWithoutDelay) {
				if (!this_GetZoomRefreshFlag()) {
					this_StopZoomRefreshTimer();
				} else {
					this_SetZoomRefreshFlag(false);
				}
				this_StartZoomRefreshTimer();
			} else {
				this_SetZoomRefreshFlag(true);
			}

			Point2D srcPoint = getMap().pixelToMap(mouseWheelEvent.getPoint());

			// 滚轮向前的话，放大，否则，缩小。
			double zoomScale = 0;
			// getUnitsToScroll is negative when the wheel rolls forward, giving 1.25 (zoom in).
			// Zero units fall through to 0.8. The two factors are reciprocals, so one step in and
			// one step out restore the scale.
			if (-mouseWheelEvent.getUnitsToScroll() > 0) {
				zoomScale = 1.25;
			} else {
				zoomScale = 0.8;
			}

			InternalMappingMap.setCanRefreshTrackingLayer(m_map, false);
			getMap().zoom(zoomScale);
			// Keeps the map point under the cursor fixed while zooming: the cursor pixel is mapped
			// before and after the zoom, and the view is panned by the difference. If the pixel
			// maps to x=100 before and x=96 after, the pan in x is 96-100=-4.
			Point2D desPoint = getMap().pixelToMap(mouseWheelEvent.getPoint());

			InternalMappingMap.panOnZoom(getMap(), desPoint.getX() - srcPoint.getX(), desPoint.getY() - srcPoint.getY());

			getMap().refresh();
		}

	}

	public void doKeyDown(KeyEvent keyEvent) {
		int shift = 0;
		if (keyEvent.isShiftDown()) {
			shift |= 4; // SHIFT键按下；
		}
		if (keyEvent.isControlDown()) {
			shift |= 8; // CTRL键按下；
		}
		int key = getKey(keyEvent);
		if (m_handle != 0 && m_bufferImage != null) {
			long bufHandle = InternalHandle.getHandle(m_bufferImage);
			if (bufHandle != 0) {
				InternalMappingMap.setCanRefreshTrackingLayer(getMap(), false);
				// Letter shortcuts apply only with no modifier. F5 and F6 apply regardless and are
				// not sent to the native layer.
				if (!keyEvent.isShiftDown() && !keyEvent.isControlDown() && !keyEvent.isAltDown()) {
					if (keyEvent.getKeyCode() == KeyEvent.VK_Z) {
						setAction(Action.ZOOMIN);
					}
					if (keyEvent.getKeyCode() == KeyEvent.VK_X) {
						setAction(Action.ZOOMOUT);
					}
					if (keyEvent.getKeyCode() == KeyEvent.VK_C) {
						setAction(Action.ZOOMFREE2);
					}
					if (keyEvent.getKeyCode() == KeyEvent.VK_A) {
						setAction(Action.PAN);
					}
					if (keyEvent.getKeyCode() == KeyEvent.VK_S) {
						setAction(Action.SELECT2);
					}
				}
				if (keyEvent.getKeyCode() == KeyEvent.VK_F5) {
					getMap().refresh();
				} else if (keyEvent.getKeyCode() == KeyEvent.VK_F6) {
					getMap().viewEntire();
				} else {
					setCursor(false);
					MapControlNative.jni_keyPressed(m_handle, bufHandle, key, 1, shift);
					setCursor(false);
					// After undo or redo, TRACK mode redraws just the tracking layer, enabling its
					// refresh briefly and then restoring the previous flag.
					if (keyEvent.isControlDown() && (keyEvent.getKeyCode() == KeyEvent.VK_Z || keyEvent.getKeyCode() == KeyEvent.VK_Y)) {
						if (getTrackMode() == TrackMode.TRACK) // 如果是追踪模式
						{
							boolean bRefresh = InternalMappingMap.getCanRefreshTrackingLayer(getMap());
							InternalMappingMap.setCanRefreshTrackingLayer(getMap(), true);
							getMap().refreshTrackingLayer();
							InternalMappingMap.setCanRefreshTrackingLayer(getMap(), bRefresh);
						} else {
							getMap().refresh(); // 否则刷新全部图层。
						}
					}
				}

			}
		}
	}

	/**
	 * 创建几何对象的具体实现。
	 */
	public boolean doGeometryCreate(Geometry geometry) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			throw new IllegalStateException(InternalMappingResource.loadString("ensureVisible(Geometry geometry)", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources")); //$NON-NLS-2$
		}
		if (geometry == null) {
			throw new IllegalArgumentException(InternalMappingResource.loadString("geometry", "Global_ArgumentNull", "ui_mapping_resources"));
		}
		long geoHandle = InternalHandle.getHandle(geometry);
		if (geoHandle == 0) {
			throw new IllegalArgumentException(InternalMappingResource.loadString("geometry", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources"));
		}
		boolean result = MapControlNative.jni_DoGeometryCreate(m_handle, geoHandle);
		// Keeps the geometry reachable until after the native call, so its native object cannot be
		// finalized while in use.
		InternalHandleDisposable.makeSureNativeObjectLive(geometry);
		return result;
	}

	/**
	 * 释放与该控件相关的所有资源。
	 */
	public void dispose() {
		// Java wrappers are cleared before the native control is deleted. m_handle is zeroed so a
		// second call, as from finalize, skips the delete.
		clearHandle();
		if (m_handle != 0) {
			MapControlNative.jni_Delete(m_handle);
			m_handle = 0;
		}

		if (m_bufferImage != null) {
			m_bufferImage.dispose();
		}

		unLoadLicense();
	}

	public void setSize(int newWidth, int newHeight) {
		resize(newWidth, newHeight);
	}

	public void setSize(Dimension size) {
		resize(size);
	}

	public void resize(int width, int height) {
		ComponentListener listener = null;
		// The first component listener is detached while the base class resizes and reattached
		// after. The resize is handled by the direct call below.
		if (getComponentListeners().length > 0) {
			listener = getComponentListeners()[0];
			removeComponentListener(listener);
		}
		super.resize(width, height);
		if (listener != null) {
			addComponentListener(listener);
		}
		this_componentResized();
	}

	public void resize(Dimension newSize) {
		setSize(newSize.width, newSize.height);
	}

	protected void finalize() throws Throwable {
		dispose();
	}
	
	/**
	 * 刷新地图内容，该方法只在内部调用。
	 */
	protected static void onDraw(MapControl mapControl) {
		mapControl.onDraw();
	}

	/**
	 * 该方法只在内部调用。
	 */
	protected static void refreshEx(MapControl mapControl, Rectangle2D rect) {
		long handle = InternalHandle.getHandle(mapControl.m_bufferImage);
		if (handle != 0 && mapControl.m_handle != 0) {
			mapControl.setCursor(true);
			MapControlNative.jni_RefreshEx(mapControl.m_handle, handle, rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
			mapControl.repaint();
			mapControl.setCursor(false);
		}
	}

	private boolean m_isInOnDrawMethod;

	/**
	 * 刷新地图内容，该方法只在内部调用。
	 */
	private synchronized void onDraw() {
		// The flag set around the native draw lets mapControlDrawPaint copy the buffer to the
		// screen while drawing is under way. A false result is reported as OutOfMemoryError, and
		// the lock is still released.
		try {
			m_lock.lock();
			long handle = InternalHandle.getHandle(m_bufferImage);
			if (handle != 0 && m_handle != 0) {
				m_isInOnDrawMethod = true;
				boolean jni_OnDraw = MapControlNative.jni_OnDraw(m_handle, handle);
				m_isInOnDrawMethod = false;
				if (!jni_OnDraw) {
					throw new OutOfMemoryError(InternalMappingResource.loadString("", "NotEnoughMemory", "ui_mapping_resources")); //$NON-NLS-1$//$NON-NLS-2$
				}
			}
		} finally {
			m_lock.unlock();
		}
	}

	void clearHandle() {
		if (m_map != null) {
			InternalMappingMap.clearHandle(m_map);
			m_map = null;
		}
		m_workspace = null;
		if (m_trackingStyle != null) {
			InternalMappingGeoStyle.clearHandle(m_trackingStyle);
			m_trackingStyle = null;
		}
		if (m_assistantLineStyle != null) {
			InternalMappingGeoStyle.clearHandle(m_assistantLineStyle);
			m_assistantLineStyle = null;
		}
		if (m_assistantRegionStyle != null) {
			InternalMappingGeoStyle.clearHandle(m_assistantRegionStyle);
			m_assistantRegionStyle = null;
		}
		if (m_snapSetting != null) {
			InternalSnapSetting.clearHandle(m_snapSetting);
			m_snapSetting = null;
		}
		if (m_vectorlizationSetting != null) {
			InternalHandleDisposable.setIsDisposable(m_vectorlizationSetting, true);
			m_vectorlizationSetting.dispose();
			m_vectorlizationSetting.clearHandle();
			m_vectorlizationSetting = null;
		}
	}

	void mouseMoved(MouseEvent e) {
		// Mouse input is handled only in DEFAULT or CUSTOMKEYBOARD mode. Keyboard input is handled
		// in DEFAULT or CUSTOMMOUSE mode.
		if (m_interactionMode == InteractionMode.DEFAULT || m_interactionMode == InteractionMode.CUSTOMKEYBOARD) {
			doMouseMove(e);
		}
	}

	void mouseWheel(MouseWheelEvent e) {
		if (m_interactionMode == InteractionMode.DEFAULT || m_interactionMode == InteractionMode.CUSTOMKEYBOARD) {
			doMouseWheel(e);
		}
	}

	void mouseDragged(MouseEvent e) {
		if (m_interactionMode == InteractionMode.DEFAULT || m_interactionMode == InteractionMode.CUSTOMKEYBOARD) {
			doMouseMove(e);
		}
	}

	void mousePressed(MouseEvent e) {
		if (m_interactionMode == InteractionMode.DEFAULT || m_interactionMode == InteractionMode.CUSTOMKEYBOARD) {
			doMouseDown(e);
		}
	}

	void mouseReleased(MouseEvent e) {
		if (m_interactionMode == InteractionMode.DEFAULT || m_interactionMode == InteractionMode.CUSTOMKEYBOARD) {
			doMouseUp(e);
		}
	}

	void mouseWheelMoved(MouseWheelEvent e) {
		if (m_interactionMode == InteractionMode.DEFAULT || m_interactionMode == InteractionMode.CUSTOMKEYBOARD) {
			doMouseWheel(e);
		}
	}

	void keyPressed(KeyEvent e) {
		if (m_interactionMode == InteractionMode.DEFAULT || m_interactionMode == InteractionMode.CUSTOMMOUSE) {
			doKeyDown(e);
		}
	}

	void this_componentResized(ComponentEvent e) {
		this_componentResized();
	}

	private boolean this_GetZoomRefreshFlag() {
		return MapControlNative.jni_GetZoomRefreshFlag(m_handle);
	}

	private void this_SetZoomRefreshFlag(boolean bZoomRefresh) {
		MapControlNative.jni_SetZoomRefreshFlag(m_handle, bZoomRefresh);
	}

	private void this_StartZoomRefreshTimer() {
		m_timerZoomRefresh.start();
	}

	private void this_StopZoomRefreshTimer() {
		m_timerZoomRefresh.stop();
	}

	private void this_StartPanMapTimer() {
		m_timerPanMap.start();
	}

	private void this_StopPanMapTimer() {
		m_timerPanMap.stop();
	}

	synchronized void this_componentResized() {
		m_lock.lock();
		if (m_handle != 0 && m_bufferImage != null) {
			long handle = InternalHandle.getHandle(m_bufferImage);
			// Only a size of 0 by 0 counts as unrefreshable. Then the buffer keeps its old size,
			// though the map image size is still reset.
			m_unrefreshable = (getWidth() == 0 && getHeight() == 0) ? true : false;
			if (handle != 0 && !m_unrefreshable) {
				m_bufferImage.resize(getWidth(), getHeight());
				MapControlNative.jni_OnSize(m_handle, handle);
			}
			Map m;
			// Falls back to getMap() when no map is cached.
			if (m_map == null) {
				m = getMap();
			} else {
				m = m_map;
			}
			InternalMappingMap.resetImageSize(m, getWidth(), getHeight());
			InternalMappingMap.setCanRefreshTrackingLayer(getMap(), false);
		}

		m_lock.unlock();
	}

	int getMouseFlag(MouseEvent e) {
		// 只获取CTRL和SHIFT的按下状态
		int flag = 0;
		// Ctrl gives 8 and Shift gives 4 by assignment, so with both held only 4 is returned.
		// doKeyDown ORs the same bits and sends 12.
		if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK) {
			flag = 8;
		}
		if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK) {
			flag = 4;
		}
		return flag;
	}

	/**
	 * Converts Java key codes for the native layer. Only Delete changes (127 becomes 46), and keys
	 * not listed pass through unchanged.
	 */
	int getKey(KeyEvent e) {
		int value = 0;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_DELETE:
			value = 46;
			break;
		case KeyEvent.VK_ESCAPE:
			value = 27;
			break;
		case KeyEvent.VK_LEFT:
			value = 37;
			break;
		case KeyEvent.VK_RIGHT:
			value = 39;
			break;
		case KeyEvent.VK_UP:
			value = 38;
			break;
		case KeyEvent.VK_DOWN:
			value = 40;
			break;
		case KeyEvent.VK_PAGE_UP:
			value = 33;
			break;
		case KeyEvent.VK_PAGE_DOWN:
			value = 34;
			break;
		case KeyEvent.VK_HOME:
			value = 36;
			break;
		case KeyEvent.VK_END:
			value = 35;
			break;
		default:
			value = e.getKeyCode();
			break;
		}
		return value;
	}

	protected static void mapControlInvalidate(MapControl mapControl) {
		// Marks the map as needing a redraw and schedules a repaint.
		mapControl.m_bNeedOndraw = true;
		mapControl.repaint();
	}

	static void mapControlDrawPaint(MapControl mapControl) {
		// Paints only during a native draw. getGraphics returns null when the component is not
		// displayable.
		if (mapControl.m_isInOnDrawMethod) {
			Graphics graphics = mapControl.getGraphics();
			if (graphics != null) {
				graphics.drawImage(mapControl.m_bufferImage.getMemoryImage(), 0, 0, null);
				graphics.dispose();
			}
		}

	}

}

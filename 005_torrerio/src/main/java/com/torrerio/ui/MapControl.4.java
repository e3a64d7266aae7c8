package com.torrerio.ui;

import com.torrerio.data.ActionGraphicObject;
import com.torrerio.data.EditHistory;
import com.torrerio.data.IDisposable;
import com.torrerio.data.Workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComponent;
import javax.swing.Timer;

public class MapControl extends JComponent implements IDisposable, Serializable {

	private boolean isNewFlag = false;
	private boolean m_isFirstPaint; // 首次进行绘制处理
	private long m_handle; // 本地对象句柄
	// 内部双缓冲类
	// 保存了一幅刷新后的地图的备份图
	private InternalBufferImage m_bufferImage = null;

	private BorderLayout bolderLayout = new BorderLayout();

	transient Vector m_actionChangedListeners;
	transient Vector m_geometrySelectedListeners;

	private TrackMode m_trackMode = null; // 用户选择编辑类型
	private InteractionMode m_interactionMode = null; // 用户选择的是什么操作模式

	// 工作空间，刷入地图控件后使用地图控件的地图与该地图环境相同
	private Workspace m_workspace; // 地图控件拥有的工作空间

	private boolean m_waitCursorEnabled = true;
	private boolean m_cursorCustomized = false;

	private Cursor m_currentCursor;
	private Cursor m_followCursor;

	private EditHistory m_editHistory;

	private Timer m_timerZoomRefresh;
	private Timer m_timerPanMap; // 平移时，显示原缓冲图的定时器
	private boolean m_bRollingWheelWithoutDelay = false; // 是否立即滚轮缩放，如果为false,需要400ms间隔时间才能再次刷新

	private ReentrantLock m_lock; // 操作缓冲图的锁

	class MapControl_this_ZoomRefreshTimer implements ActionListener {
		private MapControl adaptee;

		MapControl_this_ZoomRefreshTimer(MapControl adaptee) {
			this.adaptee = adaptee;
		}

		/**
		 * The swing Timer calls this on the event dispatch thread every 400 ms. The map is
		 * refreshed once, only while the flag is false. The timer is stopped and the flag set
		 * before refreshing, so the following ticks do nothing until the flag is cleared again.
		 */
		public void actionPerformed(ActionEvent e) {
			if (!adaptee.this_GetZoomRefreshFlag()) {
				adaptee.this_StopZoomRefreshTimer();
				adaptee.this_SetZoomRefreshFlag(true);
				adaptee.getMap().refresh();
			}
		}
	}

	class MapControl_this_PanMapTimer implements ActionListener {
		private MapControl adaptee;

		MapControl_this_PanMapTimer(MapControl adaptee) {
			this.adaptee = adaptee;
		}

		/**
		 * Runs every 30 ms while panning. It refreshes the map, then paints the buffer image
		 * straight onto the component's Graphics instead of waiting for a repaint. The Graphics
		 * obtained here is disposed after use.
		 */
		public void actionPerformed(ActionEvent e) {
			if (adaptee != null && adaptee.m_map != null) {
				adaptee.m_map.refresh();
				Graphics graphics = adaptee.getGraphics();
				if (graphics != null) {
					// This assumes m_bufferImage already exists, which holds once
					// makeSureNewFromJNI has succeeded.
					graphics.drawImage(adaptee.m_bufferImage.getMemoryImage(), 0, 0, null);
					graphics.dispose();
				}
			}
		}
	}

	/**
	 * nIDEvent is ignored, and this and mapControlStopTimer control only the pan timer.
	 */
	static void mapControlStartTimer(MapControl mapControl, int nIDEvent) {
		mapControl.this_StartPanMapTimer();
	}

	static void mapControlStopTimer(MapControl mapControl, int nIDEvent) {
		mapControl.this_StopPanMapTimer();
	}

	/**
	 * Creates the native object on first use. Every public accessor calls this first, so a handle
	 * exists before any native call. isNewFlag is set only after the buffer check passes. If the
	 * OutOfMemoryError is thrown, the next call runs jni_New again rather than keeping a
	 * half-built control.
	 */
	private void makeSureNewFromJNI() {
		if (!isNewFlag) {
			m_handle = MapControlNative.jni_New(this);
			reset();
			// 在初始化时，根据控件大小生成画布大小
			m_bufferImage = new InternalBufferImage(this.getWidth(), this.getHeight());

			// A buffer that is zero both wide and high is treated as a failed allocation. Because
			// the buffer takes the control's current size, a control sized 0 by 0 at this point
			// also raises the error.
			if (m_bufferImage.getHeight() == 0 && m_bufferImage.getWidth() == 0) {
				String s = InternalMappingResource.loadString("", "NotEnoughMemory", //$NON-NLS-1$ //$NON-NLS-2$
						"ui_mapping_resources"); //$NON-NLS-1$
				throw new OutOfMemoryError(s);
			}
			// The flag is raised before the setters and getMap below. Any of them that calls back
			// into this method then finds it set and does not create a second native object.
			isNewFlag = true;
			setBackground(Color.white);
			setSelectionMode(SelectionMode.CONTAIN_INNER_POINT);

			// A workspace assigned before the native object existed is only stored. It is handed
			// to the map here, once the map can be reached.
			if (m_workspace != null) {
				getMap().setWorkspace(m_workspace);
			}
		}
	}

	private void reset() {

		// jni_Reset must never receive a zero handle, which marks the native object as gone.
		if (m_handle == 0) {
			String s = InternalMappingResource.loadString("reset()", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"ui_mapping_resources"); //$NON-NLS-1$
			throw new IllegalStateException(s);
		}
		MapControlNative.jni_Reset(m_handle);
	}

	/**
	 * Uses the control's handle directly, with no creation or disposal check.
	 */
	protected static void clearEditToolPack(MapControl mapControl) {
		MapControlNative.jni_ClearEditToolPack(mapControl.m_handle);
	}

	/**
	 * The handle is used as it stands here, without creating or checking it first. action2D must
	 * not be null.
	 */
	public void SetActionGraphicObject(ActionGraphicObject action2D) {
		MapControlNative.jni_SetActionGraphicObject(m_handle, action2D.action, action2D.param1, action2D.param2,
				action2D.param3, action2D.param4);
	}

	private void jbInit() throws Exception {
		m_lock = new ReentrantLock();
		this.setLayout(bolderLayout);
		// A starting size of 256 by 256 gives the control a nonzero size before any layout resizes
		// it.
		this.setSize(256, 256);
		this.addComponentListener(new MapControl_this_componentAdapter(this));
		this.addMouseListener(new MapControl_this_mouseAdapter(this));
		this.addMouseMotionListener(new MapControl_this_mouseMotionAdapter(this));
		this.addMouseWheelListener(new MapControl_this_mouseWheelAdapter(this));
		this.addKeyListener(new MapControl_this_keyAdapter(this));
		this.setFocusable(true);
		m_trackMode = TrackMode.EDIT;
		m_interactionMode = InteractionMode.DEFAULT;
		m_isFirstPaint = true;
		// The 400 ms zoom refresh interval matches the delay described for rolling-wheel zoom when
		// getRollingWheelWithoutDelay is false.
		m_timerZoomRefresh = new Timer(400, new MapControl_this_ZoomRefreshTimer(this));
		m_timerPanMap = new Timer(30, new MapControl_this_PanMapTimer(this));
	}

	/**
	 * 
	 * <p>
	 * <b>说明：</b><br>
	 * 是否立即滚轮缩放，默认值是false。
	 * 当为false时，需要400ms间隔时间才能再次刷新；
	 * 当为true时，不需要间隔时间即可刷新。
	 * 
	 * @return
	 */
	public boolean getRollingWheelWithoutDelay() {
		this.makeSureNewFromJNI();
		// makeSureNewFromJNI either sets a handle or throws, so this check only fails once the
		// handle has been cleared. The stored value lives in Java only and is not sent to the
		// native object.
		if (m_handle == 0) {
			String s = InternalMappingResource.loadString("", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"ui_mapping_resources"); //$NON-NLS-1$
			throw new IllegalStateException(s);
		}
		return m_bRollingWheelWithoutDelay;
	}

	/**
	 * 
	 * <p>
	 * <b>说明：</b><br>
	 * 是否立即滚轮缩放，默认值是false。
	 * 当为false时，需要400ms间隔时间才能再次刷新；
	 * 当为true时，不需要间隔时间即可刷新。
	 * 
	 * @param value
	 */
	public void setRollingWheelWithoutDelay(boolean value) {

		this.makeSureNewFromJNI();

		if (m_handle == 0) {
			String s = InternalMappingResource.loadString("setMarginPanPercent(double value)", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources"); //$NON-NLS-1$ //$NON-NLS-2$
			throw new IllegalStateException(s);
		}
		m_bRollingWheelWithoutDelay = value;
	}

	/**
	 * 指定当前鼠标是否将是在地图的容器中显示。当显示时，将根据当前光标具体动作显示相关的光标。
	 * <p>
	 * <b>说明：</b><br>
	 * 当该属性值设置为true后，地图控件将不再显示光标。即,鼠标在地图容器中不再呈现根据地图当前状态呈现相应的光标。当为false时，地图控件呈现地图预定义的下光标。<br>
	 * 默认值为false，即，将采用地图预定义的下光标。
	 * 
	 * @return boolean
	 */
	public boolean isCursorCustomized() {
		this.makeSureNewFromJNI();
		if (m_handle == 0) {
			String s = InternalMappingResource.loadString("", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"ui_mapping_resources"); //$NON-NLS-1$
			throw new IllegalStateException(s);
		}
		return m_cursorCustomized;
	}

	/**
	 * 指定当前鼠标是否将是在地图的容器中显示。当显示时，将根据当前光标具体动作显示相关的光标。
	 * <p>
	 * <b>说明：</b><br>
	 * 当该属性值设置为true后，地图控件将不再显示光标。即,鼠标在地图容器中不再呈现根据地图当前状态呈现相应的光标。当为false时，地图控件呈现地图预定义的下光标。<br>
	 * 默认值为false，即，将采用地图预定义的下光标。
	 * 
	 * @param cursorCustomized
	 */
	public void setCursorCustomized(boolean cursorCustomized) {
		this.makeSureNewFromJNI();
		if (m_handle == 0) {
			String s = InternalMappingResource.loadString("", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"ui_mapping_resources"); //$NON-NLS-1$
			throw new IllegalStateException(s);
		}
		m_cursorCustomized = cursorCustomized;
	}

	/**
	 * <p>
	 * <b>说明：</b><br>
	 * 是否可用等待光标。 默认值为true，表示可用，当正在进行事务处理时，地图控件的将显示等待光标。
	 * 
	 * @return boolean
	 */
	public boolean isWaitCursorEnabled() {
		this.makeSureNewFromJNI();
		if (m_handle == 0) {
			String s = InternalMappingResource.loadString("", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"ui_mapping_resources"); //$NON-NLS-1$
			throw new IllegalStateException(s);
		}
		return m_waitCursorEnabled;
	}

	/**
	 * <p>
	 * <b>说明：</b><br>
	 * 设置是否可用等待光标。 可在不中断的连续操作中，设置为false，以提升操作和体验效果。当执行完成后，再将该值设置为true，这样当鼠标执行完成后， MapControl会呈现正确的鼠标形状。
	 * 
	 * @param waitCursorEnabled
	 */
	public void setWaitCursorEnabled(boolean waitCursorEnabled) {
		this.makeSureNewFromJNI();

		if (m_handle == 0) {
			String s = InternalMappingResource.loadString("", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"ui_mapping_resources"); //$NON-NLS-1$
			throw new IllegalStateException(s);
		}
		m_waitCursorEnabled = waitCursorEnabled;
	}

	/**
	 * 获取编辑历史对象
	 * 
	 * @return EditHistory:编辑历史对象
	 */
	public EditHistory getEditHistory() {
		this.makeSureNewFromJNI();
		if (m_handle == 0) {
			String s = InternalMappingResource.loadString("", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"ui_mapping_resources"); //$NON-NLS-1$
			throw new IllegalStateException(s);
		}
		// The edit history wrapper is created on first request and the same instance is returned
		// afterwards.
		if (m_editHistory == null) {
			m_editHistory = InternalEditHistory.createInstance(MapControlNative.jni_GetEditHistory(m_handle));
		}
		return m_editHistory;
	}

	/**
	 * Maps the native cursor shape code to a Swing cursor. A code without a case yields null.
	 */
	private Cursor getDefaultCursor() {

		int jni_GetCursorShape = MapControlNative.jni_GetCursorShape(m_handle);
		Cursor cursor = null;

		switch (jni_GetCursorShape) {
		case 1:
			cursor = Cursors.getBusy();
			break;
		case 2:
			cursor = Cursors.getArrow();
			break;
		// margin pan cursors
		case 3:
			cursor = Cursors.getMarginPanLeft();
			break;
		case 4:
			cursor = Cursors.getMarginPanRight();
			break;
		case 5:
			cursor = Cursors.getMarginPanTop();
			break;
		case 6:
			cursor = Cursors.getMarginPanBottom();
			break;
		case 7:
			cursor = Cursors.getMarginPanTopLeft();
			break;
		case 8:
			cursor = Cursors.getMarginPanTopRight();
			break;
		case 9:
			cursor = Cursors.getMarginPanBottomRight();
			break;
		case 10:
			cursor = Cursors.getMarginPanBottomLeft();
			break;
		// Action
		case 11:
			cursor = Cursors.getZoomFree();
			break;
		case 12:
			cursor = Cursors.getZoomFree2();
			break;
		case 13:
			cursor = Cursors.getPan();
			break;
		case 14:
			cursor = Cursors.getPan2();
			break;
		case 15:
			cursor = Cursors.getZoomIn();
			break;
		case 16:
			cursor = Cursors.getZoomOut();
			break;
		case 17:
			cursor = Cursors.getSelect();
			break;
		case 18:
			cursor = Cursors.getSelect2();
			break;
		case 19:
			cursor = Cursors.getSelectRectangle();
			break;
		case 20:
			cursor = Cursors.getSelectCircle();
			break;
		case 21:
			cursor = Cursors.getSelectRegion();
			break;
		case 22:
			cursor = Cursors.getSelectLine();
			break;
		case 23:
			cursor = Cursors.getCreatePoint();
			break;
		case 24:
			cursor = Cursors.getCreateLine();
			break;
		case 25:
			cursor = Cursors.getCreatePolyline();
			break;
		case 26:
			cursor = Cursors.getCreateEllipseArc();
			break;
		case 27:
			cursor = Cursors.getCreateArc3P();
			break;
		case 28:
			cursor = Cursors.getCreateCurve();
			break;
		case 29:
			// Code 29 covers several creation actions, so the current action and then the track
			// mode choose the cursor. Anything else falls back to the rectangle cursor.
			if (getAction().equals(Action.CREATE_NORTHARROW)) {
				cursor = Cursors.getCreateNorthArrow();
			} else if (getAction().equals(Action.CREATE_MAPSCALE)) {
				cursor = Cursors.getCreateMapScale();
			} else if (getAction().equals(Action.CREATE_GEOLEGEND)) {
				cursor = Cursors.getCreateGeoLegend();
			} else if (getTrackMode().equals(TrackMode.EDITGEOMAP)) {
				cursor = Cursors.getCreateMap();
			} else {
				cursor = Cursors.getCreateRectangle();
			}
			break;
		case 30:
			cursor = Cursors.getCreateRoundRectangle();
			break;
		case 31:
			cursor = Cursors.getCreateCircle();
			break;
		case 32:
			cursor = Cursors.getCreateCircle3P();
			break;
		case 33:
			cursor = Cursors.getCreateCircle2P();
			break;
		case 34:
			cursor = Cursors.getCreateEllipse();
			break;
		case 35:
			cursor = Cursors.getCreateObliqueEllipse();
			break;
		case 36:
			cursor = Cursors.getCreatePolygon();
			break;
		case 37:
			cursor = Cursors.getCreateText();
			break;
		case 38:
			cursor = Cursors.getCreateAlongLineText();
			break;
		case 39:
			cursor = Cursors.getCreateParallel();
			break;
		case 40:
			cursor = Cursors.getCross();
			break;
		case 41:
			cursor = Cursors.getRotation();
			break;
		case 42:
			cursor = Cursors.getBeam();
			break;
		case 43:
			cursor = Cursors.getMove();
			break;
		case 44:
			cursor = Cursors.getNorthSouth();
			break;
		case 45:
			cursor = Cursors.getWestEast();
			break;
		case 46:
			cursor = Cursors.getNorthwestSoutheast();
			break;
		case 47:
			cursor = Cursors.getNortheastSouthwest();
			break;
		case 48:
			cursor = Cursors.getSnapPoint();
			break;
		case 49:
			cursor = Cursors.getSnapVertex();
			break;
		case 50:
			cursor = Cursors.getSnapMidpoint();
			break;
		case 51:
			cursor = Cursors.getSnapLine();
			break;
		case 52:
			cursor = Cursors.getSnapVertical();
			break;
		case 53:
			cursor = Cursors.getSnapParallel();
			break;
		case 54:
			cursor = Cursors.getMoveRotationBase();
			break;
		case 55:
			cursor = Cursors.getCreatePie();
			break;
		case 56:
			cursor = Cursors.getCreateParallelogram();
			break;
		case 59:
			cursor = Cursors.getCreateBSpline();
			break;
		case 60:
			cursor = Cursors.getCreateCurve();
			break;
		case 61:
			cursor = Cursors.getCreateFreePolyline();
			break;
		case 62:
			cursor = Cursors.getCreateCardinal();
			break;
		case 63:
			cursor = Cursors.getCreateCardinal();
			break;
		case 64:
			cursor = Cursors.getSwipeLeft();
			break;
		case 65:
			cursor = Cursors.getSwipeTop();
			break;
		case 66:
			cursor = Cursors.getSwipeRight();
			break;
		case 67:
			cursor = Cursors.getSwipeBottom();
			break;
		case 68:
			cursor = Cursors.getSwipeHorizontal();
			break;
		case 69:
			cursor = Cursors.getSwipeVertical();
			break;
		}

		return cursor;
	}

	/**
	 * The cur argument is not read; the shape always comes from the native side. Several codes map
	 * differently from getDefaultCursor, for example 18, 19, 22 and 29, and 57 and 58 appear only
	 * here.
	 */
	private Cursor getCursor(int cur) {

		int jni_GetCursorShape = MapControlNative.jni_GetCursorShape(m_handle);
		Cursor cursor = null;

		switch (jni_GetCursorShape) {
		case 1:
			cursor = Cursors.getBusy();
			break;
		case 2:
			cursor = Cursors.getArrow();
			break;
		// margin pan cursors
		case 3:
			cursor = Cursors.getMarginPanLeft();
			break;
		case 4:
			cursor = Cursors.getMarginPanRight();
			break;
		case 5:
			cursor = Cursors.getMarginPanTop();
			break;
		case 6:
			cursor = Cursors.getMarginPanBottom();
			break;
		case 7:
			cursor = Cursors.getMarginPanTopLeft();
			break;
		case 8:
			cursor = Cursors.getMarginPanTopRight();
			break;
		case 9:
			cursor = Cursors.getMarginPanBottomRight();
			break;
		case 10:
			cursor = Cursors.getMarginPanBottomLeft();
			break;
		// Action
		case 11:
			cursor = Cursors.getZoomFree();
			break;
		case 12:
			cursor = Cursors.getZoomFree2();
			break;
		case 13:
			cursor = Cursors.getPan();
			break;
		case 14:
			cursor = Cursors.getPan2();
			break;
		case 15:
			cursor = Cursors.getZoomIn();
			break;
		case 16:
			cursor = Cursors.getZoomOut();
			break;
		case 17:
			cursor = Cursors.getSelect();
			break;
		case 18:
			cursor = Cursors.getSelect();
			break;
		case 19:
			cursor = Cursors.getSelect2();
			break;
		case 20:
			cursor = Cursors.getSelectCircle();
			break;
		case 21:
			cursor = Cursors.getSelectRegion();
			break;
		case 22:
			cursor = Cursors.getCreatePolyline();
			break;
		case 23:
			cursor = Cursors.getCreatePoint();
			break;
		case 24:
			cursor = Cursors.getCreateLine();
			break;
		case 25:
			cursor = Cursors.getCreatePolyline();
			break;
		case 26:
			cursor = Cursors.getCreateEllipseArc();
			break;
		case 27:
			cursor = Cursors.getCreateArc3P();
			break;
		case 28:
			cursor = Cursors.getCreateCurve();
			break;
		case 29:
			cursor = Cursors.getCreateRectangle();
			break;
		case 30:
			cursor = Cursors.getCreateRoundRectangle();
			break;
		case 31:
			cursor = Cursors.getCreateCircle();
			break;
		case 32:
			cursor = Cursors.getCreateCircle3P();
			break;
		case 33:
			cursor = Cursors.getCreateCircle2P();
			break;
		case 34:
			cursor = Cursors.getCreateEllipse();
			break;
		case 35:
			cursor = Cursors.getCreateObliqueEllipse();
			break;
		case 36:
			cursor = Cursors.getCreatePolygon();
			break;
		case 37:
			cursor = Cursors.getCreateText();
			break;
		case 38:
			cursor = Cursors.getCreateAlongLineText();
			break;
		case 39:
			cursor = Cursors.getCreateParallel();
			break;
		case 40:
			cursor = Cursors.getCross();
			break;
		case 41:
			cursor = Cursors.getRotation();
			break;
		case 42:
			cursor = Cursors.getBeam();
			break;
		case 43:
			cursor = Cursors.getMove();
			break;
		case 44:
			cursor = Cursors.getNorthSouth();
			break;
		case 45:
			cursor = Cursors.getWestEast();
			break;
		case 46:
			cursor = Cursors.getNorthwestSoutheast();
			break;
		case 47:
			cursor = Cursors.getNortheastSouthwest();
			break;
		case 48:
			cursor = Cursors.getSnapPoint();
			break;
		case 49:
			cursor = Cursors.getSnapVertex();
			break;
		case 50:
			cursor = Cursors.getSnapMidpoint();
			break;
		case 51:
			cursor = Cursors.getSnapLine();
			break;
		case 52:
			cursor = Cursors.getSnapVertical();
			break;
		case 53:
			cursor = Cursors.getSnapParallel();
			break;
		case 54:
			cursor = Cursors.getMoveRotationBase();
			break;
		case 55:
			cursor = Cursors.getCreatePie();
			break;
		case 56:
			cursor = Cursors.getCreateParallelogram();
			break;
		case 57:
			cursor = Cursors.getSelectRectangle();
			break;
		case 58:
			cursor = Cursors.getSelectRectangle();
			break;
		}

		return cursor;
	}

	private void setCursor(boolean wait) {
		if (m_handle == 0) {
			return;
		}

		if (m_cursorCustomized) {
			return;
		}

		// Wait-cursor requests are dropped when waiting cursors are disabled, while ordinary
		// cursor updates still go through.
		if (wait && !m_waitCursorEnabled) {
			return;
		}

		// This is the component's own cursor, not the native shape lookup.
		Cursor cursor = getCursor();

		// The busy cursor is never remembered as current. After a wait, the comparison below is
		// made against the cursor shown before the busy period.
		if (cursor.equals(Cursors.getBusy()) == false) {
			m_currentCursor = cursor;
		}

		if (m_currentCursor != null) {
			if (wait) {
				m_followCursor = Cursors.getBusy();
			} else {
				// An unmapped shape code gives null here. Passing null to Component.setCursor
				// makes the control show its parent's cursor.
				m_followCursor = getDefaultCursor();
			}

			// The changing event fires only for a real change. A listener may replace the
			// following cursor through the event, and the replacement is what gets applied.
			if (m_followCursor != null && m_currentCursor.equals(m_followCursor) == false) {
				ActionCursorChangingEvent e = new ActionCursorChangingEvent(this, m_currentCursor, m_followCursor);
				fireActionCursorChanging(e);
				m_followCursor = e.getFollowingCursor();
			}

			// A failure to apply the cursor is printed and swallowed so that cursor handling never
			// interrupts the caller.
			try {
				setCursor(m_followCursor);
			} catch (Exception error) {
				error.printStackTrace();
			}
		}

	}

	/**
	 * 添加地图动作（Action）变化事件的监听器。
	 * <p>
	 * <b>说明：</b><br>
	 * 在构造地图控件对象前，先将化地图控件的作动设置为地图动作发生变化时将触发的监听器接口。这样，当地图动作发生变化时，就会调用本方法指定的监听器对象。 即，当地图动作发生变化时，就会执行现监听器对象中的
	 * actionChanged方法，在其中有对地图动作变化时，你的相应的处理代码。
	 * <p>
	 * 可用 addActionChangedListener 方法在 MapControl 中注册一个或多个 ActionChangedListener 对象。
	 * 
	 * @param l
	 */
	public synchronized void addActionChangedListener(ActionChangedListener l) {
		// The listener Vectors are transient and created lazily. After deserialization they are
		// null until the next add, and the fire methods treat null as having no listeners.
		if (m_actionChangedListeners == null) {
			m_actionChangedListeners = new Vector();
		}

		// Registering the same listener twice has no effect, so it is called once per event.
		if (!m_actionChangedListeners.contains(l)) {
			m_actionChangedListeners.insertElementAt(l, 0);
		}
	}

	/**
	 * 移除地图动作（Action）变化事件的监听器。
	 * <p>
	 * <b>说明：</b><br>
	 * 与addActionChangedListener方法相反，当不需要即时的获取地图控件中动作的变化时，地图控件只负责在动作发生变化时，将该事件广播出去，不在需要调用自己代码，从而注销该监听器即可。
	 * <p>
	 * 可用 removeActionChangedListener 移除在先前注册为监听 MapControl 的 ActionChangedListener 对象。
	 * 
	 * @param l
	 */
	public synchronized void removeActionChangedListener(ActionChangedListener l) {
		if (m_actionChangedListeners != null && m_actionChangedListeners.contains(l)) {
			m_actionChangedListeners.remove(l);
		}
	}

	protected void fireActionChanged(ActionChangedEvent e) {
		if (m_actionChangedListeners != null) {
			Vector listeners = m_actionChangedListeners;
			int count = listeners.size();

			// Listeners are inserted at index 0 and walked from the end down. For example, with A
			// then B registered the Vector holds [B, A], and A is called first, so dispatch
			// follows registration order. Walking downward also means a listener that removes
			// itself during dispatch does not cause the next one to be skipped.
			for (int i = count - 1; i >= 0; i--) {
				((ActionChangedListener) listeners.elementAt(i)).actionChanged(e);
			}
		}
	}

	/**
	 * 在地图控件中几何要素选择状态变化时触发事件的监听器
	 * <p>
	 * <b>说明：</b><br>
	 * 与{@link com.torrerio.ui.MapControl#addActionChangedListener(ActionChangedListener)} 方法相类似，当选择状态发生变化时，会调用添加的监听器。
	 * 不同的是，该监听器仅在选择活动数据集中的几何要素时，发生选择状态变化时才发送。
	 * <p>
	 * 注意：只有活动数据集中的几何要素选择发生变化时调用注册的监听器，其它数据集中的几何要素的选择变化，不触发任何监听器方法。
	 * <p>
	 * 可用 addGeometrySelectedListener 方法在 MapControl 中注册一个或多个 GeometrySelectedListener 对象。
	 * 
	 * @param l
	 */
	public synchronized void addGeometrySelectedListener(GeometrySelectedListener l) {
		if (m_geometrySelectedListeners == null) {
			m_geometrySelectedListeners = new Vector();
		}

		if (!m_geometrySelectedListeners.contains(l)) {
			m_geometrySelectedListeners.insertElementAt(l, 0);
		}
	}

	/**
	 * 移除对几何要素选择事件的监听器。
	 * <p>
	 * <b>说明：</b><br>
	 * 与addGeometrySelectedListener方法相反，当不需要在几何对象的选择发生变化时，在处理事件时，可用该方法移除已为其他地图动作选择事件所注册的监听器。
	 * <p>
	 * 可用 removeGeometrySelectedListener 移除在先前注册为监听 MapControl 的 GeometrySelectedListener 对象。
	 * 
	 * @param l
	 */
	public synchronized void removeGeometrySelectedListener(GeometrySelectedListener l) {
		if (m_geometrySelectedListeners != null && m_geometrySelectedListeners.contains(l)) {
			m_geometrySelectedListeners.remove(l);
		}
	}

}

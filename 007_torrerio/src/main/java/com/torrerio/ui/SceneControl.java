/*
 * Wraps a native 3D scene engine in an AWT Canvas: the Java side keeps a native handle, forwards
 * mouse, keyboard, focus and resize input to SceneControlNative, and turns static native-facing
 * callbacks into listener events. The native control is created lazily by makeSureNewFromJNI on
 * the first property access or resize after the canvas becomes displayable. addNotify starts a
 * Swing timer whose ticks drive render. Nearly every property getter and setter first ensures the
 * native control exists, then throws IllegalStateException when the handle is 0, which is how a
 * disposed control is detected. The nested Cursors class caches per-action cursor images, and
 * getDefaultCursor picks from them by the native sub-action code.
 */
package com.torrerio.ui;

import com.torrerio.License;
import com.torrerio.data.ActionGraphicObject;
import com.torrerio.data.Geometry3D;
import com.torrerio.data.IDisposable;
import com.torrerio.realspace.Layer3D;
import com.torrerio.realspace.Layer3DGroup;
import com.torrerio.realspace.Layer3DType;
import com.torrerio.realspace.Layer3Ds;
import com.torrerio.realspace.Scene;
import com.torrerio.realspace.SceneType;
import com.torrerio.realspace.SnapMode3D;

import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Timer;

/**
 * 三维场景控件
 * <p>
 * 该控件是用来显示场景的窗口控件，用户可以通过该控件对场景进行浏览、量算、选择、编辑等操作。
 * 通过 {@link #addTrackingListener(Tracking3DListener)}、{@link #addTrackedListener(Tracked3DListener)}
 * 等方法可以注册相应的事件监听。
 * </p>
 * <p>
 * 控件的交互模式由 {@link InteractionMode3D} 决定，可以屏蔽控件内部对鼠标或键盘的响应。
 * </p>
 * <b>
 * 注意：控件需在可显示之后（即 {@link #addNotify()} 之后）才能访问其属性。
 * </b>
 */
public class SceneControl extends Canvas implements IDisposable {

	/**
	 * 版本号
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Delay passed to javax.swing.Timer in addNotify; that class reads it in milliseconds, so
	 * render is requested roughly every 20 ms, about 50 ticks a second.
	 */
	private static final int TIMER_SECONDS = 20;

	/**
	 * Native control handle: 0 before makeSureNewFromJNI first runs and again after dispose, and
	 * the accessors treat 0 as a disposed control.
	 */
	private long m_handle = 0;
	/**
	 * Java wrapper for the native scene, created lazily by getScene or onSize and dropped by
	 * clearHandle; its refresh is what paint, onSize, doMouseMove and setSnapMode call to redraw.
	 */
	private Scene m_scene;
	/**
	 * Optional scene type from the second constructor; when null, makeSureNewFromJNI calls the
	 * jni_New overload without a type.
	 */
	private SceneType m_sceneType;
	private NavigationControl m_navigationControl;
	/**
	 * JVM temporary directory, handed to jni_Reset and jni_GetScene as the image target path.
	 */
	private String imageTargetPath = System.getProperty("java.io.tmpdir");

	/**
	 * Input adapters are kept in fields, each built with this control so it can route events back;
	 * the component adapter in initialize is added without a field.
	 */
	private SceneControl_this_keyAdapter m_keyAdapter;
	private SceneControl_this_mouseWheelListener m_mouseWheel;
	private SceneControl_this_mouseAdapter m_mouseAdapter;
	private SceneControl_this_mouseMotionAdapter m_mouseMotion;
	private SceneControl_this_FocusAdapter m_focusAdapter;
	/**
	 * Listener lists stay null until the matching add method first runs, so each fire method
	 * checks for null; being transient, they are skipped by serialization.
	 */
	transient Vector m_trackingListeners;
	transient Vector m_trackedListeners;
	transient Vector m_actionChangedListeners;
	transient Vector m_objectSelectedListeners;
	transient Vector m_objectSelectChangedListeners;
	transient Vector m_objectModifiedListeners;
	transient Vector m_sceneLoadedListeners;

	/**
	 * Set once by makeSureNewFromJNI and never cleared, so after dispose the native control is not
	 * recreated and accessors throw instead.
	 */
	private boolean isNewFlag = false;
	/**
	 * Mouse navigation flag, set true by initialize; when false, doMouseDown, doMouseUp and
	 * doMouseMove still forward events for the measurement and intervisibility actions.
	 */
	private boolean m_mouse;
	/**
	 * Keyboard navigation flag, set true by initialize; when false, doKeyDown and doKeyUp still
	 * forward a short list of keys.
	 */
	private boolean m_Key;
	/**
	 * Becomes true in addNotify; componentResized ignores resizes until then, because
	 * makeSureNewFromJNI refuses to run before the canvas is displayable.
	 */
	private boolean m_notify;
	/**
	 * License object from checkLicense, replaced on every call and released by unLoadLicense
	 * during dispose.
	 */
	private License m_license;

	/**
	 * Decides which input families the public handlers at the end of the class pass on: mouse
	 * handling runs in DEFAULT and CUSTOMKEYBOARD, keyboard handling in DEFAULT and CUSTOMMOUSE.
	 */
	private InteractionMode3D m_interactionMode = InteractionMode3D.DEFAULT;
	/**
	 * Read by setCursor(true): the busy cursor is shown around paint's refresh only when this is
	 * true.
	 */
	private boolean m_waitCursorEnabled = false;
	private boolean m_cursorCustomized = false;
	/**
	 * When true, focusLost does not notify the native control; no other code here reads it.
	 */
	private boolean m_isAlwaysUpdate = false;

	/**
	 * Render timer, created once in addNotify at runtime; it is also handed to the Scene wrapper,
	 * and dispose stops and drops it.
	 */
	private Timer m_timer;

	// 加载本地库
	static {
		// Runs once at class load, so it precedes every constructor and every native call made by
		// this class.
		InternalRealspaceEnvironment.LoadWrapJ();
	}

	/**
	 * 默认构造函数
	 */
	public SceneControl() {
		// The license is checked first; in a design-time environment the control stops after
		// sizing, registers no listeners and builds no native state, so paint only draws its name.
		checkLicense();
		// Default 256x256 size, applied before the design-time return so a design-time canvas also
		// gets a visible area.
		setSize(256, 256);
		if (Beans.isDesignTime()) {
			return;
		}
		initialize();
	}

	/**
	 * 构造函数，使用指定的场景类型来创建场景控件
	 * 
	 * @param sceneType
	 *            场景类型
	 */
	public SceneControl(SceneType sceneType) {
		checkLicense();
		// Only stored here; the type takes effect when makeSureNewFromJNI creates the native
		// control.
		m_sceneType = sceneType;
		setSize(256, 256);
		if (Beans.isDesignTime()) {
			return;
		}
		initialize();
	}

	/**
	 * 返回当前对象的句柄。
	 * <p>
	 * 该方法是SuperMap UGC的内部方法，用户不应该使用此方法。
	 * </p>
	 * 
	 * @return 本对象的句柄。
	 */
	public long get_mHandle() {
		// Returns 0 before the native control exists or after dispose; no lazy creation happens
		// here.
		return getHandle();
	}

	protected void checkLicense() {
		// Verifies the product license through InternalToolkitSpaceUI and keeps the result; paint
		// calls this again on every repaint.
		m_license = InternalToolkitSpaceUI.verifyLicense(InternalToolkitSpaceUI.managerProducts(InternalToolkitSpaceUI.getSpaceProducts()));
	}

	/**
	 * Disconnects, disposes and forgets the license; the null check makes a repeated call do
	 * nothing.
	 */
	private void unLoadLicense() {
		if (m_license != null) {
			m_license.disconnect();
			m_license.dispose();
			m_license = null;
		}
	}

	/**
	 * Registers every input listener and turns both navigation flags on; it does not create the
	 * native control, which waits for the canvas to become displayable.
	 */
	private void initialize() {
		m_keyAdapter = new SceneControl_this_keyAdapter(this);
		m_mouseWheel = new SceneControl_this_mouseWheelListener(this);
		m_mouseAdapter = new SceneControl_this_mouseAdapter(this);
		m_mouseMotion = new SceneControl_this_mouseMotionAdapter(this);
		m_focusAdapter = new SceneControl_this_FocusAdapter(this);

		addComponentListener(new SceneControl_this_componentAdapter(this));
		addFocusListener(m_focusAdapter);
		addMouseWheelListener(m_mouseWheel);
		addKeyListener(m_keyAdapter);
		addMouseListener(m_mouseAdapter);
		addMouseMotionListener(m_mouseMotion);

		m_mouse = true;
		m_Key = true;
		setVisible(true);

	}

	/**
	 * 获取一个值，该值决定当前场景控件是否支持键盘导航功能。
	 * <p>
	 * 为 true 时场景控件支持键盘导航操作，即支持键盘导航功能。否则不支持键盘导航操作。
	 * </p>
	 * 
	 * @return 为 true
	 *         时场景控件支持键盘导航操作，即支持键盘导航功能。否则不支持键盘导航操作。
	 */
	public boolean isKeyboardNavigationEnabled() {
		// Shared accessor pattern: makeSureNewFromJNI creates the native control on first use and
		// throws IllegalComponentStateException if the canvas is not yet displayable; a handle of
		// 0 afterwards means dispose ran, which raises IllegalStateException. At design time the
		// flag is not read and false is returned.
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("isKeyboardNavigationEnabled()",
						"Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// Held on the Java side only; the native control never receives it, and only doKeyDown
			// and doKeyUp consult it.
			return m_Key;
		}
		return false;
	}

	/**
	 * 设置一个值，该值决定当前场景控件是否支持键盘导航功能。
	 * <p>
	 * 为 true 时场景控件支持键盘导航操作，即支持键盘导航功能。 否则不支持键盘导航操作。
	 * <p>
	 * 
	 * @param value
	 *            为 true 时场景控件支持键盘导航操作，即支持键盘导航功能。 否则不支持键盘导航操作。
	 */
	public void setKeyboardNavigationEnabled(boolean value) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("setKeyboardNavigationEnabled(boolean value)",
						"Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// Takes effect on the next key event; no native call is made.
			m_Key = value;
		}
	}

	/**
	 * 获取一个值，该值决定当前场景控件是否支持鼠标导航功能。
	 * <p>
	 * 为 true 时场景控件支持鼠标导航操作，即支持鼠标导航功能。 否则不支持鼠标导航操作。
	 * <p>
	 * 
	 * @return 为 true 时场景控件支持鼠标导航操作，即支持鼠标导航功能。否则不支持鼠标导航操作。
	 */
	public boolean isMouseNavigationEnabled() {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("isMouseNavigationEnabled()",
						"Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// Java-side only, consulted by the mouse handlers and doMouseWheel.
			return m_mouse;
		}
		return false;
	}

	/**
	 * 设置一个值，该值决定当前场景控件是否支持鼠标导航功能。
	 * <p>
	 * 为 true 时场景控件支持鼠标导航操作，即支持鼠标导航功能。 否则不支持鼠标导航操作。
	 * <p>
	 * 
	 * @param value
	 *            为 true 时场景控件支持鼠标导航操作，即支持鼠标导航功能。 否则不支持鼠标导航操作。
	 */
	public void setMouseNavigationEnabled(boolean value) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("setMouseNavigationEnabled(boolean value)",
						"Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			m_mouse = value;
		}
	}

	/**
	 * 设置场景控件的交互模式
	 * 
	 * @param value
	 *            交互模式
	 */
	public void setInteractionMode(InteractionMode3D value) {
		makeSureNewFromJNI();
		// Unlike the navigation setters, the value is stored even at design time; only a runtime
		// disposed handle stops it.
		if (!Beans.isDesignTime() && m_handle == 0) {
			String exception = InternalRealspaceResource.loadString("setInteractionMode(InteractionMode3D value)",
					"Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
			throw new java.lang.IllegalStateException(exception);
		}
		m_interactionMode = value;
	}

	/**
	 * 获取场景控件的交互模式
	 * 
	 * @return 交互模式
	 */
	public InteractionMode3D getInteractionMode() {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime() && m_handle == 0) {
			String exception = InternalRealspaceResource.loadString("getInteractionMode()",
					"Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
			throw new java.lang.IllegalStateException(exception);
		}
		return m_interactionMode;
	}

	/**
	 * 获取一个值，该值决定当前场景控件是否支持鼠标等待光标，当有很多操作需要等待的时候，控件的光标会变成“等待”光标。
	 * <p>
	 * 为 true 时场景控件支持等待光标，即支持绘制等待光标。 否则不绘制等待光标。
	 * <p>
	 * 
	 * @return 为 true 时场景控件支持等待光标。
	 */
	public boolean isWaitCursorEnabled() {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime() && m_handle == 0) {
			String exception = InternalRealspaceResource.loadString("", "Handle_ObjectHasBeenDisposed",
					"ui_realspace_resources");
			throw new java.lang.IllegalStateException(exception);
		}
		return m_waitCursorEnabled;
	}

	/**
	 * 设置一个值，该值决定当前场景控件是否支持鼠标等待光标，当有很多操作需要等待的时候，控件的光标会变成“等待”光标。
	 * <p>
	 * 为 true 时场景控件支持等待光标，即支持绘制等待光标。 否则不绘制等待光标。
	 * <p>
	 * 
	 * @param waitCursorEnabled
	 *            为 true 时场景控件支持等待光标。
	 */
	public void setWaitCursorEnabled(boolean waitCursorEnabled) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime() && m_handle == 0) {
			String exception = InternalRealspaceResource.loadString("", "Handle_ObjectHasBeenDisposed",
					"ui_realspace_resources");
			throw new java.lang.IllegalStateException(exception);
		}
		// Takes effect on the next setCursor(true) call, which paint makes around each refresh.
		m_waitCursorEnabled = waitCursorEnabled;
	}

	/**
	 * 获取一个值，该值决定当前场景控件是否支持光标自定义
	 * <p>
	 * 为 true 时场景控件支持光标自定义，这时场景控件内部不会自动改变光标的类型，
	 * 否则场景控件会根据当前的操作自动设置光标。
	 * <p>
	 * 
	 * @return 为 true 时场景控件支持光标自定义。
	 */
	public boolean isCursorCustomized() {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime() && m_handle == 0) {
			String exception = InternalRealspaceResource.loadString("", "Handle_ObjectHasBeenDisposed",
					"ui_realspace_resources");
			throw new java.lang.IllegalStateException(exception);
		}
		return m_cursorCustomized;
	}

	/**
	 * 设置一个值，该值决定当前场景控件是否支持光标自定义，默认值为 false
	 * <p>
	 * 为 true 时场景控件支持光标自定义，这时场景控件内部不会自动改变光标的类型，
	 * 否则场景控件会根据当前的操作自动设置光标。
	 * <p>
	 * 
	 * @param cursorCustomized
	 *            为 true 时场景控件支持光标自定义。
	 */
	public void setCursorCustomized(boolean cursorCustomized) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime() && m_handle == 0) {
			String exception = InternalRealspaceResource.loadString("", "Handle_ObjectHasBeenDisposed",
					"ui_realspace_resources");
			throw new java.lang.IllegalStateException(exception);
		}
		// When true, setCursor returns at once, so neither the busy cursor nor the sub-action
		// cursor replaces one set by the caller.
		m_cursorCustomized = cursorCustomized;
	}

	/**
	 * 获取一个值，该值决定当前场景控件是否一直更新数据，默认值为 false
	 * <p>
	 * 为 true 时场景控件一直更新数据
	 * <p>
	 * 
	 * @return 为 true 时场景控件一直更新数据。
	 */
	public boolean isAlwaysUpdate() {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime() && m_handle == 0) {
			String exception = InternalRealspaceResource.loadString("", "Handle_ObjectHasBeenDisposed",
					"ui_realspace_resources");
			throw new java.lang.IllegalStateException(exception);
		}
		return m_isAlwaysUpdate;
	}

	/**
	 * 设置一个值，该值决定当前场景控件是否一直更新数据，默认值为 false
	 * <p>
	 * 为 true 时场景控件支持一直更新数据
	 * <p>
	 * 
	 * @param value
	 *            为 true 时场景控件支持一直更新数据。
	 */
	public void setAlwaysUpdate(boolean value) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime() && m_handle == 0) {
			String exception = InternalRealspaceResource.loadString("", "Handle_ObjectHasBeenDisposed",
					"ui_realspace_resources");
			throw new java.lang.IllegalStateException(exception);
		}
		m_isAlwaysUpdate = value;
	}

	/**
	 * 获取一个值，该值决定当前场景控件是否显示状态栏
	 * <p>
	 * 为 true 时场景控件显示状态栏
	 * <p>
	 * 
	 * @return 为 true 时场景控件显示状态栏。
	 */
	public boolean isStatusBarVisible() {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("isStatusBarVisible()",
						"Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// The status bar state lives in the native control; nothing is cached in Java.
			return SceneControlNative.jni_GetIsStatusBarVisible(m_handle);
		}
		return false;
	}

	/**
	 * 设置一个值，该值决定当前场景控件是否显示状态栏
	 * <p>
	 * 为 true 时场景控件显示状态栏
	 * <p>
	 * 
	 * @param value
	 *            为 true 时场景控件显示状态栏。
	 */
	public void setStatusBarVisible(boolean value) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("setStatusBarVisible(boolean value)",
						"Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// Written straight to the native control, with no Java copy.
			SceneControlNative.jni_SetIsStatusBarVisible(m_handle, value);
		}
	}

	/**
	 * 获取一个值，该值决定当前场景控件是否显示FPS
	 * <p>
	 * 为 true 时场景控件显示FPS
	 * <p>
	 * 
	 * @return 为 true 时场景控件显示FPS。
	 */
	public boolean isFPSVisible() {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("isPFSVisible()", "Handle_ObjectHasBeenDisposed",
						"ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// Read from the native control each time, like the status bar flag.
			return SceneControlNative.jni_GetIsFPSVisible(m_handle);
		}
		return false;
	}

	/**
	 * 设置一个值，该值决定当前场景控件是否显示FPS
	 * <p>
	 * 为 true 时场景控件显示FPS
	 * <p>
	 * 
	 * @param value
	 *            为 true 时场景控件显示FPS。
	 */
	public void setFPSVisible(boolean value) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("setPFSVisible(boolean value)",
						"Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			SceneControlNative.jni_SetIsFPSVisible(m_handle, value);
		}
	}

	/**
	 * 获取当前的鼠标操作，例如选择、批量选择、三维量算、三维通视、三维可视域分析、移动场景、旋转、缩放等等。 详细参见：
	 * {@link Action3D Action3D}
	 * <p>
	 * 
	 * @return 鼠标操作
	 * @see Action3D
	 */
	public Action3D getAction() {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("getAction()", "Handle_ObjectHasBeenDisposed",
						"ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// The native action code is mapped back to an Action3D constant through InternalEnum.
			int ugcValue = SceneControlNative.jni_GetAction(m_handle);
			return (Action3D) InternalEnum.parseUGCValue(Action3D.class, ugcValue);
		}
		return null;
	}

	/**
	 * 设置当前的鼠标操作，例如选择、批量选择、量算、通视、可视域分析、移动场景、旋转、缩放等等。详细参见：
	 * {@link Action3D Action3D}
	 * <p>
	 * 
	 * @param value
	 *            鼠标操作
	 * @see Action3D
	 */
	public void setAction(Action3D value) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("setAction(Action3D value)",
						"Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// Converted to the native integer code with InternalEnum, the inverse of the mapping
			// in getAction.
			int iValue = InternalEnum.getUGCValue(value);
			SceneControlNative.jni_SetAction(m_handle, iValue);
			// Resets the cursor to the default for the sub-action the new action produces, unless
			// cursors are customized.
			setCursor(false);
		}
	}

	/**
	 * 获取导航控件
	 * <p>
	 * 
	 * @return 导航控件
	 */
	public NavigationControl getNavigationControl() {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("getNavigationControl()",
						"Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// makeSureNewFromJNI already builds one, so this branch only runs after clearHandle
			// has set the field to null.
			if (m_navigationControl == null) {
				m_navigationControl = new NavigationControl(this);
			}
			return m_navigationControl;
		}
		return null;
	}

	/**
	 * 获取场景控件内的场景。
	 * 
	 * @return 场景控件内的场景。
	 */
	public Scene getScene() {
		makeSureNewFromJNI();
		// Wraps the native scene on first request; this runs before the design-time test, and a
		// native scene handle of 0 makes the method return null without caching anything, so a
		// later call tries again.
		if (m_scene == null && m_handle != 0) {
			long handle = SceneControlNative.jni_GetScene(m_handle, imageTargetPath);
			if (handle == 0) {
				return null;
			}
			// The wrapper receives this control and whatever timer m_timer holds at that moment.
			m_scene = InternalScene.createInstance(handle, this, m_timer);
		}

		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("getScene()", "Handle_ObjectHasBeenDisposed",
						"ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			return m_scene;
		}
		return null;
	}

	/**
	 * 获取场景控件中的可编辑图层
	 * <p>
	 * 
	 * @return 可编辑图层数组
	 */
	public Layer3D[] getEditableLayers() {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("getEditableLayers()",
						"Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// Two passes: flatten groups into tempLayers, then keep only editable ones. Example:
			// top-level [A, G{B, H{C}}, D] flattens to [A, B, C, D], and if only B and D are
			// editable the result is [B, D]. Group layers themselves are never returned.
			ArrayList<Layer3D> layers = new ArrayList<Layer3D>();
			Layer3Ds allLayers = getScene().getLayers();
			ArrayList<Layer3D> tempLayers = new ArrayList<Layer3D>();
			for (int i = 0; i < allLayers.getCount(); i++) {
				if (allLayers.get(i).getType() != Layer3DType.GROUP3D) {
					tempLayers.add(allLayers.get(i));
				} else {
					tempLayers.addAll(recursionLayer3DGroup((Layer3DGroup) allLayers.get(i)));
				}
			}

			for (int i = 0; i < tempLayers.size(); i++) {
				if (tempLayers.get(i).isEditable()) {
					layers.add(tempLayers.get(i));
				}
			}
			tempLayers.clear();
			// An empty array, not null, is returned when no layer is editable.
			Layer3D[] result = new Layer3D[layers.size()];
			layers.toArray(result);
			return result;
		}
		return null;
	}

	/**
	 * Depth-first walk of a group that keeps child order; nested groups are expanded in place
	 * instead of being added themselves.
	 */
	private ArrayList<Layer3D> recursionLayer3DGroup(Layer3DGroup group) {
		ArrayList<Layer3D> layer = new ArrayList<Layer3D>();
		for (int i = 0; i < group.getCount(); i++) {
			if (group.get(i).getType() != Layer3DType.GROUP3D) {
				layer.add(group.get(i));
			} else {
				layer.addAll(recursionLayer3DGroup((Layer3DGroup) group.get(i)));
			}
		}
		return layer;
	}

	/**
	 * 获取当前的可编辑的活动图层。
	 * <p>
	 * 
	 * @return 可编辑的活动图层。 无可编辑的活动图层，则返回null
	 */
	public Layer3D getActiveEditableLayer() {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("getActiveEditableLayer()",
						"Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// The native side reports the active layer by name; an empty name means there is none,
			// so null is returned.
			String name = SceneControlNative.jni_GetActiveEditableLayer(getHandle());
			Layer3D layer = null;
			if (!name.equals("")) {
				// Looked up by name in the scene's layer collection.
				layer = getScene().getLayers().get(name);
			}
			return layer;
		}
		return null;
	}

	/**
	 * 设置当前的可编辑的活动图层。
	 * <p>
	 * 
	 * @param layer3D
	 *            当前的可编辑的活动图层，必须在场景中。
	 */
	public void setActiveEditableLayer(Layer3D layer3D) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("setActiveEditableLayer(Layer3D layer3D)",
						"Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// The layer must be found by name in the scene's layers, otherwise
			// IllegalStateException is thrown; a null layer3D fails earlier with
			// NullPointerException from getName.
			if (getScene().getLayers().indexOf(layer3D.getName()) == -1) {
				String exception = InternalRealspaceResource.loadString("layer3D", "Layer3D_IsNotInScene",
						"ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// The native call receives the layer's own handle, not its name.
			SceneControlNative.jni_SetActiveEditableLayer(getHandle(), InternalHandle.getHandle(layer3D));
		}
	}

	/**
	 * 获取地形漫游的基准面的高程值（单位为地图单位）。
	 * <p>
	 * 
	 * @return 地形漫游的基准面的高程值（单位为地图单位）。
	 */
	public double getPanDatumPlane() {
		makeSureNewFromJNI();

		// The disposed-handle check only guards runtime; the native read after the block runs in
		// both cases.
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("getActiveEditableLayer()",
						"Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
		}
		return SceneControlNative.jni_GetPanDatumPlane(getHandle());
	}

	/**
	 * 设置地形漫游的基准面的高程值（单位为地图单位）
	 * <p>
	 * 
	 * @param value
	 *            地形漫游的基准面的高程值（单位为地图单位）
	 */
	public void setPanDatumPlane(double value) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("setActiveEditableLayer(Layer3D layer3D)",
						"Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
		}
		SceneControlNative.jni_SetPanDatumPlane(getHandle(), value);
	}

	/**
	 * 释放此对象所使用的资源。
	 */
	public void dispose() {
		// The scene wrapper and navigation control are released first, then the timer is stopped
		// before jni_Delete removes the native control.
		clearHandle();
		// Guarded by the handle so a second dispose skips the native part; the license is released
		// in either case.
		if (m_handle != 0) {
			m_timer.stop();
			m_timer = null;
			SceneControlNative.jni_Delete(m_handle);
			// Resetting to 0 makes later accessors throw IllegalStateException, because isNewFlag
			// stays true and blocks recreation.
			m_handle = 0;
		}
		unLoadLicense();
	}

	/**
	 * 控件变为可显示时调用，运行时会刷新控件尺寸并启动渲染定时器。
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		m_notify = true;
		if (!Beans.isDesignTime()) {
			// Growing and shrinking by one pixel raises resize events now that m_notify is set;
			// componentResized then creates the native control and passes the real size to onSize.
			// Example: 256x256 goes to 257x257 and back.
			setSize(getWidth() + 1, getHeight() + 1);
			setSize(getWidth() - 1, getHeight() - 1);
			// Guarded so a repeated addNotify call does not start a second timer.
			if (m_timer == null) {
				m_timer = new Timer(TIMER_SECONDS, new SceneControl_this_ActionAdapter(this));
				m_timer.start();
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		// The license is rechecked on every paint. At runtime the native renderer draws the scene
		// itself, so g is not used; the busy cursor surrounds refresh when the wait cursor is
		// enabled.
		checkLicense();
		if (!Beans.isDesignTime()) {
			if (m_handle != 0) {
				setCursor(true);
				m_scene.refresh();
				setCursor(false);
			}
		} else {
			// 设计时只绘制控件名称
			g.drawString("SceneControl", this.getWidth() / 2 - 30, this.getHeight() / 2);
		}
	}

	@Override
	public void update(Graphics g) {
		// Paints into an off-screen image of the control's size and copies it with one drawImage
		// call, instead of the background clear that the default Canvas.update performs before
		// painting.
		Image image = createImage(getWidth(), getHeight());
		Graphics temp = image.getGraphics();
		paint(temp);
		temp.dispose();
		g.drawImage(image, 0, 0, null);
	}

	/**
	 * Forwards focus gain to the native control when one exists; design time and a zero handle do
	 * nothing.
	 */
	void focusGained(FocusEvent e) {
		if (!Beans.isDesignTime()) {
			if (m_handle != 0) {
				SceneControlNative.jni_GetFocus(m_handle);
			}
		}
	}

	void focusLost(FocusEvent e) {
		if (!Beans.isDesignTime()) {
			if (m_handle != 0) {
				if (!m_isAlwaysUpdate) {// 一直更新时不通知失去焦点
					SceneControlNative.jni_LostFocus(m_handle);
				}

			}
		}
	}

	/**
	 * Current native sub-action code, compared against the Cursors constants in getDefaultCursor;
	 * without a handle it reports Action_Invilid, which matches no case, so the arrow is used.
	 */
	int getSubAction() {
		if (m_handle != 0) {
			return SceneControlNative.jni_GetSubAction(m_handle);
		}
		return Cursors.Action_Invilid;
	}

	/**
	 * Silently ignored when there is no handle.
	 */
	void setSubAction(int iValue) {
		if (m_handle != 0) {
			SceneControlNative.jni_SetSubAction(m_handle, iValue);
		}
	}

	/**
	 * Detaches the Scene wrapper from its native handle and drops both cached wrappers; getScene
	 * and getNavigationControl rebuild them only while m_handle is non-zero.
	 */
	void clearHandle() {
		if (m_scene != null) {
			InternalScene.clearHandle(m_scene);
			m_scene = null;
		}
		m_navigationControl = null;
	}

	/**
	 * Synchronized lazy creation of the native control, which runs once: the canvas must be
	 * displayable, the native object is built with or without the scene type, reset gives it the
	 * temp path and labels, and the navigation control is built. isNewFlag is set before
	 * fireSceneLoaded so that its getScene call, which enters here again, returns at once instead
	 * of recursing.
	 */
	private synchronized void makeSureNewFromJNI() {

		if (!isNewFlag) {

			if (!isDisplayable()) {
				String exception = InternalRealspaceResource.loadString("", "SceneControl_ShouldBeShowingOnTheScreen",
						"ui_realspace_resources");
				throw new IllegalComponentStateException(exception);
			}
			// 首次使用时创建本地控件对象
			if (m_sceneType == null) {
				m_handle = SceneControlNative.jni_New(this);
			} else {
				m_handle = SceneControlNative.jni_New(this, m_sceneType.value());
			}

			reset(imageTargetPath);
			m_navigationControl = new NavigationControl(this);
			isNewFlag = true;
			fireSceneLoaded(new SceneLoadedEvent(this, this.getScene()));
		}
	}

	/**
	 * 重置控件。 对象创建成功后，会自动调用。
	 * <p>
	 * 
	 * @param imageTargetPath
	 *            影像目标路径。
	 */
	void reset(String imageTargetPath) {
		// Thirteen localized labels in a fixed order; jni_Reset receives them by position, so
		// reordering entries changes what each position carries.
		String info[] = new String[13];
		info[0] = InternalRealspaceResource.loadString("", "North_Latitude", "ui_realspace_resources");
		info[1] = InternalRealspaceResource.loadString("", "South_Latitude", "ui_realspace_resources");
		info[2] = InternalRealspaceResource.loadString("", "East_Longtitude", "ui_realspace_resources");
		info[3] = InternalRealspaceResource.loadString("", "West_Latitude", "ui_realspace_resources");
		info[4] = InternalRealspaceResource.loadString("", "Altitude", "ui_realspace_resources");
		info[5] = InternalRealspaceResource.loadString("", "Camera_Altitude", "ui_realspace_resources");
		info[6] = InternalRealspaceResource.loadString("", "Arctic_Circle", "ui_realspace_resources");
		info[7] = InternalRealspaceResource.loadString("", "Tropic_OfCancer", "ui_realspace_resources");
		info[8] = InternalRealspaceResource.loadString("", "Equator", "ui_realspace_resources");
		info[9] = InternalRealspaceResource.loadString("", "Tropic_OfCapricorn", "ui_realspace_resources");
		info[10] = InternalRealspaceResource.loadString("", "Antarctic_Circle", "ui_realspace_resources");
		info[11] = InternalRealspaceResource.loadString("", "PrimeMeridian", "ui_realspace_resources");
		info[12] = InternalRealspaceResource.loadString("", "Antimeridian", "ui_realspace_resources");

		SceneControlNative.jni_Reset(m_handle, imageTargetPath, info);
	}

	/**
	 * Called on each timer tick; does nothing once the handle is 0.
	 */
	void render() {
		if (m_handle != 0) {
			SceneControlNative.jni_Render(this, m_handle);
		}
	}

	private void onSize(int nWidth, int nHeight) {
		// Called before the handle check, so it runs even when no native control exists.
		SceneControlNative.jni_ReSetHWND(this);
		if (m_handle != 0) {
			SceneControlNative.jni_OnSize(m_handle, nWidth, nHeight);
			if (m_scene == null) {
				// The wrapper is created from whatever handle jni_GetScene returns, then refreshed
				// if it exists.
				m_scene = InternalScene
						.createInstance(SceneControlNative.jni_GetScene(m_handle, imageTargetPath), this, m_timer);
			}
			if (m_scene != null) {
				m_scene.refresh();
			}
		}
	}

	/**
	 * 控件发生键盘按下事件
	 * <p>
	 * 
	 * 
	 * @param keyEvent
	 *            键盘事件
	 */
	public void doKeyDown(KeyEvent keyEvent) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle != 0) {
				// Modifier bits: Shift 1, Control 2, Alt 4. Example: Ctrl+Shift+Left gives 3,
				// while the key itself is translated by getKey.
				int nModifiers = 0;
				if (keyEvent.isShiftDown()) {
					nModifiers |= 1;
				}
				if (keyEvent.isControlDown()) {
					nModifiers |= 2;
				}
				if (keyEvent.isAltDown()) {
					nModifiers |= 4;
				}

				// With keyboard navigation off, only Z, N, Delete, keypad add and subtract and the
				// raw key codes 189 and 187 still reach the native control.
				if (m_Key || keyEvent.getKeyCode() == KeyEvent.VK_Z || keyEvent.getKeyCode() == KeyEvent.VK_N
						|| keyEvent.getKeyCode() == KeyEvent.VK_DELETE || keyEvent.getKeyCode() == KeyEvent.VK_ADD
						|| keyEvent.getKeyCode() == KeyEvent.VK_SUBTRACT || keyEvent.getKeyCode() == 189
						|| keyEvent.getKeyCode() == 187) {
					SceneControlNative.jni_OnKeyDown(m_handle, getKey(keyEvent), nModifiers);

				}

			}
			// The cursor is reset even when the key was filtered out; setCursor itself returns
			// when the handle is 0.
			setCursor(false);
		}
	}

	/**
	 * 发生键盘弹起事件。
	 * <p>
	 * 
	 * 
	 * @param keyEvent
	 *            键盘事件
	 */
	public void doKeyUp(KeyEvent keyEvent) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle != 0) {
				int nModifiers = 0;
				if (keyEvent.isShiftDown()) {
					nModifiers |= 1;
				}
				if (keyEvent.isControlDown()) {
					nModifiers |= 2;
				}
				if (keyEvent.isAltDown()) {
					nModifiers |= 4;
				}
				// Key release uses a shorter allow list than doKeyDown: with keyboard navigation
				// off, only Z, N and Delete releases reach the native side.
				if (m_Key || keyEvent.getKeyCode() == KeyEvent.VK_Z || keyEvent.getKeyCode() == KeyEvent.VK_N
						|| keyEvent.getKeyCode() == KeyEvent.VK_DELETE) {
					SceneControlNative.jni_OnKeyUp(m_handle, getKey(keyEvent), nModifiers);
				}
			}
			setCursor(false);
		}
	}

	/**
	 * Resize events before addNotify are ignored; later ones create the native control if needed
	 * and forward the new size.
	 */
	void componentResized(ComponentEvent e) {
		if (!Beans.isDesignTime()) {
			if (m_notify) {
				makeSureNewFromJNI();
				onSize(this.getWidth(), this.getHeight());
			}
		}
	}

	/**
	 * 控件发生按下鼠标事件。
	 * <p>
	 * 
	 * 
	 * @param mouseEvent
	 *            鼠标事件
	 */
	public void doMouseDown(MouseEvent mouseEvent) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle != 0) {
				// getAction is asked again for each comparison, each a native call; the event
				// passes when mouse navigation is on or the action is altitude, area, distance or
				// terrain-distance measurement or intervisibility.
				if (m_mouse || getAction().equals(Action3D.MeasureAltitude) || getAction().equals(Action3D.INTERVISIBILITY)
						|| getAction().equals(Action3D.MeasureArea) || getAction().equals(Action3D.MeasureDistance)
						|| getAction().equals(Action3D.MEASURE_TERRAIN_DISTANCE)) {
					// Mouse events carry only Shift (1) and Control (2); Alt is not reported here.
					int nModifiers = 0;
					if (mouseEvent.isShiftDown()) {
						nModifiers |= 1;
					}
					if (mouseEvent.isControlDown()) {
						nModifiers |= 2;
					}
					if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
						SceneControlNative.jni_OnLButtonDown(m_handle, mouseEvent.getX(), mouseEvent.getY(), nModifiers);
					}
					// A left double click sends both the button-down and the double-click call, in
					// that order; the same holds for the right button.
					if (mouseEvent.getButton() == MouseEvent.BUTTON1 && mouseEvent.getClickCount() == 2) {
						SceneControlNative.jni_OnLButtonDblClick(m_handle, mouseEvent.getX(), mouseEvent.getY());
					}
					if (mouseEvent.getButton() == MouseEvent.BUTTON3) {
						SceneControlNative.jni_OnRButtonDown(m_handle, mouseEvent.getX(), mouseEvent.getY(), nModifiers);
					}
					if (mouseEvent.getButton() == MouseEvent.BUTTON3 && mouseEvent.getClickCount() == 2) {
						SceneControlNative.jni_OnRButtonDblClick(m_handle, mouseEvent.getX(), mouseEvent.getY());
					}
					// The middle button needs mouse navigation itself; a measurement action alone
					// does not let it through.
					if (mouseEvent.getButton() == MouseEvent.BUTTON2 && m_mouse) {
						SceneControlNative.jni_OnMiddleMouseDown(m_handle, mouseEvent.getX(), mouseEvent.getY());
					}
				}
			}
			setCursor(false);
		}
	}

	/**
	 * 控件发生鼠标弹起事件
	 * <p>
	 * 
	 * @param mouseEvent
	 *            鼠标事件
	 */
	public void doMouseUp(MouseEvent mouseEvent) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle != 0) {
				if (m_mouse || getAction().equals(Action3D.MeasureAltitude) || getAction().equals(Action3D.INTERVISIBILITY)
						|| getAction().equals(Action3D.MeasureArea) || getAction().equals(Action3D.MeasureDistance)
						|| getAction().equals(Action3D.MEASURE_TERRAIN_DISTANCE)) {
					int nModifiers = 0;
					if (mouseEvent.isShiftDown()) {
						nModifiers |= 1;
					}
					if (mouseEvent.isControlDown()) {
						nModifiers |= 2;
					}
					// Buttons are exclusive here, so at most one release call is made per event.
					if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
						SceneControlNative.jni_OnLButtonUp(m_handle, mouseEvent.getX(), mouseEvent.getY(), nModifiers);
					} else if (mouseEvent.getButton() == MouseEvent.BUTTON3) {
						SceneControlNative.jni_OnRButtonUp(m_handle, mouseEvent.getX(), mouseEvent.getY(), nModifiers);
					} else if (mouseEvent.getButton() == MouseEvent.BUTTON2 && m_mouse) {
						SceneControlNative.jni_OnMiddleMouseUp(m_handle, mouseEvent.getX(), mouseEvent.getY());
					}
				}
			}
			setCursor(false);
		}
	}

	/**
	 * 控件发生鼠标移动事件。
	 * <p>
	 * 
	 * 
	 * @param mouseEvent
	 *            鼠标事件
	 */
	public void doMouseMove(MouseEvent mouseEvent) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle != 0) {
				if (m_mouse || getAction().equals(Action3D.MeasureAltitude) || getAction().equals(Action3D.INTERVISIBILITY)
						|| getAction().equals(Action3D.MeasureArea) || getAction().equals(Action3D.MeasureDistance)
						|| getAction().equals(Action3D.MEASURE_TERRAIN_DISTANCE)) {
					int nModifiers = 0;
					if (mouseEvent.isShiftDown()) {
						nModifiers |= 1;
					}
					if (mouseEvent.isControlDown()) {
						nModifiers |= 2;
					}
					SceneControlNative.jni_OnMouseMove(m_handle, mouseEvent.getX(), mouseEvent.getY(), nModifiers);
					// Refreshes the scene after every forwarded move, in addition to the timer's
					// render ticks.
					getScene().refresh();
				}

			}

			setCursor(false);
		}
	}

	/**
	 * 控件发生鼠标滑轮事件。
	 * <p>
	 * 
	 * 
	 * @param mouseWheelEvent
	 *            鼠标事件
	 */
	public void doMouseWheel(MouseWheelEvent mouseWheelEvent) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle != 0) {
				if (m_mouse) {
					// The native side gets a signed delta of minus units times 15 plus the pointer
					// position. Example: getUnitsToScroll of 3 becomes -45. Measurement actions do
					// not bypass the mouse flag here.
					SceneControlNative.jni_OnMouseWheelMoved(m_handle, -mouseWheelEvent.getUnitsToScroll() * 15,
							mouseWheelEvent.getX(), mouseWheelEvent.getY());
				}
			}
		}
	}

	/**
	 * Timer callback; each tick asks the native side to render.
	 */
	void actionPerformed(ActionEvent actionEvent) {
		render();
	}

	long getHandle() {
		return m_handle;
	}

	/**
	 * Static access to another control's raw handle, with the same 0 meaning as getHandle.
	 */
	protected static long getHandle(SceneControl sceneControl) {
		return sceneControl.m_handle;
	}

	/**
	 * tempFlag true asks for the busy cursor, false for the default one of the current sub-action.
	 * Nothing changes without a handle or with customized cursors, and the busy request is dropped
	 * unless the wait cursor is enabled.
	 */
	private void setCursor(boolean tempFlag) {
		if (m_handle == 0) {
			return;
		}
		if (m_cursorCustomized == true)
			return;
		if (tempFlag && !m_waitCursorEnabled) {
			return;
		}
		Cursor cursor = null;
		if (tempFlag) {
			cursor = Cursors.getBusy();
		} else {
			cursor = getDefaultCursor();
		}
		// Failures while applying the cursor are printed and swallowed so the calling input
		// handler continues.
		try {
			this.setCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取一个值，该值决定鼠标掠过多层地物时是否高亮显示。
	 * <p>
	 * 当此值为 true
	 * 时，鼠标掠过多层地物时，地物会高亮显示。否则鼠标掠过地物时，只高亮第一层地物。
	 * <p>
	 * 
	 * @return 为 true 时地物高亮显示。否则鼠标掠过地物时，只高亮第一层地物。
	 */
	public boolean isDynamicSelection() {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("SceneControl", "Handle_ObjectHasBeenDisposed",
						"ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			return SceneControlNative.jni_IsDynamicSelection(m_handle);
		}
		return false;
	}

	/**
	 * 设置一个值，该值决定鼠标掠过多层地物时是否高亮显示。
	 * <p>
	 * 当此值为 true
	 * 时，鼠标掠过多层地物时，地物会高亮显示。否则鼠标掠过地物时，只高亮第一层地物。
	 * <p>
	 * 
	 * @param value
	 *            为 true 时地物高亮显示。否则鼠标掠过地物时，只高亮第一层地物。
	 */
	public void setDynamicSelection(boolean value) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("SceneControl", "Handle_ObjectHasBeenDisposed",
						"ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// Sent straight to the native control; no Java copy is kept, so isDynamicSelection
			// reads the native side each time.
			SceneControlNative.jni_SetDynamicSelection(m_handle, value);
		}
	}

	/**
	 * 获取当前状态栏是否显示高度。
	 * <p>
	 * 
	 * 
	 * @return 为 true 时状态栏显示高度。否则不显示。
	 */
	public boolean isStatusBarShowAltitude() {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("SceneControl", "Handle_ObjectHasBeenDisposed",
						"ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			return SceneControlNative.jni_IsStatusBarShowAltitude(m_handle);
		}

		return false;
	}

	/**
	 * 设置状态栏是否显示高度。
	 * 
	 * @param value
	 *            为 true 时状态栏显示高度。否则不显示。
	 */
	public void setStatusBarShowAltitude(boolean value) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("SceneControl", "Handle_ObjectHasBeenDisposed",
						"ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// Stored in the native control, read back by isStatusBarShowAltitude.
			SceneControlNative.jni_SetStatusBarShowAltitude(m_handle, value);
		}
	}

	/**
	 * 根据当前的子操作获取控件的默认鼠标指针。
	 * <p>
	 * 鼠标指针由 {@link com.torrerio.ui.SceneControl.Cursors} 类提供，未匹配的子操作使用箭头形指针。
	 * <p>
	 * 
	 * @return defaultCursor 控件的默认鼠标指针
	 */
	private Cursor getDefaultCursor() {
		Cursor defaultCursor = Cursors.getArrow();

		// Each native sub-action code picks one cached cursor. Example: sub-action 4 (Action_Pan)
		// gives getPan and 5 (Action_Pan2) gives getHold; zoom shows the busy cursor.
		switch (getSubAction()) {
		case Cursors.Action_Zoom: {
			defaultCursor = Cursors.getBusy();
			break;
		}
		case Cursors.Action_ShowPos: {
			defaultCursor = Cursors.getArrow();
			break;
		}
		case Cursors.Action_Pan: {
			defaultCursor = Cursors.getPan();
			break;
		}
		case Cursors.Action_Pan2: {
			defaultCursor = Cursors.getHold();
			break;
		}
		case Cursors.Action_Select: {
			defaultCursor = Cursors.getSelect();
			break;
		}
		case Cursors.Action_Rotation: {
			defaultCursor = Cursors.getRotation();
			break;
		}
		case Cursors.Action_Move: {
			defaultCursor = Cursors.getMove();
			break;
		}
		case Cursors.Action_NorthSouth: {
			defaultCursor = Cursors.getNorthSouth();
			break;
		}
		case Cursors.Action_WestEast: {
			defaultCursor = Cursors.getWestEast();
			break;
		}
		case Cursors.Action_NorthwestSoutheast: {
			defaultCursor = Cursors.getNorthwestSoutheast();
			break;
		}
		case Cursors.Action_NortheastSouthwest: {
			defaultCursor = Cursors.getNortheastSouthwest();
			break;
		}
		case Cursors.Action_MeasureAltitude: {
			defaultCursor = Cursors.getMeasureAltitude();
			break;
		}

		case Cursors.Action_MeasureArea: {
			defaultCursor = Cursors.getMeasureArea();
			break;
		}
		case Cursors.Action_MeasureDistance: {
			defaultCursor = Cursors.getMeasureDistance();
			break;
		}
		case Cursors.Action_Invisibility: {
			defaultCursor = Cursors.getIntervisibility();
			break;
		}
		case Cursors.Action_ViewSheds: {
			defaultCursor = Cursors.getViewSheds();
			break;
		}
		case Cursors.Action_Hand: {
			defaultCursor = Cursors.getHand();
			break;
		}
		case Cursors.Action_HSplit: {
			defaultCursor = Cursors.getHSplit();
			break;
		}
		case Cursors.Action_VSplit: {
			defaultCursor = Cursors.getVSplit();
			break;
		}
		default:
			break;
		}
		return defaultCursor;

	}

	/**
	 * 获取场景控件当前的捕获模式（即捕获设置），详见：{@link com.torrerio.realspace.SnapMode3D SnapMode3D}
	 * <p>
	 * 
	 * @return 场景控件当前的捕获模式
	 * @see SnapMode3D
	 */
	public SnapMode3D getSnapMode() {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("SceneControl", "Handle_ObjectHasBeenDisposed",
						"ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// Mapped back to SnapMode3D through InternalEnum.
			int ugcValue = SceneControlNative.jni_GetSnapMode(m_handle);
			return (SnapMode3D) InternalEnum.parseUGCValue(SnapMode3D.class, ugcValue);
		}
		return null;
	}

	/**
	 * 设置场景控件当前的捕获模式（即捕获设置），详见： {@link com.torrerio.realspace.SnapMode3D
	 * SnapMode3D}
	 * <p>
	 * 
	 * @param value
	 *            值
	 * @see SnapMode3D
	 */
	public void setSnapMode(SnapMode3D value) {
		makeSureNewFromJNI();
		if (!Beans.isDesignTime()) {
			if (m_handle == 0) {
				String exception = InternalRealspaceResource.loadString("SceneControl", "Handle_ObjectHasBeenDisposed",
						"ui_realspace_resources");
				throw new java.lang.IllegalStateException(exception);
			}
			// The third argument tells the native side whether a Scene wrapper exists yet; a null
			// value fails with NullPointerException on value().
			SceneControlNative.jni_SetSnapMode(m_handle, value.value(), m_scene != null);
			// 更新数据集、模型、矢量文件和倾斜摄影图层的数据并刷新场景
			if (m_scene != null) {
				Layer3D layer = null;
				// Only top-level dataset, model, vector-file and OSGB layers have their data
				// reloaded; groups and other types are skipped, and one refresh follows the loop.
				for (int i = 0; i < m_scene.getLayers().getCount(); i++) {
					layer = m_scene.getLayers().get(i);
					if (layer.getType() == Layer3DType.DATASET || layer.getType() == Layer3DType.MODEL
							|| layer.getType() == Layer3DType.VECTORFILE || layer.getType() == Layer3DType.OSGB) {
						layer.updateData();
					}
				}
				m_scene.refresh();
			}
		}

	}

	/**
	 * Static cache of cursors shared by every control: each getter loads its image on first use
	 * and reuses it, and each setter replaces the cached cursor for all controls, rejecting null
	 * with IllegalArgumentException. The Action_ constants are the native sub-action codes
	 * getDefaultCursor switches on.
	 */
	public static class Cursors {

		private static final int Action_Invilid = 0;
		private static final int Action_Zoom = 1;
		private static final int Action_ShowPos = 2;
		private static final int Action_Pan = 4;
		private static final int Action_Pan2 = 5;
		private static final int Action_Select = 7;
		private static final int Action_Rotation = 21;
		private static final int Action_Move = 23;
		private static final int Action_NorthSouth = 24;
		private static final int Action_WestEast = 25;
		private static final int Action_NorthwestSoutheast = 26;
		private static final int Action_NortheastSouthwest = 27;
		private static final int Action_MeasureAltitude = 29;
		private static final int Action_MeasureArea = 30;
		private static final int Action_MeasureDistance = 31;
		private static final int Action_Invisibility = 34;
		private static final int Action_ViewSheds = 36;
		private static final int Action_HSplit = 48;
		private static final int Action_VSplit = 49;
		private static final int Action_Hand = 50;
		/**
		 * Null until loaded or set; a failed load leaves it null, so the next getter call tries to
		 * load the file again.
		 */
		private static Cursor m_busy = null;
		private static Cursor m_arrow = null;
		private static Cursor m_pan = null;
		private static Cursor m_select = null;
		private static Cursor m_Rotation = null;
		private static Cursor m_Move = null;
		private static Cursor m_NorthSouth = null;
		private static Cursor m_WestEast = null;
		private static Cursor m_NorthwestSoutheast = null;
		private static Cursor m_NortheastSouthwest = null;
		private static Cursor m_MeasureArea = null;
		private static Cursor m_MeasureDistance = null;
		private static Cursor m_Intervisibility = null;
		private static Cursor m_ViewSheds = null;
		private static Cursor m_MeasureAltitude = null;
		private static Cursor m_Hold = null;
		private static Cursor m_Hand = null;
		private static Cursor m_HSplit = null;
		private static Cursor m_VSplit = null;

		private Cursors() {

		}

		/**
		 * Looks for a loose file in RealSpace/Resources next to the class path root first, then
		 * falls back to the image packaged under com/torrerio/ui/image/realspaceImage. Returns
		 * null if neither is found, with the hot spot fixed at (9, 8).
		 */
		private static Cursor setCursorFromFile(String filename) {
			Toolkit tookit = Toolkit.getDefaultToolkit();
			Image image = null;
			Cursor cursor = null;
			URL url = null;

			// Finds the class path root by taking this class file's URL path and cutting it at the
			// package folder. Example: /app/classes/com/torrerio/ui/SceneControl.class gives
			// /app/classes/, so the loose file is looked for in /app/classes/RealSpace/Resources/.
			String file = Cursors.class.getResource("/com/torrerio/ui/SceneControl.class").getFile();
			String fileDir = file.substring(0, file.indexOf("com/torrerio/ui/SceneControl.class"));
			// 优先使用类路径根目录下的资源文件，不存在时从包内图片资源加载
			String tempPath = fileDir + "RealSpace/Resources/";
			File tempDir = new File(tempPath + filename);
			if (!tempDir.exists()) {
				url = Cursors.class.getResource("/com/torrerio/ui/image/realspaceImage/" + filename);
			} else {
				image = tookit.createImage(tempPath + filename);
			}
			if (url != null) {
				image = tookit.createImage(url);
			}
			if (image != null) {

				cursor = tookit.createCustomCursor(image, new Point(9, 8), "");
			}
			return cursor;
		}

		/**
		 * Same lookup as the one-argument overload, but the hot spot comes from the caller;
		 * getArrow passes (0, 0) and getSelect (1, 1).
		 */
		private static Cursor setCursorFromFile(String filename, int hotSpotX, int hotSpotY) {
			Toolkit tookit = Toolkit.getDefaultToolkit();
			Image image = null;
			Cursor cursor = null;
			URL url = null;

			String file = Cursors.class.getResource("/com/torrerio/ui/SceneControl.class").getFile();
			String fileDir = file.substring(0, file.indexOf("com/torrerio/ui/SceneControl.class"));
			// 优先使用类路径根目录下的资源文件，不存在时从包内图片资源加载
			String tempPath = fileDir + "RealSpace/Resources/";
			File tempDir = new File(tempPath + filename);
			if (!tempDir.exists()) {
				url = Cursors.class.getResource("/com/torrerio/ui/image/realspaceImage/" + filename);
			} else {
				image = tookit.createImage(tempPath + filename);
			}
			if (url != null) {
				image = tookit.createImage(url);
			}
			if (image != null) {

				cursor = tookit.createCustomCursor(image, new Point(hotSpotX, hotSpotY), "");
			}
			return cursor;

		}

		/**
		 * 获取 SuperMap 控件的忙碌鼠标指针。
		 * <p>
		 * 
		 * 
		 * @return SuperMap 控件的忙碌鼠标指针。
		 */
		public static Cursor getBusy() {
			// Used both for the zoom sub-action and for paint's wait state.
			if (m_busy == null) {
				m_busy = setCursorFromFile("busy.gif");
			}
			return m_busy;
		}

		/**
		 * 设置 SuperMap 控件的忙碌鼠标指针。
		 * <p>
		 * 
		 * 
		 * @param cursor
		 *            想设置的鼠标指针
		 */
		public static void setBusy(Cursor cursor) {
			// Null is rejected; a cursor set here stays cached for every control until replaced.
			if (cursor == null) {
				String exception = InternalRealspaceResource.loadString("cursor", "Global_ArgumentNull",
						"ui_realspace_resources");
				throw new IllegalArgumentException(exception);
			}
			m_busy = cursor;
		}

		/**
		 * 获取 SuperMap 箭头形的默认鼠标指针。
		 * <p>
		 * 
		 * 
		 * @return SuperMap 箭头形的默认鼠标指针。
		 */
		public static Cursor getArrow() {
			if (m_arrow == null) {
				// The arrow uses hot spot (0, 0), the top-left corner, instead of the one-argument
				// overload's (9, 8).
				m_arrow = setCursorFromFile("arrow.gif", 0, 0);
			}
			return m_arrow;
		}

		/**
		 * 设置 SuperMap 箭头形的默认鼠标指针。
		 * 
		 * @param cursor
		 *            想设置的鼠标指针
		 */
		public static void setArrow(Cursor cursor) {
			if (cursor == null) {
				String exception = InternalRealspaceResource.loadString("cursor", "Global_ArgumentNull",
						"ui_realspace_resources");
				throw new IllegalArgumentException(exception);
			}
			m_arrow = cursor;
		}

		/**
		 * 获取 SuperMap 控件的平移鼠标指针。
		 * 
		 * @return SuperMap 控件的平移鼠标指针。
		 */
		public static Cursor getPan() {
			if (m_pan == null) {
				m_pan = setCursorFromFile("pan.gif");
			}
			return m_pan;
		}

		/**
		 * 设置 SuperMap 控件的平移鼠标指针。
		 * 
		 * @param cursor
		 *            想设置的鼠标指针
		 */
		public static void setPan(Cursor cursor) {
			if (cursor == null) {
				String exception = InternalRealspaceResource.loadString("cursor", "Global_ArgumentNull",
						"ui_realspace_resources");
				throw new IllegalArgumentException(exception);
			}
			m_pan = cursor;
		}

		/**
		 * 获取 SuperMap 控件的选择鼠标指针。
		 * 
		 * @return SuperMap 控件的选择鼠标指针。
		 */
		public static Cursor getSelect() {
			if (m_select == null) {
				// Hot spot (1, 1), one pixel in from the corner.
				m_select = setCursorFromFile("select.gif", 1, 1);
			}
			return m_select;
		}

		/**
		 * 设置 SuperMap 控件的选择鼠标指针。
		 * 
		 * @param cursor
		 *            想设置的鼠标指针
		 */
		public static void setSelect(Cursor cursor) {
			if (cursor == null) {
				String exception = InternalRealspaceResource.loadString("cursor", "Global_ArgumentNull",
						"ui_realspace_resources");
				throw new IllegalArgumentException(exception);
			}
			m_select = cursor;
		}

		/**
		 * 获取 SuperMap 控件的默认俯仰/旋转鼠标指针。
		 * 
		 * @return SuperMap 控件的默认俯仰/旋转鼠标指针。
		 */
		public static Cursor getRotation() {
			if (m_Rotation == null) {
				m_Rotation = setCursorFromFile("rotation.gif");
			}
			return m_Rotation;
		}

		/**
		 * Backs sub-action Action_HSplit; like the other getters it caches the first loaded image.
		 */
		public static Cursor getHSplit() {
			if (m_HSplit == null) {
				m_HSplit = setCursorFromFile("HSplit.gif");
			}
			return m_HSplit;
		}

		public static Cursor getVSplit() {
			if (m_VSplit == null) {
				m_VSplit = setCursorFromFile("VSplit.gif");
			}
			return m_VSplit;
		}

		public static Cursor getHand() {
			if (m_Hand == null) {
				m_Hand = setCursorFromFile("Hand.gif");
			}
			return m_Hand;
		}

		/**
		 * 设置 SuperMap 控件的默认俯仰/旋转鼠标指针。
		 * 
		 * @param cursor
		 *            想设置的鼠标指针
		 */
		public static void setRotation(Cursor cursor) {
			if (cursor == null) {
				String exception = InternalRealspaceResource.loadString("cursor", "Global_ArgumentNull",
						"ui_realspace_resources");
				throw new IllegalArgumentException(exception);
			}
			m_Rotation = cursor;
		}

		/**
		 * 获取 SuperMap 控件的移动鼠标指针。
		 * 
		 * @return SuperMap 控件的移动鼠标指针。
		 */
		public static Cursor getMove() {
			if (m_Move == null) {
				m_Move = setCursorFromFile("move.gif");
			}
			return m_Move;
		}

		/**
		 * 设置 SuperMap 控件的移动鼠标指针。
		 * 
		 * @param cursor
		 *            想设置的鼠标指针
		 */
		public static void setMove(Cursor cursor) {
			if (cursor == null) {
				String exception = InternalRealspaceResource.loadString("cursor", "Global_ArgumentNull",
						"ui_realspace_resources");
				throw new IllegalArgumentException(exception);
			}
			m_Move = cursor;
		}

		/**
		 * 获取 SuperMap 控件的南北旋转鼠标指针。
		 * 
		 * @return SuperMap 控件的南北旋转鼠标指针。
		 */
		public static Cursor getNorthSouth() {
			if (m_NorthSouth == null) {
				m_NorthSouth = setCursorFromFile("northSouth.gif");
			}
			return m_NorthSouth;
		}

		/**
		 * 设置 SuperMap 控件的南北旋转鼠标指针。
		 * 
		 * @param cursor
		 *            想设置的鼠标指针
		 */
		public static void setNorthSouth(Cursor cursor) {
			if (cursor == null) {
				String exception = InternalRealspaceResource.loadString("cursor", "Global_ArgumentNull",
						"ui_realspace_resources");
				throw new IllegalArgumentException(exception);
			}
			m_NorthSouth = cursor;
		}

		/**
		 * 获取 SuperMap 控件的东西旋转鼠标指针。
		 * 
		 * @return SuperMap 控件的东西旋转鼠标指针。
		 */
		public static Cursor getWestEast() {
			if (m_WestEast == null) {
				m_WestEast = setCursorFromFile("westEast.gif");
			}
			return m_WestEast;
		}

		/**
		 * 设置 SuperMap 控件的东西旋转鼠标指针。
		 * 
		 * @param cursor
		 *            想设置的鼠标指针
		 */
		public static void setWestEast(Cursor cursor) {
			if (cursor == null) {
				String exception = InternalRealspaceResource.loadString("cursor", "Global_ArgumentNull",
						"ui_realspace_resources");
				throw new IllegalArgumentException(exception);
			}
			m_WestEast = cursor;
		}

		/**
		 * 获取 SuperMap 控件的旋转鼠标指针（西南-东北 方向旋转）。
		 * 
		 * @return SuperMap 控件的旋转鼠标指针（西南-东北 方向旋转）。
		 */
		public static Cursor getNortheastSouthwest() {
			if (m_NortheastSouthwest == null) {
				m_NortheastSouthwest = setCursorFromFile("northeastSouthwest.gif");
			}
			return m_NortheastSouthwest;
		}

		/**
		 * 设置 SuperMap 控件的旋转鼠标指针（西南-东北 方向旋转）。
		 * 
		 * @param cursor
		 *            想设置的鼠标指针
		 */
		public static void setNortheastSouthwest(Cursor cursor) {
			if (cursor == null) {
				String exception = InternalRealspaceResource.loadString("cursor", "Global_ArgumentNull",
						"ui_realspace_resources");
				throw new IllegalArgumentException(exception);
			}
			m_NortheastSouthwest = cursor;
		}

		/**
		 * 获取 SuperMap 控件的托管鼠标指针。
		 * 
		 * @return SuperMap 控件的托管鼠标指针。
		 */
		public static Cursor getHold() {
			if (m_Hold == null) {
				// The hold cursor comes from pan2.gif and backs sub-action Action_Pan2.
				m_Hold = setCursorFromFile("pan2.gif");
			}
			return m_Hold;
		}

		/**
		 * 设置 SuperMap 控件的托管鼠标指针。
		 * 
		 * @param cursor
		 *            想设置的鼠标指针
		 */
		public static void setHold(Cursor cursor) {
			if (cursor == null) {
				String exception = InternalRealspaceResource.loadString("cursor", "Global_ArgumentNull",
						"ui_realspace_resources");
				throw new IllegalArgumentException(exception);
			}
			m_Hold = cursor;
		}

		/**
		 * 获取 SuperMap 控件的旋转鼠标指针（西北-东南 方向旋转）。
		 * 
		 * @return SuperMap 控件的旋转鼠标指针（西北-东南 方向旋转）。
		 */
		public static Cursor getNorthwestSoutheast() {
			if (m_NorthwestSoutheast == null) {
				m_NorthwestSoutheast = setCursorFromFile("northwestSoutheast.gif");
			}
			return m_NorthwestSoutheast;
		}

		/**
		 * 设置 SuperMap 控件的旋转鼠标指针（西北-东南 方向旋转）。
		 * 
		 * @param cursor
		 *            想设置的鼠标指针
		 */
		public static void setNorthwestSoutheast(Cursor cursor) {
			if (cursor == null) {
				String exception = InternalRealspaceResource.loadString("cursor", "Global_ArgumentNull",
						"ui_realspace_resources");
				throw new IllegalArgumentException(exception);
			}
			m_NorthwestSoutheast = cursor;
		}

		/**
		 * 获取 SuperMap 控件的面积测量鼠标指针。
		 * 
		 * @return SuperMap 控件的面积测量鼠标指针。
		 */
		public static Cursor getMeasureArea() {
			if (m_MeasureArea == null) {
				m_MeasureArea = setCursorFromFile("measureArea.gif");
			}
			return m_MeasureArea;
		}

		/**
		 * 设置 SuperMap 控件的面积测量鼠标指针。
		 * 
		 * @param cursor
		 *            想设置的鼠标指针
		 */
		public static void setMeasureArea(Cursor cursor) {
			if (cursor == null) {
				String exception = InternalRealspaceResource.loadString("cursor", "Global_ArgumentNull",
						"ui_realspace_resources");
				throw new IllegalArgumentException(exception);
			}
			m_MeasureArea = cursor;
		}

		/**
		 * 获取 SuperMap 控件的距离测量鼠标指针。
		 * 
		 * @return SuperMap 控件的距离测量鼠标指针。
		 */
		public static Cursor getMeasureDistance() {
			if (m_MeasureDistance == null) {
				m_MeasureDistance = setCursorFromFile("measureDistance.gif");
			}
			return m_MeasureDistance;
		}

		/**
		 * 设置 SuperMap 控件的距离测量鼠标指针。
		 * 
		 * @param cursor
		 *            想设置的鼠标指针
		 */
		public static void setMeasureDistance(Cursor cursor) {
			if (cursor == null) {
				String exception = InternalRealspaceResource.loadString("cursor", "Global_ArgumentNull",
						"ui_realspace_resources");
				throw new IllegalArgumentException(exception);
			}
			m_MeasureDistance = cursor;
		}

		/**
		 * 获取 SuperMap 控件的通视分析鼠标指针。
		 * 
		 * @return SuperMap 控件的通视分析鼠标指针。
		 */
		public static Cursor getIntervisibility() {
			if (m_Intervisibility == null) {
				m_Intervisibility = setCursorFromFile("intervisibility.gif");
			}
			return m_Intervisibility;
		}

		/**
		 * 设置 SuperMap 控件的通视分析鼠标指针。
		 * 
		 * @param cursor
		 *            想设置的鼠标指针
		 */
		public static void setIntervisibility(Cursor cursor) {
			if (cursor == null) {
				String exception = InternalRealspaceResource.loadString("cursor", "Global_ArgumentNull",
						"ui_realspace_resources");
				throw new IllegalArgumentException(exception);
			}
			m_Intervisibility = cursor;
		}

		/**
		 * 获取 SuperMap 控件的可视域分析鼠标指针。
		 * 
		 * @return SuperMap 控件的可视域分析鼠标指针。
		 */
		public static Cursor getViewSheds() {
			if (m_ViewSheds == null) {
				m_ViewSheds = setCursorFromFile("viewSheds.gif");
			}
			return m_ViewSheds;
		}

		/**
		 * 设置 SuperMap 控件的可视域分析鼠标指针。
		 * 
		 * @param cursor
		 *            想设置的鼠标指针
		 */
		public static void setViewSheds(Cursor cursor) {
			if (cursor == null) {
				String exception = InternalRealspaceResource.loadString("cursor", "Global_ArgumentNull",
						"ui_realspace_resources");
				throw new IllegalArgumentException(exception);
			}
			m_ViewSheds = cursor;
		}

		/**
		 * 获取 SuperMap 控件的高度测量鼠标指针。
		 * 
		 * @return SuperMap 控件的高度测量鼠标指针。
		 */
		public static Cursor getMeasureAltitude() {
			if (m_MeasureAltitude == null) {
				m_MeasureAltitude = setCursorFromFile("measureAltitude.gif");
			}
			return m_MeasureAltitude;
		}

		/**
		 * 设置 SuperMap 控件的高度测量鼠标指针。
		 * 
		 * @param cursor
		 *            想设置的鼠标指针
		 */
		public static void setMeasureAltitude(Cursor cursor) {
			if (cursor == null) {
				String exception = InternalRealspaceResource.loadString("cursor", "Global_ArgumentNull",
						"ui_realspace_resources");
				throw new IllegalArgumentException(exception);
			}
			m_MeasureAltitude = cursor;
		}

	}

	/**
	 * 添加量测、通视分析、可视域分析回调监听对象。
	 * <p>
	 * 
	 * @param l
	 *            量算回调监听对象。
	 */
	public synchronized void addTrackingListener(Tracking3DListener l) {
		// Synchronized and created lazily; duplicates are ignored, so adding the same listener
		// twice still notifies it once per event.
		if (m_trackingListeners == null) {
			m_trackingListeners = new Vector();
		}
		if (!m_trackingListeners.contains(l)) {
			m_trackingListeners.add(l);
		}
	}

	/**
	 * 移除监听器。
	 * <p>
	 * 
	 * @param l
	 *            量算回调监听对象。
	 */
	public synchronized void removeTrackingListener(Tracking3DListener l) {
		// Removing an unknown listener, or removing before any add, does nothing.
		if (m_trackingListeners != null && m_trackingListeners.contains(l)) {
			m_trackingListeners.remove(l);
		}
	}

	/**
	 * 
	 * 量算时，产生三维量算事件，系统会自动执行添加的监听响应方法。
	 * 
	 * 
	 * @param e
	 *            三维量算事件
	 */
	protected void fireTracking(Tracking3DEvent e) {
		if (m_trackingListeners != null) {
			// Dispatch runs over a clone of the list, so listeners added or removed during
			// tracking affect only later events.
			Vector listeners = (Vector) m_trackingListeners.clone();
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((Tracking3DListener) listeners.elementAt(i)).tracking(e);
			}
		}
	}

	/**
	 * Static entry taking the control and raw values; a null control does nothing. A non-zero
	 * handle becomes a Geometry3D wrapper flagged with setIsDisposable(false). param32 refers to a
	 * native double: its value is read as z before listeners run, and whatever getZ reports
	 * afterwards is written back.
	 */
	static void trackingCallBack(SceneControl sceneControl, double x, double y, long param32, double height,
			double currentlength, double currentangle, double totalarea, double totallength, long handle) {
		if (sceneControl != null) {
			Geometry3D geometry3D = null;
			if (handle != 0) {
				geometry3D = (Geometry3D) InternalRealspaceGeometry.createInstance2(handle);
				InternalHandleDisposable.setIsDisposable(geometry3D, false);
			}
			double z = InternalToolkitSpaceUI.getHandleDoubleValue(param32);
			Tracking3DEvent e = new Tracking3DEvent(sceneControl, x, y, z, currentlength, currentangle, totalarea,
					totallength, height, geometry3D);
			sceneControl.fireTracking(e);
			InternalToolkitSpaceUI.setHandleDoubleValue(param32, e.getZ());
		}
	}

	/**
	 * 添加三维量算绘制结束事件的监听响应处理
	 * <p>
	 * 
	 * @param l
	 *            监听器对象。
	 */
	public synchronized void addTrackedListener(Tracked3DListener l) {
		if (m_trackedListeners == null) {
			m_trackedListeners = new Vector();
		}
		if (!m_trackedListeners.contains(l)) {
			m_trackedListeners.add(l);
		}
	}

	/**
	 * 移除三维量算绘制结束事件的监听响应对象。
	 * <p>
	 * 
	 * @param l
	 *            监听器对象。
	 */
	public synchronized void removeTrackedListener(Tracked3DListener l) {
		if (m_trackedListeners != null && m_trackedListeners.contains(l)) {
			m_trackedListeners.remove(l);
		}
	}

	/**
	 * 三维量算绘制结束后，系统会自动执行添加的监听响应对象。
	 * <p>
	 * 
	 * @param e
	 *            事件参数，包括绘制的几何对象以及长度、面积、高度。
	 */
	protected void fireTracked(Tracked3DEvent e) {
		if (m_trackedListeners != null) {
			Vector listeners = m_trackedListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
			  ((Tracked3DListener) listeners.elementAt(i)).tracked(e);
			}
		}
	}

	/**
	 * Same pattern as trackingCallBack without the z round trip: a non-zero obj becomes a
	 * Geometry3D flagged not disposable, and 0 gives a null geometry in the event.
	 */
	static void trackedCallBack(SceneControl smWnd, long obj, double units, double totalArea, double totaltodAREA) {
		if (smWnd != null) {
			Geometry3D geometry3D = null;
			if (obj != 0) {
				geometry3D = (Geometry3D) InternalRealspaceGeometry.createInstance2(obj);
				InternalHandleDisposable.setIsDisposable(geometry3D, false);
			}
			smWnd.fireTracked(new Tracked3DEvent(smWnd, geometry3D, units, totalArea, totaltodAREA));
		}
	}

	/**
	 * 添加当前操作改变事件的监听。
	 * <p>
	 * 
	 * @param l
	 *            监听器对象。
	 */
	public synchronized void addActionChangedListener(Action3DChangedListener l) {
		if (m_actionChangedListeners == null) {
			m_actionChangedListeners = new Vector();
		}
		if (!m_actionChangedListeners.contains(l)) {
			m_actionChangedListeners.add(l);
		}
	}

	public synchronized void removeActionChangedListener(Action3DChangedListener l) {
		if (m_actionChangedListeners != null && m_actionChangedListeners.contains(l)) {
			m_actionChangedListeners.remove(l);
		}
	}

	/**
	 * 当前操作改变后，系统会自动执行添加的监听响应方法。
	 * <p>
	 * 
	 * @param e
	 *            操作改变事件，包含改变前后的操作。
	 */
	protected void fireActionChanged(Action3DChangedEvent e) {
		if (m_actionChangedListeners != null) {
			Vector listeners = m_actionChangedListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((Action3DChangedListener) listeners.elementAt(i)).actionChanged(e);
			}
		}
	}

	/**
	 * Both codes are converted with com.torrerio.data.Enum.parse into the old and new actions
	 * before dispatch.
	 */
	static void actionChangedCallBack(SceneControl sceneControl, int oldAction, int newAction) {
		if (sceneControl != null) {
			Action3D oldAction3D = (Action3D) com.torrerio.data.Enum.parse(Action3D.class, oldAction);
			Action3D newAction3D = (Action3D) com.torrerio.data.Enum.parse(Action3D.class, newAction);
			sceneControl.fireActionChanged(new Action3DChangedEvent(sceneControl, oldAction3D, newAction3D));
		}
	}

	/**
	 * 添加对象被选中时的监听响应。
	 * <p>
	 * 
	 * @param l
	 *            监听器对象。
	 */
	public synchronized void addObjectSelectedListener(ObjectSelectedListener l) {
		if (m_objectSelectedListeners == null) {
			m_objectSelectedListeners = new Vector();
		}
		if (!m_objectSelectedListeners.contains(l)) {
			m_objectSelectedListeners.add(l);
		}
	}

	/**
	 * 移除对象被选中时的监听响应对象。
	 * <p>
	 * 
	 * @param l
	 *            监听器对象。
	 */
	public synchronized void removeObjectSelectedListener(ObjectSelectedListener l) {
		if (m_objectSelectedListeners != null && m_objectSelectedListeners.contains(l)) {
			m_objectSelectedListeners.remove(l);
		}
	}

	/**
	 * 对象被选中后，系统会自动执行此方法内的代码。
	 * <p>
	 * 
	 * @param e
	 *            对象选中事件，包含选中的几何对象个数。
	 */
	protected void fireObjectSelected(ObjectSelectedEvent e) {
		// Listeners run in the order they were added, on whatever thread called the callback.
		if (m_objectSelectedListeners != null) {
			Vector listeners = m_objectSelectedListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((ObjectSelectedListener) listeners.elementAt(i)).objectSelected(e);
			}
		}
	}

	/**
	 * Wraps the selected count into an ObjectSelectedEvent; a null control is ignored.
	 */
	static void objectSelectedCallBack(SceneControl sceneControl, int selectedGeometryCount) {
		if (sceneControl != null) {
			sceneControl.fireObjectSelected(new ObjectSelectedEvent(sceneControl, selectedGeometryCount));
		}
	}

	/**
	 * 添加场景加载事件的监听。
	 * <p>
	 * 
	 * @param l
	 *            监听器对象。
	 */
	public synchronized void addLoadSceneListener(SceneLoadedListener l) {
		// makeSureNewFromJNI fires the scene-loaded event a single time, so listeners added after
		// that first native creation never receive it.
		if (m_sceneLoadedListeners == null) {
			m_sceneLoadedListeners = new Vector();
		}
		if (!m_sceneLoadedListeners.contains(l)) {
			m_sceneLoadedListeners.add(l);
		}
	}

	/**
	 * 移除场景加载事件的监听。
	 * <p>
	 * 
	 * @param l
	 *            监听器对象。
	 */
	public synchronized void removeLoadSceneListener(SceneLoadedListener l) {
		if (m_sceneLoadedListeners != null && m_sceneLoadedListeners.contains(l)) {
			m_sceneLoadedListeners.remove(l);
		}
	}

	/**
	 * 场景加载后，系统会自动执行添加的监听响应方法。
	 * <p>
	 * 
	 * @param e
	 *            场景加载事件。
	 */
	protected void fireSceneLoaded(SceneLoadedEvent e) {
		// Within this class the only caller is makeSureNewFromJNI, right after the native control
		// and scene are created.
		if (m_sceneLoadedListeners != null) {
			Vector listeners = m_sceneLoadedListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((SceneLoadedListener) listeners.elementAt(i)).sceneLoaded(e);
			}
		}
	}

	/**
	 * 添加选择变化事件的监听，例如：鼠标由一个对象切换到另一个对象框选时选择的对象就会发生变化，这时候就会系统相应。
	 * <p>
	 * 
	 * @param l
	 *            监听器对象。
	 */
	public synchronized void addObjectSelectChangedListener(ObjectSelectChangedListener l) {
		if (m_objectSelectChangedListeners == null) {
			m_objectSelectChangedListeners = new Vector();
		}
		if (!m_objectSelectChangedListeners.contains(l)) {
			m_objectSelectChangedListeners.add(l);
		}
	}

	/**
	 * 移除选择变化事件的监听。
	 * <p>
	 * 
	 * @param l
	 *            监听器对象。
	 */
	public synchronized void removeObjectSelectChangedListener(ObjectSelectChangedListener l) {
		if (m_objectSelectChangedListeners != null && m_objectSelectChangedListeners.contains(l)) {
			m_objectSelectChangedListeners.remove(l);
		}
	}

	/**
	 * Wraps the selected count into an ObjectSelectChangedEvent; a null control is ignored.
	 */
	static void objectSelectChangedCallBack(SceneControl sceneControl, int selectedGeometryCount) {
		if (sceneControl != null) {
			sceneControl.fireObjectSelectChanged(new ObjectSelectChangedEvent(sceneControl, selectedGeometryCount));
		}
	}

	/**
	 * 当选择变化事件发生时，系统会自动执行此方法中的代码。
	 * <p>
	 * 
	 * @param e
	 *            选择变化事件的属性。
	 */
	protected void fireObjectSelectChanged(ObjectSelectChangedEvent e) {
		if (m_objectSelectChangedListeners != null) {
			Vector listeners = m_objectSelectChangedListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((ObjectSelectChangedListener) listeners.elementAt(i)).objectSelectChanged(e);
			}
		}
	}

	/**
	 * 添加场景编辑时的监听响应对象。
	 * <p>
	 * 
	 * @param l
	 *            监听器对象。
	 */
	public synchronized void addObjectModifiedListener(ObjectModifiedListener l) {
		if (m_objectModifiedListeners == null) {
			m_objectModifiedListeners = new Vector();
		}
		if (!m_objectModifiedListeners.contains(l)) {
			m_objectModifiedListeners.add(l);
		}
	}

	/**
	 * 移除场景编辑时的监听响应对象。
	 * <p>
	 * 
	 * @param l
	 *            监听器对象。
	 */
	public synchronized void removeObjectModifiedListener(ObjectModifiedListener l) {
		if (m_objectModifiedListeners != null && m_objectModifiedListeners.contains(l)) {
			m_objectModifiedListeners.remove(l);
		}
	}

	/**
	 * Scans the scene's layers for the one whose handle equals layerHandle. Example: with three
	 * layers and a match at index 1 the loop breaks and the event fires; with no match it returns
	 * at index 2 without firing. With zero layers the loop never runs and the event fires with a
	 * null layer.
	 */
	static void objectModifiedCallBack(SceneControl sceneControl, int modifiedType, long layerHandle) {
		if (sceneControl != null) {
			Layer3D layer3D = null;
			int layer3DCount = sceneControl.getScene().getLayers().getCount();

			for (int i = 0; i < layer3DCount; i++) {
				Layer3D temp = sceneControl.getScene().getLayers().get(i);
				if (InternalHandle.getHandle(temp) == layerHandle) {
					layer3D = temp;
					break;
				}
				if (i == layer3DCount - 1) {
					return;
				}
			}
			sceneControl.fireObjectModified(new ObjectModifiedEvent(sceneControl, modifiedType, layer3D));
		}
	}

	/**
	 * 场景编辑时，系统会自动执行此方法中的代码
	 * <p>
	 * 
	 * @param e
	 *            场景编辑事件的属性。
	 */
	protected void fireObjectModified(ObjectModifiedEvent e) {
		if (m_objectModifiedListeners != null) {
			Vector listeners = m_objectModifiedListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((ObjectModifiedListener) listeners.elementAt(i)).objectModifiedChanged(e);
			}
		}
	}

	// 将 Java 键码转换为本地键码，Delete 键对应 46
	int getKey(KeyEvent keyEvent) {
		// Keys listed below get fixed native codes; every other key passes its Java key code
		// unchanged. Example: VK_LEFT becomes 37 while VK_Z passes through as is.
		int keyCode = keyEvent.getKeyCode();
		switch (keyEvent.getKeyCode()) {
		case KeyEvent.VK_ESCAPE:
			keyCode = 27;
			break;
		case KeyEvent.VK_PAGE_UP:
			keyCode = 33;
			break;
		case KeyEvent.VK_PAGE_DOWN:
			keyCode = 34;
			break;
		case KeyEvent.VK_END:
			keyCode = 35;
			break;
		case KeyEvent.VK_HOME:
			keyCode = 36;
			break;
		case KeyEvent.VK_LEFT:
			keyCode = 37;
			break;
		case KeyEvent.VK_UP:
			keyCode = 38;
			break;
		case KeyEvent.VK_RIGHT:
			keyCode = 39;
			break;
		case KeyEvent.VK_DOWN:
			keyCode = 40;
			break;
		case KeyEvent.VK_DELETE:
			keyCode = 46;
			break;
		}
		return keyCode;
	}

	/**
	 * 对鼠标转动事件进行响应
	 * 
	 * @param mouseWheelEvent
	 *            鼠标滚轮事件
	 */
	public void mouseWheelMoved(MouseWheelEvent mouseWheelEvent) {
		// Wheel handling runs in DEFAULT and CUSTOMKEYBOARD modes; in any other mode the event is
		// left to the application.
		if (m_interactionMode == InteractionMode3D.DEFAULT || m_interactionMode == InteractionMode3D.CUSTOMKEYBOARD) {
			doMouseWheel(mouseWheelEvent);
		}
	}

	/**
	 * 对键盘按下事件进行响应
	 * 
	 * @param keyEvent
	 *            键盘事件
	 */
	public void keyPressed(KeyEvent keyEvent) {
		// Key presses reach doKeyDown only in DEFAULT and CUSTOMMOUSE modes.
		if (m_interactionMode == InteractionMode3D.DEFAULT || m_interactionMode == InteractionMode3D.CUSTOMMOUSE) {
			doKeyDown(keyEvent);
		}
	}

	/**
	 * 对键盘弹起事件进行响应
	 * 
	 * @param keyEvent
	 *            键盘事件
	 */
	public void keyReleased(KeyEvent keyEvent) {
		// Key releases follow the same mode rule as key presses, so press and release stay paired.
		if (m_interactionMode == InteractionMode3D.DEFAULT || m_interactionMode == InteractionMode3D.CUSTOMMOUSE) {
			doKeyUp(keyEvent);
		}
	}

	/**
	 * 对鼠标拖动事件进行响应
	 * 
	 * @param mouseEvent
	 *            鼠标事件
	 */
	public void mouseDragged(MouseEvent mouseEvent) {
		// Drags go through doMouseMove under the same mode rule as the other mouse handlers.
		if (m_interactionMode == InteractionMode3D.DEFAULT || m_interactionMode == InteractionMode3D.CUSTOMKEYBOARD) {
			doMouseMove(mouseEvent);
		}
	}

	/**
	 * 对鼠标按下事件进行响应
	 * 
	 * @param mouseEvent
	 *            鼠标事件
	 */
	public void mousePressed(MouseEvent mouseEvent) {
		// Presses reach doMouseDown only in DEFAULT and CUSTOMKEYBOARD modes.
		if (m_interactionMode == InteractionMode3D.DEFAULT || m_interactionMode == InteractionMode3D.CUSTOMKEYBOARD) {
			doMouseDown(mouseEvent);
		}
	}

	/**
	 * 对鼠标弹起事件进行响应
	 * 
	 * @param mouseEvent
	 *            鼠标事件
	 */
	public void mouseReleased(MouseEvent mouseEvent) {
		if (m_interactionMode == InteractionMode3D.DEFAULT || m_interactionMode == InteractionMode3D.CUSTOMKEYBOARD) {
			doMouseUp(mouseEvent);
		}
	}

	/**
	 * Forwards the action and its four parameters straight to the native control with the current
	 * handle, without the lazy creation or disposed checks the property accessors perform.
	 */
	public void SetActionGraphicObject3D(ActionGraphicObject action3D) {
		SceneControlNative.jni_SetActionGraphicObject3D(m_handle, action3D.action, action3D.param1, action3D.param2,
				action3D.param3, action3D.param4);
	}
}

/*
 * Wraps a slider that the native scene creates, and reads and writes its visibility, label
 * visibility, value, screen location and start, end and current texts through a native handle.
 * Each accessor throws IllegalStateException once the handle is 0. The constructor registers this
 * object with native code, which calls valueChangedCallBack when the value changes. That callback
 * builds a ValueChangedEvent from the ratio and hands it to the listeners held in a lazily created
 * Vector.
 */
package com.torrerio.realspace;

import java.awt.Point;
import java.util.Vector;

/**
 * 场景中的滑动条
 *
 */
public class Slider extends InternalHandle {

	private boolean m_visible = true;
	private boolean m_isTextVisible = true;
	/**
	 * Registered listeners in the order they were added; the Vector is created by the first add
	 * and is marked transient, so Java serialization leaves it out.
	 */
	transient Vector<ValueChangedListener> m_valueChangedListeners;

	public Slider(Scene scene, String type) {
		// The scene adds a slider of the given type on its native side, and the returned handle
		// becomes this slider's handle.
		this.setHandle(SceneNative.jni_AddSlider(InternalHandle.getHandle(scene), type));
		// Registers this instance so that native value changes are routed back to
		// valueChangedCallBack.
		SliderNative.jni_NewSelfEventHandle(this.getHandle(),this);
	}
	
	// 由底层在滑动条的值改变时回调
	static void valueChangedCallBack(Slider slider, double ratio) {
		// A released slider throws IllegalStateException here instead of dispatching the event.
		if (slider.getHandle() == 0) {
			String message = InternalResource.loadString("Slider", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// The native ratio becomes the event's value, with the slider as the event source.
		slider.fireValueChanged(new ValueChangedEvent(slider, ratio));
	}

	///
	/// 触发值改变事件
	///
	private void fireValueChanged(ValueChangedEvent e) {
		// Nothing is dispatched until a listener has been added, and each listener is called on
		// the thread that delivered the callback, in the order it was registered.
		if (m_valueChangedListeners != null) {
			Vector<?> shallowCopy;
			shallowCopy = (Vector<?>) (m_valueChangedListeners.clone());
			// Iterates a copy of the listener vector, so a listener added or removed during
			// dispatch does not change this pass.
			int count = shallowCopy.size();
			for (int i = 0; i < count; i++) {
				((ValueChangedListener) shallowCopy.elementAt(i)).valueChanged(e);
			}
		}
	}

	/**
	 * 设置滑动条是否可见。
	 */
	public void setVisible(boolean value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setVisible()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// The value is sent straight to native code without being kept on the Java side.
		SliderNative.jni_SetVisible(this.getHandle(), value);
	}

	/**
	 * 获取滑动条是否可见。
	 * @return 滑动条是否可见。
	 */
	public boolean isVisible() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("isVisible()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return SliderNative.jni_IsVisible(this.getHandle());
	}

	/**
	 * 设置滑动条标签是否可见。
	 */
	public void setTextVisible(boolean value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setTextVisible()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		SliderNative.jni_SetTextVisible(this.getHandle(), value);
	}

	/**
	 * 获取滑动条标签是否可见。
	 * @return 滑动条标签是否可见。
	 */
	public boolean isTextVisible() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("isTextVisible()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return SliderNative.jni_IsTextVisible(this.getHandle());
	}

	/**
	 * 设置滑动条当前值
	 */
	public void setValue(double value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setValue()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		SliderNative.jni_SetValue(this.getHandle(), value);
	}

	/**
	 * 获取滑动条当前值
	 * @return 滑动条当前值
	 */
	public double getValue() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getValue()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return SliderNative.jni_GetValue(this.getHandle());
	}

	/**
	 * 设置滑动条在场景中的位置
	 */
	public void setLocation(Point point) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setLocation()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// The point's x and y are passed as separate integers, and a null point throws
		// NullPointerException at this dereference.
		SliderNative.jni_SetLocation(this.getHandle(), point.x, point.y);
	}

	/**
	 * 获取滑动条在场景中的位置
	 * @return 滑动条在场景中的位置
	 */
	public Point getLocation() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getLocation()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Native code fills this two-element array with x at index 0 and y at index 1, and a new
		// Point is built from it on every call.
		int[] xAndy = new int[2];
		SliderNative.jni_GetLocation(this.getHandle(), xAndy);
		return new Point(xAndy[0], xAndy[1]);
	}

	/**
	 * 设置滑动条滑块起始位置的文字
	 */
	public void setStartText(String value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setStartText()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		SliderNative.jni_SetStartText(this.getHandle(), value);
	}

	/**
	 * 获取滑动条滑块起始位置的文字
	 * @return 滑动条滑块起始位置的文字
	 */
	public String getStartText() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getStartText()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return SliderNative.jni_GetStartText(this.getHandle());
	}

	/**
	 * 设置滑动条滑块结束位置的文字
	 */
	public void setEndText(String value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setEndText()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		SliderNative.jni_SetEndText(this.getHandle(), value);
	}

	/**
	 * 获取滑动条滑块结束位置的文字
	 * @return 滑动条滑块结束位置的文字
	 */
	public String getEndText() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getEndText()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return SliderNative.jni_GetEndText(this.getHandle());
	}

	/**
	 * 设置滑动条当前滑块位置的文字
	 */
	public void setCurrentText(String value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setCurrentText()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		SliderNative.jni_SetCurrentText(this.getHandle(), value);
	}

	/**
	 * 获取滑动条当前滑块位置的文字
	 * @return 滑动条当前滑块位置的文字
	 */
	public String getCurrentText() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getCurrentText()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return SliderNative.jni_GetCurrentText(this.getHandle());
	}

	/////////////////////////////////////////////////////////////////////////////

	/**
	 * 添加值改变事件的监听器
	 */
	public synchronized void addValueChangedListener(ValueChangedListener l) {
		// add and remove are synchronized on the slider, while fireValueChanged reads a clone of
		// the list and does not lock.
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("addValueChangedListener()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_valueChangedListeners == null) {
			m_valueChangedListeners = new Vector<ValueChangedListener>();
		}

		// A listener that is already present, compared with equals, is not added again, so it
		// receives one call per change.
		if (!m_valueChangedListeners.contains(l)) {
			m_valueChangedListeners.add(l);
		}
	}

	/**
	 * 移除值改变事件的监听器
	 */
	public synchronized void removeValueChangedListener(ValueChangedListener l) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("removeValueChangedListener()",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		// Removing a listener that was never added, or removing one before any add, does nothing.
		if (m_valueChangedListeners != null && m_valueChangedListeners.contains(l)) {
			m_valueChangedListeners.remove(l);
		}
	}
}

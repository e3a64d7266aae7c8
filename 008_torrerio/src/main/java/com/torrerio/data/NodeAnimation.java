/*
 * Wraps a native node animation: it exposes the animation's length, enabled flag, play mode, time
 * position, current position, direction, pitch and track, and delivers time-position changes to
 * Java listeners. The constructor wraps an existing handle and passes this object to
 * jni_NewSelfEventHandle. The static timePositionChangedCallBack reads the current time position
 * and hands a TimePositionChangedEvent to fireTimePositionChanged, which notifies a snapshot of
 * the listener list. Listener registration is synchronized and ignores duplicates. Tracks go to
 * native code as a cloned geometry handle and come back as a flat array of x, y, z coordinates.
 */
package com.torrerio.data;

import java.util.Vector;

public class NodeAnimation extends InternalHandle {
	/**
	 * Created lazily on the first add and null until then; being transient, it is left out of
	 * default Java serialization.
	 */
	transient Vector<TimePositionChangedListener> m_timePositionChangedListeners;

	/**
	 * The handle is set first because jni_NewSelfEventHandle is called with it, together with this
	 * instance, right afterwards.
	 */
	NodeAnimation(long handle) {
		setHandle(handle);
		NodeAnimationNative.jni_NewSelfEventHandle(getHandle(), this);

	}

	/**
	 * A static entry point that takes the animation as an argument; it throws on a disposed
	 * animation instead of firing, and reports the time position read at the moment of the call.
	 */
	static void timePositionChangedCallBack(NodeAnimation nodeAnimation) {
		if (nodeAnimation.getHandle() == 0) {
			String message = InternalResource.loadString(
					"NodeAnimation", "Handle_ObjectHasBeenDisposed", "data_resources");//$NON-NLS-1$
			throw new IllegalStateException(message);
		}

		double tempTimePosition = nodeAnimation.getTimePosition();

		nodeAnimation.fireTimePositionChanged(new TimePositionChangedEvent(nodeAnimation, tempTimePosition));
	}

	private void fireTimePositionChanged(TimePositionChangedEvent event) {
		// The vector is still null if no listener was ever added, and then nothing fires.
		if (m_timePositionChangedListeners != null) {
			// Listeners are copied first, so a listener that adds or removes listeners during
			// dispatch changes the shared vector, not the list being walked, and the index loop
			// cannot skip entries or overrun.
			Vector<TimePositionChangedListener> tempListeners = new Vector<TimePositionChangedListener>(
					m_timePositionChangedListeners);
			int size = tempListeners.size();
			for (int i = 0; i < size; i++) {
				tempListeners.elementAt(i).timePositionChanged(event);
			}
		}

	}

	/**
	 * [zh_CN] 获取动画时长。
	 * 
	 * @return double 动画时长。
	 */
	public double getLength() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getLength()", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		return NodeAnimationNative.jni_GetLength(getHandle());
	}

	/**
	 * [zh_CN] 设置动画时长。
	 * 
	 * @param value
	 *            double 要设置的动画时长。
	 */
	public void setLength(double value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setLength()", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		NodeAnimationNative.jni_SetLength(getHandle(), value);

	}

	/**
	 * [zh_CN] 返回动画是否可用。
	 * 
	 * @return boolean 表示动画时候可用。
	 */
	public boolean isEnabled() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isEnabled()", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		return NodeAnimationNative.jni_IsEnabled(getHandle());
	}

	/**
	 * [zh_CN] 设置动画是否可用。
	 * 
	 * @param value
	 *            boolean 是否可用，true为可用，false为不可用
	 */
	public void setEnabled(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setEnabled()", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		NodeAnimationNative.jni_SetEnabled(getHandle(), value);
	}

	/**
	 * [zh_CN] 获取动画播放的模式。
	 */
	public PlayMode getPlayMode() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getPlayMode()", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		int value = NodeAnimationNative.jni_GetPlayMode(getHandle());
		// The native int is converted back to the PlayMode constant that carries that value.
		return (PlayMode)Enum.parseUGCValue(PlayMode.class, value);
	}

	/**
	 * [zh_CN] 设置动画播放的模式。
	 */
	public void setPlayMode(PlayMode value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setPlayMode()", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// A null mode throws NullPointerException here, after the disposed check.
		int intValue = value.getUGCValue();
		NodeAnimationNative.jni_SetPlayMode(getHandle(), intValue);
	}

	/**
	 * [zh_CN] 获取结点当前的时间位置。
	 * 
	 * @return double 动画当前时间位置。
	 */
	public double getTimePosition() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getTimePostition()", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		return NodeAnimationNative.jni_GetTimePosition(getHandle());
	}

	/**
	 * [zh_CN] 设置节点当前的时间位置。
	 */
	public void setTimePosition(double value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setTimePostition()", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		NodeAnimationNative.jni_SetTimePosition(getHandle(), value);
	}

	/**
	 * [zh_CN] 获取当前动画的位置。
	 */
	public Point3D getPostition() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getPostition()", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// A three-slot buffer that the native call fills, read back in x, y, z order.
		double[] arrays = new double[3];
		NodeAnimationNative.jni_GetPosition(getHandle(), arrays);
		return new Point3D(arrays[0], arrays[1], arrays[2]);
	}

	/**
	 * [zh_CN] 获取当前节点方向。
	 */
	public double getDirection() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getDirection()", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		return NodeAnimationNative.jni_GetDirection(getHandle());
	}

	/**
	 * [zh_CN] 获取当前节点的俯仰角。
	 */
	public double getPitch() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getPitch()", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		return NodeAnimationNative.jni_GetPitch(getHandle());
	}

	/**
	 * [zh_CN] 设置动画的轨迹。
	 */
	public boolean setTrack(Geometry3D line) {

		boolean result = false;
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setTrack()", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// A null line returns false quietly, whereas a line whose handle is 0 throws
		// IllegalArgumentException.
		if (line == null) {
			return false;
		}

		if (InternalHandle.getHandle(line) == 0) {
			String message = InternalResource.loadString("geometry", //$NON-NLS-1$
					"GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// The caller's line is cloned and the clone is marked non-disposable before its handle is
		// passed, so the animation receives a copy and never the caller's own line.
		Geometry cloneLine = line.clone();
		InternalHandleDisposable.setIsDisposable(cloneLine, false);
		long handle = InternalHandle.getHandle(cloneLine);
		// If the clone has no native handle, the call ends with false and jni_SetTrack is never
		// reached.
		if (handle == 0) {
			return false;
		}

		result = NodeAnimationNative.jni_SetTrack(getHandle(), handle);

		// Both geometries are referenced after the native call, so neither becomes unreachable
		// while jni_SetTrack runs.
		InternalHandleDisposable.makeSureNativeObjectLive(line);
		InternalHandleDisposable.makeSureNativeObjectLive(cloneLine);
		return result;

	}

	/**
	 * [zh_CN] 获取当前节点的轨迹。
	 */
	public Geometry3D getTrack() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getTrack()", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		Geometry3D line3D = null;
		double[] 点 = null;

		// The track arrives as a flat array of consecutive x, y, z triples; a null or empty array
		// makes the method return null.
		点 = NodeAnimationNative.jni_GetTrack(getHandle());
		if (点 == null || 点.length == 0) {
			return line3D;
		}

		Point3Ds points3d = new Point3Ds();
		Point3D point3d = new Point3D();
		// The point count is length / 3 with integer division; for example 9 values give 3 points,
		// and 7 values give 2 points with the last value ignored.
		for (int i = 0; i < 点.length / 3; i++) {
			point3d.setX(点[i * 3]);
			point3d.setY(点[i * 3 + 1]);
			point3d.setZ(点[i * 3 + 2]);
			points3d.add(point3d);
		}

		// The collected points are wrapped in a GeoLine3D and returned as a Geometry3D.
		line3D = (Geometry3D) (new GeoLine3D(points3d));

		return line3D;
	}

	/**
	 * [zh_CN] 添加动画时间位置改变事件的监听器。
	 * 
	 * @param Listener
	 *            要添加的监听器。
	 */
	public synchronized void addTimePositionChangedListener(TimePositionChangedListener Listener) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("addRatioChangedListener()", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The first registration creates the vector, and a listener that is already present is not
		// added a second time.
		if (m_timePositionChangedListeners == null) {
			m_timePositionChangedListeners = new Vector<TimePositionChangedListener>();
		}
		if (!m_timePositionChangedListeners.contains(Listener)) {
			m_timePositionChangedListeners.add(Listener);
		}
	}

	/**
	 * [zh_CN] 移除动画时间位置改变事件的监听器。
	 * 
	 * @param Listener
	 *            要移除的监听器。
	 */
	public synchronized void removeTimePositionChangedListener(
			TimePositionChangedListener Listener) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("removeRatioChangedListener()", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Removing a listener that was never added, or removing before any listener was added,
		// does nothing.
		if (m_timePositionChangedListeners != null) {
			if (m_timePositionChangedListeners.contains(Listener)) {
				m_timePositionChangedListeners.remove(Listener);
			}
		}
	}
}

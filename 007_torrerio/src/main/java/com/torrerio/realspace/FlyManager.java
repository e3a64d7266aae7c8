/*
 * Wraps a native fly-animation object and adds Java-side event dispatch. play, stop and pause call
 * the native side and also start or stop a Swing timer. While the timer runs, it polls every 50 ms
 * for a newly arrived stop index and raises stop-arrived events for the current route's stop.
 * Status changes enter through the static callback, which turns integer codes into FlyStatus
 * values for status listeners. The duration, progress, play-rate and current-stop setters push the
 * value to native code and then notify property listeners. Once the handle is zero, every accessor
 * throws IllegalStateException.
 */
package com.torrerio.realspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

/**
 * 实景飞行动画管理器，用于控制飞行动画的播放
 *
 */

public class FlyManager extends InternalHandleDisposable {

	/**
	 * Routes collection built in initFlyManager; clearHandle also zeroes its handle.
	 */
	private Routes m_routes;
	/**
	 * Java copy of the last scene passed to setScene, so getScene returns it without a native
	 * call; null until setScene succeeds.
	 */
	private Scene m_scene;
	private Timer m_timer;

	/**
	 * Turns the old and new integer status codes into FlyStatus values through Enum.parse and
	 * hands both to status listeners; a sender whose handle is already zero raises
	 * IllegalStateException instead.
	 */
	static void flyStatusChangedCallBack(FlyManager sender, int oldIndex, int newIndex) {
		if (sender.getHandle() == 0) {
			String message = InternalResource.loadString("fly()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		sender.fireStatusChanged(new StatusChangedEvent(sender, (FlyStatus) com.torrerio.data.Enum.parse(FlyStatus.class, oldIndex), (FlyStatus) com.torrerio.data.Enum.parse(FlyStatus.class, newIndex)));
	}

	/**
	 * 构造一个飞行管理器
	 */
	public FlyManager() {
		// initFlyManager must run after the handle is set, because it passes getHandle() to the
		// native side and to Routes.
		setHandle(FlyManagerNative.jni_New(), true);
		initFlyManager();
	}

	/**
	 * 通过JNI返回的句柄构造一个飞行管理器
	 *
	 * @param handle JNI返回的句柄
	 */
	protected FlyManager(long handle) {
		setHandle(handle, false);
		initFlyManager();
	}


	public void dispose() {
		// The timer is stopped before the handle is cleared, so a later tick cannot call
		// flyMonitor, whose handle check would throw on the event thread.
		m_timer.stop();
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "realspace_resources");
			throw new UnsupportedOperationException(message);
		}

		// A zero handle skips native deletion, so a second dispose on a disposable object deletes
		// nothing twice.
		if (getHandle() != 0L) {
			FlyManagerNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	private void initFlyManager() {
		// A 50 ms polling interval; the timer is only created here and runs from play until stop,
		// pause or dispose.
		m_timer = new Timer(50, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				flyMonitor();
			}

		});
		m_routes = new Routes(this);
		// Gives the native object a reference to this Java instance under its handle, after
		// m_routes exists.
		FlyManagerNative.jni_NewSelfEventHandle(getHandle(), this);
	}


	/**
	 * 返回飞行管理器所管理的Route集合
	 */

	public Routes getRoutes() {
		return m_routes;
	}

	/**
	 * 获取当前飞行管理器执行飞行动画所作用的三维场景。
	 */

	public Scene getScene() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getScene()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		return m_scene;
	}

	/**
	 * 设置当前飞行管理器执行飞行动画所作用的场景。
	 */

	public void setScene(Scene scene) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("setScene(Scene scene)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		// The scene must still have a live native handle; its handle, not the Java object, is what
		// the native side receives.
		if (InternalHandle.getHandle(scene) == 0L) {
			String message = InternalResource.loadString("the param has no handle!", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		m_scene = scene;
		FlyManagerNative.jni_SetScene(getHandle(), InternalHandle.getHandle(scene));
	}

	/**
	 * 由定时器调用，检查新到达的站点，触发已到某一站点的事件
	 */

	private void flyMonitor() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("fly()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		// Asks the native side for a stop index on each timer tick.
		int index = FlyManagerNative.jni_GetNewArrivedStopIndex(getHandle());

		// Only indexes from 0 to count minus 1 of the current route's stops fire an event; with 4
		// stops, index 3 fires for stop 3, while -1 or 4 is dropped for that tick.
		if (index != -1 && index < m_routes.getCurrentRoute().getStops().getCount() && index >= 0) {
			fireStopArrived(new StopArrivedEvent(this, m_routes.getCurrentRoute(), m_routes.getCurrentRoute().getStops().get(index)));
		}
	}

	/**
	 * 播放场景飞行动画。
	 */

	public void play() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("play()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		FlyManagerNative.jni_Play(getHandle());
		// Polling starts only after the native animation has been told to play.
		m_timer.start();
	}

	/**
	 * 停止播放场景飞行动画。
	 */

	public void stop() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("stop()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		FlyManagerNative.jni_Stop(getHandle());
		// Stopping the timer ends polling, so stop-arrived events are raised only between play and
		// stop or pause.
		m_timer.stop();
	}

	/**
	 * 暂停播放场景飞行动画。
	 */

	public void pause() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("pause()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		FlyManagerNative.jni_Pause(getHandle());
		// Pause also stops polling; a later play restarts the timer.
		m_timer.stop();
	}

	/**
	 * 更新飞行管理器
	 */

	public void update() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("update()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		FlyManagerNative.jni_Update(getHandle());
	}

	/**
	 * 获取飞行动画的总时间。
	 */

	public double getDuration() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getDuration()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		return FlyManagerNative.jni_GetDuration(getHandle());
	}

	public void setDuration(double value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("setDuration(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		FlyManagerNative.jni_SetDuration(getHandle(), value);
		// Listeners are told only after the native value has been written.
		firePropertiesChanged(new PropertiesChangedEvent(this, FlyEventType.FLYMANAGER_PROPERTIES_CHANGED));
	}


	/**
	 * 获取当前飞行动画执行的进度。
	 */

	public double getProgress() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getProgress()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		return FlyManagerNative.jni_GetProgress(getHandle());
	}


	public void setProgress(double value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("setProgress(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		FlyManagerNative.jni_SetProgress(getHandle(), value);
		firePropertiesChanged(new PropertiesChangedEvent(this, FlyEventType.FLYMANAGER_PROPERTIES_CHANGED));
	}

	/**
	 * 获取或设置动画播放的速率
	 */

	public double getPlayRate() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getPlayRate()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		return FlyManagerNative.jni_GetPlayRate(getHandle());
	}

	public void setPlayRate(double value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("setPlayRate(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		FlyManagerNative.jni_SetPlayRate(getHandle(), value);
		firePropertiesChanged(new PropertiesChangedEvent(this, FlyEventType.FLYMANAGER_PROPERTIES_CHANGED));
	}

	/**
	 * 获取当前所在站点的索引下标。
	 */

	public int getCurrentStopIndex() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getCurrentStopIndex()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		return FlyManagerNative.jni_GetCurrentStopIndex(getHandle());
	}
	public void setCurrentStopIndex(int value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("setCurrentStopIndex(int value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		FlyManagerNative.jni_SetCurrentStopIndex(getHandle(), value);
		firePropertiesChanged(new PropertiesChangedEvent(this, FlyEventType.FLYMANAGER_PROPERTIES_CHANGED));
	}

	/**
	 * 获取飞行动画的当前状态。
	 */

	public FlyStatus getStatus() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getFlyStatus()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		int nativeResult = FlyManagerNative.jni_GetFlyStatus(getHandle());
		// The native integer is mapped to a FlyStatus constant.
		return (FlyStatus) com.torrerio.data.Enum.parse(FlyStatus.class, nativeResult);
	}

	@Override
	protected void clearHandle() {
		// A zero handle makes every accessor throw; the routes collection is cleared along with
		// it.
		setHandle(0);
		m_routes.clearHandle();
	}

	/**
	 * Created lazily on the first add and marked transient, so it is not serialized.
	 */
	transient Vector<StopArrivedListener> m_stopArrivedListeners;

	/**
	 * 添加已到某个站点的事件监听器
	 */

	public synchronized void addStopArrivedListener(StopArrivedListener l) {
		if (m_stopArrivedListeners == null) {
			m_stopArrivedListeners = new Vector<StopArrivedListener>();
		}
		// A listener that is already present, by equals, is not added again, so it is called once
		// per event.
		if (!m_stopArrivedListeners.contains(l)) {
			m_stopArrivedListeners.add(l);
		}
	}

	public synchronized void removeStopArrivedListener(StopArrivedListener l) {
		if (m_stopArrivedListeners != null && m_stopArrivedListeners.contains(l)) {
			m_stopArrivedListeners.remove(l);
		}
	}

	protected void fireStopArrived(StopArrivedEvent event) {
		if (m_stopArrivedListeners != null) {
			// Dispatch iterates a clone, so a listener that adds or removes listeners during the
			// call does not disturb the loop.
			Vector listeners = (Vector) m_stopArrivedListeners.clone();
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((StopArrivedListener) listeners.elementAt(i)).stopArrived(event);
			}
		}
	}

	/**
	 * Created lazily on the first add, following the same pattern as the stop-arrived list.
	 */
	transient Vector<StatusChangedListener> m_statusChangedListener;

	/**
	 * 添加飞行状态改变的监听器
	 */
	public synchronized void addStatusChangedListener(StatusChangedListener l) {
		if (m_statusChangedListener == null) {
			m_statusChangedListener = new Vector<StatusChangedListener>();
		}
		if (!m_statusChangedListener.contains(l)) {
			m_statusChangedListener.add(l);
		}
	}


	public synchronized void removeStatusChangedListener(StatusChangedListener l) {
		if (m_statusChangedListener != null && m_statusChangedListener.contains(l)) {
			m_statusChangedListener.remove(l);
		}
	}


	protected void fireStatusChanged(StatusChangedEvent event) {
		if (m_statusChangedListener != null) {
			Vector listeners = m_statusChangedListener;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((StatusChangedListener) listeners.elementAt(i)).statusChanged(event);
			}
		}
	}

	/**
	 * Created lazily on the first add; notified by each of the four setters.
	 */
	transient Vector<PropertiesChangedListener> m_propertiesChangedListener;
	/**
	 * 添加飞行管理器属性改变的监听器
	 */
	public synchronized void addPropertiesChangedListener(PropertiesChangedListener l) {
		if (m_propertiesChangedListener == null) {
			m_propertiesChangedListener = new Vector<PropertiesChangedListener>();
		}
		if (!m_propertiesChangedListener.contains(l)) {
			m_propertiesChangedListener.add(l);
		}
	}


	public synchronized void removePropertiesChangedListener(PropertiesChangedListener l) {
		if (m_propertiesChangedListener != null && m_propertiesChangedListener.contains(l)) {
			m_propertiesChangedListener.remove(l);
		}
	}


	protected void firePropertiesChanged(PropertiesChangedEvent event) {
		if (m_propertiesChangedListener != null) {
			Vector listeners = m_propertiesChangedListener;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((PropertiesChangedListener) listeners.elementAt(i)).propertiesChanged(event);
			}
		}
	}
}

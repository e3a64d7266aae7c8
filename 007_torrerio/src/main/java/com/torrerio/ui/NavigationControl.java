/*
 * Shows, hides and reports the scene navigation bar by passing the native handle of the owning
 * SceneControl's scene to native calls, after checking that the handle is live.
 */
package com.torrerio.ui;

/**
 * 此类用于提供导航系统对象.
 */
public class NavigationControl {

	private SceneControl m_sceneControl;

	NavigationControl(SceneControl sceneControl) {
		m_sceneControl = sceneControl;
	}

	/**
	set将导航条状态设置为可见或是不可见状态
	 */
	public void setVisible(boolean value) {
		long sceneHandle = InternalHandle.getHandle(m_sceneControl.getScene());
		// A zero handle means the scene has been disposed, so the call fails with a localized
		// IllegalStateException instead of reaching native code.
		if (sceneHandle == 0) {
			String resource = InternalRealspaceResource.loadString("sceneHandle", "Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
			throw (new IllegalStateException(resource));
		}
		NavigationControlNative.jni_SetVisible(sceneHandle, value);
	}

	/**
    get 判断导航条是否显示
	@return true表示导航条处于可见，否则处于不可见状态
	 */
	public boolean isVisible() {
		boolean visible = false;
		long sceneHandle = InternalHandle.getHandle(m_sceneControl.getScene());
		if (sceneHandle == 0) {
			String resource = InternalRealspaceResource.loadString("sceneHandle", "Handle_ObjectHasBeenDisposed", "ui_realspace_resources");
			throw (new IllegalStateException(resource));
		}
		visible = NavigationControlNative.jni_GetVisible(sceneHandle);
		return visible;
	}
}

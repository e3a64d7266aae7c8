/*
 * Controls a scene's ocean, namely its visibility and a boundary texture, by forwarding to
 * SceneNative with the native handle of the Scene it was built with. The handle is read fresh on
 * each call, and a zero handle throws IllegalStateException before any native call.
 */
package com.torrerio.realspace;

import com.torrerio.data.Rectangle2D;

import java.awt.Color;

/**
 * 一个SuperMap::RealSpace::Ocean类对象一般由Scene的成员获得
 * 操作海洋
 * 
 *
 */
public class Ocean {

	/**
	 * Set once by the constructor; every method reads this scene's handle again instead of caching
	 * it.
	 */
	private Scene m_scene;

	Ocean(Scene scene) {
		m_scene = scene;
	}

	/**
	 * 设置海洋是否可见
	 * 
	 * @param value
	 *            海洋是否可见
	 */
	public void setVisible(boolean value) {
		// Read on every call, so a scene disposed after this Ocean was created is caught here.
		long sceneHandle = InternalHandle.getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource
					.loadString("sceneHandle", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		SceneNative.jni_SetOceanVisible(sceneHandle, value);
	}

	/**
	 * 获取海洋是否可见
	 * 
	 * @return 海洋是否可见
	 */
	public boolean isVisible() {
		long sceneHandle = InternalHandle.getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource
					.loadString("sceneHandle", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		return SceneNative.jni_IsOceanVisible(sceneHandle);
	}

	/**
	 * 设置海洋范围纹理图
	 * 
	 * @param strTexPath
	 *            纹理文件路径
	 * @param rectTexBounds
	 *            纹理范围
	 * @param transparentColor
	 *            透明掩膜的颜色
	 */
	public void setBoundaryTexture(String strTexPath, Rectangle2D rectTexBounds, Color transparentColor) {
		long sceneHandle = InternalHandle.getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource
					.loadString("sceneHandle", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		// 颜色按 R | G<<8 | B<<16 打包
		int transColor = transparentColor.getRed() | (transparentColor.getGreen() << 8)
				| (transparentColor.getBlue() << 16);
		// The bounds go to native code as an array in left, bottom, right, top order, the order
		// these four assignments produce.
		double dblTexBounds[] = new double[4];
		dblTexBounds[0] = rectTexBounds.getLeft();
		dblTexBounds[1] = rectTexBounds.getBottom();
		dblTexBounds[2] = rectTexBounds.getRight();
		dblTexBounds[3] = rectTexBounds.getTop();

		// The packed color carries no alpha, so pure blue (0,0,255) is sent as 0xFF0000 and pure
		// red as 0x0000FF; a null color or bounds throws NullPointerException before this call.
		SceneNative.jni_SetOceanBoundaryTexture(sceneHandle, strTexPath, dblTexBounds, transColor);
	}

}

/*
 * Reads and writes the underground settings of a Scene, namely its visibility and its depth,
 * through the scene's native handle. The class holds no handle of its own. Each method reads the
 * scene's handle on every call and throws IllegalStateException when it is zero, so a disposed
 * scene is detected by all four methods.
 */
package com.torrerio.realspace;

/**
 * <p>Title:底层设置模块类</p>
 *
 * <p>Description:地下场景模式的底层设置模块。该类包括了对底层的可见性和深度的设置</p>
 */
public class Underground {
    
    //场景对象
    private Scene m_scene;

    Underground(Scene scene) {
        m_scene = scene;
    }

    /**
     * 底层是否可见；
     *
     * @return 是否可视
     */
    public boolean isVisible() {
        // The handle is fetched on each call rather than cached at construction, so a later
        // disposal of the scene is seen here.
        long hSuperMapObj = InternalHandle.getHandle(m_scene);
        if (hSuperMapObj == 0) {
            String s = InternalResource.loadString("isVisible()",
                    "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(s);
        }
        return SceneNative.jni_IsUndergroundVisible(hSuperMapObj);
    }

    /**
     * 底层是否可见；
     *
     * @param value 是否可视
     */
    public void setVisible(boolean value) {
        long hSuperMapObj = InternalHandle.getHandle(m_scene);
        if (hSuperMapObj == 0) {
            String s = InternalResource.loadString("setVisible(boolean value)",
                    "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(s);
        }
        SceneNative.jni_SetUndergroundVisible(hSuperMapObj, value);
    }

    /**
     * 底层的可视深度；
     * @return 深度
     */
    public double getDepth() {
        long hSuperMapObj = InternalHandle.getHandle(m_scene);
        if (hSuperMapObj == 0) {
            String s = InternalResource.loadString("getDepth()",
                    "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(s);
        }
        return SceneNative.jni_GetUndergroundDepth(hSuperMapObj);
    }

    /**
     * 底层的可视深度；
     * @param value 深度
     */
    public void setDepth(double value) {
        long hSuperMapObj = InternalHandle.getHandle(m_scene);
        if (hSuperMapObj == 0) {
            String s = InternalResource.loadString("setDepth(double value)",
                    "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(s);
        }
        // Depth must be non-negative. A depth of 0 is passed to native, while -1 throws
        // IllegalArgumentException after the handle check.
        if (value < 0) {
            String s = InternalResource.loadString("setDepth(double value)",
                    "Argument_ShouldBePositive",
                    "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        SceneNative.jni_SetUndergroundDepth(hSuperMapObj, value);
    }

}

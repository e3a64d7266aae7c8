/*
 * Exposes the atmosphere display and its swipe effect for one scene by forwarding each get or set
 * to a native scene call. Each method first reads the scene's native handle and throws
 * IllegalStateException when it is 0, so calls work only while the scene is alive. Apart from the
 * scene reference, no state is kept on the Java side.
 */
package com.torrerio.realspace;

import com.torrerio.data.Rectangle2D;

/** 
 大气效果设置类
*/
public class Atmosphere {
    
    /**
     * This is the owning scene. The handle is read from it on every call instead of being cached,
     * so a disposed scene is detected at the next call.
     */
    private Scene m_scene = null;
    
    /**
     * The constructor is package-private, so only code in this package creates instances, and it
     * supplies the scene.
     */
    Atmosphere(Scene scene)
    {
    	m_scene = scene;
    }

    /**
	设置是否显示大气效果
	*/

    public void setVisible(boolean value)
    {
        // A handle of 0 marks a disposed scene, and the same guard is repeated before every native
        // call below.
        long handle = InternalHandle.getHandle(m_scene);
        if (handle == 0)
        {
            throw new IllegalStateException(InternalResource.loadString("sceneHandle", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }
		SceneNative.jni_SetAtmosphereVisible(handle,value);
        
    }

    /**
	获取一个bool型的值，该值表示是否显示大气效果，它的值为true或false，true表示显示大气，false表示不显示大气效果

	*/

     public boolean isVisible()
    {
        long handle = InternalHandle.getHandle(m_scene);
        if (handle == 0)
        {
            throw new IllegalStateException(InternalResource.loadString("sceneHandle", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }
        return SceneNative.jni_IsAtmosphereVisible(handle);
		
    }

    /**
	设置是否支持大气效果的卷帘效果
	*/

    public void setSwipeEnable(boolean value)
    {
        long handle = InternalHandle.getHandle(m_scene);
        if (handle == 0)
        {
            throw new IllegalStateException(InternalResource.loadString("sceneHandle", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }
		SceneNative.jni_SetAtmosphereSwipeEnable(handle,value);
    }

    /**
	获取一个boolean值，该值表示是否支持大气的卷帘效果
	*/

    public boolean isSwipeEnable()
    {
        long handle = InternalHandle.getHandle(m_scene);
        if (handle == 0)
        {
            throw new IllegalStateException(InternalResource.loadString("sceneHandle", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

		return SceneNative.jni_IsAtmosphereSwipeEnable(handle);
    }

    /**
	获取卷帘效果的范围
	*/

    public Rectangle2D getSwipeRegion()
    {
        long handle = InternalHandle.getHandle(m_scene);
        if (handle == 0)
        {
            throw new IllegalStateException(InternalResource.loadString("sceneHandle", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

		// The native call fills these four slots, which are passed in the same order to the
		// Rectangle2D constructor.
		double []rect = new double[4];
		SceneNative.jni_GetAtmosphereSwipeRegion(handle,rect);
		return new Rectangle2D(rect[0],rect[1],rect[2],rect[3]);
    }

    /**
	设置卷帘效果的区域
	*/

    public void setSwipeRegion(Rectangle2D rec)
    {
        long handle = InternalHandle.getHandle(m_scene);
        if (handle == 0)
        {
            throw new IllegalStateException(InternalResource.loadString("sceneHandle", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

		// The region is sent as left, bottom, right, top. A null rec throws NullPointerException
		// here, after the handle check.
		SceneNative.jni_SetAtmosphereSwipeRegion(handle,rec.getLeft(),rec.getBottom(),rec.getRight(),rec.getTop());
    }
}

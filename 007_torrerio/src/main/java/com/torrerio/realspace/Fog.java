/*
 * Wraps a native fog object with its mode, color, density, start and end distances, and enable
 * flag. The mode is cached in a Java field: getFogMode reads the cache, setFogMode writes both the
 * cache and the native side, and setEnable sends the cached mode's native value along with the
 * flag. Density and both distances are clamped to the range 0 to 1 before they reach native code.
 * The public constructor creates a disabled EXP fog with density 1.0, while the handle constructor
 * reads the mode from an existing native object.
 */
package com.torrerio.realspace;

import java.awt.Color;

/**
 * 
 * Fog类
 *
 */
public class Fog extends InternalHandleDisposable {
	
	/**
	 * Cached mode; setEnable reads it, so it must be set before setEnable is first called.
	 */
	private FogMode m_fogMode;
	
    /**
     * 构造一个雾效对象
     */
	
	public Fog() {
		setHandle(FogNative.jni_New(), true);
		// The mode is assigned before setEnable, because setEnable passes this field's native
		// value on.
		m_fogMode = FogMode.EXP;
		setEnable(false);
		setDensity(1.0);
	}
	
	/**
     * 通过JNI返回的句柄构造一个雾效对象
     *
     * @param handle JNI返回的句柄
     */
	Fog(long handle){
		// Reads the mode from the raw handle before it is stored: codes 0 and 1 map to EXP, 2 to
		// EXP2 and 3 to LINEAR.
		switch (FogNative.jni_GetFogMode(handle)) {
		case 0:
		case 1:
			m_fogMode = FogMode.EXP;
			break;
		case 2:
			m_fogMode = FogMode.EXP2;
			break;
		case 3:
			m_fogMode = FogMode.LINEAR;
			break;
		default:
			break;
		}
		setHandle(handle, false);
	}
	
	/**
     * 雾气附加到物体的方式。
     */
	public FogMode getFogMode() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getFogMode()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
			
		return m_fogMode;
	}

	public void setFogMode(FogMode value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("setFogMode(value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		
		// Null is rejected before the assignment, so the cached mode and the native mode stay in
		// step.
		if(value == null){
			String message = InternalResource.loadString("value", "Global_ArgumentNull", "realspace_resources");
			throw new IllegalArgumentException(message);
		}
		m_fogMode = value;
		// The FogMode constants carry the native values 1, 2 and 3 for EXP, EXP2 and LINEAR.
		int nativeResult = InternalEnum.getUGCValue(value);
		FogNative.jni_SetFogMode(getHandle(), nativeResult);
		 
	}
	
	/**
     * 获取或设置雾气的颜色
     *
     */
	public Color getColor() {
		if (getHandle() == 0L) {
		    String message = InternalResource.loadString("getColor()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
		    throw new IllegalStateException(message);
		}

		// Passing true keeps the alpha bits of the packed int; for example, 0x80FF0000 yields red
		// with alpha 128.
		return new Color(FogNative.jni_GetColor(getHandle()), true);
	}
	
	public void setColor(Color value) {
		if (getHandle() == 0L) {
		    String message = InternalResource.loadString("setColor(Color value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
		    throw new IllegalStateException(message);
		}
		
		// getRGB packs alpha as well as red, green and blue, so alpha survives a set followed by a
		// get.
		FogNative.jni_SetColor(getHandle(), value.getRGB());
	}
	
	  /**
     * 获取或设置雾气的密度。该值越小，雾越少;
     *  该值越大，雾越多;(取值范围0~1)
     */

	public double getDensity() {
		if (getHandle() == 0L) {
		    String message = InternalResource.loadString("getDensity()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
		    throw new IllegalStateException(message);
		}

		return FogNative.jni_GetDensity(getHandle());
	}

	public void setDensity(double value) {
		if (getHandle() == 0L) {
		    String message = InternalResource.loadString("setDensity(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
		    throw new IllegalStateException(message);
		}

        // Out-of-range values are clamped rather than rejected: -0.5 is stored as 0.0, and 1.7 as
        // 1.0.
        if(value < 0.0){
        	value = 0.0;
       }
        
        if(value > 1.0){
        	value = 1.0;
        }
		
        FogNative.jni_SetDensity(getHandle(), value);
	}
	
	 /**
     * 获取或设置雾气起始点。该值越小，点越靠近近剪切面
     *  该值越大，点越靠近远剪切面(取值范围0~1)
     *  只要EndDistance大于StartDistance即可，不论大小，就会有线性雾效
     */

	public double getStartDistance() {
		if (getHandle() == 0L) {
		    String message = InternalResource.loadString("getStartDistance()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
		    throw new IllegalStateException(message);
		}

		return FogNative.jni_GetStartDistance(getHandle());
	}

	public void setStartDistance(double value) {
		if (getHandle() == 0L) {
		    String message = InternalResource.loadString("setStartDistance(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
		    throw new IllegalStateException(message);
		}
		
        // The start distance is clamped to 0 to 1 in the same way as density.
        if(value < 0.0){
        	value = 0.0;
        }
        if(value > 1.0){
        	value = 1.0;
        }
		
		FogNative.jni_SetStartDistance(getHandle(), value);
	}
	
	/**
	 * 获取或设置雾气结束点。该值越小，点越靠近近剪切面
	 *  该值越大，点越靠近远剪切面(取值范围0~1)
	 *   只要EndDistance大于StartDistance即可，不论大小，就会有线性雾效
	 */

public double getEndDistance() {
	if (getHandle() == 0L) {
	    String message = InternalResource.loadString("getEndDistance()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
	    throw new IllegalStateException(message);
	}

	return FogNative.jni_GetEndDistance(getHandle());
}

public void setEndDistance(double value) {
	if (getHandle() == 0L) {
	    String message = InternalResource.loadString("setEndDistance(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
	    throw new IllegalStateException(message);
	}
	
    // The end distance is clamped on its own; nothing here compares it with the start distance.
    if(value < 0.0){
    	value = 0.0;
   }
    
    if(value > 1.0){
    	value = 1.0;
    }
	
	FogNative.jni_SetEndDistance(getHandle(), value);
}

/**
 * 获取或设置是否启用雾效
 */
public boolean isEnable() {
	if (getHandle() == 0L) {
	    String message = InternalResource.loadString("isEnable()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
	    throw new IllegalStateException(message);
	}

	return FogNative.jni_GetIsEnable(getHandle());
}

public void setEnable(boolean value) {
	if (getHandle() == 0L) {
	    String message = InternalResource.loadString("setEnable(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
	    throw new IllegalStateException(message);
	}
	
	// The cached mode travels with the flag, so the native side receives the mode on every enable
	// or disable.
	int nativeResult = InternalEnum.getUGCValue(m_fogMode);
	FogNative.jni_SetIsEnable(getHandle(), nativeResult, value);
}

	public String toString() {
		// Builds the string from the public getters, so calling it on a disposed fog throws
		// IllegalStateException.
		StringBuffer sb = new StringBuffer();
		sb.append("{");

		sb.append("Color=");

		Color color = getColor();
		sb.append(color.getClass().getName() + "[" + "r=" + color.getRed() + ",g=" + color.getGreen() + ",b=" + color.getBlue() + ",a=" + color.getAlpha() + "]");
		sb.append(",Density=");
		sb.append(getDensity());
		sb.append(",EndDistance=");
		sb.append(getEndDistance());
		sb.append(",IsEnabled=");
		sb.append(isEnable());
		sb.append(",Mode=");
		sb.append(getFogMode());
		sb.append(",StartDistance=");
		sb.append(getStartDistance());
		sb.append("}");

		return sb.toString();
	}

	

    /**
     * 释放当前雾效对象使用的非托管资源。
     */
    public void dispose() {
		// An object that is not disposable throws here, before any native deletion.
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "realspace_resources");
			throw new UnsupportedOperationException(message);
		}
		if (getHandle() != 0L) {
			FogNative.jni_Delete(getHandle());

			clearHandle();
		}
	}

	@Override
     protected void clearHandle() {
		setHandle(0);
	}
	
	/**
	 * Package-level factory that wraps an existing native handle through the handle constructor.
	 */
	static final Fog createInstance(long handle) {
		return new Fog(handle);
	}

}

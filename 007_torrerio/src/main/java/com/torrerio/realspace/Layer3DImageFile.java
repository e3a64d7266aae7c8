/*
 * Exposes image display settings of a native layer: transparency rate, a transparent colour with
 * its tolerance, and multi-resolution rendering. Every accessor works the same way. It rejects a
 * zero handle, then rejects a layer that is not in the list returned by its collection's
 * getLayersList. Only then does it forward the call to Layer3DNative. Besides the inherited handle
 * and owner there is no state of its own, so values always come fresh from the native layer.
 */
package com.torrerio.realspace;

import java.awt.Color;

/**
 * <p>影像图层类</p>
 *
 */
public class Layer3DImageFile extends Layer3D {

	/**
	 * Wraps an existing native layer handle under the given collection; no native object is
	 * created.
	 */
	Layer3DImageFile(long swigCPtr, Layer3Ds Layer3Ds)
	{
		super(swigCPtr, Layer3Ds);
	}
	/**
	 * <p>返回影像的透明度</p>
	 * 
	 * @return int
	 */
	public int getOpaqueRate() {
		
		if (this.getHandle() == 0) {
			throw new IllegalStateException(
					InternalResource.loadString("getOpaqueRate()", "Global_OwnerHasBeenDisposed", "realspace_resources"));
		}
		// The membership test rejects a layer that was taken out of its collection even though its
		// handle is still nonzero.
		if (this.getLayer3Ds().getLayersList().indexOf(this) == -1) {
			throw new IllegalStateException(
					InternalResource.loadString("getOpaqueRate()", "Global_OwnerHasBeenDisposed", "realspace_resources"));
		}
		return Layer3DNative.jni_GetOpaqueRate(this.getHandle());
	}
	
	/**
	 * <p>设置影像的透明度</p>
	 * 
	 * @param value
	 */
	public void setOpaqueRate(int value) {
		
		if (this.getHandle() == 0) {
			throw new IllegalStateException(
					InternalResource.loadString("setOpaqueRate()", "Global_OwnerHasBeenDisposed", "realspace_resources"));
		}
		if (this.getLayer3Ds().getLayersList().indexOf(this) == -1) {
			throw new IllegalStateException(
					InternalResource.loadString("setOpaqueRate()", "Global_OwnerHasBeenDisposed", "realspace_resources"));
		}
		// The value is passed on without a range check on this side.
		Layer3DNative.jni_SetOpaqueRate(this.getHandle(), value);
	}

	
	/**
	 * <p>返回影像是否透明</p>
	 * 
	 * @return boolean
	 */
	public boolean isTransparent() {
		if (this.getHandle() == 0) {
			throw new IllegalStateException(
					InternalResource.loadString("isTransparent()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if (this.getLayer3Ds().getLayersList().indexOf(this) == -1) {
			throw new IllegalStateException(
					InternalResource.loadString("isTransparent()", "Global_OwnerHasBeenDisposed", "realspace_resources"));
		}
		return Layer3DNative.jni_IsTransparent(this.getHandle());
	}
	
	/**
	 * <p>设置影像是否透明</p>
	 * 
	 * @param transparent
	 */
	public void setTransparent(boolean transparent) {
		
		if (this.getHandle() == 0) {
			throw new IllegalStateException(
					InternalResource.loadString("setTransparent(boolean transparent)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if (this.getLayer3Ds().getLayersList().indexOf(this) == -1) {
			throw new IllegalStateException(
					InternalResource.loadString("setTransparent(boolean transparent)", "Global_OwnerHasBeenDisposed", "realspace_resources"));
		}
		// Whether pixels of the transparent colour are hidden is decided natively from this flag
		// together with the colour and tolerance.
		Layer3DNative.jni_SetTransparent(this.getHandle(), transparent);
	}

	
	/**
	 * <p>返回影像的透明色</p>
	 * 
	 * @return Color
	 */
	public Color getTransparentColor() {
		
		if (this.getHandle() == 0) {
			throw new IllegalStateException(
					InternalResource.loadString("getTransparentColor()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if (this.getLayer3Ds().getLayersList().indexOf(this) == -1) {
			throw new IllegalStateException(
					InternalResource.loadString("getTransparentColor()", "Global_OwnerHasBeenDisposed", "realspace_resources"));
		}
		// Color(int) reads the low 24 bits as red, green and blue and sets alpha to 255, so any
		// alpha held natively is not returned.
		return new Color(Layer3DNative.jni_GetTransparentColor(this.getHandle()));
	}
	
	/**
	 * <p>设置影像的透明色</p>
	 * 
	 * @param color
	 */
	public void setTransparentColor(Color color) {
		
		if (this.getHandle() == 0) {
			throw new IllegalStateException(
					InternalResource.loadString("setTransparentColor(Color color)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if (this.getLayer3Ds().getLayersList().indexOf(this) == -1) {
			throw new IllegalStateException(
					InternalResource.loadString("setTransparentColor(Color color)", "Global_OwnerHasBeenDisposed", "realspace_resources"));
		}
		// getRGB packs alpha into the top byte, so the native side receives the colour's alpha as
		// well as red, green and blue.
		Layer3DNative.jni_SetTransparentColor(this.getHandle(), color.getRGB());
	}

	
	/**
	 * <p>返回影像的透明色容限，取值 0~255</p>
	 * 
	 * @return int
	 */
	public int getTransparentColorTolerance() {
		if (this.getHandle() == 0) {
			throw new IllegalStateException(
					InternalResource.loadString("setTransparentColor(Color color)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if (this.getLayer3Ds().getLayersList().indexOf(this) == -1) {
			throw new IllegalStateException(
					InternalResource.loadString("setTransparentColor(Color color)", "Global_OwnerHasBeenDisposed", "realspace_resources"));
		}
		// Returns the stored tolerance; the setter limits it to 0 to 255.
		return Layer3DNative.jni_GetTransparentColorTolerance(this.getHandle());
	}
	
	/**
	 * <p>设置影像的透明色容限，取值 0~255。</p>
	 * 
	 * @param colorTolerance
	 */
	public void setTransparentColorTolerance(int colorTolerance) {
		
		// The range check runs before the handle check, so a value such as 256 or -1 fails even on
		// a disposed layer; 0 and 255 are accepted.
		if((colorTolerance<0)||(colorTolerance>255))
		{
			throw new IllegalStateException(
				InternalResource.loadString("setTransparentColorTolerance(int colorTolerance)", "TransparentColorTolerance_ShouldBetween0And255", "realspace_resources"));
		}
		if (this.getHandle() == 0) {
			throw new IllegalStateException(
					InternalResource.loadString("setTransparentColorTolerance(int colorTolerance)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if (this.getLayer3Ds().getLayersList().indexOf(this) == -1) {
			throw new IllegalStateException(
					InternalResource.loadString("setTransparentColorTolerance(int colorTolerance)", "Global_OwnerHasBeenDisposed", "realspace_resources"));
		}
		Layer3DNative.jni_SetTransparentColorTolerance(this.getHandle(), colorTolerance);
	}
	
	
	/**
	 * <p>返回影像图层是否支持多分辨率渲染</p>
	 * 
	 * @return boolean
	 */
	public boolean isRenderingWithMultiResolution()
	{
		if (this.getHandle() == 0) {
			throw new IllegalStateException(
					InternalResource.loadString("isRenderingWithMultiResolution()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if (this.getLayer3Ds().getLayersList().indexOf(this) == -1) {
			throw new IllegalStateException(
					InternalResource.loadString("isRenderingWithMultiResolution()", "Global_OwnerHasBeenDisposed", "realspace_resources"));
		}
		// Reads the native multi-resolution rendering flag after the same handle and membership
		// checks.
		return Layer3DNative.jni_IsRenderingWithMultiResolution(this.getHandle());
	}
	
	/**
	 * <p>设置影像图层是否支持多分辨率渲染</p>
	 * 
	 * @param renderingWithMultiResolution
	 */
	public void setRenderingWithMultiResolution(boolean renderingWithMultiResolution)
	{
		if (this.getHandle() == 0) {
			throw new IllegalStateException(
					InternalResource.loadString("setRenderingWithMultiResolution(boolean renderingWithMultiResolution)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if (this.getLayer3Ds().getLayersList().indexOf(this) == -1) {
			throw new IllegalStateException(
					InternalResource.loadString("setRenderingWithMultiResolution(boolean renderingWithMultiResolution)", "Global_OwnerHasBeenDisposed", "realspace_resources"));
		}
		// Forwards the flag once the layer has passed both checks.
		Layer3DNative.jni_SetRenderingWithMultiResolution(this.getHandle(), renderingWithMultiResolution);
	}

}

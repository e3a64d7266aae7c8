/*
 * Wraps a native texture object held through an inherited handle and moves pixel data between it
 * and java.awt BufferedImage. Every public method other than the constructors first checks that
 * the handle is nonzero. If it is zero, the method throws with a resource-loaded message, so a
 * call after dispose fails before reaching native code. setData flattens an image into an int
 * array for the native side. getData rebuilds an image from native bytes, with width, height and
 * channel count returned through an out array, and then returns a vertically flipped copy.
 */
package com.torrerio.data;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class TextureData extends InternalHandleDisposable {
	/**
	 * Builds a new native texture from the existing one at srchandle via jni_New2; a zero source
	 * handle is rejected before any native call.
	 */
	protected TextureData(long srchandle) {
		if (srchandle==0) {
			String message = null;
			message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		setHandle(TextureDataNative.jni_New2(srchandle),true);
	}
	
	public TextureData() {
		setHandle(TextureDataNative.jni_New(),true);
	}
	
	public TextureData(String name){
		long handle = TextureDataNative.jni_New();
		TextureDataNative.jni_setName(handle, name);
		setHandle(handle, true);
	}
	
	public void dispose(){
		if ( this.getHandle()==0) {
			String message = null;
			message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		// The native object is deleted before clearHandle, so the handle value can still be passed
		// to jni_Delete.
		TextureDataNative.jni_Delete(getHandle());
		clearHandle();
	}
	
	public boolean fromFile(String filepath) {
		if (getHandle() == 0) {
			String exceptionMessage = null;
			exceptionMessage = InternalResource.loadString("TextureData", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		return TextureDataNative.jni_FromFile(getHandle(), filepath);
	}
	
	public void setName(String value){
		if (getHandle() == 0) {
			String exceptionMessage = null;
			exceptionMessage = InternalResource.loadString("TextureData", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		TextureDataNative.jni_setName(getHandle(), value);
	}
	
	public String getName(){
		if (getHandle() == 0) {
			String exceptionMessage = null;
			exceptionMessage = InternalResource.loadString("TextureData", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		return TextureDataNative.jni_getName(getHandle());
	}
	
	public int getWidth() {
		if (getHandle() == 0) {
			String exceptionMessage = null;
			exceptionMessage = InternalResource.loadString("TextureData", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		return TextureDataNative.jni_GetWidth(getHandle());
	}
	
	public int getHeight() {
		if (getHandle() == 0) {
			String exceptionMessage = null;
			exceptionMessage = InternalResource.loadString("TextureData", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		return TextureDataNative.jni_GetHeight(getHandle());
	}
	
	public void setData(BufferedImage value){
		if (getHandle() == 0) {
			String exceptionMessage = null;
			exceptionMessage = InternalResource.loadString("TextureData", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		if (value == null) {
			String exceptionMessage = null;
			exceptionMessage = InternalResource.loadString("value", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		
		int width = value.getWidth();
		int height = value.getHeight();	
		// Pixels are stored row-major at index j*width+i, so in a 3-wide image the pixel at column
		// 2, row 1 lands at index 5; each entry is the default-sRGB ARGB int returned by getRGB.
		int[] rgbData = new int[width*height];
		
		int rgb0;
		for (int j = 0; j < height; j++) {
			int index = j*width;
			for (int i = 0; i < width; i++) {
				rgb0 = value.getRGB(i, j);
				rgbData[index + i] = rgb0;
			}
		}

		TextureDataNative.jni_SetData(getHandle(),rgbData,width,height);
	}
	
	public BufferedImage getData(){
		if (getHandle() == 0) {
			String exceptionMessage = null;
			exceptionMessage = InternalResource.loadString("TextureData", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		// jni_GetData fills sizeinfo with width, height and bytes per pixel, in that order.
		int[] sizeinfo = new int[3];
		byte[] rgb = TextureDataNative.jni_GetData(getHandle(), sizeinfo);
		BufferedImage bImg = null;
		int width = sizeinfo[0];
		int height = sizeinfo[1];
		int rgbCount = sizeinfo[2];
		
		// With a zero width or height, bImg stays null, the loops below do not run, and the method
		// returns null.
		if(rgb != null && width > 0 && height > 0)
		{
			bImg = new BufferedImage(width,height,BufferedImage.TYPE_4BYTE_ABGR);
		}
		
		int rgbIndex = 0;
		for(int j = 0;j < height;j++)
		{
			for(int i = 0;i < width;i++)
			{
				int pixel = 0; 
				// Byte offset of pixel (i, j) in the packed buffer; with width 4 and 4 bytes per
				// pixel, pixel (1, 2) starts at 2*4*4 + 1*4 = 36.
				rgbIndex = (j * width * rgbCount) + (i * rgbCount);
				if(rgbCount == 3)
				{
					// Three-byte pixels are read as red, green and blue, and are given full alpha
					// 255.
					Color color = new Color(rgb[rgbIndex] & 0xFF,rgb[rgbIndex+1] & 0xFF,rgb[rgbIndex+2] & 0xFF,255);
					pixel = color.getRGB();
				}
				else
				{
					int a = rgb[rgbIndex+3] & 0xFF;
					int b = rgb[rgbIndex+2] & 0xFF;
					int g = rgb[rgbIndex+1] & 0xFF;
					int r = rgb[rgbIndex] & 0xFF;
					// Color receives byte 2 as red, byte 1 as green and byte 0 as blue, so
					// four-byte pixels are read in B, G, R, A order, with byte 3 as alpha.
					Color color = new Color(b,g,r,a);
					pixel = color.getRGB();
				}
				bImg.setRGB(i, j, pixel);
			}
		}
					
		// Copy into a vertically flipped image
		BufferedImage buffer = null;
		if(bImg != null)
		{
			buffer = new BufferedImage(width,height,bImg.getColorModel().getTransparency());
			Graphics2D gt = buffer.createGraphics();
			// The x range is reversed in both the source and the destination, which cancels out.
			// Source y runs 0 to height into destination y height to 0, so only the rows are
			// swapped.
			gt.drawImage(bImg, width, height, 0, 0, width, 0, 0, height, null);
			gt.dispose();
		}
		return buffer;
		
	}
	
	/**
	 * Creates a TextureData that copies the native texture at handle, through the protected
	 * constructor.
	 */
	protected static TextureData internalCreateInstance(long handle) {
		return new TextureData(handle);
	}
}

/*
 * GeoPicture wraps a native picture geometry that it reaches only through a long handle. Its
 * constructors check the sizes, and for file input that the file exists, then pass either a file
 * path or a row-major array of pixels to GeoPictureNative. They register the returned handle with
 * setHandle, marking it disposable or not. Every accessor first checks that the handle is nonzero
 * and then delegates to a matching native getter or setter, so state lives on the native side.
 * Pixel data crosses the boundary as flat int arrays with separate pixel width and height, and
 * dispose frees the native object only for disposable wrappers.
 */
package com.torrerio.data;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * <p>
 * 图片对象几何类， 该类的对象用来指定具体的图片对象。GeoPicture 的几何信息由指定的图片的宽度和高度以及位置来决定的。
 * </p>
 * <p>
 * 在 GeoPictrue 中， 您可以：
 * </p>
 * <ul>
 * <li>设置/获取图片的图像。</li>
 * <li>获取/设置图片的旋转角度。</li>
 * <li>设置/获取图片的宽度。</li>
 * <li>设置/获取图片的高度。</li>
 * <li>设置/获取图片的位置。</li>
 * </ul>
 * 
 */
public class GeoPicture extends Geometry{
	/**
     * 使用指定的参数构造一个图片对象的实例。
     * 
     * @param image 指定的图像。
     * @param center  指定的图片位置，为图片的中心点。
     * @param width 指定的图片宽度。
     * @param height 指定的图片高度。
     * @param angle 图片的旋转角度。
     */
	public GeoPicture(BufferedImage image, Point2D center, double width, double height, double angle)
	{
		// Sizes are checked before any pixel is read, and the message names the offending
		// parameter, "width" or "height".
		if(width <= 0)
        {
        	String message = InternalResource.loadString("width", 
                    "GeoPicture_WidthShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
        }

        if(height <= 0 )
        {
        	String message = InternalResource.loadString("height", 
                    "GeoPicture_HeightShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
        }
		// Pixels are flattened row by row at index i*width1+j; in a 3-pixel-wide image the pixel
		// at x=2, y=1 lands at index 5. getRGB yields one packed ARGB int per pixel.
		int width1 = image.getWidth();
		int height1 = image.getHeight();
		int[] imagedata= new int[width1*height1];
		for(int i=0;i<height1;i++){
			for(int j=0;j<width1;j++){
				imagedata[i*width1+j] = image.getRGB(j, i);
			}
		}
		// The native side receives the geometric size (width, height) and, separately, the pixel
		// size (width1, height1) it needs to read the flat array; true marks the handle as owned
		// by this wrapper.
		long handle = GeoPictureNative.jni_New3(imagedata,center.getX(), center.getY(), width,height,angle, width1,height1);
		setHandle(handle, true);
	}
	/**
	 * 使用指定的参数构造一个图片对象的实例。
	 * 
	 * @param image 指定的图像。
	 * @param bounds 指定的图片的外接矩形。
	 * @param angle 图片的旋转角度。
	 */
	public GeoPicture(BufferedImage image, Rectangle2D bounds, double angle)
	{
		// Both checks read the size of the Rectangle2D, so the messages name "bounds" rather than
		// a width or height argument.
		if (bounds.getWidth() <= 0)
		{
			String message = InternalResource.loadString("bounds", 
                    "GeoPicture_WidthShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
		}
		if (bounds.getHeight() <= 0)
		{
			String message = InternalResource.loadString("bounds", 
                    "GeoPicture_HeightShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
		}
		int width1 = image.getWidth();
		int height1 = image.getHeight();
		int[] imagedata= new int[width1*height1];
		for(int i=0;i<height1;i++){
			for(int j=0;j<width1;j++){
				imagedata[i*width1+j] = image.getRGB(j, i);;
			}
		}
		// The bounds go in as left, right, top, bottom, and the native call depends on that order;
		// the pixel array is built exactly as in the center-based constructor.
		long handle = GeoPictureNative.jni_New4(imagedata,bounds.getLeft(), bounds.getRight(),bounds.getTop(), bounds.getBottom(), angle, width1,height1);
		setHandle(handle, true);
	}
   /**
    * 使用指定的图片文件和参数构造一个图片对象的实例。
    * @param imageFile 指定的图片文件。
    * @param center 指定的图片的中心点。
    * @param width 指定的图片宽度。
    * @param height 指定的图片高度。
    * @param angle 图片的旋转角度。
    */
	public GeoPicture(String imageFile,Point2D center,double width,double height,double angle){
		// Existence is tested in Java before the native call, so a missing path produces a
		// specific message instead of reaching the native loader.
		File file = new File(imageFile);

		if (!file.exists())
        {
            String message = InternalResource.loadString("imageFile", "Global_FileNotExists",
            		"data_resources");
            throw new IllegalArgumentException(message);
        }
        if(width <= 0)
        {
        	String message = InternalResource.loadString("width", 
                    "GeoPicture_WidthShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
        }

        if(height <= 0 )
        {
        	String message = InternalResource.loadString("height", 
                    "GeoPicture_HeightShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
        }
        
        // A zero handle signals that native construction failed, and it is turned into
        // IllegalArgumentException so that no wrapper ever holds a zero handle.
        long handle = GeoPictureNative.jni_New1(imageFile,center.getX(), center.getY(), width,height,angle);
        
        if (handle == 0)
		{
            String message = InternalResource.loadString("GeoPicture(String imageFile, Point2D center, double width," +
            		"double height, double rotation)", "GeoPicture_FailConstruct", "data_resources");
            throw new IllegalArgumentException(message);
		}
		setHandle(handle, true);
	}
	 /**
	  * 使用指定的图片文件和参数构造一个图片对象的实例。
	  * @param imageFile 为指定的图片文件。
	  * @param bounds 为指定的图片的外接矩形。
	  * @param angle 图片的旋转角度。
	  */
	public GeoPicture(String imageFile,Rectangle2D bounds,double angle){
		File file = new File(imageFile);

		if (!file.exists())
        {
            String message = InternalResource.loadString("imageFile", "Global_FileNotExists",
            		"data_resources");
            throw new IllegalArgumentException(message);
        }
		if (bounds.getWidth() <= 0)
		{
			String message = InternalResource.loadString("bounds", 
                    "GeoPicture_WidthShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
		}
		if (bounds.getHeight() <= 0)
		{
			String message = InternalResource.loadString("bounds", 
                    "GeoPicture_HeightShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
		}
		// The same zero-handle check as the center-based file constructor applies here.
		long handle = GeoPictureNative.jni_New2(imageFile,bounds.getLeft(), bounds.getRight(),bounds.getTop(), bounds.getBottom(), angle);
		if (handle == 0)
		{
            String message = InternalResource.loadString("GeoPicture(String imageFile, Rectangle2D bounds, " +
            		"double rotation)", "GeoPicture_FailConstruct", "data_resources");
            throw new IllegalArgumentException(message);
		}
		setHandle(handle, true);	
	}

	/**
	 * 根据指定的图片几何对象，使用 Clone 方法克隆一个新对象。
	 * @param geoPicture 用于克隆对象的图片几何对象。
	 */
	public GeoPicture(GeoPicture geoPicture){
		if (geoPicture == null)
        {
            String message = InternalResource.loadString("geoPicture", "Global_ArgumentNull",
            		"data_resources");
            throw new IllegalArgumentException(message);
        }
        // A zero handle on the source means it has already been disposed, so there is nothing to
        // clone.
        long handleSource = InternalHandle.getHandle(geoPicture);

        if (handleSource == 0)
        {
            String message = InternalResource.loadString("geoPicture", "Global_InvalidConstructorArgument",
            		"data_resources");
            throw new IllegalArgumentException(message);
        }
		
        // The cloned handle is registered as disposable, so this instance owns it apart from the
        // source.
        long handle = GeoPictureNative.jni_Clone(handleSource);
		setHandle(handle, true);
		// This keeps geoPicture referenced until after the native clone, so its handle cannot be
		// released while jni_Clone is still using it.
		InternalHandleDisposable.makeSureNativeObjectLive(geoPicture);		
	}

    /**
     * 默认构造函数
     */
	public GeoPicture(){
		// The native object is created with its defaults and owned by this wrapper.
		long handle = GeoPictureNative.jni_New();
		setHandle(handle, true);
	}

    /**
     * 使用指定的句柄构造一个不可释放的图片对象。
     * @param handle 指定的图片对象句柄。
     */
	GeoPicture(long handle){
		 // false makes the wrapper non-disposable, so a later dispose() throws
		 // UnsupportedOperationException and the native object is left to whoever owns it.
		 setHandle(handle, false);
	}
	
	/**
	 * 获取或设置图片的旋转角度。
	 */
	public double getRotation(){
		// After dispose() sets the handle to 0, this guard turns any further use into
		// IllegalStateException instead of a native call on a freed handle.
		if (getHandle() == 0)
		{
            String message = InternalResource.loadString("GetRotation()", "Handle_ObjectHasBeenDisposed",
            		"data_resources");
            throw new IllegalStateException(message);
		}

		return GeoPictureNative.jni_getAngle(getHandle());
	}
	/**
	 * Unlike width and height, the rotation is passed through with no range check, so any double
	 * reaches the native setter.
	 */
	public void setRotation(double rotation){
		if (getHandle() == 0)
		{
            String message = InternalResource.loadString("SetRotation(double value)", "Handle_ObjectHasBeenDisposed",
            		"data_resources");
            throw new IllegalStateException(message);
		}
		GeoPictureNative.jni_setAngle(getHandle(), rotation);
	}
	/**
	 * 获取或设置图片的宽度。<br>
	 * 图片宽度必须是大于 0 的值。<br>
	 * 设置图片宽度后， 会改变几何对象的范围。
	 */
	public double getWidth(){
		if(getHandle() == 0)
		{
            String message = InternalResource.loadString("GetWidth()", "Handle_ObjectHasBeenDisposed",
            		"data_resources");
            throw new IllegalStateException(message);
		}
		return GeoPictureNative.jni_getWidth(getHandle());
	}
	public void setWidth(double width){
		if (getHandle() == 0)
		{
            String message = InternalResource.loadString("SetWidth(double value)", "Handle_ObjectHasBeenDisposed",
            		"data_resources");
            throw new IllegalStateException(message);
		}

		// The disposed check runs first, so a disposed object given a bad width reports
		// IllegalStateException, not IllegalArgumentException.
		if (width <= 0)
		{
            String message = InternalResource.loadString("value", "GeoPicture_WidthShouldBePositive",
            		"data_resources");
            throw new IllegalArgumentException(message);
		}
		GeoPictureNative.jni_setWidth(getHandle(), width);
	}
	/**
	 * 获取或设置图片的高度。<br>
	 * 图片高度必须大于 0。<br>
	 * 设置图片高度后， 会改变几何对象的范围。
	 */
	public double getHeight(){
		if (getHandle() == 0)
		{
            String message = InternalResource.loadString("GetHeight()", "Handle_ObjectHasBeenDisposed",
            		"data_resources");
            throw new IllegalStateException(message);
		}
		return GeoPictureNative.jni_getHeight(getHandle());
	}
	public void setHeight(double height){
		if (getHandle() == 0)
		{
            String message = InternalResource.loadString("SetHeight(double value)", "Handle_ObjectHasBeenDisposed",
            		"data_resources");
            throw new IllegalStateException(message);
		}
		if (height <= 0)
		{
            String message = InternalResource.loadString("value", "GeoPicture_HeightShouldBePositive",
            		"data_resources");
            throw new IllegalArgumentException(message);
		}
		GeoPictureNative.jni_setHeight(getHandle(), height);
	}
	/**
	 * 获取或设置图片几何对象的位置。
	 */
	public Point2D getCenter(){
		if(getHandle()==0){
            String message = InternalResource.loadString("GetCenter()", "Handle_ObjectHasBeenDisposed",
            		"data_resources");
            throw new IllegalStateException(message);
		}
		// The native call fills this two-element out array, x at index 0 and y at index 1, and it
		// is then copied into a new Point2D.
		double[] x_y = new double[2];
		GeoPictureNative.jni_getCenter(getHandle(),x_y);
		Point2D result = new Point2D(x_y[0],x_y[1]);

		return result;
	}
	public void setCenter(Point2D center){
		if(getHandle()==0){
            String message = InternalResource.loadString("SetCenter(Point2D point2D)", "Handle_ObjectHasBeenDisposed",
            		"data_resources");
            throw new IllegalStateException(message);
		}
		GeoPictureNative.jni_setCenter(getHandle(), center.getX(),center.getY());
	}
	/**
	 * 获取或设置图片几何对象的图像。
	 */
	public BufferedImage getImage(){
		// w_h is an out parameter that the native call fills with the pixel width and height of
		// the returned array.
		int[] w_h = new int[2];
		if(getHandle()==0){
            String message = InternalResource.loadString("GetImage()", "Handle_ObjectHasBeenDisposed",
            		"data_resources");
            throw new IllegalStateException(message);
		}
		
		int[] image = GeoPictureNative.jni_GetImage(getHandle(), w_h, 0);
		BufferedImage bufferedImage = null;
		int width = w_h[0];
		int height = w_h[1];
		// An image is allocated only when the native side returned data and both sizes are
		// positive; with zero sizes the loops below do not run and null is returned. TYPE_INT_BGR
		// has no alpha channel, so setRGB keeps only the colour bits.
		if (image != null && width > 0 && height > 0){
			bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_BGR);
		} 
		// This reads the same row-major layout that setImage and the constructors write, index
		// i*width+j.
		for (int i=0; i< height;i++){
			for(int j=0;j<width;j++){
				bufferedImage.setRGB(j, i, image[i*width + j]);
			}
		}
		
		return bufferedImage;
	}
	public void setImage(BufferedImage value){
		if(getHandle() == 0){
            String message = InternalResource.loadString("setImage(value)", "Handle_ObjectHasBeenDisposed",
            		"data_resources");
            throw new IllegalStateException(message);
		}
		// The image is flattened as in the constructors, and the last argument 0 matches the 0
		// that getImage passes to jni_GetImage.
		int width = value.getWidth();
		int height = value.getHeight();
		int[] data = new int[width*height];
		for(int i=0;i<height;i++){
			for(int j=0;j<width;j++){
				data[i*width+j] = value.getRGB(j, i);
			}
		}
		GeoPictureNative.jni_SetImage(getHandle(), data, width,height,0);
	}

	/**
	 * After the disposed check, the copy constructor is reused, so the returned object owns its
	 * own disposable native handle.
	 */
	@Override
	public GeoPicture clone() {
		if (getHandle() == 0)
		{
            String message = InternalResource.loadString("Clone()", "Handle_ObjectHasBeenDisposed",
            		"data_resources");
            throw new IllegalStateException(message);
		}
		else
		{
			return new GeoPicture(this);
		}
	}	
	/**
	 * 释放对象。
	 */
	@Override
	public void dispose() {
        // Wrappers built from a borrowed handle refuse disposal, since their native object is
        // freed elsewhere.
        if (! getIsDisposable())
        {
            String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
            		"data_resources");
            throw new UnsupportedOperationException(message);
        }

        // A zero handle skips deletion, so calling dispose twice is harmless; after the delete the
        // handle is cleared, and later accessor calls hit their disposed checks.
        if (getHandle() != 0)
        {
        	GeoPictureNative.jni_Delete(getHandle());
            setHandle(0);
            clearHandle();
        }
	}	
}

package com.torrerio.data;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * <p>
 * 填充符号类。
 * </p>
 * 
 * @see Symbol
 */
public class SymbolFill extends Symbol{
	
	/**
	 * Wraps a native handle that this object does not own, so the object cannot be disposed until
	 * ownership is granted elsewhere.
	 */
	SymbolFill(long handle)
	{
		setHandle(handle, false);
	}
	
	/**
	 * <p>
	 * 提供适用于图形的设备环境。在该设备上绘制根据几何对象，Y值轴自下而上。
	 * <p><p>
	 * 对于不同的几何对象类型，根据符号绘图的不用的效果，表1为不用的几何对象输出的效果：
	 * </p>
	 * <table border ="1" width="80% " align ="center">
    	<caption><strong><br>表1 绘制效果列表 </br></strong></caption>
    	<tr>
    	    <td> <p align=center>几何类型</p></td>
    	    <td> <p align=center>绘制效果</p></td>
    	</tr>
    	<tr>
    	    <td><p align=center>GeoRegion</p></td>
    	    <td>绘制输出当前符号指定的区域面符号。</td>
    	</tr> 
    	<tr>
    	    <td><p align=center>GeoCircle</p></td>
    	    <td>绘制输出当前符号指定的区域面符号。</td>
    	</tr>
    	<tr>
    	    <td><p align=center>GeoPie</p></td>
    	    <td>绘制输出当前符号指定的区域面符号。</td>
    	</tr>   
    	<tr>
            <td><p align=center>GeoEllipse</p></td>
            <td>绘制输出当前符号指定的面面符号。 </td>
        </tr>      
        <tr>
            <td><p align=center>GeoRectangle</p></td>
            <td>绘制输出当前符号指定的面面符号。 </td>
        </tr> 
        <tr>
            <td><p align=center>GeoRoundRectangle</p></td>
            <td>绘制输出当前符号指定的面面符号。 </td>
        </tr>    	  	
	</table>
	<p>
	 * 其他类型的几何对象不进行绘制，返回false。
	</p>
	 * 
	 * @param graphics  设备环境。
	 * @param geometry  用于绘制的Geometry对象（GeoRegion,GeoPie,GeoRoundRectangle,GeoCircle,GeoEllipse,GeoRectangle）。
	 * @return  成功返回true，否则返回false。
	 */
	@Override
	public boolean draw(Graphics graphics, Geometry geometry)
	{
		// A handle of zero means the native symbol is gone, so the call fails before any native
		// drawing is attempted.
		if (getHandle() == 0)
        {		
			String message = InternalResource.loadString("draw(Graphics graphics, Geometry geometry)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);                   
        }
		
		if (geometry == null)
        {
			String message = InternalResource.loadString("geometry",
					"Global_ArgumentNull", "data_resources");           

            throw new IllegalArgumentException(message);
        }

        else if(InternalHandle.getHandle(geometry)==0)
        {          
			String message = InternalResource.loadString("geometry",
					"Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }
        
        boolean result = false;
		
		/*
		 * 功能逻辑:
		 * 1、声明一个需要返回的boolean变量，并且初始化为false。
		 * 2、得到geometry的空间类型。
		 * 3、判断geometry的空间类型，根据类型调用相应的方法。
		 * 4、得到所需图片的空间范围和宽高。
		 * 5、将geometry的对象移动到坐标系的原点。
		 * 6、调用JNI方法，得到结果。
		 * 7、当JNI的处理结果为真时，就将结果绘制到graphics对象。
		 * 8、返回最终结果。
		 * 
		 * 参数:
		 * 1、移动geometry到坐标系的原点。因为JNI端需结合几何对象创建图片。
		 */
        GeometryType geoType = geometry.getType();
        
        // Only these area types are drawn; any other type leaves the result false and nothing is
        // painted.
        if(geoType.equals(GeometryType.GEOREGION) || geoType.equals(GeometryType.GEOPIE) || 
           geoType.equals(GeometryType.GEOROUNDRECTANGLE) || geoType.equals(GeometryType.GEOCIRCLE) || 
           geoType.equals(GeometryType.GEOELLIPSE) || geoType.equals(GeometryType.GEORECTANGLE))
        {
        	Rectangle2D rectangle = geometry.getBounds();
        	
        	InternalBufferImage bufferImage = null;
        	try{        	
        		// The plus one keeps a bitmap of at least one pixel on each side, so a zero-width
        		// or zero-height bound still gets one. For example, bounds 10.6 by 4.2 give an
        		// image of 11 by 5. An image size the buffer rejects makes the method return
        		// false.
        		bufferImage = new InternalBufferImage((int)rectangle.getWidth() + 1, (int)rectangle.getHeight() + 1);
        	}
        	catch (IllegalArgumentException e) 
        	{	   
				return false;
			}
        	
        	// Moves the geometry so its lower left corner sits at the origin, since the native
        	// side draws into an image whose origin is that corner. This shifts the caller's
        	// geometry in place, and it is moved back after the native draw.
        	geometry.offset(-rectangle.getLeft(), -rectangle.getBottom());
        	
        	SymbolLibrary library = getLibrary();
        	// Zero tells the native draw that the symbol belongs to no library.
        	long libraryHandle = 0;
        	if( library != null )
        	{
        		libraryHandle = library.getHandle();
        	}
        	
        	result = SymbolFillNative.jni_Draw(getHandle(), 
                                               bufferImage.getHandle(), 
                                               geometry.getHandle(), 
                                               libraryHandle);
        	geometry.offset(rectangle.getLeft(), rectangle.getBottom());
        	if (result)
            {
                // The image is placed back at the original bounds, matching the geometry's
                // restored position. The bottom edge is used as the top y, which matches a y axis
                // that grows upward.
                graphics.drawImage(bufferImage.getMemoryImage(), (int)(rectangle.getLeft()), (int)(rectangle.getBottom()), null);
            }
        	
        	if (library != null)
        	{
        		// Keeps the Java wrappers reachable until the native call has finished, so their
        		// native objects are not freed while in use.
        		library.makeSureNativeObjectLive();
        	}
        	bufferImage.makeSureNativeObjectLive();
        }
        geometry.makeSureNativeObjectLive();
        
		return result;
	}
	
	/**
	 * <p>
	 * 根据几何对象绘制填充符号。该填充符号的绘制区域为对象的外接矩形的范围。
	 * </p>
	 * 
	 * @param image  待输出图形对象。
	 * @param geometry  用于绘制的Geometry对象（GeoRegion,GeoPie,GeoRoundRectangle,GeoCircle,GeoEllipse,GeoRectangle）。
	 * @return  成功返回true，否则返回false。
	 */
	@Override
	public boolean draw(BufferedImage image, Geometry geometry)
	{
		if (getHandle() == 0)
        {
			String message = InternalResource.loadString("draw(BufferedImage image, Geometry geometry)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
		
		else if (geometry == null)
        {
			String message = InternalResource.loadString("geometry",
					"Global_ArgumentNull", "data_resources");
            throw new IllegalArgumentException(message);
        }
		
		else if(InternalHandle.getHandle(geometry)==0)
        {         
			String message = InternalResource.loadString("geometry",
					"Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }
		
		// Delegates to the Graphics overload, so all its rules apply here too, including the
		// temporary offset of the geometry.
		boolean result = draw(image.getGraphics(),geometry);
		InternalHandleDisposable.makeSureNativeObjectLive(geometry);
		return result;
	}
	
	/**
	 * <p>
	 * 根据点集合绘制填充符号。该填充符号的绘制区域为对象的外接矩形的范围。
	 * </p>
	 * 
	 * @param graphics  设备环境。
	 * @param points  点集合。
	 * @param style  对面符号的风格设置进行修改。若不需要修改则传入null即可。
	 * @return  成功返回true，否则返回false。
	 */
	@Override
	public boolean draw(Graphics graphics, Point2Ds points, GeoStyle style)
	{
        if (getHandle() == 0)
        {            
			String message = InternalResource.loadString(" draw(Graphics graphics, Point2Ds points, GeoStyle style)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
		    throw new IllegalStateException(message);
        }
		
		else if (points == null)
        {            
			String message = InternalResource.loadString("points",
					"Global_ArgumentNull", "data_resources");          
            throw new IllegalArgumentException(message);
        }
		
		// The points are copied into a temporary region so that the caller's points are never
		// moved.
		GeoRegion region = new GeoRegion(points);
		Rectangle2D rectangle = region.getBounds();
      	
		InternalBufferImage bufferImage = null;
	    try{        	
	    	bufferImage = new InternalBufferImage((int)rectangle.getWidth() + 1, (int)rectangle.getHeight() + 1);
	    }
	    catch (IllegalArgumentException e) 
	    {	   
	    	 return false;
		}
	    
	    region.offset(-rectangle.getLeft(), -rectangle.getBottom());
	    // Only the first part is passed on, since a region built from a single point set has just
	    // that part.
	    Point2Ds point2Ds = region.getPart(0);
	    double[] xList = new double[point2Ds.getCount()];
	    double[] yList = new double[point2Ds.getCount()];
	    for (int i = 0; i < xList.length; i++) {
	    	xList[i] = point2Ds.getItem(i).getX();
	    	yList[i] = point2Ds.getItem(i).getY();
		}
    	SymbolLibrary library = getLibrary();
    	long libraryHandle = 0;
    	if( library != null )
    	{
    		libraryHandle = library.getHandle();
    	}
	    boolean result = false;
	    // A style handle of zero means the symbol's own style is used unchanged.
	    if (style==null) 
	    {
	    	 result = SymbolFillNative.jni_Draw2(getHandle(), 
                     bufferImage.getHandle(), 
                     xList, yList, 0, libraryHandle);
		}
	    else
	    {
	    	 result = SymbolFillNative.jni_Draw2(getHandle(), 
                     bufferImage.getHandle(), 
                     xList, yList, style.getHandle(), libraryHandle);
	    }	    
		if (result)
	    {
	        graphics.drawImage(bufferImage.getMemoryImage(), (int)(rectangle.getLeft()), (int)(rectangle.getBottom()), null);
	    }
		
	    if (library != null)
	    {
	    	library.makeSureNativeObjectLive();
	    }
	    bufferImage.makeSureNativeObjectLive();
	    if (style != null)
	    {
	    	style.makeSureNativeObjectLive();
	    }
		return result;
	}
	
	/**
	 * 根据点集合绘制填充符号。该符号符号的绘制区域为其外接矩形的范围，在该区域中绘制。
	 * @param image  待输出图形对象。
	 * @param points  点集合（空间坐标值）。
	 * @param style  对面符号的风格设置进行修改。若不需要修改则传入null即可。
	 * @return  成功返回true，否则返回false。
	 */
	@Override
	public boolean draw(BufferedImage image, Point2Ds points, GeoStyle style)
	{
		if (getHandle() == 0)
        {    
			String message = InternalResource.loadString("draw(BufferedImage image, Point2Ds points, GeoStyle style)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
		
		else if (points == null)
        {         
			String message = InternalResource.loadString("points",
					"Global_ArgumentNull", "data_resources");
            throw new IllegalArgumentException(message);
        }
		
		// The image's Graphics is obtained here and is not disposed.
		boolean result = draw(image.getGraphics(), points,style);
		InternalHandleDisposable.makeSureNativeObjectLive(style);
		return result;
	}
    
	/**
     * <p>
     * 释放符号对象。
     * </p> 
     */
	@Override
    public void dispose()
    {
    	// Objects that wrap handles they do not own refuse disposal rather than freeing native
    	// memory that belongs to someone else.
    	if (!super.getIsDisposable())
        {           
			String message = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject", "data_resources");
            throw new UnsupportedOperationException(message);
        }
        
        // A second dispose is a no-op because the handle is already zero.
        if (getHandle() != 0)
        {
            SymbolFillNative.jni_Delete(getHandle());
            setHandle(0);
            super.clearHandle();            
        }
    }
    
    /**
     * <p>
     * 返回当前符号对象的类型。返回填充符号类型（SymbolType.FILL）。
     * </p>   
     * @return 当前符号对象的类型。
     */
    @Override
    public SymbolType getType()
    {    	
        return SymbolType.FILL;
    }
    
	/**
	 * <p>
	 * 保存当前填充符号为指定样式，给定背景色和前背景色的图像。
	 * </p>
	 * 
	 * @param filePath 保存图像的文件名。
	 * @param tilingFillLib 指定样式的填充符号库。
	 * @param tilingIndex 指定的平铺地索引。
	 * @param fillForeColor 前景色。
	 * @param modifyBkColor 背景色。
	 * @return 图片保存成功返回true；否则返回false。
	 */
	public boolean saveTilingImage(String filePath, SymbolFillLibrary tilingFillLib, int tilingIndex, Color fillForeColor, Color modifyBkColor)
	{
    	// A disposed symbol, or a missing or disposed tiling library, is reported the same way, as
    	// a disposed object.
    	if (getHandle() == 0 || tilingFillLib == null || tilingFillLib.getHandle() == 0)
    	{
    		throw new IllegalStateException(InternalResource.loadString("saveTilingImage()", "Handle_ObjectHasBeenDisposed", "data_resources"));
    	}          	
    	
		// Both colours are passed as packed ARGB ints, so neither one may be null.
		return SymbolFillNative.jni_SaveTilingImage(getHandle(), filePath, tilingFillLib.getHandle(), tilingIndex, fillForeColor.getRGB(), modifyBkColor.getRGB());
	}
}

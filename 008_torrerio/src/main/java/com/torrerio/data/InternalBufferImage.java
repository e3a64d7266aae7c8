/*
 * Draws vector symbols for regions, lines and points onto an AWT Graphics, using a native
 * off-screen pixel buffer when the workspace's symbol library has the requested symbol. Each
 * static draw method first checks that the style and workspace are non-null and still hold native
 * handles. It then asks the native side for the symbol's index. A negative index means plain AWT
 * drawing in the style's colour. Otherwise a temporary buffer is created, the points are shifted
 * into its coordinates, native code renders the symbol, and the pixels are copied into m_buffer,
 * wrapped as an image, drawn back at the original position and disposed.
 */
package com.torrerio.data;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

/**
 * 缓冲的离屏绘制图。用于矢量符号、点矢量符号的绘制。
 */
class InternalBufferImage extends InternalHandleDisposable{
	/**
	 * Replaced by a fresh Image on every getMemoryImage call.
	 */
	private Image m_memoryImage=null;//对应的一个离屏绘制图
	private int m_width;//离屏绘制图形的宽
	private int m_height;//离屏绘制图形的高
	/**
	 * Length must stay width*height so the native copy and MemoryImageSource agree on size; the
	 * constructor and resize both reallocate it.
	 */
	private int[] m_buffer;//用于记录离屏绘制图的每一个像素的颜色
	//用于表示缓冲离屏绘制图，指定了离屏绘制图的宽和高
	/**
	 * 用于表示缓冲离屏绘制图，指定了离屏绘制图的宽和高
	 * @param width 离屏绘制图的宽。
	 * @param height 离屏绘制图的高。
	 * @throws IllegalArgumentException 所需像素数超过运行时总内存时抛出
	 */
	public InternalBufferImage(int width,int height) throws IllegalArgumentException
	{
		m_width=width;
		m_height=height;
		
		// Dividing total memory by width keeps the comparison in long arithmetic instead of
		// multiplying. For example, width 1000 with 256,000,000 bytes of total memory allows up to
		// 256,000 rows. A width of 0 makes this long division throw ArithmeticException.
		if(height>Runtime.getRuntime().totalMemory()/width)
		{
			throw new IllegalArgumentException();
		}
		m_buffer=new int[width*height];
		// The native buffer is created with the same size as m_buffer.
		long handle = BufferImageNative.jni_New(width,height);
		setHandle(handle,true);
		
	}
	//重设离屏绘制图的宽和高
	/**
	 * 重设离屏绘制图的宽和高
	 * @param width 指定离屏绘制图的新的宽
	 * @param height 指定离屏绘制图的新的高
	 */
	public void resize(int width,int height)
	{
		// Non-positive sizes are ignored, and an unchanged size skips both the native resize and
		// the reallocation.
		if(width > 0 && height > 0)
		{
			if(m_width != width || m_height != height)
			{
				BufferImageNative.jni_Resize(getHandle(), width, height);
				m_width=width;
				m_height=height;
				// Old Java-side pixels are dropped; the next getMemoryImage copy refills the array
				// from the resized native image.
				m_buffer=new int[width*height];
			}
		}
	}

	//提供释放资源的方法
	@Override
	public void dispose()
	{
		long handle = getHandle();
		// A zero handle means the buffer is already released, so a second dispose call does
		// nothing.
		if( handle != 0L)
		{
			BufferImageNative.jni_Delete(handle);
			setHandle(0L);
		}
	
	}
	
	//获取离屏绘制图的宽
	/**
	 * 获取离屏绘制图的宽
	 * @return 离屏绘制图的宽
	 */
	public int getWidth()
	{
		return m_width;
	}
	//获取离屏绘制图的高
	/**
	 * 获取离屏绘制图的高
	 * @return 离屏绘制图的高
	 */
	public int getHeight()
	{
		return m_height;
	}
	
	/**
	 * 获取离屏绘制图对应的MemoryImage
	 * @return 由当前像素缓冲生成的图像
	 */
	public Image getMemoryImage(){
		// Native code fills m_buffer with the current native pixels. The image is then built row
		// by row from offset 0 with a scan width of m_width.
		BufferImageNative.jni_GetImage(getHandle(), m_buffer);
		MemoryImageSource memoryImageSource=new MemoryImageSource(m_width, m_height, m_buffer, 0, m_width);
		m_memoryImage=Toolkit.getDefaultToolkit().createImage(memoryImageSource);
		return m_memoryImage;
	}

	
	//在图形对象g上绘制该离屏绘制图
	/**
	 * 在图形对象g上绘制该离屏绘制图
	 * @param g 要在其上绘制离屏绘制图的图形对象 
	 * @param x 在当前坐标系下绘制离屏绘制图的水平位置
	 * @param y 在当前坐标系下绘制离屏绘制图的垂直位置
	 */
	private void onDraw(Graphics g,int x,int y){
		// Every draw copies the native pixels again, so the image reflects whatever was rendered
		// last.
		g.drawImage(getMemoryImage(),x,y,null);
	}
	
	static int getSymbolItemIndex(int ID, DatasetType datasetType, Workspace workspace){
		if(datasetType == null)
		{
			String message = InternalResource.loadString ("datasetType" , "Global_ArgumentNull" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		
		if(workspace == null)
		{
			String message = InternalResource.loadString ("workspace" , "Global_ArgumentNull" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		long workspaceHandle = InternalHandle.getHandle(workspace);
		if(workspaceHandle == 0L)
		{
			String message = InternalResource.loadString ("workspace" , "GlobalArgument_ObjectHasBeenDisposed" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		// Callers treat a negative result as "symbol not in the library" and fall back to plain
		// AWT drawing.
		int result = BufferImageNative.jni_GetSymbolItemIndex(workspaceHandle,Enum.internalGetUGCValue(datasetType), ID);
		// Keeps workspace reachable until after the native call that used its raw handle.
		InternalHandleDisposable.makeSureNativeObjectLive(workspace);
		return result;
	}
	
	static double getMarkerSymbolDefaultSize(Workspace workspace, int ID){
		if(workspace == null)
		{
			String message = InternalResource.loadString ("workspace" , "Global_ArgumentNull" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		long workspaceHandle = InternalHandle.getHandle(workspace);
		if(workspaceHandle == 0L)
		{
			String message = InternalResource.loadString ("workspace" , "GlobalArgument_ObjectHasBeenDisposed" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		// drawPoint uses this result in place of a near-zero marker width, converting it with the
		// same millimetre-to-pixel rule.
		double result = BufferImageNative.jni_GetSymbolDefaultSize(workspaceHandle,ID);
		InternalHandleDisposable.makeSureNativeObjectLive(workspace);
		return result;
	}
	
	/**
	 * 绘制矢量面
	 * @param g 要在其上绘制的图形对象
	 * @param points 面的节点，会被平移到缓冲图坐标
	 * @param style 绘制样式
	 * @param workspace 提供符号库的工作空间
	 * @return 是否绘制成功
	 */
	static boolean drawRegion(Graphics g, Point2Ds points, GeoStyle style, Workspace workspace){
		if(style == null)
		{
			String message = InternalResource.loadString ("style" , "Global_ArgumentNull" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		long styleHandle = InternalHandle.getHandle(style);
		if(styleHandle == 0L)
		{
			String message = InternalResource.loadString ("style" , "GlobalArgument_ObjectHasBeenDisposed" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		
		if(workspace == null)
		{
			String message = InternalResource.loadString ("workspace" , "Global_ArgumentNull" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		long workspaceHandle = InternalHandle.getHandle(workspace);
		if(workspaceHandle == 0L)
		{
			String message = InternalResource.loadString ("workspace" , "GlobalArgument_ObjectHasBeenDisposed" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		try{
			// The temporary region is used only to get the bounds of the points.
			GeoRegion tempRegion=new GeoRegion(points);
			Rectangle2D bounds=tempRegion.getBounds();
			int widthOfBufferImage=0;
			int heightOfBufferImage=0;
			// The buffer is square, with its side taken from the longer side of the bounds and
			// truncated. Bounds of 30.7 x 12 give a side of 30, and the +1 at construction makes
			// the image 31 x 31 so the far edge still fits.
			if(bounds.getWidth()>bounds.getHeight()){
				widthOfBufferImage=(int)bounds.getWidth();
				heightOfBufferImage=widthOfBufferImage;
			}else{
				heightOfBufferImage=(int)bounds.getHeight();
				widthOfBufferImage=heightOfBufferImage;
			}
			//用样式为颜色填充
			if(getSymbolItemIndex(style.getFillSymbolID(), DatasetType.REGION, workspace)<0){
				// Coordinates are truncated to ints and filled directly in g's coordinate space,
				// with no buffer.
				int count=points.getCount();
				int[] xPoints=new int[count];
				int[] yPoints=new int[count];
				for(int i=0;i<points.getCount();i++){
					xPoints[i]=(int)points.getItem(i).getX();
					yPoints[i]=(int)points.getItem(i).getY();
				}
				g.setColor(style.getFillForeColor());
				g.fillPolygon(xPoints, yPoints, count);
				tempRegion.dispose();
				InternalHandleDisposable.makeSureNativeObjectLive(style);
				InternalHandleDisposable.makeSureNativeObjectLive(workspace);
				return true;
			}else{
				//通过底层渲染库绘制到缓存图片对象上
				InternalBufferImage tempImage=null;
				try{
					// A buffer too large for the memory check makes the method return false
					// without drawing anything.
					tempImage=new InternalBufferImage(widthOfBufferImage+1, heightOfBufferImage+1);
				}catch(IllegalArgumentException e){
					return false;
				}
				Point2D tempPoint=null;
				for(int i=0;i<points.getCount();i++){
					tempPoint=points.getItem(i);
					// Moves each point so the bounds' left/bottom corner becomes the buffer
					// origin. Point (105, 210) with left 100 and bottom 200 becomes (5, 10).
					// setItem writes the shifted point back, so the caller's collection keeps the
					// shifted coordinates.
					tempPoint.setX(tempPoint.getX()-bounds.getLeft());
					tempPoint.setY(tempPoint.getY()-bounds.getBottom());
					points.setItem(i, tempPoint);
				}
				tempRegion.dispose();
				tempRegion=null;
				int count=points.getCount();
				double[] xPoints=new double[count];
				double[] yPoints=new double[count];
				for(int i=0;i<count;i++){
					xPoints[i]=points.getItem(i).getX();
					yPoints[i]=points.getItem(i).getY();
				}	
				if(BufferImageNative.jni_DrawFillSymbol(tempImage.getHandle(), workspaceHandle, styleHandle, xPoints, yPoints)){
					// Drawing at the bounds' left/bottom undoes the shift, so the symbol lands
					// where the points were.
					tempImage.onDraw(g,(int)bounds.getLeft(),(int)bounds.getBottom());
					tempImage.dispose();
					tempImage=null;
					InternalHandleDisposable.makeSureNativeObjectLive(style);
					InternalHandleDisposable.makeSureNativeObjectLive(workspace);
					return true;
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		// Reached only when native rendering reports failure.
		InternalHandleDisposable.makeSureNativeObjectLive(style);
		InternalHandleDisposable.makeSureNativeObjectLive(workspace);
		return false;
		
	}
	
	/**
	 * Follows the same path as drawRegion, but centres the line inside the square buffer using x/y
	 * offsets.
	 */
	static boolean drawLine(Graphics g, Point2Ds points, GeoStyle style, Workspace workspace){
		if(style == null)
		{
			String message = InternalResource.loadString ("style" , "Global_ArgumentNull" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		long styleHandle = InternalHandle.getHandle(style);
		if(styleHandle == 0L)
		{
			String message = InternalResource.loadString ("style" , "GlobalArgument_ObjectHasBeenDisposed" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		
		if(workspace == null)
		{
			String message = InternalResource.loadString ("workspace" , "Global_ArgumentNull" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		long workspaceHandle = InternalHandle.getHandle(workspace);
		if(workspaceHandle == 0L)
		{
			String message = InternalResource.loadString ("workspace" , "GlobalArgument_ObjectHasBeenDisposed" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		try{
			GeoLine tempLine=new GeoLine(points);
			Rectangle2D bounds=tempLine.getBounds();
			int widthOfBufferImage=0;
			int heightOfBufferImage=0;
			int xOffset=0;
			int yOffset=0;
			if(bounds.getWidth()>bounds.getHeight()){
				widthOfBufferImage=(int)bounds.getWidth();
				// Half the difference of the sides is added on the short axis so that the line sits
				// in the middle of the square. For bounds of 40 x 10: yOffset = 15 and the image is
				// 41 x 41.
				yOffset=(int)(bounds.getWidth()-bounds.getHeight())/2;
				heightOfBufferImage=widthOfBufferImage;
			}else{
				heightOfBufferImage=(int)bounds.getHeight();
				// For tall bounds the shorter x axis gets the offset. Bounds of 10 x 40 give
				// xOffset 15.
				xOffset=(int)(bounds.getHeight()-bounds.getWidth())/2;
				widthOfBufferImage=heightOfBufferImage;
			}
			//用样式绘制线，线宽最大为3像素
			if(getSymbolItemIndex(style.getLineSymbolID(), DatasetType.LINE, workspace)<0){
				int count=points.getCount();
				int[] xPoints=new int[count];
				int[] yPoints=new int[count];
				for(int i=0;i<points.getCount();i++){
					xPoints[i]=(int)points.getItem(i).getX();
					yPoints[i]=(int)points.getItem(i).getY();
				}
					
				// A Graphics that is not a Graphics2D throws ClassCastException here, which the
				// outer catch turns into a false return.
				Graphics2D g2d=(Graphics2D)g;
				// The width is truncated before capping. A width of 5.2 becomes 5 and then 3, and
				// 0.5 becomes 0, which BasicStroke draws as its thinnest line. The stroke and
				// colour stay set on g after the method returns.
				int width=(int)style.getLineWidth();
				if(width>3){
					width=3;
				}
				BasicStroke basicStroke=new BasicStroke(width);
				g2d.setStroke(basicStroke);
				g2d.setColor(style.getLineColor());
				g2d.drawPolyline(xPoints, yPoints, count);
				tempLine.dispose();
				
				InternalHandleDisposable.makeSureNativeObjectLive(style);
				InternalHandleDisposable.makeSureNativeObjectLive(workspace);
				return true;
			}else{
				//用样式绘制
				InternalBufferImage tempImage=null;
				try{
					//缓冲图为正方形，边长取外接矩形较长的一边
					tempImage=new InternalBufferImage(widthOfBufferImage+1, heightOfBufferImage+1);
				}catch(IllegalArgumentException e){
					return false;
				}
				//把点坐标转换到离屏绘制图上
				Point2D tempPoint=null;
				for(int i=0;i<points.getCount();i++){
					tempPoint=points.getItem(i);
					// Adds the centring offset after the shift. With bounds 40 x 10 and yOffset
					// 15, a point on the bottom edge ends up at y = 15 in the 41 x 41 buffer.
					tempPoint.setX(tempPoint.getX()-bounds.getLeft()+xOffset);
					tempPoint.setY(tempPoint.getY()-bounds.getBottom()+yOffset);
					points.setItem(i, tempPoint);
				}
				tempLine.dispose();
				tempLine=null;
				int count=points.getCount();
				double[] xPoints=new double[count];
				double[] yPoints=new double[count];
				for(int i=0;i<count;i++){
					xPoints[i]=points.getItem(i).getX();
					yPoints[i]=points.getItem(i).getY();
				}	
				if(BufferImageNative.jni_DrawLineSymbol(tempImage.getHandle(), workspaceHandle, styleHandle, xPoints, yPoints)){
					// Subtracting the offsets cancels the ones added to the points, so the line is
					// drawn at its original position.
					tempImage.onDraw(g,(int)bounds.getLeft()-xOffset,(int)bounds.getBottom()-yOffset);
					tempImage.dispose();
					tempImage=null;
					
					InternalHandleDisposable.makeSureNativeObjectLive(style);
					InternalHandleDisposable.makeSureNativeObjectLive(workspace);
					return true;
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		InternalHandleDisposable.makeSureNativeObjectLive(style);
		InternalHandleDisposable.makeSureNativeObjectLive(workspace);
		return false;
	}
	
	/*
	 * style为空时，抛出异常；
	 * style.getMarkerSize()的宽或高小于0时，返回false；
	 * style.getMarkerSize()的宽接近0时，使用符号的默认大小；
	 * 符号库中找不到该点符号时，用线颜色绘制圆形。
	 * */
	static boolean drawPoint(Graphics g, int x, int y, GeoStyle style, Workspace workspace){
		if(style == null)
		{
			String message = InternalResource.loadString ("style" , "Global_ArgumentNull" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		long styleHandle = InternalHandle.getHandle(style);
		if(styleHandle == 0L)
		{
			String message = InternalResource.loadString ("style" , "GlobalArgument_ObjectHasBeenDisposed" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		
		if(workspace == null)
		{
			String message = InternalResource.loadString ("workspace" , "Global_ArgumentNull" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		long workspaceHandle = InternalHandle.getHandle(workspace);
		if(workspaceHandle == 0L)
		{
			String message = InternalResource.loadString ("workspace" , "GlobalArgument_ObjectHasBeenDisposed" , "data_resources");
			throw new IllegalArgumentException(message);
		}
		try{
			//MarkSize的单位默认为毫米,1inch=25.4mm；
			//目前按82dpi换算
			Size2D markSize=style.getMarkerSize();
			// Only negative sizes are rejected; a zero width is handled next.
			if(markSize.getHeight()<0||markSize.getWidth()<0){
				return false;
			}else{
				double size=markSize.getWidth();
				// Any width at or below 1e-7 counts as unset and is replaced by the symbol's
				// default size.
				if(markSize.getWidth()<=0.0000001){
					size=getMarkerSymbolDefaultSize(workspace, style.getMarkerSymbolID());
				}
				//毫米换算为像素
				int widthOfMark=(int)(size*82/25.4);
				if(widthOfMark==0){
					// Sizes under about 0.31 mm truncate to 0; raising them to 1 keeps the buffer
					// and the circle non-empty.
					widthOfMark=1;
				}
				//用样式绘制圆形
				if(getSymbolItemIndex(style.getMarkerSymbolID(), DatasetType.POINT, workspace)<0){
					g.setColor(style.getLineColor());
					// The circle's bounding box has (x, y) as its top-left corner, so the point is
					// not centred on (x, y).
					g.fillArc(x, y, widthOfMark, widthOfMark, 0, 360);
					InternalHandleDisposable.makeSureNativeObjectLive(style);
					InternalHandleDisposable.makeSureNativeObjectLive(workspace);
					return true;
				}else{
					//通过底层渲染库绘制
					InternalBufferImage tempImage=null;
					try{
						// The buffer is a square with the marker's pixel width as its side.
						tempImage=new InternalBufferImage(widthOfMark, widthOfMark);
					}catch(IllegalArgumentException e){
						return false;
					}
					// The marker is rendered at the buffer centre, for example (6, 6) for a
					// 12-pixel buffer.
					if(BufferImageNative.jni_DrawMarkerSymbol(tempImage.getHandle(), workspaceHandle, styleHandle, widthOfMark/2, widthOfMark/2)){
						// The buffer's top-left corner goes at (x, y), matching where the fallback
						// circle is placed.
						tempImage.onDraw(g,x,y);
						tempImage.dispose();
						tempImage=null;
						InternalHandleDisposable.makeSureNativeObjectLive(style);
						InternalHandleDisposable.makeSureNativeObjectLive(workspace);
						return true;
					}
				}
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		// Reached only when native marker rendering reports failure.
		InternalHandleDisposable.makeSureNativeObjectLive(style);
		InternalHandleDisposable.makeSureNativeObjectLive(workspace);
		return false;
	}
	
}

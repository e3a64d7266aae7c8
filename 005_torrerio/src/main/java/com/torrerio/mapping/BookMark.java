/*
 * Wraps a native bookmark that records a name, a map centre and a display scale, with every
 * accessor forwarding to BookMarkNative through the stored handle. Each accessor first checks the
 * handle and throws IllegalStateException once it is zero, which happens after dispose or after an
 * owning collection clears it. The public constructors create and own a native object, while the
 * handle constructor wraps one owned elsewhere and cannot be disposed. XML import and export go
 * through the same handle.
 */
package com.torrerio.mapping;

import com.torrerio.data.Point2D;

/**
 * <p>功能：书签类。</p>
 * <p>详细描述：书签类用于存储地图的中心点、地图显示比例尺、书签名等地图基本信息。
 * </p>
 */
public class BookMark extends InternalHandleDisposable {
	/**
	 * 构造函数，无参数
	 */
	public BookMark() {
		// Passing true marks the wrapper disposable, so dispose may delete this native object.
		setHandle(BookMarkNative.jni_New(), true);
	}
	/**
	 * 构造函数。
	 * @param strName —— 字符串型，所要创建的书签名称。
	 * @param pntMapCenter —— Point2D型（地图坐标系下），所要创建的书签的中心点坐标。
	 * @param dMapScale —— 双精度型，所要创建的书签的地图显示比例尺。
	 */
	public BookMark(String strName, Point2D pntMapCenter, double dMapScale) {
		
		// Both arguments are checked before any native object is created, so a rejected call
		// leaves nothing allocated.
		if(strName == null)
		{
			String info = InternalResource.loadString("BookMark(String name, Point2D pntCenter, double dScale)","Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		
		if(pntMapCenter == null)
		{
			String info = InternalResource.loadString("BookMark(String name, Point2D pntCenter, double dScale)","Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		
		setHandle(BookMarkNative.jni_New(strName, pntMapCenter.getX(), pntMapCenter.getY(), dMapScale), true);
	}
	
	/**
	 * Wraps an existing native handle without ownership: the false flag makes dispose throw
	 * UnsupportedOperationException, and BookMarks uses this constructor when rebuilding its
	 * cached list.
	 */
	public BookMark(long handle) {
		setHandle(handle,false);
	}

	
	/**
	 * 获取书签名称
	 * @return 字符串型，获取该书签的名称。
	 */
	public String getName() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getName()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		return BookMarkNative.jni_GetName(getHandle());
	}

	/**
	 * <p>设置书签名称</p>
	 * <p>该属性应为唯一值，用户可以调用 BookMarks 类中的 isAvailableName 方法判断一个书签名称是否可用。</p>
	 * @param strName —— 字符串型，该书签的名称 。
	 */ 
	public void setName(String strName) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("setName(String strName)","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		if(strName == null)
		{
			String info = InternalResource.loadString("setName(String strName)","Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		
		BookMarkNative.jni_SetName(getHandle(), strName);
	}

	/**
	 * 获取地图中心点。
	 * @return Point2D型，即地图中心点位置。
	 */ 
	public Point2D getMapCenter() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getMapCenter()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		// The native call fills the array with x at index 0 and y at index 1, and a new Point2D is
		// built from them, so changing the returned point does not move the bookmark.
		double[] point = new double[2];
		BookMarkNative.jni_GetMapCenter(getHandle(), point);
		return new Point2D(point[0], point[1]);
	}

	/**
	 * 设置地图中心点。
	 * @param pntMapCenter —— Point2D型，该地图中心点的位置（地图坐标）。
	 */ 
	public void setMapCenter(Point2D pntMapCenter) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("setMapCenter(Point2D pntMapCenter)","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		if (pntMapCenter == null) {
			String info = InternalResource.loadString("pntMapCenter","Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		BookMarkNative.jni_SetMapCenter(getHandle(), pntMapCenter.getX(),pntMapCenter.getY());
	}
	
	/**
	 * 获取地图显示比例尺。
	 * @return 双精度型，即地图显示比例尺。
	 */
	public double getMapScale() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getMapScale()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		return BookMarkNative.jni_GetMapScale(getHandle());
	}
	
	/**
	 * 设置地图显示比例尺。
	 * @param dMapScale —— 双精度型，地图显示比例尺。
	 */
	public void setMapScale(double dMapScale) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("setMapScale(double dMapScale)","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		// Zero and negative scales are rejected, e.g. 0 throws IndexOutOfBoundsException while
		// 0.0001 passes through to the native setter.
		if (dMapScale <= 0) {
			String info = InternalResource.loadString("dMapScale","Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(info);
		}
		BookMarkNative.jni_SetMapScale(getHandle(), dMapScale);
	}

	/**
	 * 由 XML 字符串生成书签对象。
	 * @param strXML —— 字符串型，书签的 XML 。
	 */
	public void fromXML(String strXML) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("setMapScale(double dMapScale)","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		if(strXML==null || strXML==""){
			String info = InternalResource.loadString("fromXML(String strXML)","Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		// Loads the XML into the existing native object instead of creating a new one, so the
		// handle stays the same.
		BookMarkNative.jni_FromXML(getHandle(), strXML);
	}

	/**
	 * 将地图书签生成 XML 字符串。
	 * @return 字符串格式，地图书签的 XML 字符串。
	 */
	public String toXML() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("String toXML())","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		return BookMarkNative.jni_ToXML(getHandle());
	}
	
	/**
	 * Disposing a bookmark held by a BookMarks collection is refused; after the native delete the
	 * handle is zeroed, so a second call does nothing and later accessors throw
	 * IllegalStateException.
	 */
	public void dispose(){
		if(!getIsDisposable())
    	{
			String info=InternalResource.loadString("dispose()","Handle_UndisposableObject", "mapping_resources");
    		throw new UnsupportedOperationException(info);
    	}

		if(getHandle()!= 0){
			BookMarkNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	/**
	 * Zeroes the handle without deleting the native object, letting BookMarks detach its cached
	 * wrappers when it clears or rebuilds while the native side stays with the collection.
	 */
	@Override
	protected void clearHandle()
	{
		setHandle(0);
	}
}

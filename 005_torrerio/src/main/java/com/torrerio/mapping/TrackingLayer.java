/*
 * Wraps a native tracking layer, reached through a handle, that overlays geometry objects on a
 * map, each paired with a string tag. Property reads and writes and content edits are forwarded to
 * TrackingLayerNative. Every public method first checks that the handle is nonzero and otherwise
 * throws IllegalStateException with a localized message; methods that take an index also check it
 * against getCount. Calls that change the layer's contents hold the lock borrowed from the owning
 * Map. Instances come only from createInstance, and clearHandle sets the handle to zero so that
 * later public calls throw.
 */
package com.torrerio.mapping;

import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 地图跟踪层<br/>
 * 用于在地图上叠加显示几何对象，每个对象可带有一个标识（tag）。
 */
public class TrackingLayer extends InternalHandle
{
    /**
     * Owning map; get uses its workspace when wrapping the geometries it returns.
     */
    Map m_map;
	/**
	 * The same lock object as the map's, not a separate one.
	 */
	ReentrantLock m_lock;

	/**
	 * Private, so construction goes through createInstance, and the native layer is passed through
	 * jni_Reset before the object is handed out.
	 */
	private TrackingLayer(long handle, Map map)
	{
		this.setHandle(handle);
		m_map = map;
		// Because the lock is shared, add, remove, set, setTag and clear serialize with any map
		// code that holds the same lock.
		m_lock = map.m_lock;
		reset();
	}
	
	/**
	 * 获取该跟踪层的对象数目。
	 */
	public int getCount()
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return TrackingLayerNative.jni_GetCount(getHandle());
	}

	/**
	 * 该跟踪层绘制开关。
	 */
	public boolean isVisible()
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getIsVisible()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		return TrackingLayerNative.jni_GetIsVisible(getHandle());
	}

	public void setVisible(boolean value)
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setIsVisible(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		TrackingLayerNative.jni_SetIsVisible(getHandle(), value);
	}
	
	/**
	 * 获取一个值，该值指示地图跟踪层中的对象是否是支持地图缩放的。
	 */
	public boolean isSymbolScalable()
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getIsSymbolScalable()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return TrackingLayerNative.jni_GetIsSymbolScalable(getHandle());
	}
	
	/**
	 * 设置动画对象是否根据地图的缩放而缩放。
	 */
	public void setSymbolScalable(boolean value)
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setIsSymbolScalable(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		TrackingLayerNative.jni_SetIsSymbolScalable(getHandle(), value);

	}
	
	/**
	 * 获取地图跟踪层中的对象的缩放比例。
	 */
	public double getSymbolScale()
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getSymbolScale()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return TrackingLayerNative.jni_GetSymbolScale(getHandle());
	}
	
	/**
	 * 设置地图跟踪层中的对象的缩放比例，不允许为负数。
	 */
	public void setSymbolScale(double value)
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setSymbolScale(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Zero is accepted and forwarded; only negative values are rejected, so -0.5 throws
		// IllegalArgumentException.
		if (value < 0)
		{
			String message = InternalResource.loadString("value", "TrackingLayer_SymbolScaleShouldNotBeNegative", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		TrackingLayerNative.jni_SetSymbolScale(getHandle(), value);

	}
	
	/**
	 * 获取一个值，该值指示当进行图形物体描画时是否进行反走样处理。
	 */
	public boolean isAntialias()
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("isAntialias()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return TrackingLayerNative.jni_GetIsAntialias(getHandle());

	}
	
	public void setAntialias(boolean value)
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setAntialias(value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		TrackingLayerNative.jni_SetAntialias(getHandle(), value);
	}
	
	/**
	 * 往跟踪层中增加几何对象。
	 * 
     * @param geometry 待增加的几何对象
     * @param tag 为该对象赋予的标识，为null时按空字符串处理
     * @return 增加后该对象在跟踪层中的索引。
	 */
	public int add(Geometry geometry, String tag)
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("add(Geometry geometry, String tag)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Checked in this order: a null geometry and a disposed geometry (handle 0) both throw
		// IllegalArgumentException, but with different message keys.
		if (geometry == null)
		{
			String message = InternalResource.loadString("geometry", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		long geometryHandle = InternalHandle.getHandle(geometry);
		if (geometryHandle == 0)
		{
			String message = InternalResource.loadString("geometry", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// A null tag is stored as an empty string, so indexOf("") is how such an object is looked
		// up later.
		if (tag == null)
		{
			tag = "";
		}
		
		int returnValue;
		m_lock.lock();
		// The index returned by the native add is passed back unchanged as the new object's
		// position.
		returnValue = TrackingLayerNative.jni_Add(getHandle(), geometryHandle, tag);
		// Touching the geometry after the native call keeps it reachable until the native side has
		// finished with its handle.
		makeSureNativeObjectLive(geometry);
		m_lock.unlock();
		return returnValue;
	}

	public boolean remove(int index)
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("delete(int index)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		// Valid indexes run from 0 to getCount() - 1; with 3 objects, index 3 throws
		// IndexOutOfBoundsException.
		if (index < 0 || index >= this.getCount())
		{
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(message);
		}

		boolean returnValue;
		m_lock.lock();
		returnValue = TrackingLayerNative.jni_Delete(getHandle(), index);
		m_lock.unlock();
		return returnValue;
	}
	
	/**
	 * 获取地图跟踪层中指定索引的对象。
	 */
	public Geometry get(int index)
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("get(int index)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		if (index < 0 || index >= this.getCount())
		{
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(message);
		}

		Geometry geometry = null;
		// A zero handle from the native side makes this method return null instead of a wrapper.
		long geometryHandle = TrackingLayerNative.jni_Get(getHandle(), index);
		if (geometryHandle != 0)
		{
			// The wrapper is built with the map's workspace and marked disposable.
			geometry = InternalGeometry.createInstance2(geometryHandle, m_map.getWorkspace());
			InternalHandleDisposable.setIsDisposable(geometry, true);
		}
		return geometry;
	}
	
	/**
	 * 修改跟踪层中指定索引的对象
	 */
	public boolean set(int index, Geometry geometry)
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("set(int index, Geometry geometry)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		if (index < 0 || index >= this.getCount())
		{
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(message);
		}
		if (geometry == null)
		{
			String message = InternalResource.loadString("geometry", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		long geometryHandle = InternalHandle.getHandle(geometry);
		if (geometryHandle == 0)
		{
			String message = InternalResource.loadString("geometry", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		boolean returnValue;
		m_lock.lock();
		returnValue = TrackingLayerNative.jni_Set(getHandle(), index, geometryHandle);
		// Same purpose as the call in add, made through the data package's static helper.
		com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(geometry);
		m_lock.unlock();
		return returnValue;
	}
	
	/**
	 * Returns the tag string held natively for the object at a checked index.
	 */
	public String getTag(int index)
	{

		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getTag(int index)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		if (index < 0 || index >= this.getCount())
		{
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(message);
		}

		return TrackingLayerNative.jni_GetTag(getHandle(), index);
	}

	public boolean setTag(int index, String tag)
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setTag(int index, String tag)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		if (index < 0 || index >= this.getCount())
		{
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(message);
		}
		// Null is stored as an empty string, matching add.
		if (tag == null)
		{
			tag = "";
		}

		boolean returnValue;
		m_lock.lock();
		returnValue = TrackingLayerNative.jni_SetTag(getHandle(), index, tag);
		m_lock.unlock();
		return returnValue;
	}
	
	/**
	 * 获取在地图跟踪层中与指定标识相同的对象索引值。
	 */
	public int indexOf(String tag)
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("indexOf(String tag)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		if (tag == null)
		{
			String message = InternalResource.loadString("indexOf(String tag)", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		return TrackingLayerNative.jni_IndexOf(getHandle(), tag);
	}
	
	/**
	*设置地图跟踪层是否为批量处理状态
	*/
	public boolean setEditBulk(boolean value)
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setEditBulk(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return TrackingLayerNative.jni_SetEditBulk(getHandle(), value);
	}
	
	/**
	*提交地图跟踪层中待提交的图形。
	*/
	public boolean flushBulkEdit()
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("FlushBulkEdit()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		return TrackingLayerNative.jni_FlushBulkEdit(getHandle());
	}
	
	/**
	 * 用于撤销之前对TrackingLayer对象的操作。
	 */
	@Deprecated
	public boolean cancleBulkOperated()
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("CancleBulkOperated()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		return TrackingLayerNative.jni_CancleBulkOperated(getHandle());
	}
	
	/**
	 * Delegates to the deprecated spelling, so both names run the same handle check and native
	 * call.
	 */
	public boolean cancelBulkOperated()
	{
		return cancleBulkOperated();
	}
	
	/**
	 * 清除地图跟踪层中的所有内容
	 */
	public void clear()
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Held around the native clear because it changes the layer's contents.
		m_lock.lock();
		TrackingLayerNative.jni_Clear(getHandle());
		m_lock.unlock();
	}

	/**
	 * 判断跟踪层上和指定点是否相交
	 * @param point 待判断的点
	 * @param tolerance 容限，不允许为负数
	 * @return 相交的对象在跟踪层上的索引值
	 * @throws IllegalStateException、IllegalArgumentException。
	 */
	public int hitTest(Point2D point, double tolerance)
	{
		if(this.getHandle() == 0)
		{
			String message = InternalResource.loadString("hitTest(Point2D point, double tolerance)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// A tolerance of 0 is allowed; the point is passed to the native test as separate x and y
		// values.
		if (tolerance < 0)
		{
			String message = InternalResource.loadString("tolerance", "TrackingLayer_InvalidTolerance", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		return TrackingLayerNative.jni_HitTest(getHandle(), point.getX(), point.getY(),tolerance);
	}
	
	/**
	 * Only way to build an instance, since the constructor is private.
	 */
	protected static TrackingLayer createInstance(long handle, Map map)
	{
		return new TrackingLayer(handle, map);
	}

	/**
	 * After this, the handle checks in the public methods fail and they throw
	 * IllegalStateException.
	 */
	protected void clearHandle()
	{
		this.setHandle(0);
	}

	/**
	 * Has no handle check of its own; the constructor calls it right after setting the handle.
	 */
	private void reset()
	{
		TrackingLayerNative.jni_Reset(getHandle());
	}

	// Touches the object after the native call so it stays reachable until then
	private void makeSureNativeObjectLive(com.torrerio.data.InternalHandleDisposable obj)
	{
		InternalHandle.getHandle(obj);
	}
}

/*
 * Keeps an ArrayList of RouteStop wrappers that mirrors, index for index, the stops held by a
 * native collection, and updates both sides on every add, insert, remove, set and clear. The list
 * is filled once from the native count at construction; get(int) reads from the list, while
 * getCount always asks native code. Added or inserted stops are cloned into non-disposable copies
 * held by the collection, and removed or cleared wrappers have their handles zeroed so they can no
 * longer be used. Name lookups ignore case, and add, insert, both removes and clear fire
 * STOP_COUNT_CHANGED when a fly manager is attached.
 */
package com.torrerio.realspace;

import java.util.ArrayList;

/** 
该类用来获取或者设置路线点集合。
*/
public class RouteStops extends InternalHandle
{
	/**
	 * Handed to each stop the collection returns so that edits to it raise events; get(int)
	 * reassigns it on every access.
	 */
	FlyManager m_flyManager;
	/**
	 * Element i wraps the native stop at index i; no wrapper in the list owns or deletes its
	 * native object.
	 */
	ArrayList<RouteStop> m_routeStops;

	RouteStops(long handle)
	{
		setHandle(handle);

		m_routeStops = new ArrayList<RouteStop>();
		// Must run after the list exists and the handle is set, because it reads the native count
		// and elements through getHandle.
		fillRouteStops();
	}

	private void fillRouteStops()
	{
		int count = getCount();
		for (int i = 0; i < count; i++)
		{
			// The handle returned by jni_Get points into the native collection and is wrapped
			// without ownership.
			long routeStopHandle = RouteStopsNative.jni_Get(getHandle(), i);
			RouteStop routeStop = new RouteStop(routeStopHandle);
			routeStop.m_flyManager = this.m_flyManager;
			m_routeStops.add(routeStop);
		}
	}
	/** 
	返回起始点在集合中的索引值。
	*/
	
	public int getStartIndex()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("getStartIndex", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		return RouteStopsNative.jni_GetStartIndex(getHandle());
	}

	/** 
	设置起始点在集合中的索引值。

	@param index 起始点在集合中的索引值。
	@return 无返回值。
	*/
	
	public void setStartIndex(int index)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("setStartIndex", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		// The range is checked against the live native count; with 3 stops only 0 to 2 are
		// accepted.
		if (index < 0 || index >= getCount())
		{
			throw new IndexOutOfBoundsException(InternalResource.loadString("setStartIndex", "Global_IndexOutOfBounds", "realspace_resources"));
		}
		RouteStopsNative.jni_SetStartIndex(getHandle(), index);
	}

	/** 
	返回当前由路线点组成的集合的数量。
	*/
	
	public int getCount()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}

		return RouteStopsNative.jni_GetCount(getHandle());
	}

	/** 
	确定路线点集合中特定名称路线点的索引。

	@param name 要查找的路线点名称。
	@return 如果在路线点集合中找到指定的路线点，则返回该路线点的索引；否则为 -1。
	*/
	
	public int indexOf(String name)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("indexOf", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}

		if (name == null)
		{
			throw new IllegalArgumentException(InternalResource.loadString("indexOf", "Global_ArgumentNull", "realspace_resources"));
		}

		int index = -1;
		// Blank names return -1 without scanning, so a name of only spaces is never found.
		if (name == null || name.trim().length() == 0)
		{
			return index;
		}
		int count = getCount();
		for (int i = 0; i < count; i++)
		{
			RouteStop routeStop = get(i);
			// Matching ignores case, so "Stop1" finds a stop named "stop1"; the first match wins.
			if (name.equalsIgnoreCase(routeStop.getName()))
			{
				index = i;
				break;
			}
		}
		return index;
	}

	/** 
	确定路线点集合中是否包含特定名称的路线点。

	@param name 要定位在路线点集合中的路线点的名称。
	@return 如果路线点集合中包含指定名称的路线点，则为 true；否则为 false。
	*/
	
	public boolean contains(String name)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("contains", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		return indexOf(name) != -1;
	}

	/** 
	向路线点集合中添加路线点。

	@param routeStop 要添加的路线点。
	@return 新添加的对象在集合中具有的从零开始的索引。
	*/
	
	public int add(RouteStop routeStop)
	{
		// Duplicate names are refused, using the same case-insensitive match as indexOf.
		if (contains(routeStop.getName()))
		{
			throw new IllegalArgumentException(InternalResource.loadString("add", "Route_IsAlreadyExist", "realspace_resources"));
		}

		// The collection stores a non-disposable clone, so the caller's stop stays a separate
		// object and the stored copy cannot be disposed by user code.
		RouteStop newRouteStop = new RouteStop(routeStop, false);

		long routeStopHandle = InternalHandle.getHandle(newRouteStop);
		int index = -1;
		if (routeStopHandle != 0L)
		{
			index = RouteStopsNative.jni_Add(getHandle(), routeStopHandle);
			// Native code returns -1 on failure, and the list grows only on success so it stays
			// aligned with the native collection.
			if (index != -1)
			{
				m_routeStops.add(newRouteStop);
			}
		}

		// The count-changed event fires even when nothing was added.
		if (m_flyManager != null)
		{
			newRouteStop.m_flyManager = m_flyManager;
			routeStop.m_flyManager = m_flyManager;
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_COUNT_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(routeStop);

		return index;
	}

	/** 
	将路线点插入到集合的指定索引处。

	@param index 路线点应插入到的从零开始的索引。
	@param routeStop 要插入的路线点。
	@return 如果路线点插入成功，则为 true；否则为 false。
	*/
	
	public boolean insert(int index, RouteStop routeStop)
	{
		if (contains(routeStop.getName()))
		{
			throw new IllegalArgumentException(InternalResource.loadString("insert", "Route_IsAlreadyExist", "realspace_resources"));
		}

		boolean result = false;

		// As in add(), this clone is non-disposable, so the collection keeps its own copy.
		RouteStop newRouteStop = new RouteStop(routeStop, false);
		long routeStopHandle = InternalHandle.getHandle(newRouteStop);
		if (routeStopHandle != 0L)
		{
			result = RouteStopsNative.jni_Insert(getHandle(), index, routeStopHandle);
			if (result)
			{
				// Inserted at the same index as in native code so list positions keep matching
				// native positions.
				m_routeStops.add(index, newRouteStop);
			}
		}

		if (m_flyManager != null)
		{
			newRouteStop.m_flyManager = m_flyManager;
			routeStop.m_flyManager = m_flyManager;
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_COUNT_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(newRouteStop);

		return result;
	}

	/** 
	从路线点集合中移除指定索引的路线点。

	@param index 以 0 开始的待移除路线点的索引。
	@return 是否移除成功,如果移除成功，则为 true；否则为 false。
	*/
	
	public boolean remove(int index)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("remove", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}

		if (index < 0 || index >= getCount())
		{
			throw new IndexOutOfBoundsException(InternalResource.loadString("remove", "Global_IndexOutOfBounds", "realspace_resources"));

		}
		// The wrapper is fetched before native removal so it can be invalidated afterwards; after
		// clearHandle any further use of it throws IllegalStateException.
		RouteStop routeStop = get(index);
		boolean result = RouteStopsNative.jni_Remove(getHandle(), index);

		if (result)
		{
			m_routeStops.remove(index);
			routeStop.clearHandle();

		}
		if (m_flyManager != null)
		{
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_COUNT_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}
		return result;
	}

	/** 
	从路线点集合中移除特定名称的路线点。

	@param name 要移除的路线点的名称。
	@return 如果成功移除路线点，则为 true；否则为 false。
	*/
	
	public boolean remove(String name)
	{
		// An unknown name gives -1, which remove(int) rejects with IndexOutOfBoundsException
		// rather than returning false.
		int stopIndex = indexOf(name);
		boolean result = remove(stopIndex);

		return result;
	}

	/** 
	从路线点集合中移除所有路线点。
	*/
	
	public void clear()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("clear", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}

		RouteStopsNative.jni_Clear(getHandle());
		// Every wrapper handed out earlier is invalidated after the native clear, so none keeps an
		// old handle.
		for (RouteStop routeStop : m_routeStops)
		{
			routeStop.clearHandle();
		}
		m_routeStops.clear();

		if (m_flyManager != null)
		{
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_COUNT_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}

	}

	/** 
	获取路线点集合中特定名称的路线点。

	@param name 要定位在路线点集合中的路线点的名称。
	@return 获取到的路线点对象。
	*/
	
	public RouteStop get(String name)
	{
		int index = indexOf(name);
		// As with remove(String), an unknown name ends in IndexOutOfBoundsException.
		return get(index);
	}

	/** 
	获取指定索引处的路线点。

	@param index 路线点的从零开始的索引。
	@return 获取到的路线点对象。
	*/
	
	public RouteStop get(int index)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("get", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}

		if (index < 0 || index >= getCount())
		{
			throw new IndexOutOfBoundsException(InternalResource.loadString("get", "Global_IndexOutOfBounds", "realspace_resources"));
		}

		// Returns the cached wrapper, so repeated calls for one index give the same object.
		RouteStop routeStop = m_routeStops.get(index);
		routeStop.m_flyManager = m_flyManager;
		return routeStop;
	}

	/** 
	设置路线点集合中特定名称的路线点。

	@param name 要定位在路线点集合中的路线点的名称。
	@param routeStop 待设置的路线点对象。
	@return 无返回值。
	*/
	
	public void set(String name, RouteStop routeStop)
	{
		int index = indexOf(name);
		set(index, routeStop);
	}

	/** 
	设置指定索引处的路线点。

	@param index 路线点的从零开始的索引。
	@param routeStop 待设置的路线点对象。
	@return 无返回值。
	*/
	
	public void set(int index, RouteStop routeStop)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("set", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}

		if (index < 0 || index >= getCount())
		{
			throw new IndexOutOfBoundsException(InternalResource.loadString("set", "Global_IndexOutOfBounds", "realspace_resources"));
		}

		// Unlike add and insert, the caller's own stop object and handle are stored, not a clone.
		long handle = InternalHandle.getHandle(routeStop);

		RouteStopsNative.jni_Set(getHandle(), index, handle);

		m_routeStops.set(index, routeStop);

		if (m_flyManager != null)
		{
			// Replacing a stop leaves the count unchanged, so a properties event is raised instead
			// of a count event.
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(routeStop);
	}

	@Override protected void finalize() throws Throwable
	{
		// Only zeroes Java-side handles, of the collection and its wrappers; no native delete is
		// issued here.
		if (getHandle() != 0L)
		{
			clearHandle();
		}
	}

	/**
	 * Zeroes this collection's handle first, then each wrapper's, so no stop taken from the
	 * collection stays usable.
	 */
	protected void clearHandle()
	{
		setHandle(0L);

		int size = m_routeStops.size();
		for (int i = 0; i < size; i++)
		{
			m_routeStops.get(i).clearHandle();

		}
	}

}

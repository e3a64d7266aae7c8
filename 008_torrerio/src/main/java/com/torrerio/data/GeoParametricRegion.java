/*
 * Wraps a native parametric region behind a long handle and keeps a Java list of part wrappers
 * whose positions match the native part indexes. The public constructor creates and owns a new
 * native region, and the package constructor wraps an existing handle without owning it. The copy
 * constructor clones natively, and it and the package constructor fill the list through
 * refreshFromUGC1. add and set clone the argument, call native code first, and update the list
 * only on success, marking kept parts non-disposable. clearHandle turns part wrappers back into
 * disposable, zero-handle objects and empties the list.
 */
package com.torrerio.data;

import java.util.ArrayList;

public class GeoParametricRegion extends Geometry{
	/**
	 * Part wrappers in native order; get and set check indexes against this list, while getCount
	 * reads the native side.
	 */
	private ArrayList<Geometry> m_geoPartsList;

	public GeoParametricRegion(){
		setHandle(GeoParametricRegionNative.jni_New(), true);
		m_geoPartsList = new ArrayList<Geometry>();
	}
	
	GeoParametricRegion(long handle) {

		// A zero handle leaves the object with no handle and no part list; creatInstance rejects
		// zero before it gets here.
		if (0 != handle) {
			setHandle(handle, false);
			m_geoPartsList = new ArrayList<Geometry>();
			refreshFromUGC1(this);
		}

	}
	public GeoParametricRegion(GeoParametricRegion geoParametricRegion){
		if (geoParametricRegion == null) {
			String msg = InternalResource.loadString(
					"GeoParametricRegion", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(msg);
		}
		long handle = InternalHandle.getHandle(geoParametricRegion);

		if (handle == 0) {
			String msg = InternalResource.loadString(
					"GeoParametricRegion", "Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(msg);
		}

		// Native copy: the new region owns its handle and builds separate part wrappers.
		long pHandle = GeoParametricRegionNative.jni_Clone(handle);
		m_geoPartsList = new ArrayList<Geometry>();
		this.setHandle(pHandle, true);
		refreshFromUGC1(this);
		// Keeps the source reachable until the native clone call has finished.
		InternalHandleDisposable.makeSureNativeObjectLive(geoParametricRegion);
	}
	
	public double getPerimeter(){
		//判断对象是否已释放
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("getLength()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(msg);
		}
		// Both perimeter and area are computed by native code on each call.
		return GeoParametricRegionNative.jni_getPerimeter(getHandle());
	}
	
	public double getArea(){
		//判断对象是否已释放
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("getArea()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(msg);
		}
		return GeoParametricRegionNative.jni_getArea(getHandle());
	}
	
	
	public int add(Geometry geo){
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("AddPart(Geometry geometry)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(msg);
		}
		if (geo == null) {
			String msg = InternalResource.loadString("geometry",
					"Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(msg);
		}

		if (InternalHandle.getHandle(geo) == 0) {
			String msg = InternalResource.loadString("geometry",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(msg);
		}
		// Only a clone is attached, so later changes to the argument do not reach the region.
		Geometry newGeometry = geo.clone();
		int returnValue = -1;
		
		// Returns the new part's position, for example 0 for the first part, or -1 if the native
		// add fails, in which case the clone is not kept.
		if (GeoParametricRegionNative.jni_add(getHandle(),newGeometry.getHandle())) {
			m_geoPartsList.add(newGeometry);
			InternalHandleDisposable.setIsDisposable(newGeometry, false);
			returnValue = m_geoPartsList.size() - 1;
		}
		InternalHandleDisposable.makeSureNativeObjectLive(newGeometry);
		return returnValue;
	}
	
	public int getCount(){
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("GetCount()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(msg);
		}
		return GeoParametricRegionNative.jni_getCount(getHandle());
	}
	
	public Geometry get(int index){
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("Get(int index)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(msg);
		}
		if (index < 0 || index >= m_geoPartsList.size()) {
			String msg = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(msg);
		}
		
		// Returns the wrapper held in the list, not a copy.
		return m_geoPartsList.get(index);
	}
	
	public boolean set(int index, Geometry geometry){
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("Set(int index, Geometry geometry)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(msg);
		}
		if (geometry == null) {
			String msg = InternalResource.loadString("geometry",
					"Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(msg);
		}

		if (InternalHandle.getHandle(geometry) == 0) {
			String msg = InternalResource.loadString("geometry",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(msg);
		}
		// Only existing positions, 0 to size-1, may be replaced.
		if (index < 0 || index >= m_geoPartsList.size()) {
			String msg = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(msg);
		}
		Geometry newGeometry = geometry.clone();
		boolean bReturn = false;
		bReturn = GeoParametricRegionNative.jni_set(getHandle(), index, newGeometry.getHandle());
		// The replaced wrapper is made disposable, zeroed and cleared before removal, then the
		// clone takes its slot, which keeps list and native indexes aligned.
		if (bReturn) {
			m_geoPartsList.get(index).setIsDisposable(true);
			m_geoPartsList.get(index).setHandle(0);
			m_geoPartsList.get(index).clearHandle();
			m_geoPartsList.remove(index);
			m_geoPartsList.add(index, newGeometry);
			newGeometry.setIsDisposable(false);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(newGeometry);
		return bReturn;
		
	}
	
	@Override
	public GeoParametricRegion clone() {

		// 判断对象是否已释放
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("Clone()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(msg);
		}
		return new GeoParametricRegion(this);
	}

	@Override
	public void dispose() {

		// Parts and wrappers created from an existing handle are non-disposable and refuse
		// disposal.
		if (!getIsDisposable()) {
			String msg = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(msg);
		}
		// Deletes the native region, zeroes the handle, then detaches every part wrapper through
		// clearHandle.
		if (getHandle() != 0) {
			GeoParametricRegionNative.jni_Delete(getHandle());
			this.setHandle(0);
			this.clearHandle();
		}
	}

	@Override
	/**
	 * true没有子对象，false有子对象
	 * */
	public boolean isEmpty() {
		// 判断对象是否已释放
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("getIsEmpty()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(msg);
		}
		// Emptiness comes from the native part count.
		return getCount() == 0 ? true : false;
	}

	@Override
	public void setEmpty() {
		// 判断对象是否已释放
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("setEmpty()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(msg);
		}
		// After the native parts are cleared, clearHandle discards the Java part wrappers to
		// match.
		GeoParametricRegionNative.jni_Clear(getHandle());
		clearHandle();

	}
	@Override
	protected void clearHandle() {
		super.clearHandle();
		// Each part is made disposable with handle 0 and cleared, so wrappers still held elsewhere
		// stop referring to this region's parts.
		for (int i = 0; i < this.m_geoPartsList.size(); i++) {
			m_geoPartsList.get(i).setIsDisposable(true);
			m_geoPartsList.get(i).setHandle(0);
			m_geoPartsList.get(i).clearHandle();
		}
		m_geoPartsList.clear();
	};
	
	static void refreshFromUGC1(GeoParametricRegion geoCompound) {
		// Sizes the array from the native count, has native code fill it with part handles, and
		// appends a non-disposable wrapper for each; it expects an empty list.
		long[] tempArray = new long[geoCompound.getCount()];
		  GeoParametricRegionNative.jni_AllGeometrys(geoCompound.getHandle(), tempArray); 

		 
		for (int i = 0; i < tempArray.length; i++) {
			Geometry geoBase = Geometry.createInstance(tempArray[i]);
			geoBase.setIsDisposable(false);
			geoCompound.m_geoPartsList.add(geoBase);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(geoCompound);
	}
	
	void refrashPartsList() {
		// Asks each region or line part to rebuild its own parts; other types are skipped.
		for (int i = 0; i < m_geoPartsList.size(); i++) {
			if (m_geoPartsList.get(i) instanceof GeoRegion) {
				((GeoRegion) m_geoPartsList.get(i)).refrashPartsList();
			}
			if (m_geoPartsList.get(i) instanceof GeoLine) {
				((GeoLine) m_geoPartsList.get(i)).refrashPartsList();
			}
		}
	}
	
	protected static GeoParametricRegion creatInstance(long handle) {
		// Zero is rejected here because the handle constructor would otherwise silently build an
		// object without a handle.
		if (handle == 0) {
			String msg = InternalResource.loadString("handle",
					"Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(msg);
		}
		return new GeoParametricRegion(handle);
	}

}

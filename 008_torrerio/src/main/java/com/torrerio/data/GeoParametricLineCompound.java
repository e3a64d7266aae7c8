/*
 * Wraps a native compound parametric line behind a long handle and keeps a Java list of wrappers
 * for its children, whose positions match the native child indexes. add, insert, set and remove
 * check the handle, the argument and the index, then call native code first. The list changes only
 * when the native call reports success. Children kept in the list are marked non-disposable while
 * the compound holds them, and clearHandle hands them back as disposable, zero-handle objects and
 * empties the list. Wrapping an existing handle or cloning fills the list through refreshFromUGC1,
 * which needs the handle and the list set first.
 */
package com.torrerio.data;

import java.util.ArrayList;

public class GeoParametricLineCompound extends GeoParametricLine{

	/**
	 * Child wrappers in native order; get, set, remove and insert check their index against this
	 * list, while getCount reads the native side.
	 */
	private ArrayList<Geometry> m_ChildGeometryList;
	
	
	public GeoParametricLineCompound() {
		super(0L);
		// The true flag marks the new native object as owned by this wrapper, so dispose may
		// delete it.
		setHandle(GeoParametricLineCompoundNative.jni_New(), true);
		m_ChildGeometryList = new ArrayList<Geometry>();
	}
	
	/**
	 * Wraps a native object without owning it (false flag) and rebuilds the child wrappers from it
	 * so get() can return existing children.
	 */
	GeoParametricLineCompound(long handle) {
		super(0L);
		setHandle(handle, false);
		m_ChildGeometryList = new ArrayList<Geometry>();
		// This must come after setHandle and the list creation, because refreshFromUGC1 reads the
		// handle and the count and appends to the list.
		refreshFromUGC1(this);
	}
	
	public GeoParametricLineCompound(GeoParametricLineCompound geoParamLineComp){
		super(0L);
		if (geoParamLineComp == null) {
			String msg = InternalResource.loadString(
					"GeoParametricLineCompound", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(msg);
		}
		long handle = InternalHandle.getHandle(geoParamLineComp);
		
		if (handle == 0) {
			String msg = InternalResource.loadString("geoCompoundLine",
					"Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(msg);
		}
		
		// The copy is made on the native side, so the clone gets its own owned handle and its own
		// child wrappers instead of sharing the source's list.
		long pHandle = GeoParametricLineCompoundNative.jni_Clone(handle);
		m_ChildGeometryList = new ArrayList<Geometry>();
		this.setHandle(pHandle, true);
		refreshFromUGC1(this);
		// Keeps the source reachable until the native clone call has finished.
		InternalHandleDisposable.makeSureNativeObjectLive(geoParamLineComp);
	}
	
	
	public double getLength(){
		//判断对象是否已释放
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("getLength()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(msg);
		}
		return GeoParametricLineCompoundNative.jni_getLength(getHandle());
	}
	
	public int add(Geometry geometry){
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("AddSub(Geometry geometry)",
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
		// Only a clone is attached, so later changes to the caller's geometry do not reach the
		// compound.
		Geometry newGeometry = geometry.clone();
		int returnValue = -1;
		
		// On success the clone is appended, made non-disposable, and its list position is
		// returned; with two children already, the new one gets 2. If the native add fails, -1 is
		// returned and the clone stays out of the list.
		if (GeoParametricLineCompoundNative.jni_add(getHandle(),newGeometry.getHandle())) {
			m_ChildGeometryList.add(newGeometry);
			InternalHandleDisposable.setIsDisposable(newGeometry, false);
			returnValue = m_ChildGeometryList.size() - 1;
		}
		InternalHandleDisposable.makeSureNativeObjectLive(newGeometry);
		return returnValue;
	}
	
	public int getCount(){
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("GetSubCount()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(msg);
		}
		return GeoParametricLineCompoundNative.jni_getCount(getHandle());
	}
	
	public boolean remove(int index){
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("RemoveSub(int index)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(msg);
		}
		// Only existing positions are valid; with three children, index 3 throws.
		if (index < 0 || index >= m_ChildGeometryList.size()) {
			String msg = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(msg);
		}
		boolean bReturn = false;
		bReturn = GeoParametricLineCompoundNative.jni_remove(getHandle(), index);
		// The removed wrapper is detached and made disposable before it leaves the list, so a
		// caller still holding it from get() no longer points at the native child.
		if (bReturn) {
			m_ChildGeometryList.get(index).clearHandle();
			 InternalHandleDisposable.setIsDisposable(m_ChildGeometryList.get(index), true);
			m_ChildGeometryList.remove(index);
		}
		return bReturn;

	}
	
	public Geometry get(int index){
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("GetSub(int index)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(msg);
		}
		if (index < 0 || index >= m_ChildGeometryList.size()) {
			String msg = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(msg);
		}
		// Returns the wrapper held in the list, not a copy.
		return m_ChildGeometryList.get(index);
	}
	
	public boolean insert(int index, Geometry geometry){
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("Insert(int index, Geometry geometry)",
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
		// Unlike set and remove, index may equal the size, which appends; with two children, index
		// 2 is accepted.
		if (index < 0 || index  > m_ChildGeometryList.size()) {
			String msg = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(msg);
		}
		
		Geometry newGeometry = geometry.clone();
		boolean bReturn = false;
		bReturn = GeoParametricLineCompoundNative.jni_insert(getHandle(), index, newGeometry.getHandle());
		if (bReturn) {
			m_ChildGeometryList.add(index, newGeometry);
			InternalHandleDisposable.setIsDisposable(newGeometry, false);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(newGeometry);
		return bReturn;
		
	}
	
	public boolean set(int index, Geometry geometry){
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("SetSub(int index, Geometry geometry)",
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
		if (index < 0 || index >= m_ChildGeometryList.size()) {
			String msg = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(msg);
		}
		Geometry newGeometry = geometry.clone();
		boolean bReturn = false;
		bReturn = GeoParametricLineCompoundNative.jni_set(getHandle(), index, newGeometry.getHandle());
		// The old wrapper is detached and the clone takes the same slot, so list positions keep
		// matching native indexes.
		if (bReturn) {
			m_ChildGeometryList.get(index).clearHandle();
			m_ChildGeometryList.remove(index);
			m_ChildGeometryList.add(index, newGeometry);
			newGeometry.setIsDisposable(false);
		}
		 InternalHandleDisposable.makeSureNativeObjectLive(newGeometry);
		return bReturn;
		
	}
	
	@Override
	public GeoParametricLineCompound clone() {

		// 判断对象是否已释放
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("Clone()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(msg);
		}
		// Uses the copy constructor, which clones natively and rebuilds the child list.
		return new GeoParametricLineCompound(this);
	}

	@Override
	public void dispose() {

		// Wrappers created from an existing handle or held as a child are non-disposable and
		// refuse disposal.
		if (!getIsDisposable()) {
			String msg = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(msg);
		}
		// Deletes the native object once, then zeroes the handle and detaches every child wrapper
		// through clearHandle.
		if (getHandle() != 0) {
			GeoParametricLineCompoundNative.jni_Delete(getHandle());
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
		// Emptiness comes from the native child count.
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
		// After the native children are cleared, clearHandle discards the Java child wrappers so
		// the list matches the empty native state.
		GeoParametricLineCompoundNative.jni_Clear(getHandle());
		clearHandle();

	}
	@Override
	protected void clearHandle() {
		super.clearHandle();
		// Each child is made disposable, given handle 0 and cleared in turn, so wrappers that
		// callers still hold stop referring to this compound's children.
		for (int i = 0; i < this.m_ChildGeometryList.size(); i++) {
			m_ChildGeometryList.get(i).setIsDisposable(true);
			m_ChildGeometryList.get(i).setHandle(0);
			m_ChildGeometryList.get(i).clearHandle();
		}
		m_ChildGeometryList.clear();
	};
	
	static void refreshFromUGC1(GeoParametricLineCompound geoCompound) {
		// Sizes the array from the native count, lets native code fill it with child handles, and
		// wraps each one as a non-disposable Geometry; it appends without clearing, so it expects
		// an empty list.
		long[] tempArray = new long[geoCompound.getCount()];
		  GeoParametricLineCompoundNative.jni_AllGeometrys(geoCompound.getHandle(), tempArray); 

		 
		for (int i = 0; i < tempArray.length; i++) {
			Geometry geoBase = Geometry.createInstance(tempArray[i]);
			geoBase.setIsDisposable(false);
			geoCompound.m_ChildGeometryList.add(geoBase);
		}
		// Keeps the compound reachable until the native calls above have finished.
		InternalHandleDisposable.makeSureNativeObjectLive(geoCompound);
	}
	
	/**
	 * Asks each child region or line to rebuild its own part list; other child types are skipped.
	 */
	void refrashSubsList() {
		for (int i = 0; i < m_ChildGeometryList.size(); i++) {
			if (m_ChildGeometryList.get(i) instanceof GeoRegion) {
				((GeoRegion) m_ChildGeometryList.get(i)).refrashPartsList();
			}
			if (m_ChildGeometryList.get(i) instanceof GeoLine) {
				((GeoLine) m_ChildGeometryList.get(i)).refrashPartsList();
			}
		}
	}
	
	protected static GeoParametricLineCompound creatInstance(long handle) {
		// A zero handle is rejected here, before the non-owning constructor would wrap it.
		if (handle == 0) {
			String msg = InternalResource.loadString("handle",
					"Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(msg);
		}
		return new GeoParametricLineCompound(handle);
	}

}

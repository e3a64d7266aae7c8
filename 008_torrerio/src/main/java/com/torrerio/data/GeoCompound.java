/*
 * Wraps a native compound geometry, reached through a handle, and keeps the managed list
 * m_components in step with the native parts by position, so that index i names the same part on
 * both sides. The constructors fill that list from the native side through refreshFromUGC1. The
 * add, insert and set methods clone their argument, give the clone's handle to native code and, on
 * success, store the clone in the list marked non-disposable. Removal, setEmpty and dispose detach
 * the affected part wrappers through clearHandle. After the inherited transform methods run, the
 * GeoLine and GeoRegion parts are asked to rebuild their own lists; every public method first
 * rejects a zero handle.
 */
package com.torrerio.data;

import java.util.ArrayList;

/**
 * <p>GeoCompound（复杂几何体）是由Point（点）、GeoLine（线）、GeoRegion（面）类型中的一类或几类组成的几何对象。</p>
 *  <p><strong>原生类</strong></p>
 */
public class GeoCompound extends Geometry{
   
	/**
	 * One wrapper per native part, in native order; every wrapper stored here is made
	 * non-disposable because its native memory belongs to this compound.
	 */
	private ArrayList<Geometry> m_components;
	
	/**
	 * Wraps a native handle that already exists, passing false where the public constructors pass
	 * true, then builds wrappers for the parts it already holds; reached through creatInstance.
	 */
	GeoCompound(long handle)
	{	
		super.setHandle(handle, false);
		// The list must exist before refreshFromUGC1 adds to it.
		this.m_components = new ArrayList<Geometry>();
		//把原生对象的元素添加到托管的ArrayList里面。
		GeoCompound.refreshFromUGC1(this);
	}

	/**
	 * <p>创建一个新的 GeoCompound。</p>
	 */
	public GeoCompound(){
		// A fresh native compound has zero parts, so an empty list already matches it.
		super.setHandle(GeoCompoundNative.jni_New(), true);
		this.m_components = new ArrayList<Geometry>();
	}

	/**
	 * <p>使用 GeoCompound 对象初始化新的 GeoCompound 实例。</p>
	 * @param group 要拷贝的 GeoCompound 对象。
	 */
	public GeoCompound(GeoCompound group)
	{
		
		if(group == null)
		{
			String message = InternalResource.loadString("geoCompound", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		long tempHandle = InternalHandle.getHandle(group);
		// A zero handle means the source wrapper has been disposed or detached, so there is
		// nothing to copy.
		if(tempHandle == 0)
		{
			String message = InternalResource.loadString("geoCompound", "Global_InvalidConstructorArgument", "data_resources");
			throw new IllegalArgumentException(message);
		}
		
		// The native copy gives this instance its own compound, and refreshFromUGC1 builds new
		// part wrappers instead of sharing the ones in group.
		tempHandle = GeoCompoundNative.jni_Clone(tempHandle);
		this.m_components = new ArrayList<Geometry>();
		super.setHandle(tempHandle, true);

		//把原生对象的元素添加到托管的ArrayList里面。
		GeoCompound.refreshFromUGC1(this);	
		
		// Per the note in refreshFromUGC1, this keeps group reachable until its handle is no
		// longer used, so collection cannot crash the native clone call.
		InternalHandleDisposable.makeSureNativeObjectLive(group);		
	}
	/**
	 * <p>在 GeoCompound 中增加 geometry 所指定的 Geometry 。加入的 Geometry 是一个被复制的新对象。
	 * 添加失败时返回值为-1。</p>
	 * @param geometry 要增加的 Geometry。
	 * @return	增加的 Geometry 在 GeoCompound 中的索引。

	 */
	public int addPart(Geometry geometry)
	{
		if(getHandle() == 0)
		{
			String message = InternalResource.loadString("AddPart(Geometry geometry)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);			
		}
		else if (geometry == null) {
			String message = InternalResource.loadString("geometry", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		else if(InternalHandle.getHandle(geometry) == 0 )
		{
			String message = InternalResource.loadString("geometry", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		
		//复制geometry
		Geometry newGeometry = geometry.clone();
		// Only the clone's handle reaches native code, so later changes to the caller's geometry
		// never reach the compound.
		boolean flag = GeoCompoundNative.jni_addPart(getHandle(), newGeometry.getHandle());
		// Stays -1 when the native add fails; the clone is then not stored in the list.
		int result = -1;
		if(flag == true)
		{
			this.m_components.add(newGeometry);
			InternalHandleDisposable.setIsDisposable(newGeometry, false);
			// The new part is last, so a compound that held 2 parts returns 2.
			result = this.m_components.size() - 1;
		}
		
		InternalHandleDisposable.makeSureNativeObjectLive(newGeometry);
		
		return result;

	}

	
	/**
	 * <p>返回 GeoCompound 的子对象数。</p>
	 * @return 	子对象的个数。
	 */
	public int getPartCount()
	{
		if(getHandle() == 0)
		{
			String message = InternalResource.loadString("GetPartCount()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Read from native code, while the index checks use the list size, so the two must stay
		// equal.
		return GeoCompoundNative.jni_getPartCount(getHandle());
	}


	/**
	 * <p>从 GeoCompound 中移除索引为 index 的子对象。</p>
	 * @param index 要移除的复合几何对象索引。
	 * @return 如果移除成功则为 true，否则为 false。
	 */
	public boolean removePart(int index)
	{
		if(getHandle() == 0)
		{
			String message = InternalResource.loadString("RemovePart(int index)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		else if (index < 0 || index >= this.m_components.size() ) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		
		boolean flag = GeoCompoundNative.jni_removePart(getHandle(), index);
		
		if(flag == true)
		{
			// The removed wrapper is detached and made disposable before it leaves the list, so a
			// reference a caller got from getPart no longer points into the compound.
			this.m_components.get(index).clearHandle();
			InternalHandleDisposable.setIsDisposable(this.m_components.get(index), true);
			this.m_components.remove(index);
		}
		
		return flag;
	}


	/**
	 * <p>返回 GeoCompound 中索引为 index 的子对象。</p>
	 * @param index 需要获取的索引。
	 * @return 返回索引为 index 的 Geometry。
	 */
	public Geometry getPart(int index)
	{
		if(getHandle() == 0)
		{
			String message = InternalResource.loadString("GetPart(int index)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		else if (index < 0 || index >= this.m_components.size() ) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
	
		
		// Returns the stored wrapper itself, not a copy, so changes made through it act on the
		// compound's own part.
		return this.m_components.get(index);	
	}
			

	/**
	 * <p>在此复合几何对象中的指定索引处插入一个 Geometry 元素。</p>
	 * @param index 指定元素将要被插入的位置。
	 * @param geometry 要插入到复合几何对象中的元素
	 * @return 如果插入成功返回 true，否则返回 false
	 */
	public boolean insertPart(int index, Geometry geometry)
	{
		if(getHandle() == 0)
		{
			String message = InternalResource.loadString("InsertPart(int index, Geometry geometry)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		else if (geometry == null) {
			String message = InternalResource.loadString("geometry", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		else if(InternalHandle.getHandle(geometry) == 0 )
		{
			String message = InternalResource.loadString("geometry", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		else if (index < 0 || index > this.m_components.size() ) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		
		//复制geometry
		Geometry newGeometry = geometry.clone();
		boolean flag = GeoCompoundNative.jni_insertPart(getHandle(), index, newGeometry.getHandle());
		if(flag == true)
		{
			// The list insert uses the same index as the native insert, so positions stay aligned.
			this.m_components.add(index, newGeometry);
			InternalHandleDisposable.setIsDisposable(newGeometry, false);
		}
		
		InternalHandleDisposable.makeSureNativeObjectLive(newGeometry);
		
		return flag;
	}

	/**
	 * <p>用指定的 Geometry 替换此复合几何对象中的指定索引处的子对象。</p>
	 * @param index 指定要被替换的子对象的索引。
	 * @param geometry 要替换到此复合对象中的子对象。
	 * @return 替换成功为 true，否则为 false
	 */
	public boolean setPart(int index, Geometry geometry)
	{
		if(getHandle() == 0)
		{
			String message = InternalResource.loadString("SetPart(int index, Geometry geometry)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		else if (geometry == null) {
			String message = InternalResource.loadString("geometry", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		else if(InternalHandle.getHandle(geometry) == 0 )
		{
			String message = InternalResource.loadString("geometry", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		else if (index < 0 || index >= this.m_components.size() ) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		
		//复制geometry
		Geometry newGeometry = geometry.clone();
		// On success the old wrapper's handle is cleared so it no longer refers to the replaced
		// native part; then its slot is filled with the clone.
		boolean flag = GeoCompoundNative.jni_setPart(getHandle(), index, newGeometry.getHandle());
		if(flag == true)
		{
			//先把原来的元素的句柄清了.
			this.m_components.get(index).clearHandle();
			
			// Removing and adding at the same index leaves every other part's position unchanged.
			this.m_components.remove(index);
			this.m_components.add(index, newGeometry);
			newGeometry.setIsDisposable(false);
		}	
		
		InternalHandleDisposable.makeSureNativeObjectLive(newGeometry);
		
		return flag;
	}

	/**
	 * <p>调整 GeoCompound 的子对象的顺序。</p>
	 * @param isMinGeometryMovedUp 标识是否最小索引对象在最上、true 表示最小索引对象在最上面,否则在最下面。
	 */
	public void adjust(boolean isMinGeometryMovedUp)
	{
		if(getHandle() == 0)
		{
			String message = InternalResource.loadString("Adjust(boolean isMinGeometryMovedUp)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// Native reordering does not touch the managed list, so the list is rebuilt below.
		GeoCompoundNative.jni_adjust(getHandle(), isMinGeometryMovedUp);
		
		//把Part的源顺序保存，然后从托管对象的ArrayList里面的顺序来的出重新调整后的顺序。
		int partCount = getPartCount();
		long[] partHandles = new long[partCount];
		// Fills the array with part handles in their new native order.
		GeoCompoundNative.jni_AllSubGeometrys(getHandle(), partHandles);
		
		ArrayList<Geometry> sourcePart = new ArrayList<Geometry>();
		for (int i=0; i<this.m_components.size(); i++) {
			sourcePart.add(this.m_components.get(i));
		}
		
		this.m_components.clear();
		// For each native handle in order, the wrapper holding that handle is moved into the list,
		// so wrappers keep their identity; for example, parts A, B, C reversed natively give
		// handles C, B, A, and the list becomes C, B, A.
		for(int i=0; i<partCount; i++)
		{	
			for(int j=0; j<partCount; j++)
			{
				if(sourcePart.get(j).getHandle() == partHandles[i])
				{
					this.m_components.add(sourcePart.get(j));
					// Removing the match keeps a wrapper from being placed twice and shortens
					// later searches.
					sourcePart.remove(j);
					break;
				}	
			}
		}
	}
	/**
	 * <p>功能：将 GeoCompound 包含的 GeoLine 或 GeoRegion 对象打断为多个 GeoLine 或 GeoRegion 对象，
	 * 每个 GeoLine 或 GeoRegion 对象对应于一个 GeoCompound 的子对象。</p>
	 * @param isTopOnly 是否仅打断参数组合的顶层父对象，若为 true，则只打断顶层父对象，否则在子对象范围内递归。
	 * @return 打断后生成的多个 GeoLine 或 GeoRegion
	 */
	public Geometry[] divide(boolean isTopOnly)
	{
		if(getHandle() == 0)
		{
			String message = InternalResource.loadString("Divide(boolean isTopOnly)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		long[] result;
		// The native call returns handles of new geometries, which are wrapped below and are not
		// added to this compound's list.
		result = GeoCompoundNative.jni_divide(getHandle(), isTopOnly);
		
		int size = result.length;
		Geometry[] geometrys = new Geometry[size];
		for(int i=0; i<size; i++)
		{
			geometrys[i] = Geometry.createInstance(result[i]);
		}
		
		return geometrys;
		
	}
	/**
	 * <p>克隆对象。</p>
	 * @return 返回复合几何对象的实例。
	 */
	public GeoCompound clone() 
	{
		if(getHandle() == 0)
		{
			String message = InternalResource.loadString("Clone()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Delegates to the copy constructor, so the result owns a separate native compound.
		return new GeoCompound(this);
	}
	

	/**
	 *<p>释放资源。</p>
	 */
	public void dispose() 
	{
		// Wrappers owned by a parent compound are marked non-disposable and are rejected here, so
		// only the owner frees their memory.
		if(!getIsDisposable())
		{
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(message);	
		}
		
		if (getHandle() != 0) {
			// After the native delete the handle is zeroed, and clearHandle detaches every part
			// wrapper so none keeps referring to the deleted object.
			GeoCompoundNative.jni_Delete(getHandle());
			super.setHandle(0);
			this.clearHandle();
		}
	}
	
	/**
	 * <p>返回一个值，该值指示当前对象是否为空。若当前对象无任何子对象，则返回的值为 true，否则为 false。</p>
	 * @return 是否为空的值。
	 */	
	public boolean isEmpty() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getIsEmpty()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Emptiness comes from the native part count, not from the list.
		return getPartCount() == 0;
	}
	
	/**
	 * <p>按指定的基点和角度旋转几何对象。</p>
	 * @param basePoint 旋转基点。
	 * @param angle 旋转角度。
	 */
	public void rotate(Point2D basePoint, double angle) 
	{
		if(getHandle() == 0)
		{
			String message = InternalResource.loadString("Rotate(Point2D basePoint, double angle)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		//直接引用父类的Rotate方法
		super.rotate(basePoint, angle);
		
		//重新刷新一下数据。
		refrashPartsList();
	}
	
	/**
	 * <p>按指定的点集合镜像当前几何对象</p>
	 * @param startPoint 镜像基线的第一点。
	 * @param endPoint 镜像基线的第二点。
	 * @return 镜像后的 Geometry 对象。
	 */	
	public Geometry mirror(Point2D startPoint, Point2D endPoint)
	{
		if(getHandle() == 0)
		{
			String message = InternalResource.loadString("Mirror(Point2D startPoint, Point2D endPoint)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		//调用父类的方法。
		GeoCompound geoCompound = (GeoCompound)super.mirror(startPoint, endPoint);
		
		//重新刷新一下数据。
		refrashPartsList();
		return geoCompound;
	}

	/**
	 * <p>移动 GeoCompound 对象的位置。</p>
	 * @param dx 在 X 轴方向上的移动距离。
	 * @param dy 在 y 轴方向上的移动距离。
	 */
	public void offset(double dx, double dy)
	{
		if(getHandle() == 0)
		{
			String message = InternalResource.loadString("offset(double dx, double dy)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		//调用父类方法
		super.offset(dx, dy);
		
		//重新刷新一下数据。
		refrashPartsList();
	}
	
	/**
	 * 设置复合几何体为空
	 */
	public void setEmpty() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setEmpty()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Clears the native parts; clearHandle then detaches their wrappers and empties the list
		// to match.
		GeoCompoundNative.jni_Clear(getHandle());
		clearHandle();
	}
	
	/**
	 * <p>当前类的句柄为释放时，这个方法要把所有Geometry子类句柄全部清掉。
	 */
	protected void clearHandle() 
	{
		// Each part is made disposable, its handle zeroed and its own clearHandle called; for a
		// nested GeoCompound the override runs, so detachment reaches every level.
		super.clearHandle();
		
		// 释放 GeoCompound component句柄。
		for(int i=0; i<this.m_components.size(); i++)
		{
			this.m_components.get(i).setIsDisposable(true);
			this.m_components.get(i).setHandle(0);
			this.m_components.get(i).clearHandle();
		}
		
		this.m_components.clear();
	}
	
	/**
	 * 内部方法。<br/>返回一个带有句柄的Geometry子类。
	 * @param handle
	 * @return
	 */
	protected static GeoCompound creatInstance(long handle)
	{
		// A zero handle has no native object to wrap.
		if(handle == 0){
			String message = InternalResource.loadString("handle", "Global_InvalidConstructorArgument", "data_resources");
			throw new IllegalArgumentException(message);
		}
		
		return new GeoCompound(handle);
	}
	
	/**
	 * 内部方法。<br/>
	 * 新建GEOCompond后，把所有的Geometry加入到List里面
	 */
	static void refreshFromUGC1(GeoCompound geoCompound)
	{
		// Sized from the native count so that jni_AllSubGeometrys can fill one slot per part.
		long[] partHandles = new long[geoCompound.getPartCount()];
		GeoCompoundNative.jni_AllSubGeometrys(geoCompound.getHandle(), partHandles);

		for(int i=0; i<partHandles.length; i++)
		{
			// createInstance picks the wrapper type for each handle; each wrapper is made
			// non-disposable because the compound owns its memory.
			Geometry part = Geometry.createInstance(partHandles[i]);
			part.setIsDisposable(false);
			geoCompound.m_components.add(part);
		}
		
		//以防这个对象不碰巧作为这个方法的输入， geoCompound没有其他地方使用了这个对象，会被垃圾回收器回收，causing jni_AllSubGeometrys 崩溃。
		InternalHandleDisposable.makeSureNativeObjectLive(geoCompound);
	}
	
	/**
	 * 某些方法会改变原始的复合对象，则需要刷新ArrayList里面的值。。
	 */
	void refrashPartsList()
	{
		//不知道这个对象是GeoLine还是GeoRegion，这2个的m_parts清空了，这刷新一下。
		for(int i=0; i<this.m_components.size(); i++)
		{
			// Only GeoRegion and GeoLine parts keep lists that need rebuilding; parts of other
			// types are left as they are.
			if(this.m_components.get(i) instanceof GeoRegion)
			{
				((GeoRegion)this.m_components.get(i)).refrashPartsList();
			}
			if(this.m_components.get(i) instanceof GeoLine)
			{
				((GeoLine)this.m_components.get(i)).refrashPartsList();
			}
		}
	}

}

/*
 * Wraps a native layer group and keeps a Java list of child layer wrappers in the same order as
 * the native children. Each add, insert or removal first changes the native group through
 * Layer3DGroupNative and then the list. It also sets or clears the child's parent group and raises
 * an added or removed event on the owning Layer3Ds when there is one. The package constructor
 * rebuilds the list from an existing native group, while the public one creates a new empty native
 * group. Clearing the handle clears every child wrapper's handle as well.
 */
package com.torrerio.realspace;

import java.util.ArrayList;

/**
 *<p>图层组类</p>
 *
 */
public class Layer3DGroup extends Layer3D{

	/**
	 * Child wrappers in native order. get, indexOf and contains read only this list, so every
	 * native add, insert or removal must be mirrored here at the same position.
	 */
	ArrayList<Layer3D> m_listLayer3D;
	Layer3DGroup(long swigCPtr, Layer3Ds Layer3Ds)
	{
		super(swigCPtr, Layer3Ds);
		m_listLayer3D = new ArrayList<Layer3D>();
		m_listLayer3D.clear();
		// A zero handle or a missing owner leaves the list empty. The owner is needed because
		// building each child wrapper reads its scene's workspace.
		if(swigCPtr==0||Layer3Ds==null)
		{
			return;
		}
		if(swigCPtr!=0)
		{
			int count=Layer3DGroupNative.jni_GetCount(swigCPtr);
			for(int i=0;i<count;i++)
			{
				// Children whose native handle is zero are skipped, so with native count 3 and a
				// zero middle child the list holds 2 entries.
				long child=Layer3DGroupNative.jni_GetLayer(swigCPtr,i);
				if(child!=0)
				{
					Layer3D layer=Layer3D.createInstance(child, Layer3Ds, Layer3Ds.getScene().getWorkspace());
					layer.setParentGroup(this);
					m_listLayer3D.add(layer);
				}
			}
		}
	}
	/**
	 * <p>图层组构造方法</p>
	 * 
	 * @param  caption 图层组名称
	*/
	public Layer3DGroup(String caption)
	{
		super(caption);
		// The native group starts with no children, matching the empty list.
		this.setHandle(Layer3DGroupNative.jni_New(caption));
		m_listLayer3D = new ArrayList<Layer3D>();
	}
	
	@Override
	protected void clearHandle() {
		// Child groups override this method too, so clearing recurses through the whole nested
		// tree before the list is emptied.
		super.clearHandle();
		setHandle(0);
		if(m_listLayer3D!=null&&m_listLayer3D.size()>0)
		{
			for(Layer3D item:m_listLayer3D)
			{
				item.clearHandle();
			}
			m_listLayer3D.clear();
		}
	}
	
	
	/**
	 * Removes a direct child natively and from the list; it returns false without changing
	 * anything if the item is not a child or the native call fails. The index and name are read
	 * before the native call, so the removed event reports the former position and a name read
	 * while the handle was still set. With isDelete the native layer is deleted and the wrapper's
	 * handle cleared; otherwise the layer is only detached so it can be inserted elsewhere.
	 */
	protected boolean moveout(Layer3D item,boolean isDelete)
	{
		int index=	m_listLayer3D.indexOf(item);
		if(index<0)
		{
			return false;
		}
		boolean flag=false;
		boolean isLayer3DGroup=false;
		String oldName="";
		
		oldName=item.getName();
		if(isDelete)
		{
			flag=Layer3DGroupNative.jni_Delete(getHandle(), InternalHandle.getHandle(item));
		}
		else
		{
			flag=Layer3DGroupNative.jni_Remove(getHandle(), InternalHandle.getHandle(item));
		}
		if(flag)
		{
			if(isDelete)
			{
				item.clearHandle();
			}
			m_listLayer3D.remove(item);
			item.setParentGroup(null);
			isLayer3DGroup= item instanceof Layer3DGroup;
			
			if(m_layer3Ds!=null)
			{
				Layer3DRemovedEvent eve=new Layer3DRemovedEvent(this, item, oldName, index, this, isLayer3DGroup);
				m_layer3Ds.fireLayer3DRemoved(eve);
			}
		}
		return flag;
	}
	
	
	/**
	 * Detaches the child at indexOfGroup and places it at indexOfParent in this group's parent
	 * group or, without one, in the top-level collection.
	 */
	protected void moveBackToParent(int indexOfGroup,int indexOfParent)
	{
		Layer3D item=m_listLayer3D.get(indexOfGroup);
		moveout(item, false);
		if(getParentGroup()!=null)
		{
			getParentGroup().insert(indexOfParent, item);
		}
		else if(this.getLayer3Ds()!=null)
		{
			getLayer3Ds().moveBackLayerFromGroup(indexOfParent, item);
		}
	}
	
	/**
	 * Depth-first flattening that keeps only layers that are not groups; for A, G[B, C], D it
	 * returns A, B, C, D, and an empty group contributes nothing.
	 */
	protected ArrayList<Layer3D> getInnerDataLayer(Layer3D item)
	{
		if(item==null)
		{
			throw new IllegalStateException(InternalResource.loadString("layer","Global_ArgumentNull","realspace_resources"));
		}
		
		ArrayList<Layer3D> result=new ArrayList<Layer3D>();
		if(item.getType()==Layer3DType.GROUP3D)
		{
			Layer3DGroup layer=(Layer3DGroup)item;
			for(int i=0;i<layer.getCount();i++)
			{
				ArrayList<Layer3D> childs=getInnerDataLayer(layer.get(i));
				result.addAll(childs);
			}
		}
		else
		{
			result.add(item);
		}
		return result;
	}
	
	/**
	 * <p>返回图层组中的图层个数</p>
	 * 
	 * @return int
	 */
	public int getCount()
	{
		if(this.getHandle()==0)
		{
			throw new IllegalStateException(InternalResource.loadString("Layer3DGroup", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		return Layer3DGroupNative.jni_GetCount(this.getHandle());
	}
	
	/**
	 * <p>获得制定位置的图层</p>
	 * 
	 * @param index  指定图层的索引，从 0开始。
	 * @return Layer3D
	 */
	public Layer3D get(int index)
	{
		if(this.getHandle()==0)
		{
			throw new IllegalStateException(InternalResource.loadString("Layer3DGroup", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		// An out-of-range index yields null rather than an exception.
		if(index<0||index>m_listLayer3D.size()-1)
		{
			return null;
		}
		return m_listLayer3D.get(index);
	}
	
	/**
	 * <p>在图层组末尾增加指定图层</p>
	 * 
	 * @param item 指定需要添加的图层
	*/
	public void add(Layer3D item)
	{
		// A negative index takes the append branch of insert.
		this.insert(-1, item);
	}
	
	
	/**
	 * <p>在图层组指定位置增加指定图层</p>
	 * 
	 * @param index  指定图层插入的位置，从 0开始。
	 * @param item 指定需要添加的图层
	 */
	public void insert(int index,Layer3D item)
	{
		if(this.getHandle()==0)
		{
			throw new IllegalStateException(InternalResource.loadString("Layer3DGroup", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if(item==null)
		{
			throw new IllegalStateException(InternalResource.loadString("Layer3D", "Global_ArgumentNull", "realspace_resources"));
		}
		
		long layerHandle=InternalHandle.getHandle(item);
		if(layerHandle==0)
		{
			throw new IllegalStateException(InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}

		// Detaching from the current owner first leaves the layer with one owner. If it already
		// belongs to this group, it is removed first and the index then counts positions after
		// that removal.
		if(item.getParentGroup()!=null)
		{
			item.getParentGroup().moveout(item, false);
		}
		else if(item.getLayer3Ds()!=null)
		{
			item.getLayer3Ds().removeLayerForMove(item);
		}
		// The index is checked against the native count after detaching; with 2 children, index 5
		// or -1 appends at position 2. The event still receives the index as passed.
		if (index < 0 || index >= this.getCount())
		{
			Layer3DGroupNative.jni_Add(this.getHandle(), layerHandle);
			m_listLayer3D.add(item);
		}
		else
		{
			Layer3DGroupNative.jni_Insert(this.getHandle(), index, layerHandle);
			m_listLayer3D.add( index, item);
		}
		
		// The item takes on this group's collection only when it has none.
		if(item.m_layer3Ds==null)
		{
			item.setLayers(m_layer3Ds);
		}
		boolean IsLayer3DGroup=false;
		 IsLayer3DGroup= item instanceof Layer3DGroup;
		
		 item.setParentGroup(this);
		if(m_layer3Ds!=null)
		{
			Layer3DAddedEvent eve=new Layer3DAddedEvent(this, item, index, this, IsLayer3DGroup);
			m_layer3Ds.fireLayer3DAdded(eve);
		}
	}
	
	

	/**
	 * <p>移除指定的图层</p>
	 * 
	 * @param item  指定需要移除的图层
	 * @return boolean   是移除成功为true，否则为false
	 */
    public boolean remove(Layer3D item)
    {
		if (this.getHandle() == 0)
		{
			throw new IllegalStateException(InternalResource.loadString("Layer3DGroup", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if (item == null)
		{
			throw new IllegalStateException(InternalResource.loadString("Layer3D", "Global_ArgumentNull", "realspace_resources"));
		}
		long layerHandle = InternalHandle.getHandle(item);
		if (layerHandle == 0)
		{
			throw new IllegalStateException(InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		 return this.moveout(item, true);
    }
	

	/**
	 * <p>移除指定位置的图层</p>
	 * 
	 * @param index  指定需要移除的图层的索引，从 0开始。
	 * @return boolean   是移除成功为true，否则为false
	 */
    public boolean remove(int index)
    {
		// Unlike get, an out-of-range index throws instead of returning null or false.
		if (index >= 0 && index < this.m_listLayer3D.size())
		{
			return remove(m_listLayer3D.get(index));
		}
		else
		{
			throw new IllegalStateException(InternalResource.loadString("index", "Global_InvalidConstructorArgument", "realspace_resources"));
		}
    }

	
	/**
	 * <p>组图层取消成组</p>
	 * 
	 */
	public void unGroup() {
		if(this.getHandle()==0)
		{
			throw new IllegalStateException(InternalResource.loadString("Layer3DGroup", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		// Position of this group in its parent group, or by name in the top-level collection, or
		// -1 when it has neither.
		int index=-1;
		if(getParentGroup()!=null)
		{
			index=getParentGroup().indexOf(this);
		}
		else if(getLayer3Ds()!=null)
		{
			index=getLayer3Ds().indexOf(this.getName());
		}
		int count=getCount();
		if(count>0)
		{
			// Children move from last to first, each to the same parent index. Under a parent
			// group, children A, B, C at index 2 end as A, B, C at 2 to 4, with this group pushed
			// to 5.
			for(int  i=count-1;i>=0;i--)
			{
				moveBackToParent(i, index);
			}
		}
		// The group is removed once it is empty; a parent group's remove deletes it natively.
		if(this.getParentGroup()!=null)
		{
			getParentGroup().remove(this);
		}
		else if(this.getLayer3Ds()!=null)
		{
			getLayer3Ds().remove(this.getName());
		}
	}
	/**
	 * <p>返回指定图层的索引</p>
	 * 
	 * @param item  指定的图层
	 */
	public int indexOf(Layer3D item)
	{
		if(this.getHandle()==0)
		{
			throw new IllegalStateException(InternalResource.loadString("Layer3DGroup", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if(item==null)
		{
			throw new IllegalStateException(InternalResource.loadString("Layer3D", "Global_ArgumentNull", "realspace_resources"));
		}
		
		// The handle is still required, although the lookup itself only searches the Java list.
		long layerHandle=InternalHandle.getHandle(item);
		if(layerHandle==0)
		{
			throw new IllegalStateException(InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		return this.m_listLayer3D.indexOf(item);
	}
	
	
	/**
	 * <p>返回图层组中是否包含指定图层</p>
	 * 
	 * @param item  指定的图层
	 * @return boolean   包含为true，否则为false
	 */
	public boolean contains(Layer3D item)
	{
		if(this.getHandle()==0)
		{
			throw new IllegalStateException(InternalResource.loadString("Layer3DGroup", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if(item==null)
		{
			throw new IllegalStateException(InternalResource.loadString("Layer3D", "Global_ArgumentNull", "realspace_resources"));
		}
		
		long layerHandle=InternalHandle.getHandle(item);
		if(layerHandle==0)
		{
			throw new IllegalStateException(InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		return this.m_listLayer3D.contains(item);
	}
	
	/**
	 * <p>通过指定的图层名称获取可用图层名称（不重复的图层名称）</p>
	 * @param layerCaption   指定的图层名称                           
	 * @return String		 可用的图层名称
	 */
	public String getAvailableCaption(String layerCaption)
	{
		// Here disposal is tested through isDisposed rather than a zero handle; the native side
		// decides which caption is unused.
		if(this.isDisposed())
		{
			throw new IllegalStateException(InternalResource.loadString("Layer3DGroup", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if(layerCaption==null||layerCaption.equals(""))
		{
			throw new IllegalStateException(InternalResource.loadString("layerCaption", "Global_ArgumentNull", "realspace_resources"));
		}
		return Layer3DGroupNative.jni_FindAvailableCaption(this.getHandle(), layerCaption);
	}
	/**
	 * <p>返回图层组中所有非组图层的列表（递归展开子图层组）</p>
	 * 
	 * @return ArrayList<Layer3D>
	 */
	public ArrayList<Layer3D> getDataLayers()
	{
		// Returns a fresh list, so callers can change it without touching the group's own list.
		ArrayList<Layer3D> listLayer3Ds=new ArrayList<Layer3D>();
		
		
		ArrayList<Layer3D> items=this.getInnerDataLayer(this);
		listLayer3Ds.addAll(items);
		
		return listLayer3Ds;
	}
	/**
	 * 释放对象
	 */
	public void dispose()
	{
		// Only handles are cleared; the group stays in its parent's list.
		clearHandle();
	}
	

}

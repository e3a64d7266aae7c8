/*
 * Wraps a native legend object reached through a long handle: each accessor other than dispose
 * first rejects a zero handle, then forwards to GeoLegendNative. The Java side keeps some state of
 * its own. The map name is cached, and once setMapName succeeds, isSet stops reads from native.
 * Item names are cached and re-read only while isChange is true. Style wrappers and the compound
 * geometry are built lazily and released by clearHandle. Item queries need both a workspace and a
 * map name found in it, so the constructors set the handle, then the workspace, then the map name,
 * and only then read items.
 */
package com.torrerio.data;

public  class GeoLegend extends Geometry {
	/**
	 * Cached map name, package-visible so the copy constructor can read it. It starts empty, so
	 * the first setMapName call with a non-empty name counts as a change and goes through the
	 * workspace check.
	 */
	String m_mapName = "";
	/**
	 * Lazily created wrappers around native style handles. Each is built on its first get, reused
	 * afterwards, and cleared in clearHandle.
	 */
	private GeoStyle m_backGroundStyle;
	private TextStyle m_titleStyle;
	private TextStyle m_itemTextStyle;
	private TextStyle m_subItemTextStyle;
	/**
	 * Used by setMapName and the item methods to look up the map and to pass its handle to native
	 * calls. It is assigned only through setWorkspace.
	 */
	private Workspace m_workspace;
	/**
	 * Cached item names returned by getItemNames and getItems. Callers receive this same array,
	 * not a copy made here.
	 */
	private String[] m_items = new String[ 0 ];//暂时为空字符串数组，后面再读取C返回
	/**
	 * When true, the next getItemNames or getItems call re-reads items from native and resets it
	 * to false. Every constructor sets it to true.
	 */
	private boolean isChange = false; //地图名等属性修改后置为true，表示需要重新读取条目
	/**
	 * Filled by getInnerGeometry on first use. load refreshes it only if it already exists.
	 */
	private GeoCompound m_geoCompound;
	/**
	 * While false, getMapName reads the name from native on every call. After a successful
	 * setMapName it stays true, and the cached name is returned instead.
	 */
	private boolean isSet = false;//mapName值修改后此值变为true
	
	/**
	 * Copy constructor that clones the native legend and carries over the workspace, map name and
	 * isSet flag. The style and geometry caches are not copied, so the copy builds its own
	 * wrappers on demand.
	 */
	public GeoLegend(GeoLegend copy)
	{
		super();
		if (copy == null)
		{
			// 错误提示：参数不能为空
            String errorString = InternalResource.loadString("geoLegend", "Global_ArgumentNull", "data_resources");
            throw new IllegalArgumentException( errorString );
		}

		// A zero handle means the source has already been disposed, so there is no native object
		// to clone.
		long handle = com.torrerio.data.InternalHandle.getHandle(copy);
		if (handle == 0)
		{
            String errorString = InternalResource.loadString("GeoLegend geoLegend", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}

		// jni_Clone produces a separate native object. The public constructors pass true as the
		// second argument of setHandle, while the package constructors pass false.
		long nativeHandle = GeoLegendNative.jni_Clone(handle);
		setHandle(nativeHandle, true);
        com.torrerio.data.Workspace workspace = copy.getWorkspace();
        setWorkspace(workspace);
        // The field is copied directly rather than through setMapName, so the workspace lookup is
        // skipped and the copy keeps exactly the source's cached state.
        this.m_mapName = copy.m_mapName;
        this.isSet = copy.isSet;

		// Forces the copy to read its own item list on its first query instead of starting from
		// the empty array.
		this.isChange = true;
        // Keeps the source reachable until the native clone call has finished using its handle.
        InternalHandleDisposable.makeSureNativeObjectLive(copy);
	}
	
	/**
	 * 构造图例对象。
	 * @param mapName 地图名称。
	 * @param workspace 工作空间。
	 * @param title 图例标题。
	 */
	public GeoLegend(String mapName, Workspace workspace, String title) {
		// Order matters here: setWorkspace throws on a zero handle, so the handle comes first.
		// setMapName looks the name up in getWorkspace().getMaps(), so the workspace must already
		// be set.
		setHandle(GeoLegendNative.jni_New2(mapName,title,InternalHandle.getHandle(workspace)),true);
		setWorkspace(workspace);
        // For a null or empty name, setMapName sees no change and leaves isSet false. getMapName
        // then keeps reading the name from native.
        setMapName(mapName);
		// setMapName may already have refreshed the items and cleared isChange. Setting it again
		// makes the getItems call below read from native anyway.
		this.isChange = true;
		// Reads the items eagerly. This throws IllegalStateException if the resolved map name is
		// not a map in the workspace.
		getItems();
		InternalHandleDisposable.makeSureNativeObjectLive(workspace);
	}
	
	/**
	 * 构造图例对象。
	 * @param mapName 地图名称。
	 * @param workspace 工作空间。
	 */
	public GeoLegend(String mapName, Workspace workspace) {
		setHandle(GeoLegendNative.jni_New3(mapName,InternalHandle.getHandle(workspace)), true);
		setWorkspace(workspace);
        setMapName(mapName);
		this.isChange = true;
		getItems();
		InternalHandleDisposable.makeSureNativeObjectLive(workspace);
	}
	
    /**
     * Wraps an existing native handle with a known workspace. The map name is not set and no items
     * are read, so getMapName keeps asking native until setMapName is called.
     */
    GeoLegend(long handle, Workspace workspace) {
    	
        setHandle(handle, false);
        setWorkspace(workspace);
        this.isChange = true;
		InternalHandleDisposable.makeSureNativeObjectLive(workspace);
    }
    
    /**
     * No workspace is set here, so item queries throw IllegalStateException until the
     * package-private setWorkspace is called.
     */
    GeoLegend(long handle) {
        setHandle(handle, false);
        this.isChange = true;
    }

	/**
	 * 返回图例对应的地图名称。
	 * @return 地图名称。
	 */
	public String getMapName() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getMapName()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		// The native read overwrites the cache on every call until a name has been set from Java.
		if(!this.isSet)//未赋值时，是从C那边读取然后传过来
		{
			m_mapName = GeoLegendNative.jni_GetMapName(getHandle());
		}
		return m_mapName;
	}

	/**
	 * 设置图例对应的地图名称。
	 * @param value 地图名称。
	 */
	public void setMapName(String value) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setMapName(String mapName)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		if(value ==null)
		{
			value = "";
		}
		// The comparison is against the cached field and ignores case. For example, with "World"
		// cached, setMapName("world") does nothing at all, not even the workspace check.
		if (m_mapName.equalsIgnoreCase(value) == false) {
            // indexOf returns -1 when no workspace map has this name. In that case the method
            // throws and leaves the cached name and both flags unchanged.
            int index = getWorkspace().getMaps().indexOf(value);
            if (index == -1) {
                // 请引用工作空间中的地图名称
                String errorString = InternalResource.loadString("getItems()", "GeoLegend_MapNameMustInWorkspace", "data_resources");
                throw new IllegalStateException( errorString );
            }

			// Marks the name as set from Java so getMapName stops reading from native, and flags
			// the items for re-reading.
			this.isSet = true;
			m_mapName = value;
			this.isChange = true;
			// 证明地图名改变了,去更新Items项目
			getItemNames();
		}
	}

	/**
	 * 获取图例的标题。
	 * @return 标题。
	 */
	public String getTitle() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getTitle()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		// The title is not cached. Each call reads it from native.
		return GeoLegendNative.jni_GetTitle(getHandle());
	}

	/**
	 * 设置图例的标题。
	 * @param value 标题。
	 */
	public void setTitle(String value) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setMapName(String mapName)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		if(value == null)
		{
			// A null title is sent to native as an empty string.
			value = "";
		}
			GeoLegendNative.jni_SetTitle(getHandle(), value);
	}

	/**
	 * 获取图例背景风格。
	 * @return 背景风格。
	 */
	public GeoStyle getBackGroundStyle() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getBackGroundStyle()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		// The wrapper is created once and then reused. If native returns 0, the method returns
		// null and tries native again on the next call.
		if (m_backGroundStyle == null) {
			
			long nativeHandle = GeoLegendNative.jni_GetBackGroundStyle(getHandle());
			if(nativeHandle!=0)
			{
				m_backGroundStyle = new GeoStyle(nativeHandle);
			}
		}
		return m_backGroundStyle;
	}

	/**
	 * 设置图例背景风格。
	 * @param value 背景风格。
	 */
	public void setBackGroundStyle(GeoStyle value) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setBackGroundStyle(GeoStyle geoStyle)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}

		// A null style raises NullPointerException. A disposed style (zero handle) raises
		// IllegalArgumentException.
		if (value == null) {
            String errorString = InternalResource.loadString("geoStyle", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException( errorString );
        }

        if (value.getHandle() == 0) {
            String errorString = InternalResource.loadString("geoStyle", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException( errorString );
        }
		GeoLegendNative.jni_SetBackGroundStyle(getHandle(), value.getHandle());
		// Keeps the style object reachable until after the native call that received its handle.
		InternalHandleDisposable.makeSureNativeObjectLive(value);
		
	}

	/**
	 * 获取图例标题风格。
	 * @return 标题风格。
	 */
	public TextStyle getTitleStyle() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getTitleStyle()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		// Same lazy pattern as the background style: the first non-zero handle is wrapped and
		// cached, and a zero handle yields null.
		if (m_titleStyle == null) {
			
			long nativeHandle = GeoLegendNative.jni_GetTitleStyle(getHandle());
			if(nativeHandle!=0)
			{
				m_titleStyle = new TextStyle(nativeHandle);
			}
		}
		return m_titleStyle;
	}

	/**
	 * 设置图例标题风格。
	 * @param value 标题风格。
	 */
	public void setTitleStyle(TextStyle value) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setTitleStyle(TextStyle textStyle)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}        
		if (value == null) {
            String errorString = InternalResource.loadString("textStyle", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException( errorString );
        }
        if (value.getHandle() == 0) {
            String errorString = InternalResource.loadString("textStyle", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException( errorString );
        }
        // Only the native side receives the new style. The wrapper cached by getTitleStyle is not
        // replaced.
        GeoLegendNative.jni_SetTitleStyle(getHandle(), value.getHandle());
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	/**
	 * 获取图例项目显示文本的风格。
	 * @return 项目风格。
	 */
	public TextStyle getItemTextStyle() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getItemTextStyle()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		if (m_itemTextStyle == null) {
			
			long nativeHandle = GeoLegendNative.jni_GetItemTextStyle(getHandle());
			if(nativeHandle!=0)
			{
				m_itemTextStyle = new TextStyle(nativeHandle);
			}
		}
		return m_itemTextStyle;
	}

	/**
	 * 设置图例条目显示文本的风格。
	 * @param value 项目风格。
	 */
	public void setItemTextStyle(TextStyle value) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setItemTextStyle(TextStyle textStyle)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		if (value == null) {
            String errorString = InternalResource.loadString("textStyle", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException( errorString );
        }
        if (value.getHandle() == 0) {
            String errorString = InternalResource.loadString("textStyle", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException( errorString );
        }
		GeoLegendNative.jni_SetItemTextStyle(getHandle(), value.getHandle());
		InternalHandleDisposable.makeSureNativeObjectLive(value);
		
	}

	/**
	 * 获取图例二级目录项目显示文本的风格。
	 * @return 项目风格。
	 */
	public TextStyle getSubItemTextStyle() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getSubItemTextStyle()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		// Built once from the native handle and released in clearHandle along with the other style
		// wrappers.
		if (m_subItemTextStyle == null) {
			
			long nativeHandle  = GeoLegendNative.jni_GetSubItemTextStyle(getHandle());
			if(nativeHandle!=0)
			{
				m_subItemTextStyle = new TextStyle(nativeHandle);
			}
		}
		return m_subItemTextStyle;
	}

    /**
     * 设置图例二级目录条目显示文本的风格。
	 * @param value 子项目风格。
	 */
	public void setSubItemTextStyle(TextStyle value) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setSubItemTextStyle(TextStyle textStyle)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		if (value == null) {
            String errorString = InternalResource.loadString("textStyle", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException( errorString );
        }else if(value.getHandle()==0)
		{
            String errorString = InternalResource.loadString("textStyle", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException( errorString );
		}
        GeoLegendNative.jni_SetSubItemTextStyle(getHandle(), value.getHandle());
		InternalHandleDisposable.makeSureNativeObjectLive(value);
		
	}

	/**
	 * 获取图例与左边界的距离。
	 * @return 左边距。
	 */
	public double getLeftMargin() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getLeftMargin()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		return GeoLegendNative.jni_GetLeftMargin(getHandle());
	}

	public void setLeftMargin(double value) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setLeftMargin()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		
		// Only negative values are rejected, so a margin of 0.0 is accepted. The same rule holds
		// for all four margin setters.
		if(value<0)
		{
			// {0} 必须大于0。
            String errorString = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero", "data_resources");
            throw new IllegalArgumentException( errorString );
		}
		GeoLegendNative.jni_SetLeftMargin(getHandle(), value);
	}

	/**
	 * 获取图例右边界的距离。
	 * @return 右边界。
	 */
	public double getRightMargin() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getRightMargin()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		return GeoLegendNative.jni_GetRightMargin(getHandle());
	}

	public void setRightMargin(double value) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setRightMargin()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		
		if(value<0)
		{
			// {0} 必须大于0。
            String errorString = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero", "data_resources");
            throw new IllegalArgumentException( errorString );
		}
		GeoLegendNative.jni_SetRightMargin(getHandle(), value);
	}

	/**
	 * 获取图例与上边界的距离。
	 * @return 上边界。
	 */
	public double getTopMargin() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getTopMargin()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		return GeoLegendNative.jni_GetTopMargin(getHandle());
	}

	public void setTopMargin(double value) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setTopMargin()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		
		if(value<0)
		{
			// {0} 必须大于0。
            String errorString = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero", "data_resources");
            throw new IllegalArgumentException( errorString );
		}
		GeoLegendNative.jni_SetTopMargin(getHandle(), value);
	}

	/**
	 * 获取图例与下边界的距离。
	 * @return 下边界。
	 */
	public double getBottomMargin() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getBottomMargin()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		return GeoLegendNative.jni_GetBottomMargin(getHandle());
	}

	public void setBottomMargin(double value) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setBottomMargin()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		
		if(value<0)
		{
			// {0} 必须大于0。
            String errorString = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero", "data_resources");
            throw new IllegalArgumentException( errorString );
		}
		GeoLegendNative.jni_SetBottomMargin(getHandle(), value);
	}

	/**
	 * 获取图例的列数。
	 * @return 列数。
	 */
	public int getColumnCount() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getColumnCount()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		return GeoLegendNative.jni_GetColumnCount(getHandle());
	}

	/**
	 * 设置图例的列数。
	 * @param value 列数。
	 */
	public void setColumnCount(int value) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setColumnCount()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		// Values below 1 throw IllegalStateException, not IllegalArgumentException. For example, 0
		// is rejected and 1 is passed to native.
		if (value < 1) {
			//Global_ArgumentShouldNotSmallerThanOne=必须大于等于1。
            String errorString = InternalResource.loadString("count", "Global_ArgumentShouldNotSmallerThanOne", "data_resources");
            throw new IllegalStateException( errorString );
		}
		GeoLegendNative.jni_SetColumnCount(getHandle(), value);
	}

	/**
	 * 获取图例中的所有项目名的数组。 
	 * @return 条目名称列表。
	 * @see GeoLegend#isItemVisible(String)
	 * @see GeoLegend#setItemVisible(String, boolean)
	 */
	public String[] getItemNames() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getItemNames()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		// Both checks run on every call, even when the cached items would be returned. The map
		// check may itself call native through getMapName.
		if (getWorkspace() == null) {
            //图例的工作空间不能为空
            String errorString = InternalResource.loadString("getItemNames()", "GeoLegend_WorkspaceCANNOTBENULL", "data_resources");
            throw new IllegalStateException( errorString );
        }else if(getWorkspace().getMaps().indexOf(getMapName())==-1)//说明这个地图不在工作空间里
        {
        	// Legend MapName 必须是工作空间中的map名。
            String errorString = InternalResource.loadString("getItemNames()", "GeoLegend_MapNameMustInWorkspace", "data_resources");
            throw new IllegalStateException( errorString );
        }

		// Only a pending change triggers a native read. For example, right after setMapName("B")
		// the flag was cleared by the refresh, so a later call returns the cached array without a
		// native call.
		if (isChange) {
			m_items = GeoLegendNative.jni_GetItems(getHandle(), getMapName(), InternalHandle.getHandle(getWorkspace()));
			this.isChange = false;
		}
		return m_items;
	}

	/**
	 * 获取图例中的所有项目名的数组。 
	 * @return 所有项目名构成的数组。
	 * @see GeoLegend#isItemVisible(String)
	 * @see GeoLegend#setItemVisible(String, boolean)
	 * @deprecated 该方法已经被弃用，建议使用{@link #getItemNames()}。
	 */
	@Deprecated
	public String[] getItems() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getItems()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		if (getWorkspace() == null) {
            //图例的工作空间不能为空
            String errorString = InternalResource.loadString("getItems()", "GeoLegend_WorkspaceCANNOTBENULL", "data_resources");
            throw new IllegalStateException( errorString );
        }else if(getWorkspace().getMaps().indexOf(getMapName())==-1)//说明这个地图不在工作空间里
        {
        	// Legend MapName 必须是工作空间中的map名。
            String errorString = InternalResource.loadString("getItems()", "GeoLegend_MapNameMustInWorkspace", "data_resources");
            throw new IllegalStateException( errorString );
        }

		// Reads items with the current map name and workspace handle, then clears the flag so
		// later calls reuse m_items.
		if (isChange) {
			m_items = GeoLegendNative.jni_GetItems(getHandle(), getMapName(), InternalHandle.getHandle(getWorkspace()));
			this.isChange = false;
		}
		return m_items;
	}

	/**
	 * 获取图例中指定项目名的可见性。 
	 * 如果指定项目名不存在，则抛出异常。
	 * @param itemName 指定项目名。
	 * @return 是否可见。
	 * @see GeoLegend#setItemVisible(String, boolean)
	 * @see GeoLegend#getItems()
	 */
	public boolean isItemVisible(String itemName) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("isItemVisible(String itemName)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		if(itemName == null)
		{
			// A null name is treated as empty. It then matches only an item whose name is empty,
			// and otherwise the method throws.
			itemName = "";
		}
		boolean find = false;
		// Goes through getItems, so a pending change is refreshed before the search and the
		// workspace and map checks apply.
		String[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			// Matching ignores case, but the caller's spelling is what reaches native. For
			// example, with items {"Roads"}, "roads" is found and native receives "roads".
			if(items[i].equalsIgnoreCase(itemName))
			{
				find = true;
				break;
			}
		}
		if(find)
		{
			//如果找到要查找的条目，则读取其可视属性值
			return GeoLegendNative.jni_IsItemVisible(getHandle(), itemName);
		}
		else {
            // 请引用图例中存在的项目名称
			String errorString = InternalResource.loadString("itemName", "GeoLegend_ItemNameMustInItems", "data_resources");
            throw new IllegalArgumentException( errorString );
		}
			
	}

	/**
	 * 设置图例指定项目名的可见性。 
	 * 如果指定项目名不存在，则抛出异常。
	 * @param itemName 指定项目名。
	 * @param value 可见性。
	 * @see GeoLegend#isItemVisible(String)
	 * @see GeoLegend#getItems()
	 */
	public void setItemVisible(String itemName,boolean value) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setItemVisible(String itemName, boolean value)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		
		if(itemName==null)
		{
			itemName="";
		}
		boolean find = false;
		// The same case-insensitive search as isItemVisible. Here the native call also receives
		// the map name and workspace handle.
		String [] items = getItems();
		for (int i = 0; i < items.length; i++) {
			if(items[i].equalsIgnoreCase(itemName))
			{
				find = true;
				break;
			}
		}
		if(find)
		{
			//如果找到要查找的条目，则设置其显示
			GeoLegendNative.jni_SetItemVisible(getHandle(), getMapName(), itemName, value, InternalHandle.getHandle(getWorkspace()));
		}
		else{
            // 请引用图例中存在的项目名称
			String errorString = InternalResource.loadString("itemName", "GeoLegend_ItemNameMustInItems", "data_resources");
            throw new IllegalArgumentException( errorString );
		}
	}

	 /** 获取图例所使用的工作空间。
	 * @return 工作空间。
	 * @see GeoLegend#setWorkspace(Workspace)
	 */
    public Workspace getWorkspace() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getWorkspace()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
        
		// The value is null for a legend built from a handle alone until setWorkspace is called.
		return m_workspace;
	}

	/**
	 * 设置图例所使用的工作空间。 
	 * @param value 工作空间。
	 * @see GeoLegend#getWorkspace()
	 */
	void setWorkspace(Workspace value) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setWorkspace(Workspace workspace)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		// Replacing the workspace does not set isChange, so cached items stay as they were until
		// the map name changes.
		m_workspace = value;
	}


	/**
	 * 获取图例中心点位置。
	 * @return 中心点位置。
	 */
	public Point2D getCenter() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getCenter()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
			// Native writes x into element 0 and y into element 1. A new Point2D is built on each
			// call, so changing it does not move the legend.
			double[] args=new double[2];
			GeoLegendNative.jni_GetCenter(getHandle(),args);
			Point2D result=new Point2D(args[0],args[1]);
		return result;
	}

	/**
	 * 设置图例中心点位置。
	 * @param value 中心点位置。
	 */
	public void setCenter(Point2D value) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setCenter(Point2D value)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}

		// A null point raises NullPointerException from getX before native is reached.
		GeoLegendNative.jni_SetCenter(getHandle(),value.getX(),value.getY());
	}

	/**
	 * 获取图例的宽度。
	 * @return 宽度。
	 */
	public double getWidth() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getWidth()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		return GeoLegendNative.jni_GetWidth(getHandle());
	}

	public void setWidth(double value) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setWidth(double value)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		
		// Unlike the margins, zero is rejected here: the width must be strictly positive, and the
		// same holds for the height.
		if (value <= 0.0) {//不应为负，也不能为0
			// 参数 {0} 无效,{0} 的宽度必须大于0.0。
            String errorString = InternalResource.loadString("value", "GeoRectangleWidthShouldPositive", "data_resources");
            throw new IllegalArgumentException( errorString );
		} else {
			GeoLegendNative.jni_SetWidth(getHandle(), value);
		}
	}

	/**
	 * 获取图例的高度。
	 * @return 高度。
	 */
	public double getHeight() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getHeight()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}		
		return GeoLegendNative.jni_GetHeight(getHandle());
	}

	public void setHeight(double value) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setHeight(double value)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		
		if (value <= 0.0) {//不应为负，也不能为0
			// 参数 {0} 无效,{0} 的高度必须大于0.0。
            String errorString = InternalResource.loadString("value", "GeoRectangleHeightShouldPositive", "data_resources");
            throw new IllegalArgumentException( errorString );
		} else {
			GeoLegendNative.jni_SetHeight(getHandle(), value);
		}
	}

	/**
	 * 加载图例的内容。 
	 * @param isAddToScreenLayer 是否添加到屏幕图层
	 */
	public void load(boolean isAddToScreenLayer) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("load()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		// Passes the current map name and workspace handle so native can rebuild the legend
		// content for that map.
		GeoLegendNative.jni_Load(getHandle(), getMapName(), InternalHandle.getHandle(getWorkspace()), isAddToScreenLayer);
		// The compound wrapper is refreshed only if getInnerGeometry has already created it.
		// Otherwise it is built fresh on its first request.
		if(m_geoCompound != null)
		{
			 GeoCompound.refreshFromUGC1(m_geoCompound);//在C那边刷新一下
		}
		 
	}

	public GeoCompound getInnerGeometry() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getInnerGeometry()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		
		// Lazily wraps the native compound geometry. If native returns 0, the method returns null
		// and asks again on the next call.
		if (m_geoCompound == null) {
			long nativeHandle = GeoLegendNative.jni_GetGeoCompound(getHandle());
			if(nativeHandle!=0)
			{
				m_geoCompound = new GeoCompound(nativeHandle);
			}
			
		}
		return m_geoCompound;
	}

	/**
	 * 复制图例对象。
	 * @return 复制后的对象。
	 */
	@Override
	public GeoLegend clone() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("clone()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		
		// The check above only gives the error a clone-specific message. The copy constructor does
		// the real work.
		return new GeoLegend(this);
	}
	
	@Override
    public void  dispose(){
		// Legends created with setHandle(..., false) report false here, so disposing them throws
		// UnsupportedOperationException.
		if (!getIsDisposable())
		{
			// 此对象是不可释放的。
            String errorString = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
            throw new UnsupportedOperationException( errorString );
		}
		// A second dispose finds a zero handle and does nothing.
		if(getHandle()!=0)
        {
            // The native object is deleted before the Java references are cleared, while its
            // handle is still available.
            GeoLegendNative.jni_Delete(getHandle());
            clearHandle();
        }
	}
	
	@Override
	protected void clearHandle() {
		// Child wrappers only have their handles cleared, not disposed. Setting the fields to null
		// keeps stale wrappers from being returned after the handle is gone.
		if (m_backGroundStyle != null) {
			m_backGroundStyle.clearHandle();
			m_backGroundStyle = null;
		}
		if (m_titleStyle != null) {
			m_titleStyle.clearHandle();
			m_titleStyle = null;
		}
		if (m_itemTextStyle != null) {
			m_itemTextStyle.clearHandle();
			m_itemTextStyle = null;
		}
		if (m_subItemTextStyle != null) {
			m_subItemTextStyle.clearHandle();
			m_subItemTextStyle = null;
		}

		if (m_geoCompound != null) {
			m_geoCompound.clearHandle();
			m_geoCompound = null;
		}
		// Drops the workspace reference. After setHandle(0) every accessor throws
		// IllegalStateException.
		m_workspace = null;
		setHandle(0);
	}

	
	/**
	 * 获取图例子目录的显示风格。
	 * @return 子目录的显示风格。
	 * @see GeoLegend#setSubItemStyle(int)
	 */
	public int getSubItemStyle() {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("getSubItemTextStyle()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		// Uses m_workspace directly, so a legend with no workspace fails here with
		// NullPointerException. The map name may come from native if none was set in Java.
		return GeoLegendNative.jni_GetSubItemStyle(this.getHandle(), m_workspace.getHandle(), this.getMapName());
	}


	/**
	 * 设置图例子目录的显示风格。
     *
	 * @param nGeoStyle 子目录的显示风格。
	 * @see GeoLegend#getSubItemStyle()
	 */
	public void setSubItemStyle(int nGeoStyle) {
		if (this.getHandle() == 0) {
            String errorString = InternalResource.loadString("setSubItemStyle(int nGeoStyle)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException( errorString );
		}
		// The style value is passed to native unchanged, together with the workspace handle and
		// current map name. No range check is made on the Java side.
		GeoLegendNative.jni_SetSubItemStyle(this.getHandle(), m_workspace.getHandle(), this.getMapName(), nGeoStyle);

	}
	
}

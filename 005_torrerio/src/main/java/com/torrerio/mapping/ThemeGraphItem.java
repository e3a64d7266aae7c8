/*
 * Wraps a native graph-theme item, reached through a handle, and exposes its caption, expression,
 * style, range and memory values. Each instance runs in one of two modes. A standalone item comes
 * from a public constructor, owns its handle and can be disposed. An attached item comes from the
 * package constructor, borrows a handle from its owning ThemeGraph and sets m_isUserThemeGraph.
 * Every accessor first checks that the object is still usable: an attached item must still be in
 * the graph's item list and the graph's handle must be nonzero, while a standalone item needs a
 * nonzero handle of its own. Only then does it call ThemeGraphItemNative. Style and range wrappers
 * are built lazily and cached, then released in clearHandle or rebound by refreshItemAndStyle.
 */
package com.torrerio.mapping;

import com.torrerio.data.GeoStyle;

/**
* ThemeGraphItem 类用于描述统计专题图中每一个扇区或矩形条的属
* 性信息。该类定义了统计专题图中扇区或矩形条的名称、显示风格等信息。
* 统计专题图的每一个扇区或矩形条的本质就是一个 ThemeGraphItem 对象。
*/
public  class ThemeGraphItem extends InternalHandleDisposable
{

    //
    // Fields
    //

    private GeoStyle m_style = null;
    /**
     * Cached range wrapper, created on the first getRangeSetting call that gets a nonzero handle
     * and built as non-disposable. It is dropped by clearHandle or by setRangeSetting(null).
     */
    private ThemeRange m_rangeSetting = null;
    /**
     * The owning graph, set only by the package constructor, so it is null on standalone items.
     * Attached-mode checks read its item list and handle.
     */
    private ThemeGraph m_themeGraph = null;
    /**
     * Set to true only by the package constructor. It chooses which validity checks run and is the
     * only case in which refreshItemAndStyle swaps handles.
     */
    private boolean m_isUserThemeGraph = false;
    //
    //Constructor
    //
    public ThemeGraphItem()
    {
        // Creates a fresh native item owned by this wrapper (true), so dispose may delete it.
        // reset then calls the native reset, which it only does for a nonzero handle.
        setHandle(ThemeGraphItemNative.jni_New(), true);
        reset();
        m_isUserThemeGraph = false;
    }

    /**
     * The copy is always a standalone, owning item whatever mode the source is in. Its
     * m_themeGraph stays null. The source is validated under the rules of its own mode before its
     * native object is cloned.
     */
    public ThemeGraphItem(ThemeGraphItem themeGraphItem)
    {
        if (themeGraphItem == null)
        {
            String info = InternalResource.loadString("themeGraphItem",
                    "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(info);
        }

        // An attached source counts as disposed once its graph's handle is zero or once it has
        // been removed from the graph's item list.
        if (themeGraphItem.m_isUserThemeGraph)
        {
            if (InternalHandle.getHandle(themeGraphItem.m_themeGraph) == 0)
            {
                String info = InternalResource.loadString(
                        "themeGraphItem",
                        "Global_ArgumentObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalArgumentException(info);
            }
            if (themeGraphItem.m_themeGraph.getGraphItemsList()
                    .indexOf(themeGraphItem) == -1)
            {
                String info = InternalResource.loadString("themeGraphItem",
                        "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalArgumentException(info);
            }
        }
        else
        {
            if (themeGraphItem.getHandle() == 0)
            {
                String info = InternalResource.loadString(
                        "themeGraphItem",
                        "Global_ArgumentObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalArgumentException(info);
            }
        }
        long handle = ThemeGraphItemNative.jni_Clone(themeGraphItem.getHandle());
        // Uses the source again after jni_Clone, so the source stays reachable until the native
        // clone call has returned.
        InternalHandleDisposable.makeSureNativeObjectLive(themeGraphItem);

        setHandle(handle, true);
        m_isUserThemeGraph = false;

    }
    /**
     * Wraps a handle belonging to the graph. false marks it non-disposable, so dispose throws on
     * it. The parameter shadows the field, hence the this qualifier.
     */
    ThemeGraphItem(long handle, ThemeGraph m_themeGraph)
    {
        setHandle(handle, false);
        m_isUserThemeGraph = true;
        this.m_themeGraph = m_themeGraph;

    }
    /**
	 *  获取专题图统计项的标题。
	 */
	public String getCaption()
    {
		
		// The attached-mode check tests list membership before the graph handle. Both failures
		// raise IllegalStateException with the same message key.
		if (m_isUserThemeGraph)
        {
            if (m_themeGraph.getGraphItemsList().indexOf(this) == -1)
            {
                String info = InternalResource.loadString("getCaption()",
                        "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
            if (InternalHandle.getHandle(m_themeGraph) == 0)
            {
                String info = InternalResource.loadString("getCaption()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
        else
        {
            if (getHandle() == 0)
            {
                String info = InternalResource.loadString("getCaption()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
		// Reads the caption from the native item. In both modes this is the handle held by this
		// wrapper.
		return ThemeGraphItemNative.jni_GetCaption(this.getHandle());
	}
	
	    /**
	     * 设置专题图的属性标题。
	 *              
	 *  @param caption 属性标题。该属性用来标识统计项名称。如果要设置的 caption
	 *          的值为 null 或空字符串，那么将会抛出异常 IllegalArgumentException。
	 */
	public void setCaption(String caption)
    {
		// trim makes whitespace-only captions such as "  " count as empty. This argument check
		// runs before the state checks, so a bad caption is reported even on a disposed item.
		if (caption == null || caption.trim().length() == 0)
		{
			String info = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty",
                    "mapping_resources");

			throw new IllegalArgumentException(info);
        }

        if (m_isUserThemeGraph)
        {
            if (m_themeGraph.getGraphItemsList().indexOf(this) == -1)
            {
                String info = InternalResource.loadString("setCaption(String caption)",
                        "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
            if (InternalHandle.getHandle(m_themeGraph) == 0)
            {
                String info = InternalResource.loadString("setCaption(String caption)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
        else
        {
            if (getHandle() == 0)
            {
                String info = InternalResource.loadString("setCaption(String caption)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
		ThemeGraphItemNative.jni_SetCaption(this.getHandle(), caption);
	}
	
	    /**
     * 获取该统计项的统计表达式，即该统计项的统计字段。 
	 * 
	 */
	public String getGraphExpression()
    {		
		// Uses the same attached/standalone validation as getCaption, then reads the expression
		// from the native item.
		if (m_isUserThemeGraph)
        {
            if (m_themeGraph.getGraphItemsList().indexOf(this) == -1)
            {
                String info = InternalResource.loadString("getGraphExpression()",
                        "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
            if (InternalHandle.getHandle(m_themeGraph) == 0)
            {
                String info = InternalResource.loadString("getGraphExpression()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
        else
        {
            if (getHandle() == 0)
            {
                String info = InternalResource.loadString("getGraphExpression()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
		return ThemeGraphItemNative.jni_GetGraphExpression(this.getHandle());
	}
	
	    /**
     * 设置该统计项的统计表达式，即该统计项的统计字段。 
     * <p>
     * @param graphExpression 统计表达式，即用于统计的字段或字段组合。如果要设置的 graphExpression 的值为 null 或空字符串，那么将会
	 *              抛出异常 IllegalArgumentException
	 * 
	 */
	public void setGraphExpression(String graphExpression )
    {
		// As in setCaption, null, empty and whitespace-only expressions are rejected before any
		// state check.
		if (graphExpression == null || graphExpression.trim().length() == 0)
		{
			String info = InternalResource.loadString("graphExpression", "Global_StringIsNullOrEmpty",
                    "mapping_resources");

			throw new IllegalArgumentException(info);
        }

        if (m_isUserThemeGraph)
        {
            if (m_themeGraph.getGraphItemsList().indexOf(this) == -1)
            {
                String info = InternalResource.loadString("setGraphExpression(String graphExpression)",
                        "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
            if (InternalHandle.getHandle(m_themeGraph) == 0)
            {
                String info = InternalResource.loadString("setGraphExpression(String graphExpression)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
        else
        {
            if (getHandle() == 0)
            {
                String info = InternalResource.loadString("setGraphExpression(String graphExpression)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
		ThemeGraphItemNative.jni_SetGraphExpression(this.getHandle(), graphExpression);
	}
	

	    /**
     * 获取统计专题图的一般风格。 
	 */
	public GeoStyle getUniformStyle()
    {
		// In attached mode this getter also rejects a zero handle on the item itself. The
		// standalone branch has no check here.
		if(m_isUserThemeGraph){
			
			if (m_themeGraph.getGraphItemsList().indexOf(this) == -1) {
				String info = InternalResource.loadString("getUniformStyle()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");

				throw new IllegalStateException(info);
			}
			if (InternalHandle.getHandle(m_themeGraph) == 0) {
				String info = InternalResource.loadString("getUniformStyle()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");

				throw new IllegalStateException(info);
			}

			if (this.getHandle() == 0) {
				String info = InternalResource.loadString("getUniformStyle()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");

				throw new IllegalStateException(info);
			}
		}
		// The wrapper is created once and the same instance is returned afterwards. If the native
		// call returns 0, m_style stays null and the next call asks again.
		if (m_style == null)
		{
			long styleHandle = ThemeGraphItemNative
					.jni_GetUniformStyle(this.getHandle());
			if (styleHandle != 0)
			{
				m_style = InternalGeoStyle.createInstance(styleHandle);
			}
		}

		return m_style;
	}
	
	    /**
     * 设置统计专题图的一般风格。 
     * <p>
     * @param uniformStyle 专题图的一般风格
	 * 
	 */
	public void setUniformStyle(GeoStyle uniformStyle)
    {

        if (m_isUserThemeGraph)
        {
            if (m_themeGraph.getGraphItemsList().indexOf(this) == -1)
            {
                String info = InternalResource.loadString("setUniformStyle(GeoStyle uniformStyle)",
                        "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
            if (InternalHandle.getHandle(m_themeGraph) == 0)
            {
                String info = InternalResource.loadString("setUniformStyle(GeoStyle uniformStyle)",
                        "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
        else
        {
            if (getHandle() == 0)
            {
                String info = InternalResource.loadString("setUniformStyle(GeoStyle uniformStyle)",
                        "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
		// Unlike setCaption, the null check on the argument comes after the state checks.
		if (uniformStyle == null)
		{
			String info = InternalResource.loadString("uniformStyle", "Global_ArgumentNull",
                    "mapping_resources");

			throw new IllegalArgumentException(info);
        }

		// A GeoStyle whose handle is already zero is rejected as disposed before it is cloned.
		long styleHandle = InternalHandle.getHandle(uniformStyle);
		if (styleHandle == 0)
		{
			String info = InternalResource.loadString("uniformStyle", "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");

			throw new IllegalArgumentException(info);
        }

        // The native item receives the handle of a fresh clone, not the caller's own style object.
        GeoStyle newStyle = uniformStyle.clone();
		
		styleHandle = InternalHandle.getHandle(newStyle);	
		ThemeGraphItemNative.jni_SetUniformStyle(this.getHandle(), styleHandle);
		
		// Keeps the clone reachable until jni_SetUniformStyle has returned.
		InternalHandleDisposable.makeSureNativeObjectLive(newStyle);
	}
	

	    /**
     * 获取该统计项的统计范围。
	 * 
	 */
	public ThemeRange getRangeSetting()
    {

        if (m_isUserThemeGraph)
        {
            if (m_themeGraph.getGraphItemsList().indexOf(this) == -1)
            {
                String info = InternalResource.loadString("getRangeSetting()",
                        "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
            if (InternalHandle.getHandle(m_themeGraph) == 0)
            {
                String info = InternalResource.loadString("getRangeSetting()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
        else
        {
            if (getHandle() == 0)
            {
                String info = InternalResource.loadString("getRangeSetting()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
		// Lazily wraps the native range as a non-disposable ThemeRange. A zero handle leaves the
		// cache null, so a later call tries again.
		if (m_rangeSetting == null)
		{
			long rangeHandle = ThemeGraphItemNative.jni_GetRangeSetting(this.getHandle());
			if (rangeHandle != 0)
			{
				m_rangeSetting = new ThemeRange(rangeHandle, false);

            }
		}
		
		return m_rangeSetting;
	}
	
	    /**
     * 设置该统计项的统计范围。
	 * 	<p> @param rangeSetting 该统计项的统计范围，为 null 时清除原有的统计范围。
	 */
	public void setRangeSetting(ThemeRange rangeSetting )
    {
        if (m_isUserThemeGraph)
        {
            if (m_themeGraph.getGraphItemsList().indexOf(this) == -1)
            {
                String info = InternalResource.loadString("setRangeSetting(ThemeRange rangeSetting)",
                        "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
            if (InternalHandle.getHandle(m_themeGraph) == 0)
            {
                String info = InternalResource.loadString("setRangeSetting(ThemeRange rangeSetting)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
        else
        {
            if (getHandle() == 0)
            {
                String info = InternalResource.loadString("setRangeSetting(ThemeRange rangeSetting)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
		long handle = 0;
		// Passing null clears the setting. The cached wrapper's handle is zeroed and dropped, then
		// 0 is passed to the native item.
		if (rangeSetting == null)
		{
			//note:当参数为null,释放原有的m_rangeSetting 对象
			if (m_rangeSetting != null)
			{
				m_rangeSetting.clearHandle();
				m_rangeSetting = null;
			}
			ThemeGraphItemNative.jni_SetRangeSetting(this.getHandle(), 0);
		}
		else
		{
			// A non-null range that has already been disposed (handle 0) is rejected before
			// anything is changed.
			handle = InternalHandle.getHandle(rangeSetting);
			if (handle == 0)
			{
				String info = InternalResource.loadString("rangeSetting", "Global_ArgumentObjectHasBeenDisposed",
                        "mapping_resources");

				throw new IllegalArgumentException(info);
            }

            // The caller's handle goes to the native item. An existing cached wrapper is then
            // resynced through an XML round-trip so that it shows the new settings. With no cache,
            // the next getRangeSetting builds one.
            ThemeGraphItemNative.jni_SetRangeSetting(this.getHandle(), handle);
			//重新设置rangeSetting 值
			if (m_rangeSetting != null)
			{
				m_rangeSetting.fromXML(rangeSetting.toXML());
			}
		}
	
		InternalHandleDisposable.makeSureNativeObjectLive(rangeSetting);
     
	}
	
	    /**
    * <p>释放所有与该对象有关的资源。
	 * 
	 */
	public void dispose()
    {
		// Only owning, standalone instances can be disposed; attached ones throw
		// UnsupportedOperationException. Calling dispose a second time does nothing because the
		// handle is already 0.
		if (getIsDisposable())
		{
			if (this.getHandle() != 0)
			{
				ThemeGraphItemNative.jni_Delete(this.getHandle());
				// clearHandle also zeroes and drops the cached style and range wrappers, after the
				// native item has been deleted.
				this.clearHandle();
			}
		}
		else
		{
			String info = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
                    "mapping_resources");

			throw new UnsupportedOperationException(info);
		}
	}

	

	/**
	 * 获取该统计项的内存数值。
	 */
	public double[] getMemoryDoubleValues()
    {

        if (m_isUserThemeGraph)
        {
            if (m_themeGraph.getGraphItemsList().indexOf(this) == -1)
            {
                String info = InternalResource.loadString("getMemoryDoubleValues()",
                        "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
            if (InternalHandle.getHandle(m_themeGraph) == 0)
            {
                String info = InternalResource.loadString("getMemoryDoubleValues()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
        else
        {
            if (getHandle() == 0)
            {
                String info = InternalResource.loadString("getMemoryDoubleValues()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
		// Returns whatever array the native item gives back. No copying or length check happens
		// here.
		return ThemeGraphItemNative.jni_GetDoubleMemoryValues(this.getHandle());

	}
	
	/**
	 * 设置该统计项的内存数值，其个数须与所属专题图的内存键个数一致。
	 */
	public void setMemoryDoubleValues(double[] values)
    {
        if (m_isUserThemeGraph)
        {
            if (m_themeGraph.getGraphItemsList().indexOf(this) == -1)
            {
                String info = InternalResource.loadString("SetMemoryDoubleValues(double[] values)",
                        "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
            if (InternalHandle.getHandle(m_themeGraph) == 0)
            {
                String info = InternalResource.loadString("SetMemoryDoubleValues(double[] values)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
            // In attached mode the array length must equal the graph's memory-key count. For
            // example, with 3 keys an array of length 2 throws, while null passes only when the
            // graph has 0 keys.
            if (values == null)
            {
                if (m_themeGraph.getMemoryKeys().length > 0)
                {

                    String info = InternalResource.loadString("values",
                            "ThemeGraphItem_TheLengthOfArgumentShouldBeEqualWithTheLengthOfMemoryKeys",
                            "mapping_resources");
                    throw new IllegalArgumentException(info);
                }

            }
            else if (values.length != m_themeGraph.getMemoryKeys().length)
            {
                String info = InternalResource.loadString("values",
                        "ThemeGraphItem_TheLengthOfArgumentShouldBeEqualWithTheLengthOfMemoryKeys",
                        "mapping_resources");
                throw new IllegalArgumentException(info);
            }
        }
        else
        {
            // In standalone mode only the handle is checked; the values array is passed on with no
            // length check.
            if (getHandle() == 0)
            {
                String info = InternalResource.loadString("SetMemoryDoubleValues(double[] values)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
        ThemeGraphItemNative.jni_SetDoubleMemoryValues(this.getHandle(), values);
	}

	

	
	
	/**
	 * <p>
	 * 重载上类，输出描述此类对象的字符串。
	 * </p>
	 * @return String 输出描述此类对象的字符串。
	* 
	* <p>格式如下</p>
	* 
	* {Caption = Item实例.Caption,GraphExpression = Item 实例.GraphExpression}
*     
	*/
	@Override
	public String toString() {
		// After its own check it calls getCaption and getGraphExpression, which repeat the check.
		// The result looks like "{Caption = A,GraphExpression = B}" and ends with a newline.
		if (m_isUserThemeGraph)
        {
            if (m_themeGraph.getGraphItemsList().indexOf(this) == -1)
            {
                String info = InternalResource.loadString("toString()",
                        "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
            if (InternalHandle.getHandle(m_themeGraph) == 0)
            {
                String info = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
        else
        {
            if (getHandle() == 0)
            {
                String info = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new IllegalStateException(info);
            }
        }
		StringBuffer sb = new StringBuffer();
		sb.append("{Caption = ");
		sb.append(this.getCaption());
		sb.append(",GraphExpression = ");
		sb.append(this.getGraphExpression());
		sb.append("}\n");
		return sb.toString();
	}

	

	
	/**
	 * Zeroes the handles of the cached style and range wrappers before zeroing this item's handle,
	 * so no cached wrapper keeps a handle once this item's handle is 0. dispose relies on this.
	 */
	@Override
	protected void clearHandle()
    {
		
		if (m_style != null)
		{
			InternalGeoStyle.clearHandle(m_style);
			m_style = null;
        }
        if (m_rangeSetting != null)
        {
            m_rangeSetting.clearHandle();
            m_rangeSetting = null;
        }
        setHandle(0l);
	}

	
	
	
	
	/**
	 * Restores native defaults; it is a no-op when the handle is 0.
	 */
	protected void reset()
    {
		if (this.getHandle() != 0)
		{
			ThemeGraphItemNative.jni_Reset(this.getHandle());
		}
	}


    /**
     * Rebinds to a handle that this wrapper does not own (false), keeping the item non-disposable.
     */
    private void changeHandle(long handle)
    {
        setHandle(handle, false);
    }
	/**
	 * Lets the owning graph point an attached item, and its cached style if any, at new native
	 * handles. Standalone items ignore the call. The cached range wrapper is left unchanged.
	 */
	void refreshItemAndStyle(long newItemHandle,long newStyleHandle)
    {
        if (m_isUserThemeGraph == true)
        {
            changeHandle(newItemHandle);
            if (m_style != null)
            {
                InternalGeoStyle.refreshHandle(m_style, newStyleHandle);
            }
        }

    }
   
   

}

/*
 * Keeps a Java list of range label items in step with the ranges stored in a native theme label,
 * where the native side holds an ordered list of boundary values and each pair of neighbouring
 * values forms one range. Every change (add at head or tail, split, merge, clear, style reversal)
 * validates its arguments in Java, calls the native label, then updates the list by inserting or
 * removing items bound to this collection. After each successful change, refreshLabelItemStyle
 * re-reads the native style handles so each item's cached style matches its position. The list
 * must keep the same length and order as the native ranges, since items are found by index.
 */
package com.torrerio.mapping;

import com.torrerio.data.TextStyle;
import com.torrerio.data.Toolkit;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/** 
 * 范围标签集合。
 */
public class ThemeLabelRangeItems extends InternalHandle
{
	/**
	 * One item per native range, in the same order; index i covers boundary values i and i+1.
	 */
	private ArrayList<ThemeLabelRangeItem> m_ThemeLabelRangeItems = null;
	/**
	 * Owning theme label whose native handle every native call here uses.
	 */
	private ThemeLabel m_ThemeLabel = null;
	/**
	 * Held around each native change and the list update that follows it, so the two happen as one
	 * step; created at the end of the constructor.
	 */
	ReentrantLock m_lock;

	//region public fuctions

	/**
	 * 根据序号获取集合中的子项。
	 * 
	 * @param index 要获取的子项的序号。
	 * @return 序号为index的子项。
	 */
    public ThemeLabelRangeItem getItem(int index)
    {
    	// A zero handle means the owning label has been disposed, so no native data can be read.
    	if(InternalHandle.getHandle(getThemeLabel()) == 0)
		{
			String message = InternalResource.loadString("getItem(int index)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
    	
    	// Valid indexes run from 0 to the number of ranges minus one, not the number of
    	// boundaries.
    	int count = getCount();
    	if(index < 0 || index >= count)
    	{
    		 String message =InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
    		throw new IllegalArgumentException(message);
    	}
    	
    	return m_ThemeLabelRangeItems.get(index);
    }

    /**
     * 将子项添加到集合头部。
     * 
     * @param item 要添加的ThemeLabelRangeItem对象。
     * @param isAutoAdjust 是否自动调整范围标签，若该值为false，且该子项不满足添加到集合中的条件，则添加失败。
     * @return 如果添加成功则返回true，添加失败则返回false。
     */
    public boolean addToHead(ThemeLabelRangeItem item , boolean isAutoAdjust)
    {
    	// Checks run before the lock is taken, so a rejected item leaves both the native label and
    	// the list unchanged.
    	if(InternalHandle.getHandle(getThemeLabel()) == 0)
		{
			String message = InternalResource.loadString("addToHead(ThemeLabelItem item)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
    	
    	//检查item
        if (item.getStart() >= item.getEnd())
        {
            // With auto adjust, a reversed range is swapped in place on the caller's object, e.g.
            // start 8 end 3 becomes start 3 end 8.
            if (isAutoAdjust)
            {
                // Equal bounds cannot be turned into a valid range, so the add is refused instead.
                if (Toolkit.isZero(item.getStart() - item.getEnd()))
                {
                    return false;
                }
                Double element = item.getStart();
                item.setStart(item.getEnd());
                item.setEnd(element);
            }
            else
            {
            	String message = InternalResource.loadString("item", "ThemeLabel_TheEndShouldBeBiggerTheStart", "mapping_resources");
            	throw new IllegalArgumentException(message);
            }
        }

        //调整end
        if (getCount() > 0)
        {
            // Boundary 0 is the start of the current first range; a new head range must end
            // exactly there so the ranges stay contiguous.
            double headStart = ThemeLabelNative.jni_GetValueAt(com.torrerio.mapping.InternalHandle.getHandle(getThemeLabel()), 0);
            //end如果不等于headStart的话
            if (!Toolkit.isZero(item.getEnd() - headStart))
            {
                if (isAutoAdjust)
                {
                    // Example: head starts at 10 and the item is 3..8; the end is moved to 10,
                    // giving 3..10.
                    item.setEnd(headStart);
                }
                else
                {
	            	String message = InternalResource.loadString("item.getEnd()", "ThemeLabel_InvalidEndOfItem", "mapping_resources");
	            	throw new IllegalArgumentException(message);
                }
            }
            // 修改后的start如果大于headStart,则start调整无效
            double start = item.getStart();
            // After moving the end, a start at or above headStart leaves an empty or reversed
            // range, e.g. item 12..15 becomes 12..10 and is refused.
            if (Toolkit.isZero(start - headStart) || start > headStart)
            {
                return false;
            }
        }

        //调用native添加
        m_lock.lock();
        // The native call reads its values from a copy of the caller's item.
        ThemeLabelRangeItem rangeItem=new ThemeLabelRangeItem(item);
        long handleTextStyle = InternalHandle.getHandle(rangeItem.getStyle());
        boolean result = ThemeLabelNative.jni_AddToHead(InternalHandle.getHandle(getThemeLabel()), rangeItem.getCaption(),rangeItem.isVisible(), handleTextStyle, rangeItem.getStart(), rangeItem.getEnd(), rangeItem.getOffsetX(),rangeItem.getOffsetY());
        if (result)
        {
        	// The list entry is a fresh item bound to this collection, not the caller's object; it
        	// goes to index 0 to match the native head insert.
        	ThemeLabelRangeItem newitem=new ThemeLabelRangeItem(this);
            m_ThemeLabelRangeItems.add(0, newitem);
        	// Inserting at the head moves every range up one index, so all cached styles are read
        	// again by position.
        	this.refreshLabelItemStyle();
        }

        m_lock.unlock();
        return result;     
    }

    /**
     * 将子项添加到集合尾部。
     * 
     * @param item 要添加的ThemeLabelRangeItem对象。
     * @param isAutoAdjust 是否自动调整范围标签，若该值为false，且该子项不满足添加到集合中的条件，则添加失败。
     * @return 如果添加成功则返回true，添加失败则返回false。
     */
    public boolean addToTail(ThemeLabelRangeItem item,boolean isAutoAdjust)
    {
    	// A zero handle means the owning label has been disposed.
    	if(InternalHandle.getHandle(getThemeLabel()) == 0)
		{
			String message = InternalResource.loadString("addToTail(ThemeLabelItem item)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
    	
    	//检查item
        if (item.getStart() >= item.getEnd())
        {
            // Same swap rule as the head case: reversed bounds are swapped, equal bounds are
            // refused.
            if (isAutoAdjust)
            {
                if (Toolkit.isZero(item.getStart() - item.getEnd()))
                {
                    return false;
                }
                Double element = item.getStart();
                item.setStart(item.getEnd());
                item.setEnd(element);
            }
            else
            {
            	String message = InternalResource.loadString("item", "ThemeLabel_TheEndShouldBeBiggerTheStart", "mapping_resources");
            	throw new IllegalArgumentException(message);
            }
        }

        // With count ranges there are count+1 boundaries, so index count is the last boundary, the
        // end of the current tail range.
        int count = getCount();

        if (count > 0)
        {
            // Example: boundaries 0, 10, 20 give count 2, and value 2 (20) is the tail end a new
            // range must start from.
            double tailEnd = ThemeLabelNative.jni_GetValueAt(InternalHandle.getHandle(getThemeLabel()), count);
            //start如果不等于tailEnd的话
            if (!Toolkit.isZero(item.getStart() - tailEnd))
            {
                if (isAutoAdjust)
                {
                    // Auto adjust moves the start onto the tail end, e.g. item 18..30 becomes
                    // 20..30.
                    item.setStart(tailEnd);
                }
                else
                {
	            	String message = InternalResource.loadString("item.getStart()", "ThemeLabel_InavlidStartOfItem", "mapping_resources");
	            	throw new IllegalArgumentException(message);
                }
            }
            // 修改后的end如果小于或等于tailEnd,则end调整无效
            double end = item.getEnd();
            // An end at or below tailEnd after the move leaves an empty or reversed range, so the
            // add is refused.
            if (Toolkit.isZero(tailEnd - end) || end < tailEnd)
            {
                return false;
            }
        }
        m_lock.lock();

        // As with the head case, the native call works from a copy and the list receives an item
        // bound to this collection.
        ThemeLabelRangeItem rangeItem=new ThemeLabelRangeItem(item);
        //调用native添加
        long handleTextStyle = InternalHandle.getHandle(rangeItem.getStyle());
        boolean result = ThemeLabelNative.jni_AddToTail(InternalHandle.getHandle(getThemeLabel()), rangeItem.getCaption(),rangeItem.isVisible(), handleTextStyle, rangeItem.getStart(), rangeItem.getEnd(), rangeItem.getOffsetX(),rangeItem.getOffsetY());
        if (result)
        {
        	ThemeLabelRangeItem newitem=new ThemeLabelRangeItem(this);
        	// Appended last to match the native tail insert; earlier indexes do not move, but
        	// styles are still read again for all items.
        	m_ThemeLabelRangeItems.add(newitem);
        	this.refreshLabelItemStyle();
        }

        m_lock.unlock();
        return result;
    }

    /**
     * 将一个范围标签分为两个范围标签。
     * 
     * @param index 要分割的范围标签的序号。
     * @param splitValue 分割的节点。
     * @param style1 分割的第一个范围标签的风格。
     * @param caption1 分割的第一个范围标签的名称。
     * @param style2 分割的第二个范围标签的风格。
     * @param caption2 分割的第二个范围标签的名称。
     * @return 如果分割成功则返回true，分割失败则返回false。
     */
    public boolean split(int index, double splitValue, TextStyle style1, String caption1, TextStyle style2, String caption2)
    {
    	// A zero handle means the owning label has been disposed.
    	if(InternalHandle.getHandle(getThemeLabel()) == 0)
		{
			String message = InternalResource.loadString("split(int index, double splitValue, TextStyle style1, String caption1, TextStyle style2, String caption2)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
    	
    	int count = getCount();
    	// This method reports a bad index with IndexOutOfBoundsException, while getItem uses
    	// IllegalArgumentException.
    	if(index < 0 || index >= count)
    	{
    		String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(message);
    	}
    	
    	if(style1 == null)
    	{
    		String message = InternalResource.loadString("style1", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
    	}
    	
    	// A style object whose handle is zero has been disposed and cannot be cloned for the
    	// native call.
    	if(com.torrerio.data.InternalHandle.getHandle(style1) == 0)
    	{
    		String message = InternalResource.loadString("style1", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
    	}
    	
    	if(style2 == null)
    	{
    		String message = InternalResource.loadString("style2", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
    	}
    	
    	if(com.torrerio.data.InternalHandle.getHandle(style2) == 0)
    	{
    		String message = InternalResource.loadString("style2", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
    	}

        // Range index spans boundary index to boundary index+1.
        double start = ThemeLabelNative.jni_GetValueAt(com.torrerio.mapping.InternalHandle.getHandle(this.getThemeLabel()), index);
        double end = ThemeLabelNative.jni_GetValueAt(com.torrerio.mapping.InternalHandle.getHandle(this.getThemeLabel()), index + 1);

        // The split point must lie strictly inside the range; a value equal to a bound would
        // produce an empty range.
        if (splitValue <= start || splitValue >= end)
        {
        	String message = InternalResource.loadString("splitValue", "ThemeLabel_InvalidSplitValue", "mapping_resources");
        	throw new IllegalArgumentException(message);
        }
        //把互操作属性作为输入参数
        TextStyle style1TmpClone = style1.clone();
        // The native call gets handles to clones, so it never holds the caller's style objects.
        TextStyle style2TmpClone = style2.clone();
        long handleStyle1 = com.torrerio.data.InternalHandle.getHandle(style1TmpClone);
        long handleStyle2 = com.torrerio.data.InternalHandle.getHandle(style2TmpClone);

        // Captions are checked after cloning; a blank caption, including one of only spaces, is
        // refused.
        if(caption1 == null || caption1.trim().length() == 0)
    	{
    		String message = InternalResource.loadString("caption1", "Global_StringIsNullOrEmpty", "mapping_resources");
			throw new IllegalArgumentException(message);
    	}
        
        if(caption2 == null || caption2.trim().length() == 0)
    	{
    		String message = InternalResource.loadString("caption2", "Global_StringIsNullOrEmpty", "mapping_resources");
			throw new IllegalArgumentException(message);
    	}

        m_lock.lock();

        boolean result = ThemeLabelNative.jni_Split(InternalHandle.getHandle(getThemeLabel()), index, splitValue, handleStyle1, caption1, handleStyle2, caption2);
        // Keeps the clones reachable until the native call has returned, so their native objects
        // are not released while in use.
        InternalHandleDisposable.makeSureNativeObjectLive(style1TmpClone);
		InternalHandleDisposable.makeSureNativeObjectLive(style2TmpClone);
        if(result)
        {
        	ThemeLabelRangeItem newitem=new ThemeLabelRangeItem(this);
        	// Example: range 1 is 10..20 and splitValue is 15; the native side holds 10..15 and
        	// 15..20, and the new item goes in at index 2.
        	m_ThemeLabelRangeItems.add(index+1,newitem);
        	this.refreshLabelItemStyle();
        }
        
        m_lock.unlock();
        
        return result;
    }

    /**
     * 合并多个相邻的范围标签。
     * 
     * @param index 要合并的第一个范围标签的序号。
     * @param count 合并的范围标签的个数。
     * @param newStyle 合并后的范围标签的风格。
     * @param newCaption 合并后的范围标签的名称。
     * @return 如果合并成功则返回true，合并失败则返回false。
     */
    public boolean merge(int index, int count, TextStyle newStyle, String newCaption)
    {
    	// A zero handle means the owning label has been disposed.
    	if(InternalHandle.getHandle(getThemeLabel()) == 0)
		{
			String message = InternalResource.loadString("merge(int index, int count, TextStyle style, String caption)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
    	
    	int total = getCount();
    	if(index < 0 || index >= total)
    	{
    		String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(message);
    	}
    	
    	// index+count may not go past the last range; e.g. with 4 ranges, index 1 allows count up
    	// to 3.
    	if(index + count< index || index + count > total)
    	{
    		String message = InternalResource.loadString("count", "ThemeLabel_TheCountIsInvalid", "mapping_resources");
			throw new IllegalArgumentException(message);
    	}
    	
    	if(newCaption == null || newCaption.trim().length() == 0)
    	{
    		String message = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty", "mapping_resources");
    		throw new IllegalArgumentException(message);
    	}
    	
    	if (newStyle == null)
        {
    		String message = InternalResource.loadString("style", "Global_ArgumentNull", "mapping_resources");
    		throw new IllegalArgumentException(message);
        }

        if (com.torrerio.data.InternalHandle.getHandle(newStyle) == 0)
        {
        	String message = InternalResource.loadString("style", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
        }

        // Merging zero ranges changes nothing and counts as success, with no native call.
        if (count == 0)
        {
            return true;
        }
        m_lock.lock();

        //把互操作属性作为输入参数
        TextStyle style = newStyle.clone();
        // The native merge gets a handle to a clone, kept alive until the call returns.
        long handleStyle = com.torrerio.data.InternalHandle.getHandle(style);
        boolean result = ThemeLabelNative.jni_Merge(InternalHandle.getHandle(getThemeLabel()), index, count, handleStyle, newCaption);
        InternalHandleDisposable.makeSureNativeObjectLive(style);
        if (result)
        {
            //找到Index对应的item
            ThemeLabelRangeItem item = null;
            // The first merged item is kept and updated in place; the following count-1 items are
            // removed.
            item = m_ThemeLabelRangeItems.get(index);
            
            //修改它的end值
            double newValue = ThemeLabelNative.jni_GetValueAt(com.torrerio.mapping.InternalHandle.getHandle(getThemeLabel()), index+1);
            item.setEnd(newValue);
            //修改它的文本内容和样式
            item.setCaption(newCaption);
            // The item gets its own clone, apart from both the caller's style and the one given to
            // the native call.
            item.setStyle(newStyle.clone());

            //把其余的item从list中删除
            for (int i = 0; i < count-1; i++)
            {
                // Each removal happens at index+1, because the list shifts left after every
                // remove; the item's handle is cleared first so it no longer reads native data.
                m_ThemeLabelRangeItems.get(index+1).clearHandle();
            	m_ThemeLabelRangeItems.remove(index+1);
            }

            // Later items moved down by count-1 indexes, so their cached styles are read again.
            this.refreshLabelItemStyle();
        }

        m_lock.unlock();
        
        return result;
    }

    //endregion

    //region public properties

    /**
      * 获取当前范围标签集合的子项的总个数。
      * 
      * @return 子项的总个数。
     */
    public int getCount()
    {
    	// A zero handle means the owning label has been disposed.
    	if(com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel) == 0)
		{
			String message = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
    	
        // The native side returns boundary values, not ranges; n boundaries give n-1 ranges.
        int count = ThemeLabelNative.jni_GetValueCount(com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel));

        //native返回的值为0或1时，实际没有范围标签值，都返回0。
        if (count == 0 || count == 1)
        {
            return 0;
        }
        // Example: boundaries 0, 10, 20 give a native count of 3 and so 2 ranges.
        return count - 1;
    }

	//endregion

	//region internal functions

    ArrayList<ThemeLabelRangeItem> getLabelItemsList()
    {
		// Returns the field itself, so changes made through it act on this collection's list.
		return m_ThemeLabelRangeItems;
	}

	/**
	 * 刷新全部范围标签子项的风格。
	 */
    private void refreshLabelItemStyle()
    {
    	//一个RangeItem对应一个style
        int count = getCount();
        
        //取得native层样式
        long[] lstHandleList = new long[count];
        // The native side fills the array with one style handle per range, in range order.
        ThemeLabelNative.jni_GetStylesHandle(com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel), lstHandleList);
        //刷新itemlist中的item对象
        for (int i = 0; i < count; i++)
        {
            // Assumes the list already has as many items as the native side has ranges; getItem
            // checks each index against getCount.
            getItem(i).refreshStyle(lstHandleList[i]);
        }
    }

	/**
	 * 反转范围标签风格。
	 */
    public void reverseStyle()
    {
    	// A zero handle means the owning label has been disposed.
    	if(com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel) == 0)
		{
			String message = InternalResource.loadString("reverseStyle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
    	
        m_lock.lock();
        // The native styles are reversed, then cached item styles are re-read in the new order.
        ThemeLabelNative.jni_ReverseStyle(com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel));
        this.refreshLabelItemStyle();
        m_lock.unlock();
    }

    /**
     * Builds one list item per native range already on the label.
     */
    protected ThemeLabelRangeItems(ThemeLabel themeLabel)
    {
    	if(themeLabel == null)
		{
			String message = InternalResource.loadString("themeUnique", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
    	// A label with a zero handle has been disposed and has no native ranges to mirror.
    	if(InternalHandle.getHandle(themeLabel) == 0)
		{
			String message = InternalResource.loadString("themeUnique", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
    	
        m_ThemeLabel = themeLabel;
        m_ThemeLabelRangeItems = new ArrayList<ThemeLabelRangeItem>();

        // A native value count of 0 gives -1 here and 1 gives 0; in both cases the loop does not
        // run and the list stays empty.
        int count = ThemeLabelNative.jni_GetValueCount(InternalHandle.getHandle(themeLabel))-1;

        for (int i = 0; i < count; i++)
        {
        	ThemeLabelRangeItem rangeItem;
            rangeItem=new ThemeLabelRangeItem(this);
            m_ThemeLabelRangeItems.add(rangeItem);
        }
        m_lock = new ReentrantLock();
    }

    /**
     * Returns the owning label, or throws if it is unset or disposed.
     */
    protected ThemeLabel getThemeLabel()
    {
    	// An unset label throws IllegalStateException; a disposed one throws
    	// IllegalArgumentException below.
    	if(m_ThemeLabel == null)
		{
			String message = InternalResource.loadString("getThemeLabel()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
    	
    	if(InternalHandle.getHandle(m_ThemeLabel) == 0)
		{
			String message = InternalResource.loadString("ThemeLabel", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
    	
        return m_ThemeLabel;
    }
    
    //endregion

    //region private functions
    private void clearLabelItemsList(){
    	// Each item's handle is cleared before the list is emptied, so items still held elsewhere
    	// stop reading native data.
    	int count = m_ThemeLabelRangeItems.size();
    	for(int i=0;i<count;i++)
    	{
    		m_ThemeLabelRangeItems.get(i).clearHandle();
    	}
    	m_ThemeLabelRangeItems.clear();
    }
    
	/**
	 * 刷新ThemeLabelRangeItems的list。
	 */
    protected void refreshLabelItemsList()
    {
    	// The list may be unset, in which case there is nothing to clear.
    	if (m_ThemeLabelRangeItems != null)
    	{
            clearLabelItemsList();
    	}

    	// The new list has one fresh item per range the native side now reports, so it matches
    	// again after outside changes.
    	int count = getCount();
        ThemeLabelRangeItem rangeItem;
        for (int i = 0; i < count; i++)
        {
        	rangeItem = new ThemeLabelRangeItem(this);
            m_ThemeLabelRangeItems.add(rangeItem);
        }
    }
    
    // 解除m_ThemeLabelRangeItems中对象的handle并清空列表
    @Override
    protected void clearHandle(){
    	// m_ThemeLabel is left as it is, so getCount can still read the native label after this
    	// runs.
    	int count = m_ThemeLabelRangeItems.size();
    	for(int i=0;i<count;i++)
    	{
    		m_ThemeLabelRangeItems.get(i).clearHandle();
    	}
    	m_ThemeLabelRangeItems.clear();
    }
  
    /**
     * 删除全部的子项。
     */
    public void clear()
    {
    	// An unset label throws IllegalStateException; a disposed one throws
    	// IllegalArgumentException.
    	if(m_ThemeLabel == null)
		{
			String message = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
    	
    	// The handle is read once and the same value is passed to the native clear.
    	long handle = InternalHandle.getHandle(m_ThemeLabel);
    	if(InternalHandle.getHandle(m_ThemeLabel) == 0)
		{
			String message = InternalResource.loadString("ThemeLabel", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
    	
        m_lock.lock();
        // Only the native ranges are removed while the lock is held.
        ThemeLabelNative.jni_Clear(handle);
        m_lock.unlock();
        // The Java items are then cleared and the list emptied, so it again matches the native
        // label, which now has no ranges.
        clearHandle();
    }
    //endregion
}

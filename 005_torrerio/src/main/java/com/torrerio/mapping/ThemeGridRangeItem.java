/*
 * Holds one range of a grid range theme: its start and end values, color, caption and visibility
 * flag. An item works in one of two modes, fixed when it is built. A detached item comes from a
 * public constructor and keeps every value in its own fields. An attached item comes from the
 * package-private constructor with a parent ThemeGridRange. Each of its getters and setters first
 * finds this item's position in the parent's item list and the parent's native handle, throws
 * IllegalStateException if the item is no longer listed or the handle is zero, then reads or
 * writes through ThemeGridRangeNative at that position.
 */
package com.torrerio.mapping;

import java.awt.Color;

/**
 * 栅格分段专题图的分段结果。
 * 包含指定栅格分段专题图分段的起始值、显示颜色等相关信息。
 */
public class ThemeGridRangeItem {
    /**
     * Read by the getters only for detached items; an attached item reads its bounds from the
     * native side and ignores these fields when asked for them.
     */
    private double m_start = InternalToolkitMapping.FLT_MIN_VALUE;
    private double m_end = InternalToolkitMapping.FLT_MAX_VALUE;
    private boolean m_isVisible = true;
    private String m_caption = "UntitledThemeGridRangeItem";
    private Color m_color = Color.BLACK;
    /**
     * Chooses the mode for every accessor: true only for items built by the package-private
     * constructor, which is also the only place m_themeGridRange is set.
     */
    private boolean isUserThemeGridRange = false;
    /**
     * Parent theme whose item list gives this item's index and whose native handle holds the
     * stored values; null for detached items.
     */
    private ThemeGridRange m_themeGridRange = null;

    /**
     * 构造一个新的栅格分段专题图的分段结果。
     */
    public ThemeGridRangeItem() {
        // Detached mode; start, end, color, visibility and caption keep the field defaults.
        isUserThemeGridRange = false;
    }

    /**
     * 以一组分段的起始值和对应的显示颜色构造一个新的栅格分段专题图的分段结果。
     * @param start  栅格分段专题图分段的起始值。
     * @param end    栅格分段专题图分段的结束值。
     * @param color  栅格分段专题图分段的显示颜色。
     */
    public ThemeGridRangeItem(double start, double end, Color color) {
        // A null color is rejected, so getColor on an item built this way does not return null;
        // the caption keeps its default.
        if (color == null) {
            String s = InternalResource.loadString("color", "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(s);
        }
        m_start = start;
        m_end = end;
        m_color = color;
        isUserThemeGridRange = false;
    }

    /**
     * 以一组分段的起始值、显示颜色和标题构造一个新的栅格分段专题图的分段结果。
     * @param start  栅格分段专题图分段的起始值。
     * @param end    栅格分段专题图分段的结束值。
     * @param color  栅格分段专题图的分段显示颜色。
     * @param caption  栅格分段专题图分段的标题。
     */
    public ThemeGridRangeItem(double start, double end, Color color, String caption) {
        if (null == color) {
            String s = InternalResource.loadString("color", "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(s);
        }
        // A caption of only whitespace counts as empty, the same rule setCaption applies.
        if (caption == null || caption.trim().length() == 0) {
            String s = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty",
                    "mapping_resources");
            throw new IllegalArgumentException(s);
        }
        m_start = start;
        m_end = end;
        m_color = color;
        m_caption = caption;
        isUserThemeGridRange = false;
    }

    /**
     * 用已有的栅格分段专题图某个分段结果拷贝构造一个新的栅格分段专题图的分段结果。
     * @param themeGridRangeItem  已有的栅格分段专题图的任意一个分段结果。
    */
    public ThemeGridRangeItem(ThemeGridRangeItem themeGridRangeItem) {
        if (null == themeGridRangeItem) {
            String s = InternalResource.loadString("themeGridRangeItem", "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(s);
        }

        // Only an attached source is checked: its parent must still have a nonzero handle and must
        // still list the source. Otherwise this throws IllegalArgumentException, before the
        // getters below could throw IllegalStateException.
        if (themeGridRangeItem.isUserThemeGridRange) {
            if (0 == InternalHandle.getHandle(themeGridRangeItem.m_themeGridRange)) {
                String s = InternalResource.loadString("themeGridRengeItem",
                        "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
                throw new java.lang.IllegalArgumentException(s);
            } else if ( themeGridRangeItem.m_themeGridRange.getGridRangeItemsList().indexOf(themeGridRangeItem) == -1 ){
                String s = InternalResource.loadString("themeGridRangeItem", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalArgumentException(s);
            }
        }

        // Values are read through the getters, so copying an attached item takes its current
        // native values; the copy is detached and does not follow later changes to the source.
        m_start = themeGridRangeItem.getStart();
        m_end = themeGridRangeItem.getEnd();
        m_color = themeGridRangeItem.getColor();
        m_isVisible = themeGridRangeItem.isVisible();
        m_caption = themeGridRangeItem.getCaption();
        isUserThemeGridRange = false;
    }

    /**
     * Creates an attached item. It must be placed in themeGridRange's item list before any
     * accessor is used, since each accessor looks up its index there and throws if it is missing.
     */
    ThemeGridRangeItem(ThemeGridRange themeGridRange) {
        m_themeGridRange = themeGridRange;
        isUserThemeGridRange = true;
    }

    /**
     * 获取栅格分段专题图的分段起始值。
     * @return 栅格分段专题图的分段起始值。
     */
    public double getStart() {
        double start = 0;
        if (isUserThemeGridRange) {
            // indexOf matches by equals, which this class does not override, so the lookup finds
            // this exact instance.
            int index = m_themeGridRange.getGridRangeItemsList().indexOf(this);
            if ( index == -1 ){
                String message = InternalResource.loadString("getStart()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            long handle = InternalHandle.getHandle(m_themeGridRange);
            if( handle == 0) {
                String message = InternalResource.loadString("getStart()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            // On the native side the values form one boundary list: item i starts at value i and
            // ends at value i+1, so neighbouring items share a boundary.
            start = ThemeGridRangeNative.jni_GetValueAt(handle, index);
        } else {
            start = m_start;
        }

        return start;
    }

    /**
     * 设置栅格分段专题图的分段起始值。
     * @param start  栅格分段专题图分段的起始值。
     */
    public void setStart(double start) {
        if (isUserThemeGridRange) {
            // The index and handle are validated before the range check reads any neighbouring
            // value.
            int index = m_themeGridRange.getGridRangeItemsList().indexOf(this);
            if ( index == -1 ){
                String message = InternalResource.loadString("setStart(double start)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            long handle = InternalHandle.getHandle(m_themeGridRange);
            if( handle == 0) {
                String message = InternalResource.loadString("setStart(double start)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            // The lower limit is the previous item's start; the first item has no previous item,
            // so the toolkit constant is used instead.
            double itemValue = InternalToolkitMapping.DBL_MIN_VALUE;
            if( index > 0 ) {
                itemValue = ThemeGridRangeNative.jni_GetValueAt(handle, index-1);
            }
            // The upper limit is this item's own end, value index+1. Example: with values 0, 10,
            // 20, 30, the item at index 1 accepts a start strictly between 0 and 20; setting 15
            // writes value 1, which also moves the end of item 0 to 15.
            double nextItemsValue = ThemeGridRangeNative.jni_GetValueAt(handle, index+1);

            if( start <= itemValue || start >= nextItemsValue) {
                String s = InternalResource.loadString("start", "ThemeGridRangeItem_InvalidStartValue",
                        "mapping_resources");
                throw new IllegalArgumentException(s);
            }
            ThemeGridRangeNative.jni_SetValueAt(handle, index, start);
        }

        // The field is updated in both modes; for an attached item it only mirrors the last value
        // set and the getter does not read it.
        m_start = start;
    }

    /**
     * 获取栅格分段专题图的分段结束值。
     */
    public double getEnd() {
        double end = 0.0;
        if (isUserThemeGridRange) {
            int index = m_themeGridRange.getGridRangeItemsList().indexOf(this);
            if ( index == -1 ){
                String message = InternalResource.loadString("getEnd()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            long handle = InternalHandle.getHandle(m_themeGridRange);
            if( handle == 0) {
                String message = InternalResource.loadString("getEnd()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            // The end is the next boundary, the same value the next item reports as its start.
            end = ThemeGridRangeNative.jni_GetValueAt(handle, index+1);
        } else {
            end = m_end;
        }

        return end;
    }

    /**
     * 设置栅格分段专题图的分段结束值。
     * @param end  栅格分段专题图分段的结束值。
     */
    public void setEnd(double end) {
        if (isUserThemeGridRange) {
            int index = m_themeGridRange.getGridRangeItemsList().indexOf(this);
            if ( index == -1 ){
                String message = InternalResource.loadString("setEnd(double end)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            long handle = InternalHandle.getHandle(m_themeGridRange);
            if( handle == 0) {
                String message = InternalResource.loadString("setEnd(double end)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            // The upper limit is the next item's end, value index+2; for the last item, index
            // count-1, no such value is read and the toolkit constant is used.
            double itemValue = InternalToolkitMapping.DBL_MAX_VALUE;
            if( index != m_themeGridRange.getCount() -1 ) {
                itemValue = ThemeGridRangeNative.jni_GetValueAt(handle, index+2);
            }
            // The lower limit is this item's own start. Example: with three items and values 0,
            // 10, 20, 30, the item at index 1 accepts an end strictly between 10 and 30; setting
            // 25 writes value 2, which is also the start of item 2.
            double preItemsValue = ThemeGridRangeNative.jni_GetValueAt(handle, index);

            if( end <= preItemsValue || end >= itemValue) {
                String s = InternalResource.loadString("end", "ThemeGridRangeItem_InvalidStartValue",
                        "mapping_resources");
                throw new IllegalArgumentException(s);
            }
            ThemeGridRangeNative.jni_SetValueAt(handle, index+1, end);
        }

        m_end = end;
    }

    /**
     * 获取栅格分段专题图的分段显示颜色。
     * @return 栅格分段专题图的分段显示颜色。
     */
    public Color getColor() {
        Color cl = null;
        if (isUserThemeGridRange) {
            int index = m_themeGridRange.getGridRangeItemsList().indexOf(this);
            if ( index == -1 ){
                String message = InternalResource.loadString("getColor()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            long handle = InternalHandle.getHandle(m_themeGridRange);
            if( handle == 0) {
                String message = InternalResource.loadString("getColor()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            // The native int is treated as ARGB; passing true keeps its alpha byte, matching the
            // getRGB value that setColor writes.
            int rgb = ThemeGridRangeNative.jni_GetColorAt(handle, index);
            cl = new Color(rgb,true);
        } else {
            cl = m_color;
        }

        return cl;
    }

    /**
     * 设置栅格分段专题图的分段显示颜色。
     * @param color  要设置的栅格分段专题图的分段显示颜色。
     */
    public void setColor(Color color) {
        // For an attached item the state checks run before the null check, so a lost item reports
        // IllegalStateException even when color is null.
        int index = -1;
        long handle = 0;
        if (isUserThemeGridRange) {
            index = m_themeGridRange.getGridRangeItemsList().indexOf(this);
            if ( index == -1 ){
                String message = InternalResource.loadString("setColor(Color color)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            handle = InternalHandle.getHandle(m_themeGridRange);
            if( handle == 0) {
                String message = InternalResource.loadString("setColor(Color color)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
        }
        if (color == null) {
            String s = InternalResource.loadString("color", "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(s);
        }

        // Nothing is written until both the item and the argument have passed their checks, so a
        // rejected call changes neither the native value nor the field.
        if (isUserThemeGridRange) {
            ThemeGridRangeNative.jni_SetColorAt(handle, index, color.getRGB());
        }

        m_color = color;
    }

    /**
     * 获取栅格分段专题图的分段标题。
     * @return 栅格分段专题图的分段标题。
     */
    public String getCaption() {
        String caption = null;
        if (isUserThemeGridRange) {
            int index = m_themeGridRange.getGridRangeItemsList().indexOf(this);
            if ( index == -1 ){
                String message = InternalResource.loadString("getCaption()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            long handle = InternalHandle.getHandle(m_themeGridRange);
            if( handle == 0) {
                String message = InternalResource.loadString("getCaption()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            // An attached item returns whatever the native side holds at its index, with no
            // empty-string substitution.
            caption = ThemeGridRangeNative.jni_GetCaptionAt(handle, index);
        } else {
            // A detached item returns an empty string rather than null.
            if (null == m_caption) {
                return "";
            }
            caption = m_caption;
        }

        return caption;
    }

    /**
     * 设置栅格分段专题图的分段标题。
     * @param caption  新设的栅格分段专题图的分段标题。
     */
    public void setCaption(String caption) {
        // The argument is checked before the attached-item checks, so an empty caption gives
        // IllegalArgumentException even for an item that has been removed.
        if (caption == null || caption.trim().length() == 0) {
            String s = InternalResource.loadString("value", "Global_StringIsNullOrEmpty",
                    "mapping_resources");
            throw new IllegalArgumentException(s);
        }

        if (isUserThemeGridRange) {
            int index = m_themeGridRange.getGridRangeItemsList().indexOf(this);
            if ( index == -1 ){
                String message = InternalResource.loadString("setCaption(String value)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            long handle = InternalHandle.getHandle(m_themeGridRange);
            if( handle == 0) {
                String message = InternalResource.loadString("setCaption(String value)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            ThemeGridRangeNative.jni_SetCaptionAt(handle, index, caption);
        }

        m_caption = caption;
    }

    /**
     * 判段栅格分段专题图的分段是否可显示。
     * @return 栅格分段专题图的分段是否可显示。
     */
    public boolean isVisible() {
        boolean isVisible = false;
        if (isUserThemeGridRange) {
            int index = m_themeGridRange.getGridRangeItemsList().indexOf(this);
            if ( index == -1 ){
                String message = InternalResource.loadString("getIsVisible()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            long handle = InternalHandle.getHandle(m_themeGridRange);
            if( handle == 0) {
                String message = InternalResource.loadString("getIsVisible()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            // Visibility, like color and caption, is stored per item at index rather than per
            // boundary.
            isVisible = ThemeGridRangeNative.jni_GetIsVisibleAt(handle, index);
        } else {
            isVisible = m_isVisible;
        }

        return isVisible;
    }

    /**
     * 设置栅格分段专题图的分段是否可显示。
     * @param isVisible  布尔值，指定栅格分段专题图的分段是否可显示。
     */
    public void setVisible(boolean isVisible) {
        if (isUserThemeGridRange) {
            int index = m_themeGridRange.getGridRangeItemsList().indexOf(this);
            if ( index == -1 ){
                String message = InternalResource.loadString("setIsVisible(boolean value)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            long handle = InternalHandle.getHandle(m_themeGridRange);
            if( handle == 0) {
                String message = InternalResource.loadString("setIsVisible(boolean value)", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            // The native flag is written first; if the checks above throw, neither the native flag
            // nor the field changes.
            ThemeGridRangeNative.jni_SetIsVisibleAt(handle, index, isVisible);
        }

        m_isVisible = isVisible;
    }

    /**
     * 返回当前专题图分段的字符串描述。
     * @return 当前专题图分段的字符串描述。
     */
    @Override
    public String toString() {
        // The item is checked once before anything is appended, so an item that has been removed
        // throws instead of returning a partly built string.
        if (isUserThemeGridRange) {
            int index = m_themeGridRange.getGridRangeItemsList().indexOf(this);
            if ( index == -1 ){
                String message = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
            long handle = InternalHandle.getHandle(m_themeGridRange);
            if( handle == 0) {
                String message = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed",
                        "mapping_resources");
                throw new java.lang.IllegalStateException(message);
            }
        }

        // Each value is read again through its getter, so an attached item shows its current
        // native values. Example: a detached item built with 0, 10 and black prints {Caption =
        // UntitledThemeGridRangeItem,Start = 0.0,End = 10.0,Visible = true,Color =
        // java.awt.Color[r=0,g=0,b=0]} followed by a newline.
        StringBuffer buffer = new StringBuffer();
        buffer.append("{Caption = "); //$NON-NLS-1$
        buffer.append(getCaption());
        buffer.append(",Start = "); //$NON-NLS-1$
        buffer.append(getStart());
        buffer.append(",End = "); //$NON-NLS-1$
        buffer.append(getEnd());
        buffer.append(",Visible = "); //$NON-NLS-1$
        buffer.append(isVisible());
        buffer.append(",Color = "); //$NON-NLS-1$
        buffer.append(getColor().toString());
        buffer.append("}\n"); //$NON-NLS-1$

        return buffer.toString();
    }

}

/*
 * Represents one value-to-style entry of a label theme. It either stands alone, holding its unique
 * value, caption, visibility, offsets and text style in fields, or is bound to a
 * ThemeLabelUniqueItems collection and reads and writes those values through ThemeLabelNative on
 * the owning theme label. The flag isUserThemeLabelUniqueItems chooses the mode: the public
 * constructors always produce standalone items, and only the package constructor produces bound
 * ones. In bound mode each accessor first finds the item's position in the collection's list and
 * the theme label's native handle, and throws IllegalStateException when either is gone. Bound
 * setters write to the native theme and then also update the local field.
 */
package com.torrerio.mapping;

import com.torrerio.data.TextStyle;

/**
* 标签专题图中单值项类。
*
*/
public class ThemeLabelUniqueItem
{

    // ///////////////////////////////////////////////
    // private variable

    private String m_unique = null;

    /**
     * Visibility for standalone items; bound items read visibility from the native theme, though
     * setVisible still updates this field.
     */
    private boolean m_isVisible = true;

    private double m_offsetX = 0;

    private double m_offsetY = 0;

    /**
     * Caption used until one is set; the default and two-argument constructors keep it, while the
     * other constructors and setCaption reject null or blank captions.
     */
    private String m_caption = "UntitledThemeUniqueItem";

    /**
     * In standalone mode every public constructor sets this; in bound mode it stays null until
     * getStyle fetches it from the native theme, and clearHandle sets it back to null.
     */
    private TextStyle m_TextStyle = null;

    /**
     * Owning collection, set only by the package constructor; its list position and its theme
     * label's handle locate this item in native calls.
     */
    private ThemeLabelUniqueItems m_themeLabelUniqueitems = null;

    /**
     * When true, accessors go through the native theme; when false, only the fields above are
     * used.
     */
    private boolean isUserThemeLabelUniqueItems = false;

    // ///////////////////////////////////////////////
    // public method

    /**
    * @brief 默认构造函数。
    */
    public ThemeLabelUniqueItem()
    {

        // A fresh style is created so getStyle on a default item returns a style rather than null;
        // the unique value stays null, which getUnique reports as "".
        TextStyle style = new TextStyle();
        InternalHandleDisposable.setIsDisposable(style, false);
        m_TextStyle = style;

        this.isUserThemeLabelUniqueItems = false;
    }

    /**
     * @brief 带参构造函数，根据值，文本风格设置单值项实例的值以及文本风格
     * 注意：设置的单值属性值，不会引起专题图单值集合发生变化,部分属性在一些情况下不可用。
     * @param unique 单值属性值。
     * @param style 单值项的文本风格。
     */
    public ThemeLabelUniqueItem(String unique, TextStyle style)
    {
        // Null styles and already-disposed styles (native handle 0) are rejected before anything
        // is stored, so a failed call leaves no partial state.
        if (style == null)
        {
            String message = InternalResource.loadString("style", "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        if (InternalHandle.getHandle(style) == 0)
        {
            String message = InternalResource.loadString("style", "Global_ArgumentObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        // A null unique value is stored as "", matching what getUnique reports for a missing
        // value.
        if (unique == null)
        {
            unique = "";
        }

        this.m_unique = unique;
        // The item keeps a clone, so later edits to the caller's style do not reach it; the clone
        // is marked non-disposable, and makeSureNativeObjectLive is called only after it has been
        // stored.
        TextStyle style_Clone = style.clone();
        InternalHandleDisposable.setIsDisposable(style_Clone, false);
        this.m_TextStyle = style_Clone;

        InternalHandleDisposable.makeSureNativeObjectLive(style_Clone);
        this.isUserThemeLabelUniqueItems = false;
    }

    /**
     * @brief 带参构造函数，根据值，标题，文本风格设置单值项实例的值以及标题及文本风格
     * 注意：设置的单值属性值，不会引起专题图单值集合发生变化,部分属性在一些情况下不可用。
     * @param unique 单值属性值。
     * @param caption 单值项的标题。
     * @param style 单值项的文本风格。
     */
    public ThemeLabelUniqueItem(String unique, String caption, TextStyle style)
    {
        if (style == null)
        {
            String message = InternalResource.loadString("style", "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        if (InternalHandle.getHandle(style) == 0)
        {
            String message = InternalResource.loadString("style", "Global_ArgumentObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        if (unique == null)
        {
            unique = "";
        }

        // Unlike unique, caption gets no fallback: null, empty or whitespace-only text such as "
        // " throws IllegalArgumentException.
        if (caption == null || caption.trim().length() == 0)
        {
            String message = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        this.m_unique = unique;
        this.m_caption = caption;
        TextStyle style_Clone = style.clone();
        InternalHandleDisposable.setIsDisposable(style_Clone, false);
        this.m_TextStyle = style_Clone;

        InternalHandleDisposable.makeSureNativeObjectLive(style_Clone);
        isUserThemeLabelUniqueItems = false;
    }

    /**
     * @brief 带参构造函数，根据值、标题、文本风格、x轴偏移量、y轴偏移量设置单值项实例的值以及标题、文本风格、x轴偏移量、y轴偏移量
     * 注意：设置的单值属性值，不会引起专题图单值集合发生变化，部分属性在一些情况下不可用。
     * @param unique 单值属性值。
     * @param caption 单值项的标题。
     * @param textstyle 单值项的文本风格。
     * @param offsetX X轴偏移量。
     * @param offsetY Y轴偏移量。
     */
    public ThemeLabelUniqueItem(String unique, String caption, TextStyle textstyle, double offsetX, double offsetY)
    {
        if (textstyle == null)
        {
            String message = InternalResource.loadString("textstyle", "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        if (InternalHandle.getHandle(textstyle) == 0)
        {
            String message = InternalResource.loadString("textstyle",
                    "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        if (unique == null)
        {
            unique = "";
        }

        if (caption == null || caption.trim().length() == 0)
        {
            String message = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        this.m_unique = unique;
        this.m_caption = caption;
        this.m_offsetX = offsetX;
        this.m_offsetY = offsetY;
        TextStyle style_Clone = textstyle.clone();
        InternalHandleDisposable.setIsDisposable(style_Clone, false);
        this.m_TextStyle = style_Clone;

        InternalHandleDisposable.makeSureNativeObjectLive(style_Clone);
        this.isUserThemeLabelUniqueItems = false;
    }

    /**
     * @brief 带参构造函数，根据一个单值项来构造新的单值项对象。
     */
    public ThemeLabelUniqueItem(ThemeLabelUniqueItem themeLabelUniqueItem)
    {
        if (themeLabelUniqueItem == null)
        {
            String message = InternalResource.loadString("ThemeLabelUniqueItem", "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        // A bound source is checked first, so copying an item that was removed from its
        // collection, or whose theme label was disposed, throws IllegalStateException instead of
        // copying stale values.
        if (themeLabelUniqueItem.isUserThemeLabelUniqueItems)
        {
            themeLabelUniqueItem.getItemIndex();
            themeLabelUniqueItem.getThemeLabelHandle();

        }

        // Values are read through the getters, so a bound source contributes its current native
        // values; the new item is always standalone, and later changes to it do not reach the
        // source.
        this.m_unique = themeLabelUniqueItem.getUnique();
        this.m_isVisible = themeLabelUniqueItem.isVisible();
        this.m_caption = themeLabelUniqueItem.getCaption();
        this.m_offsetX = themeLabelUniqueItem.getOffsetX();
        this.m_offsetY = themeLabelUniqueItem.getOffsetY();
        TextStyle style_Clone = themeLabelUniqueItem.getStyle().clone();
        InternalHandleDisposable.setIsDisposable(style_Clone, false);
        this.m_TextStyle = style_Clone;
        InternalHandleDisposable.makeSureNativeObjectLive(style_Clone);
        this.isUserThemeLabelUniqueItems = false;

    }

    // /////////////////////////////////////////////
    // Package method

    ThemeLabelUniqueItem(ThemeLabelUniqueItems themeLabelUniqueItems)
    {
        // Bound items start with no local style and a null unique value; their getters read from
        // the native theme, so these fields only mirror what the setters write.
        this.m_themeLabelUniqueitems = themeLabelUniqueItems;
        this.isUserThemeLabelUniqueItems = true;
    }

    // /////////////////////////////////////////////
    // public property

    /**
     * @brief 获取单值属性值。
     * @return 返回单值属性值。
     */
    public String getUnique()
    {
        String unique = null;
        // Bound items return the native value at their current list position; standalone items map
        // a null field to "", as after the default constructor.
        if (isUserThemeLabelUniqueItems)
        {
            int index = getItemIndex();
            long handle = getThemeLabelHandle();
            unique = ThemeLabelNative.jni_GetUniqueAt(handle, index);
        }
        else
        {
            if (m_unique == null)
            {
                unique = "";
            }
            else
            {
                unique = this.m_unique;
            }
        }
        return unique;
    }

    private long getThemeLabelHandle()
    {
        // Resolved on every call rather than cached, so a theme label disposed after the item was
        // created shows up at the next access as handle 0.
        long handle = InternalHandle.getHandle(m_themeLabelUniqueitems.getThemeLabel());
        if (handle == 0)
        {
            String message = InternalResource.loadString("getUnique()", "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(message);

        }
        return handle;
    }

    private int getItemIndex()
    {
        // indexOf compares with equals, which this class does not override, so this exact instance
        // is searched for; the index shifts when earlier items leave the list, and -1 means the
        // item is no longer in it.
        int index = m_themeLabelUniqueitems.getLabelItemsList().indexOf(this);
        if (index == -1)
        {
            String message = InternalResource.loadString("getUnique()", "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(message);
        }
        return index;
    }

    /**
     * @brief 设置单值属性值。
     * @param value 要设置的单值属性值。
     */
    public void setUnique(String value)
    {
        if (value == null)
        {
            value = "";
        }
        if (this.isUserThemeLabelUniqueItems)
        {

            // The position and handle are resolved before the duplicate check, so a detached item
            // fails with IllegalStateException before the value is examined.
            int index = getItemIndex();
            long handle = getThemeLabelHandle();
            // A value the native theme already reports as present is rejected, leaving both the
            // native entry and m_unique unchanged.
            if (ThemeLabelNative.jni_UniqueIsExist(handle, value))
            {
                String message = InternalResource.loadString("value", "ThemeUniqueItem_TheUniqueIsExist",
                        "mapping_resources");
                throw new IllegalArgumentException(message);
            }
            ThemeLabelNative.jni_SetUniqueAt(handle, index, value);
        }
        // Written only after the native call succeeds, so the field mirrors the last accepted
        // value; bound getters still read from the native theme.
        this.m_unique = value;
    }

    /**
     * @brief 是否为可见。
     * @return 如果为可见，则返回true；否则，返回false。
     */
    public boolean isVisible()
    {
        boolean isVisible = false;
        int index = 0;
        long handle = 0;
        if (isUserThemeLabelUniqueItems)
        {
            index = getItemIndex();
            handle = getThemeLabelHandle();
            isVisible = ThemeLabelNative.jni_GetUniqueIsVisible(handle, index);
        }
        else
        {
            isVisible = m_isVisible;
        }
        return isVisible;
    }

    /**
     * @brief 设置是否为可见。
     * @param value 一个布尔值，用于设置是否可见，true为可见，false为不可见。
     */
    public void setVisible(boolean value)
    {
        int index = 0;
        long handle = 0;
        if (isUserThemeLabelUniqueItems)
        {
            index = getItemIndex();
            handle = getThemeLabelHandle();
            ThemeLabelNative.jni_SetUniqueIsVisible(handle, index, value);
        }
        this.m_isVisible = value;
    }

    /**
     * @brief 获取单值项的标题。
     * @return 返回单值项的标题。
     */
    public String getCaption()
    {
        String caption = null;
        if (isUserThemeLabelUniqueItems)
        {
            int index = getItemIndex();
            long handle = getThemeLabelHandle();
            caption = ThemeLabelNative.jni_GetUniqueCaptionAt(handle, index);
        }
        else
        {
            if (m_caption == null)
            {
                caption = "";
            }
            else
            {
                caption = m_caption;
            }
        }
        return caption;
    }

    /**
     * @brief 设置单值项的标题。
     * @param caption 单值项的标题。
     * @throws IllegalArgumentException
     *             对设置为空或null，均抛出此异常。
     */
    public void setCaption(String caption)
    {
        // The check runs before the mode branch, so blank captions are refused in both modes and
        // the native caption is never set to blank text.
        if (caption == null || caption.trim().length() == 0)
        {
            String message = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }
        else
        {
            if (isUserThemeLabelUniqueItems)
            {
                int index = getItemIndex();
                long handle = getThemeLabelHandle();
                ThemeLabelNative.jni_SetUniqueCaptionAt(handle, index, caption);
            }
            this.m_caption = caption;
        }
    }

    /**
     * @brief 获取X轴偏移量。
     * @return 返回 X轴偏移量。
     */
    public double getOffsetX()
    {
        double offsetX = 0;
        if (isUserThemeLabelUniqueItems)
        {
            int index = getItemIndex();
            long handle = getThemeLabelHandle();
            offsetX = ThemeLabelNative.jni_GetUniqueOffsetXAt(handle, index);
        }
        else
        {
            // Both branches give the same number, except that a stored -0.0 compares equal to 0
            // and is returned as positive 0; getOffsetY behaves the same way.
            if (m_offsetX == 0)
            {
                offsetX = 0;
            }
            else
            {
                offsetX = m_offsetX;
            }
        }
        return offsetX;
    }

    /**
     * @brief 设置X轴偏移量。
     * @param value X轴偏移量。
     */
    public void setOffsetX(double value)
    {
        // The native write comes first; if resolving the index or handle throws, the field keeps
        // its old value.
        if (isUserThemeLabelUniqueItems)
        {
            int index = getItemIndex();
            long handle = getThemeLabelHandle();
            ThemeLabelNative.jni_SetUniqueOffsetXAt(handle, index, value);
        }
        this.m_offsetX = value;
    }

    /**
     * @brief 获取Y轴偏移量。
     * @return 返回Y轴偏移量。
     */
    public double getOffsetY()
    {
        double offsetY = 0;
        if (isUserThemeLabelUniqueItems)
        {
            int index = getItemIndex();
            long handle = getThemeLabelHandle();
            offsetY = ThemeLabelNative.jni_GetUniqueOffsetYAt(handle, index);
        }
        else
        {
            if (m_offsetY == 0)
            {
                offsetY = 0;
            }
            else
            {
                offsetY = m_offsetY;
            }
        }
        return offsetY;
    }

    /**
     * @brief 设置Y轴偏移量。
     * @param value 要设置的Y轴偏移量。
     */
    public void setOffsetY(double value)
    {
        if (isUserThemeLabelUniqueItems)
        {
            int index = getItemIndex();
            long handle = getThemeLabelHandle();
            ThemeLabelNative.jni_SetUniqueOffsetYAt(handle, index, value);
        }
        this.m_offsetY = value;
    }

    /**
     * @brief 获取单值项的文本风格。
     * @return 返回单值项的文本风格。
     */
    public TextStyle getStyle()
    {
        if (isUserThemeLabelUniqueItems)
        {
            int index = getItemIndex();
            long handle = getThemeLabelHandle();
            // The native style is fetched once and then cached; after clearHandle nulls the field,
            // the next call builds a fresh wrapper. Index and handle are still resolved on every
            // call, so a detached item throws even when a style is cached.
            if (this.m_TextStyle == null)
            {
                long m_handle = ThemeLabelNative.jni_GetUniqueStyleAt(handle, index);
                // A zero native handle leaves the field null, so this method can return null in
                // bound mode.
                if (m_handle != 0)
                {
                    m_TextStyle = InternalTextStyle.createInstance(m_handle);
                }
            }
        }

        // The stored style itself is returned, not a copy.
        return m_TextStyle;
    }

    /**
     * @brief 设置单值项的文本风格。
     * @param textstyle 要设置的文本风格。
     */
    public void setStyle(TextStyle textstyle)
    {
        // Attachment is validated before the argument, so a detached item throws
        // IllegalStateException even when given a null style.
        int index = -1;
        long handle = 0;
        if (isUserThemeLabelUniqueItems)
        {
            index = getItemIndex();
            handle = getThemeLabelHandle();
        }
        if (textstyle == null)
        {
            String message = InternalResource.loadString("style", "Global_ArgumentNull",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        if (InternalHandle.getHandle(textstyle) == 0)
        {
            String message = InternalResource.loadString("style", "Global_ArgumentObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalArgumentException(message);
        }

        // Cloned in both modes, so the caller's object stays separate from the one stored or
        // handed to the native theme.
        TextStyle style = textstyle.clone();
        if (isUserThemeLabelUniqueItems)
        {
            // Bound mode passes only the clone's handle; the cached m_TextStyle is not refreshed
            // here, so getStyle keeps returning whatever it cached earlier.
            ThemeLabelNative.jni_SetUniqueStyleAt(handle, index, InternalHandle.getHandle(style));
        }
        else
        {
            InternalHandleDisposable.setIsDisposable(style, false);
            long styleHandle = InternalHandle.getHandle(style);
            // When a style already exists, its wrapper is repointed to the clone's native handle
            // instead of being replaced, so a TextStyle previously returned by getStyle reflects
            // the new style.
            if (this.m_TextStyle == null)
            {
                this.m_TextStyle = style;
            }
            else
            {
                InternalTextStyle.changeHandle(m_TextStyle, styleHandle);
            }
        }
        InternalHandleDisposable.makeSureNativeObjectLive(style);
    }

    /**
     * 将对象以一个字符串的形式返回。
     * 
     * @return 返回一个描述此对象的字符串。
     */
    @Override
    public String toString()
    {
        // Validating first makes a detached item throw before any text is built.
        if (this.isUserThemeLabelUniqueItems)
        {

            this.getItemIndex();
            this.getThemeLabelHandle();
        }
        // For example, a standalone item with caption "A", unique "1", default visibility and zero
        // offsets yields "{Caption =A,Unique = 1,Visible = true,TextStyle = ...,Offsetx =
        // 0.0,OffsetY = 0.0}\n", with the style part taken from TextStyle.toString.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{Caption =");
        stringBuffer.append(this.getCaption());
        stringBuffer.append(",Unique = ");
        stringBuffer.append(this.getUnique());
        stringBuffer.append(",Visible = ");
        stringBuffer.append(this.isVisible());
        stringBuffer.append(",TextStyle = ");
        stringBuffer.append(this.getStyle().toString());
        stringBuffer.append(",Offsetx = ");
        stringBuffer.append(this.getOffsetX());
        stringBuffer.append(",OffsetY = ");
        stringBuffer.append(this.getOffsetY());
        stringBuffer.append("}\n");
        return new String(stringBuffer);
    }

    // /////////////////////////////////////////////
    // Package method

    void clearHandle()
    {
        // Releases the wrapper's native handle and drops the reference; a bound item fetches its
        // style again from the native theme on the next getStyle, while a standalone item then has
        // no style.
        if (m_TextStyle != null)
        {
            InternalTextStyle.clearHandle(m_TextStyle);
            m_TextStyle = null;
        }
    }
}

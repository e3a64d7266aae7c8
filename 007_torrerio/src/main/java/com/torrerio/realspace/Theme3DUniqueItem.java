/*
 * Describes one entry of a 3D unique-value theme: a value, a caption, a visibility flag, a 3D
 * style and a modelling-style flag. The mode is fixed by the constructor. Items from the public
 * constructors are standalone and keep everything in their own fields. Items built with a
 * Theme3DUnique are bound: they read and write the native theme at the position this object holds
 * in the theme's item list. Each bound accessor first finds that position with indexOf(this) and
 * checks the theme handle, and throws IllegalStateException if the item is gone from the list or
 * the handle is zero. Bound setters write to native first and then copy the value into the local
 * field, and clearHandle drops the cached style and the theme reference.
 */
package com.torrerio.realspace;

import com.torrerio.data.GeoStyle3D;

/**
 * <p>Title:单值专题图分段项</p>
 *
 * <p>Description:单值专题图一个分段的相关信息描述类</p>
 *
 */
public class Theme3DUniqueItem {

    /**
     * 是否属于某个单值专题图对象
     */
    private boolean            isUserThemeUnique;

    /**
     * 单值专题图对象
     */
    private Theme3DUnique      m_themeUnique;

    /**
     * 单值专题图分段值
     */
    private String             m_unique;

    /**
     * 当前分段是否可见
     */
    private boolean            m_isVisible;

    /**
     * 当前分段的名称
     */
    private String             m_caption;

    /**
     * 单值专题图分段项的风格
     */
    private GeoStyle3D         m_style;

    /**
     * 建筑物风格是否可用
     */
    private boolean            m_modellingStyleEnable;

    /**
     * 一个默认的单值专题图分段项
     */
    public Theme3DUniqueItem() {
        // 一个默认的单值专题图分段项
        this("", new GeoStyle3D(), "UntitledThemeUniqueItem");
        // A default standalone item starts visible with the modelling style off; the delegated
        // call supplies an empty value, a fresh style and a placeholder caption.
        m_isVisible = true;
        m_modellingStyleEnable = false;
    }

    /**
     * Delegates with the placeholder caption, so the same null and disposed-style checks apply and
     * a null value is stored as the empty string.
     */
    public Theme3DUniqueItem(String unique, GeoStyle3D style) {
        this(unique, style, "UntitledThemeUniqueItem");
    }

    /**
     * 包括分段的值、风格和名称的 Theme3DUniqueItem 的实例化 默认可见
     *
     * @param unique 指定的分段值
     * @param style 指定的风格
     * @param caption 指定的分段项名称
     */

    public Theme3DUniqueItem(String unique, GeoStyle3D style, String caption) {
        // The style is checked before anything is stored: a null style and a style whose native
        // handle is zero are both rejected with IllegalArgumentException.
        if (style == null) {
            String s = InternalResource.loadString("style", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        // 风格对象是否已被释放的判断
        if (InternalHandle.getHandle(style) == 0) {
            String s = InternalResource.loadString("style", "GlobalArgument_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        // 分段的值和名称的判空操作
        if (unique == null) {
            unique = "";
        }
        // A caption must contain visible characters. Null, "" and "   " all throw, because trim
        // leaves length 0, while the value itself may be empty.
        if (caption == null || caption.trim().length() == 0) {
            String s = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty",
                    "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        m_unique = unique;
        m_caption = caption;
        // The item keeps its own clone of the style, marked non-disposable because the item holds
        // it, so later edits to the caller's style object do not reach this item.
        GeoStyle3D objTemp = style.clone();
        InternalHandleDisposable.setIsDisposable(objTemp, false);
        m_style = objTemp;
        // Standalone mode is set before setVisible(true), so that call only sets the local flag
        // and never touches a theme.
        isUserThemeUnique = false;
        setVisible(true);
        // The caller's style is referenced after the clone is taken, which keeps it reachable
        // while its handle is still in use.
        InternalHandleDisposable.makeSureNativeObjectLive(style);
    }

    /**
     * Copy constructor. The source's getters are read, which for a bound source means native
     * reads. The style is cloned again by the delegated constructor. Visibility and the modelling
     * flag are copied afterwards because the delegated constructor does not take them. The copy is
     * always standalone.
     */
    public Theme3DUniqueItem(Theme3DUniqueItem themeUnique3DItem) {
        this(themeUnique3DItem.getUnique(), themeUnique3DItem.getStyle(), themeUnique3DItem.getCaption());
        setVisible(themeUnique3DItem.isVisible());
        setModellingStyleEnable(themeUnique3DItem.isModellingStyleEnable());
    }

    /**
     * Bound item: the value, caption and style fields stay null and are read from the native
     * theme, with the style loaded lazily by getStyle. The position in getUniqueItemsList is what
     * gets passed as the native index.
     */
    Theme3DUniqueItem(Theme3DUnique themeUnique) {
        this.m_themeUnique = themeUnique;
        this.isUserThemeUnique = true;
    }

    /**
     * 获取当前分段的值
     *
     * @return 分段的值，主要用于指定当前分段项所表示的分段数据的值。
     */

    public String getUnique() {
        String unique = null;
        if (isUserThemeUnique) {
            // indexOf relies on equals, which this class does not override, so it finds this very
            // object. An item at list position 2 reads native entry 2, and -1 means it was removed
            // from the list.
            int index = m_themeUnique.getUniqueItemsList().indexOf(this);
            if (index == -1) {
                String s = InternalResource.loadString("getUnique()", "Handle_ObjectHasBeenDisposed",
                        "realspace_resources");
                throw new IllegalStateException(s);
            }
            long handle = InternalHandle.getHandle(m_themeUnique);
            if (handle == 0) {
                String s = InternalResource.loadString("getUnique()", "Handle_ObjectHasBeenDisposed",
                        "realspace_resources");
                throw new IllegalStateException(s);
            }
            // The string comes straight from native, and m_unique is not refreshed by this read.
            unique = ThemeUnique3DNative.jni_GetUniqueAt(handle, index);
        } else {
            // A standalone item never returns null; a null field reads as the empty string.
            if (null == m_unique) {
                unique = "";
            } else {
                unique = m_unique;
            }
        }
        return unique;
    }

    /**
     * 设置当前分段的值
     *
     * @param value 分段的值，主要用于指定当前分段项所表示的分段数据的值
     */

    public void setUnique(String value) {
        // Null is stored as the empty string in both modes.
        if (value == null) {
            value = "";
        }
        if (isUserThemeUnique) {
            int index = m_themeUnique.getUniqueItemsList().indexOf(this);
            if (index == -1) {
                String s = InternalResource.loadString("setUnique(String value)",
                        "Handle_ObjectHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException(s);
            }
            long hSuperMapObj = InternalHandle.getHandle(m_themeUnique);
            if (hSuperMapObj == 0) {
                String s = InternalResource.loadString("setUnique(String value)",
                        "Handle_ObjectHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException(s);
            }
            // A value that the native theme reports as already present is rejected before anything
            // is written, so neither the native entry nor m_unique changes.
            if (ThemeUnique3DNative.jni_IsExist(hSuperMapObj, value)) {
                String s = InternalResource.loadString("value", "ThemeUniqueItem3D_TheUniqueIsExist",
                        "realspace_resources");
                throw new IllegalArgumentException(s);
            }
            ThemeUnique3DNative.jni_SetUniqueAt(hSuperMapObj, index, value);
        }
        // Runs in both modes; for a bound item it mirrors the value just written to native.
        m_unique = value;
    }

    /**
     * 获取当前分段是否可见
     *
     * @return boolean 分段项是否可见
     */
    public boolean isVisible() {
        if (isUserThemeUnique) {
            int index = m_themeUnique.getUniqueItemsList().indexOf(this);
            if (index == -1) {
                String s = InternalResource.loadString("isVisible()", "Handle_ObjectHasBeenDisposed",
                        "realspace_resources");
                throw new IllegalStateException(s);
            }
            long hSuperMapObj = InternalHandle.getHandle(m_themeUnique);
            if (hSuperMapObj == 0) {
                String s = InternalResource.loadString("isVisible()", "Handle_ObjectHasBeenDisposed",
                        "realspace_resources");
                throw new IllegalStateException(s);
            }
            // The native flag is cached into m_isVisible before returning, so the field follows
            // the last native read.
            m_isVisible = ThemeUnique3DNative.jni_GetIsVisible(hSuperMapObj, index);
        }
        return m_isVisible;
    }

    /**
     * 设置当前分段项是否可见
     *
     * @param value 分段项是否可见。true 表示分段项可见；false 表示分段项不可见
     */
    public void setVisible(boolean value) {
        if (isUserThemeUnique) {
            // Also reached from the standalone constructor, where isUserThemeUnique is false and
            // only the field is set.
            int index = m_themeUnique.getUniqueItemsList().indexOf(this);
            if (index == -1) {
                String s = InternalResource.loadString("setVisible(boolean value)",
                        "Handle_ObjectHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException(s);
            }
            long hSuperMapObj = InternalHandle.getHandle(m_themeUnique);
            if (hSuperMapObj == 0) {
                String s = InternalResource.loadString("setVisible(boolean value)",
                        "Handle_ObjectHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException(s);
            }
            ThemeUnique3DNative.jni_SetIsVisible(hSuperMapObj, index, value);
        }
        // Set only after any native write has succeeded; an exception above leaves the old local
        // value.
        m_isVisible = value;
    }

    /**
     * 分段项的名称，主要用于在专题图图例上标识当前分段所表示的数据内容（注意：caption不能为空或空字符串。）
     *
     * @return 返回分段项的名称
     */
    public String getCaption() {
        String caption = null;
        if (isUserThemeUnique) {
            int index = m_themeUnique.getUniqueItemsList().indexOf(this);
            if (index == -1) {
                String s = InternalResource.loadString("getCaption()", "Handle_ObjectHasBeenDisposed",
                        "realspace_resources");
                throw new IllegalStateException(s);
            }
            long handle = InternalHandle.getHandle(m_themeUnique);
            if (handle == 0) {
                String s = InternalResource.loadString("getCaption()", "Handle_ObjectHasBeenDisposed",
                        "realspace_resources");
                throw new IllegalStateException(s);
            }
            caption = ThemeUnique3DNative.jni_GetCaptionAt(handle, index);
        } else {
            // A standalone item returns its stored caption, or the empty string if the field is
            // null.
            if (null == m_caption) {
                caption = "";
            } else {
                caption = m_caption;
            }
        }
        return caption;
    }

    /**
     * 设置分段项的名称为指定的名称
     *
     * @param caption 指定的名称
     */
    public void setCaption(String caption) {
        // Caption validation runs before the mode check, so a blank caption is rejected for
        // standalone and bound items alike and nothing is written.
        if (caption == null || caption.trim().length() == 0) {
            String s = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty",
                    "realspace_resources");
            throw new IllegalArgumentException(s);
        }

        if (isUserThemeUnique) {
            int index = m_themeUnique.getUniqueItemsList().indexOf(this);
            if (index == -1) {
                String s = InternalResource.loadString("setCaption(String caption)",
                        "Handle_ObjectHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException(s);
            }
            long hSuperMapObj = InternalHandle.getHandle(m_themeUnique);
            if (hSuperMapObj == 0) {
                String s = InternalResource.loadString("setCaption(String caption)",
                        "Handle_ObjectHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException(s);
            }
            ThemeUnique3DNative.jni_SetCaptionAt(hSuperMapObj, index, caption);
        }
        m_caption = caption;
    }

    /**
     * 返回相应分段值的数据的显示风格。
     *
     * @return GeoStyle3D 风格对象
     */
    public GeoStyle3D getStyle() {
        if (isUserThemeUnique) {
            int index = m_themeUnique.getUniqueItemsList().indexOf(this);
            if (index == -1) {
                String s = InternalResource.loadString("getStyle()", "Handle_ObjectHasBeenDisposed",
                        "realspace_resources");
                throw new IllegalStateException(s);
            }
            long handle = InternalHandle.getHandle(m_themeUnique);
            if (handle == 0) {
                String s = InternalResource.loadString("getStyle()", "Handle_ObjectHasBeenDisposed",
                        "realspace_resources");
                throw new IllegalStateException(s);
            }
            // For a bound item the native style is fetched once and wrapped, and later calls
            // return the cached wrapper without asking native again. A zero native handle leaves
            // m_style null, and null is then returned.
            if (m_style == null) {
                long hSuperMapObj = ThemeUnique3DNative.jni_GetStyleAt(handle, index);
                if (hSuperMapObj != 0) {
                    m_style = InternalGeoStyle3D.createInstance(hSuperMapObj);
                }
            }
        }
        // A standalone item returns the object it holds, not a copy, so changes made through the
        // returned object apply to this item's style.
        return m_style;
    }

    /**
     * 设置分段项对应的风格。注意：风格对象会被复制一份，所以风格对象修改后，还要重新调用setStyle的方法才能起作用。
     *
     * @param style GeoStyle3D 风格对象
     */
    public void setStyle(GeoStyle3D style) {
        // Position and theme handle are resolved before the argument checks, so a bound item that
        // left its list reports IllegalStateException even for a null style.
        long handle = 0, obj = 0;
        int index = -1;
        if (isUserThemeUnique) {
            index = m_themeUnique.getUniqueItemsList().indexOf(this);
            if (index == -1) {
                String s = InternalResource.loadString("setStyle(GeoStyle3D style)",
                        "Handle_ObjectHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException(s);
            }
            handle = InternalHandle.getHandle(m_themeUnique);
            if (handle == 0) {
                String s = InternalResource.loadString("setStyle(GeoStyle3D style)",
                        "Handle_ObjectHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException(s);
            }
        }
        if (style == null) {
            String s = InternalResource.loadString("style", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        if (InternalHandle.getHandle(style) == 0) {
            String s = InternalResource.loadString("style", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        // The argument is cloned in both modes; the caller's object itself is never stored.
        GeoStyle3D objTemp = style.clone();
        long temp = 0;
        if (isUserThemeUnique) {
            temp = InternalHandle.getHandle(objTemp);
            // Bound: the clone's handle goes to native at the item's index, and m_style is not
            // touched here.
            ThemeUnique3DNative.jni_SetStyleAt(handle, index, temp);
        } else {
            // Standalone: the clone becomes the item's style. An existing m_style wrapper is kept
            // and given the clone's handle instead of being replaced.
            InternalHandleDisposable.setIsDisposable(objTemp, false);
            obj = InternalHandle.getHandle(objTemp);
            if (null == m_style) {
                m_style = objTemp;
            } else {
                InternalGeoStyle3D.changeHandle(m_style, obj);
            }
        }
        // 设置GeoStyle3D对象是否存活
        InternalHandleDisposable.makeSureNativeObjectLive(style);
        // Both the argument and the clone are referenced after the native call, so neither becomes
        // unreachable while its handle is in use.
        InternalHandleDisposable.makeSureNativeObjectLive(objTemp);
    }

    /**
     * Bound items read the flag from native. Standalone items return the field, which stays false
     * unless set, for example by the copy constructor.
     */
    public boolean isModellingStyleEnable() {
        boolean bIsModellingStyleEnable = true;
        long hSuperMapObj = 0;
        int index = -1;
        if (isUserThemeUnique) {
            index = m_themeUnique.getUniqueItemsList().indexOf(this);
            if (index == -1) {
                String s = InternalResource.loadString("isModellingStyleEnable()",
                        "Handle_ObjectHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException(s);
            }

            hSuperMapObj = InternalHandle.getHandle(m_themeUnique);
            if (hSuperMapObj == 0) {
                String s = InternalResource.loadString("isModellingStyleEnable()",
                        "Handle_ObjectHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException(s);
            }
            bIsModellingStyleEnable = ThemeUnique3DNative.jni_IsModellingStyleEnabled(hSuperMapObj, index);
        } else {
            bIsModellingStyleEnable = m_modellingStyleEnable;
        }
        return bIsModellingStyleEnable;
    }

    /**
     * Bound items write native first. The field is updated afterwards in both modes, and
     * standalone reads return it.
     */
    public void setModellingStyleEnable(boolean bValue) {
        long hSuperMapObj = 0;
        int index = -1;
        if (isUserThemeUnique) {
            index = m_themeUnique.getUniqueItemsList().indexOf(this);
            if (index == -1) {
                String s = InternalResource.loadString("setModellingStyleEnable()",
                        "Handle_ObjectHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException(s);
            }

            hSuperMapObj = InternalHandle.getHandle(m_themeUnique);
            if (hSuperMapObj == 0) {
                String s = InternalResource.loadString("setModellingStyleEnable()",
                        "Handle_ObjectHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException(s);
            }
            ThemeUnique3DNative.jni_SetModellingStyleEnabled(hSuperMapObj, index, bValue);
        }
        m_modellingStyleEnable = bValue;
    }

    /**
     * 重写父类Object的toString方法
     */
    @Override
    public String toString() {
        // This check makes a bound item that left its list fail with the toString() message before
        // any getter runs; the getters below repeat their own checks.
        if (isUserThemeUnique) {
            int index = m_themeUnique.getUniqueItemsList().indexOf(this);
            if (index == -1) {
                String s = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed",
                        "realspace_resources");
                throw new IllegalStateException(s);
            }
            long hSuperMapObj = InternalHandle.getHandle(m_themeUnique);
            if (hSuperMapObj == 0) {
                String s = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed",
                        "realspace_resources");
                throw new IllegalStateException(s);
            }
        }
        // For caption A, value 5 and a visible item the text reads {Caption =A,Unique = 5,Visible
        // = true,Style = } followed by the style's own text.
        StringBuffer sb = new StringBuffer();
        sb.append("{Caption =");
        sb.append(getCaption());
        sb.append(",Unique = ");
        sb.append(getUnique());
        sb.append(",Visible = ");
        sb.append(isVisible());
        sb.append(",Style = ");
        sb.append(getStyle().toString());
        sb.append("}");
        return new String(sb);
    }

    /**
     * 清除风格对象的句柄及对单值专题图的引用
     */
	void clearHandle() {
		// Releases the style wrapper's handle through InternalGeoStyle3D and nulls the cache, then
		// drops the theme reference.
		if (m_style != null) {
			InternalGeoStyle3D.clearHandle(m_style);
			m_style = null;
		}

		m_themeUnique = null;
	}

}

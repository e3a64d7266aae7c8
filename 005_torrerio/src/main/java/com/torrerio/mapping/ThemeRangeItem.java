/*
 * Represents one segment of a range theme, holding a lower bound, an upper bound, a visibility
 * flag, a caption and a GeoStyle, in one of two modes chosen at construction. A standalone item,
 * built by a public constructor, keeps every value in its own fields. An item built from a
 * ThemeRange is bound to it: each accessor finds the item's position in that range's item list and
 * reads or writes the native range through ThemeRangeNative at that position. Bound bounds live in
 * one shared sequence of break values, so segment i spans values i and i+1. Every bound accessor
 * throws IllegalStateException once the range handle is zero or the item has left the list.
 */
package com.torrerio.mapping;

import com.torrerio.data.GeoStyle;

/**
 * <p>Description:分段专题图项。<br/>
 * （即记录当前分段的下限和上限以及说明信息、可见性、表达风格等）
 * </p>
 */
public class ThemeRangeItem {
	/**
	 * Standalone default bounds span the widest range the toolkit defines. In bound mode the
	 * setters still write these fields, but the getters never read them.
	 */
	private double m_start = InternalToolkitMapping.FLT_MIN_VALUE;
	private double m_end = InternalToolkitMapping.FLT_MAX_VALUE;
	private boolean m_isVisible = true;
	/**
	 * Used as the caption until setCaption or the four-argument constructor supplies one.
	 */
	private String m_caption = "UntitledThemeRangeItem";
	/**
	 * In standalone mode this holds a clone of a caller's style. In bound mode it starts null and
	 * caches a wrapper that getStyle creates lazily over the native style handle.
	 */
	private GeoStyle m_style = null;
	/**
	 * Selects the mode for every accessor. Only the package-private ThemeRange constructor sets it
	 * true, and copies always come out false.
	 */
	private boolean isUserThemeRange = false;
	/**
	 * Parent range in bound mode. It stays null for standalone items, whose code paths never touch
	 * it.
	 */
	private ThemeRange m_themeRange = null;

	/**
	 * <p>Description:ThemeRangeItem的无参构造函数，该构造函数基于默认值构造区间专题图项对象</p>
	 */
	public ThemeRangeItem() {
		// The style is marked non-disposable so that only finalize, which first flips the flag
		// back, releases it.
		GeoStyle gs = new GeoStyle();
		InternalHandleDisposable.setIsDisposable(gs, false);
		m_style = gs;
		isUserThemeRange = false;
	}

	/**
	 * <p>Description:根据指定的分段上下限以及风格信息构造分段专题图项</p>
	 * 
	 * @param start 分段的下限
	 * @param end 分段的上限
	 * @param style 分段里 的所有渲染对象的风格设置
	 * 
	 */
	public ThemeRangeItem(double start, double end, GeoStyle style) {
		// A null style fails with NullPointerException. A style whose native handle is zero fails
		// with IllegalArgumentException instead.
		if (style == null) {
			String info = InternalResource.loadString("ThemeRangeItem(double start, double end, GeoStyle style)", "Global_ArgumentNull", "mapping_resources");
			throw new NullPointerException(info);
		}
		long handle = InternalHandle.getHandle(style);
		if (handle == 0) {
			String info = InternalResource.loadString("style", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(info);
		}

		m_start = start;
		m_end = end;
		// The item stores the result of style.clone() rather than the caller's object.
		GeoStyle gsClone = style.clone();
		InternalHandleDisposable.setIsDisposable(gsClone, false);
		m_style = gsClone;
		InternalHandleDisposable.makeSureNativeObjectLive(gsClone);
		isUserThemeRange = false;
	}

	/**
	 * <p>Description:根据指定的分段上下限以及风格和说明信息构造分段专题图项</p>
	 * 
	 * @param start 分段的下限
	 * @param end 分段的上限
	 * @param style 分段里的所有渲染对象的风格设置
	 * @param caption 分段的说明信息
	 */
	public ThemeRangeItem(double start, double end, GeoStyle style, String caption) {
		if (style == null) {
			String info = InternalResource.loadString("ThemeRangeItem(double start, double end, GeoStyle style,String caption)", "Global_ArgumentNull", "mapping_resources");
			throw new NullPointerException(info);
		}
		long handle = InternalHandle.getHandle(style);
		if (handle == 0) {
			String info = InternalResource.loadString("style", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		// A caption made only of whitespace counts as empty; for example "  " trims to length 0
		// and is rejected. This check runs after the style checks, so a null style is reported
		// first.
		if (caption == null || caption.trim().length() == 0) {
			String info = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty", "mapping_resources");
			throw new IllegalArgumentException(info);
		}

		m_start = start;
		m_end = end;
		m_caption = caption;
		GeoStyle gsClone = style.clone();
		InternalHandleDisposable.setIsDisposable(gsClone, false);
		m_style = gsClone;
		InternalHandleDisposable.makeSureNativeObjectLive(gsClone);
		isUserThemeRange = false;
	}

	// 深拷贝
	/**
	 * <p>Description:拷贝构造函数</p>
	 * @param themeRangeItem 根据给定的themeRangeItem深拷贝分段专题图项
	 */
	public ThemeRangeItem(ThemeRangeItem themeRangeItem) {
		if (themeRangeItem != null) {
			// A bound source is checked before copying. Its range must still have a nonzero handle
			// and must still list the source item, otherwise IllegalArgumentException is thrown.
			if (themeRangeItem.isUserThemeRange) {
				long handleThemeRange = InternalHandle.getHandle(themeRangeItem.m_themeRange);
				if (handleThemeRange != 0) {
					int index = themeRangeItem.m_themeRange.getRangeItemsList().indexOf(themeRangeItem);
					if (index == -1) {
						String info = InternalResource.loadString("themeRangeItem", "Handle_ObjectHasBeenDisposed", "mapping_resources");
						throw new IllegalArgumentException(info);
					}
				} else {
					String info = InternalResource.loadString("themeRengeItem", "Handle_ObjectHasBeenDisposed", "mapping_resources");
					throw new IllegalArgumentException(info);
				}
			}
			// Values are read through the getters, so a bound source yields the native values
			// rather than its fields, which hold defaults unless a setter wrote them.
			m_start = themeRangeItem.getStart();
			m_end = themeRangeItem.getEnd();
			m_isVisible = themeRangeItem.isVisible();
			m_caption = themeRangeItem.getCaption();
			GeoStyle gsClone = themeRangeItem.getStyle().clone();
			InternalHandleDisposable.setIsDisposable(gsClone, false);
			m_style = gsClone;
			// The copy is always standalone and keeps no link to the source's range.
			isUserThemeRange = false;
		} else {
			String info = InternalResource.loadString("themeRangeItem", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
	}

	/**
	 * Binds the item to a range without setting a style. getStyle fills m_style from the native
	 * range on its first call.
	 */
	ThemeRangeItem(ThemeRange themeRange) {
		m_themeRange = themeRange;
		isUserThemeRange = true;
	}

	/**
	 * <p>Description:获取当前分段的下限</p>
	 * 
	 * @return 返回当前分段的范围下限
	 */
	public double getStart() {
		double start = 0;
		if (isUserThemeRange) {
			// indexOf compares with equals, which this class does not override, so only this exact
			// instance matches. The linear scan is repeated on every bound access, and -1 means
			// the item is no longer in the list.
			int index = m_themeRange.getRangeItemsList().indexOf(this);
			if (index != -1) {
				long handleThemeRange = InternalHandle.getHandle(m_themeRange);
				if (handleThemeRange != 0) {
					// Segment i's lower bound is break value i. For example, the third item (index
					// 2) reads its start from value 2 and its end from value 3.
					start = ThemeRangeNative.jni_GetValueAt(handleThemeRange, index);
				} else {
					String info = InternalResource.loadString("getStart()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(info);
				}
			} else {
				String info = InternalResource.loadString("getStart()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
		} else {
			start = m_start;
		}
		return start;
	}

	/**
	 * <p>Description:设置当前分段的下限</p>
	 * 
	 * @param start 分段的下限值
	 */
	public void setStart(double start) {
		if (isUserThemeRange) {
			int index = m_themeRange.getRangeItemsList().indexOf(this);
			if (index != -1) {
				long handleThemeRange = InternalHandle.getHandle(m_themeRange);
				if (handleThemeRange != 0) {
					ThemeRangeNative.jni_SetValueAt(handleThemeRange, index, start);
				} else {
					String info = InternalResource.loadString("setStart(double start)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(info);
				}
			} else {
				String info = InternalResource.loadString("setStart(double start)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
		}
		// This runs only after any bound write has succeeded, so a thrown exception leaves the
		// field unchanged.
		m_start = start;
	}

	/**
	 * <p>Description:获取当前分段的上限</p>
	 * @return 当前分段的上限
	 */
	public double getEnd() {
		double end = 0;
		if (isUserThemeRange) {
			int index = m_themeRange.getRangeItemsList().indexOf(this);
			if (index != -1) {
				long handleThemeRange = InternalHandle.getHandle(m_themeRange);
				if (handleThemeRange != 0) {
					// 分段值按顺序存储，第 index + 1 个值即本段的上限
					end = ThemeRangeNative.jni_GetValueAt(handleThemeRange, index + 1);
				} else {
					String info = InternalResource.loadString("getEnd()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(info);
				}
			} else {
				String info = InternalResource.loadString("getEnd()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
		} else {
			end = m_end;
		}
		return end;
	}

	/**
	 * <p>Description:设置当前分段的上限</p>
	 * @param end 当前分段的上限值
	 */
	public void setEnd(double end) {
		if (isUserThemeRange) {
			int index = m_themeRange.getRangeItemsList().indexOf(this);
			if (index != -1) {
				long handleThemeRange = InternalHandle.getHandle(m_themeRange);
				if (handleThemeRange != 0) {
					// Writing break value index+1 also moves the start of the next item, because
					// item index+1 reads its start from the same slot. For example, setEnd on
					// index 0 changes what getStart returns for index 1.
					ThemeRangeNative.jni_SetValueAt(handleThemeRange, index + 1, end);
				} else {
					String info = InternalResource.loadString("setEnd(double end)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(info);
				}
			} else {
				String info = InternalResource.loadString("setEnd(double end)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
		}
		m_end = end;
	}

	/**
	 * 
	 * <p>Description:判断当前分段是否可见</p>
	 * @return 当前分段在地图中是否可见
	 */
	public boolean isVisible() {
		boolean isVisible = false;
		if (isUserThemeRange) {
			int index = m_themeRange.getRangeItemsList().indexOf(this);
			if (index != -1) {
				long handleThemeRange = InternalHandle.getHandle(m_themeRange);
				if (handleThemeRange != 0) {
					// Visibility, caption and style are indexed by item position directly, without
					// the +1 offset used for upper bounds.
					isVisible = ThemeRangeNative.jni_GetIsVisibleAt(handleThemeRange, index);
				} else {
					String info = InternalResource.loadString("getIsVisible()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(info);
				}
			} else {
				String info = InternalResource.loadString("getIsVisible()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
		} else {
			isVisible = m_isVisible;
		}
		return isVisible;
	}

	/**
	 * <p>Description:设置当前分段是否可见</p>
	 * @param value 当前分段是否可见。true表示可见，false表示不可见
	 */
	public void setVisible(boolean value) {
		if (isUserThemeRange) {
			int index = m_themeRange.getRangeItemsList().indexOf(this);
			if (index != -1) {
				long handleThemeRange = InternalHandle.getHandle(m_themeRange);
				if (handleThemeRange != 0) {
					ThemeRangeNative.jni_SetIsVisibleAt(handleThemeRange, index, value);
				} else {
					String info = InternalResource.loadString("setIsVisible(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(info);
				}
			} else {
				String info = InternalResource.loadString("setIsVisible(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
		}
		m_isVisible = value;
	}

	/**
	 * 
	 * <p>Description:获取当前分段里面所有渲染对象的风格信息</p>
	 * @return 当前分段里面所有渲染对象的风格信息
	 */
	public GeoStyle getStyle() {
		if (isUserThemeRange) {
			int index = m_themeRange.getRangeItemsList().indexOf(this);
			if (index != -1) {
				long handleThemeRange = InternalHandle.getHandle(m_themeRange);
				if (handleThemeRange != 0) {
					// The wrapper is created once and then cached, so later calls return the same
					// object. setStyle in bound mode does not touch this cache; refreshStyle is
					// what repoints it to a new handle.
					if (m_style == null) {
						long handleGeoStyle = ThemeRangeNative.jni_GetStyleAt(handleThemeRange, index);
						// If the native call returns zero, m_style stays null and null is
						// returned.
						if (handleGeoStyle != 0) {
							m_style = InternalGeoStyle.createInstance(handleGeoStyle);
						}
					}
				} else {
					String info = InternalResource.loadString("getStyle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(info);
				}
			} else {
				String info = InternalResource.loadString("getStyle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
		}
		return m_style;
	}

	/**
	 * <p>Description:设置当前分段里面所有渲染对象的风格信息</p>
	 * @param style 当前分段里面所有渲染对象的风格信息
	 */
	public void setStyle(GeoStyle style) {
		// All validation happens before any state changes: first the null argument, then the
		// bound-item checks, then a zero style handle.
		if (style == null) {
			String info = InternalResource.loadString("setStyle(GeoStyle style)", "Global_ArgumentNull", "mapping_resources");
			throw new NullPointerException(info);
		}

		int index = -1;
		long handleThemeRange = 0;
		GeoStyle gs = null;
		if (isUserThemeRange) {
			index = m_themeRange.getRangeItemsList().indexOf(this);
			if (index != -1) {
				handleThemeRange = InternalHandle.getHandle(m_themeRange);
				if (handleThemeRange == 0) {
					String info = InternalResource.loadString("setStyle(GeoStyle style)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(info);
				}
			} else {
				String info = InternalResource.loadString("setStyle(GeoStyle style)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
		}
		long handleGeoStyle = InternalHandle.getHandle(style);
		if (handleGeoStyle == 0) {
			String info = InternalResource.loadString("style", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(info);
		}

		// In bound mode the clone's handle is passed to the native range. Unlike the standalone
		// branch, this path does not mark the clone non-disposable.
		gs = style.clone();
		handleGeoStyle = 0;
		if (isUserThemeRange) {
			ThemeRangeNative.jni_SetStyleAt(handleThemeRange, index, InternalHandle.getHandle(gs));
		} else {
			InternalHandleDisposable.setIsDisposable(gs, false);
			handleGeoStyle = InternalHandle.getHandle(gs);
			if (m_style == null) {
				m_style = gs;
			} else {
				// When a style object already exists, its handle is switched to the clone's handle
				// instead of replacing the reference. Callers that hold the object returned by
				// getStyle therefore keep the same instance.
				InternalGeoStyle.changeHandle(m_style, handleGeoStyle);
			}
		}
		InternalHandleDisposable.makeSureNativeObjectLive(gs);
	}

	/**
	 * <p>Description:获取当前分段的说明信息</p>
	 * @return 当前分段的说明信息
	 */
	public String getCaption() {
		String caption = null;
		if (isUserThemeRange) {
			int index = m_themeRange.getRangeItemsList().indexOf(this);
			if (index != -1) {
				long handleThemeRange = InternalHandle.getHandle(m_themeRange);
				if (handleThemeRange != 0) {
					caption = ThemeRangeNative.jni_GetCaptionAt(handleThemeRange, index);
				} else {
					String info = InternalResource.loadString("getCaption()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(info);
				}
			} else {
				String info = InternalResource.loadString("getCaption()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
		} else {
			// A null standalone caption is returned as an empty string, so the standalone branch
			// never returns null.
			if (m_caption == null) {
				caption = "";
			} else {
				caption = m_caption;
			}
		}
		return caption;
	}

	/**
	 * <p>Description:设置当前分段的说明信息</p>
	 * @param caption  当前分段说明信息
	 */
	public void setCaption(String caption) {
		// The caption is validated before the bound lookup. An invalid caption therefore throws
		// IllegalArgumentException even on a detached item.
		if (caption == null || caption.trim().length() == 0) {
			String info = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty", "mapping_resources");
			throw new IllegalArgumentException(info);
		}

		if (isUserThemeRange) {
			int index = m_themeRange.getRangeItemsList().indexOf(this);
			if (index != -1) {
				long handleThemeRange = InternalHandle.getHandle(m_themeRange);
				if (handleThemeRange != 0) {
					ThemeRangeNative.jni_SetCaptionAt(handleThemeRange, index, caption);
				} else {
					String info = InternalResource.loadString("setCaption(String caption)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(info);
				}
			} else {
				String info = InternalResource.loadString("setCaption(String caption)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
		}
		m_caption = caption;
	}

	/**
	 * <p>Description:获取当前ThemeRangeItem的字符串表示</p>
	 * @return 当前ThemeRangeItem的字符串表示
	 */
	public String toString() {
		// This up-front state check makes toString fail with its own message. Each getter below
		// then repeats the same lookup.
		if (isUserThemeRange) {
			int index = m_themeRange.getRangeItemsList().indexOf(this);
			if (index != -1) {
				long handleThemeRange = InternalHandle.getHandle(m_themeRange);
				if (handleThemeRange == 0) {
					String info = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(info);
				}
			} else {
				String info = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
		}
		// The output has the form {Caption = c,Start = s,End = e,Visible = v,Style = ...} followed
		// by a newline.
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("{Caption = ");
		strBuf.append(getCaption());
		strBuf.append(",Start = ");
		strBuf.append(getStart());
		strBuf.append(",End = ");
		strBuf.append(getEnd());
		strBuf.append(",Visible = ");
		strBuf.append(isVisible());
		strBuf.append(",Style = ");
		strBuf.append(getStyle().toString());
		strBuf.append("}\n");
		return strBuf.toString();
	}

	protected void finalize() {
		// Only standalone items release their style, and they re-enable disposal first because the
		// constructors and setStyle marked it non-disposable. A bound item's cached wrapper is
		// left alone.
		if (m_style != null && !isUserThemeRange) {
			InternalHandleDisposable.setIsDisposable(m_style, true);
			m_style.dispose();
		}
	}

	/**
	 * Detaches the cached style wrapper from its handle and drops it, so the next bound getStyle
	 * builds a new wrapper from the native range.
	 */
	void clearHandle() {
		if (m_style != null) {
			InternalGeoStyle.clearHandle(m_style);
			m_style = null;
		}
	}

	/**
	 * Only bound items with an existing cached wrapper are updated. If getStyle has not been
	 * called yet, there is nothing to refresh, and the next getStyle reads the native handle
	 * itself.
	 */
	void refreshStyle(long handleGeoStyle) {
		if (isUserThemeRange) {
			if (m_style != null) {
				InternalGeoStyle.refreshHandle(m_style, handleGeoStyle);
			}
		}
	}
}

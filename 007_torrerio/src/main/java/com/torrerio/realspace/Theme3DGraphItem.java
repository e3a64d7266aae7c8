/*
 * Wraps a native statistics-graph item for a 3D theme and forwards caption, expression, style and
 * memory-value reads and writes to Theme3DGraphItemNative. An item is either standalone, owning a
 * native object that is created or cloned here and released by dispose, or owned by a
 * Theme3DGraph, wrapping a handle it does not own. Before each native call the two kinds are
 * checked differently. A graph-owned item must still be in its graph's item list, and the graph
 * must still hold a handle. A standalone item needs only a non-zero handle of its own. The style
 * wrapper is fetched once and cached, and clearHandle and refreshItemAndStyle keep that cache's
 * handle in step with the item's.
 */
package com.torrerio.realspace;

import com.torrerio.data.GeoStyle3D;

/**
 * 
 * 统计专题图的统计项。
 * <p>
 * 该类记录了统计专题图中单个统计项对应的信息，并提供了相应的接口，以供查询与设置。
 * </p>
 * 
 * @see Theme3DGraph
 */
public class Theme3DGraphItem extends InternalHandleDisposable {

	/**
	 * 默认构造函数，构造新的实例。
	 *
	 */
	public Theme3DGraphItem() {
		// Takes ownership of the new native item (disposable), then reset restores its native
		// defaults; reset does nothing only when the handle is zero.
		setHandle(Theme3DGraphItemNative.jni_new(), true);
		reset();
		m_isUserThemeGraph = false;
	}

	/**
	 * 拷贝构造函数。
	 * 
	 * @param theme3DItem
	 *            待复制的统计项。
	 */
	public Theme3DGraphItem(Theme3DGraphItem theme3DItem) {
		if (theme3DItem == null) {
			String errorMsg = InternalResource.loadString("theme3DItem", "Global_ArgumentNull",
					"realspace_resources");
			throw new IllegalArgumentException(errorMsg);
		}

		// The source is validated the way its own accessors validate themselves. A graph-owned
		// source needs a live graph handle and membership in the graph's list, while a standalone
		// source needs only its own non-zero handle.
		if (theme3DItem.m_isUserThemeGraph) {
			if (InternalHandle.getHandle(theme3DItem.m_theme3DGraph) == 0L) {
				String errorMsg = InternalResource.loadString("theme3DItem",
						"GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalArgumentException(errorMsg);
			}

			//判断当前GraphItem是否仍在所属Theme3DGraph的统计项列表中
			int index = theme3DItem.m_theme3DGraph.getGraphItemsList().indexOf(theme3DItem);
			if (index == -1) {
				String errorMsg = InternalResource.loadString("theme3DItem", "Handle_ObjectHasBeenDisposed",
						"realspace_resources");
				throw new IllegalArgumentException(errorMsg);
			}
		} else {
			if (theme3DItem.getHandle() == 0L) {
				String errorMsg = InternalResource.loadString("theme3DItem",
						"GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalArgumentException(errorMsg);
			}
		}
		// The copy is always standalone and owning, even when the source belongs to a graph, so it
		// can be disposed on its own without touching the graph.
		long handle = Theme3DGraphItemNative.jni_clone(theme3DItem.getHandle());
		setHandle(handle, true);
		m_isUserThemeGraph = false;
		// Referencing the source after the native clone keeps it reachable until that call has
		// returned.
		InternalHandleDisposable.makeSureNativeObjectLive(theme3DItem);
	}

	/**
	 * 构造函数
	 * 
	 * @param handle
	 *            对象句柄。
	 * @param theme3DGraph
	 *            所属的Theme3DGraph对象。
	 */
	Theme3DGraphItem(long handle, Theme3DGraph theme3DGraph) {
		// Not owning, because the native item belongs to the graph; dispose on this wrapper
		// therefore throws UnsupportedOperationException instead of deleting it.
		setHandle(handle, false);
		m_isUserThemeGraph = true;
		m_theme3DGraph = theme3DGraph;
	}

	/**
	 * 获取统计项的别名。
	 * 
	 * @return 返回统计项的别名。
	 */
	public String getCaption() {
		if (m_isUserThemeGraph) {
			// indexOf returns -1 once the graph's list no longer contains this item. List
			// membership is checked before the graph handle, and either failure is reported as a
			// disposed object.
			int index = m_theme3DGraph.getGraphItemsList().indexOf(this);
			if (index == -1) {
				String errorMsg = InternalResource.loadString("getCaption()", "Handle_ObjectHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(errorMsg);
			}

			long theme3DGraphHandle = InternalHandle.getHandle(m_theme3DGraph);
			if (theme3DGraphHandle == 0L) {
				String errorMsg = InternalResource.loadString("getCaption()", "Handle_ObjectHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		} else {
			if (getHandle() == 0L) {
				String errorMsg = InternalResource.loadString("getCaption()", "Handle_ObjectHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		}
		return Theme3DGraphItemNative.jni_getCaption(getHandle());
	}

	/**
	 * 设置统计项的别名。
	 * 
	 * @param caption
	 *            统计项的别名（不能为null或无效字符串）。
	 * @exception IllegalArgumentException
	 *                如果传入的值为<code>null</code>或者空字符串。
	 */
	public void setCaption(String caption) {
		// trim() makes whitespace-only captions such as "   " fail the same way as empty ones.
		if (caption == null || caption.trim().length() == 0) {
			String errorMsg = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(errorMsg);
		}

		if (m_isUserThemeGraph) {
			int index = m_theme3DGraph.getGraphItemsList().indexOf(this);
			if (index == -1) {
				String errorMsg = InternalResource.loadString("setCaption(String caption)",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}

			long theme3DGraphHandle = InternalHandle.getHandle(m_theme3DGraph);
			if (theme3DGraphHandle == 0L) {
				String errorMsg = InternalResource.loadString("setCaption(String caption)",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		} else {
			if (getHandle() == 0L) {
				String errorMsg = InternalResource.loadString("setCaption(String caption)",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		}

		Theme3DGraphItemNative.jni_setCaption(getHandle(), caption);
	}

	/**
	 * 获取统计项对应的统计字段表达式。
	 * 
	 * @return 返回当前统计项对应的表达式。
	 */
	public String getGraphExpression() {
		if (m_isUserThemeGraph) {
			int index = m_theme3DGraph.getGraphItemsList().indexOf(this);
			if (index == -1) {
				String errorMsg = InternalResource.loadString("getGraphExpression()",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}

			long theme3DGraphHandle = InternalHandle.getHandle(m_theme3DGraph);
			if (theme3DGraphHandle == 0L) {
				String errorMsg = InternalResource.loadString("getGraphExpression()",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		} else {
			if (getHandle() == 0L) {
				String errorMsg = InternalResource.loadString("getGraphExpression()",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		}
		return Theme3DGraphItemNative.jni_getGraphExpression(getHandle());
	}

	/**
	 * 设置统计项对应的统计字段表达式。
	 * 
	 * @param graphExpression
	 *            （不能为null或无效的字符串）。
	 * @exception IllegalArgumentException
	 *                如果传入的值为<code>null</code>或者空字符串。
	 */
	public void setGraphExpression(String graphExpression) {
		if (graphExpression == null || graphExpression.trim().length() == 0) {
			String errorMsg = InternalResource.loadString("graphExpression", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(errorMsg);
		}

		// Here the argument is validated before the state, so a blank expression raises
		// IllegalArgumentException even on a disposed item.
		if (m_isUserThemeGraph) {
			int index = m_theme3DGraph.getGraphItemsList().indexOf(this);
			if (index == -1) {
				String errorMsg = InternalResource.loadString("setGraphExpression(String graphExpression)",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}

			long theme3DGraphHandle = InternalHandle.getHandle(m_theme3DGraph);
			if (theme3DGraphHandle == 0L) {
				String errorMsg = InternalResource.loadString("setGraphExpression(String graphExpression)",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		} else {
			if (getHandle() == 0L) {
				String errorMsg = InternalResource.loadString("setGraphExpression(String graphExpression)",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		}
		Theme3DGraphItemNative.jni_setGraphExpression(getHandle(), graphExpression);
	}

	/**
	 * 获取当前统计项的风格。
	 * 
	 * @return 返回当前统计项的风格。
	 */
	public GeoStyle3D getUniformStyle() {
		if (m_isUserThemeGraph) {
			int index = m_theme3DGraph.getGraphItemsList().indexOf(this);
			if (index == -1) {
				String errorMsg = InternalResource.loadString("getUniformStyle()", "Handle_ObjectHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(errorMsg);
			}

			long theme3DGraphHandle = InternalHandle.getHandle(m_theme3DGraph);
			if (theme3DGraphHandle == 0L) {
				String errorMsg = InternalResource.loadString("getUniformStyle()", "Handle_ObjectHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		} else {
			// Like the other accessors, the standalone branch checks its own handle, so a
			// disposed standalone item does not reach the native call with handle 0.
			if (getHandle() == 0L) {
				String errorMsg = InternalResource.loadString("getUniformStyle()", "Handle_ObjectHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		}
		// The wrapper is created on the first call and reused afterwards. A zero native style
		// handle leaves the cache null, so the next call asks the native side again.
		if (m_style == null) {
			long GeoStyleHandle = Theme3DGraphItemNative.jni_getUniformStyle(getHandle());
			if (GeoStyleHandle != 0L) {
				m_style = InternalGeoStyle3D.createInstance(GeoStyleHandle);
			}
		}
		return m_style;
	}

	/**
	 * 设置当前统计项的风格，传入风格的副本会被设置到对象中。
	 * 
	 * @param uniformStyle
	 *            统计项风格
	 */
	public void setUniformStyle(GeoStyle3D uniformStyle) {
		if (m_isUserThemeGraph) {
			int index = m_theme3DGraph.getGraphItemsList().indexOf(this);
			if (index == -1) {
				String errorMsg = InternalResource.loadString("setUniformStyle(GeoStyle uniformStyle)",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}

			long theme3DGraphHandle = InternalHandle.getHandle(m_theme3DGraph);
			if (theme3DGraphHandle == 0L) {
				String errorMsg = InternalResource.loadString("setUniformStyle(GeoStyle3 uniformStyle)",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		} else {
			if (getHandle() == 0L) {
				String errorMsg = InternalResource.loadString("setUniformStyle(GeoStyle3D uniformStyle)",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		}

		// Unlike setCaption and setGraphExpression, the item state is checked before the argument,
		// so a disposed item reports IllegalStateException even when the style is null.
		if (uniformStyle == null) {
			String errorMsg = InternalResource.loadString("uniformStyle", "Global_ArgumentNull",
					"realspace_resources");
			throw new IllegalArgumentException(errorMsg);
		}
		if (InternalHandle.getHandle(uniformStyle) == 0L) {
			String errorMsg = InternalResource.loadString("uniformStyle", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalArgumentException(errorMsg);
		}
		// A clone's handle is passed, so later edits to the caller's style do not reach this item.
		long handle = InternalHandle.getHandle(uniformStyle.clone());
		Theme3DGraphItemNative.jni_setUniformStyle(getHandle(), handle);
		// Keeps the caller's style referenced until the native setter has returned.
		InternalHandleDisposable.makeSureNativeObjectLive(uniformStyle);
	}

	/**
	 * 获取GraphItem的描述信息。格式为： {Caption = InstanceName,GraphExpression = GRAPH_VALUE}
	 *
	 * @return String 描述信息
	 */
	@Override
	public String toString() {
		if (m_isUserThemeGraph) {
			int index = m_theme3DGraph.getGraphItemsList().indexOf(this);
			if (index == -1) {
				String errorMsg = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(errorMsg);
			}

			long theme3DGraphHandle = InternalHandle.getHandle(m_theme3DGraph);
			if (theme3DGraphHandle == 0L) {
				String errorMsg = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		} else {
			if (getHandle() == 0L) {
				String errorMsg = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		}
		// Caption A and expression POP give "{Caption = A,GraphExpression = POP}" followed by a
		// newline. getCaption and getGraphExpression repeat the same state checks before reading.
		StringBuffer str = new StringBuffer();
		str.append("{Caption = ");
		str.append(getCaption());
		str.append(",GraphExpression = ");
		str.append(getGraphExpression());

		str.append("}\n");
		return str.toString();
	}

	/**
	 * 获取用来保存全局高亮数据元组的double属性。
	 */
	public double[] getMemoryDoubleValues() {
		if (m_isUserThemeGraph) {
			int index = m_theme3DGraph.getGraphItemsList().indexOf(this);
			if (index == -1) {
				String errorMsg = InternalResource.loadString("getMemoryDoubleValues()",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}

			long theme3DGraphHandle = InternalHandle.getHandle(m_theme3DGraph);
			if (theme3DGraphHandle == 0L) {
				String errorMsg = InternalResource.loadString("getMemoryDoubleValues()",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		} else {
			if (getHandle() == 0L) {
				String errorMsg = InternalResource.loadString("getMemoryDoubleValues()",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		}
		return Theme3DGraphItemNative.jni_getDoubleMemoryValues(getHandle());
	}

	/**
	 * 设置用来保存全局高亮数据元组的double属性。
	 * <p>
	 * 属于统计专题图时，数组长度须与统计专题图的MemoryKeys长度一致。
	 * </p>
	 */
	public void setMemoryDoubleValues(double[] values) {
		if (m_isUserThemeGraph) {
			int index = m_theme3DGraph.getGraphItemsList().indexOf(this);
			if (index == -1) {
				String errorMsg = InternalResource.loadString("SetMemoryDoubleValues(double[] values)",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}

			long theme3DGraphHandle = InternalHandle.getHandle(m_theme3DGraph);
			if (theme3DGraphHandle == 0L) {
				String errorMsg = InternalResource.loadString("SetMemoryDoubleValues(double[] values)",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}

			// For graph-owned items the array must match the graph's memory keys one for one. With
			// 3 keys only a length-3 array passes, and null passes only when the graph has no
			// keys. Standalone items skip this length check.
			if (values == null) {
				if (m_theme3DGraph.getMemoryKeys().length > 0) {
					String errorMsg = InternalResource.loadString("values",
							"Theme3DGraph_TheLengthOfMemoryDoubleValuesShouldBeEqualsWithTheLengthOfMemoryKeys",
							"realspace_resources");
					throw new IllegalArgumentException(errorMsg);
				}
			} else {
				if (values.length != m_theme3DGraph.getMemoryKeys().length) {
					String errorMsg = InternalResource.loadString("values",
							"Theme3DGraph_TheLengthOfMemoryDoubleValuesShouldBeEqualsWithTheLengthOfMemoryKeys",
							"realspace_resources");
					throw new IllegalArgumentException(errorMsg);
				}
			}
		} else {
			if (getHandle() == 0L) {
				String errorMsg = InternalResource.loadString("SetMemoryDoubleValues(double[] values)",
						"Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(errorMsg);
			}
		}
		Theme3DGraphItemNative.jni_setDoubleMemoryValues(getHandle(), values);
	}

	/**
	 * 释放资源
	 */
	public void dispose() {
		// Graph-owned items are not disposable and throw. For a standalone item the handle is
		// zeroed after deletion, so a second dispose does nothing.
		if (getIsDisposable()) {
			long theme3DitemHandle = getHandle();
			if (theme3DitemHandle != 0L) {
				Theme3DGraphItemNative.jni_delete(theme3DitemHandle);
				clearHandle();
			}
		} else {
			String errorMsg = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"realspace_resources");
			throw new UnsupportedOperationException(errorMsg);
		}
	}

	/**
	 * 恢复到对象的缺省状态。
	 * <p>
	 * 该方法主要是恢复内存中 Theme3DGraphItem 对象的缺省值到对象的初始化状态。
	 * </p>
	 */
	protected void reset() {
		long theme3DItemHandle = getHandle();
		if (theme3DItemHandle != 0L) {
			Theme3DGraphItemNative.jni_reset(theme3DItemHandle);
		}
	}

	/**
	 * 清除句柄，此方法不会释放 theme3DItem 内部的 style 内存。
	 */
	@Override
	protected void clearHandle() {
		// The cached style wrapper's handle is cleared and the cache is dropped, so a later
		// getUniformStyle builds a new wrapper instead of reusing the old one.
		if (m_style != null) {
			InternalGeoStyle3D.clearHandle(m_style);
			m_style = null;
		}
		setHandle(0L);
	}

	/**
	 * 改变句柄
	 * 
	 * @param handle
	 *            Theme3DGraphItem的句柄
	 */
	private void changeHandle(long handle) {
		// Non-owning, since the new handle still belongs to the graph.
		setHandle(handle, false);
	}

	/**
	 * 刷新对象和style对象的句柄
	 * 
	 * @param itemHandle
	 *            对象句柄
	 * @param styleHandle
	 *            style对象句柄
	 */
	void refreshItemAndStyle(long itemHandle, long styleHandle) {
		// Only graph-owned items follow handle changes. The cached style is repointed rather than
		// rebuilt, so a GeoStyle3D already returned by getUniformStyle stays the same object and
		// now wraps styleHandle.
		if (m_isUserThemeGraph) {
			changeHandle(itemHandle);
			if (m_style != null) {
				InternalGeoStyle3D.refreshHandle(m_style, styleHandle);
			}
		}
	}

	/**
	 * Set only by the package constructor; it stays null for standalone items.
	 */
	private Theme3DGraph m_theme3DGraph = null;
	private GeoStyle3D m_style = null;
	/**
	 * True only for items built by the package constructor, even for copies of graph items. It
	 * selects which liveness check each accessor runs.
	 */
	private boolean m_isUserThemeGraph = false;

}

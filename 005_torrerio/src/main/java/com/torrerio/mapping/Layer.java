/*
 * Exposes one native map layer, held as a handle, to Java code. Most public accessors first check
 * that the handle is nonzero, throw IllegalStateException if it is zero, and then forward to a
 * LayerNative call. Related objects such as the theme, selection, display filter, clip region,
 * layer setting, value expressions and extension plugin are built on demand from native handles
 * and cached in fields until clearHandle drops them. A ReentrantLock taken from the owning Map
 * guards the dataset, selection, filter and theme-export operations. Caption, selectable,
 * snapable, visible and editable setters notify this layer's listeners and then the owning Layers
 * collection.
 */
package com.torrerio.mapping;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetGridCollection;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetImageCollection;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoCompound;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoText;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.TimeSpan;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 图层类，用于获取或设置图层相关属性。
 * 图层类有数据源图层和追踪图层两种子类类型，可以通过 Layer 类的子类型属性getSubLayerType获取图层类型。
 * 对于一个有对应数据集的图层，该图层的类型与对应的数据集类型相匹配，子类型属性为 DATASET。
 * 如果数据集是地理分析等操作生成的临时数据集，则该图层的子类型属性为 MEMORY。
 * 如果一个对象并不代表一个有效的图层，其子类型属性则为 NULL。例如，使用
 * Layers.add(Dataset, boolean)增加图层失败，则得到的 Layer 对象的子类型会为 NULL。Map的列表树中支持通过图层分组来组织图层，需要调用Layer.getParentGroup获取图层的父节点。
 */
public class Layer extends com.torrerio.data.InternalHandle {
	/**
	 * 记录Layers类的引用
	 */
	protected Layers m_layers = null;
	/**
	 * 记录所属地图对象的引用
	 */
	protected Map m_map = null;
	/**
	 * 记录Selection对象的引用
	 */
	protected Selection m_selection = null;
	/**
	 * 记录Dataset对象的引用
	 */
	private Dataset m_dataset = null;
	/**
	 * 记录Theme对象的引用
	 */
	private Theme m_theme = null;
	/**
	 * 记录LayerSetting对象的引用
	 */
	private LayerSetting m_layerSetting = null;
	/**
	 * 记录查询参数类的引用
	 */
	private QueryParameter m_queryParameter = null;
	/**
	 * 记录剪切区域
	 */
	private GeoRegion m_clipRegion = null;
	/*
	 * 表达式
	 */
	private String m_valueExpressions[] = null;

	/**
	 * 要素绘制事件监听器集合
	 */
	transient Vector m_elementDrawingListeners;

	/**
	 * 图层名字改变事件监听器器集合
	 */
	@Deprecated
	transient Vector m_layerCaptionChangedListener;

	/**
	 * 图层可选择状态改变事件监听器器集合
	 */
	@Deprecated
	transient Vector m_layerSelectableChangedListener;

	/**
	 * 图层可编辑状态改变事件监听器集合
	 */
	@Deprecated
	transient Vector m_layerEditableChangedListener;

	/**
	 * 图层可视化状态改变事件监听器集合
	 */
	@Deprecated
	transient Vector m_layerVisibleChangedListener;

	/**
	 * 图层可捕捉到状态改变事件监听器集合
	 */
	@Deprecated
	transient Vector m_layerSnapableChangedListener;

	/**
	 * Native handle that lets native drawing code reach this Java object. It is created from this
	 * in each constructor and passed as the target when the element-drawing callback is
	 * registered. clearHandle deletes it and resets it to zero so it is deleted only once.
	 */
	protected long m_selfEventHandle = 0;

	/**
	 * Shared with the owning Map by the three-argument constructor and by setMap, and handed to
	 * the theme in setTheme, so the layer, its map and its theme all lock the same object. The
	 * no-argument constructor leaves it null, so setMap must run before any method that locks.
	 */
	protected ReentrantLock m_lock;
	/**
	 * Set only through setParentGroup by package code. getParentGroup returns this field directly
	 * without asking native code, and null means the layer is in no group.
	 */
	LayerGroup m_parentGroup;
	/**
	 * Set through setParentSnapshot and returned as stored by getParentSnapshot. Null means the
	 * layer is in no snapshot.
	 */
	LayerSnapshot m_parentSnapshot;

	/**
	 * Java-side cache for the controlling layer. setDisplayControledLayer sets it directly, and
	 * getDisplayControledLayer fills it from a native handle through m_layers when it is still
	 * null.
	 */
	private Layer m_displayControledLayer = null; /// 控制当前图层显示层属性

	/**
	 * Created on the first getFieldValuesDisplayFilter call from this layer's handle. clearHandle
	 * releases its handle together with the layer's.
	 */
	private FieldValuesDisplayFilter m_fieldFilter = null;

	/**
	 * Cached plugin. setExtensionPlugin stores it and pushes its name to native code.
	 * getExtensionPlugin rebuilds it from the stored name through the factory whenever this field
	 * is null.
	 */
	private LayerExtensionPlugin m_extensionPlugin = null;

	/**
	 * <p>
	 * 使用默认构造函数构造图层类，一般不需要使用 Layer 无参构造函数构造图层对象。
	 * </p>
	 */
	public Layer() {
		m_displayControledLayer = null;
		m_fieldFilter = null;
		// Registers this object with native code so element-drawing callbacks can reach it. No
		// layer handle or lock is set here, so the caller must supply a handle and call setMap
		// before using locking methods.
		m_selfEventHandle = LayerNative.jni_NewSelfEventHandle(this);
	}

	/**
	 * Wraps an existing native layer handle owned by the given Layers collection and Map. The map
	 * must be non-null, because its lock is read on the last line, and each layer shares that one
	 * lock with the map.
	 */
	Layer(long handle, Layers layers, Map map) {
		this.setHandle(handle);
		this.m_map = map;
		this.m_layers = layers;
		m_displayControledLayer = null;
		m_fieldFilter = null;
		m_selfEventHandle = LayerNative.jni_NewSelfEventHandle(this);
		this.m_lock = map.m_lock;
	}

	/**
	 * Rebinds the layer to another map and takes over that map's lock. A null map throws
	 * NullPointerException when its lock is read.
	 */
	void setMap(Map map) {
		m_map = map;
		this.m_lock = this.m_map.m_lock;
	}

	/**
	 * 获取一个布尔值，表示该图层的线状符号是否被绘制为完整显示。
	 * 
	 * @return 如果该方法的返回值为 true，表示线状符号被完整显示，如果该方法的返回值为
	 *         false，表示线状符号可以被绘制出长短不一样的高度。
	 */
	public boolean isCompleteLineSymbolDisplayed() {
		// clearHandle sets the handle to zero. From then on this check, repeated at the top of the
		// public accessors, turns any further use into an IllegalStateException whose message is
		// loaded by method signature from the mapping_resources table.
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"isCompleteLineSymbolDisplayed()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_IsCompleteLineSymbolDisplayed(getHandle());
	}

	/**
	 * 设置一个布尔值，表示该图层的线状符号是否完整显示。
	 * 
	 * @param value
	 *            如果该方法的返回值为 true，表示线状符号被完整显示，如果该方法的返回值为
	 *            false，表示线状符号可以被绘制出长短不一样的高度。
	 * @exception IllegalStateException
	 */
	public void setCompleteLineSymbolDisplayed(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setCompleteLineSymbolDisplayed(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_SetCompleteLineSymbolDisplayed(getHandle(), value);
	}

	/**
	 * 获取一个布尔值，表示该图层是否通过剪切区域进行图形剪切。
	 * 
	 * @return 该方法返回 true 表示该图层设置以剪切区域对图层进行剪切仅显示剪切区域内的图形对象。该方法返回
	 *         false 表示该图层图形全部显示。
	 */
	public boolean isClipRegionEnabled() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"isClipRegionEnabled()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_IsClipRegionEnabled(getHandle());
	}

	/**
	 * 设置一个布尔值，表示该图层是否通过剪切区域进行图形剪切。
	 * 
	 * @param value
	 *            设置为 true 表示使该图层设置以剪切区域对图层进行剪切仅显示剪切区域内的图形对象。设置为 false
	 *            表示该图层图形全部显示。
	 */
	public void setClipRegionEnabled(boolean value) {
		// The argument is a plain flag; whether the native layer actually clips also depends on
		// the region given to setClipRegion.
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setClipRegionEnabled(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Unlike the other flag setters, this call runs under the map lock, so it does not
		// interleave with locked operations such as getDataset, setDataset or themeToDatasetVector
		// on another thread.
		m_lock.lock();
		LayerNative.jni_SetClipRegionEnabled(getHandle(), value);
		m_lock.unlock();
	}

	/**
	 * 获取图层名称。
	 * 
	 * @return 图层名称。图层名称是内部用来区分图层的代号，区别于图层显示名称（标题），常用代号在编程中使用，显示名称用来呈现给用户。指定图层在同一地图对象中的唯一不变的名称，在实例化
	 *         Layer 对象或修改图层所使用的数据集时由系统自动生成或修改，用户通常
	 *         不用设置。对于同一个数据集被添加到同一个地图对象的图层，如果设置了相同的显示名称， 那么图层原来的名称末尾会增加一个计数值。例如，一个名称为 layer_01
	 *         的图层在重设它所使用的数据集之后，其名称变为 layer_01_1_1。
	 */
	public String getName() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getName()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetName(getHandle());
	}

	/**
	 * 获取图层显示名称（标题）。图层的显示名称是给用户看的，不是内部区分图层用的代号，默认情况下与图层名称相同，创建图层的同时由系统自动设置，用户也可以为图层设定新的显示名称。
	 * 
	 * @return 图层显示名称。图层显示名称（标题）是用来呈现给用户的。
	 */
	public String getCaption() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCaption()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetCaption(getHandle());
	}

	/**
	 * 设置图层显示名称（标题）。图层的显示名称是给用户看的，不是内部区分图层用的代号。
	 * 
	 * @param value
	 *            图层显示名称。字符串值，设置新的显示名称时，名称不能重复，新的显示名称设置成功后，图层名称不会发生变更。
	 *            图层可以根据不同的
	 *            需求或者分类设置不同的显示名称。默认设置为图层名称，图层创建时产生。
	 */
	public void setCaption(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setCaption(String value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Trimming makes whitespace-only captions such as three spaces count as empty, so they are
		// rejected the same way as null.
		if (value == null || value.trim().length() == 0) {
			String message = InternalResource.loadString("value",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// The old caption is read before the native change so that the event can carry both the
		// previous and the new value.
		String oldValue = getCaption();
		LayerNative.jni_SetCaption(getHandle(), value);
		// Events are raised only while the layer belongs to a Layers collection. This layer's own
		// listeners run first, then the collection's listeners receive the same event object.
		if (m_layers != null) {
			LayerCaptionChangedEvent e = new LayerCaptionChangedEvent(
					this, this, oldValue, value);
			fireCaptionChanged(e);
			m_layers.fireCaptionChanged(e);
		}
	}

	/**
	 * 获取图层描述信息。
	 * 
	 * @return 图层描述信息。
	 */
	public String getDescription() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getDescription()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetDescription(getHandle());
	}

	/**
	 * 设置图层描述信息。
	 * 
	 * @param value
	 *            图层描述信息。
	 */
	public void setDescription(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setDescription(String value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Null is stored as an empty description rather than rejected, unlike setCaption, which
		// throws for null or blank input.
		if (value == null) {
			value = "";
		}
		LayerNative.jni_SetDescription(getHandle(), value);
	}

	/**
	 * 获取图层对应的数据集。
	 * 
	 * @return 图层对应的数据集。如果为 null，表示此图层不属于某个数据集。
	 */
	public Dataset getDataset() {
		// The dataset is looked up again from native code on every call instead of reusing
		// m_dataset, so a change made by setDataset or on the native side is always seen. The
		// handle check sits inside the locked region, and the finally block still unlocks when it
		// throws.
		try {
			m_lock.lock();
			if (getHandle() == 0) {
				String message = InternalResource.loadString(
						"getDataset()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}
			long datasetHandle = LayerNative.jni_GetDataset(getHandle());
			// A nonzero handle is wrapped through the map's workspace, so m_map must be set. A
			// zero handle means the layer has no dataset, and the cache is cleared to match.
			if (datasetHandle != 0) {
				m_dataset = InternalToolkitMapping.toMangedDataset(
						m_map.getWorkspace(), datasetHandle);
			} else {
				m_dataset = null;
			}
		} finally {
			m_lock.unlock();
		}
		return m_dataset;
	}

	/**
	 * 设置图层对应的数据集。
	 * 
	 * @param dataset
	 *            需要被设置的数据集。dataset 为 null 或者是被已经释放，将抛出异常。dataset
	 *            数据集所在的 Workspace 与 Map 的不同时，将抛出异常。
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 */
	public void setDataset(Dataset dataset) {
		// The disposed check runs before the lock is taken; the argument checks below run while it
		// is held, and the finally block releases it on every exit.
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					" setDataset(Dataset dataset)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		try {
			m_lock.lock();
			if (dataset == null) {
				String message = InternalResource.loadString("dataset",
						"Global_ArgumentNull",
						"mapping_resources");
				throw new IllegalArgumentException(message);
			}

			long datasetHandle = InternalHandle.getHandle(dataset);
			if (datasetHandle == 0) {
				// dataset被释放
				String message = InternalResource.loadString("dataset",
						"Global_ArgumentObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalArgumentException(message);
			}

			// Workspaces are compared by reference, so the dataset's datasource must report the
			// very Workspace object the map returns. An equivalent but distinct Workspace instance
			// is rejected.
			boolean hasSameWorkspace = true;
			hasSameWorkspace = (dataset.getDatasource().getWorkspace() == m_map
					.getWorkspace());

			if (!hasSameWorkspace) {
				// dataset和图层所在地图的workspace不一致
				String message = InternalResource.loadString(
						"setDataset(Dataset dataset)",
						"Layer_WorkspaceNoContainTheDataset(-100~100)",
						"mapping_resources");
				throw new IllegalArgumentException(message);
			}
			// The native call may hand back a different layer handle. This object adopts it so
			// later calls reach the layer now bound to the new dataset.
			long newHandle = LayerNative.jni_SetDataset(getHandle(),
					datasetHandle);
			if (getHandle() != newHandle) {
				this.setHandle(newHandle);
			}

			// The cached selection belonged to the previous dataset. Its handle is cleared and the
			// cache is emptied so the next getSelection builds one for the new dataset.
			if (m_selection != null) {
				m_selection.clearHandle();
				m_selection = null;
			}
		} finally {
			m_lock.unlock();
		}
	}

	/**
	 * 获取图层显示时的过滤查询条件。getDisplayFilter 方法只有通过查询参数创建的图层才有返回值，通过渲染生成的
	 * DatasetVector，通过一定过滤条件聚合地图等通过Layer.add(Dataset,boolean)
	 * 创建的不会有返回值。
	 * 
	 * @return 图层显示时的过滤查询条件。
	 * @exception IllegalStateException
	 */
	public QueryParameter getDisplayFilter() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getDisplayFilter()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// The filter is fetched from native code once and then cached. If native code returns
		// zero, the field stays null and the lookup is repeated on the next call.
		if (m_queryParameter == null) {
			long queryParameterHandle = LayerNative
					.jni_GetDisplayFilter(getHandle());
			if (queryParameterHandle != 0) {
				m_queryParameter = InternalQueryParameter
						.createInstance(queryParameterHandle);
			}
		}
		return m_queryParameter;
	}

	/**
	 * 设置图层显示时的过滤查询条件。
	 * 
	 * @param queryParameter
	 *            图层显示时的过滤查询条件。
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 */
	public void setDisplayFilter(QueryParameter queryParameter) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setDisplayFilter(QueryParameter value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		if (queryParameter == null) {
			String message = InternalResource.loadString("queryParameter",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		if (InternalHandle.getHandle(queryParameter) == 0) {
			String message = InternalResource.loadString("queryParameter",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// The caller's parameter is copied, and only the copy's handle goes to native code, so
		// later edits to the argument do not reach the layer.
		QueryParameter param = new QueryParameter(queryParameter);
		long queryParameterHandle = InternalHandle.getHandle(param);
		m_lock.lock();
		LayerNative.jni_SetDisplayFilter(getHandle(), queryParameterHandle);
		// getDisplayFilter runs while the lock is held and fills the cache if it was empty; that
		// result and the copy are then passed to InternalQueryParameter.identicalJavaObject.
		InternalQueryParameter.identicalJavaObject(getDisplayFilter(), param);
		// Both the copy and the caller's object are kept reachable until after the native call, so
		// their native parts are not freed while still in use.
		InternalHandleDisposable.makeSureNativeObjectLive(param);
		InternalHandleDisposable.makeSureNativeObjectLive(queryParameter);
		m_lock.unlock();
	}

	/**
	 * 获取图层的附加信息。
	 * 
	 * @return 图层的附加信息对象。对于栅格数据，可以通过将其返回值强制转化为
	 *         LayerSettingGrid。对于矢量数据集来说，可以通过将其返回值强制转化为
	 *         LayerSettingVector。对于影像数据集合可以通过将其返回值强制转化为
	 *         LayerSettingImage 类型来使用。 返回为空则由图层所引用的数据集而确定。如果图层对象没有被添加到
	 *         地图对象或图层中，则该方法的返回值可能为 null。
	 * @exception IllegalStateException
	 */
	public LayerSetting getAdditionalSetting() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getAddtionalSetting()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// A setting object is built only when the layer has no theme and nothing is cached yet. A
		// themed layer returns whatever is cached, which may be null.
		if (getTheme() == null && m_layerSetting == null) {
			Dataset dataset = getDataset();
			if (dataset != null && InternalHandle.getHandle(dataset) != 0) {
				// Classes are compared with equals, so only these exact classes match. For
				// example, a DatasetVector yields LayerSettingVector and a DatasetGridCollection
				// yields LayerSettingGrid, while any other class leaves the field null.
				Class clazz = dataset.getClass();
				if (clazz.equals(DatasetVector.class)) {
					m_layerSetting = new LayerSettingVector(this, m_layers);
				} else if (clazz.equals(DatasetImage.class)
						|| clazz.equals(DatasetImageCollection.class)) {// 影像数据集
					m_layerSetting = new LayerSettingImage(this, m_layers);
				} else if (clazz.equals(DatasetGrid.class)
						|| clazz.equals(DatasetGridCollection.class)) {// 栅格数据集
					m_layerSetting = new LayerSettingGrid(this, m_layers);
				}
			} else {
				// A layer without a live dataset gets a vector setting by default.
				m_layerSetting = new LayerSettingVector(this, m_layers);
			}
		}
		return m_layerSetting;
	}

	/**
	 * 设置图层的附加信息。
	 * 
	 * @param layerSetting
	 *            图层的附加信息设置。
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 * @exception UnsupportedOperationException
	 */
	public void setAdditionalSetting(LayerSetting layerSetting) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setAddtionalSetting(LayerSetting layerSetting)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// This call also builds m_layerSetting if needed. A null result, for example on a themed
		// layer, means there is nothing to copy into, so the operation is refused.
		if (getAdditionalSetting() == null) {
			String message = InternalResource
					.loadString(
							"setAddtionalSetting(LayerSetting layerSetting)",
							"Layer_UnsupportedOperationOfSetAdditionalSetting",
							"mapping_resources");
			throw new UnsupportedOperationException(message);
		}
		if (layerSetting == null) {
			String message = InternalResource.loadString("layerSetting",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// The argument's type must equal the current setting's type, or the request fails with
		// IllegalArgumentException below. Values are copied one property at a time into the cached
		// setting, and the argument object itself is never stored.
		LayerSettingType type = this.getAdditionalSetting().getType();
		if (type.equals(layerSetting.getType())) {

			if (type.equals(LayerSettingType.VECTOR)) {
				// For vector layers only the style is copied.
				LayerSettingVector cast = (LayerSettingVector) layerSetting;
				((LayerSettingVector) m_layerSetting).setStyle(cast.getStyle());
			} else if (type.equals(LayerSettingType.GRID)) {
				LayerSettingGrid lsg = (LayerSettingGrid) layerSetting;
				((LayerSettingGrid) m_layerSetting).setColorTable(lsg
						.getColorTable());
				((LayerSettingGrid) m_layerSetting).setColorDictionary(lsg
						.getColorDictionary());
				((LayerSettingGrid) m_layerSetting).setSpecialValueColor(lsg
						.getSpecialValueColor());
				// The argument's special value is taken when it is owned by a layer or flagged as
				// explicitly set. Otherwise the layer's dataset no-value is used, which requires
				// the dataset to be a DatasetGrid.
				if (((LayerSettingGrid) layerSetting).isOwnerLayer
						|| ((LayerSettingGrid) layerSetting).is_set) {
					((LayerSettingGrid) m_layerSetting).setSpecialValue(lsg
							.getSpecialValue());
				} else {
					((LayerSettingGrid) m_layerSetting)
							.setSpecialValue(((DatasetGrid) getDataset())
									.getNoValue());
				}
				((LayerSettingGrid) m_layerSetting).setBrightness(lsg
						.getBrightness());
				((LayerSettingGrid) m_layerSetting).setContrast(lsg
						.getContrast());
				((LayerSettingGrid) m_layerSetting).setOpaqueRate(lsg
						.getOpaqueRate());
				((LayerSettingGrid) m_layerSetting).setSpecialValueTransparent(lsg
						.isSpecialValueTransparent());
				((LayerSettingGrid) m_layerSetting).setImageInterpolationMode(lsg
						.getImageInterpolationMode());

			} else if (type.equals(LayerSettingType.IMAGE)) {
				// Image settings copy opacity, transparency, background, special value, color
				// dictionary and interpolation values in this order.
				LayerSettingImage lsi = (LayerSettingImage) layerSetting;
				((LayerSettingImage) m_layerSetting).setOpaqueRate(lsi
						.getOpaqueRate());
				((LayerSettingImage) m_layerSetting).setTransparent(lsi
						.isTransparent());
				((LayerSettingImage) m_layerSetting).setTransparentColor(lsi
						.getTransparentColor());
				((LayerSettingImage) m_layerSetting).setBrightness(lsi
						.getBrightness());
				((LayerSettingImage) m_layerSetting).setContrast(lsi
						.getContrast());
				((LayerSettingImage) m_layerSetting)
						.setTransparentColorTolerance(lsi
								.getTransparentColorTolerance());
				((LayerSettingImage) m_layerSetting)
						.setImageBackgroundReplace(lsi
								.isImageBackgroundReplace());
				((LayerSettingImage) m_layerSetting)
						.setBackgroundTransparent(lsi.isBackgroundTransparent());
				((LayerSettingImage) m_layerSetting)
						.setBackgroundColor(lsi.getBackgroundColor());
				((LayerSettingImage) m_layerSetting).setBackgroundValue(lsi
						.getBackgroundValue());
				((LayerSettingImage) m_layerSetting)
						.setImageSpecialValueReplace(lsi
								.isImageSpecialValueReplace());
				((LayerSettingImage) m_layerSetting).setSpecialValue(lsi
						.getSpecialValue());
				((LayerSettingImage) m_layerSetting)
						.setSpecialValueColor(lsi.getSpecialValueColor());
				((LayerSettingImage) m_layerSetting)
						.setSpecialValueTransparent(lsi
								.isSpecialValueTransparent());
				((LayerSettingImage) m_layerSetting).setColorDictionary(lsi
						.getColorDictionary());
				// The color space and band indexes are copied only when the argument has band
				// indexes. Otherwise the current display bands are kept.
				if (lsi.getDisplayBandIndexes() != null) {
					((LayerSettingImage) m_layerSetting)
							.setDisplayColorSpace(lsi.getDisplayColorSpace());
					((LayerSettingImage) m_layerSetting)
							.setDisplayBandIndexes(lsi.getDisplayBandIndexes());
				}
				((LayerSettingImage) m_layerSetting)
						.setImageInterpolationMode(lsi
								.getImageInterpolationMode());
			} else if (type.equals(LayerSettingType.NetCDF)) {
				LayerSettingNetCDF lsi = (LayerSettingNetCDF) layerSetting;
				((LayerSettingNetCDF) m_layerSetting).setColorTable(lsi
						.getColorTable());
				((LayerSettingNetCDF) m_layerSetting).setBrightness(lsi
						.getBrightness());
				((LayerSettingNetCDF) m_layerSetting).setContrast(lsi
						.getContrast());
				((LayerSettingNetCDF) m_layerSetting)
						.setSpecialValueColor(lsi.getSpecialValueColor());
				// This uses the same special-value rule as the grid branch, including the cast of
				// the dataset to DatasetGrid when falling back to its no-value.
				if (((LayerSettingNetCDF) layerSetting).isOwnerLayer
						|| ((LayerSettingNetCDF) layerSetting).is_set) {
					((LayerSettingNetCDF) m_layerSetting).setSpecialValue(lsi
							.getSpecialValue());
				} else {
					((LayerSettingNetCDF) m_layerSetting)
							.setSpecialValue(((DatasetGrid) getDataset())
									.getNoValue());
				}
				((LayerSettingNetCDF) m_layerSetting).setOpaqueRate(lsi
						.getOpaqueRate());
				((LayerSettingNetCDF) m_layerSetting)
						.setSpecialValueTransparent(lsi
								.isSpecialValueTransparent());

				((LayerSettingNetCDF) m_layerSetting).setXDimension(lsi
						.getXDimension());
				((LayerSettingNetCDF) m_layerSetting).setXStartIndex(lsi
						.getXStartIndex());
				((LayerSettingNetCDF) m_layerSetting).setXEndIndex(lsi
						.getXEndIndex());
				((LayerSettingNetCDF) m_layerSetting).setYDimension(lsi
						.getYDimension());
				((LayerSettingNetCDF) m_layerSetting).setYStartIndex(lsi
						.getYStartIndex());
				((LayerSettingNetCDF) m_layerSetting).setYEndIndex(lsi
						.getYEndIndex());

				((LayerSettingNetCDF) m_layerSetting).setOptionalDimension(lsi
						.getOptionalDimension());
				((LayerSettingNetCDF) m_layerSetting).setOptionalDimIndex(lsi
						.getOptionalDimIndex());

			}
		} else {
			// Reached when the two setting types differ, for example a grid setting passed to a
			// vector layer.
			String message = InternalResource
					.loadString(
							"layerSetting",
							"Layer_TheArgumentOfLayerSettingIsInvalidLayerSettingType",
							"mapping_resources");
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * 返回专题图对象。通过 Theme 可以获取与更新图层的专题图信息。
	 * 
	 * @return 专题图对象。如果当前图层没有应用专题图，则返回空。
	 * @exception IllegalStateException
	 */
	public Theme getTheme() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getTheme()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// The theme is fetched and wrapped once, with this layer as its owner. After that the
		// cached object is returned until clearHandle, and it stays null while the native layer
		// has no theme.
		if (m_theme == null) {
			long themeHandle = LayerNative.jni_GetTheme(getHandle());
			if (themeHandle != 0) {
				m_theme = Theme.createInstance(themeHandle, this);
			}
		}
		return m_theme;
	}

	/**
	 * 返回当前图层中被选中的对象集合。
	 * 注意：返回新的对象仅当前图层不再对selecton对象保持强引用时。<p>
	 * 因此，获取新的Selection对象的推荐方法为：<p>
	 * Selection newSelection = layer.getSelection();<p>  
	 * // 实现对newSelection的操作<p> 
	 * newSelection = null;<p>
	 * @return 图层中被选中的对象集合。
	 * @exception IllegalStateException
	 */
	public Selection getSelection() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getSelection()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Selections exist only for vector datasets; non-vector layers return null. getDataset
		// takes the map lock, so this call locks briefly.
		if (InternalDataset.getIsVector(getDataset()) && m_selection == null) {
			long selectionHandle = LayerNative.jni_GetSelection(getHandle());
			if (selectionHandle != 0) {
				// The cached selection is returned on each later call until setDataset or
				// clearHandle discards it, which is why the Javadoc says a new object appears only
				// after the layer drops its reference.
				m_selection = new Selection(selectionHandle, this);
			}
		}
		return m_selection;
	}

	/**
	 * 将 Selection 对象设置给当前图层，以渲染图层已选中对象。
	 * 
	 * @param selection
	 *            当前图层中被选中的对象集合。 返回的 Selection
	 *            对象中不包含任何被选中的对象，则选中对象设置不生效。
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 */
	public void setSelection(Selection selection) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setSelection(Selection selection)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		if (selection == null) {
			String message = InternalResource.loadString("selection",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		if (com.torrerio.data.InternalHandle.getHandle(selection) == 0) {
			String message = InternalResource.loadString("selection",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// The layer's dataset handle is taken first so it can be compared with the selection's
		// dataset handle below.
		long dataset = InternalHandle.getHandle(getDataset());
		if (selection.getDataset() == null) {
			String message = InternalResource.loadString("selection",
					"Layer_TheDatasetOfSelectionShouldNotBeNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		long selectionDataset = InternalHandle.getHandle(selection.getDataset());
		if (selectionDataset == 0) {
			String message = InternalResource
					.loadString(
							"selection",
							"Layer_TheDatasetOfSelectionHasBeenDisposed",
							"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// Handles are compared, so the selection must refer to the same native dataset as this
		// layer, not just to one with the same content.
		if (dataset != selectionDataset) {
			throw new IllegalArgumentException(
					InternalResource
							.loadString(
									"selection",
									"Layer_TheDatasetShouldBeIdentical",
									"mapping_resources"));
		}
		m_lock.lock();
		long selectionHandle = InternalHandle.getHandle(selection);
		// The selection's default-style flag is passed along with its handle.
		LayerNative.jni_SetSelection(getHandle(), selectionHandle,
				selection.isDefaultStyleEnabled());
		m_lock.unlock();
	}

	/**
	 * 获取一个布尔值，表示该图层是否可选择。 当值为 True 时，表示该图层可以被选择；当值为
	 * false 时，表示该图层不可以被选择。
	 * 
	 * @return 该图层是否可选择。 该属性主要用于地图选、点查、空间查询等操作，表示操作是否作用于该图层。
	 * @exception IllegalStateException
	 */
	public boolean isSelectable() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getIsSelectable()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetSelectable(getHandle());
	}

	/**
	 * 设置一个布尔值，表示该图层是否可选择。
	 * 
	 * @param value
	 *            值。当值为 True 时，表示该图层可以被选择，
	 *            即可以参与地图选中操作和空间查询操作等，且其可选择状态改变会引发
	 *            LayerSelectableChangedEvent 类的事件；当值为 false
	 *            时，表示该图层不可以被选择，即不参与地图选中操作和空间查询操作，可以通过添加
	 *            LayerSelectableChangedListener类的监听
	 *            器捕获此次更改。该属性主要用于地图选、点查、空间查询等操作，表示操作是否作用于该图层。
	 * @exception IllegalStateException
	 */
	public void setSelectable(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString(
							"setIsSelectable(boolean value)",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new IllegalStateException(message);
		}
		// The native flag changes before listeners run, so listeners reading isSelectable see the
		// new value. m_layers is used without a null check here, so the layer must belong to a
		// Layers collection.
		LayerNative.jni_SetSelectable(getHandle(), value);
		LayerSelectableChangedEvent e = new LayerSelectableChangedEvent(this,
				this, value);
		fireSelectableChanged(e);
		m_layers.fireSelectableChanged(e);
	}

	/**
	 * 获取一个布尔值，表示对象是否可以捕捉到该图层。 当值为 true 时，表示该图层可以用于编辑过程的捕捉； 当值为
	 * false 时，表示该图层不可以用于编辑过程的捕捉。该属性仅用于 Map 的编辑过程中的捕捉操作，表示对象是否可捕捉到该图层而不是该图层在
	 * MapControl的编辑图层列表中。
	 * 
	 * @return 该图层是否捕捉到。
	 * @exception IllegalStateException
	 */
	public boolean isSnapable() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getIsSnapable()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetIsSnapable(getHandle());
	}

	/**
	 * 设置一个布尔值，表示对象是否可以捕捉到该图层。
	 * 
	 * @param value
	 *            值。当值为 true 时，表示该图层可以用于编辑过程的捕捉；当值为 false
	 *            时，表示该图层不可以用于编辑过程的捕捉，可以通过添加
	 *            LayerSnapableChangedListener类 的监听器
	 *            捕获此次更改。该属性仅用于 Map 的编辑过程中的捕捉操作，表示对象是否可捕捉到该图层而不是该图层在
	 *            MapControl 的编辑图层列表中。
	 * @exception IllegalStateException
	 */
	public void setSnapable(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setIsSnapable(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// This follows the same pattern as setSelectable: the native update comes first, then this
		// layer's listeners, then the collection's listeners.
		LayerNative.jni_SetIsSnapable(getHandle(), value);
		LayerSnapableChangedEvent e = new LayerSnapableChangedEvent(this, this,
				value);
		fireSnapableChanged(e);
		m_layers.fireSnapableChanged(e);
	}

	/**
	 * 获取一个布尔值，该值指示当地图出现缩放时符号大小是否随之缩放。 默认情况下，当地图出现缩放时，放大时符号也会随之增大，缩小时符号随之缩小。
	 * 
	 * @return 一个布尔值，该值指示当地图出现缩放时符号大小是否随之缩放。 如果该属性为 true
	 *         ，表示当地图出现缩放时符号大小会随地图同比例缩放；如果该属性为false
	 *         ，表示无论地图如果缩放，符号大小始终不变。
	 * @exception IllegalStateException
	 */
	public boolean isSymbolScalable() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getIsSymbolScalable()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetIsSymbolScalable(getHandle());
	}

	/**
	 * 设置一个布尔值，该值指示当地图出现缩放时符号大小是否随之缩放。 默认情况下，当地图出现缩放时，放大时符号也会随之增大，缩小时符号随之缩小。
	 * 
	 * @param value
	 *            一个布尔值，该值指示当地图出现缩放时符号大小是否随之缩放。 如果该属性为 true
	 *            ，表示当地图出现缩放时符号大小会随地图同比例缩放；如果该属性为false
	 *            ，表示无论地图如果缩放，符号大小始终不变。
	 * @exception IllegalStateException
	 */
	public void setSymbolScalable(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setIsSymbolScalable(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_SetIsSymbolScalable(getHandle(), value);
	}

	/**
	 * 获取图层符号缩放倍数。
	 * 
	 * @return 图层符号缩放倍数。 当地图出现缩放时，图层的符号大小随地图缩放倍数的乘积的变化而同比例变化。
	 * @exception IllegalStateException
	 */
	public double getSymbolScale() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getSymbolScale()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetSymbolScale(getHandle());
	}

	/**
	 * 设置图层符号缩放倍数。
	 * 
	 * @param value
	 *            图层符号缩放倍数。 符号缩放大小 = 地图缩放倍数 × SymbolScale，地图缩放倍数即ViewBounds与
	 *            MaxBound的比值。 该属性仅在 Layer.IsSymbolScalable 为 true 时有效。
	 * @exception IllegalStateException
	 */
	public void setSymbolScale(double value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setSymbolScale(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Zero is accepted; only values below zero are refused.
		if (value < 0) {
			String message = InternalResource.loadString("",
					"Layer_SymbolScaleShouldNotBeNegative",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		LayerNative.jni_SetSymbolScale(getHandle(), value);
	}

	/**
	 * 获取一个布尔值，表示该图层是否可见。当值为 true 时表示该图层可见；当值为 false
	 * 时表示该图层不可见。
	 * 
	 * @return 图层可见。
	 * @exception IllegalStateException
	 */
	public boolean isVisible() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getIsVisible()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetIsVisible(getHandle());
	}

	/**
	 * 设置一个布尔值，表示该图层是否可见。
	 * 
	 * @param value
	 *            值。值为 true 时，表示该图层可见，
	 *            同时可以通过注册LayerVisibleChangedListener类的事件监听器捕获该次可视化状 态的更改（设置）；值为
	 *            false 时，表示该图层不可见。
	 * @exception IllegalStateException
	 */
	public void setVisible(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setIsVisible(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// This follows the same pattern as setSelectable, including the unconditional use of
		// m_layers.
		LayerNative.jni_SetIsVisible(getHandle(), value);
		LayerVisibleChangedEvent e = new LayerVisibleChangedEvent(this, this,
				value);
		fireVisibleChanged(e);
		m_layers.fireVisibleChanged(e);
	}

	/**
	 * 获取一个布尔值，表示是否启用抗锯齿功能。true 表示启用抗锯齿功能，false 表示不启用抗锯齿功能。
	 * 
	 * @return 图形是否抗锯齿。
	 * @exception IllegalStateException
	 */
	public boolean isAntialias() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getIsAntialias()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetIsAntialias(getHandle());
	}

	/**
	 * 表示是否启用抗锯齿功能。true 表示启用抗锯齿功能，false 表示不启用抗锯齿功能。
	 * 
	 * @param value
	 *            图形是否抗锯齿。
	 * @exception IllegalStateException
	 */
	public void setAntialias(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setIsAntialias(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_SetIsAntialias(getHandle(), value);
	}

	/**
	 * 获取图层可视化的最大比例尺。
	 * 
	 * @return 当前比例尺。
	 * @exception IllegalStateException
	 */
	public double getMaxVisibleScale() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getMaxVisibleScale()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetMaxVisibleScale(getHandle());
	}

	/**
	 * 设置图层可视化的最大比例尺。当地图缩放尺度大于最高可视比例尺时，图层不可见。若未手动设置，则以地图的最高可视比例尺作为该参数的值。
	 * 
	 * @param value
	 *            最大缩放尺度。
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 */
	public void setMaxVisibleScale(double value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setMaxVisibleScale(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Zero passes this check. Only negative scales are refused, and no comparison with the
		// minimum scale is made here.
		if (value < 0) {
			String message = InternalResource.loadString("value",
					"Layer_MaxVisibleScaleShouldNotBeNegative",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		LayerNative.jni_SetMaxVisibleScale(getHandle(), value);
	}

	/**
	 * 获取图层可视化的最小比例尺。
	 * 
	 * @return 当前比例尺。
	 * @exception IllegalStateException
	 */
	public double getMinVisibleScale() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getMinVisibleScale()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetMinVisibleScale(getHandle());
	}

	/**
	 * 设置图层可视化的最小比例尺 。当地图缩放尺度小于最低可视比例尺时，图层不可见。若未手动设置，则以地图的最低可视比例尺作为该参数的值。
	 * 
	 * @param value
	 *            最小缩放尺度。
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 */
	public void setMinVisibleScale(double value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setMinVisibleScale(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// As with the maximum scale, zero passes and the value is not compared with
		// getMaxVisibleScale.
		if (value < 0) {
			String message = InternalResource.loadString("value",
					"Layer_MinVisibleScaleShouldNotBeNegative",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		LayerNative.jni_SetMinVisibleScale(getHandle(), value);
	}

	/**
	 * 获取图层中要素可视化时的最小地理长度，默认值为 0。当要素尺寸较大，比图层最小可见尺寸大时，则仍然显示。
	 * 
	 * @return 图层中图形可视化时的最小像素尺寸。
	 * @exception IllegalStateException
	 */
	public double getMinVisibleGeometrySize() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getMinVisibleGeometrySize()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetMinVisibleGeometrySize(getHandle());
	}

	/**
	 * 设置图层中要素可视化时的最小地理长度，默认为 0。当要素尺寸较大，比图层最小可见尺寸大时，则仍然显示。
	 * 
	 * @param value
	 *            图层中图形可视化时的最小像素尺寸。
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 */
	public void setMinVisibleGeometrySize(double value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setMinVisibleGeometrySize(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// The lower bound is inclusive, so zero is a valid size.
		if (value < 0) {
			String message = InternalResource
					.loadString(
							"value",
							"Layer_MinVisibleGeometrySizeShouldNotBeNegative",
							"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		LayerNative.jni_SetMinVisibleGeometrySize(getHandle(), value);
	}

	/**
	 * 获取一个布尔值，表示该图层是否可以被编辑。true 表示该图层可以被编辑，false
	 * 表示该图层不可以被编辑。
	 * 
	 * @return 图层能否被编辑。在使用MapControl制作编辑功能时，要求用户者需要将某图层设为可编辑，首先应将Layer.setEditable(Boolean)
	 *         设 置为 True，再将图层添加到 MapControl 的编辑层列表中。
	 * @exception IllegalStateException
	 */
	public boolean isEditable() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"isEditable()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetIsEditable(getHandle());
	}

	/**
	 * 设置一个布尔值，表示该图层是否可以被编辑。
	 * 
	 * @param value
	 *            值。true 表示该图层可以被编辑，false 表示该图层不可以被编辑，可以通过注册
	 *            LayerEditableChangedListener类的
	 *            事件监听器捕获该次可编辑状态更改（设置）。 在使用MapControl制作编辑功能时，要求用户者需要将某图层设为可编辑，首先应将
	 *            Layer.setEditable(Boolean) 设 置为 True，再将图层添加到 MapControl
	 *            的编辑层列表中。
	 * @exception IllegalStateException
	 */
	public void setEditable(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setEditable(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// The editable flag goes to native code together with a fixed second argument, and then
		// the editable-changed events are raised in the same order as for the other flags.
		LayerNative.jni_SetIsEditable(getHandle(), 0, value);
		LayerEditableChangedEvent e = new LayerEditableChangedEvent(this, this,
				value);
		fireEditableChanged(e);
		m_layers.fireEditableChanged(e);
	}

	/**
	 * 获取子表达式数组,具体参见
	 * com.torrerio.mapping.Theme.setUniformStyle(String[], boolean,
	 * double)和
	 * com.torrerio.mapping.Theme.setUniformGradient(String[],GradientType,
	 * ColorGradientType) 。 子表达式里的字段必须是数值型的、或可转化为数值型的。
	 * 
	 * @return 子表达式数组。
	 */
	public String[] getValueExpressions() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getValueExpressions()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		String[] valueExpressions = null;
		// Native expressions are read only when nothing is cached and the layer has a theme.
		// Without a theme and with an empty cache, the result is null.
		if (m_valueExpressions == null && this.getTheme() != null) {
			String strExpressions = LayerNative
					.jni_GetValueExpressions(getHandle());
			String split = ";";
			// Native code returns one string, which InternalToolkitMapping.splitString breaks
			// apart on the ';' separator.
			String[] regex = InternalToolkitMapping.splitString(strExpressions,
					split);
			valueExpressions = new String[regex.length];
			for (int i = 0; i < regex.length; i++) {
				valueExpressions[i] = regex[i];
			}
			m_valueExpressions = new String[valueExpressions.length];
			m_valueExpressions = valueExpressions;
		}
		// The cached array itself is returned, so changes a caller makes to its elements alter the
		// cache.
		return m_valueExpressions;
	}

	/**
	 * 设置子表达式数组，具体参见
	 * com.supernap.mapping.Theme.setUniformStyle(String[], boolean, double)
	 * 和 com.supernap.mapping.Theme.setUniformGradient(String[], GradientType,
	 * ColorGradientType) 。 子表达式里的字段必须是数值型的、或可转化为数值型的。
	 * 
	 * @param value
	 *            子表达式数组。
	 * @exception IllegalStateException
	 */
	public void setValueExpressions(String[] value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setValueExpressions(String[] value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Null is treated as an empty array.
		if (value == null) {
			value = new String[0];
		}

		// The cache gets its own copy, so later changes to the caller's array do not reach it.
		m_valueExpressions = new String[value.length];
		for (int i = 0; i < value.length; i++) {
			m_valueExpressions[i] = value[i];
		}

		String split = ";";
		String valueExpressions = split;
		// The expressions are joined with ';' and sent to native code only when a theme exists.
		// Otherwise they are kept only in the Java cache, and getValueExpressions returns that
		// cache.
		if (this.getTheme() != null) {
			valueExpressions = InternalToolkitMapping.joinString(value,
					split);
			LayerNative.jni_SetValueExpressions(getHandle(), valueExpressions);
		}
	}

	/**
	 * 获取裁剪区域。
	 * 
	 * @return 裁剪区域。如果没有指定区域，返回 null。设置了一个区域，表示使用 GeoRegion
	 *         裁剪该区域以显示该图层地图数据。
	 * @exception IllegalStateException
	 */
	public GeoRegion getClipRegion() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getClipRegion()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// The region is fetched once and cached. The wrapper is marked as not disposable on the
		// Java side.
		if (m_clipRegion == null) {
			long geometryHandle = LayerNative.jni_GetClipRegion(getHandle());
			if (geometryHandle != 0) {
				m_clipRegion = (GeoRegion) InternalGeometry
						.createInstance(geometryHandle);
				InternalHandleDisposable.setIsDisposable(m_clipRegion, false);
				// 裁剪区域为空时返回 null
				if (m_clipRegion.isEmpty()) {
					m_clipRegion = null;
				}
			}
		}
		return m_clipRegion;
	}

	/**
	 * 设置裁剪区域。
	 * 
	 * @param geoRegion
	 *            裁剪区域。为 null 时清除图层的裁剪区域。
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 */
	public void setClipRegion(GeoRegion geoRegion) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setClipRegion(GeoRegion geoRegion)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		if (geoRegion == null) {
			// Null clears the native clip region and the cache together.
			LayerNative.jni_SetClipRegion(getHandle(), (long) 0);
			m_clipRegion = null;
		} else {
			long regionHandle = com.torrerio.data.InternalHandle.getHandle(geoRegion);
			if (regionHandle == 0) {
				String message = InternalResource.loadString("geoRegion",
						"Global_ArgumentObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalArgumentException(message);
			}
			// Native code receives the argument's handle directly.
			LayerNative.jni_SetClipRegion(getHandle(), regionHandle);
			// When a region is already cached, its content is replaced through an XML round trip,
			// so any object returned earlier by getClipRegion reflects the new shape. With no
			// cache, the next getClipRegion fetches it.
			if (m_clipRegion != null) {
				m_clipRegion.fromXML(geoRegion.toXML());
			}
		}
		// 确保geoRegion的native对象在方法调用过程中不被释放,这个函数必须放在参数的最后一次使用之后
		InternalHandleDisposable.makeSureNativeObjectLive(geoRegion);
	}

	/**
	 * 获取图层的不透明度。这里规定0表示完全透明，100表示完全不透明。
	 * 
	 * @return 图层的不透明度。
	 * @exception IllegalStateException
	 */
	public int getOpaqueRate() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getOpaqueRate()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetOpaqueRate(getHandle());
	}

	/**
	 * 设置图层的不透明度。这里规定0表示完全透明，100表示完全不透明。
	 * 
	 * @param value
	 *            图层的不透明度。当不透明度不为 0 或当不透明设限不是 100 时，将会增加羽化效果，有绘制时间会变长。
	 * @exception IllegalStateException
	 */
	public void setOpaqueRate(int value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setOpaqueRate(int value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Values are clamped into 0..100 instead of rejected. For example, -5 becomes 0 and 130
		// becomes 100.
		if (value < 0) {
			value = 0;
		}
		if (value > 100) {
			value = 100;
		}
		LayerNative.jni_SetOpaqueRate(getHandle(), value);
	}

	/**
	 * 设置图层中面形或者点的渲染顺序。
	 * 
	 * @param value
	 *            面形或者点的渲染顺序。
	 */
	public void setFillMarkerOrder(FillMarkerOrderMode value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setFillMarkerOrder(FillMarkerOrderMode fillMarkerOrderMode)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// The enum is turned into the native integer with InternalEnum.getUGCValue.
		int ugcValue = InternalEnum.getUGCValue(value);
		LayerNative.jni_SetFillMarkerOrderMode(getHandle(), ugcValue);
	}

	/**
	 * @return 获取图层中面形或者点的渲染顺序。
	 */
	public FillMarkerOrderMode getFillMarkerOrder() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getFillMarkerOrderMode()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Native value 0 maps to LayerTopLeft; any other value maps to GeometryTopLeft.
		return LayerNative.jni_GetFillMarkerOrderMode(getHandle()) == 0 ? FillMarkerOrderMode.LayerTopLeft
				: FillMarkerOrderMode.GeometryTopLeft;
	}

	/**
	 * 
	 * 删除专题图图形位置。
	 * 
	 * @param geometryID
	 * @return
	 */
	public boolean removeThemeElementPosition(int geometryID) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString(
							"removeThemeElementPosition(int geometryID)",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_RemoveThemeElementPosition(getHandle(),
				geometryID);
	}

	/**
	 * 获取专题图图形位置。
	 * 
	 * @param geometryID
	 * @return
	 */
	public Point2D getThemeElementPosition(int geometryID) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString(
							"getThemeElementPosition(int geometryID)",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Native code fills a two-element array with x at index 0 and y at index 1, and a new
		// Point2D is built from it on each call.
		double[] arrPoint = new double[2];
		LayerNative.jni_GetThemeElementPosition(getHandle(), geometryID,
				arrPoint);
		Point2D pt = new Point2D();
		pt.setX(arrPoint[0]);
		pt.setY(arrPoint[1]);
		return pt;
	}

	/**
	 * 设置专题图图形位置。
	 * 
	 * @param geometryID
	 * @param position
	 */
	public void setThemeElementPosition(int geometryID, Point2D position) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString(
							"setThemeElementPosition(int geometryID, Point2D position)",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new IllegalStateException(message);
		}
		// The position must be non-null; only its coordinates are passed to native code, not the
		// object.
		double x, y;
		x = position.getX();
		y = position.getY();
		LayerNative.jni_SetThemeElementPosition(getHandle(), geometryID, x, y);
	}

	/**
	 * 获取图层的外接矩形。
	 * 
	 * @return
	 */
	public Rectangle2D getBounds() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getBounds()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Native code fills four doubles, which are passed to the Rectangle2D constructor in the
		// same order.
		double[] arrBounds = new double[4];
		LayerNative.jni_GetBounds(getHandle(), arrBounds);
		return new Rectangle2D(arrBounds[0], arrBounds[1], arrBounds[2],
				arrBounds[3]);
	}

	/**
	 * 清除所有专题图图形位置。
	 */
	public void clearThemeElementPositions() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"clearThemeElementPositions()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_ClearThemeElementPositions(getHandle());
	}

	/**
	 * 点文本的点选查询方法，查询是否被点选中
	 * 
	 * @param pt
	 *            点击选中位置的二维点
	 * @param tolerance
	 *            查询位置的容限值（一般情况下这个应该是文本包络线尺寸的一半）
	 * @param testResult
	 *            点选查询结果文本对象集合
	 * @return 查询是否成功
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 */
	public boolean hitTest(Point2D pt, double tolerance,
			ArrayList<GeoText> testResult) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString(
							"hitTest(Point2D pt, double tolerance, ArrayList<GeoText> testResult)",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new IllegalStateException(message);
		}
		// With a null list, results go into a private list the caller cannot see, leaving only the
		// boolean result. A non-null list is emptied before the tolerance is checked, so even a
		// refused call clears it.
		if (testResult == null) {
			testResult = new ArrayList<GeoText>();
		} else {
			testResult.clear();
		}
		if (tolerance < 0) {
			String message = InternalResource.loadString("tolerance",
					"Layer_InvalidTolerance",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		long mapHandle = com.torrerio.data.InternalHandle.getHandle(m_map);
		long[] resultHandles = LayerNative.jni_GetGeoTextHitTest(getHandle(),
				pt.getX(), pt.getY(), tolerance, mapHandle, "");
		boolean findGeo = false;
		// Each returned handle is wrapped as a GeoText marked disposable, unlike the clip region
		// and the drawing-callback geometries, and added to the list in native order.
		if (resultHandles != null && resultHandles.length > 0) {
			for (int i = 0; i < resultHandles.length; i++) {
				GeoText findGeoText = InternalGeoText
						.createInstance(resultHandles[i]);
				InternalHandleDisposable.setIsDisposable(findGeoText, true);
				testResult.add(findGeoText);
			}
			// The result is true only when at least one text was hit; an empty or null handle
			// array gives false.
			findGeo = true;
		}
		return findGeo;
	}

	/**
	 * 点文本的点选查询方法，查询是否被点选中。
	 * 
	 * @param pt
	 *            点击选中位置的二维点。
	 * @param tolerance
	 *            查询位置的容限值。
	 * @param resultExpression
	 *            用来查询结果的文本对象属性值应满足的条件。
	 * @param testResult
	 *            点选查询结果文本对象集合。不能为 null。
	 * @return 查询是否成功。true 表示成功，false 表示失败。
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 */
	public boolean hitTest(Point2D pt, double tolerance,
			String resultExpression, ArrayList<GeoText> testResult) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString(
							"hitTest(Point2D pt, double tolerance, String resultExpression, ArrayList<GeoText> testResult)",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new IllegalStateException(message);
		}
		// This overload requires a list and reports a null one with NullPointerException rather
		// than IllegalArgumentException.
		if (testResult == null) {
			String message = InternalResource.loadString("testResult",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new NullPointerException(message);
		}
		testResult.clear();
		if (tolerance < 0) {
			String message = InternalResource.loadString("tolerance",
					"Layer_InvalidTolerance",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// The map handle goes to the native hit test together with the point, the tolerance and
		// the caller's expression.
		long mapHandle = com.torrerio.data.InternalHandle.getHandle(m_map);
		long[] resultHandles = LayerNative.jni_GetGeoTextHitTest(getHandle(),
				pt.getX(), pt.getY(), tolerance, mapHandle, resultExpression);
		boolean findGeo = false;
		if (resultHandles != null && resultHandles.length > 0) {
			for (int i = 0; i < resultHandles.length; i++) {
				GeoText findGeoText = InternalGeoText
						.createInstance(resultHandles[i]);
				InternalHandleDisposable.setIsDisposable(findGeoText, true);
				testResult.add(findGeoText);
			}
			findGeo = true;
		}
		return findGeo;
	}

	/**
	 * 点组合对象的点选查询方法，查询是否被点选中。
	 * 
	 * @param pt
	 *            点击选中位置的二维点。
	 * @param tolerance
	 *            查询位置的容限值。
	 * @param resultExpression
	 *            用来查询结果的文本对象属性值应满足的条件。
	 * @param testResult
	 *            点选查询结果文本对象集合。
	 * @return 查询是否成功。true 表示成功，false 表示失败。
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 */
	public boolean hitTestGeoCompound(Point2D pt, double tolerance,
			String resultExpression, ArrayList<GeoCompound> testResult) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString(
							"hitTest(Point2D pt, double tolerance, String resultExpression, ArrayList<GeoText> testResult)",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new IllegalStateException(message);
		}
		// This has the same contract as the expression overload of hitTest, but results are
		// GeoCompound objects from the compound hit test.
		if (testResult == null) {
			String message = InternalResource.loadString("testResult",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new NullPointerException(message);
		}
		testResult.clear();
		if (tolerance < 0) {
			String message = InternalResource.loadString("tolerance",
					"Layer_InvalidTolerance",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		long mapHandle = com.torrerio.data.InternalHandle.getHandle(m_map);
		long[] resultHandles = LayerNative.jni_GetGeoCompoundHitTest(getHandle(),
				pt.getX(), pt.getY(), tolerance, mapHandle, resultExpression);
		boolean findGeo = false;
		if (resultHandles != null && resultHandles.length > 0) {
			for (int i = 0; i < resultHandles.length; i++) {
				GeoCompound findGeoCompound = InternalGeoCompound
						.createInstance(resultHandles[i]);
				InternalHandleDisposable.setIsDisposable(findGeoCompound, true);
				testResult.add(findGeoCompound);
			}
			findGeo = true;
		}
		return findGeo;
	}

	/**
	 * 判断点是否在图层的对象步长内。
	 * 
	 * @param point
	 *            二维点对象。
	 * @param tolerance
	 *            容差，以像素为单位。
	 * @return 图层对象中包含该点则返回包含该点的矢量几何对象的 Selection，否则为 null。
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 */
	public Selection hitTest(Point2D point, double tolerance) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"hitTest(Point2D point, double tolerance)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		Dataset dataset = getDataset();
		Selection sel = null;
		// Non-vector layers return null at once, without even checking the tolerance.
		if (InternalDataset.getIsVector(dataset)) {
			if (tolerance < 0) {
				String message = InternalResource.loadString("tolerance",
						"Layer_InvalidTolerance",
						"mapping_resources");
				throw new IllegalArgumentException(message);
			}
			long mapHandle = com.torrerio.data.InternalHandle.getHandle(m_map);
			long selectionHandle = LayerNative.jni_HitTest(getHandle(),
					point.getX(), point.getY(), tolerance, mapHandle);
			// A zero handle means no hit and gives null. A hit yields a new disposable Selection,
			// separate from the cached one returned by getSelection.
			if (selectionHandle != 0) {
				sel = new Selection(selectionHandle, this);
				InternalHandleDisposable.setIsDisposable(sel, true);
			}
		}
		return sel;
	}

	/**
	 * 根据比例尺判断图层内对象是否可见。
	 * 
	 * @param dScale
	 * @return 参见get/SetMaxVisibleScale、get/SetMinVisibleScale。
	 * @exception IllegalStateException
	 */
	public boolean isVisibleScale(double dScale) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"isVisibleScale(double dScale)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_IsVisibleScale(getHandle(), dScale);
	}

	/**
	 * 获取用于数据集制图表现的字段。
	 * 
	 * @return 字段名称。
	 */
	public String getRepresentationField() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getRepresentationField()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetRepresentationField(getHandle());
	}

	/**
	 * 设置用于数据集制图表现的字段。
	 * 
	 * @param value
	 *            字段名称。
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 */
	public void setRepresentationField(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setRepresentationField(String value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Whitespace-only names are rejected along with null and empty ones.
		if (value == null || value.trim().length() == 0) {
			String message = InternalResource.loadString("value",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		LayerNative.jni_SetRepresentationField(getHandle(), value);
	}

	/**
	 * 获取一个布尔值，该值指示是否启用关联标签属性。 该类的使用方式相对 Theme 类稍简单，但效果不是很好。
	 * 
	 * @return 启用关联标签属性。
	 * @exception IllegalStateException
	 */
	public boolean isRepresentationEnabled() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"isRepresentationEnabled()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_IsRepresentationEnabled(getHandle());
	}

	/**
	 * 设置一个布尔值，该值指示是否启用关联标签属性。 该类的使用方式相对 Theme 类稍简单，但效果不是很好。
	 * 
	 * @param value
	 *            启用关联标签属性。
	 * @exception IllegalStateException
	 */
	public void setRepresentationEnabled(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setRepresentationEnabled(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_SetRepresentationEnabled(getHandle(), value);
	}

	/**
	 * 将专题图层转换为 CAD 数据集的数据。
	 * 
	 * @param datasource
	 *            CAD 数据集的数据文件。
	 * @param datasetName
	 *            数据集的名称。
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 * @return
	 */
	public DatasetVector themeToDatasetVector(Datasource datasource,
			String datasetName) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"themeToDatasetVector(Datasource datasource, String datasetName)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		if (datasource == null) {
			String message = InternalResource.loadString("datasource",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		if (com.torrerio.data.InternalHandle.getHandle(datasource) == 0) {
			String message = InternalResource.loadString("datasource",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// The target name must be available in the datasource before anything is created.
		if (!datasource.getDatasets().isAvailableDatasetName(datasetName)) {
			String message = InternalResource.loadString("datasetName",
					"Layer_ArgumentOfDatasetNameIsIllegal",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		DatasetVector dataset = null;
		try {
			m_lock.lock();
			// Without a theme nothing is created and null is returned.
			if (this.getTheme() != null) {
				DatasetVectorInfo info = new DatasetVectorInfo(datasetName,
						DatasetType.CAD);
				dataset = datasource.getDatasets().create(info);
				long datasetHandle = com.torrerio.data.InternalHandle.getHandle(dataset);
				long mapHandle = InternalHandle.getHandle(m_map);

				// A map whose view bounds equal the all-zero rectangle gets the layer dataset's
				// bounds as its view. This change is kept after the method returns.
				if (m_map.getViewBounds().equals(
						new com.torrerio.data.Rectangle2D(0, 0, 0, 0))) {
					m_map.setViewBounds(this.getDataset().getBounds());
				}
				double originalWidth = m_map.getImageSize().getWidth();
				double originalHeight = m_map.getImageSize().getHeight();

				// When both image dimensions are below 2 pixels, for example 0 by 0, the map is
				// drawn at 256 by 256 for the conversion. Otherwise the current size is set again.
				if (originalWidth < 2 && originalHeight < 2) {
					m_map.setImageSize(new Dimension(256, 256));
				} else {
					m_map.setImageSize(new Dimension((int) originalWidth,
							(int) originalHeight));
				}
				boolean result = false;
				if (datasetHandle != 0 && mapHandle != 0) {
					result = LayerNative.jni_ThemeToDatasetVector(
							this.getHandle(), datasetHandle, mapHandle);
				}
				// When the native conversion fails or a handle is zero, the newly created dataset
				// is deleted and null is returned.
				if (!result) {
					datasource.getDatasets().delete(datasetName);
					dataset = null;
				}
				// The map's image size is restored to the values read before the conversion.
				m_map.setImageSize(new Dimension((int) originalWidth,
						(int) originalHeight));
			}
		} finally {
			m_lock.unlock();
		}
		return dataset;
	}

	/**
	 * 将当前专题图层符号转化成几何对象。
	 * 
	 * @param recordset
	 *            打开图层对应数据集的记录集。
	 * @return 由专题图层符号转换得到的几何对象的数组。
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 */
	@Deprecated
	public Geometry[] themeSymbolsToGeometrys(Recordset recordset) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"themeSymbolsToGeometrys(Recordset recordset)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		if (recordset == null) {
			String message = InternalResource.loadString("recordset",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		long recordsetHandle = com.torrerio.data.InternalHandle.getHandle(recordset);
		if (recordsetHandle == 0) {
			String message = InternalResource.loadString("recordset",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// The layer's map must still be live, because its handle goes to native code.
		long mapHandle = InternalHandle.getHandle(m_map);
		if (mapHandle == 0) {
			String message = InternalResource.loadString("map",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		long[] geometrysHandle = LayerNative.jni_ThemeSymbolsToGeometrys(
				getHandle(), recordsetHandle, mapHandle);
		// Native code returns one handle per geometry, and each one is wrapped in the same order.
		int geometrysCount = geometrysHandle.length;
		Geometry[] geometrys = new Geometry[geometrysCount];
		for (int i = 0; i < geometrysCount; i++) {
			geometrys[i] = InternalGeometry.createInstance(geometrysHandle[i]);
		}
		// 确保recordset在方法调用过程中不被释放,这个函数必须放在参数的最后一次使用之后
		InternalHandleDisposable.makeSureNativeObjectLive(recordset);
		return geometrys;
	}

	/**
	 * 将当前专题图层符号转化成几何对象。
	 * 
	 * @param recordset
	 *            打开图层对应数据集的记录集。
	 * @return 由专题图层符号转换得到的几何对象的数组。
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 */
	public Geometry[] themeSymbolsToGeometries(Recordset recordset) {
		// This delegates to the deprecated spelling so both names share one implementation.
		return themeSymbolsToGeometrys(recordset);
	}

	/**
	 * 获取图层是否被释放。
	 * 
	 * @return 如果图层的句柄值为0，则返回 true，表明这个图层已经被释放，否则返回false。
	 */
	@Deprecated
	public boolean isDiposed() {
		return this.isDisposed();
	}

	/**
	 * 获取图层是否被释放。
	 * 
	 * @return 如果图层的句柄值为0，则返回 true，表明这个图层已经被释放，否则返回false。
	 */
	public boolean isDisposed() {
		// A layer counts as disposed exactly when its handle is zero, which is the state
		// clearHandle leaves behind.
		boolean isDisposed = false;
		if (getHandle() == 0) {
			isDisposed = true;
		}
		return isDisposed;
	}

	@Override
	protected void clearHandle() {
		// Runs under the map lock, so m_lock must already be set. Cached wrappers are released
		// first, then the owner references are dropped, the event handle is deleted, and the layer
		// handle is zeroed.
		m_lock.lock();
		if (m_selection != null) {
			m_selection.clearHandle();
			m_selection = null;
		}
		if (m_queryParameter != null) {
			InternalQueryParameter.clearHandle(m_queryParameter);
			m_queryParameter = null;
		}
		if (m_layerSetting != null) {
			m_layerSetting.clearHandle();
			m_layerSetting = null;
		}
		// The dataset reference is only dropped; its handle is not cleared here.
		if (m_dataset != null) {
			m_dataset = null;
		}
		if (m_theme != null) {
			m_theme.clearHandle();
			m_theme = null;
		}
		m_layers = null;
		m_map = null;
		// The zero check keeps the native event handle from being deleted twice.
		if (this.m_selfEventHandle != 0) {
			LayerNative.jni_DeleteSelfEventHandle(this.m_selfEventHandle);
			m_selfEventHandle = 0;
		}
		if (m_clipRegion != null) {
			InternalGeoRegion.clearHandle(m_clipRegion);
			m_clipRegion = null;
		}
		this.setHandle(0);
		// The field filter's handle is cleared after the layer handle is zeroed, and the filter
		// object stays cached in m_fieldFilter.
		if (m_fieldFilter != null) {
			m_fieldFilter.clearHandle();
		}
		m_lock.unlock();
	}

	void reset() {
		// Forwards to native code without a disposed check.
		LayerNative.jni_Reset(this.getHandle());
	}

	/**
	 * 添加要素绘制事件监听器。
	 * 
	 * @param l
	 */
	public synchronized void addElementDrawingListener(ElementDrawingListener l) {
		if (m_elementDrawingListeners == null) {
			m_elementDrawingListeners = new Vector();
		}
		// The native callback is registered only when the first listener arrives, so one
		// registration serves all listeners.
		if (m_elementDrawingListeners.isEmpty()) {
			LayerNative.jni_RegisterElementDrawingCallBack(this.getHandle(),
					m_selfEventHandle);
		}
		if (!m_elementDrawingListeners.contains(l)) {
			// New listeners go to index 0, and fireElementDrawing walks from the end. For example,
			// adding A then B stores [B, A], and firing calls A first, then B.
			m_elementDrawingListeners.insertElementAt(l, 0);
		}
	}

	/**
	 * 移除要素绘制事件监听器。
	 * 
	 * @param l
	 */
	public synchronized void removeElementDrawingListener(
			ElementDrawingListener l) {
		if (m_elementDrawingListeners != null
				&& m_elementDrawingListeners.contains(l)) {
			m_elementDrawingListeners.remove(l);
		}
		// Unregistration happens whenever the list is missing or empty after removal, even if no
		// listener was ever added.
		if (m_elementDrawingListeners == null || m_elementDrawingListeners.isEmpty()) {
			LayerNative.jni_UnRegisterElementDrawingCallBack(this.getHandle(),
					m_selfEventHandle);
		}
	}

	/**
	 * 要素绘制事件发生后，该方法被调用。
	 * 
	 * @param e
	 * @category 事件
	 */
	protected void fireElementDrawing(ElementDrawingEvent e) {
		if (m_elementDrawingListeners != null) {
			Vector v = m_elementDrawingListeners;
			int count = v.size();
			// Walking backward over the head-inserted list calls listeners in the order they were
			// added.
			for (int i = count - 1; i >= 0; i--) {
				((ElementDrawingListener) v.elementAt(i)).elementDrawing(e);
			}
		}
	}

	/**
	 * 增加图层名称改变事件监听器。
	 * 
	 * @param l
	 * 
	 * @category 事件
	 */
	@Deprecated
	public synchronized void addCaptionChangedListener(
			LayerCaptionChangedListener l) {
		// The older listener lists are created on first use and skip duplicates, so one listener
		// is notified once per event.
		if (m_layerCaptionChangedListener == null) {
			m_layerCaptionChangedListener = new Vector();
		}
		if (!m_layerCaptionChangedListener.contains(l)) {
			m_layerCaptionChangedListener.add(l);
		}
	}

	/**
	 * 移除图层名称改变事件监听器。
	 * 
	 * @param l
	 * 
	 * @category 事件
	 */
	@Deprecated
	public synchronized void removeCaptionChangedListener(
			LayerCaptionChangedListener l) {
		if (m_layerCaptionChangedListener != null
				&& m_layerCaptionChangedListener.contains(l)) {
			m_layerCaptionChangedListener.remove(l);
		}
	}

	/**
	 * 当图层名称改变事件发生后，该方法将被调用。
	 * 
	 * @param e
	 * 
	 * @category 事件
	 */
	@Deprecated
	protected void fireCaptionChanged(LayerCaptionChangedEvent e) {
		if (m_layerCaptionChangedListener != null) {
			Vector v = m_layerCaptionChangedListener;
			int count = v.size();
			// Listeners are appended, and this forward loop calls them in the order they were
			// added.
			for (int i = 0; i < count; i++) {
				((LayerCaptionChangedListener) v.elementAt(i))
						.captionChanged(e);
			}
		}
	}

	/**
	 * 添加图层可选择状态改变事件监听器。
	 * 
	 * @param l
	 * @category 事件
	 */
	@Deprecated
	public synchronized void addSelectableChangedListener(
			LayerSelectableChangedListener l) {
		// This follows the same lazy-creation and duplicate-skipping pattern as the caption
		// listeners.
		if (m_layerSelectableChangedListener == null) {
			m_layerSelectableChangedListener = new Vector();
		}
		if (!m_layerSelectableChangedListener.contains(l)) {
			m_layerSelectableChangedListener.add(l);
		}
	}

	/**
	 * 移除图层可选择状态改变事件监听器。
	 * 
	 * @param l
	 * @category 事件
	 */
	@Deprecated
	public synchronized void removeSelectableChangedListener(
			LayerSelectableChangedListener l) {
		if (m_layerSelectableChangedListener != null
				&& m_layerSelectableChangedListener.contains(l)) {
			m_layerSelectableChangedListener.remove(l);
		}
	}

	/**
	 * 当图层可选择状态改变事件发生后，该方法将被调用。
	 * 
	 * @param e
	 * @category 事件
	 */
	@Deprecated
	protected void fireSelectableChanged(LayerSelectableChangedEvent e) {
		// Listeners are called in the order they were added.
		if (m_layerSelectableChangedListener != null) {
			Vector v = m_layerSelectableChangedListener;
			int count = v.size();
			for (int i = 0; i < count; i++) {
				((LayerSelectableChangedListener) v.elementAt(i))
						.selectableChanged(e);
			}
		}
	}

	/**
	 * 添加图层可编辑状态改变事件监听器。
	 * 
	 * @param l
	 * @category 事件
	 */
	@Deprecated
	public synchronized void addEditableChangedListener(
			LayerEditableChangedListener l) {
		// This follows the same lazy-creation and duplicate-skipping pattern as the caption
		// listeners.
		if (m_layerEditableChangedListener == null) {
			m_layerEditableChangedListener = new Vector();
		}
		if (!m_layerEditableChangedListener.contains(l)) {
			m_layerEditableChangedListener.add(l);
		}
	}

	/**
	 * 移除图层可编辑状态改变事件监听器。
	 * 
	 * @param l
	 * @category 事件
	 */
	@Deprecated
	public synchronized void removeEditableChangedListener(
			LayerEditableChangedListener l) {
		if (m_layerEditableChangedListener != null
				&& m_layerEditableChangedListener.contains(l)) {
			m_layerEditableChangedListener.remove(l);
		}
	}

	/**
	 * 当图层可编辑状态改变事件发生后，该方法将被调用。
	 * 
	 * @param e
	 * @category 事件
	 */
	@Deprecated
	protected void fireEditableChanged(LayerEditableChangedEvent e) {
		if (m_layerEditableChangedListener != null) {
			Vector v = m_layerEditableChangedListener;
			int count = v.size();
			for (int i = 0; i < count; i++) {
				((LayerEditableChangedListener) v.elementAt(i))
						.editableChanged(e);
			}
		}
	}

	/**
	 * 添加图层可视化状态改变事件监听器。
	 * 
	 * @param l
	 * @category 事件
	 */
	@Deprecated
	public synchronized void addVisibleChangedListener(
			LayerVisibleChangedListener l) {
		// This follows the same lazy-creation and duplicate-skipping pattern as the caption
		// listeners.
		if (m_layerVisibleChangedListener == null) {
			m_layerVisibleChangedListener = new Vector();
		}
		if (!m_layerVisibleChangedListener.contains(l)) {
			m_layerVisibleChangedListener.add(l);
		}
	}

	/**
	 * 移除图层可视化状态改变事件监听器。
	 * 
	 * @param l
	 * @category 事件
	 */
	@Deprecated
	public synchronized void removeVisibleChangedListener(
			LayerVisibleChangedListener l) {
		if (m_layerVisibleChangedListener != null
				&& m_layerVisibleChangedListener.contains(l)) {
			m_layerVisibleChangedListener.remove(l);
		}
	}

	/**
	 * 当图层可视化状态改变事件发生后，该方法将被调用。
	 * 
	 * @param e
	 * @category 事件
	 */
	@Deprecated
	protected void fireVisibleChanged(LayerVisibleChangedEvent e) {
		if (m_layerVisibleChangedListener != null) {
			Vector v = m_layerVisibleChangedListener;
			int count = v.size();
			for (int i = 0; i < count; i++) {
				((LayerVisibleChangedListener) v.elementAt(i))
						.visibleChanged(e);
			}
		}
	}

	/**
	 * 添加图层可捕捉状态改变事件监听器。
	 * 
	 * @param l
	 * @category 事件
	 */
	@Deprecated
	public synchronized void addSnapableChangedListener(
			LayerSnapableChangedListener l) {
		// This follows the same lazy-creation and duplicate-skipping pattern as the caption
		// listeners.
		if (m_layerSnapableChangedListener == null) {
			m_layerSnapableChangedListener = new Vector();
		}
		if (!m_layerSnapableChangedListener.contains(l)) {
			m_layerSnapableChangedListener.add(l);
		}
	}

	/**
	 * 移除图层可捕捉状态改变事件监听器。
	 * 
	 * @param l
	 * @category 事件
	 */
	@Deprecated
	public synchronized void removeSnapableChangedListener(
			LayerSnapableChangedListener l) {
		if (m_layerSnapableChangedListener != null
				&& m_layerSnapableChangedListener.contains(l)) {
			m_layerSnapableChangedListener.remove(l);
		}
	}

	/**
	 * 当图层可捕捉状态发生改变后，该方法将被调用。
	 * 
	 * @param e
	 * @category 事件
	 */
	@Deprecated
	protected void fireSnapableChanged(LayerSnapableChangedEvent e) {
		// Listeners are called in the order they were added.
		if (m_layerSnapableChangedListener != null) {
			Vector v = m_layerSnapableChangedListener;
			int count = v.size();
			for (int i = 0; i < count; i++) {
				((LayerSnapableChangedListener) v.elementAt(i))
						.snapableChanged(e);
			}
		}
	}

	/**
	 * Static entry point for native drawing code, which passes the layer registered through the
	 * self event handle. Zero handles leave the matching event fields null.
	 */
	@SuppressWarnings("unused")
	static void elementDrawingCallBack(Layer layer, long geometryHandle,
			Object[] objArray, long prjCoordSysTransHandle, long cancelHandle) {
		if (layer != null) {
			Geometry geometry = null;
			// The element's geometry is wrapped and marked as not disposable on the Java side.
			if (geometryHandle != 0) {
				geometry = InternalGeometry.createInstance(geometryHandle);
				InternalHandleDisposable.setIsDisposable(geometry, false);
			}
			GeoCompound geoThemeGraphics = null;
			// The handle named prjCoordSysTransHandle is wrapped as a GeoCompound and passed to
			// the event as the theme graphics.
			if (prjCoordSysTransHandle != 0) {
				geoThemeGraphics = InternalGeoCompound
						.createInstance(prjCoordSysTransHandle);
				InternalHandleDisposable.setIsDisposable(geoThemeGraphics, false);
			}
			// The cancel flag starts false and is read from native memory only when a cancel
			// handle is supplied.
			Boolean cancel = false;
			if (cancelHandle != 0)
				cancel = InternalToolkitMapping
						.getHandleBooleanValue(cancelHandle);
			// 创建事件对象
			ElementDrawingEvent e = new ElementDrawingEvent(layer,
					geoThemeGraphics, geometry, objArray, cancel);
			// Listeners run synchronously here and may change the event's cancel flag.
			layer.fireElementDrawing(e);// 事件触发

			// The listeners' final cancel decision is written back, so native code sees any change
			// made through the event.
			if (cancelHandle != 0)
				InternalToolkitMapping.setHandleBooleanValue(cancelHandle,
						e.getCancel());
		}
	}

	/**
	 * 获取一个布尔值，这个属性为true的时候表示当前图层会进行切割处理。
	 * 
	 * @return 一个布尔值，这个属性为true的时候表示当前图层会进行切割处理。
	 * @exception IllegalStateException
	 */
	public boolean isCrossroadOptimized() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"isCrossroadOptimized()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_IsCrossroadOptimized(getHandle());
	}

	/**
	 * 设置一个布尔值，这个属性false的时候表示当前图层不会进行切割处理，这样渲染速度会快一些
	 * 
	 * @param value
	 *            参考Layer.isCrossroadOptimized()
	 * @exception IllegalStateException
	 */
	public void setCrossroadOptimized(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setCrossroadOptimized(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_SetCrossroadOptimized(getHandle(), value);
	}

	/**
	 * 设置图层的外部信息。
	 * 
	 * @param value
	 *            外部信息。
	 * @exception IllegalStateException
	 */
	public void setExternalInfo(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setExternalInfo(String value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// The value is passed through without a null or length check.
		LayerNative.jni_SetExternalInfo(getHandle(), value);
	}

	/**
	 * 获取图层的外部信息。
	 * 
	 * @return 图层的外部信息。
	 * @exception IllegalStateException
	 */
	public String getExternalInfo() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getExternalInfo()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetExternalInfo(getHandle());
	}

	/**
	 * 获取图层的父级图层组。
	 * 
	 * @return 图层的父级图层组。如果返回值为空，表示当前图层未被添加到图层组内。
	 * @exception IllegalStateException
	 */
	public LayerGroup getParentGroup() {
		if (this.getHandle() == 0) {
			String message = InternalResource
					.loadString(
							"getParentGroup()",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Returns the field set by setParentGroup; native code is not consulted.
		return m_parentGroup;
	}

	/**
	 * 获取图层的父级图层快照对象。
	 * 
	 * @return 图层的父级图层快照对象。如果返回值为空，表示当前图层未被添加到图层快照内。
	 * @exception IllegalStateException
	 */
	public LayerSnapshot getParentSnapshot() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getParentSnapshot()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return this.m_parentSnapshot;
	}

	/**
	 * Package-level setter; the caller must keep it consistent with the group's own membership,
	 * because nothing here checks it.
	 */
	void setParentGroup(LayerGroup value) {
		this.m_parentGroup = value;
	}
	
	void setParentSnapshot(LayerSnapshot value) {
		this.m_parentSnapshot = value;
	}

	/**
	 * 设置控制当前图层显示属性的图层。
	 * 
	 * @param layer
	 *            控制当前图层显示属性的图层。
	 * @return 设置是否成功。
	 * @exception IllegalStateException
	 */
	public boolean setDisplayControledLayer(Layer layer) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"setDisplayControledLayer(Layer layer)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		boolean result = true;
		// Null clears the link by passing a zero handle to native code.
		if (layer != null) {
			result = LayerNative.jni_SetDisplayControledLayer(getHandle(),
					layer.getHandle());
		} else {
			result = LayerNative.jni_SetDisplayControledLayer(getHandle(), 0);
		}
		// The cache is updated whatever the native result, so the getter returns this layer even
		// if the native call reported failure.
		m_displayControledLayer = layer;
		return result;
	}

	/**
	 * 获取控制当前图层显示属性的图层。
	 * 
	 * @return 控制当前图层显示属性的图层。
	 * @exception IllegalStateException
	 */
	public Layer getDisplayControledLayer() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getDisplayControledLayer()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// A native link with no cached layer is resolved by handle through m_layers. If no layer
		// matches, the result stays null and is looked up again next time.
		if (m_displayControledLayer == null) {
			long doLayerHandle = LayerNative
					.jni_GetDisplayControledLayer(getHandle());
			if (doLayerHandle != 0) {
				m_displayControledLayer = m_layers.findLayer(doLayerHandle);
			}
		}
		return m_displayControledLayer;
	}

	/**
	 * 根据图层名称获取图层。
	 * 
	 * @param layerName
	 *            图层名称。
	 * @return 图层对象。
	 */
	public Layer findLayer(String layerName) {
		// A plain layer matches only itself. The comparison uses equals, so it is case-sensitive.
		if (this.getName().equals(layerName)) {
			return this;
		} else {

			return null;
		}
	}

	/**
	 * 根据图层的句柄，返回图层。
	 * 
	 * @param layerhandle
	 *            图层的句柄。
	 * @return 图层。
	 */
	Layer findLayer(long layerhandle) {
		// Matches only when the given handle equals this layer's own handle.
		if (this.getHandle() == layerhandle) {
			return this;
		} else {

			return null;
		}
	}

	/**
	 * 以图层中某个字段的值来过滤显示图层对象。
	 * 
	 * @return 图层字段值过滤器。
	 * @exception IllegalStateException
	 */
	public FieldValuesDisplayFilter getFieldValuesDisplayFilter() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getFieldValuesDisplayFilter()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Created once from the layer handle and returned on each later call.
		if (this.m_fieldFilter == null) {
			m_fieldFilter = new FieldValuesDisplayFilter(this.getHandle());
		}
		return this.m_fieldFilter;
	}

	/**
	 * 获取图层的子类型，用于 Layer 类中区分不同类型图层的属性。
	 * 
	 * @return 图层的子类型，在 Layer 类中可根据该属性区分图层的类型。
	 * @exception IllegalStateException
	 */
	public LayerType getSubLayerType() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getSubLayerType()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// The native integer is mapped to a LayerType with InternalEnum.parseUGCValue.
		int layerType = LayerNative.jni_GetSubType(getHandle());
		return (LayerType) InternalEnum.parseUGCValue(LayerType.class, layerType);
	}

	void getContainedLayers(ArrayList<Layer> allLayers, boolean isVisibleOnly) {
		// Adds this layer when the visibility filter is off or the layer is visible; allLayers
		// must be non-null.
		if (!isVisibleOnly || this.isVisible()) {
			allLayers.add(this);
		}
	}

	/**
	 * 获取图层的用户扩展自定义属性值。 这个为其它属性获取和设置不适用的时候使用,用户可以采用这种方式在外部来扩展一些属性。
	 * 内部会存在一个对内外属性相互转化的处理机制，使用起来可能会因为一些特性而导致一些结果，所以需要注意一些边界问题。
	 * 边界问题：如果设置的值类型为double的时候，在文件系统与获取属性的时候可能有精度损失
	 * 注意：外面设置的值需要符合ugc当中的类型，并且所占字节大小需要小于500个字节
	 * 
	 * 具体返回值会为以下类型:int,double,string,boolean,byte,long,short,float
	 * C# byte sbyte没有对应的对象类型, Java中只有Byte对象 可以把sbyte的值装箱为Int 返回值为
	 * C#Color 对应 java里的Color对象
	 * 
	 * @return 获取图层的用户扩展自定义属性值
	 */
	public java.util.Map<String, Object> getExtensionUserInfo() {
		if (this.getHandle() == 0) {
			String message = InternalResource
					.loadString(
							"getExtensionUserInfo()",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new IllegalStateException(message);
		}

		// When there are no entries, the result is null rather than an empty map.
		int count = LayerNative.jni_GetExtensionUserInfoCount(getHandle());
		java.util.Map<String, Object> userInfo = null;
		if (count > 0) {
			String[] userKyes = new String[count];
			String[] userValues = new String[count];

			LayerNative.jni_GetExtensionUserInfo(getHandle(), userKyes,
					userValues);

			userInfo = new HashMap<String, Object>();
			Object valueObj = null;
			for (int i = 0; i < count; i++) {
				String key = userKyes[i];
				String value = userValues[i];
				// Keys carry their type after the first colon, and the whole key, suffix included,
				// becomes the map key. For example, key "depth:Double" with value "2.5" puts 2.5
				// as a Double under "depth:Double". Keys with no colon are skipped.
				int separatorIndex = key.indexOf(":");
				if (separatorIndex >= 0) {
					String type = key.substring(separatorIndex + 1);
					if (type.equalsIgnoreCase("Int32")
							|| type.equalsIgnoreCase("int")) {
						valueObj = Integer.parseInt(value);
					} else if (type.equalsIgnoreCase("Double")) {
						valueObj = Double.parseDouble(value);
					} else if (type.equalsIgnoreCase("String")) {
						valueObj = value;
					} else if (type.equalsIgnoreCase("Boolean")) {
						valueObj = Boolean.parseBoolean(value);
					} else if (type.equalsIgnoreCase("Byte")) {
						valueObj = Byte.parseByte(value);
					} else if (type.equalsIgnoreCase("Color")) {
						// Color values are parsed as a single decimal int and passed to the
						// java.awt.Color int constructor. A malformed number throws
						// NumberFormatException.
						valueObj = new java.awt.Color(Integer.parseInt(value));
					} else if (type.equalsIgnoreCase("Int64")) {
						valueObj = Long.parseLong(value);
					} else if (type.equalsIgnoreCase("Int16")) {
						valueObj = Short.parseShort(value);
					} else if (type.equalsIgnoreCase("Single")) {
						// "Single" values are returned as Double, not Float.
						valueObj = Double.parseDouble(value);
					}
					userInfo.put(key, valueObj);
				}
			}
		}

		return userInfo;
	}

	/**
	 * 设置图层的有关自定义属性值。 这个为其它属性获取和设置不适用的时候使用,用户可以采用这种方式在外部来扩展一些属性。
	 * 内部会存在一个对内外属性相互转化的处理机制，使用起来可能会因为一些特性而导致一些结果，所以需要注意一些边界问题。 边界问题：本方法设置的值类型统一为double
	 * 注意：外面设置的值需要符合ugc当中的类型，并且所占字节大小需要小于500个字节
	 * 
	 * @param tags
	 *            图层自定义属性的字典。 ，可以根据需要设置，如求平均池值，冰雪值等
	 */
	public void setExtensionUserInfo(java.util.Map<String, Object> tags) {
		if (this.getHandle() == 0) {
			String message = InternalResource
					.loadString(
							"setExtensionUserInfo(java.util.Map<String, String> map)",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new IllegalStateException(message);
		}

		// Null sends null key and value arrays to native code.
		if (tags == null) {
			LayerNative.jni_SetExtensionUserInfo(getHandle(), null, null);
		} else {
			Object[] keys = tags.keySet().toArray();
			int count = keys.length;

			String valueStrDataNameArr[] = new String[count];
			String[] valueStrValArr = new String[count];
			// Both keys and values are cast to String, so a non-String value such as an Integer
			// throws ClassCastException even though the map is typed with Object values.
			for (int i = 0; i < count; i++) {
				valueStrDataNameArr[i] = (String) keys[i];
				valueStrValArr[i] = (String) tags.get(valueStrDataNameArr[i]
						.toString());
			}

			LayerNative.jni_SetExtensionUserInfo(getHandle(),
					valueStrDataNameArr, valueStrValArr);
		}
	}
	
	/**
	 * 通过输入的xml字符串设置图层的属性。
	 * 
	 * @param xml
	 *            包含图层属性信息的XML字符串。
	 * @return 返回设置图层的属性是否成功
	 */
	public boolean fromXML(String xml) {
		if (this.getHandle() == 0) {
			String message = InternalResource
					.loadString(
							"setExtensionUserInfo(java.util.Map<String, String> map)",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new IllegalStateException(message);
		}

		if (xml == null || xml.trim().length() == 0) {
			String message = InternalResource.loadString("value",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// Returns the native success flag unchanged; the XML must be non-blank.
		boolean result = LayerNative.jni_FromXML(getHandle(), xml);
		if (result) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将图层的属性输出成xml字符串。
	 * 
	 * @return 返回转换后输出的xml字符串。
	 */
	public String toXML() {
		if (this.getHandle() == 0) {
			String message = InternalResource
					.loadString(
							"setExtensionUserInfo(java.util.Map<String, String> map)",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new IllegalStateException(message);
		}

		if (this.isDisposed()) {
			String message = InternalResource.loadString(
					"Layer_AddLayerToLayersFirst)",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		return LayerNative.jni_ToXML(this.getHandle());
	}
	
	/**
	 * Static lookup by raw handle, with no disposed check, so the handle must be live.
	 */
	public static LayerType getSubType(long layerHndle) {
		int layerType = LayerNative.jni_GetSubType(layerHndle);
		return (LayerType) InternalEnum.parseUGCValue(LayerType.class, layerType);
	}
	
	public int addGridFunction(GridFunctionType type, java.util.Map<String,String> args) {
		if (this.getHandle() == 0) {
			String message = InternalResource
					.loadString(
							"addGridFunction(GridFunctionType type, java.util.Map<String, String> args)",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new IllegalStateException(message);
		}
		
		// With no arguments, null key and value arrays are passed to native code.
		if (args == null || args.isEmpty()) {
			return LayerNative.jni_AddGridFunction(this.getHandle(), type.value(), null, null);
		}
		String[] argsKeys = new String[args.size()];
		String[] argsVlues = new String[args.size()];
		
		// Keys and values are copied in two separate passes. Pairing index i relies on keySet and
		// values iterating in matching order, as the standard JDK map classes do.
		args.keySet().toArray(argsKeys);
		args.values().toArray(argsVlues);
		return LayerNative.jni_AddGridFunction(this.getHandle(), type.value(), argsKeys, argsVlues);
	}
	
	public void removeGridFunction(int index) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"removeGridFunction(int index)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_RemoveGridFunction(this.getHandle(), index);
	}
	
	public GridFunctionType getGridFunctionType(int index) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getGridFunctionType(int index)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		int value = LayerNative.jni_GetGridFunctionType(this.getHandle(), index);
		return new GridFunctionType(value, value);
	}
	
	public java.util.Map<String, String> getGridFunctionArgs(int index) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getGridFunctionArgs(int index)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		
		// Unlike getExtensionUserInfo, this returns an empty map rather than null when the
		// function has no arguments.
		java.util.Map<String, String> args = new HashMap<String, String>();
		int count = LayerNative.jni_GetGridFunctionArgsCount(this.getHandle(), index);
		if (count > 0) {
			String[] argsKeys = new String[count];
			String[] argsVlues = new String[count];
			
			LayerNative.jni_GetGridFunctionArgs(this.getHandle(), index, argsKeys, argsVlues);
			
			for (int i = 0; i < count; i++) {
				args.put(argsKeys[i], argsVlues[i]);
			}
		}
		return args;
	}
	
	public int getGridFunctonCount() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getGridFunctonCount()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetGridFunctonCount(this.getHandle());
	}
	
	public boolean IsTimeFilterEnable() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"IsTimeFilterEnable()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_IsTimeFilterEnable(this.getHandle());
	}

	public void setTimeFilterEnable(boolean bEnable) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"setTimeFilterEnable(boolean bEnable)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_SetTimeFilterEnable(this.getHandle(), bEnable);
	}

	public String getTimeStartField() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getTimeStartField()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetStartTimeField(this.getHandle());
	}

	public void setTimeStartField(String strField) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"setTimeStartField(String strField)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_SetStartTimeField(this.getHandle(), strField);
	}

	public String getTimeEndField() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getTimeEndField()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetEndTimeField(this.getHandle());
	}

	public void setTimeEndField(String strField) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"setTimeEndField(String strField)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_SetEndTimeField(this.getHandle(), strField);
	}
	
	public Date getTimeFilterStarting() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getTimeFilterStarting()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// The native time text is expected as a date and a time separated by a space, with '-'
		// between the date parts and ':' between the time parts. Any other shape throws an index
		// or NumberFormatException.
		String strTime = LayerNative.jni_GetStartFilterTime(this.getHandle()).trim();
		String[] strTimeArrays = strTime.split(" ");
		String[] strDateArrays = strTimeArrays[0].trim().split("-");
		String[] strTimeArrays2 =strTimeArrays[1].trim().split(":");
		int year = Integer.parseInt(strDateArrays[0]);
		int month = Integer.parseInt(strDateArrays[1]);
		int date = Integer.parseInt(strDateArrays[2]);
		int hours = Integer.parseInt(strTimeArrays2[0]);
		int minutes = Integer.parseInt(strTimeArrays2[1]);
		int seconds = Integer.parseInt(strTimeArrays2[2]);
		// The deprecated Date constructor takes years counted from 1900 and zero-based months in
		// the local time zone. For example, a month field of 03 becomes month index 2.
		return new Date(year-1900,month - 1,date,hours,minutes,seconds);
	}
	
	public void setTimeFilterStarting(Date startTime) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"setTimeFilterStarting(Date startTime)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
        // %tY-%tm-%td %tT writes four-digit year, two-digit month and day, and HH:MM:SS, which
        // matches the format getTimeFilterStarting parses.
        String strStartTime = String.format("%1$tY-%1$tm-%1$td %1$tT",startTime);
        LayerNative.jni_SetStartFilterTime(this.getHandle(),strStartTime);
	}
	
	public Date getTimeFilterEnding() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getTimeFilterEnding()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		String strTime = LayerNative.jni_GetEndFilterTime(this.getHandle()).trim();
		String[] strTimeArrays = strTime.split(" ");
		String[] strDateArrays = strTimeArrays[0].trim().split("-");
		String[] strTimeArrays2 =strTimeArrays[1].trim().split(":");
		int year = Integer.parseInt(strDateArrays[0]);
		int month = Integer.parseInt(strDateArrays[1]);
		int date = Integer.parseInt(strDateArrays[2]);
		int hours = Integer.parseInt(strTimeArrays2[0]);
		int minutes = Integer.parseInt(strTimeArrays2[1]);
		int seconds = Integer.parseInt(strTimeArrays2[2]);
		return new Date(year-1900,month - 1,date,hours,minutes,seconds);
	}
	
	public void setTimeFilterEnding(Date endTime) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"setTimeFilterEnding(Date endTime)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
        // Uses the same format as the start time, so getTimeFilterEnding can parse it back.
        String strEndTime = String.format("%1$tY-%1$tm-%1$td %1$tT",endTime);
        LayerNative.jni_SetEndFilterTime(this.getHandle(),strEndTime);
	}

	public TimeSpan getTimeStepInterval() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getTimeStepInterval()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		TimeSpan ts = new TimeSpan();
		// The native long is copied into a new TimeSpan on each call.
		ts.setTimeSpan(LayerNative.jni_GetTimeStep(this.getHandle()));
		return ts;
	}

	public void setTimeStepInterval(TimeSpan timeSpan) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"setTimeStepInterval(TimeSpan timeSpan)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// The interval is read as a long from the TimeSpan and passed to native code; the timeSpan
		// must be non-null.
		long interval = timeSpan.getTimeSpan();
		LayerNative.jni_SetTimeStep(this.getHandle(), interval);
	}
	
	public void setSwipeEnabled(Boolean value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"setSwipeEnabled",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// The boxed flag is passed straight to native code.
		LayerNative.jni_SetSwipeEnabled(this.getHandle(), value);
	}
	
	public Boolean isSwipeEnabled() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"isSwipeEnabled",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_IsSwipeEnabled(this.getHandle());
	}
	
	
	public void setDeduplicateEnabled(Boolean value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"setDeduplicateEnabled",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_SetDeduplicateEnabled(this.getHandle(), value);
	}
	
	public Boolean isDeduplicateEnabled() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"isDeduplicateEnabled",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_IsDeduplicateEnabled(this.getHandle());
	}
	
	/**
	 * No range check is made here, unlike the visible-scale setters.
	 */
	public void setDeduplicateTolerance(double value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"setDeduplicateTolerance",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_SetDeduplicateTolerance(this.getHandle(), value);
	}
	
	public double getDeduplicateTolerance() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getDeduplicateTolerance",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetDeduplicateTolerance(this.getHandle());
	}
	
	public void setDeduplicateThreshold(int value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"setDeduplicateThreshold",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_SetDeduplicateThreshold(this.getHandle(), value);
	}

	public int getDeduplicateThreshold() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getDeduplicateThreshold",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetDeduplicateThreshold(this.getHandle());
	}
	
	/**
	 * Reads the overlap flag straight from native code after the disposed check.
	 */
	public boolean isOverlapDisplayed() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"getIsVisible()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetIsOverlapDisplayed(getHandle());
	}

	public void setOverlapDisplayed(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setIsVisible(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_SetIsOverlapDisplayed(getHandle(), value);
	}
	
	public void setOverlapGeometryEnabled(Boolean value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"OverlapGeometryEnabled",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_SetOverlapGeometryEnabled(this.getHandle(), value);
	}
	
	public Boolean isOverlapGeometryEnabled() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"OverlapGeometryEnabled",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_IsOverlapGeometryEnabled(this.getHandle());
	}
	
	public void setOverlapGeometryThreshold(double value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"setOverlapGeometryThreshold",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_SetOverlapGeometryThreshold(this.getHandle(), value);
	}
	
	public double getOverlapGeometryThreshold() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getOverlapGeometryThreshold",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetOverlapGeometryThreshold(this.getHandle());
	}
	
	public void setOverlapGeometryPixel(int value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"setOverlapGeometryPixel",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerNative.jni_SetOverlapGeometryPixel(this.getHandle(), value);
	}
	
	public int getOverlapGeometryPixel() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getOverlapGeometryPixel",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerNative.jni_GetOverlapGeometryPixel(this.getHandle());
	}

	protected void setTheme(Theme theme){
		if(getHandle() == 0){
			String message = InternalResource.loadString(
					"setTheme(Theme theme)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// A null theme is reported with IllegalStateException, not IllegalArgumentException.
		if(theme == null){
			String message = InternalResource.loadString(
					"setTheme(Theme theme)",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// getTheme also fetches and caches a native theme, so any existing theme, native or Java,
		// blocks replacement.
		if(getTheme() != null){
			String message = InternalResource.loadString(
					"setTheme(Theme theme)",
					"Global_SpecifiedNameAlreadyExist",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		
		long themeHandle = com.torrerio.data.InternalHandle.getHandle(theme);
		LayerNative.jni_SetTheme(getHandle(), themeHandle);
		// After the native attach, the theme gets a back reference to this layer and shares its
		// lock, so theme edits serialize with layer operations.
		this.m_theme = theme;
		this.m_theme.m_layer = this;
		this.m_theme.m_lock = this.m_lock;
	}
	
	protected void setExtensionPlugin(LayerExtensionPlugin plugin) {
		if(getHandle() == 0){
			String message = InternalResource.loadString(
					"setExtensionPlugin(LayerExtensionPlugin plugin)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// A null plugin is stored natively as an empty name, which getExtensionPlugin reads back
		// as no plugin.
		String pluginName = plugin == null ? "" : plugin.getPluginName();
		LayerNative.jni_SetExtensionPluginName(getHandle(), pluginName);
		this.m_extensionPlugin = plugin;
	}
	
	public LayerExtensionPlugin getExtensionPlugin() {
		// A cached plugin is returned even after disposal, because the handle is checked only when
		// the plugin must be rebuilt.
		if(m_extensionPlugin == null){
			if (getHandle() == 0) {
				String message = InternalResource.loadString(
						"getExtensionPlugin()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}
			String pluginName  = LayerNative.jni_GetExtensionPluginName(getHandle());
				// An empty stored name means no plugin, so the result stays null.
				if (!pluginName.isEmpty()) {
					java.util.Map<String, java.io.Serializable> properties = new HashMap<>();
					properties.put(LayerExtensionPluginFactory.PLUGIN_NAME.name, pluginName);
					try {
						// A factory IOException is printed and leaves the result null, so the next
						// call tries again.
						m_extensionPlugin = LayerExtensionPluginFactory.getPlugin(properties);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		}
		return m_extensionPlugin;
	}
}

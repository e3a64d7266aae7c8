/*
 * Represents a chart layer whose sublayers are each paired with a vector dataset, and keeps one
 * Selection per sublayer for selection queries. The constructor reads the sublayer and dataset
 * handles from native code once and builds the Selection list in native order; deleteSubLayer is
 * the only place that later removes an entry. getSelectionInfos rebuilds an array of
 * ChartObjectInfo wrappers from those selections on every call and clears the previous array's
 * handles, as clearHandle also does. A text clip region is cached lazily and dropped whenever it
 * is set. Every public method throws IllegalStateException once the handle is zero.
 */
package com.torrerio.mapping;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGroup;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2D;

import java.util.ArrayList;

/**
 * <p>
 * LayerChart 类用来显示和管理专题网络图层。
 * </p>
 * 
 *
 */
public class LayerChart extends Layer {

	/**
	 * The group passed in at construction, returned as is by getDatasetGroup and never refreshed
	 * from native code.
	 */
	private DatasetGroup m_datasetGroup;
	/**
	 * Lazy cache for getTextClipRegion; null means not yet read, empty, or reset by
	 * setTextClipRegion.
	 */
	private GeoRegion m_TextClipRegion = null;
	private ArrayList<Selection> m_selections; // Selection对象的集合

	/**
	 * The last array returned by getSelectionInfos, kept so its wrappers can have their handles
	 * cleared when the array is replaced or the layer is cleared.
	 */
	private ChartObjectInfo[] m_chartObjInfos = null; // ChartObjectInfo集合

	/**
	 * 根据图层句柄构造图层网络图对象。
	 * 
	 * @param handle
	 *            图层句柄。
	 */
	protected LayerChart(long handle, Layers layers, Map map, DatasetGroup datasetgroup) {
		super(handle, layers, map);
		m_datasetGroup = datasetgroup;

		// The count sizes two parallel arrays that the native call fills, so subLayers[i] is the
		// sublayer paired with datasets[i].
		int count = LayerChartNative.jni_GetSubLayersCount(handle);
		long[] subLayers = new long[count];
		long[] datasets = new long[count];
		LayerChartNative.jni_GetSubLayersAndDatasets(handle, subLayers, datasets);
		
		m_selections = new ArrayList<Selection>();
		// Each pair becomes one Selection built from the sublayer's own selection handle. A pair
		// whose dataset cannot be wrapped is skipped, so the list can be shorter than the count.
		for (int i = 0; i < datasets.length; i++) {
			// m_map is available here because the super constructor has already set it.
			DatasetVector subDataset = (DatasetVector) InternalToolkitMapping.toManageDataset(m_map.getWorkspace(), datasets[i]);
			Layer subLayer = new Layer(subLayers[i], m_layers, m_map);
			if (subDataset == null || subLayer == null) {
				continue;
			}

			long selectionHandle = LayerNative.jni_GetSelection(subLayers[i]);
			Selection selection = new Selection(selectionHandle, subLayer);
			m_selections.add(selection);
		}
		
	}

	@Override
	protected void clearHandle() {

		// Parent cleanup runs first; then every cached ChartObjectInfo wrapper has its handle
		// cleared and the array is dropped.
		super.clearHandle();
		
		if (m_chartObjInfos != null) {
			for (int i = 0; i < m_chartObjInfos.length; i++) {
				if (m_chartObjInfos[i] != null) {
					m_chartObjInfos[i].clearHandle();
				}
			}
			m_chartObjInfos = null;
		}

		setHandle(0);
	}

	/**
	 * <p>
	 * 获取网络图图层专题数据集分组。
	 * </p>
	 * 
	 * @return 专题数据集分组。
	 */
	public DatasetGroup getDatasetGroup() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getDatasetGroup()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		return m_datasetGroup;
		
	}
	
	/**
	 * <p>
	 * 返回所有子图层对应的Selection对象。
	 * </p>
	 * 
	 * @return Selection [] 返回Selection数组。
	 */
	public Selection[] getSelections() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getSelections()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
			
		// The list is copied into a new array, so changing the returned array does not change
		// m_selections.
		Selection[] selectionArray = new Selection[m_selections.size()];
		m_selections.toArray(selectionArray);
		return selectionArray;
	}

	/**
	 * <p>
	 * 返回所有子图层中被选择对象的信息集合。
	 * </p>
	 * 
	 * @return ChartObjectInfo[] 返回被选中对象的ChartObjectInfo对象的集合。
	 */
	public ChartObjectInfo[] getSelectionInfos() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getSelectionInfos()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		ArrayList<ChartObjectInfo> selectionInfoList = new ArrayList<ChartObjectInfo>();
		// Infos are collected selection by selection: for example, selections holding 3 and 2
		// selected objects yield a 5-element array with the first selection's 3 objects first.
		for (int i = 0; i < m_selections.size(); i++) {
			if (m_selections.get(i) != null) {
				long[] selectionInfoArr = LayerChartNative.jni_GetSelectionInfosBySelectionHandle(InternalHandle.getHandle(m_selections.get(i)));

				for (int j = 0; j < selectionInfoArr.length; j++) {
					selectionInfoList.add(ChartObjectInfo.createInstance(selectionInfoArr[j], m_selections.get(i)));
				}
			}
		}

		// Wrappers from the previous call have their handles cleared before being replaced, which
		// affects arrays handed out earlier.
		if (m_chartObjInfos != null) {
			for (int i = 0; i < m_chartObjInfos.length; i++) {
				if (m_chartObjInfos[i] != null) {
					m_chartObjInfos[i].clearHandle();
				}
			}
			m_chartObjInfos = null;
		}

		if (m_chartObjInfos == null) {
			m_chartObjInfos = new ChartObjectInfo[selectionInfoList.size()];
			selectionInfoList.toArray(m_chartObjInfos);
		}

		return m_chartObjInfos;
	}

	/**
	 * <p>
	 * 清除所有子图层中所有选中的对象。
	 * </p>
	 */
	public void clearSelections() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("clearSelections()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
			
		// The clear is done by one native call on the chart layer; the Java Selection list itself
		// is left unchanged.
		LayerChartNative.jni_ClearSelections(getHandle());
	}

	/**
	 * <p>
	 * 判定某个图层中是否包含指定位置的矢量对象，考虑了容限。
	 * </p>
	 * 
	 * @param point
	 *            参与判定的地图坐标点。
	 * @param tolerance
	 *            容限值。
	 */
	public boolean hitTestExtend(Point2D point, double tolerance) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("hitTestExtend()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		// A negative tolerance throws IllegalArgumentException, while zero is allowed.
		if (tolerance < 0) {
			String message = InternalResource.loadString("tolerance", "Layer_InvalidTolerance", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		return LayerChartNative.jni_HitTestExtend(getHandle(), point.getX(), point.getY(), tolerance);
	}
	
	/**
	 * <p>
	 * 将指定数据集中编号为<i>featureID</i>的对象设为高亮状态。
	 * </p>
	 * 
	 * @param featureID
	 *            要设置高亮的对象 ID。
	 * @param datasetID
	 *            网络图子数据集 ID
	 * @param isMoveToCenter
	 *            是否移动到中心。
	 */
	public void highlightObject(long featureID, int datasetID, boolean isMoveToCenter) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("highlightObject()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		LayerChartNative.jni_HighlightObject(getHandle(), featureID, datasetID, isMoveToCenter);
		
		// With isMoveToCenter the whole map is refreshed; a highlight without moving only
		// refreshes the tracking layer.
		if (isMoveToCenter) {
			m_map.refresh();
		} else {
			m_map.refreshTrackingLayer();
		}
	}
	
	
	/**
	 * <p>
	 * 从当前专题网络图层中删除指定的子数据集对应的子图层。
	 * </p>
	 * <p>
	 * 如果要删除的子图层不是当前专题图的成员，则删除失败。
	 * </p>
	 * <p>
	 * 该方法不会删除数据集中的对象，只是删除了该图层。
	 * </p>
	 * 
	 * @param dataset
	 *            要删除对象的数据集。
	 * @return 删除成功返回true，否则返回false。
	 */
	protected boolean deleteSubLayer(Dataset dataset) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("deleteSubLayer()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		// A null dataset returns false without calling native code.
		if (dataset == null) {
			return false;
		}

		boolean result = LayerChartNative.jni_DeleteSubLayer(getHandle(), InternalHandle.getHandle(dataset));
		// Only after a successful native delete is the first Selection whose dataset is the same
		// instance removed, and the break stops after that one removal.
		if (result) {
			DatasetVector tempDataset = (DatasetVector) dataset;
			
			for (int i = 0; i < m_selections.size(); i++) {
				if (tempDataset == m_selections.get(i).getDataset()) {
					m_selections.remove(i);
					break;
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * <p>
	 * 调用此方法后，表示当前图层编辑属性已完成。
	 * </p>
	 */
	public void setAttributeModifiedFlag() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setAttributeModifiedFlag()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		// Always passes true; this class offers no way to reset the flag.
		LayerChartNative.jni_SetEditAttributeCompleted(getHandle(), true);
	}
	
	
	/**
	 * <p>
	 * 获取网络图上标签的裁剪区域。
	 * </p>
	 * 
	 * @return 返回一个GeoRegion对象
	 */
	public GeoRegion getTextClipRegion() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getTextClipRegion()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		// Example: if the native region exists but isEmpty, the wrapper is discarded and null is
		// returned, and the next call reads the native side again.
		if (m_TextClipRegion == null) {
			long handle = LayerChartNative.jni_GetTextClipRegion(getHandle());
			if (handle != 0) {
				m_TextClipRegion = (GeoRegion) InternalGeometry.createInstance(handle);
				// The cached wrapper is marked not disposable before it is handed out.
				InternalHandleDisposable.setIsDisposable(m_TextClipRegion, false);
				if (m_TextClipRegion.isEmpty()) {
					m_TextClipRegion = null;
				}
			}
		}

		return m_TextClipRegion;
	}

	/**
	 * <p>
	 * 设置网络图上标签的裁剪区域。
	 * </p>
	 * 
	 * @param region
	 *            裁剪区域对象
	 * 
	 */
	public void setTextClipRegion(GeoRegion region) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setTextClipRegion(GeoRegion region)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		if (region == null) {
			// Passing a zero handle clears the native clip region along with the cache.
			LayerChartNative.jni_SetTextClipRegion(getHandle(), 0);
			m_TextClipRegion = null;
		} else {
			long handle = com.torrerio.data.InternalHandle.getHandle(region);
			if (handle == 0) {
				String message = InternalResource.loadString("geoRegion", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalArgumentException(message);
			}
			// The cached region is dropped, so getTextClipRegion queries the native side for the
			// new region.
			LayerChartNative.jni_SetTextClipRegion(getHandle(), handle);
			m_TextClipRegion = null;
		}

		// Runs after the native call on every path, including when region is null.
		InternalHandleDisposable.makeSureNativeObjectLive(region);
	}

}

/*
 * Wraps a native mosaic layer group and builds a Java wrapper for each of its native child layers.
 * The constructor that takes a DatasetMosaic stores the dataset, clears the inherited list and
 * calls fillUGOItem. fillUGOItem makes the mosaic sublayer a LayerMosaic and every other child a
 * plain Layer, tagging a child as footprint or boundary when its dataset table name ends in _F or
 * _B.
 */
package com.torrerio.mapping;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetMosaic;

/**
 * @category Layer
 SuperMap iObjects for Java 中提供镶嵌集默认子图层分组的类。

 LayerMosaicGroup 类中对该组图层的操作相当于对镶嵌集数据进行相关的操作。

 镶嵌集包含以下三种类型的子图层： 1.镶嵌数据图层； 2.边界线图层 ； 3.轮廓线图层 。

 边界线图层对应的数据集表名以 _B 结尾，轮廓线图层对应的数据集表名以 _F 结尾。

 
 */
public class LayerMosaicGroup extends LayerGroup {

	protected LayerMosaic m_layerMosaic; // 镶嵌集子图层对象
	protected Layer m_layerFootprint; // 镶嵌集轮廓图层对象
	protected Layer m_layerBoundary; // 镶嵌集的标准边界对象
	/**
	 * Set only by the constructor that takes a DatasetMosaic; the other constructor leaves it
	 * null.
	 */
	DatasetMosaic m_datasetMosaic;

	LayerMosaicGroup(long handle, Layers layers, Map map) {
		// Unlike the constructor below, this one stores no dataset and builds no child wrappers.
		super(handle, null, layers, map);
	}

	protected LayerMosaicGroup(long handle, DatasetMosaic dtMosaic, Layers layers, Map map) {
		super(handle, null, layers, map);
		this.setHandle(handle);
		m_datasetMosaic = dtMosaic;
		// Cleared before filling so that items already in the list are not kept alongside the new
		// wrappers.
		m_layersList.clear();
		fillUGOItem();
	}
	
	protected static LayerMosaicGroup createUGCManagedIntance(long handle, DatasetMosaic dtMosaic, Layers layers, Map map){
		return new LayerMosaicGroup(handle, dtMosaic, layers, map);
	}

	/**
	 * 获取镶嵌集子图层，一个该对象中只有一个镶嵌集子图层，通过该对象可以获得该图层类。
	 * @return 返回镶嵌集子图层对象
	 */
	public LayerMosaic getMosaicLayer() {
		return m_layerMosaic;
	}

	/**
	 * 获取镶嵌集的轮廓图对象
	 * @return 返回镶嵌集的轮廓图对象
	 */
	public Layer getFootprintLayer() {
		return m_layerFootprint;
	}

	/**
	 * 获取镶嵌集的标准边界对象
	 * @return 返回镶嵌集的标准边界
	 */
	public Layer getBoundaryLayer() {
		return m_layerBoundary;
	}

	@Override
	protected void fillUGOItem() {
		// A zero handle means the object has been disposed, so no native call is made on it.
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getDataset()", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
					"mapping_resources");
			throw new IllegalStateException(info);
		}
		int count = LayerMosaicGroupNative.jni_GetCount(getHandle());
		for (int i = 0; i < count; i++) {
			long handle = LayerGroupNative.jni_GetItemByIndex(getHandle(), i);
			if (handle != 0) {
				Layer item = null;
				// If several children report the mosaic subtype, the last one is kept in
				// m_layerMosaic, while all of them are added to the list.
				if(Layer.getSubType(handle) == LayerType.SUBLAYER_MOSAIC){
					m_layerMosaic  = new LayerMosaic(handle, m_layers, m_map);
					m_layerMosaic.setParentGroup(this);
					m_layersList.add(m_layerMosaic);
				}else{
					item = new Layer(handle, m_layers, m_map);
					Dataset dt = item.getDataset();
					// A child with no dataset, or with a table name ending in neither suffix, is
					// still listed but fills neither field.
					if (dt != null) {
						String tableName = dt.getTableName();
						if (tableName.endsWith("_F")) {
							m_layerFootprint = item; // 获取镶嵌集轮廓图层
						} else if (tableName.endsWith("_B")) {
							m_layerBoundary = item; // 获取镶嵌集标准边界图层
						}
					}
					item.setParentGroup(this);
					m_layersList.add(item);
				}
			}
		}
	}

	@Override
	protected void clearHandle() {
		// Base cleanup runs first, then the mosaic and footprint wrappers are cleared and dropped.
		super.clearHandle();
		if (m_layerMosaic != null) {
			m_layerMosaic.clearHandle();
			m_layerMosaic = null;
		}
		if (m_layerFootprint != null) {
			m_layerFootprint.clearHandle();
			m_layerFootprint = null;
		}
	}
}

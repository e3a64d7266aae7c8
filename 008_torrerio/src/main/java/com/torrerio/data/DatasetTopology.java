/*
 * Wraps a native topology dataset handle and delegates every operation to DatasetTopologyNative,
 * after first checking that the handle is not 0 (0 means disposed). The error point, line and
 * region datasets and the relation items are looked up lazily and cached in fields. The dirty
 * region is rebuilt on each call. Validating items live on the native side and are addressed by
 * index, with get, set and remove bounds-checked against getValidatingItemCount. Add and set first
 * check that each dataset an item names belongs to this dataset's datasource.
 */
package com.torrerio.data;

/**
 * 拓扑数据集。
 * <p>
 * 纯手工矢量化得到的面矢量数据集在使用之前需要进行构面处理。当矢量化得到的面数据集作为拓扑数据集的一个组成部分时，会同 时构建该数据集中每个面对象的左右多边形，形成“拓扑面”（不是“面对象”，仅是一个多边形，矢量化错误除外）。面对象与拓扑面相对应。 拓扑面的个数是面对象个数加 1，拓扑面包括了所有的面对象，和由面对象的边界线所形成的可能的独立区域多边形面。
 * </p>
 * <p>
 * 一个拓扑数据集由一个点数据集、一个线数据集和一个面数据集（另一个面数 据集）组成，在拓扑数据集中，一条边就是一个对象。拓扑数据集中的点和边的属性值是通过源数据集中相应的部分进行自动维护，最终用户不可以修改拓扑数据集中结点和边的属性值。
 * </p>
 * <p>
 * 在拓扑数据集中，每一条边都至少和一个面相连（无拓扑重叠面除外）。其中被 左右边相连的边叫做弧段；只被一个面包围的边叫做孤岛；没有被面包围的边，则 是父双线或面对象内的自相交等情况，未形成新的拓扑面的边或弧段。
 * </p>
 * 
 */
public class DatasetTopology extends Dataset {

	/**
	 * Created on the first call to getRelationItems with this dataset as its owner, then reused
	 * for the life of the object.
	 */
	private TopologyDatasetRelationItems m_relationItems;
	/**
	 * The three error dataset wrappers are cached after the first lookup that returns a non-zero
	 * native handle.
	 */
	private DatasetVector m_datasetErrorPoint;
	private DatasetVector m_datasetErrorLine;
	private DatasetVector m_datasetErrorRegion;
	
	/**
	 * Binds an existing native handle to its owning datasource. The datasource is used to wrap
	 * error datasets and to resolve dataset names returned by getValidatingItem.
	 */
	DatasetTopology(long handle, Datasource datasource) {
		super();
		setHandle(handle);
		this.m_datasource = datasource;
	}
	
	protected DatasetTopology(){
	}
	
	
	/**
	 * 获取产生无网络特性的端点的容错。
	 * @return 容错。
	 */
	public double getTolerance(){
		
		// This disposed-handle guard opens every public method, so calls after disposal throw
		// IllegalStateException instead of reaching native code.
		if (getHandle() == 0)
		{
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return DatasetTopologyNative.jni_GetTolerance(getHandle());
	}
	/**
	 * 设置产生无网络特性的端点的容错。
	 * @param tolerance 容错，不能为负数。
	 */
	public void setTolerance(double tolerance){
		
		if (getHandle() == 0)
		{
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Zero is accepted, while any negative value throws an IllegalStateException.
		if (tolerance<0)
		{
			String message = InternalResource.loadString("tolerance", "Tolerance_NodeSnapShouldNotBeNegative", "data_resources");
			throw new IllegalStateException(message);
		}
		DatasetTopologyNative.jni_SetTolerance(getHandle(), tolerance);
	}
	
	/**
	 * 获取拓扑错误点数据集。
	 * @return 拓扑错误点数据集。
	 */
	public DatasetVector getErrorPointDataset(){
		
		if (getHandle() == 0)
		{
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The native lookup runs only while nothing is cached.
		if (m_datasetErrorPoint == null)
		{
			long errorPointDatasetHandle = DatasetTopologyNative.jni_GetErrorPointDataset(getHandle());
			// A 0 handle leaves the field null, so null is returned and the native lookup is
			// retried on the next call.
			if (errorPointDatasetHandle != 0){
				m_datasetErrorPoint = DatasetVector.createInstance(errorPointDatasetHandle, m_datasource);
			}
		}
		return m_datasetErrorPoint;
	}
	/**
	 * 获取拓扑错误弧段数据集。
	 * @return 拓扑错误弧段数据集。
	 */
	public DatasetVector getErrorLineDataset(){
		
		if (getHandle() == 0)
		{
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasetErrorLine == null)
		{
			long errorLineDatasetHandle = DatasetTopologyNative.jni_GetErrorLineDataset(getHandle());
			if (errorLineDatasetHandle != 0)
			{
				m_datasetErrorLine = DatasetVector.createInstance(errorLineDatasetHandle, m_datasource);
			}
		}
		return m_datasetErrorLine;
	}
	/**
	 * 获取拓扑错误面数据集。
	 * @return 拓扑错误面数据集。
	 */
	public DatasetVector getErrorRegionDataset(){		
		
		if (getHandle() == 0)
		{
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasetErrorRegion == null)
		{
			long errorRegionDatasetHandle = DatasetTopologyNative.jni_GetErrorRegionDataset(getHandle());
			if (errorRegionDatasetHandle != 0)
			{
				m_datasetErrorRegion = DatasetVector.createInstance(errorRegionDatasetHandle, m_datasource);
			}
		}
		return m_datasetErrorRegion;
	}
	/**
	 * 获取脏数据区域。
	 * @return 脏数据区域。
	 */
	public GeoRegion getDirtyRegion(){
		if (getHandle() == 0)
		{
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		// Unlike the error datasets, a new Geometry wrapper is made on each call, and null is
		// returned when the native handle is 0.
		long geoHandle = DatasetTopologyNative.jni_GetDirtyRegion(getHandle());
		
		GeoRegion dirtyRegion = null;
		if (geoHandle!=0)
		{
			dirtyRegion = (GeoRegion)Geometry.createInstance(geoHandle);
		}
		return dirtyRegion;
	}
	/**
	 * 添加拓扑检查项。
	 * @param item 待添加的拓扑检查项。
	 * @return 添加成功的拓扑检查项索引。
	 */
	public int addValidatingItem(TopologyValidatingItem item ){
		if (getHandle() == 0)
		{
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (item == null)
		{
			String message = InternalResource.loadString("item", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// The source dataset must share this datasource and its name must be among the relation
		// items, otherwise an IllegalStateException is thrown before anything is added natively.
		if (m_datasource.equals(item.getSourceDataset().getDatasource())==false||this.getRelationItems().contain(item.getSourceDataset().getName())==false)
		{
			String message = InternalResource.loadString("item", "TopologyValidatingItem_SourceDatasetMustBeInTopologyDatasetRelationItems", "data_resources");
			throw new IllegalStateException(message);
		}
		// The validating dataset is optional, but when present it must pass the same datasource
		// and relation-item check.
		if (item.getValidatingDataset() != null)
		{
			if (m_datasource.equals(item.getValidatingDataset().getDatasource())==false||this.getRelationItems().contain(item.getValidatingDataset().getName())==false)
			{
				String message = InternalResource.loadString("item", "TopologyValidatingItem_ValidatingDatasetMustBeInTopologyDatasetRelationItems", "data_resources");
				throw new IllegalStateException(message);
			}
		}
		
		// The native side receives 0 as the validating handle for single-dataset rules.
		long validatingDatasetHandle = 0;
		if (item.getValidatingDataset() != null)
		{
			validatingDatasetHandle = item.getValidatingDataset().getHandle();
		}
		// The rule crosses to native code as its UGC value, and the returned int is the index the
		// item was stored at.
		return DatasetTopologyNative.jni_AddValidatingItem(getHandle(), item.getSourceDataset().getHandle(), validatingDatasetHandle,item.getRule().getUGCValue());
	}
	
	/**
	 * 移除指定索引处的拓扑检查项。
	 * @param index 指定的索引。
	 * @return 移除成功时，返回 true，否则返回 false。
	 */
	public boolean removeValidatingItem(int index){
			
		if (getHandle() == 0)
		{
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The valid range is 0 to count minus 1. For example, with 3 items, indexes 0, 1 and 2
		// pass and 3 throws.
		if (index < 0 || index >= this.getValidatingItemCount())
		{
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IllegalArgumentException(message);
		}
		return DatasetTopologyNative.jni_RemoveValidatingItemAt(getHandle(), index);
		
	}
	/**
	 * 清空拓扑数据集的所有拓扑检查项。
	 */
	public void clearValidatingItem(){		
		
		if (getHandle() == 0)
		{
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		DatasetTopologyNative.jni_ClearValidatingItem(getHandle());
	}
	/**
	 * 获取指定索引处拓扑检查项。
	 * @param index 索引。
	 * @return 指定索引处的拓扑检查项。
	 */
	public TopologyValidatingItem getValidatingItem(int index){
			
		if (getHandle() == 0)
		{
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (index < 0 || index >= this.getValidatingItemCount())
		{
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// The native call fills slot 0 with the source dataset name and slot 1 with the validating
		// dataset name, and returns the rule as an int.
		String[] datasetNames = new String[2];
		int rule = DatasetTopologyNative.jni_GetValidatingItem(getHandle(), index, datasetNames);
		TopologyRule topologyRule = (TopologyRule)Enum.parse(TopologyRule.class,rule);
		// Both names are resolved against this datasource's dataset collection and cast to
		// DatasetVector, so the item holds the datasource's own dataset objects.
		return new TopologyValidatingItem((DatasetVector)this.m_datasource.getDatasets().get(datasetNames[0]), (DatasetVector)this.m_datasource.getDatasets().get(datasetNames[1]), topologyRule);
	}
	/**
	 * 设置指定索引处的拓扑检查项。
	 * @param index 指定的索引。
	 * @param validatingItem 待设置的拓扑检查项。
	 */
	public void setValidatingItem(int index, TopologyValidatingItem validatingItem){
			
		if (getHandle() == 0)
		{
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (index < 0 || index >= this.getValidatingItemCount())
		{
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IllegalArgumentException(message);
		}
		if (validatingItem == null)
		{
			String message = InternalResource.loadString("validatingItem", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// Unlike addValidatingItem, dataset names here are checked against the datasource's whole
		// dataset collection, not against the relation items.
		if (m_datasource.equals(validatingItem.getSourceDataset().getDatasource())==false||m_datasource.getDatasets().contains(validatingItem.getSourceDataset().getName())==false)
		{
			String message = InternalResource.loadString("validatingItem", "TopologyValidatingItem_SourceDatasetMustBeInTopologyDatasetRelationItems", "data_resources");
			throw new IllegalStateException(message);
		}
		if (validatingItem.getValidatingDataset() != null && (m_datasource.equals(validatingItem.getValidatingDataset().getDatasource())==false||m_datasource.getDatasets().contains(validatingItem.getValidatingDataset().getName())==false))
		{
			String message = InternalResource.loadString("validatingItem", "TopologyValidatingItem_ValidatingDatasetMustBeInTopologyDatasetRelationItems", "data_resources");
			throw new IllegalStateException(message);
		}
		long validatingDatasetHandle = 0;
		if (validatingItem.getValidatingDataset() != null)
		{
			validatingDatasetHandle = validatingItem.getValidatingDataset().getHandle();
		}
		DatasetTopologyNative.jni_SetValidatingItem(getHandle(), index, validatingItem.getSourceDataset().getHandle(), validatingDatasetHandle, validatingItem.getRule().getUGCValue());	
	}
	/**
	 * 获取拓扑数据集的拓扑检查项个数。
	 * @return 拓扑检查项个数。
	 */
	public int getValidatingItemCount(){
		
		if (getHandle() == 0)
		{
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return DatasetTopologyNative.jni_GetValidatingItemCount(getHandle());
	}
	/**
	 * 获取拓扑数据集与关联对象的关联关系对象。
	 * @return 返回拓扑数据集与关联对象的关联关系对象。
	 */
	public TopologyDatasetRelationItems getRelationItems(){
		
		if (getHandle() == 0)
		{
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The relation items wrapper is built once and the same instance is returned on every
		// later call.
		if (m_relationItems == null)
		{
			m_relationItems = new TopologyDatasetRelationItems(this);
		}
		return m_relationItems;
	}
}

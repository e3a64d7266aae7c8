/*
 * Pairs a vector dataset with a precision order from 1 to 5. An item is either a standalone value
 * from the public constructors or a view of entry nIndex inside a DatasetTopology. In the bound
 * form (isUserItem true), every accessor first checks that the owning topology's handle is nonzero
 * and throws IllegalStateException otherwise. In that form setPrecisionOrder writes through to
 * native code before updating the cached field.
 */
package com.torrerio.data;

/**
 * <p>
 * 构建拓扑关系时需要被构建的对象类表
 * </p>
 */
public class TopologyDatasetRelationItem{
	private DatasetTopology m_datasetTopology; 
	private DatasetVector m_datasetVector;
	private int m_precisionOrder;
	private int m_index;
	private boolean isUserItem=false;
	/**
	 * <p><strong>说明：</strong>构造函数</p>
	 * <p>创建用户自己构建拓扑的TopologyDatasetRelationItem对象时候使用。</p>
	 */
	public TopologyDatasetRelationItem(DatasetVector dataset){
		// No range check is made here; the precision order defaults to 1, and the dataset is
		// stored as given, even if null.
		m_datasetVector = dataset;
		m_precisionOrder = 1;
		isUserItem = false;
	}
	
	/**
	 * <p><strong>说明：</strong>构造函数</p>
	 * <p>创建用户自己构建拓扑的TopologyDatasetRelationItem对象时候使用，同时指定了TopologyDatasetRelationItem精度等级。</p>
	 */
	public TopologyDatasetRelationItem(DatasetVector dataset, int precisionOrder)
	{
		if (precisionOrder >= 1 && precisionOrder <= 5) {
			m_datasetVector = dataset;
			m_precisionOrder = precisionOrder;
			isUserItem = false;
		}
		else
		{
			String message = InternalResource.loadString("precisionOrder",
					"TopologyDatasetRelationItem_PrecisionOrderOutOfBounds",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
	}

	TopologyDatasetRelationItem(DatasetTopology datasetTopology, int nIndex)
	{
        long handle = datasetTopology.getHandle();
        m_datasetTopology = datasetTopology;
        m_index = nIndex;
        // The dataset is looked up by the name native code reports. If the owner's datasource has
        // none by that name, m_datasetVector stays null and getDataset returns null.
        String name = DatasetTopologyNative.jni_GetDatasetVector(handle, m_index);
        Dataset tempDataset = datasetTopology.getDatasource().getDatasets().get(name);
        if (tempDataset != null)
        {
        	m_datasetVector = (DatasetVector)tempDataset;
        }
        // Read once here; getPrecisionOrder later returns this cached value without asking native
        // code again.
        m_precisionOrder = DatasetTopologyNative.jni_GetPrecisionOrder(handle, m_index);
        isUserItem = true;
	}
	
	/**
	 * <p><strong>说明：</strong>获取拓扑托管的数据集</p>
	 * <p>该属性不支持设置</p>
	 */
	public DatasetVector getDataset(){
		if (isUserItem) {
			if (m_datasetTopology == null || m_datasetTopology.getHandle() == 0) {
				String message = InternalResource.loadString("m_datasetTopology",
						"Global_OwnerHasBeenDisposed", "data_resources");
				throw new IllegalStateException(message);
			}
		}
      return m_datasetVector;
	}
	
	/**
	 * <p><strong>说明：</strong>获取精度等级</p>
	 */
	public int getPrecisionOrder(){
		if (isUserItem) {
			if (m_datasetTopology == null || m_datasetTopology.getHandle() == 0) {
				String message = InternalResource.loadString("m_datasetTopology",
						"Global_OwnerHasBeenDisposed", "data_resources");
				throw new IllegalStateException(message);
			}			
		}
		return m_precisionOrder;
	}
	
	/**
	 * <p><strong>说明：</strong>设置精度等级  范围为1~5</p> 
	 * <p> 参数value取值范围为1~5</p>
	 */
	public void setPrecisionOrder(int value){
		// The owner check comes first, so a disposed owner throws IllegalStateException even for
		// an out-of-range value.
		if (isUserItem) {
            if (m_datasetTopology == null || m_datasetTopology.getHandle() == 0) {
            	String message = InternalResource.loadString("m_datasetTopology",
    					"Global_OwnerHasBeenDisposed", "data_resources");
    			throw new IllegalStateException(message);
			}
		}
        // Bounds are inclusive: 1 and 5 pass, while 0 and 6 throw IllegalArgumentException.
        if (value >= 1 && value <= 5)
        {
            if (isUserItem) {
                // Native code is updated before the field, so if the native call throws, the
                // cached order is left unchanged.
                DatasetTopologyNative.jni_SetPrecisionOrder(m_datasetTopology.getHandle(), m_index, value);
            }
            m_precisionOrder = value;
        }
        else
        {
        	String message = InternalResource.loadString("value",
					"TopologyDatasetRelationItem_PrecisionOrderOutOfBounds",
					"data_resources");
        	throw new IllegalArgumentException(message);
        }
	}

}

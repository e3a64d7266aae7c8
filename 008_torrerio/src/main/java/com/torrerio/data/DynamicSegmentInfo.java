/*
 * Wraps a native dynamic segmentation record that ties three vector datasets of one datasource
 * together: a route dataset, an event table and an event result dataset. The constructor resolves
 * the three datasets once, by the names the native record reports. After that, getDataset,
 * getDatasetRole and Query work only from these cached references and the datasource. Query finds
 * its source dataset through getDataset and passes all four dataset handles to a native query
 * chosen by the destination role. After dispose the handle is zero, so each later public call
 * fails its handle check.
 */
package com.torrerio.data;

/**
 * <p>
 * “动态分段属性信息”类，主要用以描述与动态分段相关的数据集的信息。通过这些信息，可以获得“动态分段源数据集”、“
 * 动态分段查询结果”和“事件表”的相关信息。目前由于“动态分段属性信息”不实现序列化，因此它的对象无法被保存到本地。
 * </P>
 *
 */
public class DynamicSegmentInfo extends InternalHandleDisposable {
	/**
	 * Kept so the three datasets can be looked up here and so later calls can check that it is
	 * still open; Query also passes its handle to native code.
	 */
	private Datasource m_datasource; 		///<动态分段属性存在的数据源
	private DatasetVector m_RouteDataset; 	///<动态分段属性信息中的路由数据集
	private DatasetVector m_ETDataset; 		///<动态分段属性信息中的事件表
	/**
	 * Event result dataset, which getDataset returns for role value 2.
	 */
	private DatasetVector m_ERDataset;
	
	
/** @exclude
* @noreference This constructor is not intended to be referenced by clients.
*/
	DynamicSegmentInfo(long handle, Datasource datasource) {
		// Validation runs before setHandle, so a rejected argument leaves this object holding no
		// handle.
		if (handle == 0) {
			String message = InternalResource.loadString("handle", "Global_InvalidConstructorArgument", "data_resources");
			throw new IllegalArgumentException(message);
		} else if (datasource == null) {
			String message = InternalResource.loadString("datasource", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		} else if (datasource.getHandle() == 0) {
			String message = InternalResource.loadString("datasource", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		
		// The handle must be set first, because each name lookup below reads it through
		// getHandle().
		setHandle(handle, true);
		
		m_datasource = datasource;
		
		String strName = "";
		strName = DynamicSegmentInfoNative.jni_GetRouteDatasetName(getHandle());	
		// Names are resolved through the datasource's dataset collection only here, at
		// construction; the cast requires each named dataset to be a vector dataset.
		m_RouteDataset = (DatasetVector)(m_datasource.getDatasets().get(strName));
		strName = DynamicSegmentInfoNative.jni_GetEventTableDatasetName(getHandle());
		m_ETDataset = (DatasetVector)(m_datasource.getDatasets().get(strName));
		strName = DynamicSegmentInfoNative.jni_GetEventResultDatasetName(getHandle());
		m_ERDataset = (DatasetVector)(m_datasource.getDatasets().get(strName));
	}

	/** 
	* <p>
	* 通过指定的动态分段角色信息获取对应的动态分段功能数据集。
	* 输入某个角色，返回这个角色所对应的数据集。
	* 例如：getDataset(DynamicSegmentRole .EVENTTABLE);把返回DynamicSegmentInfo 拥有的事件表数据集。
	* 
	* </p> 
	* @param dynamicRole 指定的动态分段功能角色信息。
	* @return 指定动态分段功能角色所对应的动态分段功能数据集信息。
	*/
	public DatasetVector getDataset(DynamicSegmentRole dynamicRole) {
		// Both this object's handle and the datasource's handle are checked on every call, since
		// either may have been disposed since construction.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("handle", "Global_InvalidConstructorArgument", "data_resources");
			throw new IllegalArgumentException(message);
		} else if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("", "Dataset_DatasoureIsEmpty", "data_resources");
			throw new IllegalStateException(message);
		}
		
		DatasetVector retDataset = null;
		// Dispatch uses the role's numeric value, not the enum constant: a role whose value is 1
		// yields m_ETDataset, and any value outside 0 to 2 falls to default and returns null.
		int nRole = dynamicRole.getUGCValue();
		// 0：路由数据集，1：事件表，2：事件结果数据集
		switch (nRole) {
			case 0:
				retDataset = m_RouteDataset;
				break;
			case 1:
				retDataset = m_ETDataset;
				break;
			case 2:
				retDataset = m_ERDataset;
				break;
			default:
				break;
		}
		
		return retDataset;
	}

	/** 
	* <p>
	* 获取指定数据集的动态分段特有数据集角色。
	* 
	*  参数中dynamicDataset 返回结果中可能出现 NONEROLE：表示不是DynamicSegmentInfo 拥有的动态分段数据集
	*  ROUTEDATASET：表示是DynamicSegmentInfo 拥有的动态分段所对应的路由数据集
	*  EVENTTABLE：表示是DynamicSegmentInfo 拥有的动态分段所对应的事件表
	*  EVENTRESULT：表示是DynamicSegmentInfo 拥有的动态分段所对应的动态分段查询结果数据集
	* </p> 
	* @param dynamicDataset 要获取对应角色的动态分段数据集。
	* @return 指定指定数据集对应的动态分段角色。
	*/
	public com.torrerio.data.DynamicSegmentRole getDatasetRole(DatasetVector dynamicDataset) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("handle", "Global_InvalidConstructorArgument", "data_resources");
			throw new IllegalArgumentException(message);
		} else if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("", "Dataset_DatasoureIsEmpty", "data_resources");
			throw new IllegalStateException(message);
		}
		
		// Matching is by reference identity against the cached fields, so a different
		// DatasetVector object for the same stored dataset yields NONEROLE.
		DynamicSegmentRole retDynamicRole = DynamicSegmentRole.NONEROLE;
		if (dynamicDataset == m_RouteDataset) {
			retDynamicRole = DynamicSegmentRole.ROUTEDATASET;
		} else if (dynamicDataset == m_ETDataset) {
			retDynamicRole = DynamicSegmentRole.EVENTTABLE;
		} else if (dynamicDataset == m_ERDataset) {
			retDynamicRole = DynamicSegmentRole.EVENTRESULT;
		}
		
		return retDynamicRole;
	}

	/** 
	* <p>
	* 根据源动态分段角色信息查询结果数据集。如：查询事件表中id 为 1 的要素所分布的所有路由零件信息或者路由结果。
	* 
	* Query(DynamicSegmentRole.ROUTEDATASET, DynamicSegmentRole.EVENTTABLE, new int[]{1});
	* 
	* </p> 
	* @param destDynamicRole 目标动态分段角色。
	* @param srcDynamicRole 数据源的数据集角色信息。
	* @param srcDynamicIDs 查询主键值集合，存在ID 为srcDynamicIDs 的数组。
	* @return 结果集Recordset。
	*/
	public com.torrerio.data.Recordset Query(DynamicSegmentRole destDynamicRole,
											 DynamicSegmentRole srcDynamicRole,
											 int[] srcDynamicIDs) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("handle", "Global_InvalidConstructorArgument", "data_resources");
			throw new IllegalArgumentException(message);
		} else if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("", "Dataset_DatasoureIsEmpty", "data_resources");
			throw new IllegalStateException(message);
		}
		
		Recordset retRecordset = null;
		long lHandle = 0;
		DatasetVector SourceDataset;
		// The source dataset comes from getDataset, so srcDynamicRole must map to one of the three
		// cached datasets for its handle to be read below.
		SourceDataset = getDataset(srcDynamicRole);
		int nRole = destDynamicRole.getUGCValue();
		// The destination value picks the native query and the dataset the result is bound to. For
		// example, value 0 calls jni_QueryRoute and wraps the handle with m_RouteDataset. A zero
		// handle or an unknown value returns null.
		switch (nRole) {
			case 0:
				lHandle = DynamicSegmentInfoNative.jni_QueryRoute(SourceDataset.getHandle(), m_RouteDataset.getHandle(), 
						m_ETDataset.getHandle(), m_ERDataset.getHandle(), m_datasource.getHandle(), srcDynamicIDs);
				if (lHandle != 0)
					retRecordset = new Recordset(lHandle, m_RouteDataset);
				
				break;
			case 1:
				lHandle = DynamicSegmentInfoNative.jni_QueryEventTable(SourceDataset.getHandle(), m_RouteDataset.getHandle(), 
						m_ETDataset.getHandle(), m_ERDataset.getHandle(), m_datasource.getHandle(), srcDynamicIDs);
				if (lHandle != 0)
					retRecordset = new Recordset(lHandle, m_ETDataset);
				break;
			case 2:
				lHandle = DynamicSegmentInfoNative.jni_QueryEventResult(SourceDataset.getHandle(), m_RouteDataset.getHandle(), 
						m_ETDataset.getHandle(), m_ERDataset.getHandle(), m_datasource.getHandle(), srcDynamicIDs);
				if (lHandle != 0)
					retRecordset = new Recordset(lHandle, m_ERDataset);
				break;
			default:
				break;
		}
		
		return retRecordset;
	}

	public void dispose() 
	{
		{
			// References are dropped and the handle zeroed, so the handle checks in the public
			// methods throw if the object is reused.
			m_datasource = null;
			m_RouteDataset = null;
			m_ETDataset = null;
			m_ERDataset = null;
			
			setHandle(0);
		}
	}
}

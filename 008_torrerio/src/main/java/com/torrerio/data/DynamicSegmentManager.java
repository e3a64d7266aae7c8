/*
 * Static entry points that list, remove and update dynamic segmentation records through native
 * calls. The two list methods first ask native code for a count, then have it fill a handle array
 * of that size, and wrap each handle in a DynamicSegmentInfo bound to the datasource. With no
 * records they return null rather than an empty array. The remove methods return the native result
 * directly. The process methods forward add, delete and attribute-change actions on tabular
 * datasets, and each attribute change is converted by field type before the native call.
 */
package com.torrerio.data;

/** 
* <p>
* 动态分段管理器类，主要提供动态分段属性信息的查询、删除以及管理表记录与路由的关系。
* 目前由于“动态分段属性信息”和该管理类不实现序列化，因此它们的对象无法被保存到本地。
* </P>
*/
public class DynamicSegmentManager {

	 //在动态分段管理器类中获取动态分段属性信息，并基于数据集的信息中获取Datasource中的数据集的属性来构建动态分段属性信息类。 
	 public static DynamicSegmentInfo[] getDynamicSegmentInfos(DatasetVector dynamicDataset) {
		
		// The datasource must be open; getCount repeats this check before its own native call.
		if (dynamicDataset.getDatasource() == null || dynamicDataset.getDatasource().getHandle() == 0) {
			String message = InternalResource.loadString("", "Dataset_DatasoureIsEmpty", "data_resources");
			throw new IllegalStateException(message);
		}
		
		DynamicSegmentInfo[] retDynamicSegmentInfos = null;
		
		int nCount = getCount(dynamicDataset);
		if (nCount > 0) {
			// The handle array is sized from the count call and filled by native code. The
			// DynamicSegmentInfo constructor rejects any slot left at zero with
			// IllegalArgumentException.
			long[] pLongArray = new long[nCount];
			retDynamicSegmentInfos = new DynamicSegmentInfo[nCount];
			DynamicSegmentManagerNative.jni_GetDynamicSegmentInfos(dynamicDataset.getHandle(), dynamicDataset.getDatasource().getHandle(), pLongArray);
			for (int i = 0; i < nCount; i++) {
				retDynamicSegmentInfos[i] = new DynamicSegmentInfo(pLongArray[i], dynamicDataset.getDatasource());
			}
		}
		
		return retDynamicSegmentInfos;
	}
	
	//删除与指定数据集关联的所有DynamicSegmentInfo 信息，删除时只是删除DynamicSegMgrSeting 表中的记录值。
	//指定数据的事件表和查询结果数据集不在数据库中删除。
	 public static boolean removeDynamicSegmentInfos(DatasetVector dynamicDataset) {
		
		if (dynamicDataset.getDatasource() == null || dynamicDataset.getDatasource().getHandle() == 0) {
			String message = InternalResource.loadString("", "Dataset_DatasoureIsEmpty", "data_resources");
			throw new IllegalStateException(message);
		}
		 
		return  DynamicSegmentManagerNative.jni_RemoveDynamicSegmentInfos(dynamicDataset.getHandle(), 
				dynamicDataset.getDatasource().getHandle());
	}

	/** 
	* <p>
	* 根据数据源中的DynamicSegMgrSeting 信息，获取数据源下所有的DynamicSegmentInfo 信息。
	* </p> 
	* @param targetDatasource 目标数据源
	* @return 数据源下所有的动态分段属性信息，没有时返回 null。
	*/
	 public static DynamicSegmentInfo[] getAllDynamicSegmentInfos(Datasource targetDatasource) {
		
		// getAllCount has no check of its own, so this guard is what keeps a null or disposed
		// datasource away from the native count.
		if (targetDatasource == null || targetDatasource.getHandle() == 0) {
			String message = InternalResource.loadString("", "Dataset_DatasoureIsEmpty", "data_resources");
			throw new IllegalStateException(message);
		}
		
		DynamicSegmentInfo[] retDynamicSegmentInfos = null;
		
		int nCount = getAllCount(targetDatasource);
		if (nCount > 0) {
			long[] pLongArray = new long[nCount];
			retDynamicSegmentInfos = new DynamicSegmentInfo[nCount];
			DynamicSegmentManagerNative.jni_GetAllDynamicSegmentInfos(targetDatasource.getHandle(), pLongArray);
			for (int i = 0; i < nCount; i++) {
				retDynamicSegmentInfos[i] = new DynamicSegmentInfo(pLongArray[i], targetDatasource);
			}
		}
		
		return retDynamicSegmentInfos;
	}
	
	/** 
	* <p>
	* 删除指定数据源下所有的DynamicSegmentInfo 信息，即清空DynamicSegMgrSeting 表中的数据，但事件表、查询结果数据集及其所有记录还在数据库中。
	* </p> 
	* @param targetDatasource 目标数据源
	* @return 是否删除成功。
	*/
	 public static boolean removeAllDynamicSegmentInfos(Datasource targetDatasource) {
		
		if (targetDatasource == null || targetDatasource.getHandle() == 0) {
			String message = InternalResource.loadString("", "Dataset_DatasoureIsEmpty", "data_resources");
			throw new IllegalStateException(message);
		}
		 
		return  DynamicSegmentManagerNative.jni_RemoveAllDynamicSegmentInfos(targetDatasource.getHandle());
	}

	private static int getCount(DatasetVector dataset)  {
		
		if (dataset.getDatasource() == null || dataset.getDatasource().getHandle() == 0) {
			String message = InternalResource.loadString("", "Dataset_DatasoureIsEmpty", "data_resources");
			throw new IllegalStateException(message);
		}
		
		return DynamicSegmentManagerNative.jni_GetCount(dataset.getHandle(), dataset.getDatasource().getHandle());
	}
	
	private static int getAllCount(Datasource targetDatasource)  {
		
		return DynamicSegmentManagerNative.jni_GetAllCount(targetDatasource.getHandle());
	}
	
	protected void clearHandle() {
	}
	
	/**
	 * Applies the actions in array order and stops at the first native failure, returning false;
	 * actions applied before that are not undone here. An empty array returns true.
	 */
	public static Boolean processDynamicModifyActions(Datasource datasource,DynamicSegActModifyAttr[] arrActModifyAttr)
	{
		int nActCount = arrActModifyAttr.length;
		for (int i = 0; i < nActCount; i++)
		{
			//IDObjModified && pDT(tabularDT) && pFld(fieldNameModified)&&VarValue(newFieldValue);
			int nID = arrActModifyAttr[i].getIDObjModified();
			DatasetVector tabularDT = arrActModifyAttr[i].getTabularDataset();//pDT(tabularDT)
			String fieldNameModified = arrActModifyAttr[i].getFieldNameModified();
			// Field info is looked up by the name given in the action, and its type picks which
			// native overload receives the new value.
			FieldInfo fldInfo = tabularDT.getFieldInfos().get(fieldNameModified);//pFld(fieldNameModified)
			Object varValue = arrActModifyAttr[i].getNewFieldValue();//VarValue(newFieldValue),

			Boolean bres = false;
			// Integer fields take the value through its string form: Integer 5 becomes "5" and
			// then 5L. A string that is not a whole number makes Long.valueOf throw
			// NumberFormatException.
			if(fldInfo.getType() == FieldType.INT16 || fldInfo.getType() == FieldType.INT32 || fldInfo.getType() == FieldType.INT64)
			{
				bres = DynamicSegmentManagerNative.jni_ProcessDynamicActions(datasource.getHandle(), nID, tabularDT.getHandle(), 
					fldInfo.getHandle(), Long.valueOf(varValue.toString()));
			}
			else if(fldInfo.getType() == FieldType.DOUBLE || fldInfo.getType() == FieldType.SINGLE)
			{
				// Floating-point fields are parsed as double the same way, so "2.5" becomes 2.5.
				bres = DynamicSegmentManagerNative.jni_ProcessDynamicModifyActions2(datasource.getHandle(), nID, tabularDT.getHandle(), 
						fldInfo.getHandle(), Double.valueOf(varValue.toString()));
			}
			else if(fldInfo.getType() == FieldType.CHAR || fldInfo.getType() == FieldType.TEXT || fldInfo.getType() == FieldType.WTEXT)
			{
				// Text fields receive the value's toString() unchanged.
				bres = DynamicSegmentManagerNative.jni_ProcessDynamicModifyActions1(datasource.getHandle(), nID, tabularDT.getHandle(), 
						fldInfo.getHandle(), varValue.toString());
			}
			else
			{
				// 其他字段类型不处理
				continue;
			}
			
			if( bres == false )
			{
				return false;
			}
		}
		return true;
	}
	
	//tablarDT为单据数据的属性表，要插入的数据源中。nID为单据ID
	public static Boolean processDynamicAddActions(DatasetVector tablarDT, int nID)//tablarDT DatasetVector对象，同时能获得datasourc
	{
		// Only the dataset handle and the record ID are passed; no datasource handle is passed
		// separately.
		return DynamicSegmentManagerNative.jni_ProcessDynamicAddActions(tablarDT.getHandle(), nID);
	}
	
	public static Boolean processDynamicDeleteActions(DatasetVector tablarDT, int[] nIDs)
	{
		return DynamicSegmentManagerNative.jni_ProcessDynamicDeleteActions(tablarDT.getHandle(), nIDs);
	}
}

package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through DatasetVectorNative.
 */
public class DatasetVector extends Dataset {

	public DatasetVector(long arg0, com.torrerio.data.Datasource arg1) {
		setHandle(DatasetVectorNative.jni_New(arg0, arg1), true);
	}

	public DatasetVector(long arg0, Object arg1) {
		setHandle(DatasetVectorNative.jni_New(arg0, arg1), true);
	}

	public DatasetVector() {
	}

	protected static com.torrerio.data.DatasetVector createInstanc(long arg0, com.torrerio.data.Datasource arg1) {
		DatasetVector instance = new DatasetVector();
		instance.setHandle(arg0, false);
		return instance;
	}

	public boolean append(com.torrerio.data.Recordset arg0) {
		return DatasetVectorNative.jni_Append(getHandle(), arg0);
	}

	public void computeBounds() {
		DatasetVectorNative.jni_ComputeBounds(getHandle());
	}

	public static com.torrerio.data.DatasetVector createInstance(long arg0, com.torrerio.data.Datasource arg1) {
		return DatasetVectorNative.jni_CreateInstance(arg0, arg1);
	}

	public static com.torrerio.data.DatasetVector createInstance(long arg0, Object arg1) {
		return DatasetVectorNative.jni_CreateInstance(arg0, arg1);
	}

	public boolean deleteRecords(int[] arg0) {
		return DatasetVectorNative.jni_DeleteRecords(getHandle(), arg0);
	}

	public String getAvailableFieldName(String arg0) {
		return DatasetVectorNative.jni_GetAvailableFieldName(getHandle(), arg0);
	}

	public Object getCharset() {
		return DatasetVectorNative.jni_GetCharset(getHandle());
	}

	public com.torrerio.data.DatasetVector getChildDataset() {
		return DatasetVectorNative.jni_GetChildDataset(getHandle());
	}

	public int getFieldCount() {
		return DatasetVectorNative.jni_GetFieldCount(getHandle());
	}

	public com.torrerio.data.FieldInfos getFieldInfos() {
		return DatasetVectorNative.jni_GetFieldInfos(getHandle());
	}

	public int getRecordCount() {
		return DatasetVectorNative.jni_GetRecordCount(getHandle());
	}

	public com.torrerio.data.Recordset getRecordset(boolean arg0, com.torrerio.data.CursorType arg1) {
		return DatasetVectorNative.jni_GetRecordset(getHandle(), arg0, arg1);
	}

	public Object getTolerance() {
		return DatasetVectorNative.jni_GetTolerance(getHandle());
	}

	public boolean isAvailableFieldName(String arg0) {
		return DatasetVectorNative.jni_IsAvailableFieldName(getHandle(), arg0);
	}

	public boolean isFileCache() {
		return DatasetVectorNative.jni_IsFileCache(getHandle());
	}

	public com.torrerio.data.Recordset query(com.torrerio.data.Geometry arg0, double arg1, String arg2, com.torrerio.data.CursorType arg3) {
		return DatasetVectorNative.jni_Query(getHandle(), arg0, arg1, arg2, arg3);
	}

	public com.torrerio.data.Recordset query(com.torrerio.data.Geometry arg0, int arg1, String arg2, com.torrerio.data.CursorType arg3) {
		return DatasetVectorNative.jni_Query(getHandle(), arg0, arg1, arg2, arg3);
	}

	public com.torrerio.data.Geometry query(com.torrerio.data.Point2D arg0, double arg1, String[] arg2, java.util.ArrayList arg3) {
		return DatasetVectorNative.jni_Query(getHandle(), arg0, arg1, arg2, arg3);
	}

	public com.torrerio.data.Geometry query(com.torrerio.data.Point2D arg0, double arg1, String[] arg2, java.util.ArrayList arg3, String arg4) {
		return DatasetVectorNative.jni_Query(getHandle(), arg0, arg1, arg2, arg3, arg4);
	}

	public com.torrerio.data.Recordset query(com.torrerio.data.Rectangle2D arg0, com.torrerio.data.CursorType arg1) {
		return DatasetVectorNative.jni_Query(getHandle(), arg0, arg1);
	}

	public com.torrerio.data.Recordset query(int[] arg0, com.torrerio.data.CursorType arg1) {
		return DatasetVectorNative.jni_Query(getHandle(), arg0, arg1);
	}

	public com.torrerio.data.Recordset query(int[] arg0, String arg1, com.torrerio.data.CursorType arg2) {
		return DatasetVectorNative.jni_Query(getHandle(), arg0, arg1, arg2);
	}

	public com.torrerio.data.Recordset query(String arg0, com.torrerio.data.CursorType arg1) {
		return DatasetVectorNative.jni_Query(getHandle(), arg0, arg1);
	}

	public void setCharset(com.torrerio.data.Charset arg0) {
		DatasetVectorNative.jni_SetCharset(getHandle(), arg0);
	}

	public void setDescription(String arg0) {
		DatasetVectorNative.jni_SetDescription(getHandle(), arg0);
	}

	public void setFileCache(boolean arg0) {
		DatasetVectorNative.jni_SetFileCache(getHandle(), arg0);
	}

	public double statistic(int arg0, com.torrerio.data.StatisticMode arg1) {
		return DatasetVectorNative.jni_Statistic(getHandle(), arg0, arg1);
	}

	public double statistic(String arg0, com.torrerio.data.StatisticMode arg1) {
		return DatasetVectorNative.jni_Statistic(getHandle(), arg0, arg1);
	}

	public void updateField(String arg0, String arg1, Object arg2) {
		DatasetVectorNative.jni_UpdateField(getHandle(), arg0, arg1, arg2);
	}
}

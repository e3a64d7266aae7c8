package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through DatasetVectorNative.
 */
public class DatasetVector extends Dataset {

	public DatasetVector(long arg0, Datasource arg1) {
		setHandle(DatasetVectorNative.jni_New(arg0, arg1), true);
	}

	public DatasetVector(long arg0, Object arg1) {
		setHandle(DatasetVectorNative.jni_New(arg0, arg1), true);
	}

	public DatasetVector() {
	}

	protected static DatasetVector createInstanc(long arg0, Datasource arg1) {
		DatasetVector instance = new DatasetVector();
		instance.setHandle(arg0, false);
		return instance;
	}

	public boolean append(Recordset arg0) {
		return DatasetVectorNative.jni_Append(getHandle(), arg0);
	}

	public void computeBounds() {
		DatasetVectorNative.jni_ComputeBounds(getHandle());
	}

	public static DatasetVector createInstance(long arg0, Datasource datasource) {
		return DatasetVectorNative.jni_CreateInstance(arg0, datasource);
	}

	public static DatasetVector createInstance(long arg0, Object datasource) {
		return DatasetVectorNative.jni_CreateInstance(arg0, datasource);
	}

	public boolean deleteRecords(int[] arg0) {
		return DatasetVectorNative.jni_DeleteRecords(getHandle(), arg0);
	}

	public String getAvailableFieldName(String name) {
		return DatasetVectorNative.jni_GetAvailableFieldName(getHandle(), name);
	}

	public Charset getCharset() {
		return DatasetVectorNative.jni_GetCharset(getHandle());
	}

	public DatasetVector getChildDataset() {
		return DatasetVectorNative.jni_GetChildDataset(getHandle());
	}

	public int getFieldCount() {
		return DatasetVectorNative.jni_GetFieldCount(getHandle());
	}

	public FieldInfos getFieldInfos() {
		return DatasetVectorNative.jni_GetFieldInfos(getHandle());
	}

	public int getRecordCount() {
		return DatasetVectorNative.jni_GetRecordCount(getHandle());
	}

	public Recordset getRecordset(boolean arg0, CursorType arg1) {
		return DatasetVectorNative.jni_GetRecordset(getHandle(), arg0, arg1);
	}

	public Tolerance getTolerance() {
		return DatasetVectorNative.jni_GetTolerance(getHandle());
	}

	public boolean isAvailableFieldName(String arg0) {
		return DatasetVectorNative.jni_IsAvailableFieldName(getHandle(), arg0);
	}

	public boolean isFileCache() {
		return DatasetVectorNative.jni_IsFileCache(getHandle());
	}

	public Recordset query(Geometry arg0, double arg1, String arg2, CursorType arg3) {
		return DatasetVectorNative.jni_Query(getHandle(), arg0, arg1, arg2, arg3);
	}

	public Recordset query(Geometry arg0, int arg1, String arg2, CursorType arg3) {
		return DatasetVectorNative.jni_Query(getHandle(), arg0, arg1, arg2, arg3);
	}

	public Geometry query(Point2D arg0, double arg1, String[] arg2, java.util.ArrayList arg3) {
		return DatasetVectorNative.jni_Query(getHandle(), arg0, arg1, arg2, arg3);
	}

	public Geometry query(Point2D arg0, double arg1, String[] arg2, java.util.ArrayList arg3, String arg4) {
		return DatasetVectorNative.jni_Query(getHandle(), arg0, arg1, arg2, arg3, arg4);
	}

	public Recordset query(Rectangle2D arg0, CursorType arg1) {
		return DatasetVectorNative.jni_Query(getHandle(), arg0, arg1);
	}

	public Recordset query(int[] arg0, CursorType arg1) {
		return DatasetVectorNative.jni_Query(getHandle(), arg0, arg1);
	}

	public Recordset query(int[] arg0, String arg1, CursorType arg2) {
		return DatasetVectorNative.jni_Query(getHandle(), arg0, arg1, arg2);
	}

	public Recordset query(String arg0, CursorType arg1) {
		return DatasetVectorNative.jni_Query(getHandle(), arg0, arg1);
	}

	public void setCharset(Charset value) {
		DatasetVectorNative.jni_SetCharset(getHandle(), value);
	}

	public void setDescription(String value) {
		DatasetVectorNative.jni_SetDescription(getHandle(), value);
	}

	public void setFileCache(boolean value) {
		DatasetVectorNative.jni_SetFileCache(getHandle(), value);
	}

	public double statistic(int arg0, StatisticMode arg1) {
		return DatasetVectorNative.jni_Statistic(getHandle(), arg0, arg1);
	}

	public double statistic(String arg0, StatisticMode arg1) {
		return DatasetVectorNative.jni_Statistic(getHandle(), arg0, arg1);
	}

	public void updateField(String arg0, String arg1, Object arg2) {
		DatasetVectorNative.jni_UpdateField(getHandle(), arg0, arg1, arg2);
	}

	public int[] getIDsByGeoRelation(DatasetVector reference, SpatialRelationType relationType, boolean isBorderInside, boolean isShowProgress) {
		return DatasetVectorNative.jni_GetIDsByGeoRelation(getHandle(), reference, relationType, isBorderInside, isShowProgress);
	}

	public Recordset query(Geometry geometry, double bufferDistance, CursorType cursorType) {
		return DatasetVectorNative.jni_Query(getHandle(), geometry, bufferDistance, cursorType);
	}

	public boolean buildSpatialIndex(SpatialIndexType spatialIndexType) {
		return DatasetVectorNative.jni_BuildSpatialIndex(getHandle(), spatialIndexType);
	}
}

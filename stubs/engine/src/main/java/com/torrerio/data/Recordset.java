package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through RecordsetNative.
 */
public class Recordset extends InternalHandleDisposable {

	protected int m_fieldCount;

	protected FieldInfos m_fieldInfos;

	public Recordset(long arg0, DatasetVector arg1) {
		setHandle(RecordsetNative.jni_New(arg0, arg1), true);
	}

	public Recordset() {
	}

	protected static Recordset createInstance(long arg0, DatasetVector arg1) {
		Recordset instance = new Recordset();
		instance.setHandle(arg0, false);
		return instance;
	}

	public boolean addNew(Geometry arg0) {
		return RecordsetNative.jni_AddNew(getHandle(), arg0);
	}

	public boolean addNew(Geometry arg0, java.util.Map<String,Object> arg1) {
		return RecordsetNative.jni_AddNew(getHandle(), arg0, arg1);
	}

	public void close() {
		RecordsetNative.jni_Close(getHandle());
	}

	public boolean deleteAll() {
		return RecordsetNative.jni_DeleteAll(getHandle());
	}

	public void delete() {
		RecordsetNative.jni_Delete(getHandle());
	}

	public void edit() {
		RecordsetNative.jni_Edit(getHandle());
	}

	public java.util.Map<Integer, Feature> getAllFeatures() {
		return RecordsetNative.jni_GetAllFeatures(getHandle());
	}

	public Recordset.BatchEditor getBatch() {
		return new BatchEditor();
	}

	public Rectangle2D getBounds() {
		return RecordsetNative.jni_GetBounds(getHandle());
	}

	public DatasetVector getDataset() {
		return RecordsetNative.jni_GetDataset(getHandle());
	}

	public Feature getFeature() {
		return RecordsetNative.jni_GetFeature(getHandle());
	}

	public int getFieldCount() {
		return RecordsetNative.jni_GetFieldCount(getHandle());
	}

	public FieldInfos getFieldInfos() {
		return new FieldInfos(RecordsetNative.jni_GetFieldInfos(getHandle()));
	}

	public Object getFieldValue(int arg0) {
		return RecordsetNative.jni_GetFieldValue(getHandle(), arg0);
	}

	public Object getFieldValue(String arg0) {
		return RecordsetNative.jni_GetFieldValue(getHandle(), arg0);
	}

	public Geometry getGeometry() {
		return RecordsetNative.jni_GetGeometry(getHandle());
	}

	public int getID() {
		return RecordsetNative.jni_GetID(getHandle());
	}

	public int getInt32(String arg0) {
		return RecordsetNative.jni_GetInt32(getHandle(), arg0);
	}

	public long getInt64(String arg0) {
		return RecordsetNative.jni_GetInt64(getHandle(), arg0);
	}

	public byte[] getLongBinary(String arg0) {
		return RecordsetNative.jni_GetLongBinary(getHandle(), arg0);
	}

	public int getRecordCount() {
		return RecordsetNative.jni_GetRecordCount(getHandle());
	}

	public String getString(String arg0) {
		return RecordsetNative.jni_GetString(getHandle(), arg0);
	}

	public boolean isBOF() {
		return RecordsetNative.jni_IsBOF(getHandle());
	}

	public boolean isClosed() {
		return RecordsetNative.jni_IsClosed(getHandle());
	}

	public boolean isEOF() {
		return RecordsetNative.jni_IsEOF(getHandle());
	}

	public boolean isEmpty() {
		return RecordsetNative.jni_IsEmpty(getHandle());
	}

	public boolean isReadOnly() {
		return RecordsetNative.jni_IsReadOnly(getHandle());
	}

	public boolean moveFirst() {
		return RecordsetNative.jni_MoveFirst(getHandle());
	}

	public boolean moveLast() {
		return RecordsetNative.jni_MoveLast(getHandle());
	}

	public boolean moveNext() {
		return RecordsetNative.jni_MoveNext(getHandle());
	}

	public void moveTo(int arg0) {
		RecordsetNative.jni_MoveTo(getHandle(), arg0);
	}

	public void setDateTime(String arg0, java.util.Date arg1) {
		RecordsetNative.jni_SetDateTime(getHandle(), arg0, arg1);
	}

	public void setFieldValueNull(String value) {
		RecordsetNative.jni_SetFieldValueNull(getHandle(), value);
	}

	public boolean setFieldValue(String arg0, Object arg1) {
		return RecordsetNative.jni_SetFieldValue(getHandle(), arg0, arg1);
	}

	public boolean setGeometry(GeoText arg0) {
		return RecordsetNative.jni_SetGeometry(getHandle(), arg0);
	}

	public boolean setGeometry(Geometry arg0) {
		return RecordsetNative.jni_SetGeometry(getHandle(), arg0);
	}

	public void setInt32(String arg0, int arg1) {
		RecordsetNative.jni_SetInt32(getHandle(), arg0, arg1);
	}

	public void setInt64(String arg0, long arg1) {
		RecordsetNative.jni_SetInt64(getHandle(), arg0, arg1);
	}

	public boolean setLongBinary(String arg0, byte[] bytes) {
		return RecordsetNative.jni_SetLongBinary(getHandle(), arg0, bytes);
	}

	public void setString(String arg0, String arg1) {
		RecordsetNative.jni_SetString(getHandle(), arg0, arg1);
	}

	public boolean update() {
		return RecordsetNative.jni_Update(getHandle());
	}

	/** Edits a recordset in one batch: begin, then edit or add records, then update. */
	public class BatchEditor {
		public void begin() {
			RecordsetNative.jni_BatchBegin(getHandle());
		}

		public boolean update() {
			return RecordsetNative.jni_BatchUpdate(getHandle());
		}

		public void cancel() {
			RecordsetNative.jni_BatchCancel(getHandle());
		}

		public void setMaxRecordCount(int count) {
			RecordsetNative.jni_BatchSetMaxRecordCount(getHandle(), count);
		}
	}

	public double statistic(String field, StatisticMode mode) {
		return RecordsetNative.jni_Statistic(getHandle(), field, mode);
	}
}

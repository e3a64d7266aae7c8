package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through DatasetNative.
 */
public class Dataset extends InternalHandleDisposable {

	protected Datasource m_datasource;

	protected long m_selfEventHandle;

	protected String m_senderMethodName;

	public Dataset() {
	}

	protected static boolean getIsVector(Dataset arg0) {
		return DatasetNative.jni_GetIsVector(arg0);
	}

	public boolean addFilesWithReport(String[] arg0, String arg1, Object arg2, StringBuilder description) {
		return DatasetNative.jni_AddFilesWithReport(getHandle(), arg0, arg1, arg2, description);
	}

	public void append(DatasetMosaic arg0, String arg1, boolean arg2) {
		DatasetNative.jni_Append(getHandle(), arg0, arg1, arg2);
	}

	protected void clearHandle() {
		setHandle(0);
	}

	protected void clearSelfEventHandle() {
		DatasetNative.jni_ClearSelfEventHandle(getHandle());
	}

	public void close() {
		DatasetNative.jni_Close(getHandle());
	}

	public static Dataset createInstance(long arg0, DatasetType arg1, Datasource arg2) {
		return DatasetNative.jni_CreateInstance(arg0, arg1, arg2);
	}

	public byte[] createThumbnail(String arg0, int arg1, int arg2) {
		return DatasetNative.jni_CreateThumbnail(getHandle(), arg0, arg1, arg2);
	}

	public Rectangle2D getBounds() {
		return DatasetNative.jni_GetBounds(getHandle());
	}

	public Datasource getDatasource() {
		return DatasetNative.jni_GetDatasource(getHandle());
	}

	public String getDescription() {
		return DatasetNative.jni_GetDescription(getHandle());
	}

	public EncodeType getEncodeType() {
		return DatasetNative.jni_GetEncodeType(getHandle());
	}

	public String getName() {
		return DatasetNative.jni_GetName(getHandle());
	}

	public PrjCoordSys getPrjCoordSys() {
		return DatasetNative.jni_GetPrjCoordSys(getHandle());
	}

	public String getSchema() {
		return DatasetNative.jni_GetSchema(getHandle());
	}

	public String getTableName() {
		return DatasetNative.jni_GetTableName(getHandle());
	}

	public DatasetType getType() {
		return DatasetNative.jni_GetType(getHandle());
	}

	public boolean isOpen() {
		return DatasetNative.jni_IsOpen(getHandle());
	}

	public boolean isReadOnly() {
		return DatasetNative.jni_IsReadOnly(getHandle());
	}

	public static InternalInvalidState isValidDatasetName(String arg0) {
		return DatasetNative.jni_IsValidDatasetName(arg0);
	}

	public static boolean isVector(Dataset dataset) {
		return DatasetNative.jni_IsVector(dataset);
	}

	public boolean open() {
		return DatasetNative.jni_Open(getHandle());
	}

	public Recordset query(QueryParameter arg0) {
		return DatasetNative.jni_Query(getHandle(), arg0);
	}

	public Recordset query(Rectangle2D arg0, String arg1, CursorType arg2) {
		return DatasetNative.jni_Query(getHandle(), arg0, arg1, arg2);
	}

	public void refresh() {
		DatasetNative.jni_Refresh(getHandle());
	}

	public void setPrjCoordSys(PrjCoordSys value) {
		DatasetNative.jni_SetPrjCoordSys(getHandle(), value);
	}

	public void setBounds(Rectangle2D value) {
		DatasetNative.jni_SetBounds(getHandle(), value);
	}

	public void setDescription(String value) {
		DatasetNative.jni_SetDescription(getHandle(), value);
	}
}

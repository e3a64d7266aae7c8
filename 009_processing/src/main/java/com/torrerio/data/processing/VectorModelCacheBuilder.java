/*
 * Configures and runs a native cache build that turns a vector dataset's records into a model
 * cache written to an output folder. Every setting except the password and the texture max level
 * is stored on the native side through the handle from jni_New. Those two live in Java fields and
 * are only sent during build(). The constructor also creates a self event handle that is passed to
 * each native build call. Progress comes back through the static steppedCallBack, which fans a
 * SteppedEvent out to registered listeners and writes any cancel request back through the cancel
 * handle.
 */
package com.torrerio.data.processing;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;

import java.io.File;
import java.util.Vector;

/**
 * Holds a native builder handle from the base class plus a second native event handle, so
 * dispose() must run to release both. Almost every public member first throws
 * IllegalStateException when the handle is 0, meaning the object has been disposed.
 */
@Deprecated
public class VectorModelCacheBuilder extends InternalHandleDisposable {
	/**
	 * Java-side reference to the dataset handed to setDataset. getDataset returns it directly, and
	 * build() checks it and may open it.
	 */
	DatasetVector m_datasetVector;
	/**
	 * Native handle created from this instance in the constructor and passed to every jni_Build
	 * call. It is released and reset to 0 only by clearSelfEventHandle.
	 */
	private long m_selfEventHandle;
	/**
	 * Stored only in Java; build() decides from this value which jni_Build overload to call.
	 */
	private String m_password;
	/**
	 * Kept in Java and pushed to native only by build(), just before building. A change made with
	 * setTextureMaxLevel therefore has no native effect until the next build().
	 */
	private int m_texMaxLevel;
	private int m_texBaseLevel;
	/**
	 * Created lazily by the first addSteppedListener call. It stays null until then, so
	 * fireStepped must check for null.
	 */
	transient Vector m_steppedListeners;
	/**
	 * Static and shared by all instances; each progress callback sets it to "build" before
	 * creating its event.
	 */
	private static String m_senderMethodName;
	
	/**
	 * The native object is created first because the event handle and all later setters depend on
	 * a live handle. The texture max level starts at 3, the lowest value setTextureMaxLevel
	 * accepts.
	 */
	public VectorModelCacheBuilder() {
		setHandle(VectorModelCacheBuilderNative.jni_New(),true);
        m_selfEventHandle = VectorModelCacheBuilderNative.jni_NewSelfEventHandle(this);
        m_texBaseLevel = 0;
        m_texMaxLevel = 3;
	}

	/**
	 * Delegates to this() so both native handles exist before the setters run. Each setter applies
	 * its own checks, so a disposed dataset or an output folder that does not exist fails here.
	 */
	public VectorModelCacheBuilder(DatasetVector dataset, String latitudeField, String longitudeField,
			String outputFolder) {
		this();
		
		setDataset(dataset);
		setLatitudeField(latitudeField);
		setLongitudeField(longitudeField);
		setOutputFolder(outputFolder);
	}

	/**
	 * Runs the full build and returns the native success flag. The final true argument is what
	 * separates it from buildWithoutConfigFile, which passes false.
	 */
	public boolean build() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("build()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (getHandle() == 0) {
			String message = InternalResource.loadString("build()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// A dataset whose native handle is 0 has been disposed, and it fails the same way as no
		// dataset.
		if (m_datasetVector == null || InternalHandle.getHandle(m_datasetVector) == 0) {
			String message = InternalResource.loadString("build()", "CacheBuilderSCM_DatasetIsNULLOrHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Opens a closed dataset as a side effect, so the caller's dataset stays open after
		// build() returns.
		if(!m_datasetVector.isOpen()){
			m_datasetVector.open();
		}
		// The folder is read back from the native side rather than cached, so the value set
		// through setOutputFolder or loaded by fromConfigFile is the one checked.
		if (getOutputFolder() == null || getOutputFolder().trim().length() == 0) {
			String message = InternalResource.loadString("ouputFolder", "Global_StringIsNullOrEmpty", "processing_resources");
			throw new IllegalArgumentException(message);
		} 
		int cursorStyle = 0;
		// Sends the Java-held texture level now, because setTextureMaxLevel never calls native
		// code.
		VectorModelCacheBuilderNative.jni_SetTexMaxLevel(getHandle(), m_texMaxLevel);
		boolean isSuccess = false;
		// Only a non-blank password selects the password overload; for example "  " trims to empty
		// and uses the overload without a password.
		if(m_password != null && m_password.trim().length() != 0){
			isSuccess = VectorModelCacheBuilderNative.jni_Build(getHandle(), m_selfEventHandle, m_password, true);
		}else{
			isSuccess = VectorModelCacheBuilderNative.jni_Build(getHandle(), m_selfEventHandle, true);
		}

		return isSuccess;
	}
	/**
	 * Has the same checks and dataset opening as build(). It differs in two ways: it passes false
	 * as the final jni_Build flag, and it does not send m_texMaxLevel.
	 */
	public boolean buildWithoutConfigFile(){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("build()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (getHandle() == 0) {
			String message = InternalResource.loadString("build()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasetVector == null || InternalHandle.getHandle(m_datasetVector) == 0) {
			String message = InternalResource.loadString("build()", "CacheBuilderSCM_DatasetIsNULLOrHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if(!m_datasetVector.isOpen()){
			m_datasetVector.open();
		}
		if (getOutputFolder() == null || getOutputFolder().trim().length() == 0) {
			String message = InternalResource.loadString("ouputFolder", "Global_StringIsNullOrEmpty", "processing_resources");
			throw new IllegalArgumentException(message);
		} 
		int cursorStyle = 0;
		boolean isSuccess = false;
		if(m_password != null && m_password.trim().length() != 0){
			isSuccess = VectorModelCacheBuilderNative.jni_Build(getHandle(), m_selfEventHandle, m_password, false);
		}else{
			isSuccess = VectorModelCacheBuilderNative.jni_Build(getHandle(), m_selfEventHandle, false);
		}

		return isSuccess;		
	}

	/**
	 * The native call fills a four-element array, and its entries go to the Rectangle2D
	 * constructor in index order.
	 */
	public Rectangle2D getBounds() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getBounds()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		double[] rect = new double[4];
		VectorModelCacheBuilderNative.jni_GetBounds(getHandle(), rect);
		return new Rectangle2D(rect[0], rect[1], rect[2], rect[3]);
	}

	/**
	 * Sends the edges in left, bottom, right, top order. A null rectangle raises
	 * NullPointerException, not IllegalArgumentException.
	 */
	public void setBounds(Rectangle2D bounds) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setBounds(Rectangle2D bounds)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (bounds == null) {
			String message = InternalResource.loadString("bounds", "Global_ArgumentNull", "processing_resources");
			throw new NullPointerException(message);
		}
		VectorModelCacheBuilderNative.jni_setBounds(getHandle(), bounds.getLeft(), bounds.getBottom(),
				bounds.getRight(), bounds.getTop());
	}

	public String getCacheName() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCacheName()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return VectorModelCacheBuilderNative.jni_GetCacheName(getHandle());
	}

	/**
	 * Rejects null and whitespace-only names, such as " ", before they reach native code.
	 */
	public void setCacheName(String cacheName) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setCacheName(String cacheName)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (cacheName == null || cacheName.trim().length() == 0) {
			String message = InternalResource.loadString("cacheName", "Global_StringIsNullOrEmpty", "processing_resources");
			throw new IllegalArgumentException(message);
		}

		VectorModelCacheBuilderNative.jni_SetCacheName(getHandle(), cacheName);
	}

	public String getLatitudeField() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getLatitudeField()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return VectorModelCacheBuilderNative.jni_GetLatitudeField(getHandle());
	}

	/**
	 * A null field name is sent as an empty string. The other field setters below handle null the
	 * same way.
	 */
	public void setLatitudeField(String latitudeField) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setLatitudeField(String latitudeField)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (latitudeField==null) {
			latitudeField = "";
		}
		VectorModelCacheBuilderNative.jni_SetLatitudeField(getHandle(), latitudeField);
	}

	public int getLevel() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getLevel()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		
		return VectorModelCacheBuilderNative.jni_GetLevel(getHandle());
	}

	/**
	 * Zero is allowed, and only negative levels are rejected.
	 */
	public void setLevel(int level) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setLevel(int level)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (level < 0) {
			String message = InternalResource.loadString("level", "CacheBuilderSCM_LevelShouldNotBeNegative", "processing_resources");
			throw new IllegalArgumentException(message);
		}
		
		VectorModelCacheBuilderNative.jni_SetLevel(getHandle(), level);
	}

	/**
	 * Reads the native level-width value. setUpdateSize writes the same value, so the two stay
	 * paired.
	 */
	public int getUpdateSize() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getUpdateSize()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return VectorModelCacheBuilderNative.jni_GetLevelWidth(getHandle());
	}

	/**
	 * Zero is accepted and negative values throw; the value is stored natively as the level width.
	 */
	public void setUpdateSize(int updateSize) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setUpdateSize(int updateSize)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (updateSize < 0) {
			String message = InternalResource.loadString("updateSize", "CacheBuilderSCM_UpdateSizeShouldNotBeNegative", "processing_resources");
			throw new IllegalArgumentException(message);
		}
		
		VectorModelCacheBuilderNative.jni_SetLevelWidth(getHandle(), updateSize);
	}

	public String getLongitudeField() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getLongitudeField()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return VectorModelCacheBuilderNative.jni_GetLongitudeField(getHandle());
	}

	public void setLongitudeField(String longitudeField) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setLongitudeField(String longitudeField)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (longitudeField==null) {
			longitudeField = "";
		}
		VectorModelCacheBuilderNative.jni_SetLongitudeField(getHandle(), longitudeField);
	}

	public String getAltitudeField() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getAltitudeField()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return VectorModelCacheBuilderNative.jni_GetAltitudeField(getHandle());
	}

	public void setAltitudeField(String altitudeField) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setAltitudeField(String altitudeField)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (altitudeField==null) {
			altitudeField = "";
		}
		VectorModelCacheBuilderNative.jni_SetAltitudeField(getHandle(), altitudeField);
	}

	public DatasetVector getDataset() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getDataset()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		return m_datasetVector;
	}

	/**
	 * Checks the order as shown: null throws NullPointerException, and a disposed dataset with
	 * native handle 0 throws IllegalArgumentException. The Java reference is stored before the
	 * native handle is passed on.
	 */
	public void setDataset(DatasetVector vector) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setDataset(DatasetVector vector)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (vector == null) {
			String message = InternalResource.loadString("vector", "Global_ArgumentNull", "processing_resources");
			throw new NullPointerException(message);
		}

		long datasetHandle = InternalHandle.getHandle(vector);
		if (datasetHandle == 0) {
			String message = InternalResource.loadString("vector", "Global_ArgumentObjectHasBeenDisposed", "processing_resources");
			throw new IllegalArgumentException(message);
		}
		m_datasetVector = vector;
		VectorModelCacheBuilderNative.jni_SetDataset(getHandle(), datasetHandle);
	}

	public String getModelPathField() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getModelPathField()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return VectorModelCacheBuilderNative.jni_GetModelPathField(getHandle());
	}

	public void setModelPathField(String modelPathField) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setModelPathField(String modelPathField)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (modelPathField==null) {
			modelPathField = "";
		}
		VectorModelCacheBuilderNative.jni_SetModelPathField(getHandle(), modelPathField);
	}

	public String getOutputFolder() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getOutputFolder()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return VectorModelCacheBuilderNative.jni_GetOutputFolder(getHandle());
	}

	/**
	 * Only checks that the path exists on disk, so an existing plain file also passes. A null
	 * argument fails inside the File constructor with NullPointerException.
	 */
	public void setOutputFolder(String outputFolder) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setOutputFolder(String outputFolder)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (!new File(outputFolder).exists()) {
			String message = InternalResource.loadString("outputFolder", "OutputFolderNotExists", "processing_resources");
			throw new IllegalArgumentException(message);
		}

		VectorModelCacheBuilderNative.jni_SetOutputFolder(getHandle(), outputFolder);
	}

	public String getRotateXField() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getRotateXField()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return VectorModelCacheBuilderNative.jni_GetRotateXField(getHandle());
	}

	public void setRotateXField(String rotateXField) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setRotateXField(String rotateXField)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (rotateXField == null) {
			rotateXField = "";
		}
		VectorModelCacheBuilderNative.jni_SetRotateXField(getHandle(), rotateXField);
	}

	public String getRotateYField() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getRotateYField()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return VectorModelCacheBuilderNative.jni_GetRotateYField(getHandle());
	}

	public void setRotateYField(String rotateYField) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setRotateYField(String rotateYField)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (rotateYField == null) {
			rotateYField = "";
		}
		VectorModelCacheBuilderNative.jni_SetRotateYField(getHandle(), rotateYField);
	}

	public String getRotateZField() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getRotateZField()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return VectorModelCacheBuilderNative.jni_GetRotateZField(getHandle());
	}

	public void setRotateZField(String rotateZField) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setRotateZField(String rotateZField)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (rotateZField == null) {
			rotateZField = "";
		}
		VectorModelCacheBuilderNative.jni_SetRotateZField(getHandle(), rotateZField);
	}

	public String getScaleXField() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getScaleXField()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return VectorModelCacheBuilderNative.jni_GetScaleXField(getHandle());
	}

	public void setScaleXField(String scaleXField) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setScaleXField(String scaleXField)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (scaleXField == null) {
			scaleXField = "";
		}
		VectorModelCacheBuilderNative.jni_SetScaleXField(getHandle(), scaleXField);
	}

	public String getScaleYField() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getScaleYField()" , "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return VectorModelCacheBuilderNative.jni_GetScaleYField(getHandle());
	}

	public void setScaleYField(String scaleYField) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setScaleYField(String scaleYField)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (scaleYField == null) {
			scaleYField = "";
		}
		VectorModelCacheBuilderNative.jni_SetScaleYField(getHandle(), scaleYField);
	}

	public String getScaleZField() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getScaleZField()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return VectorModelCacheBuilderNative.jni_GetScaleZField(getHandle());
	}

	public void setScaleZField(String scaleZField) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setScaleZField(String scaleZField)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (scaleZField == null) {
			scaleZField = "";
		}
		VectorModelCacheBuilderNative.jni_SetScaleZField(getHandle(), scaleZField);
	}

	/**
	 * Turns the native integer into the StorageType constant through InternalEnum.parseUGCValue;
	 * setStorageType sends storageType.value() the other way.
	 */
	public StorageType getStorageType() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getStorageType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		int type = VectorModelCacheBuilderNative.jni_GetStorageType(getHandle());
		return (StorageType) InternalEnum
				.parseUGCValue(StorageType.class, type);
	}

	/**
	 * The null check comes before the disposed-handle check, so a null argument reports the
	 * null-type message even on a disposed object.
	 */
	public void setStorageType(StorageType storageType) {
		if(storageType==null){
			String message = InternalResource.loadString("storageType", "CacheBuilderS_StorageTypeShouldNotBeNull", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setStorageType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		VectorModelCacheBuilderNative.jni_SetStorageType(getHandle(), storageType.value());
	}
	
	/**
	 * Returns the Java field, not a native value, so a password loaded through fromConfigFile does
	 * not show up here.
	 */
	public String getPassword() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getPassword()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return m_password;
	}

	/**
	 * Stored as given, including null or blank values; build() then treats either one as having no
	 * password.
	 */
	public void setPassword(String pwd) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setPassword()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		m_password = pwd;
	}

	/**
	 * The native side returns one string that is split on ";", so the field names themselves must
	 * not contain that character.
	 */
	public String[] getFieldNames() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getFieldNames()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return InternalProcessingToolkit.splitString(
				VectorModelCacheBuilderNative.jni_GetFieldNames(getHandle()), ";");
	}

	/**
	 * Joins the names with ";", so {"a", "b"} is sent as "a;b". A null array is passed to native
	 * code as null rather than as an empty string.
	 */
	public void setFieldNames(String[] value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setFieldNames(String[] value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		String str="";
		if(value!=null){
			str = InternalProcessingToolkit.joinString(value, ";");
			VectorModelCacheBuilderNative.jni_SetFieldNames(getHandle(), str);
		}else{
			VectorModelCacheBuilderNative.jni_SetFieldNames(getHandle(), null);
		}
	}
	
	/**
	 * Returns the Java value, which can differ from the native one until build() pushes it.
	 */
	public int getTextureMaxLevel(){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getTexMaxLevel()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return m_texMaxLevel;
	}
	/**
	 * Unlike most setters here, it does not check the handle, so it works on a disposed object
	 * without error.
	 */
	public void setTextureMaxLevel(int texMaxLevel){
		// The accepted range is 3 through 10 inclusive: 3 and 10 pass, while 2 and 11 throw.
		if(texMaxLevel > 10 || texMaxLevel < 3){
			String message = InternalResource.loadString("TextureMaxLevel", "TextureMaxLevel_MustBetweenThreeAndTen", "processing_resources");
			throw new IllegalArgumentException(message);
		}
		m_texMaxLevel = texMaxLevel;
	}
	
	/**
	 * Turns the native integer into a CompressType constant, the mirror of setCompressType, which
	 * sends compressType.value().
	 */
	public CompressType getCompressType(){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCompressType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		int type = VectorModelCacheBuilderNative.jni_GetCompressType(getHandle());
		return (CompressType)InternalEnum.parseUGCValue(CompressType.class, type);
	}
	
	/**
	 * As with setStorageType, a null argument throws IllegalStateException before the handle is
	 * checked.
	 */
	public void setCompressType(CompressType compressType){
		if(compressType==null){
			String message = InternalResource.loadString("compressType", "CacheBuilder_CompressTypeShouldNotBeNull", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setCompressType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		VectorModelCacheBuilderNative.jni_SetCompressType(getHandle(), compressType.value());
	}
	
	/**
	 * Writes the natively held settings to the named file and returns the native success flag. The
	 * password and texture level are Java fields, so this call does not pass them.
	 */
	public boolean toConfigFile(String fileName){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("ToFile(String path)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return VectorModelCacheBuilderNative.jni_ToFile(getHandle(),fileName);
	}
	
	/**
	 * Loads settings into the native object. Fields kept in Java, such as m_datasetVector,
	 * m_password and m_texMaxLevel, are not changed by it.
	 */
	public boolean fromConfigFile(String fileName){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("FromFile(String path)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return VectorModelCacheBuilderNative.jni_FromFile(getHandle(),fileName);
	}
	

	/**
	 * Objects marked as not disposable throw UnsupportedOperationException even when already
	 * disposed, because that check comes first.
	 */
	public void dispose() {
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "processing_resources");
			throw new java.lang.UnsupportedOperationException(message);
		}

		// Calling again after a dispose does nothing, because the handle is already 0. The order
		// is delete the native builder, zero the handle, drop the dataset reference, then free the
		// event handle.
		if (getHandle() != 0) {
			VectorModelCacheBuilderNative.jni_Delete(getHandle());
			setHandle(0L);
			clearHandle();
			clearSelfEventHandle();
		}
	}

	/**
	 * Drops only the Java dataset reference; the dataset itself is left open and is not disposed
	 * here.
	 */
	@Override
	protected void clearHandle() {
		m_datasetVector = null;
	}
	
	 /**
	  * Synchronized so concurrent registrations don't race on the lazy creation. contains uses
	  * equals, so registering the same listener twice keeps one entry.
	  */
	 public synchronized void addSteppedListener(SteppedListener l) {
		 if (m_steppedListeners == null) {
			 m_steppedListeners = new Vector();
		 }
		 if (!m_steppedListeners.contains(l)) {
			 m_steppedListeners.add(l);
		 }
	 }

	 /**
	  * Does nothing when the list was never created or the listener is absent.
	  */
	 public synchronized void removeSteppedListener(SteppedListener l) {
		 if (m_steppedListeners != null && m_steppedListeners.contains(l)) {
			 m_steppedListeners.remove(l);
		 }
	 }

	 /**
	  * Delivers to the listeners in the order they were registered. Every listener receives the
	  * same event object, so a cancel set by an earlier one is visible to later ones.
	  */
	 protected void fireStepped(SteppedEvent event) {
		 if (m_steppedListeners != null) {
			 // Loops over a copy, so a listener that adds or removes listeners during stepped()
			 // does not affect this pass.
			 Vector targets = (Vector) m_steppedListeners.clone();
			 int size = targets.size();
			 for (int i = 0; i < size; i++) {
				 SteppedListener target = (SteppedListener) targets.elementAt(i);
				 target.stepped(event);
			 }
		 }
	 }
	 
	 /**
	  * Turns raw progress arguments into a SteppedEvent and delivers it. A null source is ignored,
	  * and in that case the cancel handle is left untouched.
	  */
	 static void steppedCallBack(VectorModelCacheBuilder source, int percent, long remainTime, String title, String message, long cancelHandle){
		 if (source != null) {
			 m_senderMethodName = "build";
			 // Reads the current cancel flag from its native handle, so the event starts with any
			 // cancel already requested.
			 boolean canceled = InternalToolkitProcessing.getHandleBooleanValue(cancelHandle);
			 SteppedEvent event = new SteppedEvent(source, percent, remainTime,title, message, m_senderMethodName, canceled);
			 source.fireStepped(event);
			 // Writes the event's final cancel state back through the handle, which is how a
			 // listener's cancel request is carried out of this callback.
			 InternalToolkitProcessing.setHandleBooleanValue(cancelHandle,event.getCancel());
		 }		 
	 }
	 
		/**
		 * Called from dispose() after the builder is deleted. The 0 check makes a repeat call a
		 * no-op, and resetting to 0 keeps the handle from being freed twice.
		 */
		private void clearSelfEventHandle() {
			if (m_selfEventHandle != 0) {
				VectorModelCacheBuilderNative.jni_DeleteSelfEventHandle(m_selfEventHandle);
				m_selfEventHandle = 0;
			}
		}
}

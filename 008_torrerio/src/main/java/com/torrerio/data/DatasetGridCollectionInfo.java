/*
 * Wraps a native object that holds the settings for creating a grid collection dataset: its name,
 * pixel format, block size option and encode type. Each constructor gets a handle either from
 * jni_New followed by reset, or by cloning another instance's handle. Every accessor first checks
 * that the handle is nonzero, then calls DatasetGridCollectionInfoNative with it. Enum values
 * cross the boundary as integers through getUGCValue and Enum.parseUGCValue. Setters validate
 * their input before anything reaches native code, and once dispose has zeroed the handle every
 * accessor throws IllegalStateException.
 */
package com.torrerio.data;

public class DatasetGridCollectionInfo extends InternalHandleDisposable {

	/**
	 * 创建新的DatasetGridCollectionInfo对象。
	 */
	public DatasetGridCollectionInfo() {
		// The second argument true marks the handle as disposable, so dispose may later free it
		// through jni_Delete instead of throwing UnsupportedOperationException.
		long handle = DatasetGridCollectionInfoNative.jni_New();
		setHandle(handle, true);
		// Puts the fresh native object's fields to their defaults before any getter reads them.
		reset();
	}

	/**
	 * 根据已有的DatasetGridCollectionInfo对象复制创建新对象。
	 * @param datasetGridCollectionInfo  被复制的对象
	 */
	public DatasetGridCollectionInfo(DatasetGridCollectionInfo datasetGridCollectionInfo){
		if (datasetGridCollectionInfo == null) {
			String message = InternalResource.loadString(
					"DatasetGridCollectionInfo",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		// A zero handle means the source has already been disposed, so there is no native object
		// left to clone.
		if (datasetGridCollectionInfo.getHandle() == 0) {
			String message = InternalResource.loadString(
					"DatasetGridCollectionInfo", "GlobalArgument_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		// The clone gets its own native handle, which this instance owns and frees in dispose
		// independently of the source.
		long handle = DatasetGridCollectionInfoNative.jni_Clone(datasetGridCollectionInfo.getHandle());
		setHandle(handle,true);
		makeSureNativeObjectLive(datasetGridCollectionInfo);
	}
	
	/**
	 * 创建新的DatasetGridCollectionInfo对象。
	 * 
	 * @param name  指创建数据集栅格集合的名称。
	 * @param pixelFormat  创建数据集栅格集合的像素格式
	 * @param encodeType  创建数据集栅格集合的编码方式
	 * @param blockSizeOption  创建数据集栅格集合的块大小选项
	 */
	public DatasetGridCollectionInfo(String name,
			PixelFormat pixelFormat, EncodeType encodeType, BlockSizeOption blockSizeOption) {
		// The name is trimmed before the length test, so "   " is rejected here as well as null or
		// "".
		if (name == null || name.trim().length() == 0) {
			String message = InternalResource.loadString("name", "Global_StringIsNullOrEmpty",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		if (pixelFormat == null) {
			String message = InternalResource.loadString("pixelFormat", "Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		if (encodeType == null) {
			String message = InternalResource.loadString("encodeType", "Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		// reset runs before the setters so that every field ends up either a default or a checked
		// argument. Each value then goes through its setter's validation, so an encode type other
		// than SGL or LZW is stored as LZW.
		long handle = DatasetGridCollectionInfoNative.jni_New();
		setHandle(handle, true);
		reset();
		setName(name);
		setPixelFormat(pixelFormat);
		setBlockSizeOption(blockSizeOption);
		setEncodeType(encodeType);
	}
	
	/**
	 * 获取数据集栅格集合的名称。
	 * @return 指定的栅格集合的名称。
	 */
	public String getName() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return DatasetGridCollectionInfoNative.jni_GetName(getHandle());
	}
	
	/**
	 * 设置数据集栅格集合的名称。
	 * @param value  数据集栅格集合的名称
	 */
	public void setName(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (value == null || value.trim().length() == 0) {
			String message = InternalResource.loadString("value", "Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// A null result means the name passed the dataset naming rules. Otherwise the returned
		// state picks the resource key for the exception message.
		InternalInvalidState invalidState = Dataset.isValidDatasetName(value);
		if (invalidState != null) {
			// If the state matches none of the five branches, the message is loaded with this
			// empty key.
			String invalidMessage = "";
			if (invalidState.equals(InternalInvalidState.ISEMPTY)) {
				invalidMessage = "Dataset_NameIsEmpty";
			} else if (invalidState
					.equals(InternalInvalidState.AGAINSYSTEMNAME)) {
				invalidMessage = "Dataset_NameAgainstSys";
			} else if (invalidState.equals(InternalInvalidState.BEYONDLIMIT)) {
				invalidMessage = "Dataset_NameBeyondLimit";
			} else if (invalidState.equals(InternalInvalidState.INVALIDCHAR)) {
				invalidMessage = "Dataset_NameIncludeInvalidChar";
			} else if (invalidState.equals(InternalInvalidState.PREFIXERROR)) {
				invalidMessage = "Dataset_NameErrorPrefix";
			}
			String message = InternalResource.loadString("value",
					invalidMessage, "data_resources");
			throw new IllegalArgumentException(message);
		}
		DatasetGridCollectionInfoNative.jni_SetName(getHandle(), value);
	}
	
	/**
	 * 返回像素类型。
	 * @return 像素类型
	 */
	public PixelFormat getPixelFormat() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The native side stores the format as an int, and parseUGCValue maps it back to the
		// matching PixelFormat constant.
		int Value = DatasetGridCollectionInfoNative
				.jni_GetPixelFormat(getHandle());
		return (PixelFormat) Enum.parseUGCValue(PixelFormat.class, Value);
	}
	
	/**
	 * 设置像素类型，SuperMap不支持RGB和RGBA像素类型。
	 * @param value  数据集栅格集合的像素类型，SuperMap不支持RGB和RGBA像素类型。
	 */
	public void setPixelFormat(PixelFormat value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (value == null) {
			String message = InternalResource.loadString("value",
					"Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		// RGB and RGBA are refused here even though they are valid enum constants.
		if (value.equals(PixelFormat.RGB) || value.equals(PixelFormat.RGBA)) {
			String message = InternalResource.loadString("pixelFormat",
					"DatasetGridInfo_UnSupportedPixelFormat", "data_resources");
			throw new IllegalArgumentException(message);
		}
		DatasetGridCollectionInfoNative.jni_SetPixelFormat(getHandle(), value.getUGCValue());
	}
	
	/**
	 * 获取数据集栅格分块大小的可选项。
	 * @return 数据集栅格分块大小的可选项
	 */
	public BlockSizeOption getBlockSizeOption() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The block size round-trips as the option's integer value, not as a pixel count.
		int value = DatasetGridCollectionInfoNative.jni_GetBlockSize(getHandle());
		return (BlockSizeOption) Enum.parseUGCValue(BlockSizeOption.class, value);
	}
	
	/**
	 * 设置数据集栅格分块大小的可选项。
	 * @param blockSizeOption  数据集栅格分块大小的可选项。
	 */
	public void setBlockSizeOption(BlockSizeOption blockSizeOption) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		DatasetGridCollectionInfoNative.jni_SetBlockSize(getHandle(), blockSizeOption.getUGCValue());
	}
	
	/**
	 * 获取数据集栅格集合的编码方式。
	 * @return 数据集栅格集合的编码方式。
	 */
	public EncodeType getEncodeType() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		int value = DatasetGridCollectionInfoNative.jni_GetEncodeType(getHandle());
		return (EncodeType) Enum.parseUGCValue(EncodeType.class, value);
	}
	
	/**
	 * 设置数据集栅格集合的编码方式，SGL和LZW以外的编码方式按LZW处理。
	 * @param value  数据集栅格集合的编码方式
	 */
	public void setEncodeType(EncodeType value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (value == null) {
			String message = InternalResource.loadString("encodeType",
					"Global_ArgumentNull","data_resources");
			throw new NullPointerException(message);
		}
		// Any type other than SGL or LZW is replaced with LZW before storing. A caller that sets
		// another type therefore reads back LZW from getEncodeType.
		if (value != EncodeType.SGL && value != EncodeType.LZW) {
			value = EncodeType.LZW;
		}
		DatasetGridCollectionInfoNative.jni_SetEncodeType(getHandle(), value.getUGCValue());
	}

	/**
	 * 释放该对象所占用的本地资源。
	 */
	@Override
	public void dispose() {
		// Instances whose handle was set as not disposable refuse disposal outright.
		if (!super.getIsDisposable()) {
			String message = InternalResource
					.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		// A zero handle means dispose already ran, so a second call does nothing. clearHandle
		// zeroes the handle, so later accessor calls throw instead of using a freed native object.
		if (super.getHandle() != 0) {
			DatasetGridCollectionInfoNative.jni_Delete(super.getHandle());
			this.clearHandle();
		}
	}

	
	@Override
	public String toString() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Produces one line such as "{Nmae = a,PixelFormat = X,BlockSize = Y,EncodeType = Z}"
		// followed by a newline. The block size is appended through its own toString, while the
		// other two enums use name().
		StringBuffer datasetGridStr = new StringBuffer();
		datasetGridStr.append("{Nmae = ");
		datasetGridStr.append(getName());
		datasetGridStr.append(",");
		datasetGridStr.append("PixelFormat = ");
		datasetGridStr.append(this.getPixelFormat().name());
		datasetGridStr.append(",");
		datasetGridStr.append("BlockSize = ");
		datasetGridStr.append(getBlockSizeOption());
		datasetGridStr.append(",");
		datasetGridStr.append("EncodeType = ");
		datasetGridStr.append(this.getEncodeType().name());
		datasetGridStr.append("}");
		datasetGridStr.append("\n");
		return datasetGridStr.toString();
	}

	@Override
	protected void clearHandle() {
		// Calls the one-argument overload to set the handle to 0. Every handle check in this class
		// treats that value as disposed.
		setHandle(0);
	}

	/**
	 * Has package access and is called only right after jni_New in the constructors shown here.
	 * The guard skips the native call when there is no live handle.
	 */
	void reset() {
		if (getHandle() != 0)
			DatasetGridCollectionInfoNative.jni_Reset(getHandle());
	}

	
}

/*
 * Keeps the settings for a random raster dataset in a native object reached through a handle:
 * name, band count, pixel format, block size option and storage encoding. Each getter and setter
 * checks that the handle is not zero, then calls DatasetImageCollectionInfoNative, converting
 * enums to and from their UGC integer values. Constructors create or clone the native object,
 * reset it, and apply their arguments through the setters, so the setters' checks also guard
 * construction. Once dispose() zeroes the handle, every getter, setter and toString throws
 * IllegalStateException.
 */
package com.torrerio.data;

/**
 * <p><strong>NOTE：DatasetImageCollectionInfo 随机栅格数据集</strong>的信息对象
 */
	public class DatasetImageCollectionInfo extends InternalHandleDisposable {

    /**
     * Allocates a native object for 1 band and resets it. Name and formats keep whatever values
     * the native reset leaves.
     */
    public DatasetImageCollectionInfo() {
        setHandle(DatasetImageCollectionInfoNative.jni_New(1), true);
        reset();
    }

    /**
     * <p><strong>NOTE：DatasetImageCollectionInfo 随机栅格数据集</strong>拷贝构造</p>
     *
     * @param datasetImageCollectionInfo 被复制的信息对象
     */
    public DatasetImageCollectionInfo(DatasetImageCollectionInfo datasetImageCollectionInfo) {
        // A null source throws NullPointerException and a disposed source (handle 0) throws
        // IllegalArgumentException. Both checks run before any native call.
        if (datasetImageCollectionInfo == null) {
            String str = InternalResource.loadString("DatasetImageCollectionInfo", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(str);
        }

        if (datasetImageCollectionInfo.getHandle() == 0) {
            String str = InternalResource.loadString("DatasetImageCollectionInfo", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(str);
        }

        // The new instance takes the handle returned by jni_Clone rather than sharing the source's
        // handle.
        setHandle(DatasetImageCollectionInfoNative.jni_Clone(datasetImageCollectionInfo.getHandle()), true);
        // The source is referenced only after jni_Clone, so it stays reachable while the native
        // call reads its handle.
        InternalHandleDisposable.makeSureNativeObjectLive(datasetImageCollectionInfo);
    }

    /**
     * <p><strong>NOTE：DatasetImageCollectionInfo 随机栅格数据集</strong></p>
     *
     * @param name 数据集名字
     * @param pixelFormat 像素格式
     * @param encodeType 存储编码方式
     * @param blockSizeOption 分块大小形式
     * @param bandCount 波段数
     */
    public DatasetImageCollectionInfo(String name, PixelFormat pixelFormat, EncodeType encodeType, BlockSizeOption blockSizeOption, int bandCount) {
        // These three checks run before jni_New, so a blank name or a null pixel format or
        // encoding throws before any native object exists. Only null or whitespace-only names are
        // caught here; setName applies the fuller dataset-name rules later.
        if (name == null || name.trim().length() == 0) {
            String str = InternalResource.loadString("name", "Global_StringIsNullOrEmpty", "data_resources");
            throw new IllegalArgumentException(str);
        }

        if (pixelFormat == null) {
            String str = InternalResource.loadString("pixelFormat", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(str);
        }

        if (encodeType == null) {
            String str = InternalResource.loadString("encodeType", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(str);
        }

        // bandCount is handed straight to the native constructor. After reset, the arguments
        // overwrite the defaults in the order name, pixel format, block size option, encoding.
        this.setHandle(DatasetImageCollectionInfoNative.jni_New(bandCount), true);
        reset();

        this.setName(name);
        this.setPixelFormat(pixelFormat);
        this.setBlockSizeOption(blockSizeOption);
        this.setEncodeType(encodeType);
    }
 
	/**
     * @return 获取随机栅格数据集的名字
     */
    public String getName() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        return DatasetImageCollectionInfoNative.jni_GetName(this.getHandle());
    }
	
	/**
     * 设置随机栅格数据集的名字<br>
     *
     * @param value
     */
    public void setName(String value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        if (value == null || value.trim().length() == 0) {
            String str = InternalResource.loadString("value", "Global_StringIsNullOrEmpty", "data_resources");
            throw new IllegalArgumentException(str);
        }

        // Dataset.isValidDatasetName returns null for an acceptable name. Otherwise the returned
        // state selects the resource key for the message, for example BEYONDLIMIT gives the
        // Dataset_NameBeyondLimit text, thrown as IllegalArgumentException.
        InternalInvalidState internalInvalidState = Dataset.isValidDatasetName(value);
        if (internalInvalidState != null) {
            String str = "";
            if (internalInvalidState.equals(InternalInvalidState.ISEMPTY)) {
                str = "Dataset_NameIsEmpty";
            } else if (internalInvalidState.equals(InternalInvalidState.AGAINSYSTEMNAME)) {
                str = "Dataset_NameAgainstSys";
            } else if (internalInvalidState.equals(InternalInvalidState.BEYONDLIMIT)) {
                str = "Dataset_NameBeyondLimit";
            } else if (internalInvalidState.equals(InternalInvalidState.INVALIDCHAR)) {
                str = "Dataset_NameIncludeInvalidChar";
            } else if (internalInvalidState.equals(InternalInvalidState.PREFIXERROR)) {
                str = "Dataset_NameErrorPrefix";
            }
            str = InternalResource.loadString("value", str, "data_resources");
            throw new IllegalArgumentException(str);
        }

        // The name reaches the native object only after it passes both the blank check and the
        // dataset-name rules.
        DatasetImageCollectionInfoNative.jni_SetName(this.getHandle(), value);
    }
	
	/**
     * @return 获取随机栅格数据集的波段数
     */
    public int getBandCount() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        return DatasetImageCollectionInfoNative.jni_GetBandCount(this.getHandle());
    }
	
	

    /**
     * 设置随机栅格数据集的波段数<br>
     *
     * @param value
     */
    public void setBandCount(int value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        // Only negative counts are rejected; a count of 0 is accepted and passed on.
        if (value < 0) {
            String message = InternalResource.loadString("value", "DatasetImage_WidthShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
        }

        DatasetImageCollectionInfoNative.jni_SetBandCount(this.getHandle(), value);
    }
	
	/**
     * @return 获取随机栅格数据集的像素格式
     */
    public PixelFormat getPixelFormat() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        // The native side stores the format as its UGC integer, and Enum.parseUGCValue maps it
        // back to the PixelFormat constant.
        int ugcValue = DatasetImageCollectionInfoNative.jni_GetPixelFormat(this.getHandle());
        return (PixelFormat) Enum.parseUGCValue(PixelFormat.class, ugcValue);
    }
	
	/**
     * 设置随机栅格数据集的像素格式<br>
     *
     * @param value
     */
    public void setPixelFormat(PixelFormat value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        if (value == null) {
            String str = InternalResource.loadString("value", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(str);
        }

        DatasetImageCollectionInfoNative.jni_SetPixelFormat(this.getHandle(), value.getUGCValue());
    }
	
	/**
     * @return 获取随机栅格数据集分块大小形式。
     */
    public BlockSizeOption getBlockSizeOption() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        int ugcValue = DatasetImageCollectionInfoNative.jni_GetBlockSize(this.getHandle());
        return (BlockSizeOption) Enum.parseUGCValue(BlockSizeOption.class, ugcValue);
    }
	
	/**
     * 设置随机栅格数据集分块大小形式。<br>
     *
     * @param value
     */
    public void setBlockSizeOption(BlockSizeOption value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        DatasetImageCollectionInfoNative.jni_SetBlockSize(this.getHandle(), value.getUGCValue());
    }
	
	/**
     * @return 获取随机栅格数据集的存储编码方式
     */
    public EncodeType getEncodeType() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        int ugcValue = DatasetImageCollectionInfoNative.jni_GetEncodeType(this.getHandle());
        return (EncodeType) Enum.parseUGCValue(EncodeType.class, ugcValue);
    }
	
	/**
     * 设置随机栅格数据集的存储编码方式。DCT 和 LZW 以外的方式按 DCT 处理。<br>
     *
     * @param encodeType
     */
    public void setEncodeType(EncodeType encodeType) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        if (encodeType == null) {
            String str = InternalResource.loadString("encodeType", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(str);
        }

        // Only DCT and LZW are kept as given; any other encoding is stored as DCT, so a later
        // getEncodeType returns DCT. The field constructor routes through this method, so the same
        // mapping applies there.
        EncodeType resultEncodeType = encodeType;
        if (encodeType != EncodeType.DCT && encodeType != EncodeType.LZW) {
            resultEncodeType = EncodeType.DCT;
        }

        DatasetImageCollectionInfoNative.jni_SetEncodeType(this.getHandle(), resultEncodeType.getUGCValue());
    }
	
	@Override
    protected void clearHandle() {
        this.setHandle(0);
    }

    @Override
    public void dispose() {
        // An object not marked disposable refuses to be freed and throws
        // UnsupportedOperationException.
        if (!super.getIsDisposable()) {
            String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
            throw new UnsupportedOperationException(message);
        }

        // Only a non-zero handle is freed, and it is zeroed afterwards. A second dispose() is
        // therefore a no-op, and later accessors throw instead of using a freed handle.
        if (super.getHandle() != 0) {
            DatasetImageCollectionInfoNative.jni_Delete(super.getHandle());
            clearHandle();
        }
    }

    @Override
    public String toString() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        // Builds one brace-wrapped line of name, pixel format, block size option and encoding,
        // ending in a newline. Each value is read afresh from the native object through its
        // getter.
        StringBuffer strBuffer = new StringBuffer();

        strBuffer.append("{");
        strBuffer.append("Nmae = ");
        strBuffer.append(this.getName());
        strBuffer.append(",");
        strBuffer.append("PixelFormat = ");
        strBuffer.append(this.getPixelFormat().name());
        strBuffer.append(",");
        strBuffer.append("BlockSize = ");
        strBuffer.append(this.getBlockSizeOption());
        strBuffer.append(",");
        strBuffer.append("EncodeType = ");
        strBuffer.append(this.getEncodeType().name());
        strBuffer.append("}");
        strBuffer.append('\n');

        return strBuffer.toString();
    }
	
	/**
	 * This package-private method returns the native object to its defaults and does nothing when
	 * the handle is zero. Constructors call it right after jni_New, before their setters run.
	 */
	void reset() {
        if (this.getHandle() != 0) {
            DatasetImageCollectionInfoNative.jni_Reset(this.getHandle());
        }
    }
}

/*
 * Holds the settings for creating a raster dataset in a native object reached by handle: name,
 * size in pixels, bounds, band count, pixel format, block size option and storage encoding. Each
 * getter and setter checks that the handle is non-zero, then calls DatasetImageInfoNative. Enums
 * pass through their UGC integer values and bounds through a four-element double array.
 * Constructors start from native defaults, clone another info object, or copy an existing
 * DatasetImage's parameters, then apply their arguments through the setters. dispose() frees the
 * native object and zeroes the handle, after which the accessors throw IllegalStateException.
 */
package com.torrerio.data;

/**
 * <p><strong>NOTE：DatasetImageInfo 栅格数据集</strong>是创建栅格数据集的信息对象
 */
	public class DatasetImageInfo extends InternalHandleDisposable {

    /**
     * Allocates a native object for 1 band and resets it. Name, size, bounds and formats keep
     * whatever values the native reset gives.
     */
    public DatasetImageInfo() {
        setHandle(DatasetImageInfoNative.jni_New(1), true);
        reset();
    }

    /**
     * <p><strong>NOTE：DatasetImageInfo 栅格数据集</strong>拷贝构造</p>
     *
     * @param datasetImageInfo 被复制的信息对象
     */
    public DatasetImageInfo(DatasetImageInfo datasetImageInfo) {
        // A null source throws NullPointerException and a disposed source (handle 0) throws
        // IllegalArgumentException, both before any native call.
        if (datasetImageInfo == null) {
            String str = InternalResource.loadString("datasetImageInfo", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(str);
        }

        if (datasetImageInfo.getHandle() == 0) {
            String str = InternalResource.loadString("datasetImageInfo", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(str);
        }

        // The new instance owns the handle returned by jni_Clone instead of sharing the source's
        // handle.
        setHandle(DatasetImageInfoNative.jni_Clone(datasetImageInfo.getHandle()), true);
        // The source is referenced only after jni_Clone, so it stays reachable while the native
        // call reads its handle.
        InternalHandleDisposable.makeSureNativeObjectLive(datasetImageInfo);
    }

    /**
     * <p><strong>NOTE：DatasetImageInfo 栅格数据集</strong></p>
     *
     * @param name 数据集名字
     * @param width 宽度
     * @param height 高度
     * @param pixelFormat 像素格式
     * @param encodeType 存储编码方式
     * @param blockSizeOption 分块大小形式
     * @param bandCount 波段数
     */
    public DatasetImageInfo(String name, int width, int height, PixelFormat pixelFormat, EncodeType encodeType, BlockSizeOption blockSizeOption, int bandCount) {
        // Name, pixel format and encoding are checked before jni_New, so those failures throw
        // before any native object exists. Width and height are checked later by their setters,
        // which require values above zero.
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

        // bandCount goes directly to jni_New. After reset, the arguments overwrite the defaults in
        // a fixed order: name, width, height, pixel format, block size option, encoding.
        this.setHandle(DatasetImageInfoNative.jni_New(bandCount), true);
        reset();

        this.setName(name);
        this.setWidth(width);
        this.setHeight(height);
        this.setPixelFormat(pixelFormat);
        this.setBlockSizeOption(blockSizeOption);
        this.setEncodeType(encodeType);
    }
 
    /**
     * <p><strong>NOTE：DatasetImageInfo 栅格数据集</strong>以模板数据集的参数创建信息对象
     *
     * @param name 数据集名字
     * @param templateDataset 模板栅格数据集
     */
    public DatasetImageInfo(String name, DatasetImage templateDataset) {
        // Both checks on the template run before jni_New2 builds this object from the template's
        // handle.
        if (templateDataset == null) {
            String str = InternalResource.loadString("templateDataset", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(str);
        }

        long handle = templateDataset.getHandle();
        if (handle == 0) {
            String str = InternalResource.loadString("templateDataset", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(str);
        }

        // No reset follows, so the settings copied from the template stay and only the name is
        // replaced. The name is checked only by setName, so a null or blank name throws
        // IllegalArgumentException at that call.
        this.setHandle(DatasetImageInfoNative.jni_New2(handle), true);
        this.setName(name);
    }
    
	/**
     * @return 获取栅格数据集的名字
     */
    public String getName() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        return DatasetImageInfoNative.jni_GetName(this.getHandle());
    }
	
	/**
     * 设置栅格数据集的名字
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

        // A non-null state from Dataset.isValidDatasetName is turned into the matching resource
        // key and thrown as IllegalArgumentException. For example, INVALIDCHAR gives the
        // Dataset_NameIncludeInvalidChar text.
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

        // The name is written only after passing both the blank check and the dataset-name rules.
        DatasetImageInfoNative.jni_SetName(this.getHandle(), value);
    }
	
	/**
     * @return 获取栅格数据集的波段数
     */
    public int getBandCount() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        return DatasetImageInfoNative.jni_GetBandCount(this.getHandle());
    }
	
	

    /**
     * 设置栅格数据集的波段数<br>
     *
     * @param value
     */
    public void setBandCount(int value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        // Only negative counts are rejected; 0 bands is accepted and passed to the native side.
        if (value < 0) {
            String message = InternalResource.loadString("value", "DatasetImage_WidthShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
        }

        DatasetImageInfoNative.jni_SetBandCount(this.getHandle(), value);
    }
	
	/**
     * @return 获取栅格数据集的最大、最小范围
     */
    public Rectangle2D getBounds() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        // The native call fills the four slots, which go to the Rectangle2D constructor in that
        // same order. A new Rectangle2D is built on each call, so changing the returned rectangle
        // does not change this object.
        double[] arrBounds = new double[4];
        DatasetImageInfoNative.jni_GetBounds(this.getHandle(), arrBounds);
        return new Rectangle2D(arrBounds[0], arrBounds[1], arrBounds[2], arrBounds[3]);
    }
	
	/**
     * 设置栅格数据集的最大、最小范围
     *
     * @param value
     */
    public void setBounds(Rectangle2D value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        if (value == null) {
            String str = InternalResource.loadString("value", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(str);
        }

        // The edges are sent as left, bottom, right, top. A later getBounds rebuilds the rectangle
        // from whatever the native side then stores.
        DatasetImageInfoNative.jni_SetBounds(this.getHandle(), value.getLeft(), value.getBottom(), value.getRight(), value.getTop());
    }
	
	/**
     * @return 获取栅格数据集的宽度
     */
    public int getWidth() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        return DatasetImageInfoNative.jni_GetWidth(this.getHandle());
    }
	/**
     * 设置栅格数据集的宽度<br>
     *
     * @param value
     */
    public void setWidth(int value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        // Width must be at least 1; 0 or any negative value throws IllegalArgumentException before
        // the native call.
        if (value <= 0) {
            String message = InternalResource.loadString("value", "DatasetImage_WidthShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
        }

        DatasetImageInfoNative.jni_SetWidth(this.getHandle(), value);
    }
	
	/**
     * @return 获取栅格数据集的高度
     */
    public int getHeight() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        return DatasetImageInfoNative.jni_GetHeight(this.getHandle());
    }
	
	/**
     * 设置栅格数据集的高度<br>
     *
     * @param value
     */
    public void setHeight(int value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        // Height follows the same rule as width: 0 or a negative value throws, and 1 is the
        // smallest height accepted.
        if (value <= 0) {
            String message = InternalResource.loadString("value", "DatasetImage_HeightShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
        }

        DatasetImageInfoNative.jni_SetHeight(this.getHandle(), value);
    }
	
	/**
     * @return 获取栅格数据集的像素格式
     */
    public PixelFormat getPixelFormat() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        // The stored UGC integer is mapped back to its PixelFormat constant by Enum.parseUGCValue.
        int ugcValue = DatasetImageInfoNative.jni_GetPixelFormat(this.getHandle());
        return (PixelFormat) Enum.parseUGCValue(PixelFormat.class, ugcValue);
    }
	
	/**
     * 设置栅格数据集的像素格式<br>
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

        DatasetImageInfoNative.jni_SetPixelFormat(this.getHandle(), value.getUGCValue());
    }
	
	/**
     * @return 获取栅格数据集分块大小形式。
     */
    public BlockSizeOption getBlockSizeOption() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        // The block size is kept natively as a UGC integer and turned back into a BlockSizeOption
        // constant here.
        int ugcValue = DatasetImageInfoNative.jni_GetBlockSize(this.getHandle());
        return (BlockSizeOption) Enum.parseUGCValue(BlockSizeOption.class, ugcValue);
    }
	
	/**
     * 设置栅格数据集分块大小形式。<br>
     *
     * @param value
     */
    public void setBlockSizeOption(BlockSizeOption value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        // Only the option's UGC integer is stored; getBlockSizeOption restores the constant from
        // it.
        DatasetImageInfoNative.jni_SetBlockSize(this.getHandle(), value.getUGCValue());
    }
	
	/**
     * @return 获取栅格数据集的存储编码方式
     */
    public EncodeType getEncodeType() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        int ugcValue = DatasetImageInfoNative.jni_GetEncodeType(this.getHandle());
        return (EncodeType) Enum.parseUGCValue(EncodeType.class, ugcValue);
    }
	
	/**
     * 设置栅格数据集的存储编码方式。<br>
     *
     * @param value
     */
    public void setEncodeType(EncodeType value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        if (value == null) {
            String str = InternalResource.loadString("encodeType", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(str);
        }

        // Any EncodeType is stored as given. Unlike the collection info, no value is replaced by
        // DCT here.
        DatasetImageInfoNative.jni_SetEncodeType(this.getHandle(), value.getUGCValue());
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

        // Only a non-zero handle is freed, then it is zeroed. A repeated dispose() does nothing,
        // and later accessors throw IllegalStateException instead of touching freed memory.
        if (super.getHandle() != 0) {
            DatasetImageInfoNative.jni_Delete(super.getHandle());
            clearHandle();
        }
    }

    @Override
    public String toString() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        // Builds one brace-wrapped line of name, bounds, width, height, pixel format, block size
        // option and encoding, ending in a newline. Each value is read afresh through its getter.
        StringBuffer strBuffer = new StringBuffer();

        strBuffer.append("{");
        strBuffer.append("Nmae = ");
        strBuffer.append(this.getName());
        strBuffer.append(",");
        strBuffer.append("Bounds = ");
        strBuffer.append("{");
        strBuffer.append(this.getBounds().toString());
        strBuffer.append("}");
        strBuffer.append(",");
        strBuffer.append("Width = ");
        strBuffer.append(this.getWidth());
        strBuffer.append(",");
        strBuffer.append("Height = ");
        strBuffer.append(this.getHeight());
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
	 * This package-private method resets the native object to its defaults and is skipped for a
	 * zero handle. The default and field constructors call it; the template constructor does not,
	 * so it keeps the template's values.
	 */
	void reset() {
        if (this.getHandle() != 0) {
            DatasetImageInfoNative.jni_Reset(this.getHandle());
        }
    }
}

/*
 * Wraps a native volume-dataset description object, reached through a handle, so a volume dataset
 * can be described before it is created: name, bounds, width, height, pixel format, block size,
 * encoding and slice count. Every constructor allocates or clones the native object first; each
 * getter and setter then forwards to a DatasetVolumeInfoNative call on that handle. Enum values
 * cross the boundary as integer codes, through getUGCValue going out and Enum.parseUGCValue coming
 * back. Each accessor first checks that the handle is non-zero and throws IllegalStateException
 * otherwise, so no method may be called after dispose has cleared it.
 */
package com.torrerio.data;

/**
* 数据集三维体文件信息类。
* <p>数据集三维体文件信息类主要是用于创建数据集三维体文件的。
*/
public class DatasetVolumeInfo extends InternalHandleDisposable
{

	/**
	 * Starts false, and isMultiSlice returns it without asking the native object; no method in
	 * this class assigns it.
	 */
	private boolean m_isMultiSlice = false;
	
	/**
	* 创建数据集文件信息类的新实例。
	*/
	public DatasetVolumeInfo()
	{
		// The native object is reset straight after allocation, so every property starts from the
		// native defaults before callers set any values.
		setHandle(DatasetVolumeInfoNative.jni_New(),true);
		this.reset();
	}
	
	/**
	* 根据指定的数据集三维体文件信息对象创建一个新的数据集三维体文件类实例。
	* @param datasetVolumeInfo 指定的数据集文件信息对象。
	*/
	public  DatasetVolumeInfo(DatasetVolumeInfo datasetVolumeInfo)
	{
		// A null source is rejected before any native allocation, and so is a disposed source, one
		// whose handle is 0, because jni_Clone needs a live handle to copy from.
		if(datasetVolumeInfo==null)
		{
		    String message = InternalResource.loadString("datasetVolumeInfo", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		if(datasetVolumeInfo.getHandle()==0)
		{
		    String message = InternalResource.loadString("datasetVolumeInfo", "GlobalArgument_ObjectHasBeenDisposed","data_resources");
			throw new IllegalArgumentException(message);
		}
		
		// reset is not called here, so the clone keeps every property of the source. The source is
		// passed to makeSureNativeObjectLive only after jni_Clone has read its handle.
		setHandle(DatasetVolumeInfoNative.jni_Clone(datasetVolumeInfo.getHandle()),true);
		InternalHandleDisposable.makeSureNativeObjectLive(datasetVolumeInfo);
		
	}
	/**
	* 创建数据集三维体文件类的新实例。
	* @param name 指定的数据集三维体文件名称。
	* @param width 指定的数据集三维体文件宽。
	* @param height 指定的数据集三维体文件高。
	* @param pixelFormat 指定的像素格式。
	* @param encodeType 指定的编码方式。
	*/
	public  DatasetVolumeInfo(String name,int width,int height,PixelFormat pixelFormat,EncodeType encodeType)
	{
		// All argument checks run before jni_New, so bad input throws without allocating a native
		// object. Width and height are not checked here; setWidth and setHeight reject values of 0
		// or less after the handle exists.
		if (name == null  || name.trim().length()==0)
		{
		    String message = InternalResource.loadString("name", "Global_StringIsNullOrEmpty","data_resources");
			throw new IllegalArgumentException(message);
		}
		if (pixelFormat == null)
		{
		    String message = InternalResource.loadString("pixelFormat", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		
	
		// RGB and RGBA are refused here as well as in setPixelFormat, so the constructor fails
		// before allocating a handle.
		if(pixelFormat.equals(PixelFormat.RGB)||pixelFormat.equals(PixelFormat.RGBA))
		{
		    String message = InternalResource.loadString("pixelFormat", "DatasetGridInfo_UnSupportedPixelFormat","data_resources");
			throw new IllegalArgumentException(message);
		}
		
		if(encodeType ==null)
		{
		    String message = InternalResource.loadString("encodeType", "Global_ArgumentNull","data_resources");
			throw new NullPointerException(message);
		}
		// Order matters: the handle must exist before reset and the setters, because each setter
		// throws IllegalStateException on a zero handle.
		setHandle(DatasetVolumeInfoNative.jni_New(),true);
		this.reset();
		setName(name);
		setWidth(width);
		setHeight(height);
		setPixelFormat(pixelFormat);
		setEncodeType(encodeType);
	}
	
	/**
	* 创建数据集三维体文件类的新实例。
	* @param name 指定的数据集三维体文件名称。
	* @param width 指定的数据集三维体文件宽。
	* @param height 指定的数据集三维体文件高。
	* @param pixelFormat 指定的像素格式。
	* @param encodeType 指定的编码方式。
	* @param option 指定的块记录数。
	*/
	public  DatasetVolumeInfo(String name,int width,int height,PixelFormat pixelFormat,EncodeType encodeType,BlockSizeOption option)
	{
		// Same checks as the five-argument constructor. The option argument is not checked here
		// and goes straight to setBlockSizeOption.
		if (name == null  || name.trim().length()==0)
		{
		    String message = InternalResource.loadString("name", "Global_StringIsNullOrEmpty","data_resources");
			throw new IllegalArgumentException(message);
		}
		if (pixelFormat == null)
		{
		    String message = InternalResource.loadString("pixelFormat", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		
	
		if(pixelFormat.equals(PixelFormat.RGB)||pixelFormat.equals(PixelFormat.RGBA))
		{
		    String message = InternalResource.loadString("pixelFormat", "DatasetGridInfo_UnSupportedPixelFormat","data_resources");
			throw new IllegalArgumentException(message);
		}
		
		if(encodeType ==null)
		{
		    String message = InternalResource.loadString("encodeType", "Global_ArgumentNull","data_resources");
			throw new NullPointerException(message);
		}
		setHandle(DatasetVolumeInfoNative.jni_New(),true);
		this.reset();
		setName(name);
		setWidth(width);
		setHeight(height);
		setPixelFormat(pixelFormat);
		// The block size is applied before the encode type. Every other step matches the
		// five-argument constructor.
		setBlockSizeOption(option);
		setEncodeType(encodeType);
	}
	
	
	/**
	* 创建数据集三维体的文件类的新实例。
	* @param name 指定的数据集三维体文件名称。
	* @param templateDataset 模板数据集。
	*/
	public  DatasetVolumeInfo(String name,DatasetVolume templateDataset)
	{
		// The template must be non-null and still hold a live handle, since jni_New2 builds the
		// native description from that handle.
		if (templateDataset == null)
		{
		    String message = InternalResource.loadString("templateDataset", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		
		long handle = templateDataset.getHandle();
		if (handle == 0)
		{
		    String message = InternalResource.loadString("templateDataset", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		
		// reset is skipped so the values taken from the template survive. Only the name is
		// replaced, and setName still applies its own name checks.
		setHandle(DatasetVolumeInfoNative.jni_New2(handle),true);
		setName(name);
		
	}
	
	
	
	/**
	* 获取数据集名称。
	* @return 返回数据集名称。
	*/
	public String getName()
	{	
		if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}
		
		// The name is read from the native object on each call; no copy is cached on the Java
		// side.
		String name = DatasetVolumeInfoNative.jni_GetName(getHandle());
		
		return name;
	}
	
	/**
	* 设置数据集名称。
	* @param value 数据集名称。
	*/
	public void setName(String value)
	{
		
		if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}
		else if(value==null||value.trim().length()==0)
		{
		    String message = InternalResource.loadString("value", "Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		}
		else
		{
			// isValidDatasetName returns null for an acceptable name and otherwise an
			// InternalInvalidState. The chain below maps each state it handles to its own resource
			// key for the exception message.
			InternalInvalidState internalInvalidState =Dataset.isValidDatasetName(value);
			
			if (internalInvalidState != null)
			{
				String str = "";
				if (internalInvalidState.equals(InternalInvalidState.ISEMPTY))
				{
					str = "Dataset_NameIsEmpty";
				}
				else if (internalInvalidState.equals(InternalInvalidState.AGAINSYSTEMNAME))
				{
					str = "Dataset_NameAgainstSys";
				}
				else if (internalInvalidState.equals(InternalInvalidState.BEYONDLIMIT))
				{
					str = "Dataset_NameBeyondLimit";
				}
				else if (internalInvalidState.equals(InternalInvalidState.INVALIDCHAR))
				{
					str = "Dataset_NameIncludeInvalidChar";
				}
				else if (internalInvalidState.equals(InternalInvalidState.PREFIXERROR))
				{
					str = "Dataset_NameErrorPrefix";
				}
				String message = InternalResource.loadString("value", str,"data_resources");
				
				throw new IllegalArgumentException(message);
			}
			
			
			// The native name is written only when every check above has passed, so a rejected
			// name leaves the previous name unchanged.
			DatasetVolumeInfoNative.jni_SetName(getHandle(), value);
		}
		
	
	}
	
	/**
	* 获取范围。
	* @return 返回值是一个<code>Rectangle2D</code>，该对象决定了空间范围。
	*/
	public Rectangle2D getBounds()
	{	
		if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}
		else
		{
			// The native call fills a four-element array in the order left, bottom, right, top.
			// For example {1, 2, 5, 8} becomes Rectangle2D(1, 2, 5, 8), with X0=1, Y0=2, X1=5 and
			// Y1=8.
			double[] x = new double[4];
			double X0 = 0, X1 = 0, Y0 = 0, Y1 = 0;
			
			DatasetVolumeInfoNative.jni_GetBounds(getHandle(), x);
			
			X0 = x[0];
			X1 = x[2];
			Y0 = x[1];
			Y1 = x[3];
			
			return new Rectangle2D(X0, Y0, X1, Y1);
		}
	}
	
	
	/**
	 * 设置范围。
	 * @param value 值是一个<code>Rectangle2D</code>，该对象决定了空间范围。
	 */
	public void setBounds(Rectangle2D value)
	{	
		if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}
		else if(value==null)
		{
		    String message = InternalResource.loadString("value", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		else
		{
			// The arguments follow the same left, bottom, right, top order that getBounds reads
			// back, so a set followed by a get round-trips the rectangle.
			DatasetVolumeInfoNative.jni_SetBounds(getHandle(), value.getLeft(), value.getBottom(), value.getRight(),value.getTop());
		}
	}

	
	/**
	* 获取数据集三维体文件宽，单位像素。
	* @return 返回值是一个<code>int</code>类型值，该值决定了数据集三维体宽。
	*/
	public int getWidth()
	{
		if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}
		else
		{
			return DatasetVolumeInfoNative.jni_GetWidth(getHandle());
		}
	}
	/**
	 * 设置数据集三维体文件宽。
	 * @param value 数据集三维体文件宽。
	 */
	public void setWidth(int value)
	{	
		if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}
		else if (value <= 0)
		{
			String message = InternalResource.loadString("value", "DatasetGrid_WidthShouldBePositive","data_resources");
			throw new IllegalArgumentException(message);
		}
		else
		{
			DatasetVolumeInfoNative.jni_SetWidth(getHandle(), value);
		}
		
	}


	
	/**
	* 获取数据集三维体高，单位像素。
	* @return 返回值是个<code>int</code>类型的值，决定了数据集三维体高。
	*/
	public int getHeight()
	{
		if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}
		else
		{
			return DatasetVolumeInfoNative.jni_GetHeight(getHandle());
		}
	}
	
	/**
	* 设置数据集三维体高。
	* @param value 数据集三维体高。
	*/
	public void setHeight(int value)
	{
		
		if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}
		else if (value <= 0)
		{
			String message = InternalResource.loadString("value", "DatasetGrid_HeightShouldBePositive","data_resources");
			throw new IllegalArgumentException(message);
		}
		else
		{
			DatasetVolumeInfoNative.jni_SetHeight(getHandle(), value);
		}
	}


	/**
	* 获取像素格式。
	* @return 返回值是一个<code>PixelFormat</code>值，该值决定了像素格式。
	*/
	public PixelFormat getPixelFormat()
	{	
		if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}	
		// The native side stores an integer code, which parseUGCValue maps back to the matching
		// PixelFormat constant.
		int ugcPixelFormat = DatasetVolumeInfoNative.jni_GetPixelFormat(getHandle());
		
		return  (PixelFormat)Enum.parseUGCValue(PixelFormat.class,ugcPixelFormat);
	}

	/**
	* 设置像素格式，不支持 RGB 和 RGBA。
	* @param value 像素格式。
	*/
	public void setPixelFormat(PixelFormat value)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		else if (value == null)
		{
			String message = InternalResource.loadString("value", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		else if (value.equals(PixelFormat.RGB) || value.equals(PixelFormat.RGBA))
		{
			String message = InternalResource.loadString("value", "DatasetGridInfo_UnSupportedPixelFormat", "data_resources");
			throw new IllegalArgumentException(message);
		}
		else
		{
			DatasetVolumeInfoNative.jni_SetPixelFormat(getHandle(), value.getUGCValue());
		}

	}

	/**
	* 获取块记录数。
	* @return 返回值是一个<code>BlockSizeOption</code>值，该值决定了块记录数。
	*/
	public BlockSizeOption getBlockSizeOption()
	{	
		if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}	
		else
		{
			int ugcBlockSizeOption = DatasetVolumeInfoNative.jni_GetBlockSize(getHandle());
			return  (BlockSizeOption)Enum.parseUGCValue(BlockSizeOption.class,ugcBlockSizeOption);
		}
	}

	
	/**
	* 设置块记录数。
	* @param option 块记录数。
	*/
	public void setBlockSizeOption(BlockSizeOption option)
	{
		if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}
		else
		{
			
			// The enum is sent to the native side as its integer code from getUGCValue.
			DatasetVolumeInfoNative.jni_SetBlockSize(getHandle(), option.getUGCValue());
		}
	}
	

	

	/**
	* 获取编码方式。切片数目为 0 时返回 EncodeType.NONE。
	* @return 返回值是一个<code>EncodeType</code>值，该值决定了编码方式。
	*/
	public EncodeType getEncodeType()
	{
	
		if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}

		else
		{
			// With a slice count of 0 the method returns NONE without reading the native encode
			// type. An encoding set through setEncodeType therefore reads back as NONE until the
			// slice count is made positive.
			if (this.getSliceCount() == 0)
			{
				return EncodeType.NONE;
			}
			int ugcEncodeType = DatasetVolumeInfoNative.jni_GetEncodeType(getHandle());
			return (EncodeType)(Enum.parseUGCValue(EncodeType.class,ugcEncodeType));
		}
	}
	
	/**
	* 设置编码方式。
	* @param encodeType 编码方式。
	*/
	public void setEncodeType(EncodeType encodeType)
	{	
		if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}
		else if(encodeType ==null)
		{
		    String message = InternalResource.loadString("encodeType", "Global_ArgumentNull","data_resources");
			throw new NullPointerException(message);
		}
		else
		{
			
			// Any non-null EncodeType is forwarded as its integer code; no value is rejected on
			// the Java side.
			DatasetVolumeInfoNative.jni_SetEncodeType(getHandle(), encodeType.getUGCValue());
		}
	}
	
	
	/**
	* 获取三维体切片的数目。
	* @return 返回值是一个<code>int</code>值，该值决定了三维体切片数目。
	*/
	public int getSliceCount()
	{
		
		if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}
		else
		{	
			return DatasetVolumeInfoNative.jni_GetSliceCount(getHandle());
		}
	}
	
	
	/**
	* 设置三维体切片数目。 
	* @param value 三维体切片数目。
	*/
	public void setSliceCount(int value)
	{
		
		if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}
		else if (value < 0)
		{
			String message = InternalResource.loadString("value", "DatasetImage_WidthShouldBePositive","data_resources");
			throw new IllegalArgumentException(message);
		}
		else
		{	
			DatasetVolumeInfoNative.jni_SetSliceCount(getHandle(), value);
		}
	}
    /**
	 * 获取是否为多切片对象
	 */
    public boolean isMultiSlice()
    {
    	if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}
    	else
    	{
    		// The returned value comes from the Java field, not from the native object.
    		return this.m_isMultiSlice;
    	}
    }
    
    /**
	 * 清空内部指针
	 */
    @Override
	protected void clearHandle()
	{
    	// Only the Java-side handle is zeroed; freeing the native memory is left to dispose, which
    	// calls jni_Delete first.
    	this.setHandle(0);
	
	}

    /**
	 * 释放该对象所占用的资源
	 */
    @Override
	public void dispose()
	{
    	// Objects not marked disposable refuse disposal with UnsupportedOperationException,
    	// whatever their handle state.
    	if(!super.getIsDisposable())
		{
		    String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject","data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		// The zero-handle check makes a second dispose a no-op. After clearHandle, every accessor
		// throws IllegalStateException.
		if(super.getHandle() != 0)
		{
			DatasetVolumeInfoNative.jni_Delete(super.getHandle());
			clearHandle();
		}
	
	}
	
   /**
	* 将此数据集三维体信息对象转变为可读的字符串形式。
	* @return 该对象的字符串形式。该字符串当前的组织格式如下所示：{Name = MyDatasetVolume,Bounds = {...},Width = 15,Height = 10,PixelFormat = BIT1,BlockSize = OPTION4096,EncodeType = NONE,IsMultiSlice = false}，末尾带换行符。
	*/
   @Override
	public String toString()
	{
		if (this.getHandle() == 0)
		{
		    String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);
		}
		else
		{
			// Each getter below runs its own handle check and native call. A slice count of 0
			// therefore prints EncodeType = NONE whatever encoding is stored.
			StringBuffer stringBuilder = new StringBuffer();
			stringBuilder.append("{");
			stringBuilder.append("Name = ");
			stringBuilder.append(this.getName());
			stringBuilder.append(",");
			stringBuilder.append("Bounds = {");
			stringBuilder.append(this.getBounds().toString());
			stringBuilder.append("}");
			stringBuilder.append(",");
			stringBuilder.append("Width = ");
			stringBuilder.append(this.getWidth());
			stringBuilder.append(",");
			stringBuilder.append("Height = ");
			stringBuilder.append(this.getHeight());
			stringBuilder.append(",");
			stringBuilder.append("PixelFormat = ");
			stringBuilder.append(this.getPixelFormat().name());
			stringBuilder.append(",");
			stringBuilder.append("BlockSize = ");
			// The block size is appended through the enum's toString, while pixel format and
			// encode type use name().
			stringBuilder.append((this.getBlockSizeOption()));
			stringBuilder.append(",");
			stringBuilder.append("EncodeType = ");
			stringBuilder.append(this.getEncodeType().name());
			stringBuilder.append(",");
			stringBuilder.append("IsMultiSlice = ");
			stringBuilder.append(this.isMultiSlice());
			stringBuilder.append("}");
			
			// A trailing newline is appended after the closing brace.
			stringBuilder.append("\n");
			return stringBuilder.toString();
		}
	}

   /**
    * Package-private. It restores the native defaults only when a handle exists, so calling it on
    * a disposed object does nothing. The constructors that allocate with jni_New call it; the copy
    * and template constructors do not.
    */
   void reset()
   {
   	if (this.getHandle() != 0)
   	{
   		DatasetVolumeInfoNative.jni_Reset(getHandle());
   	}
   }
}

/*
 * Wraps a native vector-extrusion cache builder behind a handle: each constructor creates the
 * native object and then a self event handle tied to this instance. Most methods first check that
 * the handle is nonzero and then forward to VectorExtrudeCacheBuilderNative. Settings such as
 * output folder, cache name, tile width, file type and field names live on the native side, while
 * the vector dataset, the volume and the listener list are also kept in Java fields. build and
 * buildWithoutConfigFile pass the event handle to native code. steppedCallBack turns progress into
 * a SteppedEvent for registered listeners and writes their cancel choice back, and dispose frees
 * the builder handle and then the event handle.
 */
package com.torrerio.data.processing;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVolume;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;
import com.torrerio.realspace.CacheFileType;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/** 
 * <p> 
 * 这是矢量数据集拉伸缓存文件构建类。
 * <p> 
 * 常用方法：
 * <p>
 *  1、构建缓存对象；
 * <p>
 * 2、设置缓存对象的属性；
 * <p> 
 * 3、调用{@link build()}方法生成缓存文件。
 */
public class VectorExtrudeCacheBuilder extends InternalHandleDisposable {
	/**
	 * Handle for progress events, created right after the builder handle in each constructor and
	 * passed to jni_Build and jni_BuildWithoutConfigFile; 0 means none, and clearSelfEventHandle
	 * restores 0 after freeing it.
	 */
	private long m_selfEventHandle = 0;
	/**
	 * Created by the first addSteppedListener, so it stays null until a listener is added;
	 * fireStepped and removeSteppedListener treat null as having no listeners.
	 */
	private Vector m_steppedListeners;
	/**
	 * Java-side copy of the dataset sent to native code; build refuses to run while it is null, so
	 * a builder made with the default constructor or with a null dataset needs setDataset first.
	 */
	private DatasetVector m_dataset;
	/**
	 * Set by setDatasetVolume and read by getDatasetVolume.
	 */
	private Dataset m_datasetRaster;
	/**
	 * Static, so one value is shared by all builders; steppedCallBack sets it to "build" before
	 * each event and hands it to SteppedEvent as the sender method name.
	 */
	private static String m_senderMethodName;


	/** 
	* 默认构造函数。
	*/
	public VectorExtrudeCacheBuilder() {
		// The event handle is made after the builder handle; dispose later frees the builder
		// handle first and then this event handle.
		setHandle(VectorExtrudeCacheBuilderNative.jni_New(), true);
        m_selfEventHandle = VectorExtrudeCacheBuilderNative.jni_NewSelfEventHandle(this);
	}

	/**
	* 用矢量数据集构建缓存构建类。
	* @param dataset 参数表示用于构建缓存的矢量数据集。
	* @param outputFolder 参数表示输出缓存文件的目录，该目录必须已存在。
	* @param cacheName 参数表示输出的缓存文件的名字。
	*/
	public VectorExtrudeCacheBuilder(DatasetVector dataset, String outputFolder, String cacheName) {

		long datasetHandle = 0;
		// A null dataset is accepted and sent as handle 0; a non-null dataset whose handle is
		// already 0 has been disposed and is rejected before any native object is made.
		if (dataset != null) {
			datasetHandle = InternalHandle.getHandle(dataset);
			if (datasetHandle == 0) {
				throw new IllegalStateException(InternalResource.loadString("dataset",
						"Handle_ObjectHasBeenDisposed", "processing_resources"));
			}
		}

		// new File(null) throws NullPointerException, so a null outputFolder fails here; a folder
		// that does not exist fails with its path appended to the message.
		if (!new File(outputFolder).exists()) {
			throw new IllegalStateException(InternalResource.loadString("outputFolder",
					InternalResource.CacheBuilderSCI3DOutputFolderNotExists, "processing_resources") + " "
					+ outputFolder);
		}
		// Only null and zero length are rejected here, so a name made only of spaces passes, while
		// setCacheName also trims before its check.
		if (cacheName == null || cacheName.length() == 0) {
			throw new IllegalArgumentException(InternalResource.loadString("name", "Global_StringIsNullOrEmpty",
					"processing_resources"));
		}
		// All three arguments are checked above before this call, so a rejected argument never
		// creates a native object.
		setHandle(VectorExtrudeCacheBuilderNative.jni_New1(datasetHandle, outputFolder, cacheName), true);
		m_selfEventHandle = VectorExtrudeCacheBuilderNative.jni_NewSelfEventHandle(this);
		m_dataset = dataset;

	}

	/**
	* 生成缓存。
	*@return 生成是否成功。
	*/
	public boolean build() {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("build(String password)",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		// Covers the default constructor and a null dataset: build never reaches native code until
		// a dataset is set in Java.
		if (m_dataset == null) {
			throw new IllegalStateException(InternalResource.loadString("build()",
					"Global_ArgumentNull", "processing_resources"));
		}

		// The event handle created in the constructor goes along with the builder handle, and the
		// native boolean is returned as is.
		boolean bResult = VectorExtrudeCacheBuilderNative.jni_Build(getHandle(), m_selfEventHandle);
		getHandle();
		return bResult;
	}



	/**
	 * 释放非托管资源。
	 */
	public void dispose() {
		// Objects not marked disposable throw instead of being freed.
		if (!getIsDisposable()) {
			throw new UnsupportedOperationException(InternalResource.loadString("dispose()",
					"Handle_UndisposableObject", "processing_resources"));
		}

		// Only a live handle is deleted, so a second dispose call does nothing; the event handle
		// is freed after the builder handle is cleared.
		if (getHandle() != 0) {
			VectorExtrudeCacheBuilderNative.jni_Delete(getHandle());
			clearHandle();
			clearSelfEventHandle();
		}
	}
	/**
	 * Frees the event handle at most once, because zeroing the field after deletion makes later
	 * calls skip the native delete.
	 */
	private void clearSelfEventHandle() {
        if (m_selfEventHandle != 0) {
        	VectorExtrudeCacheBuilderNative.jni_DeleteSelfEventHandle(m_selfEventHandle);
            m_selfEventHandle = 0;
        }
    }
	
    /**
     * Static hook for build progress. With a non-null sender it reads the current cancel flag
     * behind cancelHandle and wraps it with percent, remaining time, message and scene name in a
     * SteppedEvent. It then lets each listener of that sender see the event and writes the final
     * cancel flag back. A null sender leaves the flag behind cancelHandle untouched.
     */
    static void steppedCallBack(VectorExtrudeCacheBuilder sender,
            int percent,
            long remainingTime,
            String message,
            String sceneName,
            long cancelHandle){
    	if(sender != null){
    		m_senderMethodName = "build";
    		 boolean originCancel = InternalToolkitProcessing.getHandleBooleanValue(cancelHandle);
 	        SteppedEvent  event = new SteppedEvent(sender, percent, remainingTime, message, sceneName, m_senderMethodName, originCancel);

 	        sender.fireStepped(event);
 	        // Read after every listener has run, so the value written back is whatever the event
 	        // holds at the end, starting from the original flag.
 	        boolean newCancel = event.getCancel();
 	        InternalToolkitProcessing.setHandleBooleanValue(cancelHandle, newCancel);		
    	}

    }
    
    /**
     * The loop walks a copy, so a listener removed during dispatch does not change it.
     */
    protected void fireStepped(SteppedEvent e) {
        // With no listener ever added the field is null and the event goes nowhere; otherwise
        // listeners run on the caller's thread in the order they were added.
        if (m_steppedListeners != null) {
            java.util.Vector listeners = (java.util.Vector) m_steppedListeners.clone();
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((SteppedListener) listeners.elementAt(i)).stepped(e);
            }
        }
    }
    /**
     * 添加进度监听器。
     * @param l 进度条监听器。
     */
    public synchronized void addSteppedListener(SteppedListener l) {
        if (m_steppedListeners == null) {
            m_steppedListeners = new java.util.Vector();
        }
        // contains uses equals, so adding the same listener twice keeps one entry, and that
        // listener is notified once per event.
        if (!m_steppedListeners.contains(l)) {
            m_steppedListeners.add(l);
        }
    }

    
    /**
     * 移除进度监听器。
     * @param l 进度条监听器。
     */
    public synchronized void removeSteppedListener(SteppedListener l) {
        // Removing a listener that was never added, or calling this before any listener was added,
        // does nothing.
        if (m_steppedListeners != null && m_steppedListeners.contains(l)) {
            m_steppedListeners.remove(l);
        }
    }

	/** 
	* 获取生成过程中所使用线程数量。
	* @return 一个 Int 类型的整数，表示线程的数量。
	*/
	public int getProcessThreadsCount() {

		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("getProcessThreadsCount()",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		return VectorExtrudeCacheBuilderNative.jni_GetNumThreads(getHandle());

	}

	/**
	* 设置多线程生成缓存时使用的线程数目。
	* @param value 线程数目。
	*/
	public void setProcessThreadsCount(int value) {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("setProcessThreadsCount(int value)",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		// The count is forwarded unchecked, so zero or negative values reach native code as given.
		VectorExtrudeCacheBuilderNative.jni_SetNumThreads(getHandle(), value);

	}

	/**
	 * 获取生成缓存的名称。
	 * @return 缓存文件名。
	 */
	public String getCacheName() {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("getCacheName()",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		return VectorExtrudeCacheBuilderNative.jni_GetCacheName(getHandle());
	}

	/**  
	 * 设置生成缓存的名称。
	 * @param value 缓存文件名字符串
	 */
	public void setCacheName(String value) {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("setCacheName(String value)",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		// Unlike the constructor, trim here rejects a name made only of spaces; a name that passes
		// is still sent untrimmed.
		if (value == null || value.trim().length() == 0) {
			throw new IllegalArgumentException(InternalResource.loadString("setCacheName()",
					"Global_StringIsNullOrEmpty", "processing_resources"));
		}

		VectorExtrudeCacheBuilderNative.jni_SetCacheName(getHandle(), value);
	}

	/** 
	* 获取输出文件夹路径。
	* @return 目录路径
	*/
	public String getOutputFolder() {

		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("getOutputFolder()",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		return VectorExtrudeCacheBuilderNative.jni_GetOutputFolder(getHandle());

	}

	/**  
	 * 设置输出文件夹路径。
	 * @param value 输出文件的目录。
	 */
	public void setOutputFolder(String value) {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("setOutputFolder(String value)",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		// The folder goes to native code without the null or existence check the constructor
		// applies.
		VectorExtrudeCacheBuilderNative.jni_SetOutputFolder(getHandle(), value);
	}

	/**
	 * 获取生成缓存的瓦片宽度，单位为米。
	 * @return 生成瓦片实际宽度（单位：米）。
	 */
	public double getTileWidth() {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("getTileWidth()",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		return VectorExtrudeCacheBuilderNative.jni_GetTileWidth(getHandle());
	}

	/**  
	 * 设置生成瓦片实际宽度，单位：米。
	 * @param value 生成瓦片实际宽度（单位：米）。
	 */
	public void setTileWidth(double value) {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("getTileWidth()",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		VectorExtrudeCacheBuilderNative.jni_SetTileWidth(getHandle(), value);

	}

	/** 
	* 设置缓存文件存储的类型。
	* @param fileType 表示文件存储的类型，支持OSGB、S3M和S3MB。
	*/
	public void setFileType(CacheFileType fileType) {
		// A null type is rejected before the handle check, so a disposed builder given null
		// reports the null type, not the disposal.
		if (fileType == null) {
			throw new IllegalStateException(InternalResource.loadString("OSGBCacheFileType",
					"CacheBuilder_CompressTypeShouldNotBeNull", "processing_resources"));
		}
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("setFileType()",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		
		// Each supported CacheFileType maps to its own native code, and getFileType reverses the
		// same three codes, so the values in both methods must stay in step; any other constant
		// throws.
		int type = -1;
		if (fileType == CacheFileType.OSGB) {
			type = 0x1f9;
		} else if (fileType == CacheFileType.S3M) {
			type = 0x1ff;
		
		} else if (fileType == CacheFileType.S3MB) {
			type = 0x203;
		} else {
			throw new IllegalStateException(
					InternalResource.loadString("fileType", "CacheFileTypeInvalid", "processing_resources"));
		}
		VectorExtrudeCacheBuilderNative.jni_SetFileType(getHandle(), type);
	}

	/** 
	* 获取缓存文件存储的类型。
	* @return 缓存文件存储的类型。
	*/
	public CacheFileType getFileType() {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("getFileType()",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		int fileType = -1;
		int value = VectorExtrudeCacheBuilderNative.jni_GetFileType(getHandle());
		// The native code first becomes an index 0, 1 or 2, which parseUGCValue then looks up in
		// CacheFileType. For example, a native 0x203, the code setFileType writes for S3MB,
		// becomes index 2 before the lookup. Any other native value throws IllegalStateException.
		switch (value) {
		case 0x1f9:
			fileType = 0;
			break;
		case 0x1ff:
			fileType = 1;
			break;
		case 0x203:
			fileType = 2;
			break;

		default:
			throw new IllegalStateException(
					InternalResource.loadString("fileType", "CacheFileTypeInvalid", "processing_resources"));
		}

		return (CacheFileType) InternalEnum.parseUGCValue(CacheFileType.class, fileType);
	}



	/** 
	* 设置小对象过滤阈值。
	* @param value 过滤阈值。
	*/
	public void setObjectFiltrateThreshold(double value) {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("setObjectFiltrateThreshold(double value)",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		VectorExtrudeCacheBuilderNative.jni_SetObjectFiltrateValue(getHandle(), value);
	}

	/**
	* 获取小对象过滤阈值。
	* @return 返回过滤阈值。
	*/
	public double getObjectFiltrateThreshold() {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("getObjectFiltrateThreshold",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		return VectorExtrudeCacheBuilderNative.jni_GetObjectFiltrateValue(getHandle());
	}

	/**  
	 * 获取数据集（DatasetVector）。
	 * @return 矢量数据集。
	 */
	public DatasetVector getDataset() {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("getDataset()",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}
		return m_dataset;
	}

	/**
	 * 设置数据集（DatasetVector）。
	 * @param value 矢量数据集。
	 */
	public void setDataset(DatasetVector value) {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("setDataset(DatasetVector value)",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		// The new dataset's handle is checked before m_dataset changes, so a disposed value leaves
		// the old dataset in place; null is stored and sent to native code as handle 0.
		long datasetHandle = 0;
		if (value != null) {
			datasetHandle = InternalHandle.getHandle(value);
			if (datasetHandle == 0) {
				throw new IllegalStateException(
						InternalResource.loadString("value", "Handle_ObjectHasBeenDisposed", "processing_resources"));
			}
		}

		m_dataset = value;

		VectorExtrudeCacheBuilderNative.jni_setDataset(getHandle(), datasetHandle);
	}
	
	/**  
	 * 获取体数据集（DatasetVolume）。
	 * @return 体数据集。
	 */
	public DatasetVolume getDatasetVolume() {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString(" getDatasetVolume()",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}
		// Returns null when no volume was set or when the stored dataset's type is not VOLUME; the
		// type check keeps the cast from failing.
		DatasetVolume datasetVolume = null;
		if(null != m_datasetRaster){
			if(m_datasetRaster.getType() == DatasetType.VOLUME){
				datasetVolume = (DatasetVolume)m_datasetRaster;
			}
		}
		return datasetVolume;	
	}

	/**  
	 * 设置体数据集（DatasetVolume）。
	 * @param  volume 体数据集
	 */
	@Deprecated
	public void setDatasetVolume(DatasetVolume volume) {
		// A null or disposed volume throws IllegalArgumentException before anything reaches native
		// code.
		if (null == volume) {
			throw new IllegalArgumentException(InternalResource.loadString("volume", "Global_ArgumentNull",
					"processing_resources"));
		}
		
		long handle = InternalHandle.getHandle(volume);
		if (0 == handle) {
			throw new IllegalArgumentException(InternalResource.loadString("volume",
					"Global_ArgumentObjectHasBeenDisposed", "processing_resources"));
		}
		
		// The native side receives the volume and m_datasetRaster keeps it for getDatasetVolume.
		VectorExtrudeCacheBuilderNative.jni_SetDatasetRaster(getHandle(), handle);
		// Stored only after the native call returns, so if that call throws, getDatasetVolume
		// keeps reporting the previous volume.
		m_datasetRaster = volume;
	}
	
	/** 
	* 获取挤出的模型分辨率，单位：像素/米（pixel/m），即一米包含多少个像素。
	* @return 像素/米，即一米包含多少个像素。
	*/
	public double getPixelPerMeter() {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("getPixelPerMeter()",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		return VectorExtrudeCacheBuilderNative.jni_GetPixelPerMeter(getHandle());
	}

	/**  
	 * 设置像素/米，即一米包含多少个像素。
	 * @param value 像素/米，即一米包含多少个像素。
	 */
	public void setPixelPerMeter(double value) {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("getTileWidth()",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		VectorExtrudeCacheBuilderNative.jni_SetPixelPerMeter(getHandle(), value);
	}
	
	/** 
	* 获取矢量面对象的默认拉伸高度。
	* @return 默认拉伸高度。
	*/
	public double getExtrudeHeight() {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("getExtrudeHeight()",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		return VectorExtrudeCacheBuilderNative.jni_GetExtrudeHeight(getHandle());
	}

	/** 
	 * 设置矢量面对象的默认拉伸高度。
	 * @param value 矢量面对象的默认拉伸高度。
	 */
	public void setExtrudeHeight(double value) {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("setExtrudeHeight(double value)",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		VectorExtrudeCacheBuilderNative.jni_SetExtrudeHeight(getHandle(), value);
	}

	/**  
	 * 获取矢量面拉伸高度字段。
	 * @return 矢量面拉伸高度字段 
	 */
	public String getExtendedHeightField() {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("getExtendedHeightField()",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		return VectorExtrudeCacheBuilderNative.jni_GetExtrudeFieldName(getHandle());
	}

	/**  
	 * 设置矢量面拉伸高度字段，根据此属性字段值拉伸面对象。
	 * @param fieldName 字段名
	 */
	public void setExtendedHeightField(String fieldName) {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("setExtendedHeightField(String value)",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		VectorExtrudeCacheBuilderNative.jni_SetExtrudeFieldName(getHandle(), fieldName);
	}
	/**  
	 * 获取矢量海拔底面字段。
	 * @return 获取矢量海拔底面字段名。 
	 */
	public String getBottomAltitudeField() {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("getExtendedHeightField()",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		return VectorExtrudeCacheBuilderNative.jni_GetBottomAltitudeFieldName(getHandle());
	}

	/**  
	 * 设置矢量海拔底面字段。
	 * @param fieldName 字段名
	 */
	public void setBottomAltitudeField(String fieldName) {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("setExtendedHeightField(String value)",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}

		VectorExtrudeCacheBuilderNative.jni_SetBottomAltitudeFieldName (getHandle(), fieldName);
	}

	/**
	 * 生成缓存(不生成xml配置文件和索引文件）。
	 * @return 生成是否成功。
	 */
	public boolean buildWithoutConfigFile() {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("buildWithoutConfigFile", "Handle_ObjectHasBeenDisposed"
					,"processing_resources"));
		}
		// Passes the same event handle as build; the configuration and index files this skips can
		// be written afterwards with toConfigAndIndexFile.
		return VectorExtrudeCacheBuilderNative.jni_BuildWithoutConfigFile(getHandle(), m_selfEventHandle);
	}
	
	/**
	 * 获取所有切片瓦片数据信息。
	 * @return 一个 TileDataInfos 类型的列表，每个元素包含一个切片数据信息。
	 */
	public ArrayList<TileDataInfos> getTileInfosArray(){
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("getTileInfosArray", "Handle_ObjectHasBeenDisposed"
					,"processing_resources"));
		}
		ArrayList<TileDataInfos> tileInfoList = new ArrayList<TileDataInfos>();
		
		// Two-step native read: this first call returns a handle to the tile list and writes its
		// length into count[0], a one-element array used as an out parameter.
		int[] count = new int[1];
		long handle =  VectorExtrudeCacheBuilderNative.jni_GetTileInfosArray(getHandle(), count);
		// An empty list, never null, is returned when there are no tiles or no handle.
		if (count[0] == 0 || handle == 0) {
			return tileInfoList;
		}
		
		Object[] tiless = new Object[count[0]];
		String[] nameArray = new String[count[0]];
		
		// The second overload fills the caller's arrays, both sized from count[0]; each bounds
		// slot is expected to hold a double[] of four values.
		VectorExtrudeCacheBuilderNative.jni_GetTileInfosArray(getHandle(), handle, nameArray,tiless);
		
		if (nameArray != null && tiless != null && tiless.length == nameArray.length) {
			for (int i = 0; i < nameArray.length; i++) {
				// Tile i pairs nameArray[i] with tiless[i], and the four numbers go to Rectangle2D
				// in the order native code stored them. Both arrays are made here with the same
				// length, so the check above holds and every slot is converted.
				double[] tb = (double[])tiless[i];
				Rectangle2D rect = new Rectangle2D(tb[0], tb[1], tb[2], tb[3]);
				TileDataInfos tileInfo = new TileDataInfos();
				tileInfo.setName(nameArray[i]);
				tileInfo.setBounds(rect);
				tileInfoList.add(tileInfo);
			}
		}
		
		return tileInfoList;
	}
	
	/**
	 * 将保留在内存中的切片数据信息保存至指定路径下的配置文件和索引文件中。
	 * @param path 配置文件和索引文件保存路径。
	 * @return 返回生成配置文件是否成功。
	 */
	public boolean toConfigAndIndexFile(String path){
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("toConfigAndIndexFile", "Handle_ObjectHasBeenDisposed"
					,"processing_resources"));
		}
		// Native code writes the files under path; Java does no null or existence check on it.
		return VectorExtrudeCacheBuilderNative.jni_ToFile(getHandle(), path);
	}
	
	/** 
	* 设置指定的行列组合的瓦片块，只生成指定的行列组合的瓦片块。
	* 瓦片名称须由"_"分隔为四段，后三段为整数。
	* @param value 要生成的瓦片块的信息。
	*/
	public void setTileInfos(TileDataInfos value){
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("VectorExtrudeCacheBuilderNative", "Handle_ObjectHasBeenDisposed"
					,"processing_resources"));
		}
		if(value == null || value.getName() == null){
			throw new IllegalStateException(InternalResource.loadString("value", "Global_ArgumentNull"
					,"processing_resources"));
		}
		
		// For example "Tile_3_5_7" gives level 3, col 5 and row 7, and the first segment is never
		// read. split drops trailing empty strings, so "Tile_3_5_" has three parts and is rejected
		// below.
		String[] nameList = value.getName().split("_");
		if (nameList.length != 4) {
			throw new IllegalStateException(InternalResource.loadString("value","Global_ArgumentTypeInvalid", 
					"processing_resources"));
		}
		
		// A segment that is not an integer makes Integer.parseInt throw NumberFormatException,
		// which reaches the caller.
		int level = Integer.parseInt(nameList[1]);
		int col = Integer.parseInt(nameList[2]);
		int row = Integer.parseInt(nameList[3]);
		VectorExtrudeCacheBuilderNative.jni_SetTileInfos(getHandle(), level, col, row);
	}
	
	/**  
	 * 获取存储楼层高的属性字段。
	 * @return 存储楼层高的属性字段
	 */
	public String getStoreyHeightField() {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("getStoreyHeightField",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}
		
		return VectorExtrudeCacheBuilderNative.jni_GetStoreyHeightField(getHandle());
	}

	/**  
	 * 设置存储楼层高的属性字段。
	 * @param storeyHeight 存储楼层高的属性字段
	 */
	public void setStoreyHeightField(String storeyHeight) {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("setStoreyHeightField",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}
		
		VectorExtrudeCacheBuilderNative.jni_SetStoreyHeightField(getHandle(), storeyHeight);
	}
	
	
	/**
	* 获取纹理自动映射时的坐标生成模式
	* @return 返回纹理自动映射时的坐标生成模式
	*/
	public TextureMappingMode  getTextureCoordsMode() {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("getTextureCoordsMode",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}
		// The native int is a UGC value, converted back to the enum through
		// InternalEnum.parseUGCValue.
		int nUGCValue = VectorExtrudeCacheBuilderNative.jni_GetTextureCoordsMode(getHandle());
		return (TextureMappingMode)InternalEnum.parseUGCValue(TextureMappingMode.class, nUGCValue);
	}
	
	/**
	* 设置纹理自动映射时的坐标生成模式。
	* @param mapModel 纹理自动映射的坐标生成模式
	*/
	public void setTextureCoordsMode(TextureMappingMode  mapModel) {
		if (getHandle() == 0) {
			throw new IllegalStateException(InternalResource.loadString("setTextureCoordsMode",
					"Handle_ObjectHasBeenDisposed", "processing_resources"));
		}
	
		
		// A null mode throws NullPointerException here; native code receives the mode's value().
		VectorExtrudeCacheBuilderNative.jni_SetTextureCoordsModel(getHandle(), mapModel.value());
	}


}

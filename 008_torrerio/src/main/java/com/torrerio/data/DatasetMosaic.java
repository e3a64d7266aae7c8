/*
 * Wraps a native mosaic raster dataset held by a handle, where every public operation first checks
 * that the handle is nonzero and then calls into DatasetMosaicNative. The footprint, boundary and
 * clip vector datasets are wrapped lazily and cached, and clearHandle releases those cached
 * wrappers before zeroing this object's own handle. Progress reporting runs through a static
 * listener list shared by every instance. mosaicSteppedCallBack builds an event from the progress
 * values and a cancel handle, fireStepped dispatches it to each listener, and the listeners'
 * cancel decision is then written back into that handle.
 */
package com.torrerio.data;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class DatasetMosaic extends Dataset {
	private Colors m_colors;
	private DatasetVector m_footprintDataset;
	private DatasetVector m_boundaryDataset;
	private DatasetVector m_clipDataset;
	/**
	 * Created on the first addMosaicSteppedListener call and never reset, so a listener registered
	 * through one mosaic instance also receives progress from every other instance.
	 */
	protected static Vector<MosaicSteppedListener> m_steppedListeners;
	private static Integer m_lock = new Integer(0);
	
	protected DatasetMosaic()
	{
		
	}
	
	/**
	 * All three checks run before setHandle, so a rejected argument never leaves a wrapper holding
	 * a handle. A datasource whose own handle is 0 counts as disposed and is refused just like a
	 * null one.
	 */
	DatasetMosaic(long handle,Datasource datasource)
	{
		if (handle == 0)
        {
			String message = InternalResource.loadString("handle",
										"Global_InvalidConstructorArgument",
										"data_resources");
            throw new IllegalArgumentException(message);
        }

        if (datasource == null)
        {
        	String message = InternalResource.loadString("datasource",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
        }
        if (datasource.getHandle() == 0)
        {
        	String message = InternalResource.loadString("datasource",
					"GlobalArgument_ObjectHasBeenDisposed",
					"data_resources");
        	throw new IllegalArgumentException(message);
        }
        setHandle(handle);
        m_datasource = datasource;
	}
	
	/**
	 * Child wrappers are released before this handle is zeroed, and each cache field is set to
	 * null. A later getter call therefore fails the handle check instead of returning a stale
	 * child.
	 */
	protected void clearHandle()
	{
		if (m_footprintDataset != null)
        {
            m_footprintDataset.clearHandle();
            m_footprintDataset = null;
        }
		if (m_colors != null)
        {
            m_colors.clearHandle();
            m_colors = null;
        }
		if (m_boundaryDataset != null)
        {
            m_boundaryDataset.clearHandle();
            m_boundaryDataset = null;
        }
		if (m_clipDataset != null)
        {
            m_clipDataset.clearHandle();
            m_clipDataset = null;
        }
		setHandle(0);
	}
	
	/**
	 * Duplicates are filtered with contains, so a listener added twice is still called only once
	 * per event.
	 */
	public synchronized void addMosaicSteppedListener(MosaicSteppedListener listener) {
		if (m_steppedListeners == null)
        {
            m_steppedListeners = new Vector<MosaicSteppedListener>();
        }

        if (!m_steppedListeners.contains(listener))
        {
            m_steppedListeners.add(listener);
        }
	}
	
	/**
	 * Does nothing when the list was never created or the listener is not registered.
	 */
	public synchronized void removeMosaicSteppedListener(MosaicSteppedListener listener) {
		if (m_steppedListeners != null)
        {
            if (m_steppedListeners.contains(listener))
            {
                m_steppedListeners.remove(listener);
            }
        } 
	}

	/**
	 * Listeners run in registration order on the calling thread. An exception thrown by one
	 * listener stops delivery to the ones after it.
	 */
	protected static void fireStepped(MosaicSteppedEvent mosaicSteppedEvent)
	{
		if(m_steppedListeners != null)
		{
			// The loop walks a copy, so a listener removed during dispatch does not change it, and
			// one added during dispatch is not called for this event.
			Vector vecListeners = (Vector) m_steppedListeners.clone();
			int count = vecListeners.size();
			for(int i = 0;i < count;i++)
			{
				((MosaicSteppedListener)vecListeners.elementAt(i)).mosaicStepped(mosaicSteppedEvent);
			}
		}
	}
	
	@SuppressWarnings("unused")
	protected static void mosaicSteppedCallBack(int percent, long remainTime,
			String stepDescription, String message, long cancel) {
		
		String sourceString = "DatasetMosaic";
		Object source = new Object();
        // cancel is a handle to a native boolean. Its current value seeds the event so listeners
        // can see whether cancellation is already requested.
        boolean isCancel = Toolkit.getHandleBooleanValue(cancel);
        // The event source is a fresh Object, not a dataset, because this method is static and has
        // no instance to report.
        MosaicSteppedEvent mosaicSteppedEvent = new MosaicSteppedEvent(source,stepDescription,message,percent,isCancel,remainTime);
        fireStepped(mosaicSteppedEvent);
        // Copies back whatever cancel flag the listeners left on the event, which is how a
        // listener's request to stop reaches the native side.
        Toolkit.setHandleBooleanValue(cancel,mosaicSteppedEvent.getCancel());
	}
	
	/**
	 * Like the other accessors here, this throws IllegalStateException once clearHandle has zeroed
	 * the handle, and otherwise returns the native value unchanged.
	 */
	public int getWidth() {
		if (getHandle() == 0)
        {
            String message = InternalResource.loadString("getWidth()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        return DatasetMosaicNative.jni_GetWidth(getHandle());
	}

	public int getHeight() {
		if (getHandle() == 0)
        {
            String message = InternalResource.loadString("getHeight()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        return DatasetMosaicNative.jni_GetHeight(getHandle());
	}
	
	public int getBandCount() {
		if (getHandle() == 0)
        {
            String message = InternalResource.loadString("getBandCount()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        return DatasetMosaicNative.jni_GetBandCount(getHandle());
	}

	public PixelFormat getPixelFormat() {
		if (getHandle() == 0)
        {
            String message = InternalResource.loadString("getPixelFormat()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
		// The native layer reports the format as an integer code, which Enum.parseUGCValue maps
		// back to a PixelFormat constant.
		int ugcEnumPixelFormat =  DatasetMosaicNative.jni_GetPixelFormat(getHandle());
		return (PixelFormat) Enum.parseUGCValue(PixelFormat.class, ugcEnumPixelFormat);
	}

	/**
	 * A native result of 0 means there is no footprint, so the method returns null without caching
	 * anything and the next call asks the native side again. A nonzero result is wrapped once and
	 * the same wrapper is returned until clearHandle.
	 */
	public DatasetVector getFootprintDataset() {
		if (getHandle() == 0)
        {
            String message = InternalResource.loadString("getFootprintDataset()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
		if (m_footprintDataset == null)
        {
            long nativeResult = DatasetMosaicNative.jni_GetFootprintDataset(getHandle());
            if (nativeResult == 0)
            {
                return null;
            }
	        m_footprintDataset = new DatasetVector(nativeResult, this.getDatasource());
        }
        return m_footprintDataset;
	}

	public DatasetVector getBoundaryDataset() {
		if (getHandle() == 0)
        {
            String message = InternalResource.loadString("getBoundaryDataset()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
		if (m_boundaryDataset == null)
        {
            long nativeResult = DatasetMosaicNative.jni_GetBoundaryDataset(getHandle());
            if (nativeResult == 0)
            {
                return null;
            }
	        m_boundaryDataset = new DatasetVector(nativeResult, this.getDatasource());
        }
        return m_boundaryDataset;
	}

	public DatasetVector getClipDataset() {
		if (getHandle() == 0)
        {
            String message = InternalResource.loadString("getClipDataset()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
		if (m_clipDataset == null)
        {
            long nativeResult = DatasetMosaicNative.jni_GetClipDataset(getHandle());
            if (nativeResult == 0)
            {
                return null;
            }
	        m_clipDataset = new DatasetVector(nativeResult, this.getDatasource());
        }
        return m_clipDataset;
	}

	/**
	 * Lists only the direct children of the directory, without recursion, and keeps names that end
	 * with the extension. The endsWith check is case-sensitive, so "a.TIF" is not matched by
	 * ".tif". If the path is not a directory or nothing matches, it throws
	 * IllegalArgumentException. Otherwise it returns true once the native call has been made.
	 */
	public boolean addFiles(String path, String extension, String clipFileExtension) {
		if (getHandle() == 0)
        {
            String message = InternalResource.loadString("addFiles()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
		if (path == null || path.trim().length() == 0)
        {
            String message = InternalResource.loadString("directoryPath", "Global_StringIsNullOrEmpty", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (extension == null || path.trim().length() == 0)
        {
            String message = InternalResource.loadString("extension", "Global_StringIsNullOrEmpty", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (clipFileExtension == null)
        {
        	// A null clip extension is passed to the native side as an empty string.
        	clipFileExtension = "";
        }

		//确保路径以分隔符结尾
        if (!path.endsWith("/") && !path.endsWith("\\"))
        {
            // The separator is chosen from the path itself: "/mnt/img" contains '/' and becomes
            // "/mnt/img/", while "C:\data" has no '/' and becomes "C:\data\".
            if(path.indexOf('/') >= 0)
                path = path + "/";
            else
                path = path + "\\";
        }
        //去掉后缀名中点号之前的部分（如星号）
        int pointIndex = extension.indexOf('.');
        if(pointIndex >= 0)
        {
            // The extension is cut to start at its first dot, so "*.tif" becomes ".tif" and
            // "*.tar.gz" becomes ".tar.gz". An extension with no dot, such as "tif", stays as
            // given and matches any name ending in those letters.
            extension = extension.substring(pointIndex);
        }

        ArrayList<String>vecFiles = new ArrayList<String>();
        File tempFile = new File(path);
        if (tempFile.isDirectory())
        {

            File[] dirAllFiles = tempFile.listFiles();
            for(File dirFile:dirAllFiles)
            {
            	String fullName = dirFile.getName();
                if (fullName.endsWith(extension))
                {
                    // Each stored name is the normalized directory path joined to the bare file
                    // name. For example, "C:\data\" plus "a.tif" gives "C:\data\a.tif".
                    vecFiles.add(path + fullName);
                }
            }
        }
        if (vecFiles.size() < 1)
        {
            String message = InternalResource.loadString("extension", "Global_FileNotExists", "data_resources");
            throw new IllegalArgumentException(message);
        }
        String[] files = new String[vecFiles.size()];
        vecFiles.toArray(files);
        DatasetMosaicNative.jni_AddFiles1(getHandle(),files,clipFileExtension);
		return true;
	}

	/**
	 * Only the array length is checked here. Unlike the directory overload, clipFileExtension is
	 * passed through unchanged, and the method returns true whenever it reaches the native call.
	 */
	public boolean addFiles(String[] files, String clipFileExtension) {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("addFiles()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        if (files.length < 1 )
        {
            String message = InternalResource.loadString("extension", "Global_FileNotExists", "data_resources");
            throw new IllegalArgumentException(message);
        }
        DatasetMosaicNative.jni_AddFiles1(getHandle(),files,clipFileExtension);
		return true;
	}
	
	/**
	 * 生成镶嵌数据集影像的金字塔
	 * @return  返回是否执行成功，true为成功，false为失败。
	 */
	public boolean buildPyramid(PyramidResampleType resampleType, Boolean overwrite) {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("buildPyramid()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        if (resampleType == null)
        {
            String message = InternalResource.loadString("type", "Global_ArgumentNull", "data_resources");
            throw new IllegalArgumentException(message);
        }
		// The resample type is sent as its native integer via getUGCValue, and overwrite is passed
		// as the boxed Boolean it arrived as.
		return DatasetMosaicNative.jni_BuildPyramid(getHandle(), resampleType.getUGCValue(), overwrite);
	}
	
	/**
	 * 创建镶嵌数据集影像的缓存
	 */
	public boolean buildOverview(String fileFullPath, int maxWidth, int maxHeight, int level, Boolean discardBlackPixel,Double blackPixelValue) {
		if (getHandle() == 0)
        {
            String message = InternalResource.loadString("buildOverview()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        if (fileFullPath == null || fileFullPath.length() < 1)
        {
            String message = InternalResource.loadString("path", "Global_PathIsNotValid", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (maxWidth <= 0)
        {
            String message = InternalResource.loadString("maxWidth", "DatasetGrid_WidthShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
        }

        if (maxHeight <= 0)
        {
            String message = InternalResource.loadString("maxHeight", "DatasetGrid_HeightShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (level <= 0)
        {
            String message = InternalResource.loadString("ratio", "Invalid_ArgumentValue", "data_resources");
            throw new IllegalArgumentException(message);
        }
            //把文件名后面和存放文件的文件夹后面都把右斜杠转左斜杠
        fileFullPath = fileFullPath.replace('\\', '/');
        if (!fileFullPath.endsWith("/"))
        {
            fileFullPath = fileFullPath + "/";
        }
		int pgrst = DatasetMosaicNative.jni_BuildOverview(getHandle(), fileFullPath, maxWidth, maxHeight, level, discardBlackPixel, blackPixelValue);
		// The native code returns 0 for success, and any other code is reported as false.
		if(pgrst == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
	}
	
	public boolean buildStatistics() {
		if (getHandle() == 0)
        {
            String message = InternalResource.loadString("buildStatistics()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
		int pgrst=DatasetMosaicNative.jni_BuildStatistics(getHandle());
        // As in buildOverview, a native result of 0 means success and any other value becomes
        // false.
        if (pgrst == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
	}

	public HashMap<Integer, StatisticsResult> getStatistics() {
		if (getHandle() == 0)
        {
            String message = InternalResource.loadString("getStatistics()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
		// Both arrays are sized from the current band count, so with 3 bands the native call fills
		// 3 band indexes and 3 item handles.
		int bandCount = getBandCount();
        int[] bandIndexs = new int[bandCount];
        long[] itemHandles = new long[bandCount];
        if (DatasetMosaicNative.jni_getStatistics(getHandle(),bandIndexs,itemHandles))
        {
            HashMap<Integer, StatisticsResult> result = new HashMap<Integer, StatisticsResult>();
            for (int i = 0; i < bandCount; i++)
            {
                StatisticsResult statisticsResult = new StatisticsResult(itemHandles[i]);
                // Keys are the band indexes reported by the native side rather than the loop
                // position, so the map holds at most bandCount entries.
                result.put(bandIndexs[i], statisticsResult);
            }

            // The map is registered through makeSureNativeObjectLive before it is returned. If the
            // native call reports failure, null is returned and no map is built.
            InternalHandleDisposable.makeSureNativeObjectLive(result);
            
            return result;
        }

        return null;
	}
	
	public int clear() {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }		
		// Returns the native integer as is, without any interpretation.
		return DatasetMosaicNative.jni_Clear(getHandle());
	}
	
	public int removeOverview() {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("removeOverview()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
		// Also returns the native integer result without interpretation.
		return DatasetMosaicNative.jni_RemoveOverview(getHandle());
	}
	
	public int rebuild(boolean isRebuildFootPrint, boolean isRebuildBoundary,
			GeoRegion exceptionRegion, boolean isRebuildClip,
			String clipFileExtension) {
		// Delegates to the full overload with isAutoContour and isExactClip both set to false.
		return rebuild(isRebuildFootPrint, isRebuildBoundary, exceptionRegion, isRebuildClip, clipFileExtension, false, false);
	}
	
	public int rebuild(boolean isRebuildFootPrint, boolean isRebuildBoundary,
			GeoRegion exceptionRegion, boolean isRebuildClip,
			String clipFileExtension, boolean isAutoContour, boolean isExactClip) {
		if (getHandle() == 0)
        {
            String message = InternalResource.loadString("rebuild", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }		
		// Stays 0 when exceptionRegion is null, and in that case 0 is passed to the native rebuild
		// as the region handle.
		long regionHandle = 0;
		if(exceptionRegion != null)
		{
			regionHandle = this.getHandle(exceptionRegion);
		}
		return DatasetMosaicNative.jni_Rebuild(getHandle(),isRebuildFootPrint, isRebuildBoundary, regionHandle, isRebuildClip, clipFileExtension,isAutoContour,isExactClip);
	}


		
}

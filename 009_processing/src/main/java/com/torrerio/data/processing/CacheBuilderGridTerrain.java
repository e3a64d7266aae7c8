/*
 * Configures and runs a native terrain-cache build from a grid dataset, and forwards the native
 * side's progress reports to Java listeners. A static initializer loads native support and a
 * license object once. Each constructor call verifies that license before it creates the native
 * builder and a callback handle bound to this instance. Setters push bounds, levels, paths,
 * storage and data type into the native object. build checks that a dataset, output folder and
 * cache name are present, then passes the callback handle to the native run, during which
 * steppedCallBack turns each report into a SteppedEvent, fires it and writes any cancel request
 * back. dispose frees both native handles.
 */
package com.torrerio.data.processing;

import com.torrerio.License;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.Environment;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;

import java.util.Vector;

public class CacheBuilderGridTerrain  extends InternalHandleDisposable{
	private static License m_license = null;
	static{
		Environment.LoadWrapJ();
		// The license object is fetched once per class load and shared by every instance;
		// verifyLicense re-checks it on each construction.
		m_license = InternalToolkitProcessing.verifyLicense(InternalToolkitProcessing.managerProducts(InternalToolkitProcessing.getRealspaceSpatialAnalystProducts()));
	}
	private static void verifyLicense(){
		int licenseResult = -1;
		// Instances share the one license object, so verification is serialized on it.
		synchronized (m_license) {
			licenseResult = m_license.verify();
		    
		}
		// Any result other than 0 is treated as failure and reported with
		// License.getErrorMessage's text.
		if(licenseResult!=0){
			String licenseResultMessage = License.getErrorMessage(licenseResult);
			throw new IllegalStateException(licenseResultMessage);
		}  
	}
	public CacheBuilderGridTerrain(){
		// Verifying first means a failed license throws before any native object or callback
		// handle is allocated.
		verifyLicense();
		setHandle(CacheBuilderGridTerrainNative.jni_New(), true);
		// Passes this instance so progress can be routed back to it; the returned handle is later
		// given to jni_Build and freed in clearSelfEventHandle.
		m_selfEventHandle=CacheBuilderGridTerrainNative.jni_NewSelfEventHandle(this);
		m_dataset=null;
	}
	transient Vector m_steppedListeners;
	/**
	 * The Vector is created lazily on first add, and a listener already present is not added
	 * again, so each listener is called at most once per event.
	 */
	public synchronized void addSteppedListener(SteppedListener l){
		if(m_steppedListeners==null){
			m_steppedListeners=new Vector<SteppedListener>();
		}
		if(!m_steppedListeners.contains(l)){
	           m_steppedListeners.add(l);
	     }
	}
	/**
	 * Removing a listener that was never added, or before any add, is a no-op.
	 */
	public synchronized void removeSteppedListener(SteppedListener l){
		if(m_steppedListeners!=null&&m_steppedListeners.contains(l)){
	           m_steppedListeners.remove(l);
	     }
	}
	/**
	 * Not synchronized; the loop walks a copy of the listeners, so a listener removed during
	 * dispatch does not change it.
	 */
	protected void fireStepped(SteppedEvent e){
		if(m_steppedListeners!=null){
			Vector listeners=(Vector) m_steppedListeners.clone();
			int count = listeners.size();
	        // Listeners run in registration order on one shared event, so a later listener sees,
	        // and can change, the cancel flag an earlier one set.
	        for (int i = 0; i < count; i++){
	            ((SteppedListener) listeners.elementAt(i)).stepped(e);
	        }
		}
	}
	private long m_selfEventHandle;
	private DatasetGrid m_dataset;
	/**
	 * Static and set to "build" on every callback, so every event names "build" as its sender
	 * method.
	 */
	private static String m_senderMethodName;
	static void steppedCallBack(CacheBuilderGridTerrain sender,int subtaskPercent,long subtaskRemainTime,
			String subtaskMessage,String totalProgressMessage,long cancelhandle){
		// A null sender is ignored and the native cancel flag is left untouched.
		if(sender!=null){
			m_senderMethodName="build";
			// The event starts with the native side's current cancel value.
			boolean cancel=InternalToolkitProcessing.getHandleBooleanValue(cancelhandle);
			SteppedEvent e=new SteppedEvent(sender, subtaskPercent, subtaskRemainTime, subtaskMessage, totalProgressMessage, m_senderMethodName, cancel);
			
			sender.fireStepped(e);
			// Writing the event's cancel value back is what lets a listener that calls setCancel
			// stop the native run.
			InternalToolkitProcessing.setHandleBooleanValue(cancelhandle, e.getCancel());
		}
	}
	@Override
	protected void clearHandle(){
		// Drops the Java dataset reference and frees the callback handle along with zeroing the
		// main handle, so getDataset and build cannot use them after disposal.
		if(m_dataset!=null){
			m_dataset=null;
		}
		clearSelfEventHandle();
		setHandle(0);  
	}
	private void clearSelfEventHandle(){
		// A zero check makes this safe to reach more than once; the field is zeroed after the
		// native delete.
		if(m_selfEventHandle!=0){
			CacheBuilderGridTerrainNative.jni_DeleteSelfEventHandle(m_selfEventHandle);
			m_selfEventHandle=0;
		}
	}
    public void dispose()
	{
		if(!getIsDisposable())
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_UndisposableObject", "processing_resources");
			throw new UnsupportedOperationException(message);
		}
		if(getHandle()!=0)
		{
			// The native builder is deleted before clearHandle zeroes the handle; reversing the
			// order would pass 0 to jni_Delete.
			CacheBuilderGridTerrainNative.jni_Delete(getHandle());
			clearHandle();
		}

	}


	public boolean fromConfigFile(String configFile){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("fromConfigFile", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		return CacheBuilderGridTerrainNative.jni_FromConfigFile(getHandle(),configFile);
	}
	public void setBounds(Rectangle2D bounds){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		// A null bounds throws IllegalStateException rather than reaching the native call.
		if(bounds==null){
			String message = InternalResource.loadString("bounds","Global_ArgumentNull", "processing_resources");
			throw new IllegalStateException (message);
		}
		// Packs the rectangle as left, bottom, right, top; getBounds reads the returned array with
		// the same indices.
		double[] doubleBounds=new double[4];
		doubleBounds[0]=bounds.getLeft();
		doubleBounds[1]=bounds.getBottom();
		doubleBounds[2]=bounds.getRight();
		doubleBounds[3]=bounds.getTop();
		CacheBuilderGridTerrainNative.jni_SetBounds(getHandle(),doubleBounds);
	}
	public void setDataset(DatasetGrid dataset){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		// A null dataset, or one whose handle is 0, is silently ignored and the previously set
		// dataset stays in place.
		if(dataset==null||InternalHandle.getHandle(dataset)==0){
			return;
		}
		// Kept on the Java side because getDataset and build's precondition read this field, not
		// the native object.
		m_dataset=dataset;
		CacheBuilderGridTerrainNative.jni_SetDataset(getHandle(), InternalHandle.getHandle(dataset));
	}
	public void setOutputFolder(String outputFolder){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		CacheBuilderGridTerrainNative.jni_SetOutputFolder(getHandle(),outputFolder);
	}
	public void setCacheName(String cacheName){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		CacheBuilderGridTerrainNative.jni_SetCacheName(getHandle(),cacheName);
	}
	public void setBeginLevel(int beginLevel){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		CacheBuilderGridTerrainNative.jni_SetLevelBegin(getHandle(),beginLevel);
	}
	public void setEndLevel(int endLevel){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		CacheBuilderGridTerrainNative.jni_SetLevelEnd(getHandle(),endLevel);
	}
	public void setSampleSize(int size){	
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		CacheBuilderGridTerrainNative.jni_SetSampleSize(getHandle(),size);
	}
	public void setStorageType(StorageType type){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		CacheBuilderGridTerrainNative.jni_SetStorageType(getHandle(),type.value());
	}
	void setPixelFormat(PixelFormat pixelFormat){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		
		CacheBuilderGridTerrainNative.jni_SetPixelFormat(getHandle(), pixelFormat.value());
	}
	void setPrjCoordSys(PrjCoordSys prjCoordSys){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		long prjCoordSysHandle = InternalHandleDisposable.getHandle(prjCoordSys);
		CacheBuilderGridTerrainNative.jni_SetPrjCoordSys(getHandle(), prjCoordSysHandle);
	}
	int[] getDefaultLevel(double resolutionOfTileWidth){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		// The caller allocates a two-element array and the native call fills it in place; the
		// result is returned as the native side left it.
		int[] level=new int[2];
		CacheBuilderGridTerrainNative.jni_ComputeDefaultLevel(getHandle(),resolutionOfTileWidth,level);
		return level;
	}
	void setDatasetImage(int width,int height, Rectangle2D bounds, double[] dataArray){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		if(bounds==null){
			String message = InternalResource.loadString("bounds","Global_ArgumentNull", "processing_resources");
			throw new IllegalStateException (message);
		}
		// Same left, bottom, right, top packing as setBounds; width, height and dataArray are
		// passed on without checks.
		double[] doubleBounds=new double[4];
		doubleBounds[0]=bounds.getLeft();
		doubleBounds[1]=bounds.getBottom();
		doubleBounds[2]=bounds.getRight();
		doubleBounds[3]=bounds.getTop();
		CacheBuilderGridTerrainNative.jni_SetDatasetImage(getHandle(),width,height,doubleBounds,dataArray);
	}
	boolean generateConfigFile() {
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		return CacheBuilderGridTerrainNative.jni_GenerateConfigFile(getHandle());
	}
	void buildTile(int level,int tileCol,int tileRow){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		CacheBuilderGridTerrainNative.jni_BuildTile(getHandle(),level,tileCol,tileRow);
	}

	public boolean combineTerrainConfigFile(String strOutConfigPathName, String[]arrInPathNames,boolean isHasCacheFile)
	{

		if(getHandle()==0)
		{
			String message = InternalResource.loadString("combineTerrainConfigFile", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		return CacheBuilderGridTerrainNative.jni_CombineTerrainConfigFile(getHandle(),strOutConfigPathName,arrInPathNames,isHasCacheFile);
	}

	public byte[] combineTerrainTiles(GridTerrainCacheInfo cacheInfo,int level,int tileCol,int tileRow)
	{
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("combineTerrainTiles", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		// The cache info's handle is read through InternalHandle and passed with the tile
		// coordinates.
		long infoHandle = InternalHandle.getHandle(cacheInfo);
		return CacheBuilderGridTerrainNative.jni_CombineTerrainTiles(getHandle(), infoHandle,level,tileCol,tileRow);
	}

	public void setGridDataType(GridDataType dataType)
	{
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		CacheBuilderGridTerrainNative.jni_SetGridDataType(getHandle(),dataType.value());
	}

	public GridDataType getGridDataType()
	{
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		int value = CacheBuilderGridTerrainNative.jni_GetGridDataType(getHandle());
		// The native int is converted back to a GridDataType by InternalEnum.parseUGCValue.
		return (GridDataType)InternalEnum.parseUGCValue(GridDataType.class, value);
	}

	public boolean build() {
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("CacheBuilderGridTerrain", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		// m_dataset is only set by setDataset with a live handle, so build requires a successful
		// setDataset call first.
		if(m_dataset==null){
			String message = InternalResource.loadString("build()","Global_ArgumentNull", "processing_resources");
			throw new NullPointerException (message);
		}
		// Both strings are read back from the native object; blank values count as missing, e.g. a
		// cache name of "  " trims to length 0 and throws NullPointerException.
		if(getOutputFolder()==null||getOutputFolder().trim().length()==0||getCacheName()==null||getCacheName().trim().length()==0){
			String message = InternalResource.loadString("build()","Global_ArgumentNull", "processing_resources");
			throw new NullPointerException (message);
		}
		// The callback handle lets steppedCallBack deliver progress while the native run is in
		// progress.
		return CacheBuilderGridTerrainNative.jni_Build(getHandle(),m_selfEventHandle);
	}
	public Rectangle2D getBounds(){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("getBounds", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		double[] bounds=CacheBuilderGridTerrainNative.jni_GetBounds(getHandle());
		// Array elements are passed to Rectangle2D in the order 0, 3, 2, 1, i.e. left, top, right,
		// bottom when the array follows setBounds's layout.
		return new Rectangle2D(bounds[0],bounds[3],bounds[2],bounds[1]);
	}
	public DatasetGrid getDataset(){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("getDataset", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		return m_dataset;
	}
	public String getOutputFolder(){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("getOutputFolder", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		return CacheBuilderGridTerrainNative.jni_GetOutputFolder(getHandle());
	}
	public String getCacheName(){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("getCacheName", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		return CacheBuilderGridTerrainNative.jni_GetCacheName(getHandle());
	}
	public int getBeginLevel(){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("getBeginLevel", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		return CacheBuilderGridTerrainNative.jni_GetBeginLevel(getHandle());
	}
	public int getEndLevel(){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("getEndLevel", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		return CacheBuilderGridTerrainNative.jni_GetEndLevel(getHandle());
	}
	public int getSampleSize(){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("getSampleSize", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		return CacheBuilderGridTerrainNative.jni_GetSampleSize(getHandle());
	}
	public StorageType getStorageType(){
		if(getHandle()==0)
		{
			String message = InternalResource.loadString("getStorageType", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException (message);
		}
		int value = CacheBuilderGridTerrainNative.jni_GetStorageType(getHandle());
		// Native values 0 to 3 map to the four named types; any other value, including negative
		// ones, returns GPKG.
		switch(value){
		case 0:
			return StorageType.Original;
		case 1:
			return StorageType.Compact;
		case 2:
			return StorageType.Single;
		case 3:
			return StorageType.MongoDB;
		default:
			return StorageType.GPKG;
		}
	}
}

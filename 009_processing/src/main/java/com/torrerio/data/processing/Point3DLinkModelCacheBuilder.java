/*
 * Wraps a native point-to-model cache builder that is reached through a handle. The constructors
 * create the native object and a second self event handle, and the setters push each setting
 * through the native bridge. build or buildWithoutConfigFile then runs the job using both handles,
 * and progress comes back through the static steppedCallBack, which hands each event to a listener
 * list shared by all instances. Input is either a vector dataset or a recordset; setting one
 * clears the Java-side reference to the other. Nearly every member checks the handle first and
 * throws once dispose has set it to zero.
 */
package com.torrerio.data.processing;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.Point3D;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;
import com.torrerio.realspace.CacheFileType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The inherited handle is the only link to the native builder, and a value of zero means disposed.
 * Apart from the listener methods and getSimplifyPercent, each public member starts by checking
 * for that zero.
 */
public class Point3DLinkModelCacheBuilder extends InternalHandleDisposable
{
    /**
     * Builds a native object that has no source yet, so getDataset and getRecordset both return
     * null until a setter is called. The self event handle is made from this object and later
     * passed to both build methods.
     */
    public Point3DLinkModelCacheBuilder()
    {
        setHandle(Point3DLinkModelCacheBuilderNative.jni_New(),true);
        m_selfEventHandle=Point3DLinkModelCacheBuilderNative.jni_NewSelfEventHandle(this);
        m_dataset=null;
        m_recordset = null;
    }
    /**
     * A null dataset throws NullPointerException before any native object exists, so no handle is
     * created in that case. folder and cacheName go to the native side without any Java checks.
     */
    public Point3DLinkModelCacheBuilder(DatasetVector dataset,String folder,String cacheName)
    {
        if (dataset==null)
        {
            String msg=InternalResource.loadString("dataset",
                    "Global_ArgumentNull",
                    "processing_resources");
            throw new java.lang.NullPointerException(msg);
        }
        m_dataset=dataset;
        setHandle(Point3DLinkModelCacheBuilderNative.jni_New1(InternalHandle.getHandle(dataset),folder,cacheName),true);
        m_selfEventHandle=Point3DLinkModelCacheBuilderNative.jni_NewSelfEventHandle(this);
        m_recordset = null;
        m_dataset=dataset;
    }
    /**
     * Uses two native calls. The first reports the tile count through a one-slot out array and
     * returns a pointer, and the second fills a names array and a bounds array of that size. For
     * example, a count of 3 gives three TileInfos in the order the native side wrote them. The
     * result is never null; it is an empty list when the count or the pointer is zero.
     */
    public ArrayList<TileInfos> getTileInfosArray(){
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("Point3DLinkModelCacheBuilder", 
            		"Handle_ObjectHasBeenDisposed",
            		"processing_resources");
            throw new IllegalStateException(msg);
        }
        ArrayList<TileInfos> listTileInfosArray=new ArrayList<TileInfos>();
        Object[] bounds=null;
        String[] names=null;
        // The one-element array acts as an out parameter that the first native call writes the
        // tile count into.
        int[] count=new int[1];
        long  tilesInfosArrayPtr=Point3DLinkModelCacheBuilderNative.jni_GetTileInfosArray(this.getHandle(),count);
        if (null!=count&&count[0]!=0&&tilesInfosArrayPtr!=0)
        {
            // The arrays are sized here only after a non-zero count is known, so the second call
            // writes into buffers that already have the right length.
            bounds=new Object[count[0]];
            names=new String[count[0]];
            Point3DLinkModelCacheBuilderNative.jni_GetTileInfosArray (this.getHandle (),tilesInfosArrayPtr, names, bounds);
            // When the two arrays differ in length, nothing is added, so the caller gets an empty
            // list rather than tiles with mismatched names and bounds.
            if (null!=names&&bounds!=null&&bounds.length== names.length)
            {
                for (int i = 0; i < names.length; i++)
                {
                    // Each bounds element is expected to be a double array holding at least four
                    // values, used in the same slot order that setBounds writes.
                    double[] arrBounds=(double[])bounds[i];
                    Rectangle2D rect=new Rectangle2D(arrBounds[0],arrBounds[1], arrBounds[2],arrBounds[3]);
                    TileInfos tileInfo=new TileInfos();
                    tileInfo.setName(names[i]);
                    tileInfo.setBounds(rect);
                    listTileInfosArray.add(tileInfo);
                }
            }
        }
        return listTileInfosArray;
    }
    
    /**
     * If the object was marked as not disposable, this throws UnsupportedOperationException and
     * leaves the handle untouched. A second call does nothing because the handle is already zero.
     * After disposal, the handle-checking members throw.
     */
    public void dispose() {
        if (!getIsDisposable()) {
            String msgCantDispose = InternalResource.loadString("dispose()",
                    "Handle_UndisposableObject",
                    "processing_resources");
            throw new UnsupportedOperationException(msgCantDispose);
        }
        
        if (getHandle() != 0) {
            Point3DLinkModelCacheBuilderNative.jni_Delete(getHandle());
            clearHandle();
        }
    }
    /**
     * Returns the Java-side reference without asking the native side. It is null after
     * setRecordset or after the default constructor.
     */
    public DatasetVector getDataset() {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("getDataset()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        return m_dataset;
    }

    /**
     * Sends the dataset's handle to the native builder and records it on the Java side. Clearing
     * m_recordset keeps at most one source reference non-null, so getRecordset returns null
     * afterwards.
     */
    public void setDataset(DatasetVector value)
    {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("setScene(Scene value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        long handle=0;
        handle=InternalHandle.getHandle(value);
        Point3DLinkModelCacheBuilderNative.jni_SetDataset(getHandle(), handle);
        m_dataset=value;
        m_recordset=null;
        makeSureNativeObjectLive(value);
    }
    /**
     * The native side fills a four-slot array, which is wrapped in a new rectangle. The rectangle
     * created first is replaced before it is returned.
     */
    public Rectangle2D getBounds() {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("getBounds()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        Rectangle2D bounds=new Rectangle2D();
        double[] arrBound=new double[4];
        Point3DLinkModelCacheBuilderNative.jni_GetBounds(this.getHandle(),arrBound);
        bounds=new Rectangle2D(arrBound[0],arrBound[1],arrBound[2],arrBound[3]);
        return bounds;
    }

    /**
     * Packs the rectangle as left, bottom, right, top, the order getBounds reads back. A null
     * value throws NullPointerException at getLeft.
     */
    public void setBounds(Rectangle2D value) {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("setBounds(Rectangle2D value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        double[] arrBound=new double[4];
        arrBound[0]=value.getLeft();
        arrBound[1]=value.getBottom();
        arrBound[2]=value.getRight();
        arrBound[3]=value.getTop();
        Point3DLinkModelCacheBuilderNative.jni_SetBounds(this.getHandle(), arrBound);
    }
    public String getCacheName() {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("getCacheName()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        String strReturn = "";
        strReturn = Point3DLinkModelCacheBuilderNative.jni_GetCacheName(getHandle());
        return strReturn;
    }

    public void setCacheName(String value)
    {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("setScene(Scene value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        Point3DLinkModelCacheBuilderNative.jni_SetCacheName(getHandle(), value);
    }
    /**
     * The null check runs before the handle check, so passing null reports a null argument even on
     * a disposed object. OSGB is sent as 505, S3M as 511 and S3MB as 515. Any other constant
     * throws IllegalStateException and nothing is sent.
     */
    public void setFileType(CacheFileType fileType){

        if (fileType == null) {
            String msg = InternalResource.loadString("setFileType",
                    "CacheBuilder_CompressTypeShouldNotBeNull",
                    "processing_resources");
            throw new IllegalStateException(msg);
        }
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("setFileType()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        int nFileType=-1;
        if(fileType==CacheFileType.OSGB){
            nFileType=505;
        }
        else if(fileType==CacheFileType.S3M){
            nFileType=511;
        }
        else if (fileType==CacheFileType.S3MB){
            nFileType=515;
        }else {
            String msg = InternalResource.loadString("fileType",
                    "CacheFileTypeInvalid",
                    "processing_resources");
            throw new IllegalStateException(msg);
        }
        Point3DLinkModelCacheBuilderNative.jni_SetFileType(getHandle(), nFileType);
    }
    /**
     * Reverses the mapping in setFileType: 505, 511 and 515 become ugc values 0, 1 and 2 for
     * parseUGCValue. For example, a stored 511 becomes 1 before parsing. Any other native code
     * throws IllegalStateException.
     */
    public CacheFileType getFileType(){
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("getFileType()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        int ugcValue;
        int fileType=Point3DLinkModelCacheBuilderNative.jni_GetFileType(getHandle());
        switch(fileType){
            case 505:
                ugcValue=0;
                break;
            case 511:
                ugcValue=1;
                break;
            case 515:
                ugcValue=2;
                break;
            default:
                String msg = InternalResource.loadString("fileType",
                        "CacheFileTypeInvalid",
                        "processing_resources");
                throw new IllegalStateException(msg);
        }
        return (CacheFileType)(Object)InternalEnum.parseUGCValue(CacheFileType.class, ugcValue);
    }
    public String getOutputFolder(){
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("getOutputFolder()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        String strReturn = "";
        strReturn = Point3DLinkModelCacheBuilderNative.jni_GetOutputFolder(getHandle());
        return strReturn;
    }
    public void setOutputFolder(String value){
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("setOutputFolder",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        Point3DLinkModelCacheBuilderNative.jni_SetOutputFolder(getHandle(), value);
    }

    public double getOutputScale()
    {
        if (getHandle() == 0)
        {
            String msg = InternalResource.loadString("getOutputScale()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }

        double strReturn = 0.0;
        strReturn = Point3DLinkModelCacheBuilderNative.jni_GetOutputScale(getHandle());
        return strReturn;
    }

    /**
     * The handle check runs before the range check. Only values from 1e-10 up to 1 - 1e-10 pass:
     * 0.5 is accepted, while 0, 1.0 and negative values throw IllegalStateException, so the scale
     * can never be exactly 0 or 1.
     */
    public void setOutputScale(double outputscale)
    {
        double diff = 1e-10;
        if (getHandle() == 0)
        {
            String msg = InternalResource.loadString("setOutputScale()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        if (outputscale < diff || outputscale > 1 - diff) {
            String msg = InternalResource.loadString("setOutputScale()",
                    "ArgumentOutOfRange",
                    "processing_resources");
            throw new IllegalStateException(msg);
        }

        Point3DLinkModelCacheBuilderNative.jni_SetOutputScale(getHandle(), outputscale);
    }
  
    @Deprecated
    public ProcessFileType getProcessType() {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("getProcessType()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        int nValue = Point3DLinkModelCacheBuilderNative.jni_GetProcessType(getHandle());
        return (ProcessFileType)InternalEnum.parseUGCValue(ProcessFileType.class, nValue);
    }
    
    @Deprecated
    public void setProcessType(ProcessFileType value) {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("setProcessType(ProcessFileType value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        Point3DLinkModelCacheBuilderNative.jni_SetProcessType(getHandle(), value.value());
    }

    /**
     * A null recordset is allowed and sends handle 0 to the native side. A non-null recordset
     * whose own handle is zero throws before anything is sent. Clearing m_dataset afterwards means
     * getDataset returns null.
     */
    public void setRecordset(Recordset value) {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("setRecordset(Recordset value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        long handle=0;
        if (value != null){
            handle = InternalHandle.getHandle(value);
            if (0 == handle){
                String msg = InternalResource.loadString("value",
                        "Handle_ObjectHasBeenDisposed", "processing_resources");
                throw new IllegalStateException(msg);
            }
        }

        Point3DLinkModelCacheBuilderNative.jni_SetRecordset(getHandle(), handle);
        m_recordset=value;
        m_dataset=null;
    }

    public Recordset getRecordset(){
        if (getHandle() == 0){
            String msg = InternalResource.loadString("getRecordset()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        return m_recordset;
    }
    /**
     * Passed through without a Java-side range check; any limits are applied on the native side.
     */
    public void setTileWidth(double tileWidth) {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("setTileWidth",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        Point3DLinkModelCacheBuilderNative.jni_SetTileWidth(getHandle(), tileWidth);
    }
    public double getTileWidth() {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("getTileWidth",
                    "Handle_ObjectHasBeenDisposed","processing_resources");
            throw new IllegalStateException(msg);
        }
        double dbValue=0.0;
        dbValue=Point3DLinkModelCacheBuilderNative.jni_GetTileWidth(getHandle());
        return dbValue;
    }
    /**
     * Passed through as given; no bound is checked here.
     */
    public void setLODSize(int lodsize) {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("setLODSize",
                    "Handle_ObjectHasBeenDisposed","processing_resources");
            throw new IllegalStateException(msg);
        }
        Point3DLinkModelCacheBuilderNative.jni_SetLODSize(getHandle(), lodsize);
    }

    public int getLODSize() {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("getLODSize",
                    "Handle_ObjectHasBeenDisposed","processing_resources");
            throw new IllegalStateException(msg);
        }
        int dbValue=0;
        dbValue=Point3DLinkModelCacheBuilderNative.jni_GetLODSize(getHandle());
        return dbValue;
    }
    public void setObjectFiltrateThreshold(double dbValue)
    {
        if (getHandle() == 0)
        {
            String msg = InternalResource.loadString("setScene(Scene value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        Point3DLinkModelCacheBuilderNative.jni_SetObjectFiltrateThreshold(getHandle(), dbValue);
    }
    public double getObjectFiltrateThreshold()
    {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("getObjectFiltrateThreshold",
                    "Handle_ObjectHasBeenDisposed","processing_resources");
            throw new IllegalStateException(msg);
        }
       double dbValue=0.0;
       dbValue=Point3DLinkModelCacheBuilderNative.jni_GetObjectFiltrateThreshold(getHandle());
       return dbValue;
    }
    
    @Deprecated
    public void setSimplifyPercent(Map<Integer, Double> mapPercent) {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("setSimplifyPercent",
                    "Handle_ObjectHasBeenDisposed","processing_resources");
            throw new IllegalStateException(msg);
        }
           int[] levels=new int[mapPercent.size()];
           double[] dbPercent=new double[mapPercent.size()];
           Integer key=0;
           Double value=0.0;
           int i=0;
           for (Iterator<Integer> it = mapPercent.keySet().iterator(); it.hasNext();)
           {
                key =(int)it.next();
                value=mapPercent.get(key);
                levels[i]=key;
                dbPercent[i]=value;
                i++;
           }
           Point3DLinkModelCacheBuilderNative.jni_SetSimplifyPercent(getHandle(), levels, dbPercent);
    }
    @Deprecated
    public HashMap<Integer, Double> getSimplifyPercent() {
        HashMap<Integer, Double> hashMapPercent = new HashMap<Integer, Double>();
        double[] percent = Point3DLinkModelCacheBuilderNative.jni_GetSimplifyPercent(getHandle());
        if(percent!=null){
            for (int i = 0; i < percent.length; i++)
            {
                hashMapPercent.put(i, percent[i]);

            }
        }
        return hashMapPercent;
    }
    /**
     * Returns null rather than an empty list when the native side returns null. Otherwise it
     * returns one rectangle per element, each read from a four-value double array.
     */
    public ArrayList<Rectangle2D> getTileBounds() {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("getTileBounds",
                    "Handle_ObjectHasBeenDisposed","processing_resources");
            throw new IllegalStateException(msg);
        }

        ArrayList<Rectangle2D> array=null;
        Object[] value=Point3DLinkModelCacheBuilderNative.jni_GetTileBounds(this.getHandle());
        if (value != null){
            array=new ArrayList<Rectangle2D>();
            for(int i=0;i<value.length;i++){
                double[] boundsValue=(double[])value[i];
                Rectangle2D rectangle2D=new Rectangle2D(boundsValue[0], boundsValue[1], boundsValue[2], boundsValue[3]);
                array.add(rectangle2D);
            }
        }
        return array;
    }

    /**
     * When the handle is zero, this throws UnsupportedOperationException instead of the
     * IllegalStateException used elsewhere. It passes the builder handle and the self event handle
     * created at construction, and returns the native result.
     */
    public boolean build() {
        if(getHandle()==0){
            String msg=InternalResource.loadString("build(String password)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new UnsupportedOperationException(msg);
        }
        return Point3DLinkModelCacheBuilderNative.jni_Build(this.getHandle(),this.m_selfEventHandle);
    }

    /**
     * Creates the shared list on first use and skips a listener that is already present by equals.
     * Because the list is static, a listener added through any builder receives the events fired
     * for every builder.
     */
    public synchronized void addSteppedListener(SteppedListener l) {
        if (m_steppedListeners == null) {
            m_steppedListeners = new Vector<SteppedListener>();
          }
         if (!m_steppedListeners.contains(l)) {
             m_steppedListeners.add(l);
         }

    }

    /**
     * Does nothing if the list was never created or the listener is not in it.
     */
    public synchronized void removeSteppedListener(SteppedListener l) {
        if (m_steppedListeners != null && m_steppedListeners.contains(l)) {
            m_steppedListeners.remove(l);
        }

    }
    public int getProcessThreadsCount()
    {
        if(getHandle()==0){
                String msg=InternalResource.loadString("getProcessThreadsCount",
                        "Handle_ObjectHasBeenDisposed", "processing_resources");
                throw new IllegalStateException(msg);
        }
        int threadcount=0;
        threadcount=Point3DLinkModelCacheBuilderNative.jni_GetProcessThreadsCount(getHandle());
        return threadcount;
    }

    /**
     * The count is sent as given; no Java-side check limits it.
     */
    public void setProcessThreadsCount(int threadcount)
    {
        if(getHandle()==0){
            String msg=InternalResource.loadString("setProcessThreadsCount",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
       Point3DLinkModelCacheBuilderNative.jni_SetProcessThreadsCount(getHandle(), threadcount);
    }

    /**
     * Static, so one list serves all instances. It stays null until the first addSteppedListener
     * call, which is why fireStepped checks for null.
     */
    private static transient Vector m_steppedListeners;
    /**
     * Set once in each constructor from jni_NewSelfEventHandle, and passed to both build methods
     * alongside the builder handle.
     */
    private long m_selfEventHandle;
    /**
     * Together with m_dataset, records the current source. The setters keep at most one of the two
     * non-null.
     */
    private Recordset m_recordset;
    private DatasetVector m_dataset;
    /**
     * Static, and set to "build" before every event. Progress from buildWithoutConfigFile is
     * therefore also reported under that name.
     */
    private static String m_senderMethodName;
    /**
     * Ignores a null sender. The steps run in a fixed order: read the cancel flag through its
     * handle, build the event, notify listeners, then write the event's cancel flag back through
     * the same handle. For example, if a listener leaves the event's cancel flag true, true is
     * written back through cancel.
     */
    static void steppedCallBack(Point3DLinkModelCacheBuilder sender,int percent, long remainTime,String title, String message, long cancel) {
        if(sender!=null){

             m_senderMethodName="build";
            boolean isCancel= InternalToolkitProcessing.getHandleBooleanValue(cancel);
            SteppedEvent steppedEvent = new SteppedEvent(sender,percent, remainTime, title,message, m_senderMethodName,isCancel);
            fireStepped(steppedEvent);
            InternalToolkitProcessing.setHandleBooleanValue(cancel, steppedEvent.getCancel());

        }
        
    }
    /**
     * Iterates over a clone, so listeners added or removed while the event is being handled do not
     * change the current loop. Listeners run in the order they were added, and an exception from
     * one stops the rest and propagates to the caller.
     */
    protected static void fireStepped(SteppedEvent steppedEvent) {
        if (m_steppedListeners != null) {
              Vector tmpListeners = (Vector) m_steppedListeners.clone();
              int count = tmpListeners.size();
              for (int i = 0; i < count; i++) {
                  ((SteppedListener) tmpListeners.elementAt(i)).stepped(steppedEvent);
              }
        }

    }
    
    /**
     * The native side fills three slots, read back as x, y and z.
     */
    public Point3D getPosition()
    {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("getPosition",
                    "Handle_ObjectHasBeenDisposed","processing_resources");
            throw new IllegalStateException(msg);
        }
        double[] position=new double[3];
        Point3DLinkModelCacheBuilderNative.jni_GetPosition(getHandle(),position);
        return new Point3D(position[0],position[1],position[2]);
    }

    /**
     * The handle check comes first and the null check second, and both throw
     * IllegalStateException. The coordinates are sent as three separate doubles.
     */
    public void setPosition(Point3D value)
    {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("setPosition",
                    "Handle_ObjectHasBeenDisposed","processing_resources");
            throw new IllegalStateException(msg);
        }
        if (value==null)
        {
            String msg = InternalResource.loadString("value",
                    "Global_ArgumentNull","processing_resources");
            throw new IllegalStateException(msg);
        }

        Point3DLinkModelCacheBuilderNative.jni_SetPosition(getHandle(), value.getX(), value.getY(), value.getZ());
    }

    /**
     * This getter and setter pair, like the rotate, model path and matrix pairs below, stores a
     * field name string and passes it to and from the native side without Java checks.
     */
    public String getScaleXField() {
        if (getHandle() == 0){
            String msg = InternalResource.loadString("getScaleXField",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        return Point3DLinkModelCacheBuilderNative.jni_GetScaleXField(getHandle());
    }

    public void setScaleXField(String strScaleX) {
        if (getHandle() == 0){
            String msg = InternalResource.loadString("setScaleXField",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        Point3DLinkModelCacheBuilderNative.jni_SetScaleXField(getHandle(),strScaleX);
    }

    public String getScaleYField() {
        if (getHandle() == 0){
            String msg = InternalResource.loadString("getScaleYField",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        return Point3DLinkModelCacheBuilderNative.jni_GetScaleYField(getHandle());
    }

    public void setScaleYField(String strScaleY) {
        if (getHandle() == 0){
            String msg = InternalResource.loadString("setScaleYField",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        Point3DLinkModelCacheBuilderNative.jni_SetScaleYField(getHandle(),strScaleY);
    }

    public String getScaleZField() {
        if (getHandle() == 0){
            String msg = InternalResource.loadString("getScaleZField",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        return Point3DLinkModelCacheBuilderNative.jni_GetScaleZField(getHandle());

    }

    public void setScaleZField(String strScaleZ) {
        if (getHandle() == 0){
            String msg = InternalResource.loadString("setScaleZField",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        Point3DLinkModelCacheBuilderNative.jni_SetScaleZField(getHandle(),strScaleZ);
    }

    /**
     * Same pass-through pattern as the scale fields; a null or unknown name reaches the native
     * side as given.
     */
    public String getRotateXField() {
        if (getHandle() == 0){
            String msg = InternalResource.loadString("getRotateXField",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        return Point3DLinkModelCacheBuilderNative.jni_GetRotateXField(getHandle());

    }

    public void setRotateXField(String strRotateX) {
        if (getHandle() == 0){
            String msg = InternalResource.loadString("setRotateXField",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        Point3DLinkModelCacheBuilderNative.jni_SetRotateXField(getHandle(),strRotateX);
    }

    public String getRotateYField() {
        if (getHandle() == 0){
            String msg = InternalResource.loadString("getRotateYField",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        return Point3DLinkModelCacheBuilderNative.jni_GetRotateYField(getHandle());

    }

    public void setRotateYField(String strRotateY) {
        if (getHandle() == 0){
            String msg = InternalResource.loadString("setRotateYField",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        Point3DLinkModelCacheBuilderNative.jni_SetRotateYField(getHandle(),strRotateY);
    }

    public String getRotateZField() {
        if (getHandle() == 0){
            String msg = InternalResource.loadString("getRotateZField",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        return Point3DLinkModelCacheBuilderNative.jni_GetRotateZField(getHandle());

    }

    public void setRotateZField(String strRotateZ) {
        if (getHandle() == 0){
            String msg = InternalResource.loadString("setRotateZField",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        Point3DLinkModelCacheBuilderNative.jni_SetRotateZField(getHandle(),strRotateZ);
    }

    /**
     * The disposed message names getModelFilePath, but the value read and returned is the model
     * path field name.
     */
    public String getModelPathField() {
        if (getHandle() == 0){
            String msg = InternalResource.loadString("getModelFilePath",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        return Point3DLinkModelCacheBuilderNative.jni_GetModelPathField(getHandle());
    }

    public void setModelPathField(String strModelPath) {
        if (getHandle() == 0){
            String msg = InternalResource.loadString("setModelFilePath",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        Point3DLinkModelCacheBuilderNative.jni_SetModelPathField(getHandle(),strModelPath);
    }

    /**
     * Uses the same two handles as build, but throws IllegalStateException instead of
     * UnsupportedOperationException when the handle is zero.
     */
    public boolean buildWithoutConfigFile()
    {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("buildWithoutConfigFile",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }

        return  Point3DLinkModelCacheBuilderNative.jni_BuildWithoutConfigFile(this.getHandle(),this.m_selfEventHandle);
    }

    /**
     * The path is passed to jni_ToFile without checks, and the native boolean result is returned.
     */
    public boolean toConfigAndIndexFile(String strconfigfileFullPath){
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("toConfigAndIndexFile",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }

        return  Point3DLinkModelCacheBuilderNative.jni_ToFile(this.getHandle(),strconfigfileFullPath);
    }
    
    /**
     * Only the name of tileInfos is used; its bounds are ignored. The name must split on
     * underscores into exactly four parts, and parts 1 to 3 are parsed as row, column and LOD,
     * with part 0 ignored. For example, "T_12_7_3" sends row 12, column 7, LOD 3. Because split
     * drops trailing empty parts, "T_12_7_" has three parts and is rejected. A non-numeric part
     * throws NumberFormatException.
     */
    public void setTileInfos(TileInfos tileInfos)
    {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("setTileInfos",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
       
        if (null==tileInfos||tileInfos.getName()==null)
        {
            String msg = InternalResource.loadString("value",
                    "Global_ArgumentNull", "processing_resources");
            throw new IllegalStateException(msg);
        }
        String[] tileName=tileInfos.getName().split("_");
        if (tileName.length!=4)
        {
            String msg = InternalResource.loadString("value",
                    "Global_ArgumentTypeInvalid",
                    "processing_resources");
            throw new IllegalStateException(msg);
        }
        int nRow=Integer.parseInt(tileName[1]);
        int nCol=Integer.parseInt(tileName[2]);
        int nLOD=Integer.parseInt(tileName[3]);
        Point3DLinkModelCacheBuilderNative.jni_SetTileInfos(getHandle(), nRow, nCol,nLOD);
    }

    /**
     * Reads the matrix field name from the native side. The disposed message reuses the
     * setTileInfos label.
     */
    public String getMatrixField() {
        if (this.getHandle() == 0) {
            String msg = InternalResource.loadString("setTileInfos",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }
        return Point3DLinkModelCacheBuilderNative.jni_GetMatrixField(getHandle());
    }

    public void setMatrixField(String strMatrixField) {
        if (this.getHandle() == 0) {
            String msg = InternalResource.loadString("setTileInfos",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(msg);
        }

        Point3DLinkModelCacheBuilderNative.jni_SetMatrixField(getHandle(),strMatrixField);
    }
}

/*
 * Configures and runs a native job that builds a model cache from a vector dataset, while the Java
 * object holds only a native handle, the dataset reference and a list of progress listeners. The
 * constructor creates the native builder and a self-event handle tied to this instance. Every
 * accessor first checks that the handle is non-zero and throws IllegalStateException once the
 * object is disposed. build passes both handles to native code, and progress comes back through
 * steppedCallBack, which wraps it in a SteppedEvent, fires the listeners and writes any cancel
 * request back. dispose frees the native builder, clears the dataset reference and deletes the
 * event handle, after which every call except dispose throws.
 */
package com.torrerio.data.processing;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;

import java.io.File;
import java.util.Vector;

@Deprecated
public class ModelCacheBuilder extends InternalHandleDisposable {
    
    /**
     * Java-side copy of the dataset given to setDataset. getDataset returns it without asking
     * native code, build checks and opens it, and clearHandle sets it back to null during dispose.
     */
    DatasetVector m_datasetVector;
    /**
     * Native event-delegate handle created from this instance. It is passed to jni_Build so
     * progress can reach steppedCallBack, and it becomes 0 once clearSelfEventHandle has run.
     */
    private long m_selfEventHandle;// 自身事件委托的句柄
    /**
     * Created lazily by the first addSteppedListener call and transient, so Java serialization
     * skips it. While it is null, fireStepped does nothing.
     */
    transient Vector m_steppedListeners;
    /**
     * Static, so every instance shares it. steppedCallBack sets it to "build" before each event,
     * so events always carry that sender method name.
     */
    private static String m_senderMethodName;//事件参数 SteppedEvent

    /**
     * Creates the native builder first and then registers this instance for callbacks, so both
     * handles exist before any setter runs; dispose releases both of them.
     */
    public ModelCacheBuilder() {
        setHandle(CacheBuilderSCMNative.jni_New(), true);
        m_selfEventHandle = CacheBuilderSCMNative.jni_NewSelfEventHandle(this);
    }

    public ModelCacheBuilder(DatasetVector dataset, String latitudeField,
                             String longitudeField, String outputFolder) {
        // Delegating to this() creates the native object before the setters run, since each of
        // them throws IllegalStateException on a zero handle. Any setter exception escapes after
        // the native object has been created, for example a dataset that is null or disposed, or
        // an output folder that does not exist. Null latitude or longitude names are stored as "".
        this();
        setDataset(dataset);
        setLatitudeField(latitudeField);
        setLongitudeField(longitudeField);
        setOutputFolder(outputFolder);
    }
    
    /**
     * Checks that the object is still live and that a usable dataset is set, opens that dataset if
     * needed, and then runs the native build. The native call's boolean is returned as is.
     */
    public boolean build(){
        if(getHandle() == 0){
            String message = InternalResource.loadString("build()",
                    "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(message);
        }

        if (0 == getHandle()) {
            String message = InternalResource.loadString("build()",
                    "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(message);
        }
        // The dataset must be set and its own handle must still be non-zero. A closed dataset is
        // not rejected: the else branch opens it, so calling build can change the dataset's open
        // state.
        if (m_datasetVector == null
                || 0 == InternalHandle.getHandle(m_datasetVector)) {
            String message = InternalResource
                    .loadString(
                            "build()",
                            "CacheBuilderSCM_DatasetIsNULLOrHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        } else if(!m_datasetVector.isOpen()){
            m_datasetVector.open();
        }
        // Progress reported during this call reaches listeners through steppedCallBack, using the
        // self-event handle passed here.
        return CacheBuilderSCMNative.jni_Build(getHandle(), m_selfEventHandle);
    }
    
    public Rectangle2D getBounds(){
        if (0 == getHandle()) {
            String message = InternalResource.loadString("getBounds()",
                    "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(message);
        }
        // The native call fills the four slots, and they are passed to Rectangle2D in index order
        // 0 to 3.
        double[] bounds = new double[4];
        CacheBuilderSCMNative.jni_GetBounds(getHandle(), bounds);
        return new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
    }
    
    public void setBounds(Rectangle2D bounds){
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString(
                            "setBounds(Rectangle2D bounds)",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        if (bounds == null) {
            String message = InternalResource.loadString("bounds",
                    "Global_ArgumentNull",
                    "processing_resources");
            throw new NullPointerException(message);
        }
        // The edges are sent as four doubles in the order left, bottom, right, top.
        CacheBuilderSCMNative.jni_setBounds(getHandle(), bounds.getLeft(),
                bounds.getBottom(), bounds.getRight(), bounds.getTop());
    }
    
    public String getCacheName(){
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString("getCacheName()",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        
        return CacheBuilderSCMNative.jni_GetCacheName(getHandle());
    }
    
    public void setCacheName(String cacheName){
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString(
                            "setCacheName(String cacheName)",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        // The check uses the trimmed length, so "   " is rejected because it trims to length 0. A
        // valid name is passed on untrimmed, so "  a " is stored with its spaces.
        if (null == cacheName || 0 == cacheName.trim().length()) {
            String message = InternalResource
                    .loadString(
                            "cacheName",
                            "Global_StringIsNullOrEmpty",
                            "processing_resources");
            throw new IllegalArgumentException(message);
        }
        CacheBuilderSCMNative.jni_SetCacheName(getHandle(), cacheName);
    }
    
    public boolean isCompressModel(){
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString("isCompressModel()",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        return CacheBuilderSCMNative.jni_IsCompressModel(getHandle());
    }
    
    public void setCompressModel(boolean value){
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString(
                            "setCompressModel(boolean value)",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        CacheBuilderSCMNative.jni_SetCompressModel(getHandle(), value);
    }
    
    public String getLatitudeField(){
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString("getLatitudeField()",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        return CacheBuilderSCMNative.jni_GetLatitudeField(getHandle());
    }
    
    public void setLatitudeField(String latitudeField){
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString(
                            "setLatitudeField(String latitudeField)",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        // Null is stored as an empty string, so native code never receives null and
        // getLatitudeField may later return "".
        if (null == latitudeField) {
            latitudeField = "";
        }
        CacheBuilderSCMNative.jni_SetLatitudeField(getHandle(), latitudeField);
    }    
    
    public int getLevel(){        
        if (0 == getHandle()) {
            String message = InternalResource.loadString("getLevel()",
                    "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(message);
        }
        return CacheBuilderSCMNative.jni_GetLevel(getHandle());
    }
    
    public void setLevel(int level){ 
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString("setLevel(int level)",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        // Zero is accepted and only negative levels throw.
        if (level < 0) {
            String message = InternalResource
                    .loadString(
                            "level",
                            "CacheBuilderSCM_LevelShouldNotBeNegative",
                            "processing_resources");
            throw new IllegalArgumentException(message);
        }
        CacheBuilderSCMNative.jni_SetLevel(getHandle(), level);
    }
    
    /**
     * The update size maps to the native level-width value, which setUpdateSize writes through
     * jni_SetLevelWidth.
     */
    public int getUpdateSize(){        
        if (0 == getHandle()) {
            String message = InternalResource.loadString("getUpdateSize()",
                    "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(message);
        }
        return CacheBuilderSCMNative.jni_GetLevelWidth(getHandle());
    }
    
    public void setUpdateSize(int updateSize){ 
        if (0 == getHandle()) {
            String message = InternalResource.loadString("setUpdateSize(int updateSize)",
                    "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(message);
        }
        // As with setLevel, zero passes and only negative sizes throw.
        if (updateSize < 0) {
            String message = InternalResource
                    .loadString(
                            "updateSize",
                            "CacheBuilderSCM_UpdateSizeShouldNotBeNegative",
                            "processing_resources");
            throw new IllegalArgumentException(message);
        }
        CacheBuilderSCMNative.jni_SetLevelWidth(getHandle(), updateSize);
    }
    
    public String getLongitudeField(){        
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString("getLongitudeField()",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        return CacheBuilderSCMNative.jni_GetLongitudeField(getHandle());

    }
    
    public void setLongitudeField(String longitudeField){ 
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString(
                            "setLongitudeField(String longitudeField)",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        // Null becomes "", the same rule the latitude setter uses.
        if (null == longitudeField) {
            longitudeField = "";
        }
        CacheBuilderSCMNative.jni_SetLongitudeField(getHandle(), longitudeField);

    }
    
    public String getAltitudeField(){        
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString("getAltitudeField()",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        return CacheBuilderSCMNative.jni_GetAltitudeField(getHandle()); 
        
    }    
    
    public void setAltitudeField(String altitudeField){        
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString(
                            "setAltitudeField(String altitudeField)",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        // Null becomes "", so an unset altitude field reads back as an empty string.
        if (null == altitudeField) {
            altitudeField = "";
        }
        CacheBuilderSCMNative.jni_SetAltitudeField(getHandle(), altitudeField);
    }    
    
    public DatasetVector getDataset(){
        if (0 == getHandle()) {
            String message = InternalResource.loadString("getDataset()",
                    "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(message);
        }
        // This is the Java reference, not a native query, so it is null until setDataset succeeds.
        return m_datasetVector;
    }
    
    public void setDataset(DatasetVector vector){
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString(
                            "setDataset(DatasetVector vector)",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        if (vector == null) {
            String message = InternalResource.loadString("vector",
                    "Global_ArgumentNull",
                    "processing_resources");
            throw new NullPointerException(message);
        }
        // A dataset whose own handle is 0 is refused before anything is stored, so a failed call
        // leaves both the Java reference and the native setting unchanged.
        long vectorHandle = InternalHandle.getHandle(vector);
        if (vectorHandle == 0) {
            String message = InternalResource.loadString("vector",
                    "Global_ArgumentObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalArgumentException(message);
        }
        // The Java reference is updated just before the native call, so build and getDataset see
        // the same dataset that native code was given.
        m_datasetVector = vector;
        CacheBuilderSCMNative.jni_SetDataset(getHandle(), vectorHandle);
    }   
    
    public String getModelPathField(){
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString("getModelPathField()",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        return CacheBuilderSCMNative.jni_GetModelPathField(getHandle());
    }
    
    public void setModelPathField(String modelPathField){
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString(
                            "setModelPathField(String modelPathField)",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        // Null becomes "", the same rule as the other field-name setters.
        if (null == modelPathField) {
            modelPathField = "";
        }
        CacheBuilderSCMNative.jni_SetModelPathField(getHandle(), modelPathField);
    }   
    
    public String getOutputFolder(){
        if (0 == getHandle()) {
            String message = InternalResource.loadString("getOutputFolder()",
                    "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(message);
        }
        
        return CacheBuilderSCMNative.jni_GetOutputFolder(getHandle());
    }
    
    public void setOutputFolder(String outputFolder){
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString(
                            "setOutputFolder(String outputFolder)",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        // Only existence is checked, so a path naming an existing regular file also passes. A null
        // argument makes the File constructor throw NullPointerException before the existence
        // check runs.
        File file = new File(outputFolder);
        if (!(file.exists())) {
            String message = InternalResource
                    .loadString(
                            "outputFolder",
                            "OutputFolderNotExists",
                            "processing_resources");
            throw new IllegalArgumentException(message);
        }
        // The original string is passed on, not the File's normalized path.
        CacheBuilderSCMNative.jni_SetOutputFolder(getHandle(), outputFolder);
    }   
    
    public String getRotateXField(){
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString("getRotateXField()",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        return CacheBuilderSCMNative.jni_GetRotateXField(getHandle());
    }
    
    public void setRotateXField(String rotateXField){        
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString(
                            "setRotateXField(String rotateXField)",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        // Null becomes "", so the native rotation field is never null.
        if (null == rotateXField) {
            rotateXField = "";
        }
        CacheBuilderSCMNative.jni_SetRotateXField(getHandle(), rotateXField);
    }

    public String getRotateYField(){        
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString("getRotateYField()",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        return CacheBuilderSCMNative.jni_GetRotateYField(getHandle());
    }    
    
    public void setRotateYField(String rotateYField){ 
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString(
                            "setRotateYField(String rotateYField)",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        // Null is stored as "", the same rule as the X rotation field.
        if (null == rotateYField) {
            rotateYField = "";
        }
        CacheBuilderSCMNative.jni_SetRotateYField(getHandle(), rotateYField);
      
    }   

    public String getRotateZField(){        
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString("getRotateZField()",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        return CacheBuilderSCMNative.jni_GetRotateZField(getHandle());
      
    }  
    
    public void setRotateZField(String rotateZField){  
        if (0 == getHandle()) {
            String message = InternalResource
                    .loadString(
                            "setRotateZField(String rotateZField)",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");
            throw new IllegalStateException(message);
        }
        // Null is stored as "", the same rule as the other rotation fields.
        if (null == rotateZField) {
            rotateZField = "";
        }
        CacheBuilderSCMNative.jni_SetRotateZField(getHandle(), rotateZField);
      
    }  
    
    public String getScaleXField(){        
        if (0 == getHandle()) {
            String message = InternalResource.loadString("getScaleXField()",
                    "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(message);
        }
        return CacheBuilderSCMNative.jni_GetScaleXField(getHandle());
    }   
    
    public void setScaleXField(String scaleXField){   
        if (0 == getHandle()) {
            String message = InternalResource.loadString("setScaleXField(String scaleXField)",
                    "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(message);
        }
        // Null becomes "", so the native scale field is never null.
        if (null == scaleXField) {
            scaleXField = "";
        }
        CacheBuilderSCMNative.jni_SetScaleXField(getHandle(), scaleXField);
    }   

    public String getScaleYField(){
        if (0 == getHandle()) {
            String message = InternalResource.loadString("getScaleYField()",
                    "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(message);
        }
        
        return CacheBuilderSCMNative.jni_GetScaleYField(getHandle());
    }   
    
    public void setScaleYField(String scaleYField){  
        if (0 == getHandle()) {
            String message = InternalResource.loadString("setScaleYField(String scaleYField)",
                    "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(message);
        }
        // Null is stored as "", the same rule as the X scale field.
        if (null == scaleYField) {
            scaleYField = "";
        }
        CacheBuilderSCMNative.jni_SetScaleYField(getHandle(), scaleYField);
       
    }  
    
    public String getScaleZField(){ 
        if (0 == getHandle()) {
            String message = InternalResource.loadString("getScaleZField()",
                    "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(message);
        }
        return CacheBuilderSCMNative.jni_GetScaleZField(getHandle());
       
    }
    
    public void setScaleZField(String scaleZField){ 
        if (0 == getHandle()) {
            String message = InternalResource.loadString("setScaleZField(String scaleZField)",
                    "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(message);
        }
        // Null is stored as "", the same rule as the other scale fields.
        if (null == scaleZField) {
            scaleZField = "";
        }
        CacheBuilderSCMNative.jni_SetScaleZField(getHandle(), scaleZField);
    }    
    
    /**
     * Writes the native settings to fileName and returns the native result. The file name gets no
     * check here beyond the handle test.
     */
    public boolean toConfigFile(String fileName) {
        if (this.getHandle() == 0) {
            String message = InternalResource
                    .loadString(
                            "ToFile(String path)",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");

            throw new IllegalStateException(message);
        }
        return CacheBuilderSCMNative.jni_ToFile(this.getHandle(), fileName);
    }
    
    /**
     * Loads settings into the native builder only. m_datasetVector, which getDataset and build
     * use, is not changed by a loaded file.
     */
    public boolean fromConfigFile(String fileName){
        if (this.getHandle() == 0) {
            String message = InternalResource
                    .loadString(
                            "FromFile(String path)",
                            "Handle_ObjectHasBeenDisposed",
                            "processing_resources");

            throw new IllegalStateException(message);
        }
        return CacheBuilderSCMNative.jni_FromFile(this.getHandle(), fileName);        
    }
    
    /**
     * Throws UnsupportedOperationException when the object is marked undisposable. Otherwise it
     * frees native state once, and later calls find a zero handle and do nothing.
     */
    public void dispose() {
        // 判断是否可释放
        if (!getIsDisposable()) {
            String message = InternalResource.loadString("dispose()",
                    "Handle_UndisposableObject",
                    "processing_resources");
            throw new UnsupportedOperationException(message);
        }
        if (0 != this.getHandle()) {
            // The native builder is deleted before the handle is zeroed, because jni_Delete needs
            // the live handle value.
            CacheBuilderSCMNative.jni_Delete(this.getHandle());
            setHandle(0);
            // clearHandle drops the dataset reference and clearSelfEventHandle then frees the
            // callback delegate, so no later build can use either of them.
            clearHandle();
            clearSelfEventHandle();
        }
    }
    
    @Override
    protected void clearHandle() {
        m_datasetVector = null;
    }  
    
    /**
     * 添加进度监听器
     */
    public synchronized void addSteppedListener(SteppedListener l) {
        if (m_steppedListeners == null) {
            m_steppedListeners = new Vector();
        }
        // contains uses equals, so a listener already present, or one equal to it, is not added a
        // second time; a null listener can be stored.
        if (!m_steppedListeners.contains(l)) {
            m_steppedListeners.add(l);
        }
    }

    /**
     * 移除进度监听器
     */
    public synchronized void removeSteppedListener(SteppedListener l) {
        // Removes the first equal entry. A listener that was never added, or any call made before
        // the list exists, is ignored.
        if (m_steppedListeners != null && m_steppedListeners.contains(l)) {
            m_steppedListeners.remove(l);
        }
    }
    
    /**
     * Listeners run in insertion order on the calling thread. The loop walks a copy, so adding or
     * removing a listener while a step is being fired does not change it.
     */
    protected void fireStepped(SteppedEvent event) {
        // With no listener list, the event is dropped and nothing is copied.
        if (this.m_steppedListeners != null) {
            Vector listeners = (Vector) m_steppedListeners.clone();
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((SteppedListener) listeners.elementAt(i)).stepped(event);
            }
        }
    }
    
    /**
     * Turns one native progress report into a SteppedEvent for the given builder. cancelHandle
     * refers to a native boolean that carries a cancel request in both directions.
     */
    static void steppedCallBack(ModelCacheBuilder source, int percent,
            long remainTime, String message, String senderMessage,
            long cancelHandle) {
        // A null source skips everything, including the write-back, so the native cancel flag
        // keeps its current value.
        if (null != source) {
            m_senderMethodName = "build";
            // The current flag is copied into the event so that listeners can see an earlier
            // cancel request.
            boolean cancel = InternalToolkitProcessing.getHandleBooleanValue(cancelHandle);
            SteppedEvent steppedEvent = new SteppedEvent(source, percent,
                    remainTime, message, senderMessage, m_senderMethodName,
                    cancel);
            source.fireStepped(steppedEvent);
            // The event's cancel value is written back after every listener has run. For example,
            // if the flag starts as false and one listener sets the event's cancel to true, true
            // is stored, and a later listener can set it back to false.
            InternalToolkitProcessing.setHandleBooleanValue(cancelHandle, steppedEvent.getCancel());
        }
    }
    
    // 清除自身事件委托的句柄
    private void clearSelfEventHandle() {
        // The zero test makes repeat calls do nothing, and resetting the handle to 0 keeps the
        // same native delegate from being deleted twice.
        if (m_selfEventHandle != 0) {
            CacheBuilderSCMNative.jni_DeleteSelfEventHandle(m_selfEventHandle);
            m_selfEventHandle = 0;
        }
    }
}
